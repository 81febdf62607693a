package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.maxhf.HeaderField;
import com.ibm.dnq.maxhf.HeaderFieldFlag;
import com.ibm.dnq.mpres.MPContext;
import com.ibm.dnq.mpres.MPSession;
import com.ibm.dnq.mpres.OperationMode;
import com.ibm.dnq.mpres.retype.RetypeFieldCollection;
import com.ibm.dnq.topology.LocalAddress;
import com.ibm.dnq.util.MarkupUtil;
import com.ibm.dnq.web.mer.MessageAction;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>State object for the <em>Message Presentation</em> controller.</p>
 * <p>The state is kept in private fields and exposed through getters and setters
 * for each of them.</p>
 * <p>Most of the properties will not be used for some of the status values.</p>
 */
public class MsgPState {
    /** <p>Lookup key to find an object stored by the servlet under this key in the request.</p> */
    public static final String LOOKUP_KEY    = MsgPState.class.getName();

    //-------------------------------------------------------------------------------------------------------------------
    /**
     * <p>State property "status".</p>
     * <p>Values of this property are:
     * <ul><li><strong>OPENING</strong>: The state is not yet fully initialized.</li>
     * <li><strong>NOT_YET_PARSABLE</strong>: The message has not been parsed yet.</li>
     * <li><strong>EMPTY_FIELDS</strong>, <strong>READY_READONLY</strong> and
     *      <strong>READY_EDITABLE</strong>: The message is ready for presentation.</li>
     * <li><strong>READY_VIEW_UNPARSABLE</strong>: The message could <em>not</em> be parsed
     *      and is viewed unparsed.</li>
     * <li><strong>CLOSED</strong>: The dialog has been closed.</li>
     * </ul></p>
     */
    public static enum Status {
        /**
         * OPENING, NOT_YET_PARSABLE and CLOSED report isReady() false, while the four presentation
         * states report true, so callers can test for an available MPContext without listing
         * constants.
         */
        OPENING             (false),
        NOT_YET_PARSABLE    (false),
        EMPTY_FIELDS        (true),
        READY_READONLY      (true),
        READY_EDITABLE      (true),
        READY_VIEW_UNPARSABLE (true),
        CLOSED              (false);

        /** <p>Flag whether an MPContext may be available and propably some other data too.</p> */
        private boolean ready;
        /** <p>Initialize with additional data.</p> */
        private Status(boolean r) { ready = r; }
        /** <p>Indicator whether an MPContext may be available and propably some other data too.</p> */
        public final boolean isReady() { return ready; }
    }
    /** <p>State property "status".</p> */
    private Status              state_status;
    /** <p>Model object from database.</p> */
    private MessageMO           message_mo;
    /** <p>Operation mode taken from the user action info.</p> */
    private final OperationMode op_mode;
    /** <p>State property "retype_fields".</p> */
    private RetypeFieldCollection retype_fields;
    /** <p>Retry counter.</p> */
    private int retry_count;
    /** <p>Supported message-specific sevice entry points from dialog UI.</p> */
    private List<MessageAction> msg_actions;
    /** <p>"Received" reference information set by the servlet ("ComIbmDniHeader").</p> */
    private ComIbmDniHeader     comibmdni_header;
    /** <p>State property "mp_context".</p> */
    private MPContext           mp_context;
    /** <p>State property "mp_session".</p> */
    private MPSession           mp_session;
    /** <p>State property "view_modes".</p> */
    private List<ViewMode>      view_modes;
    /** <p>State property "view_mode".</p> */
    private ViewMode            view_mode;
    /** <p>State property "ui_flags".</p> */
    private Flags               ui_flags;
    //-------------------------------------------------------------------------------------------------------------------
    /**
     * <p>Indicator whether the message can be parsed.</p>
     * <p>Values for this property:
     * <ul><li><strong>PARSABLE</strong>: Default value.</li>
     * <li><strong>NOT_PARSABLE</strong>: The message cannot be parsed.</li>
     * <li><strong>NOW_PARSABLE</strong>: The message has become parsable.</li>
     * </ul></p>
     */
    public static enum Parsability { PARSABLE, NOT_PARSABLE, NOW_PARSABLE }
    /** <p>State property "parse_ability".</p> */
    private Parsability         parse_ability;
    /** <p>State property "unpar_state".</p> */
    private UMState             unpar_state;
    /** <p>State property "msg_edit_checker".</p> */
    private MessageEditChecker  msg_edit_checker;
    /** <p>State property "comment_limit".</p> */
    private int                 comment_limit;
    /** <p>State property "rmcheck_data".</p> */
    private RmCheckData         rmcheck_data;
    /** <p>State property "laddr_selection".</p> */
    private LAddrSelection      laddr_selection;
    /** <p>State property "mq_msg_id".</p> */
    private String              mq_msg_id;
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Lock to avoid "state_status" corruption by asynchronous requests.</p> */
    private final Lock          state_lock;
    /** 
     * Set if the message was already validated, so that validation can be skipped.
     */
    private boolean             is_validated;
    /**
     * Message type string behind getMsgType and setMsgType; it stays null until setMsgType is
     * called.
     */
    private String              msg_type_parsable;
    /** the link that has to be set to exit button */
    private String              exit_link;
    /** <p>Whether the message gets unlocked when the dialog is left.</p> */
    private final boolean unlock_on_quit;
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Initialize a state, define if navigation-out-of-that-dialog unlocks the message or
     *      not.</p> */
    public MsgPState(MessageMO mmo,
                     UserActionInfo uai,
                     Flags uiflags,
                     boolean unlock) {
        super();
        // All three arguments are required, and a null one fails here before any field is
        // assigned.
        if (mmo == null) throw new NullPointerException("MessageMO");
        if (uai == null) throw new NullPointerException("UserActionInfo");
        if (uiflags == null) throw new NullPointerException("MsgPState.Flags");
        message_mo = mmo;
        // The operation mode is read once and stays fixed for this state; the action list is taken
        // as returned and can be replaced later through setMessageActions.
        op_mode = uai.getOpMode();
        msg_actions = uai.getMessageActions();
        ui_flags = uiflags;
        unlock_on_quit = unlock;
        // Every state starts as OPENING, whose isReady() is false, so no MPContext or session is
        // expected yet.
        final Status status = Status.OPENING;
        state_status = status;
        // One lock per state object. tryLockState does not wait, and as a ReentrantLock the same
        // thread may acquire it again but must call unlockState once per successful acquisition.
        // Calling unlockState from a thread that does not hold it throws
        // IllegalMonitorStateException. setStatus does not take this lock itself, so callers that
        // need exclusion bracket their status changes with tryLockState and unlockState.
        state_lock = new ReentrantLock();
    }
    //*********************************************************************************************************************
    // Setters and getters for the single properties.
    //*********************************************************************************************************************
    /** <p>Current processing status.</p> */
    public final Status getStatus() { return state_status; }
    /** <p>Current processing status.</p> */
    public final void setStatus(Status status) {
        // Null is rejected, so getStatus never returns null once the state is constructed.
        if (status == null) throw new NullPointerException("MsgPState.Status");
        state_status = status;
    }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Model object from database.</p> */
    public final MessageMO getMessageMO() { return message_mo; }
    /** <p>Model object from database.</p> */
    public final void setMessageMO(MessageMO mmo) {
        // Null is rejected as in the constructor, so getMessageMO always returns a model object.
        if (mmo == null) throw new NullPointerException("MessageMO");
        message_mo = mmo;    
    }
    /** <p>Operation mode taken from the user action info.</p> */
    public final OperationMode getOpMode() { return op_mode; }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Collection of retype fields.</p> */
    public final RetypeFieldCollection getRetypeFields() { return retype_fields; }
    /** <p>Collection of retype fields.</p>
     *  <p>It will not be created here.</p>
     */
    public final void setRetypeFields(RetypeFieldCollection coll) { retype_fields = coll; }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Retry counter.</p> */
    public final int getRetryCount() { return retry_count; }
    /** <p>Retry counter.</p> */
    public final void setRetryCount(int count) { retry_count = count; }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>"Received" reference information set by the servlet ("ComIbmDniHeader").</p> */
    public final ComIbmDniHeader getComIbmDniHeader() { return comibmdni_header; }
    /** <p>"Received" reference information set by the servlet ("ComIbmDniHeader").</p> */
    public final void setComIbmDniHeader(ComIbmDniHeader hdr) { comibmdni_header = hdr; }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Message presentation context.</p> */
    public final MPContext getMPContext() { return mp_context; }
    /** <p>Message presentation context.</p> */
    public final void setMPContext(MPContext ctxt) { mp_context = ctxt; }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Message presentation session.</p> */
    public final MPSession getMPSession() { return mp_session; }
    /** <p>Message presentation session.</p> */
    public final void setMPSession(MPSession sess) { mp_session = sess; }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Best attempt for getting a name we can show for the message.</p> */
    public static final String getMessageTitle(MsgPState mps, Locale loc) {
        // Returns an empty string, never null, when the state, the session or its content is
        // missing, or when the session has no payload.
        String s = "";
        if (mps != null &&
            mps.getMPSession() != null &&
            ! mps.getMPSession().hasNoPayload() &&
            mps.getMPSession().getMessageContent() != null ) {
            // A null locale falls back to the JVM default locale.
            if (loc == null) loc = Locale.getDefault();
            s = mps.getMPSession().getMessageContent().getMessageTitle(loc);
        }
        return s;
    }
    /** <p>Best attempt for getting a description we can show as hover text.</p> */
    public static final String getMessageTooltip(MsgPState mps, Locale loc) {
        String s = "";
        if (mps != null &&
            mps.getMPSession() != null &&
            ! mps.getMPSession().hasNoPayload() &&
            mps.getMPSession().getMessageContent() != null) {
            if (loc == null) loc = Locale.getDefault();
            // Only the tooltip is escaped for use in an HTML attribute; getMessageTitle returns
            // the title as the content delivers it.
            s = MarkupUtil.escapeHtmlAttr(mps.getMPSession().getMessageContent().getMessageTooltip(loc));
        }
        return s;
    }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>List of overall view modes this message can use now.</p> */
    public final List<ViewMode> getViewModes() { return view_modes; }
    /** <p>List of overall view modes this message can use now.</p> */
    public final void setViewModes(List<ViewMode> vml) { view_modes = vml; }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Overall view mode.</p> */
    public final ViewMode getViewMode() { return view_mode; }
    /** <p>Overall view mode.</p> */
    public final void setViewMode(ViewMode vm) {view_mode = vm; }
    /** <p>Check if the given view mode is the current one.</p> */
    public static final boolean isCurrentViewMode(MsgPState mps, ViewMode vmode) {
        boolean res = false;
        // A null view mode or state yields false; otherwise ViewMode.equals decides against the
        // current mode, which may itself be null.
        if (vmode != null && mps != null) res = vmode.equals(mps.getViewMode());
        return res;
    }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Activated message actions.</p> */
    public final List<MessageAction> getMessageActions() { return msg_actions; }
    /** <p>Activated message actions.</p> */
    public final void setMessageActions(List<MessageAction> mal) { msg_actions = mal; }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Filter for the show-flag of the message action buttons.</p> */
    public static final boolean isConfirmedAction(MsgPState mps, MessageAction ma) {
        boolean res = false;
        // Without a presentation session no action counts as confirmed, even if the action itself
        // requires confirmation.
        if (mps != null && mps.getMPSession() != null && ma != null) res = ma.isConfirmationRequired();
        return res;
    }
    /** <p>Filter for the show-flag of the button to discard changes.</p> */
    public static final boolean isDiscardAction(MsgPState mps, MessageAction ma) {
        boolean res = false;
        // Only discard actions qualify, and then only when the UI flags ask for a discard
        // confirmation, which updateConfirmDiscard derives from the edit flags.
        if (mps != null && mps.getMPSession() != null && ma != null && ma.isDiscardChanges()) {
            res = mps.getFlags().isConfirmDiscard();
        }
        return res;
    }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Deliver the UI flags to the page gen methods.</p> */
    public final Flags getFlags() { return ui_flags; }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Get a "HeaderField" value from the MPContext, or <code>null</code> if not available.</p> */
    public static final String getHeaderFieldValue(MsgPState mps, HeaderField hf) {
        String val = null;
        // Returns null if the field, the state or its MPContext is missing; otherwise the
        // context's value is passed through unchanged.
        if (hf != null && mps != null && mps.getMPContext() != null) val = mps.getMPContext().getHeaderFieldValue(hf);
        return val;
    }
    /** <p>Has header field the flag found by "HeaderFieldFlag.forKey()" set?</p> */
    public static final boolean isHeaderFieldFlagged(HeaderField hf, char ch) {
        if (hf == null) return false;
        // A character with no matching HeaderFieldFlag yields false rather than a lookup failure.
        final HeaderFieldFlag hp_flag = HeaderFieldFlag.forKey(ch);
        if (hp_flag == null) return false;
        return hf.isSet(hp_flag);
    }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>A message need not be parsable to be viewable for diagnosis.</p> */
    public final Parsability getParsability() {
        // An unset value reads as PARSABLE, so setParsability(null) restores the default and this
        // getter never returns null.
        Parsability result = null;
        if (parse_ability != null) result= parse_ability;
        else result= Parsability.PARSABLE;
        return result;
    }
    /** <p>A message need not be parsable to be viewable for diagnosis.</p> */
    public final void setParsability(Parsability party) { parse_ability = party; }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>State of an unparsable message.</p> */
    public final UMState getUnparsableState() { return unpar_state; }
    /** <p>State of an unparsable message.</p> */
    public final void setUnparsableState(UMState ums) { unpar_state = ums;}
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Checker for cleared message form.</p> */
    public final MessageEditChecker getChecker() { return msg_edit_checker; }
    /** <p>Checker for cleared message form.</p> */
    public final void setChecker(MessageEditChecker checker) { msg_edit_checker = checker; }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Maximum comment length.</p> */
    public final int getCommentLimit() { return comment_limit; }
    /** <p>Maximum comment length.</p> */
    public final void setCommentLimit(int maxlen) { comment_limit = maxlen; }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Try to acquire the state lock.</p> */
    public final boolean tryLockState() { return state_lock.tryLock(); }
    /** <p>Release the state lock.</p> */
    public final void unlockState() { state_lock.unlock(); }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Message type.</p> */
    public void setMsgType(String mt) { msg_type_parsable = mt; }
    /** <p>Message type.</p> */
    public String getMsgType() { return msg_type_parsable; }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>URL for the exit link close.</p> */
    public void setExitLink(String lnk) { exit_link = lnk; }
    /** <p>URL for the exit link close.</p> */
    public String getExitLink() { return exit_link; }
    /** <p>Indicator if the message gets unlocked when the dialog is left.</p> */
    public final boolean isUnlockOnQuit() { return unlock_on_quit; }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Set internal flag to validated or not.</p> */
	public void setValidated(boolean isValidated) {
		// Starts as false for every new state until set here.
		this.is_validated = isValidated;
	}
	/** <p>Internal flag to check if a message was already validated.</p> */
	public boolean isValidated() {
		return is_validated;
	}
    /** <p>Validation option data.</p> */
    public final RmCheckData getRmCheckData() { return rmcheck_data; }
    /** <p>Validation option data.</p> */
    public void setRmCheckData(RmCheckData rmcd) { rmcheck_data = rmcd; }
	//-------------------------------------------------------------------------------------------------------------------
    /** <p>List of LocalAddress to select from.</p> */
    public final LAddrSelection getLAddrSelection() { return laddr_selection; }
    /** <p>List of LocalAddress to select from.</p> */
    public final void setLAddrSelection(LAddrSelection las) { laddr_selection = las; }
	//-------------------------------------------------------------------------------------------------------------------
    /** <p>Contains the MQ-ID - if available.</p> */
    public final String getMQMsgID() { return mq_msg_id; }
    /** <p>Contains the MQ-ID - if available.</p> */
    public void setMQMsgID(final String mqmdmsgid) { mq_msg_id = mqmdmsgid; }
    //*********************************************************************************************************************
    /**
     * <p>UI flags of the message presentation.</p>
     */
    public static final class Flags {
        /** <p>The message may be edited.</p> */
        protected boolean edit_message;
        /** <p>The comment may be edited.</p> */
        protected boolean edit_comment;
        /** <p>Discarding changes needs a confirmation.</p> */
        protected boolean confirm_discard;
        /** <p>The message may be edited unformatted.</p> */
        protected boolean edit_unformatted;
        /** <p>Wrap lines.</p> */
        protected boolean wrap_lines_char;
        /** <p>Presentation mode UPPERCASE to ease MT changes.</p> */
        protected boolean uppercase_mt;

        /**
         * <p>All flags unset.</p>
         */
        public Flags() {
            // Java defaults leave all six flags false, and toString then reports "none".
            super();
        }
        /** <p>Set all values.</p> */
        public Flags(boolean em,
                     boolean ec,
                     boolean cd,
                     boolean eu,
                     boolean wl,
                     boolean mtup) {
            super();
            // Arguments map in order to edit message, edit comment, confirm discard, edit
            // unformatted, wrap lines and uppercase message type; the given confirm discard value
            // stays until updateConfirmDiscard recomputes it.
            edit_message = em;
            edit_comment = ec;
            confirm_discard = cd;
            edit_unformatted = eu;
            wrap_lines_char = wl;
            uppercase_mt = mtup;
        }
        //---------------------------------------------------------------------------------------------------------------
        public final boolean isEditMessage()     { return edit_message; }
        public final boolean isEditComment()     { return edit_comment; }
        public final boolean isConfirmDiscard()  { return confirm_discard; }
        public final boolean isEditUnformatted() { return edit_unformatted; }
        public final boolean isWrapLines()       { return wrap_lines_char; }
        public final boolean isAllUpperMT()      { return uppercase_mt; }
        //---------------------------------------------------------------------------------------------------------------
        /** <p>Discarding needs a confirmation if the message or the comment may be edited.</p> */
        public final void updateConfirmDiscard() {
            // Overwrites any confirm_discard value given to the constructor, so call it again
            // after edit_message or edit_comment change. Example: edit_message false and
            // edit_comment true gives true.
            confirm_discard = this.edit_message || this.edit_comment;
        }
        //---------------------------------------------------------------------------------------------------------------
        public final String toString() {
            // Example: with edit_message and confirm_discard set, the result is
            // "MsgPState.Flags:em,cd".
            StringBuilder sb = new StringBuilder(32);
            sb.append("MsgPState.Flags:");
            if (edit_message) sb.append("em,");
            if (edit_comment) sb.append("ec,");
            if (confirm_discard) sb.append("cd,");
            if (edit_unformatted) sb.append("eu,");
            if (wrap_lines_char) sb.append("wl,");
            if (uppercase_mt) sb.append("UP,");
            // A trailing comma means at least one flag was appended, and the comma is cut off;
            // otherwise the last character is the colon and "none" is added instead.
            if (sb.charAt(sb.length()-1) == ',') sb.setLength(sb.length()-1);
            else sb.append("none");
            return sb.toString();
        }
    }
    /**
     * <p>Accessor class for choosing one of a set of alterntaive local addresses.</p>
     */
    public static class LAddrSelection {
        /** <p>Set list of options on creation.</p> */
        protected final List<? extends LocalAddress> options;
        /** <p>Key of selected option or <code>null</code> for initial view.</p> */
        protected String selected;
        /** <p>Initialize with an optional selected key.</p> */
        public LAddrSelection(List<? extends LocalAddress> opts, String key) {
            super();
            // The options list is required and kept by reference; the selected key may be null for
            // an initial view.
            if (opts == null) throw new NullPointerException("List of LocalAddress");
            options = opts;
            selected = key;
        }
        /** <p>List of all the options.</p> */
        public final List<? extends LocalAddress> getOptions() { return options; }

        /**
         * Null until a key is chosen, unless one was passed on creation.
         */
        public final String getSelected() { return selected; }

        public final void setSelected(String key) { selected = key; }
        /** <p>Find the <code>LocalAddress</code> instance matching the selection.</p>
         *  <p>It may be <code>null</code> for an initial view.</p> */
        public final LocalAddress getSelectedAddress() {
            // No selection yields null without scanning the options.
            if (selected == null) return null;
            LocalAddress result = null;
            // The first option whose key equals the selection wins; a key matching no option also
            // yields null.
            for (LocalAddress la : options) {
                if (selected.equals(la.getKey()))
                    { result = la; break; }
            }
            return result;
        }
    }
}
