/*
 * Defines three log messages as static constants. Each builds a MessageCode from its id, the
 * shared bundle name and this class's own class loader, then wraps it in a MessageConst under a
 * readable constant name. Static fields initialize in textual order, so CLASS_LOADER must stay
 * above the first MessageCode, and each MessageCode must stay above the MessageConst that uses it,
 * or those fields would receive null.
 */
package com.ibm.dnq.util.mear;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * Final with a private constructor and only static members, so it is never instantiated or
 * subclassed; callers use its fields directly.
 */
public final class ERUtilMessages {

    /*------------- Attributes. (PRIVATE) --------------------------------------*/

    private static final String COPYRIGHT = "\n"
            + " Licensed materials - Property of Acme\n"
            + "\n"
            + " 5655-FIN\n"
            + " 5724-D96\n"
            + "\n"
            + " " + "\u00a9 Copyright Acme Ltd. 2002, 2009  All Rights Reserved.\n"
            + "\n"
            + " US Government Users Restricted Rights - Use, duplication\n"
            + " or disclosure restricted by GSA ADP Schedule Contract\n"
            + " with Acme Ltd.\n";


    /*------------- Constants. (PUBLIC) ----------------------------------------*/

    public static final String BUNDLE_NAME = "com.ibm.dnq.util.mear.nls.ERUtilMessages";


    /*------------- Attributes. (PRIVATE) --------------------------------------*/

    private static final ClassLoader CLASS_LOADER = ERUtilMessages.class.getClassLoader();


    /*------------- Constructor. (DO NOT USE) ----------------------------------*/

    private ERUtilMessages() {
        // no need for instances of this class
    }


    /*------------- Logger Message Code(s) --------------------------------------*/

    // +1 MSG -- INFO_1
    // MessageCode: DNQE1100I
    public static final MessageCode DNQE1100I =
            new MessageCode("DNQE1100I",
                            BUNDLE_NAME,
                            "DNQE1100I",
                            CLASS_LOADER,
                            false,
                            null);

    /**
     * The message id is passed twice, as the code's own id and as its key, and both match the
     * field name DNQE1100I.
     */
    public static final MessageConst INFO_1 =
            new MessageConst(DNQE1100I,
                             null, // no symbol key,
                             "INFO_1");

    // +1 MSG -- UNKNOWN_ERROR_1
    // MessageCode: DNQE1101E
    public static final MessageCode DNQE1101E =
            new MessageCode("DNQE1101E",
                            BUNDLE_NAME,
                            "DNQE1101E",
                            CLASS_LOADER,
                            false,
                            null);

    /**
     * Refers to DNQE1101E, declared just above; moving this field higher would hand the
     * constructor a null code during class initialization.
     */
    public static final MessageConst UNKNOWN_ERROR_1 =
            new MessageConst(DNQE1101E,
                             null, // no symbol key,
                             "UNKNOWN_ERROR_1");

    // +1 MSG -- SERVICE_INITIALIZATION_FAILED_1
    // MessageCode: DNQE1102E
    public static final MessageCode DNQE1102E =
            new MessageCode("DNQE1102E",
                            BUNDLE_NAME,
                            "DNQE1102E",
                            CLASS_LOADER,
                            false,
                            null);

    /**
     * Same pattern as the two earlier pairs, with DNQE1102E as both the id and the key.
     */
    public static final MessageConst SERVICE_INITIALIZATION_FAILED_1 =
            new MessageConst(DNQE1102E,
                             null, // no symbol key,
                             "SERVICE_INITIALIZATION_FAILED_1");

}
