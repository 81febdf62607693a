package com.ibm.dnq.web.msgpres;

import com.ibm.dnq.maxhf.HeaderField;
import com.ibm.dnq.mpres.FormButton;
import com.ibm.dnq.util.Parameters;
import com.ibm.dnq.web.mer.MessageAction;
import com.ibm.dnq.web.mer.MsgPresAction;

import java.util.Iterator;

/**
 * Processes the submit-parameters from a UI-request in this application.
 *
 */
public final class MsgPParams {
    /** Prefix of request-parameters, which signal a submit for a given
     * ViewMode to change the colors or other appearance features of the rendered HTML. */
    public static final String	PARAM_PREFIX_VIEW_MODE = "msgpf.viewmode.";

    /** Prefix of request-parameters, that signal a request to
     * perform the denoted action, such as submitting or saving a message. */
    public static final String	PARAM_PREFIX_MESSAGE_ACTION = "msgpf.action.";

    /** Prefix of request-parameters, that signal a header-field-UI-action. */
    public static final String	PARAM_PREFIX_HEADER_FIELD = "msgpf.headerfield.";

    /** Names of specific parameters. */
    public static final ParamNames	NAMES = new ParamNames();


    /** Names of specific parameters. */
    public static final class ParamNames {
        /**
         * Private, so NAMES is the only instance.
         */
        private ParamNames() {
            super();
        }
        /** Parameter that indicates the ID of the presentation-session. */
        public final String getMPSession() { return( "wf.PresentationSession" ); }
        /** Parameter that indicates a string to pitch the user up immediatelly
         * to the given queue-instance, if the security constraints are granted to him. */
        public final String getInstance() { return( "wf.InstanceID.pitch" ); }
        /** Supplement to {@link #getInstance()}, just named differently. */
        public final String getInstanceAgain() { return( "wf.InstanceID.catch" ); }
        /** Parameter that indicates the given exit-link shall be used as the
         * exit-url for the current application. */
        public final String getExitLink() { return( "hiddenexitlink" ); }
        /** Parameter to hold the user-provided comment string. */
        public final String getComment() { return( "wf.Comment" ); }
        /** Parameter to indicate the 'user-visible' format for the message being
         * manipulated in a form. */
        public final String getFlatFormat() { return( "wf.FlatFormat" ); }
        /** Parameter to hold a new originator-address for the message being forwarded. */
        public final String getNewLocalAddress() { return( "wf.NewLocalAddress" ); }
        /** Parameter to hold the requested Codeword-stem for which to search for new values from. */
        public final String getCodewordWhich() { return( "wf.cwd.Codeword" ); }
        /** Parameter to hold the request to cancel a currently running
         * operation on the codeword object. */
        public final String getCodewordCancel() { return( "wf.cwd.Cancel" ); }
    }


    /** Hide the class. */
    private MsgPParams() {
        super();
    }



    /** Kind of submit found in the request. */
    public enum SubmitType{ UNKNOWN, VIEW_MODE, MESSAGE_ACTION, WEBFORM };

    /** Result of intrepreting a submit.
     *
     */
    public static final class Event {
        /**
         * Immutable. Each public constructor sets only the field that matches its SubmitType and
         * leaves the others null.
         */
        private final SubmitType	submit_type;
        private final Parameters	submit_params;
        private final ViewMode		view_mode;
        private final MessageAction	msg_action;
        private final FormButton	form_button;

        protected Event(SubmitType st, Parameters p, ViewMode vm, MessageAction ma, Object fom, FormButton fb) {
            super();
            this.submit_type = st;
            this.submit_params = p;
            this.view_mode = vm;
            this.msg_action = ma;
            this.form_button = fb;
        }

        public final SubmitType getType() {
            return( this.submit_type );
        }

        public final Parameters getParams() {
            return( this.submit_params );
        }

        public final ViewMode getViewMode() {
            return( this.view_mode );
        }

        public final MessageAction getMessageAction() {
            return( this.msg_action );
        }

        public final FormButton getFormButton() {
            return( this.form_button );
        }

        public Event(Parameters p) {
            this( SubmitType.UNKNOWN, p, null, null, null, null);
        }
        public Event(Parameters p, ViewMode vm) {
            this( SubmitType.VIEW_MODE, p, vm, null, null, null);
        }
        public Event(Parameters p, MessageAction ma) {
            this( SubmitType.MESSAGE_ACTION, p, null, ma, null, null);
        }
        public Event(Parameters p, FormButton fb) {
            this( SubmitType.WEBFORM, p, null, null, null, fb);
        }
    }


    /** Gives the parameter-name, that selects a new view-mode. */
    public static final String getParamViewMode(ViewMode vmode) {
        // A null view mode gives an empty name instead of a bare prefix.
        if( vmode == null )
            return( "" );

        // A view mode with key k maps to "msgpf.viewmode.k".
        return( MsgPParams.PARAM_PREFIX_VIEW_MODE + vmode.getKey() );
    }


    /** Gives the parameter-name, used to signal a specific message-action. */
    public static final String getParamMessageAction(MessageAction mact) {
        if( mact == null )
            return( "" );

        return( MsgPParams.PARAM_PREFIX_MESSAGE_ACTION + mact.getKey() );
    }


    /** Interprets the submit-parameters of the request, to decide which action to perform. */
    public static final Event interpretParams(MsgPState mps, Parameters params) {
        Event	result = null;

        // Is it a view-mode switch?
        if ((result == null) && (mps.getViewModes() != null)) {
            final Iterator<ViewMode>	iter = mps.getViewModes().iterator();

            while ((result == null) && iter.hasNext()) {
                final ViewMode	candidate = iter.next();

                if (params.containsName( getParamViewMode( candidate ) )) {
                    result = new Event( params, candidate );
                }
            }
        }

        // Is it a message-action to perform?
        if ((result == null) && (mps.getMessageActions() != null)) {
            final Iterator<MessageAction>	iter = mps.getMessageActions().iterator();

            while ((result == null) && iter.hasNext()) {
                final MessageAction	candidate = iter.next();

                if (params.containsName( getParamMessageAction( candidate ) )) {
                    result = new Event( params, candidate );
                }
            }
        }

        // Look for submits of HTML/Dojo forms.
        if (result == null) {
            final Iterator<String>	iter = params.getNames();

            while ((result == null) && iter.hasNext()) {
                String		param = iter.next();

                // Eval- and process submit-icon-button in HTML.
                if ((param.endsWith( ".x" ) == true) || (param.endsWith( ".y" ) == true) || (param.endsWith( ".z" ) == true)) {
                    param = param.substring( 0, (param.length() - 2) );
                }
                final FormButton	fb = FormButton.fromName( param );

                // Names that are not form buttons come back as null and are skipped, so unrelated
                // form fields never end the scan.
                if (fb != null) {
                    result = new Event( params, fb );
                }
            }
        }

        // Could not figure out what this is... just give back a wrapper.
        if (result == null) {
            // The result is never null; an unrecognised submit still carries its parameters with
            // type UNKNOWN.
            result = new Event( params );
        }
        return( result );
    }


    /** Tells if a given set of submit-parameters indicates that the user
     * wants to quit the current editing session. */
    public static final boolean isQuitAction(Parameters params) {
        // Null parameters never count as a quit request.
        if( params == null )
            return( false );

        return( params.containsName( getParamMessageAction( MsgPresAction.QUIT ) ));
    }

    /** Gives the parameter-name, needed to signal a specific header-field-UI-action. */
    public static final String getParamHeaderField(HeaderField hf) {
        if (hf == null) {
            return "";
        }
        // The literal must stay equal to PARAM_PREFIX_HEADER_FIELD, or the names generated here
        // will not match the ones parsed elsewhere.
        return "msgpf.headerfield." + hf.getID();
    }

}
