/*
 * Declares message identifiers as static constants. Each MessageCode joins an identifier to a key
 * in one shared resource bundle, and each MessageConst wraps one of those codes under a symbolic
 * name. The constants are built once, in declaration order, during class initialization, and
 * callers only read them.
 */
package com.ibm.dnq.util.web;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * String IDs for messages found in WebUtilMessages.properties.
 */
public final class WebUtilMessages
{
    /**
     * Every MessageCode in this class passes this bundle name, so each code's key is looked up
     * under this one bundle.
     */
    public static final String BUNDLE_NAME = "com.ibm.dnq.util.web.nls.WebUtilMessages";
    /**
     * This must stay declared above the codes: static fields initialize top to bottom, so a code
     * declared earlier would receive null here instead of this class's loader.
     */
    private static final ClassLoader CLASS_LOADER = WebUtilMessages.class.getClassLoader();

    /**
     * Private so that no instances exist; only the static constants are used.
     */
    private WebUtilMessages() {}

    /**
     * Each code passes its identifier twice, as the first argument and as the third (the key).
     * Every entry below uses the same constant trailing arguments, false and null.
     */
    public static final MessageCode DNQE6900I = 
        new MessageCode("DNQE6900I", BUNDLE_NAME, "DNQE6900I", CLASS_LOADER, false, null);

    /**
     * A MessageConst takes its code, a null second argument, and a name string that matches its
     * own field name.
     */
    public static final MessageConst INFO_1 = 
        new MessageConst(DNQE6900I, null, "INFO_1");

    public static final MessageCode DNQE6901E = 
        new MessageCode("DNQE6901E", BUNDLE_NAME, "DNQE6901E", CLASS_LOADER, false, null);

    public static final MessageConst UNKNOWN_ERROR_1 = 
        new MessageConst(DNQE6901E, null, "UNKNOWN_ERROR_1");

    public static final MessageCode DNQE6902E = 
        new MessageCode("DNQE6902E", BUNDLE_NAME, "DNQE6902E", CLASS_LOADER, false, null);

    public static final MessageConst CONFIGURATION_NOT_FOUND_1 = 
        new MessageConst(DNQE6902E, null, "CONFIGURATION_NOT_FOUND_1");

    public static final MessageCode DNQE6903E = 
        new MessageCode("DNQE6903E", BUNDLE_NAME, "DNQE6903E", CLASS_LOADER, false, null);

    public static final MessageConst CONFIGURATION_INVALID_1 = 
        new MessageConst(DNQE6903E, null, "CONFIGURATION_INVALID_1");

    public static final MessageCode DNQE6904E = 
        new MessageCode("DNQE6904E", BUNDLE_NAME, "DNQE6904E", CLASS_LOADER, false, null);

    public static final MessageConst UNSUPPORTED_ACTION_1 = 
        new MessageConst(DNQE6904E, null, "UNSUPPORTED_ACTION_1");

    public static final MessageCode DNQE6905E = 
        new MessageCode("DNQE6905E", BUNDLE_NAME, "DNQE6905E", CLASS_LOADER, false, null);

    public static final MessageConst ACTION_FAILED_1 = 
        new MessageConst(DNQE6905E, null, "ACTION_FAILED_1");

    /**
     * ACTION_FAILED_1, ACTION_FAILED_2 and ACTION_FAILED_3 each have their own code and key, so
     * they can carry different bundle text.
     */
    public static final MessageCode DNQE6906E = 
        new MessageCode("DNQE6906E", BUNDLE_NAME, "DNQE6906E", CLASS_LOADER, false, null);

    public static final MessageConst ACTION_FAILED_2 = 
        new MessageConst(DNQE6906E, null, "ACTION_FAILED_2");

    public static final MessageCode DNQE6907E = 
        new MessageCode("DNQE6907E", BUNDLE_NAME, "DNQE6907E", CLASS_LOADER, false, null);

    public static final MessageConst ACTION_FAILED_3 = 
        new MessageConst(DNQE6907E, null, "ACTION_FAILED_3");

    public static final MessageCode DNQE6908E = 
        new MessageCode("DNQE6908E", BUNDLE_NAME, "DNQE6908E", CLASS_LOADER, false, null);

    public static final MessageConst UNLOCK_FAILURE_1 = 
        new MessageConst(DNQE6908E, null, "UNLOCK_FAILURE_1");

    /**
     * Like DNQE6900I, this identifier ends in I; every other identifier in this run ends in E.
     */
    public static final MessageCode DNQE6909I = 
        new MessageCode("DNQE6909I", BUNDLE_NAME, "DNQE6909I", CLASS_LOADER, false, null);

    public static final MessageConst UNLOCK_SUCCESS_1 = 
        new MessageConst(DNQE6909I, null, "UNLOCK_SUCCESS_1");

    public static final MessageCode DNQE6910E = 
        new MessageCode("DNQE6910E", BUNDLE_NAME, "DNQE6910E", CLASS_LOADER, false, null);

    public static final MessageConst NO_SESSION_DATA_0 = 
        new MessageConst(DNQE6910E, null, "NO_SESSION_DATA_0");

    public static final MessageCode DNQE6911E = 
        new MessageCode("DNQE6911E", BUNDLE_NAME, "DNQE6911E", CLASS_LOADER, false, null);

    public static final MessageConst INVALID_URL_PATH_1 = 
        new MessageConst(DNQE6911E, null, "INVALID_URL_PATH_1");

    public static final MessageCode DNQE6912E = 
        new MessageCode("DNQE6912E", BUNDLE_NAME, "DNQE6912E", CLASS_LOADER, false, null);

    public static final MessageConst MISSING_INPUT_DATA_0 = 
        new MessageConst(DNQE6912E, null, "MISSING_INPUT_DATA_0");

    public static final MessageCode DNQE6913E = 
        new MessageCode("DNQE6913E", BUNDLE_NAME, "DNQE6913E", CLASS_LOADER, false, null);

    public static final MessageConst INVALID_INPUT_DATA_0 = 
        new MessageConst(DNQE6913E, null, "INVALID_INPUT_DATA_0");

    /**
     * DNQE6914E is the highest identifier here; from DNQE6900I on, each number appears exactly
     * once.
     */
    public static final MessageCode DNQE6914E = 
        new MessageCode("DNQE6914E", BUNDLE_NAME, "DNQE6914E", CLASS_LOADER, false, null);

    public static final MessageConst WRONG_HTTP_METHOD_0 = 
        new MessageConst(DNQE6914E, null, "WRONG_HTTP_METHOD_0");
}
