package com.ibm.dnq.web.msgpres;

/**
 * Encodes what led the user to be stopped from the XI MER.
 *
 */
public final class MsgPProblem {
    /** Name of the JSP-page that holds the logic for the problem-specific info. */
    public static final String	JSP = "/WEB-INF/jsp/pres/MPProblem.jsp";

    /** Name of the variable to hold one Problem-info-object. */
    public static final String	VAR_NAME = "problem";


    /** Codes to signal which kind of problem was encountered. */
    public enum Cause {
        DontKnowWhy,
        BlankExit,
        NoMessageOpen,
        OtherMessageOpened,
        ConcurrentRequest,
        /** A required header-field is not filled in. */
        MissingMetaData,
        SaveFailed,
        UnlockFailed,
        /** Everything in the form is left blank, no data is filled in in the form. */
        EmptyFields,
        OtherMessageIsOpen,
        RetypeFailedTooOften,
        /** The user has successfully retyped the codeword to mark the intent
         * to perform the require action on the Message. */
        RetypeSuccess,
        /** The request carried more parameters than the server configuration allows. */
        BadWASTooManyParams
    };


    protected final Cause		problemCause;


    /** Creates the problem-info; a missing cause becomes {@link Cause#DontKnowWhy}. */
    public MsgPProblem(Cause why) {
        super();

        // Substituting DontKnowWhy for a missing cause keeps getName and toString from ever
        // failing on null.
        if (why == null)
            why = Cause.DontKnowWhy;

        this.problemCause = why;
    }


    public final Cause getCause() {
        return( this.problemCause );
    }


    public final String getName() {
        // This is the enum constant's name, so renaming a constant changes the value the JSP sees.
        return( this.problemCause.name() );
    }


    @Override
    public String toString() {
        final StringBuilder	sb = new StringBuilder( 50 );
        String		cn = this.getClass().getName();

        // Keeps the simple class name, e.g. "MsgPProblem:SaveFailed"; a name without a dot gives
        // index -1 + 1 = 0, which keeps the whole name.
        cn = cn.substring( cn.lastIndexOf( (int)'.' ) + 1);
        sb.append( cn ).append( ':' ).append( this.problemCause.name() );
        return( sb.toString() );
    }

}
