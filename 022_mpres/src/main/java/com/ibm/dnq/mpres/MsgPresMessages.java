/*
 * Defines the message presentation service's localized messages as static constants. Each
 * MessageCode binds a code string to the shared bundle base name and to this class's class loader,
 * and the MessageConst declared right after it wraps that code with a key string. The class holds
 * no state besides these constants and cannot be instantiated. Static fields initialize top to
 * bottom, so BUNDLE_NAME and CLASS_LOADER must stay above every MessageCode, and each MessageCode
 * must stay above the MessageConst that uses it, or the later field would be built with null.
 */
package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 *  Message presentation service messages.
 *
 */
@SuppressWarnings({"nls","javadoc"})
public final class MsgPresMessages
{


/*
 *  Constants
 */

/** Base name of the message bundle. */
public static final String BUNDLE_NAME =
  "com.ibm.dnq.mpres.nls.MsgPresMessages";

/** Associated class loader for message retrieval. */
private static final ClassLoader CLASS_LOADER =
  MsgPresMessages.class.getClassLoader();

  
/*
 *  Message codes and constants
 */

/** Message code for UNKNOWN_ERROR. */
public static final MessageCode DNQE2100E =
  new MessageCode("DNQE2100E", BUNDLE_NAME, "DNQE2100E", CLASS_LOADER, false, null);
// Wraps DNQE2100E, so it depends on that field being initialized first. The key string repeats the
// field name exactly, as every pair in the class does, so a rename must change the identifier and
// the literal together.
public static final MessageConst UNKNOWN_ERROR_1 =
  new MessageConst(DNQE2100E, null, "UNKNOWN_ERROR_1");

/** Message code for GENERAL_INFO. */
public static final MessageCode DNQE2101I =
  new MessageCode("DNQE2101I", BUNDLE_NAME, "DNQE2101I", CLASS_LOADER, false, null);
// Built from DNQE2101I. Every MessageCode here passes the same BUNDLE_NAME and CLASS_LOADER, so
// all messages resolve from one bundle through one loader.
public static final MessageConst GENERAL_INFO_1 =
  new MessageConst(DNQE2101I, null, "GENERAL_INFO_1");

/** Message code for FORMAT_NOT_CURRENT. */
public static final MessageCode DNQE2102E =
  new MessageCode("DNQE2102E", BUNDLE_NAME, "DNQE2102E", CLASS_LOADER, false, null);
public static final MessageConst FORMAT_NOT_CURRENT_1 =
  new MessageConst(DNQE2102E, null, "FORMAT_NOT_CURRENT_1");

/** Message code for NO_FORMAT_CURRENT. */
public static final MessageCode DNQE2103E =
  new MessageCode("DNQE2103E", BUNDLE_NAME, "DNQE2103E", CLASS_LOADER, false, null);
// Its MessageCode passes the code string twice, once as its identifier and once as a separate
// argument, and both copies must be changed together.
public static final MessageConst NO_FORMAT_CURRENT_0 =
  new MessageConst(DNQE2103E, null, "NO_FORMAT_CURRENT_0");

/** Message code for MDNAV_FIELD_NOT_FOUND. */
public static final MessageCode DNQE2104E =
  new MessageCode("DNQE2104E", BUNDLE_NAME, "DNQE2104E", CLASS_LOADER, false, null);
public static final MessageConst MDNAV_FIELD_NOT_FOUND_2 =
  new MessageConst(DNQE2104E, null, "MDNAV_FIELD_NOT_FOUND_2");

/** Message code for CHOICE_WITHOUT_OPTIONS. */
public static final MessageCode DNQE2105W =
  new MessageCode("DNQE2105W", BUNDLE_NAME, "DNQE2105W", CLASS_LOADER, false, null);
public static final MessageConst CHOICE_WITHOUT_OPTIONS_2 =
  new MessageConst(DNQE2105W, null, "CHOICE_WITHOUT_OPTIONS_2");

/** Message code for UNKNOWN_MESSAGE_FIELD_IN_PANEL. */
public static final MessageCode DNQE2106W =
  new MessageCode("DNQE2106W", BUNDLE_NAME, "DNQE2106W", CLASS_LOADER, false, null);
// Wraps DNQE2106W and follows the same field-name key pattern. Only the code string and key differ
// from neighbouring pairs; the remaining constructor arguments are identical.
public static final MessageConst UNKNOWN_MESSAGE_FIELD_IN_PANEL_5 =
  new MessageConst(DNQE2106W, null, "UNKNOWN_MESSAGE_FIELD_IN_PANEL_5");

  
/** Message code for CWS_NO_TEXT_AREA_FOUND. */
public static final MessageCode DNQE2107E =
  new MessageCode("DNQE2107E", BUNDLE_NAME, "DNQE2107E", CLASS_LOADER, false, null);
public static final MessageConst CWS_NO_TEXT_AREA_FOUND_1 =
  new MessageConst(DNQE2107E, null, "CWS_NO_TEXT_AREA_FOUND_1");

/** Message code for CWS_NO_CODE_WORDS_FOUND. */
public static final MessageCode DNQE2108E =
  new MessageCode("DNQE2108E", BUNDLE_NAME, "DNQE2108E", CLASS_LOADER, false, null);
public static final MessageConst CWS_NO_CODE_WORDS_FOUND_1 =
  new MessageConst(DNQE2108E, null, "CWS_NO_CODE_WORDS_FOUND_1");

/** Message code for CHILDREN_NOT_AVAILABLE. */
public static final MessageCode DNQE2109E =
  new MessageCode("DNQE2109E", BUNDLE_NAME, "DNQE2109E", CLASS_LOADER, false, null);
public static final MessageConst CHILDREN_NOT_AVAILABLE_1 =
  new MessageConst(DNQE2109E, null, "CHILDREN_NOT_AVAILABLE_1");

/** Message code for PDOM_GENERATE_MARKUP_FAILED. */
public static final MessageCode DNQE2110E =
  new MessageCode("DNQE2110E", BUNDLE_NAME, "DNQE2110E", CLASS_LOADER, false, null);
// The second MessageConst argument is null for every constant in the class, just as the last two
// MessageCode arguments are false and null for every code.
public static final MessageConst PDOM_GENERATE_MARKUP_FAILED_0 =
  new MessageConst(DNQE2110E, null, "PDOM_GENERATE_MARKUP_FAILED_0");

/** Message code for PDOM_CREATE_DOCUMENT_FAILED. */
public static final MessageCode DNQE2111E =
  new MessageCode("DNQE2111E", BUNDLE_NAME, "DNQE2111E", CLASS_LOADER, false, null);
public static final MessageConst PDOM_CREATE_DOCUMENT_FAILED_0 =
  new MessageConst(DNQE2111E, null, "PDOM_CREATE_DOCUMENT_FAILED_0");

/** Message code for PDOM_CREATE_ELEMENT_FAILED. */
public static final MessageCode DNQE2112E =
  new MessageCode("DNQE2112E", BUNDLE_NAME, "DNQE2112E", CLASS_LOADER, false, null);
public static final MessageConst PDOM_CREATE_ELEMENT_FAILED_2 =
  new MessageConst(DNQE2112E, null, "PDOM_CREATE_ELEMENT_FAILED_2");

/** Message code for PDOM_CREATE_ATTRIBUTE_FAILED. */
public static final MessageCode DNQE2113E =
  new MessageCode("DNQE2113E", BUNDLE_NAME, "DNQE2113E", CLASS_LOADER, false, null);
// Built from DNQE2113E, which must keep its place directly above this field for the initialization
// order described earlier.
public static final MessageConst PDOM_CREATE_ATTRIBUTE_FAILED_3 =
  new MessageConst(DNQE2113E, null, "PDOM_CREATE_ATTRIBUTE_FAILED_3");

/** Message code for PDOM_CREATE_TEXTNODE_FAILED. */
public static final MessageCode DNQE2114E =
  new MessageCode("DNQE2114E", BUNDLE_NAME, "DNQE2114E", CLASS_LOADER, false, null);
public static final MessageConst PDOM_CREATE_TEXTNODE_FAILED_1 =
  new MessageConst(DNQE2114E, null, "PDOM_CREATE_TEXTNODE_FAILED_1");

/** Message code for PDOM_NODE_MISSING. */
public static final MessageCode DNQE2115E =
  new MessageCode("DNQE2115E", BUNDLE_NAME, "DNQE2115E", CLASS_LOADER, false, null);
public static final MessageConst PDOM_NODE_MISSING_2 =
  new MessageConst(DNQE2115E, null, "PDOM_NODE_MISSING_2");

/** Message code for METADATA_NOT_AVAILABLE. */
public static final MessageCode DNQE2116E =
  new MessageCode("DNQE2116E", BUNDLE_NAME, "DNQE2116E", CLASS_LOADER, false, null);
// Wraps DNQE2116E. Callers reach the message only through this public constant, so its field name
// and key string must stay stable.
public static final MessageConst METADATA_NOT_AVAILABLE_0 =
  new MessageConst(DNQE2116E, null, "METADATA_NOT_AVAILABLE_0");


/** Message code for OPERATION_MODE_NOT_RETYPE. */
public static final MessageCode DNQE2117E =
  new MessageCode("DNQE2117E", BUNDLE_NAME, "DNQE2117E", CLASS_LOADER, false, null);
public static final MessageConst OPERATION_MODE_NOT_RETYPE_1 =
  new MessageConst(DNQE2117E, null, "OPERATION_MODE_NOT_RETYPE_1");


/** Message code for RETYPED_DATA_NOT_CORRECT. */
public static final MessageCode DNQE2118E =
  new MessageCode("DNQE2118E", BUNDLE_NAME, "DNQE2118E", CLASS_LOADER, false, null);
// Built from DNQE2118E, like the pairs on either side of it.
public static final MessageConst RETYPED_DATA_NOT_CORRECT_1 =
  new MessageConst(DNQE2118E, null, "RETYPED_DATA_NOT_CORRECT_1");


/** Message code for RETYPE_COMPARISON_FAILED. */
public static final MessageCode DNQE2119E =
  new MessageCode("DNQE2119E", BUNDLE_NAME, "DNQE2119E", CLASS_LOADER, false, null);
// Last pair in the class. A new message belongs below it in the same MessageCode-then-MessageConst
// order, so its constant never sees an uninitialized code.
public static final MessageConst RETYPE_COMPARISON_FAILED_1 =
  new MessageConst(DNQE2119E, null, "RETYPE_COMPARISON_FAILED_1");

  
// prevents any instantiation
private MsgPresMessages() {
}

}
