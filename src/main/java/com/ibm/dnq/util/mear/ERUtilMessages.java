/*
 * Defines the localized messages raised by this utility package, each as a pair of static fields:
 * a MessageCode that ties a message identifier to the resource bundle named by BUNDLE_NAME and to
 * this class's loader, and a MessageConst that wraps that code under a symbolic name. Other
 * classes pick the constants rather than the codes. AjapiServletBase and ERBasicServlet pass
 * SERVICE_INITIALIZATION_FAILED_1 and REQUEST_INITIALIZATION_FAILED_1 into DnqException when a
 * service lookup or request setup fails. XIEvaluator chooses MESSAGE_CREATED_1,
 * NEW_DRAFT_CREATED_1 or TEMPLATE_CREATED_1 by operation and passes the message ID as the sole
 * argument. The class has a private constructor and only static constants, so it is never
 * instantiated.
 */
package com.ibm.dnq.util.mear;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * Definitions of messages issued by the EndpointReplicator utility code.
 */
public final class ERUtilMessages {

	/** Resource bundle with message texts. */
	public static final String BUNDLE_NAME = "com.ibm.dnq.util.mear.nls.ERUtilMessages";
	/**
	 * The loader every MessageCode below receives for finding the bundle. Static fields are
	 * initialized in textual order, so this declaration must stay above all the MessageCode
	 * fields; moved below them, each of those codes would be built with a null loader.
	 */
	private static final ClassLoader CLASS_LOADER = ERUtilMessages.class.getClassLoader();
    
    /** Sealed class. */
    private ERUtilMessages() { }

    /** 'DNQE1100I' */
    public static final MessageCode DNQE1100I = new MessageCode("DNQE1100I",
            BUNDLE_NAME, "DNQE1100I", CLASS_LOADER, false, null);

    /** 'INFO_1' = 'DNQE1100I' */
    public static final MessageConst INFO_1 = new MessageConst(DNQE1100I,
            null, "INFO_1"); //$NON-NLS-1$

    /** 'DNQE1101E' */
    public static final MessageCode DNQE1101E = new MessageCode("DNQE1101E",
            BUNDLE_NAME, "DNQE1101E", CLASS_LOADER, false, null);
    
    /** 'UNKNOWN_ERROR_1' = 'DNQE1101E' */
    public static final MessageConst UNKNOWN_ERROR_1 = new MessageConst(DNQE1101E,
            null, "UNKNOWN_ERROR_1"); //$NON-NLS-1$

    /** 'DNQE1102E' */
    public static final MessageCode DNQE1102E = new MessageCode("DNQE1102E",
            BUNDLE_NAME, "DNQE1102E", CLASS_LOADER, false, null);
    
    /** 'SERVICE_INITIALIZATION_FAILED_1' = 'DNQE1102E' */
    public static final MessageConst SERVICE_INITIALIZATION_FAILED_1 = new MessageConst(DNQE1102E,
            null, "SERVICE_INITIALIZATION_FAILED_1"); //$NON-NLS-1$
    
    /** 'DNQE1103I' */
    public static final MessageCode DNQE1103I = new MessageCode("DNQE1103I",
            BUNDLE_NAME, "DNQE1103I", CLASS_LOADER, false, null);
    
    /** 'MESSAGE_CREATED_1' = 'DNQE1103I' */
    public static final MessageConst MESSAGE_CREATED_1 = new MessageConst(DNQE1103I,
            null, "MESSAGE_CREATED_1"); //$NON-NLS-1$
    
    /** 'DNQE1104I' */
    public static final MessageCode DNQE1104I = new MessageCode("DNQE1104I",
            BUNDLE_NAME, "DNQE1104I", CLASS_LOADER, false, null);
    
    /** 'NEW_DRAFT_CREATED_1' = 'DNQE1104I' */
    public static final MessageConst NEW_DRAFT_CREATED_1 = new MessageConst(DNQE1104I,
            null, "NEW_DRAFT_CREATED_1"); //$NON-NLS-1$
    
    /** 'DNQE1105I' */
    public static final MessageCode DNQE1105I = new MessageCode("DNQE1105I",
            BUNDLE_NAME, "DNQE1105I", CLASS_LOADER, false, null);
    
    /** 'TEMPLATE_CREATED_1' = 'DNQE1105I' */
    public static final MessageConst TEMPLATE_CREATED_1 = new MessageConst(DNQE1105I,
            null, "TEMPLATE_CREATED_1"); //$NON-NLS-1$
    
    /** 'DNQE1106E' */
    public static final MessageCode DNQE1106E = new MessageCode("DNQE1106E",
            BUNDLE_NAME, "DNQE1106E", CLASS_LOADER, false, null);
    
    /** 'INVALID_TEST_MSGDEFSET_3' = 'DNQE1106E' */
    public static final MessageConst INVALID_TEST_MSGDEFSET_3 = new MessageConst(DNQE1106E,
            null, "INVALID_TEST_MSGDEFSET_3"); //$NON-NLS-1$
    
    /** 'DNQE1107E' */
    public static final MessageCode DNQE1107E = new MessageCode("DNQE1107E",
            BUNDLE_NAME, "DNQE1107E", CLASS_LOADER, false, null);
    
    /** 'MULTIPLE_TEST_MSGDEFSETS_2' = 'DNQE1107E' */
    public static final MessageConst MULTIPLE_TEST_MSGDEFSETS_2 = new MessageConst(DNQE1107E,
            null, "MULTIPLE_TEST_MSGDEFSETS_2"); //$NON-NLS-1$
    
    /** 'DNQE1108E' */
    public static final MessageCode DNQE1108E = new MessageCode("DNQE1108E",
            BUNDLE_NAME, "DNQE1108E", CLASS_LOADER, false, null);
    
    /** 'REQUEST_INITIALIZATION_FAILED_1' = 'DNQE1108E' */
    public static final MessageConst REQUEST_INITIALIZATION_FAILED_1 = new MessageConst(DNQE1108E,
            null, "REQUEST_INITIALIZATION_FAILED_1"); //$NON-NLS-1$
}
