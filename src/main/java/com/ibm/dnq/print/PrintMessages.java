/*
 * Declares message constants for one resource bundle, each built as a pair: a MessageCode for a
 * DNQP ID and a MessageConst that wraps it under a symbolic key. Every MessageCode receives its ID
 * string twice, together with BUNDLE_NAME, CLASS_LOADER, false and null. Every MessageConst
 * receives its MessageCode, null and a key string. All fields are public static final and are
 * built once when the class initializes, so other code refers to a message through a constant such
 * as PrintMessages.IO_ERROR.
 */
package com.ibm.dnq.print;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 *  Create Messages for NLS
 *
 */
public final class PrintMessages {

    /**
     * The private constructor, together with the final class, means no instance or subclass can
     * exist. Only the static fields are used.
     */
    private PrintMessages() {
        // This is a utility class!
    }

    /**
     * This is the single bundle base name passed to every MessageCode below, so changing it moves
     * all seventeen messages at once.
     */
    public static final String BUNDLE_NAME = "com.ibm.dnq.print.nls.PrintMessages"; //$NON-NLS-1$

    /**
     * This must stay declared above the constants that use it. Static fields initialize in textual
     * order, so a later declaration reached through a qualified name would still be null when the
     * codes are built.
     */
    private static final ClassLoader CLASS_LOADER = PrintMessages.class.getClassLoader();

    /**
     * Each MessageCode field name equals the ID string passed as its first and third argument.
     * Each following MessageConst key string equals the name of its own field, for example
     * "UNKNOWN_ERROR_1".
     */
    public static final MessageCode DNQP1150E = new MessageCode("DNQP1150E",BUNDLE_NAME,"DNQP1150E",CLASS_LOADER, false, null);
    public static final MessageConst UNKNOWN_ERROR_1 = new MessageConst(DNQP1150E,null,"UNKNOWN_ERROR_1");

    public static final MessageCode DNQP1151I = new MessageCode("DNQP1151I",BUNDLE_NAME,"DNQP1151I",CLASS_LOADER, false, null);
    public static final MessageConst FORMATTING_ERROR_LINE = new MessageConst(DNQP1151I,null,"FORMATTING_ERROR_LINE");

    public static final MessageCode DNQP1152I = new MessageCode("DNQP1152I",BUNDLE_NAME,"DNQP1152I",CLASS_LOADER, false, null);
    public static final MessageConst NO_VALID_DOMAIN_FOUND = new MessageConst(DNQP1152I,null,"NO_VALID_DOMAIN_FOUND");

    public static final MessageCode DNQP1153I = new MessageCode("DNQP1153I",BUNDLE_NAME,"DNQP1153I",CLASS_LOADER, false, null);
    public static final MessageConst NO_VALID_DEFSET_FOUND = new MessageConst(DNQP1153I,null,"NO_VALID_DEFSET_FOUND");

    public static final MessageCode DNQP1154E = new MessageCode("DNQP1154E",BUNDLE_NAME,"DNQP1154E",CLASS_LOADER, false, null);
    public static final MessageConst IO_ERROR = new MessageConst(DNQP1154E,null,"IO_ERROR");

    public static final MessageCode DNQP1155I = new MessageCode("DNQP1155I",BUNDLE_NAME,"DNQP1155I",CLASS_LOADER, false, null);
    public static final MessageConst IMPORTING_ERROR = new MessageConst(DNQP1155I,null,"IMPORTING_ERROR");

    public static final MessageCode DNQP1156I = new MessageCode("DNQP1156I",BUNDLE_NAME,"DNQP1156I",CLASS_LOADER, false, null);
    public static final MessageConst EXPORTING_ERROR = new MessageConst(DNQP1156I,null,"EXPORTING_ERROR");

    public static final MessageCode DNQP1157E = new MessageCode("DNQP1157E",BUNDLE_NAME,"DNQP1157E",CLASS_LOADER, false, null);
    public static final MessageConst ENVIRONMENT_ERROR = new MessageConst(DNQP1157E,null,"ENVIRONMENT_ERROR");

    public static final MessageCode DNQP1158E = new MessageCode("DNQP1158E",BUNDLE_NAME,"DNQP1158E",CLASS_LOADER, false, null);
    /**
     * IO_ERROR_ZOS has its own code, DNQP1158E, separate from IO_ERROR's DNQP1154E, so each
     * constant resolves through a distinct ID.
     */
    public static final MessageConst IO_ERROR_ZOS = new MessageConst(DNQP1158E,null,"IO_ERROR_ZOS");

    public static final MessageCode DNQP1159E = new MessageCode("DNQP1159E",BUNDLE_NAME,"DNQP1159E",CLASS_LOADER, false, null);
    public static final MessageConst ERROR_GET_BUNDLE = new MessageConst(DNQP1159E,null,"ERROR_GET_BUNDLE");

    public static final MessageCode DNQP1160E = new MessageCode("DNQP1160E",BUNDLE_NAME,"DNQP1160E",CLASS_LOADER, false, null);
    public static final MessageConst ERROR_GET_LITERAL = new MessageConst(DNQP1160E,null,"ERROR_GET_LITERAL");

    public static final MessageCode DNQP1161E = new MessageCode("DNQP1161E",BUNDLE_NAME,"DNQP1161E",CLASS_LOADER, false, null);
    public static final MessageConst ERROR_PRINT_CMD_MP = new MessageConst(DNQP1161E,null,"ERROR_PRINT_CMD_MP");

    public static final MessageCode DNQP1162E = new MessageCode("DNQP1162E",BUNDLE_NAME,"DNQP1162E",CLASS_LOADER, false, null);
    /**
     * The _MP variants pair with DNQP1161E and DNQP1162E, while the plain ERROR_DEL_TMP_FILE at
     * the end uses DNQP1166E. Their keys differ, so they must not be swapped.
     */
    public static final MessageConst ERROR_DEL_TMP_FILE_MP = new MessageConst(DNQP1162E,null,"ERROR_DEL_TMP_FILE_MP");

    public static final MessageCode DNQP1163E = new MessageCode("DNQP1163E",BUNDLE_NAME,"DNQP1163E",CLASS_LOADER, false, null);
    public static final MessageConst ERROR_OUTPUT_DIR = new MessageConst(DNQP1163E,null,"ERROR_OUTPUT_DIR");

    public static final MessageCode DNQP1164E = new MessageCode("DNQP1164E",BUNDLE_NAME,"DNQP1164E",CLASS_LOADER, false, null);
    public static final MessageConst ERROR_NO_WORKING_DIR = new MessageConst(DNQP1164E,null,"ERROR_NO_WORKING_DIR");

    public static final MessageCode DNQP1165E = new MessageCode("DNQP1165E",BUNDLE_NAME,"DNQP1165E",CLASS_LOADER, false, null);
    /**
     * A new message follows the same two-line pattern: a MessageCode with the next DNQP ID, then a
     * MessageConst whose key matches its field name.
     */
    public static final MessageConst ERROR_OUTPUT_FILE_EXISTS = new MessageConst(DNQP1165E,null,"ERROR_OUTPUT_FILE_EXISTS");

    public static final MessageCode DNQP1166E = new MessageCode("DNQP1166E",BUNDLE_NAME,"DNQP1166E",CLASS_LOADER, false, null);
    public static final MessageConst ERROR_DEL_TMP_FILE = new MessageConst(DNQP1166E,null,"ERROR_DEL_TMP_FILE");
}
