/*
 * Declares the error message codes and message constants for funds validation as static finals,
 * all built once when the class loads. Each MessageCode names a key in the resource bundle
 * BUNDLE_NAME and is loaded through this class's own class loader. Each MessageConst wraps one of
 * those codes under a symbolic name for callers to pass into the message framework. The class
 * holds no other state and cannot be instantiated.
 */
package com.ibm.dni.msgval.swiftFunds45;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * final together with the private constructor means the class is neither subclassed nor
 * instantiated; only its static fields are used.
 */
public final class SwiftValidationMessages 
{

    private static final String COPYRIGHT = "\n Licensed materials - Property of Example Corp.\n\n 5655-FIN\n 5724-D96\n\n (C) Copyright Example Corp. 2002, 2011  All Rights Reserved.\n\n US Government Users Restricted Rights - Use, duplication\n or disclosure restricted by GSA ADP Schedule Contract\n with Example Corp.\n";
    
    /**
     * Base name under which every code below looks up its text, so the bundle must sit on the
     * class path under this package path. BUNDLE_NAME is a compile-time constant, so its position
     * among the fields does not matter.
     */
    public static final String BUNDLE_NAME = "com.ibm.dni.msgval.swiftFunds45.nls.SwiftValidationMessages";
    
    /**
     * Static fields initialise in textual order, and the codes below read this loader by simple
     * name. It must stay above them, because a forward reference in a static initialiser does not
     * compile.
     */
    private static final ClassLoader CLASS_LOADER = SwiftValidationMessages.class.getClassLoader();
    
    /**
     * Constructor.
     * This is a static class, so no instances.
     */
    private SwiftValidationMessages() {}
 
    // Declare all the MessageCodes. ****************************************
    public static final MessageCode DNIY6000E = new MessageCode("DNIY6000E", BUNDLE_NAME, "DNIY6000E", CLASS_LOADER, false, null);
    /**
     * In every code the first and third arguments are the same identifier, so renaming one means
     * changing both in step.
     */
    public static final MessageCode DNIY6001E = new MessageCode("DNIY6001E", BUNDLE_NAME, "DNIY6001E", CLASS_LOADER, false, null);
    public static final MessageCode DNIY6002E = new MessageCode("DNIY6002E", BUNDLE_NAME, "DNIY6002E", CLASS_LOADER, false, null);
    public static final MessageCode DNIY6003E = new MessageCode("DNIY6003E", BUNDLE_NAME, "DNIY6003E", CLASS_LOADER, false, null);
    public static final MessageCode DNIY6004E = new MessageCode("DNIY6004E", BUNDLE_NAME, "DNIY6004E", CLASS_LOADER, false, null);
    public static final MessageCode DNIY6005E = new MessageCode("DNIY6005E", BUNDLE_NAME, "DNIY6005E", CLASS_LOADER, false, null);
    public static final MessageCode DNIY6006E = new MessageCode("DNIY6006E", BUNDLE_NAME, "DNIY6006E", CLASS_LOADER, false, null);
    public static final MessageCode DNIY6007E = new MessageCode("DNIY6007E", BUNDLE_NAME, "DNIY6007E", CLASS_LOADER, false, null);
    public static final MessageCode DNIY6008E = new MessageCode("DNIY6008E", BUNDLE_NAME, "DNIY6008E", CLASS_LOADER, false, null);
    public static final MessageCode DNIY6009E = new MessageCode("DNIY6009E", BUNDLE_NAME, "DNIY6009E", CLASS_LOADER, false, null);
    public static final MessageCode DNIY6010E = new MessageCode("DNIY6010E", BUNDLE_NAME, "DNIY6010E", CLASS_LOADER, false, null);
    public static final MessageCode DNIY6011E = new MessageCode("DNIY6011E", BUNDLE_NAME, "DNIY6011E", CLASS_LOADER, false, null);
    /**
     * Identifiers jump from 6011E to 6014E here and later from 6017E to 6020E, so a code's
     * identifier cannot be worked out from its position in the list.
     */
    public static final MessageCode DNIY6014E = new MessageCode("DNIY6014E", BUNDLE_NAME, "DNIY6014E", CLASS_LOADER, false, null);
    public static final MessageCode DNIY6015E = new MessageCode("DNIY6015E", BUNDLE_NAME, "DNIY6015E", CLASS_LOADER, false, null);
    public static final MessageCode DNIY6016E = new MessageCode("DNIY6016E", BUNDLE_NAME, "DNIY6016E", CLASS_LOADER, false, null);
    public static final MessageCode DNIY6017E = new MessageCode("DNIY6017E", BUNDLE_NAME, "DNIY6017E", CLASS_LOADER, false, null);
    public static final MessageCode DNIY6020E = new MessageCode("DNIY6020E", BUNDLE_NAME, "DNIY6020E", CLASS_LOADER, false, null);
    public static final MessageCode DNIY6021E = new MessageCode("DNIY6021E", BUNDLE_NAME, "DNIY6021E", CLASS_LOADER, false, null);
    public static final MessageCode DNIY6022E = new MessageCode("DNIY6022E", BUNDLE_NAME, "DNIY6022E", CLASS_LOADER, false, null);

    // Declare all the MessageConsts. ****************************************
    public static final MessageConst ERROR_FUNDS45_INVALID_REFERENCE_MESSAGENAME_3 = new MessageConst(DNIY6000E, null, "ERROR_FUNDS45_INVALID_REFERENCE_MESSAGENAME_3");
    /**
     * Each constant's third argument repeats its own field name, and no code is wrapped by more
     * than one constant. The codes must be declared above this block for the same textual-order
     * reason as the class loader.
     */
    public static final MessageConst ERROR_FUNDS45_CURRENCY_MUST_BE_THE_SAME_2 = new MessageConst(DNIY6001E, null, "ERROR_FUNDS45_CURRENCY_MUST_BE_THE_SAME_2");
    public static final MessageConst ERROR_FUNDS45_MUST_BE_PRESENT_IN_NONE_OR_ALL_OCCURRENCES_3 = new MessageConst(DNIY6002E, null, "ERROR_FUNDS45_MUST_BE_PRESENT_IN_NONE_OR_ALL_OCCURRENCES_3");
    public static final MessageConst ERROR_FUNDS45_IN_ALL_WHEN_ABSENT_4 = new MessageConst(DNIY6003E, null, "ERROR_FUNDS45_IN_ALL_WHEN_ABSENT_4");
    public static final MessageConst ERROR_FUNDS45_IN_ALL_OCCURRENCES_WHEN_IN_ONE_OCCURRENCE_3 = new MessageConst(DNIY6004E, null, "ERROR_FUNDS45_IN_ALL_OCCURRENCES_WHEN_IN_ONE_OCCURRENCE_3");
    public static final MessageConst ERROR_FUNDS45_ONLY_ALLOWED_UNLESS_IS_3 = new MessageConst(DNIY6005E, null, "ERROR_FUNDS45_ONLY_ALLOWED_UNLESS_IS_3");
    public static final MessageConst ERROR_FUNDS45_MUST_BE_ABSENT_WHEN_CURRENCIES_DIFFERENT_2 = new MessageConst(DNIY6006E, null, "ERROR_FUNDS45_MUST_BE_ABSENT_WHEN_CURRENCIES_DIFFERENT_2");
    public static final MessageConst ERROR_FUNDS45_CHILD_WITH_VALUE_2 = new MessageConst(DNIY6007E, null, "ERROR_FUNDS45_CHILD_WITH_VALUE_2");
    public static final MessageConst ERROR_FUNDS45_MUST_BE_PRESENT_WHEN_IS_AND_IS_5 = new MessageConst(DNIY6008E, null, "ERROR_FUNDS45_MUST_BE_PRESENT_WHEN_IS_AND_IS_5");
    public static final MessageConst ERROR_FUNDS45_MUST_BE_PRESENT_WHEN_IS_AND_IS_7 = new MessageConst(DNIY6009E, null, "ERROR_FUNDS45_MUST_BE_PRESENT_WHEN_IS_AND_IS_7");
    public static final MessageConst ERROR_FUNDS45_ADDRESS_RULE_1 = new MessageConst(DNIY6010E, null, "ERROR_FUNDS45_ADDRESS_RULE_1");
    public static final MessageConst ERROR_FUNDS45_AT_LEAST_ONE_CHILD_MUST_EQUAL_3 = new MessageConst(DNIY6011E, null, "ERROR_FUNDS45_AT_LEAST_ONE_CHILD_MUST_EQUAL_3");
    public static final MessageConst ERROR_FUNDS45_INVALID_PHONE_NUMBER_1 = new MessageConst(DNIY6014E, null, "ERROR_FUNDS45_INVALID_PHONE_NUMBER_1");
    public static final MessageConst ERROR_FUNDS45_ALL_CHIDLREN_MUST_HAVE_VALUE_3 = new MessageConst(DNIY6015E, null, "ERROR_FUNDS45_ALL_CHIDLREN_MUST_HAVE_VALUE_3");
    public static final MessageConst ERROR_FUNDS45_ELEMENT_CHILD_CANNOT_REPEAT_WHEN_PARENT_REPEATS_2 = new MessageConst(DNIY6016E, null, "ERROR_FUNDS45_ELEMENT_CHILD_CANNOT_REPEAT_WHEN_PARENT_REPEATS_2");
    /**
     * Uses a different code (6017E) from the similarly named constant built on 6001E, so the two
     * constants resolve to separate bundle entries.
     */
    public static final MessageConst ERROR_FUNDS45_CURRENCY_MUST_BE_THE_SAME_3 = new MessageConst(DNIY6017E, null, "ERROR_FUNDS45_CURRENCY_MUST_BE_THE_SAME_3");
    public static final MessageConst ERROR_FUNDS45_MUST_BE_PRESENT_WHEN_ABSENT_OR_NOT_EQUAL_3 = new MessageConst(DNIY6020E, null, "ERROR_FUNDS45_MUST_BE_PRESENT_WHEN_ABSENT_OR_NOT_EQUAL_3");
    public static final MessageConst ERROR_FUNDS45_REGISTRATIONADDRESSINDICATOR1_Rule_1 = new MessageConst(DNIY6021E, null, "ERROR_FUNDS45_REGISTRATIONADDRESSINDICATOR1_Rule_1");
    /**
     * Last code in the list; a new message needs both a MessageCode and a MessageConst, plus a key
     * of the same name in the bundle.
     */
    public static final MessageConst ERROR_FUNDS45_ONLY_ONE_INSTANCE_ALLOWED_2 = new MessageConst(DNIY6022E, null, "ERROR_FUNDS45_ONLY_ONE_INSTANCE_ALLOWED_2");
}
