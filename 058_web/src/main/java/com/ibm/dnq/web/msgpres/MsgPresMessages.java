/*
 * Builds a fixed catalogue of message identifiers as public static constants and contains no logic
 * beyond their construction. Each entry is a pair: a MessageCode made from a code string, the
 * bundle path and this class's class loader, followed directly by a MessageConst that wraps that
 * MessageCode under a symbolic name. The JVM creates all pairs once, in the order they are
 * written, when it initializes the class; after that, callers only read the fields. The same code
 * string appears in the field name and in two constructor arguments, so any edit must change all
 * three together.
 */
package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * The class is final and its only constructor is private, so it can be neither subclassed nor
 * instantiated. Its whole state is the static fields below, and every caller using the same loaded
 * class shares them.
 */
public final class MsgPresMessages {
  /**
   * A static final String set from a literal is a compile-time constant. Java copies its value
   * into every class compiled against it, and reading it does not trigger initialization of this
   * class. A change here therefore reaches other classes only when they are recompiled. Each
   * MessageCode below writes the same path as a literal rather than reading this field, so the two
   * must be kept equal by hand.
   */
  public static final String BUNDLE_NAME = "com.ibm.dnq.web.msgpres.nls.MsgPresMessages";
  /**
   * This field must stay above the first MessageCode. Static initializers run in textual order,
   * and the entries name this field directly; if it were declared below them, those uses would be
   * illegal forward references and the compiler would reject the class.
   */
  private static final ClassLoader CLASS_LOADER = MsgPresMessages.class.getClassLoader();
  
  /**
   * Declaring a constructor stops the compiler from adding a public default one. Nothing calls
   * this constructor.
   */
  private MsgPresMessages() {}
  
  /**
   * Shows the entry pattern. The first and third arguments both hold the code string that also
   * names the field, here "DNQE6100I". The second argument is the bundle path and the fourth is
   * CLASS_LOADER. The last two arguments are false and null in every entry of this class. A new
   * entry copies this line and changes only the code string, in all three places.
   */
  public static final MessageCode DNQE6100I = new MessageCode("DNQE6100I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6100I", CLASS_LOADER, false, null);
  /**
   * Each MessageConst takes the MessageCode declared on the line directly above it, then null,
   * then a string equal to its own field name, here "INFO_1". Keeping each constant below its code
   * is required: naming a code field that is declared later would be an illegal forward reference.
   */
  public static final MessageConst INFO_1 = new MessageConst(DNQE6100I, null, "INFO_1");
  public static final MessageCode DNQE6101E = new MessageCode("DNQE6101E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6101E", CLASS_LOADER, false, null);
  public static final MessageConst UNKNOWN_ERROR_1 = new MessageConst(DNQE6101E, null, "UNKNOWN_ERROR_1");
  public static final MessageCode DNQE6102E = new MessageCode("DNQE6102E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6102E", CLASS_LOADER, false, null);
  public static final MessageConst COULD_NOT_VALIDATE_MESSAGE_0 = new MessageConst(DNQE6102E, null, "COULD_NOT_VALIDATE_MESSAGE_0");
  public static final MessageCode DNQE6103I = new MessageCode("DNQE6103I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6103I", CLASS_LOADER, false, null);
  public static final MessageConst MESSAGE_IS_VALID_0 = new MessageConst(DNQE6103I, null, "MESSAGE_IS_VALID_0");
  public static final MessageCode DNQE6104I = new MessageCode("DNQE6104I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6104I", CLASS_LOADER, false, null);
  public static final MessageConst MESSAGE_NOT_VALID_0 = new MessageConst(DNQE6104I, null, "MESSAGE_NOT_VALID_0");
  public static final MessageCode DNQE6105E = new MessageCode("DNQE6105E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6105E", CLASS_LOADER, false, null);
  public static final MessageConst MESSAGE_MUST_BE_VALID_0 = new MessageConst(DNQE6105E, null, "MESSAGE_MUST_BE_VALID_0");
  public static final MessageCode DNQE6106I = new MessageCode("DNQE6106I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6106I", CLASS_LOADER, false, null);
  public static final MessageConst RETYPE_SUCCESSFUL_0 = new MessageConst(DNQE6106I, null, "RETYPE_SUCCESSFUL_0");
  /**
   * The trailing letter follows the code string, not the wording of the constant.
   * RETYPE_FAILED_TOO_OFTEN_0 reads as a failure but carries 6107I, and QA_MSGDEFSET_UPDATE_2 at
   * 6114I sits between the E entries 6113 and 6115. Code that needs the letter must read it from
   * the code, not infer it from the name.
   */
  public static final MessageCode DNQE6107I = new MessageCode("DNQE6107I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6107I", CLASS_LOADER, false, null);
  public static final MessageConst RETYPE_FAILED_TOO_OFTEN_0 = new MessageConst(DNQE6107I, null, "RETYPE_FAILED_TOO_OFTEN_0");
  public static final MessageCode DNQE6108E = new MessageCode("DNQE6108E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6108E", CLASS_LOADER, false, null);
  public static final MessageConst QA_MISSING_MSGSTDS_INFO_0 = new MessageConst(DNQE6108E, null, "QA_MISSING_MSGSTDS_INFO_0");
  public static final MessageCode DNQE6109E = new MessageCode("DNQE6109E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6109E", CLASS_LOADER, false, null);
  public static final MessageConst QA_INVALID_MSGSTDS_INFO_2 = new MessageConst(DNQE6109E, null, "QA_INVALID_MSGSTDS_INFO_2");
  public static final MessageCode DNQE6110E = new MessageCode("DNQE6110E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6110E", CLASS_LOADER, false, null);
  public static final MessageConst QA_UNKNOWN_MESSAGE_DOMAIN_1 = new MessageConst(DNQE6110E, null, "QA_UNKNOWN_MESSAGE_DOMAIN_1");
  public static final MessageCode DNQE6111E = new MessageCode("DNQE6111E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6111E", CLASS_LOADER, false, null);
  public static final MessageConst QA_UNSUPPORTED_MESSAGE_TYPE_2 = new MessageConst(DNQE6111E, null, "QA_UNSUPPORTED_MESSAGE_TYPE_2");
  public static final MessageCode DNQE6112E = new MessageCode("DNQE6112E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6112E", CLASS_LOADER, false, null);
  public static final MessageConst QA_INACTIVE_MSGDEFSET_3 = new MessageConst(DNQE6112E, null, "QA_INACTIVE_MSGDEFSET_3");
  public static final MessageCode DNQE6113E = new MessageCode("DNQE6113E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6113E", CLASS_LOADER, false, null);
  public static final MessageConst QA_MESSAGE_NOT_IN_QUEUE_2 = new MessageConst(DNQE6113E, null, "QA_MESSAGE_NOT_IN_QUEUE_2");
  public static final MessageCode DNQE6114I = new MessageCode("DNQE6114I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6114I", CLASS_LOADER, false, null);
  public static final MessageConst QA_MSGDEFSET_UPDATE_2 = new MessageConst(DNQE6114I, null, "QA_MSGDEFSET_UPDATE_2");
  public static final MessageCode DNQE6115E = new MessageCode("DNQE6115E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6115E", CLASS_LOADER, false, null);
  public static final MessageConst QA_MESSAGE_NOT_SAVED_1 = new MessageConst(DNQE6115E, null, "QA_MESSAGE_NOT_SAVED_1");
  public static final MessageCode DNQE6116I = new MessageCode("DNQE6116I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6116I", CLASS_LOADER, false, null);
  public static final MessageConst MESSAGE_ACTION_INITIATED_2 = new MessageConst(DNQE6116I, null, "MESSAGE_ACTION_INITIATED_2");
  public static final MessageCode DNQE6117E = new MessageCode("DNQE6117E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6117E", CLASS_LOADER, false, null);
  public static final MessageConst MESSAGE_ACTION_NOT_PERMITTED_2 = new MessageConst(DNQE6117E, null, "MESSAGE_ACTION_NOT_PERMITTED_2");
  public static final MessageCode DNQE6118E = new MessageCode("DNQE6118E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6118E", CLASS_LOADER, false, null);
  public static final MessageConst MESSAGE_FINGERPRINT_MISMATCH_2 = new MessageConst(DNQE6118E, null, "MESSAGE_FINGERPRINT_MISMATCH_2");
  /**
   * COMMENT_TOO_LONG_CHARS_2 and COMMENT_TOO_LONG_BYTES_2 differ only in CHARS versus BYTES, and
   * they carry separate codes, 6119I and 6120I. The truncation pair at 6122I and 6123I splits the
   * same way. A caller must pick the constant whose name matches the measure it checked, because
   * swapping them yields the other code.
   */
  public static final MessageCode DNQE6119I = new MessageCode("DNQE6119I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6119I", CLASS_LOADER, false, null);
  public static final MessageConst COMMENT_TOO_LONG_CHARS_2 = new MessageConst(DNQE6119I, null, "COMMENT_TOO_LONG_CHARS_2");
  public static final MessageCode DNQE6120I = new MessageCode("DNQE6120I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6120I", CLASS_LOADER, false, null);
  public static final MessageConst COMMENT_TOO_LONG_BYTES_2 = new MessageConst(DNQE6120I, null, "COMMENT_TOO_LONG_BYTES_2");
  public static final MessageCode DNQE6121E = new MessageCode("DNQE6121E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6121E", CLASS_LOADER, false, null);
  public static final MessageConst QA_INVALID_ACTION_FOR_QUEUE_2 = new MessageConst(DNQE6121E, null, "QA_INVALID_ACTION_FOR_QUEUE_2");
  public static final MessageCode DNQE6122I = new MessageCode("DNQE6122I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6122I", CLASS_LOADER, false, null);
  public static final MessageConst COMMENT_TRUNCATED_CHARS_1 = new MessageConst(DNQE6122I, null, "COMMENT_TRUNCATED_CHARS_1");
  public static final MessageCode DNQE6123I = new MessageCode("DNQE6123I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6123I", CLASS_LOADER, false, null);
  public static final MessageConst COMMENT_TRUNCATED_BYTES_1 = new MessageConst(DNQE6123I, null, "COMMENT_TRUNCATED_BYTES_1");
  public static final MessageCode DNQE6124E = new MessageCode("DNQE6124E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6124E", CLASS_LOADER, false, null);
  public static final MessageConst QA_UNKNOWN_MSGDEFSET_1 = new MessageConst(DNQE6124E, null, "QA_UNKNOWN_MSGDEFSET_1");
  public static final MessageCode DNQE6125E = new MessageCode("DNQE6125E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6125E", CLASS_LOADER, false, null);
  public static final MessageConst QA_UNKNOWN_SENDER_KEY_2 = new MessageConst(DNQE6125E, null, "QA_UNKNOWN_SENDER_KEY_2");
  /**
   * QA_UNKNOWN_MSGDEFSET_1, QA_UNKNOWN_SENDER_KEY_2 and QA_UNKNOWN_MSGTYPE_KEY_2 take the
   * consecutive numbers 6124E to 6126E, and QA_UNKNOWN_MESSAGE_DOMAIN_1 at 6110E shares the same
   * stem. Each MessageConst holds exactly one code, so these constants stay distinct even though
   * their names overlap.
   */
  public static final MessageCode DNQE6126E = new MessageCode("DNQE6126E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6126E", CLASS_LOADER, false, null);
  public static final MessageConst QA_UNKNOWN_MSGTYPE_KEY_2 = new MessageConst(DNQE6126E, null, "QA_UNKNOWN_MSGTYPE_KEY_2");
  public static final MessageCode DNQE6127E = new MessageCode("DNQE6127E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6127E", CLASS_LOADER, false, null);
  public static final MessageConst MP_FORMAT_UPDATE_FAILED_0 = new MessageConst(DNQE6127E, null, "MP_FORMAT_UPDATE_FAILED_0");
  public static final MessageCode DNQE6128E = new MessageCode("DNQE6128E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6128E", CLASS_LOADER, false, null);
  public static final MessageConst MP_PDOM_GENERATION_FAILED_0 = new MessageConst(DNQE6128E, null, "MP_PDOM_GENERATION_FAILED_0");
  public static final MessageCode DNQE6129E = new MessageCode("DNQE6129E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6129E", CLASS_LOADER, false, null);
  public static final MessageConst QA_ORGUNIT_NOT_ACCESSIBLE_1 = new MessageConst(DNQE6129E, null, "QA_ORGUNIT_NOT_ACCESSIBLE_1");
  public static final MessageCode DNQE6130E = new MessageCode("DNQE6130E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6130E", CLASS_LOADER, false, null);
  public static final MessageConst QA_QUEUE_NOT_ACCESSIBLE_2 = new MessageConst(DNQE6130E, null, "QA_QUEUE_NOT_ACCESSIBLE_2");
  public static final MessageCode DNQE6131E = new MessageCode("DNQE6131E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6131E", CLASS_LOADER, false, null);
  public static final MessageConst QA_TEMPLATE_WITHOUT_PAYLOAD_1 = new MessageConst(DNQE6131E, null, "QA_TEMPLATE_WITHOUT_PAYLOAD_1");
  public static final MessageCode DNQE6132E = new MessageCode("DNQE6132E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6132E", CLASS_LOADER, false, null);
  public static final MessageConst BAD_SESSION_DATA_0 = new MessageConst(DNQE6132E, null, "BAD_SESSION_DATA_0");
  public static final MessageCode DNQE6133E = new MessageCode("DNQE6133E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6133E", CLASS_LOADER, false, null);
  public static final MessageConst XML_ACCESS_FAILED_1 = new MessageConst(DNQE6133E, null, "XML_ACCESS_FAILED_1");
  public static final MessageCode DNQE6134E = new MessageCode("DNQE6134E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6134E", CLASS_LOADER, false, null);
  public static final MessageConst MP_INVALID_FORM_DATA_0 = new MessageConst(DNQE6134E, null, "MP_INVALID_FORM_DATA_0");
  public static final MessageCode DNQE6135E = new MessageCode("DNQE6135E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6135E", CLASS_LOADER, false, null);
  public static final MessageConst QA_INVALID_TRIGGER_DATA_0 = new MessageConst(DNQE6135E, null, "QA_INVALID_TRIGGER_DATA_0");
  public static final MessageCode DNQE6136E = new MessageCode("DNQE6136E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6136E", CLASS_LOADER, false, null);
  public static final MessageConst QA_INVALID_ACTION_FOR_STATE_0 = new MessageConst(DNQE6136E, null, "QA_INVALID_ACTION_FOR_STATE_0");
  /**
   * LOCKED_SESSION_DATA_0 at 6137E and BAD_SESSION_DATA_0 at 6132E are independent entries.
   * Callers reach them only by field name, so the gap of five between their numbers has no effect
   * on either one.
   */
  public static final MessageCode DNQE6137E = new MessageCode("DNQE6137E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6137E", CLASS_LOADER, false, null);
  public static final MessageConst LOCKED_SESSION_DATA_0 = new MessageConst(DNQE6137E, null, "LOCKED_SESSION_DATA_0");
  public static final MessageCode DNQE6138E = new MessageCode("DNQE6138E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6138E", CLASS_LOADER, false, null);
  public static final MessageConst RM_CHECK_FAILED_0 = new MessageConst(DNQE6138E, null, "RM_CHECK_FAILED_0");
  /**
   * OPEN_MULTIPLE_MESSAGES_1 and the OPEN_MULTIPLE_MESSAGES_0 entry below share a stem and differ
   * only in the trailing digit, yet each wraps its own code. A reference must spell out the digit:
   * _1 yields DNQE6139I and _0 yields DNQE6140I.
   */
  public static final MessageCode DNQE6139I = new MessageCode("DNQE6139I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6139I", CLASS_LOADER, false, null);
  public static final MessageConst OPEN_MULTIPLE_MESSAGES_1 = new MessageConst(DNQE6139I, null, "OPEN_MULTIPLE_MESSAGES_1");
  /**
   * The third argument repeats the full field name including the digit, so the two constants in
   * this pair also pass different name strings, "OPEN_MULTIPLE_MESSAGES_1" and
   * "OPEN_MULTIPLE_MESSAGES_0". Renaming either field means updating its string as well.
   */
  public static final MessageCode DNQE6140I = new MessageCode("DNQE6140I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6140I", CLASS_LOADER, false, null);
  public static final MessageConst OPEN_MULTIPLE_MESSAGES_0 = new MessageConst(DNQE6140I, null, "OPEN_MULTIPLE_MESSAGES_0");
  public static final MessageCode DNQE6141E = new MessageCode("DNQE6141E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6141E", CLASS_LOADER, false, null);
  public static final MessageConst MP_INVALID_METADATA_0 = new MessageConst(DNQE6141E, null, "MP_INVALID_METADATA_0");
  public static final MessageCode DNQE6142E = new MessageCode("DNQE6142E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6142E", CLASS_LOADER, false, null);
  public static final MessageConst RM_REMOTE_ADDRESS_MISSING_0 = new MessageConst(DNQE6142E, null, "RM_REMOTE_ADDRESS_MISSING_0");
  public static final MessageCode DNQE6143E = new MessageCode("DNQE6143E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6143E", CLASS_LOADER, false, null);
  public static final MessageConst RM_REMOTE_ADDRESS_INVALID_0 = new MessageConst(DNQE6143E, null, "RM_REMOTE_ADDRESS_INVALID_0");
  public static final MessageCode DNQE6144E = new MessageCode("DNQE6144E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6144E", CLASS_LOADER, false, null);
  public static final MessageConst RM_SERVICE_MISSING_0 = new MessageConst(DNQE6144E, null, "RM_SERVICE_MISSING_0");
  /**
   * RM_CHECKS_DISABLED_0 at 6145I and the RM_CHECK_FAILED_IN_TRIAL_PHASE_0 entry at 6146I end in
   * I, while RM_CHECK_FAILED_0 at 6138 ends in E. The RM_ names do not form one unbroken range,
   * because 6139 to 6141 belong to other stems.
   */
  public static final MessageCode DNQE6145I = new MessageCode("DNQE6145I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6145I", CLASS_LOADER, false, null);
  public static final MessageConst RM_CHECKS_DISABLED_0 = new MessageConst(DNQE6145I, null, "RM_CHECKS_DISABLED_0");
  public static final MessageCode DNQE6146I = new MessageCode("DNQE6146I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6146I", CLASS_LOADER, false, null);
  public static final MessageConst RM_CHECK_FAILED_IN_TRIAL_PHASE_0 = new MessageConst(DNQE6146I, null, "RM_CHECK_FAILED_IN_TRIAL_PHASE_0");
  public static final MessageCode DNQE6147I = new MessageCode("DNQE6147I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6147I", CLASS_LOADER, false, null);
  public static final MessageConst QA_LAST_CHANGING_USER_0 = new MessageConst(DNQE6147I, null, "QA_LAST_CHANGING_USER_0");
  public static final MessageCode DNQE6148I = new MessageCode("DNQE6148I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6148I", CLASS_LOADER, false, null);
  public static final MessageConst QA_USER_FROM_HISTORY_0 = new MessageConst(DNQE6148I, null, "QA_USER_FROM_HISTORY_0");
  /**
   * QA_BUILTIN_BUTTON_UNKNOWN_3 and the constant below it end in _3, the highest trailing digit in
   * this class, which they share only with QA_INACTIVE_MSGDEFSET_3 at 6112E. Like every suffix
   * here, the digit is part of both the field name and the string passed as the third argument.
   */
  public static final MessageCode DNQE6149E = new MessageCode("DNQE6149E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6149E", CLASS_LOADER, false, null);
  public static final MessageConst QA_BUILTIN_BUTTON_UNKNOWN_3 = new MessageConst(DNQE6149E, null, "QA_BUILTIN_BUTTON_UNKNOWN_3");
  public static final MessageCode DNQE6150E = new MessageCode("DNQE6150E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6150E", CLASS_LOADER, false, null);
  public static final MessageConst QA_BUILTIN_BUTTON_NOT_ALLOWED_3 = new MessageConst(DNQE6150E, null, "QA_BUILTIN_BUTTON_NOT_ALLOWED_3");
  public static final MessageCode DNQE6151E = new MessageCode("DNQE6151E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6151E", CLASS_LOADER, false, null);
  public static final MessageConst QA_INVALID_CUSTOM_BUTTON_DEFINITION_1 = new MessageConst(DNQE6151E, null, "QA_INVALID_CUSTOM_BUTTON_DEFINITION_1");
  /**
   * After 6151 the numbers resume at 6170. Nothing in this class depends on the sequence being
   * dense. A number already used must not be taken again, or two fields would carry the same code
   * string. The block from 6170 to 6173 holds every UNPAR_ constant and no others.
   */
  public static final MessageCode DNQE6170E = new MessageCode("DNQE6170E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6170E", CLASS_LOADER, false, null);
  public static final MessageConst UNPAR_UNWRAP_FAILED_0 = new MessageConst(DNQE6170E, null, "UNPAR_UNWRAP_FAILED_0");
  public static final MessageCode DNQE6171E = new MessageCode("DNQE6171E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6171E", CLASS_LOADER, false, null);
  public static final MessageConst UNPAR_NESTED_ELEMENT_1 = new MessageConst(DNQE6171E, null, "UNPAR_NESTED_ELEMENT_1");
  public static final MessageCode DNQE6172E = new MessageCode("DNQE6172E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6172E", CLASS_LOADER, false, null);
  public static final MessageConst UNPAR_BAD_ROOT_1 = new MessageConst(DNQE6172E, null, "UNPAR_BAD_ROOT_1");
  public static final MessageCode DNQE6173E = new MessageCode("DNQE6173E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6173E", CLASS_LOADER, false, null);
  /**
   * Last entry of the UNPAR_ block. A new UNPAR_ entry would take 6174 onward only if that range
   * stays free of other stems, because 6180 begins the next block.
   */
  public static final MessageConst UNPAR_EXTERNAL_ENTITY_2 = new MessageConst(DNQE6173E, null, "UNPAR_EXTERNAL_ENTITY_2");
  /**
   * From here to the end of the class, every constant carries the UM_ stem. This block runs from
   * 6180 to 6190, plus 6194.
   */
  public static final MessageCode DNQE6180E = new MessageCode("DNQE6180E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6180E", CLASS_LOADER, false, null);
  public static final MessageConst UM_MISSING_MESSAGE_FORMAT_0 = new MessageConst(DNQE6180E, null, "UM_MISSING_MESSAGE_FORMAT_0");
  /**
   * UM_MESSAGE_FORMAT_1 at 6181I follows UM_MISSING_MESSAGE_FORMAT_0 at 6180E. The same E-then-I
   * pairing repeats for MESSAGE_TYPE at 6182 and 6183 and for MESSAGE_DEFINITION_SET at 6184 and
   * 6185. Inserting an entry inside this block would therefore need a number outside these pairs.
   */
  public static final MessageCode DNQE6181I = new MessageCode("DNQE6181I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6181I", CLASS_LOADER, false, null);
  public static final MessageConst UM_MESSAGE_FORMAT_1 = new MessageConst(DNQE6181I, null, "UM_MESSAGE_FORMAT_1");
  public static final MessageCode DNQE6182E = new MessageCode("DNQE6182E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6182E", CLASS_LOADER, false, null);
  public static final MessageConst UM_MISSING_MESSAGE_TYPE_0 = new MessageConst(DNQE6182E, null, "UM_MISSING_MESSAGE_TYPE_0");
  public static final MessageCode DNQE6183I = new MessageCode("DNQE6183I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6183I", CLASS_LOADER, false, null);
  public static final MessageConst UM_MESSAGE_TYPE_1 = new MessageConst(DNQE6183I, null, "UM_MESSAGE_TYPE_1");
  public static final MessageCode DNQE6184E = new MessageCode("DNQE6184E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6184E", CLASS_LOADER, false, null);
  /**
   * This is the only UM_ constant ending in _2 among the MISSING_ entries; its two neighbors in
   * the group end in _0. The digit is taken from the name as written and is not checked against
   * anything in this class.
   */
  public static final MessageConst UM_MISSING_MESSAGE_DEFINITION_SET_2 = new MessageConst(DNQE6184E, null, "UM_MISSING_MESSAGE_DEFINITION_SET_2");
  public static final MessageCode DNQE6185I = new MessageCode("DNQE6185I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6185I", CLASS_LOADER, false, null);
  public static final MessageConst UM_MESSAGE_DEFINITION_SET_1 = new MessageConst(DNQE6185I, null, "UM_MESSAGE_DEFINITION_SET_1");
  public static final MessageCode DNQE6186E = new MessageCode("DNQE6186E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6186E", CLASS_LOADER, false, null);
  public static final MessageConst UM_MESSAGE_PARSING_FAILED_2 = new MessageConst(DNQE6186E, null, "UM_MESSAGE_PARSING_FAILED_2");
  public static final MessageCode DNQE6187E = new MessageCode("DNQE6187E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6187E", CLASS_LOADER, false, null);
  public static final MessageConst UM_MESSAGE_TYPE_MISMATCH_2 = new MessageConst(DNQE6187E, null, "UM_MESSAGE_TYPE_MISMATCH_2");
  /**
   * UM_MESSAGE_PARSABLE_0 at 6188I and UM_MESSAGE_NOT_PARSABLE_0 at 6189E are separate objects.
   * Whether they compare equal is up to MessageCode and MessageConst, not to their being adjacent
   * in number.
   */
  public static final MessageCode DNQE6188I = new MessageCode("DNQE6188I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6188I", CLASS_LOADER, false, null);
  public static final MessageConst UM_MESSAGE_PARSABLE_0 = new MessageConst(DNQE6188I, null, "UM_MESSAGE_PARSABLE_0");
  public static final MessageCode DNQE6189E = new MessageCode("DNQE6189E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6189E", CLASS_LOADER, false, null);
  public static final MessageConst UM_MESSAGE_NOT_PARSABLE_0 = new MessageConst(DNQE6189E, null, "UM_MESSAGE_NOT_PARSABLE_0");
  public static final MessageCode DNQE6190E = new MessageCode("DNQE6190E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6190E", CLASS_LOADER, false, null);
  public static final MessageConst UM_INVALID_DATE_1 = new MessageConst(DNQE6190E, null, "UM_INVALID_DATE_1");
  /**
   * For this final entry the numbers jump from 6190 to 6194. Because the fields do not depend on
   * one another, a new entry may take any unused number. It must still follow the same two-line
   * pattern, sit after CLASS_LOADER, and reuse the literal bundle path exactly.
   */
  public static final MessageCode DNQE6194E = new MessageCode("DNQE6194E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6194E", CLASS_LOADER, false, null);
  /**
   * Like every MessageConst in this class, it passes null as its second argument and its own name
   * as its third. Its code, DNQE6194E, is the highest number defined here.
   */
  public static final MessageConst UM_LOCAL_ADDRESS_MISMATCH_2 = new MessageConst(DNQE6194E, null, "UM_LOCAL_ADDRESS_MISMATCH_2");
}
