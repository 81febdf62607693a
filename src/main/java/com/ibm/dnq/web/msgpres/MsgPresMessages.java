/*
 * Defines one public pair of constants for each message of the msgpres domain. Each pair is a
 * MessageCode built from an id string, the bundle name and this class's own class loader, followed
 * by a MessageConst that wraps that code under a second string key. All fields are static finals,
 * set once when the class initializes, in the order they appear in the source. CLASS_LOADER is
 * therefore resolved before any MessageCode, and each MessageCode before the MessageConst that
 * reads it. Callers use the fields directly, since the class has no methods. Entries mostly rise
 * by id, but a few at the end are out of numeric order.
 */
package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * This class contains all messages for domain msgpres.
 */
@SuppressWarnings("all")
public final class MsgPresMessages {
   
   /**
    * Nothing below reads this constant; every MessageCode repeats the same bundle name as its own
    * literal. Changing the value here alone leaves all messages pointing at the old name, so this
    * constant and every literal must be edited together.
    */
   public static final String BUNDLE_NAME = "com.ibm.dnq.web.msgpres.nls.MsgPresMessages";
   /**
    * This field must stay above every MessageCode field. Static initializers run in the order they
    * appear, and the MessageCode initializers refer to CLASS_LOADER by its simple name. If this
    * line moved below them, the compiler would reject those initializers as illegal forward
    * references.
    */
   private static final ClassLoader CLASS_LOADER = MsgPresMessages.class.getClassLoader();

   /**
    * The constructor is private and the class is final, so the class is never instantiated or
    * subclassed. It serves only as a holder of shared constants.
    */
   private MsgPresMessages() {}
   /**
    * Each message is a pair: a MessageCode, then the MessageConst built from it on the next line.
    * The MessageCode field name and the strings passed as its first and third arguments are the
    * same id, and all three must stay identical. The MessageConst must stay below its MessageCode.
    * Swapping the two lines would make the MessageConst initializer an illegal forward reference.
    * Every entry passes the same trailing false and null, so an entry that needs other values
    * would be the only one of its kind.
    */
   public static final MessageCode DNQE6100I = new MessageCode("DNQE6100I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6100I", CLASS_LOADER, false, null);
   /**
    * The third argument repeats this field's name as a string, as in every MessageConst below.
    * Renaming the field does not update that string, so a rename means editing both by hand. Every
    * entry also passes null as the second argument.
    */
   public static final MessageConst INFO_1 = new MessageConst(DNQE6100I, null, "INFO_1");
   /**
    * For DNQE6101E the id string appears three times on this line: as the field name, as the first
    * argument and as the third argument. Searching the class for that one string finds this line
    * and the MessageConst on the next. That is how to locate every use of an id within this class
    * before changing it.
    */
   public static final MessageCode DNQE6101E = new MessageCode("DNQE6101E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6101E", CLASS_LOADER, false, null);
   /**
    * UNKNOWN_ERROR_1 is tied to DNQE6101E through a field reference, not through a string.
    * Renaming the MessageCode field makes the compiler flag this line, but its own third argument
    * still has to be edited by hand.
    */
   public static final MessageConst UNKNOWN_ERROR_1 = new MessageConst(DNQE6101E, null, "UNKNOWN_ERROR_1");
   public static final MessageCode DNQE6102E = new MessageCode("DNQE6102E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6102E", CLASS_LOADER, false, null);
   /**
    * COULD_NOT_VALIDATE_MESSAGE_0, MESSAGE_IS_VALID_0 and MESSAGE_NOT_VALID_0 take the consecutive
    * ids 6102, 6103 and 6104. None of those numbers is free, so a related message added between
    * them in the source would need an id from outside that run.
    */
   public static final MessageConst COULD_NOT_VALIDATE_MESSAGE_0 = new MessageConst(DNQE6102E, null, "COULD_NOT_VALIDATE_MESSAGE_0");
   public static final MessageCode DNQE6103I = new MessageCode("DNQE6103I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6103I", CLASS_LOADER, false, null);
   public static final MessageConst MESSAGE_IS_VALID_0 = new MessageConst(DNQE6103I, null, "MESSAGE_IS_VALID_0");
   public static final MessageCode DNQE6104I = new MessageCode("DNQE6104I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6104I", CLASS_LOADER, false, null);
   public static final MessageConst MESSAGE_NOT_VALID_0 = new MessageConst(DNQE6104I, null, "MESSAGE_NOT_VALID_0");
   public static final MessageCode DNQE6105E = new MessageCode("DNQE6105E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6105E", CLASS_LOADER, false, null);
   /**
    * DNQE6105E ends in E while its neighbours 6103 and 6104 end in I. The final letter is part of
    * the id string, so it must match across the field name and both string arguments, just as the
    * digits do.
    */
   public static final MessageConst MESSAGE_MUST_BE_VALID_0 = new MessageConst(DNQE6105E, null, "MESSAGE_MUST_BE_VALID_0");
   public static final MessageCode DNQE6106I = new MessageCode("DNQE6106I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6106I", CLASS_LOADER, false, null);
   /**
    * RETYPE_SUCCESSFUL_0 and RETYPE_FAILED_TOO_OFTEN_0 use 6106 and 6107, while
    * RETYPED_DATA_NOT_CORRECT_0 sits far below at 6154. Only a search by name, not a look at this
    * id range, finds all three.
    */
   public static final MessageConst RETYPE_SUCCESSFUL_0 = new MessageConst(DNQE6106I, null, "RETYPE_SUCCESSFUL_0");
   public static final MessageCode DNQE6107I = new MessageCode("DNQE6107I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6107I", CLASS_LOADER, false, null);
   public static final MessageConst RETYPE_FAILED_TOO_OFTEN_0 = new MessageConst(DNQE6107I, null, "RETYPE_FAILED_TOO_OFTEN_0");
   /**
    * Ids are not consecutive: 6108, 6109 and 6112 have no entry, and further gaps follow, for
    * example 6116 and 6149 to 6151. Nothing here stops two fields from being given the same id
    * string. Before adding a message, check its id against every entry in this class.
    */
   public static final MessageCode DNQE6110E = new MessageCode("DNQE6110E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6110E", CLASS_LOADER, false, null);
   /**
    * QA_ entries begin here at 6110 but do not form a block of their own. MESSAGE_, COMMENT_, MP_,
    * RM_ and other prefixes are interleaved with them up to the last QA_ id, 6148.
    */
   public static final MessageConst QA_UNKNOWN_MESSAGE_DOMAIN_1 = new MessageConst(DNQE6110E, null, "QA_UNKNOWN_MESSAGE_DOMAIN_1");
   public static final MessageCode DNQE6111E = new MessageCode("DNQE6111E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6111E", CLASS_LOADER, false, null);
   public static final MessageConst QA_UNSUPPORTED_MESSAGE_TYPE_2 = new MessageConst(DNQE6111E, null, "QA_UNSUPPORTED_MESSAGE_TYPE_2");
   public static final MessageCode DNQE6113E = new MessageCode("DNQE6113E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6113E", CLASS_LOADER, false, null);
   public static final MessageConst QA_MESSAGE_NOT_IN_QUEUE_2 = new MessageConst(DNQE6113E, null, "QA_MESSAGE_NOT_IN_QUEUE_2");
   public static final MessageCode DNQE6114I = new MessageCode("DNQE6114I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6114I", CLASS_LOADER, false, null);
   /**
    * Among the QA_ ids from 6110 to 6136, DNQE6114I is the only one that ends in I. Every other id
    * in that stretch ends in E.
    */
   public static final MessageConst QA_MSGDEFSET_UPDATE_2 = new MessageConst(DNQE6114I, null, "QA_MSGDEFSET_UPDATE_2");
   public static final MessageCode DNQE6115E = new MessageCode("DNQE6115E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6115E", CLASS_LOADER, false, null);
   /**
    * QA_MESSAGE_NOT_SAVED_1 at 6115 and MESSAGE_NOT_SAVED_1 at 6156, near the end of the class,
    * differ only by the QA_ prefix. They are separate fields with separate codes, so using one in
    * place of the other changes which id a caller reports.
    */
   public static final MessageConst QA_MESSAGE_NOT_SAVED_1 = new MessageConst(DNQE6115E, null, "QA_MESSAGE_NOT_SAVED_1");
   public static final MessageCode DNQE6117E = new MessageCode("DNQE6117E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6117E", CLASS_LOADER, false, null);
   public static final MessageConst MESSAGE_ACTION_NOT_PERMITTED_2 = new MessageConst(DNQE6117E, null, "MESSAGE_ACTION_NOT_PERMITTED_2");
   public static final MessageCode DNQE6118E = new MessageCode("DNQE6118E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6118E", CLASS_LOADER, false, null);
   public static final MessageConst MESSAGE_FINGERPRINT_MISMATCH_2 = new MessageConst(DNQE6118E, null, "MESSAGE_FINGERPRINT_MISMATCH_2");
   public static final MessageCode DNQE6119I = new MessageCode("DNQE6119I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6119I", CLASS_LOADER, false, null);
   /**
    * The COMMENT_ entries come as CHARS and BYTES twins: 6119 and 6120 here, and 6122 and 6123
    * below. Each twin has its own code and key, so the CHARS and BYTES cases always resolve to
    * different entries.
    */
   public static final MessageConst COMMENT_TOO_LONG_CHARS_2 = new MessageConst(DNQE6119I, null, "COMMENT_TOO_LONG_CHARS_2");
   public static final MessageCode DNQE6120I = new MessageCode("DNQE6120I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6120I", CLASS_LOADER, false, null);
   public static final MessageConst COMMENT_TOO_LONG_BYTES_2 = new MessageConst(DNQE6120I, null, "COMMENT_TOO_LONG_BYTES_2");
   public static final MessageCode DNQE6121E = new MessageCode("DNQE6121E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6121E", CLASS_LOADER, false, null);
   /**
    * QA_INVALID_ACTION_FOR_QUEUE_2 at 6121 sits between the two COMMENT_ pairs. The four COMMENT_
    * ids therefore do not form one unbroken run, and a further COMMENT_ twin would have to go
    * elsewhere.
    */
   public static final MessageConst QA_INVALID_ACTION_FOR_QUEUE_2 = new MessageConst(DNQE6121E, null, "QA_INVALID_ACTION_FOR_QUEUE_2");
   public static final MessageCode DNQE6122I = new MessageCode("DNQE6122I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6122I", CLASS_LOADER, false, null);
   public static final MessageConst COMMENT_TRUNCATED_CHARS_1 = new MessageConst(DNQE6122I, null, "COMMENT_TRUNCATED_CHARS_1");
   public static final MessageCode DNQE6123I = new MessageCode("DNQE6123I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6123I", CLASS_LOADER, false, null);
   public static final MessageConst COMMENT_TRUNCATED_BYTES_1 = new MessageConst(DNQE6123I, null, "COMMENT_TRUNCATED_BYTES_1");
   public static final MessageCode DNQE6124E = new MessageCode("DNQE6124E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6124E", CLASS_LOADER, false, null);
   /**
    * 6124, 6125 and 6126 are three QA_UNKNOWN_ entries in a row. QA_UNKNOWN_MESSAGE_DOMAIN_1 at
    * 6110 shares the prefix but lies apart from them, so a search on the prefix finds four
    * entries.
    */
   public static final MessageConst QA_UNKNOWN_MSGDEFSET_1 = new MessageConst(DNQE6124E, null, "QA_UNKNOWN_MSGDEFSET_1");
   public static final MessageCode DNQE6125E = new MessageCode("DNQE6125E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6125E", CLASS_LOADER, false, null);
   public static final MessageConst QA_UNKNOWN_SENDER_KEY_2 = new MessageConst(DNQE6125E, null, "QA_UNKNOWN_SENDER_KEY_2");
   public static final MessageCode DNQE6126E = new MessageCode("DNQE6126E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6126E", CLASS_LOADER, false, null);
   public static final MessageConst QA_UNKNOWN_MSGTYPE_KEY_2 = new MessageConst(DNQE6126E, null, "QA_UNKNOWN_MSGTYPE_KEY_2");
   public static final MessageCode DNQE6127E = new MessageCode("DNQE6127E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6127E", CLASS_LOADER, false, null);
   /**
    * MP_ entries are scattered: 6127 and 6128 here, then 6134 and 6141 further down. Like the QA_
    * group, they share a prefix but not a contiguous id range.
    */
   public static final MessageConst MP_FORMAT_UPDATE_FAILED_0 = new MessageConst(DNQE6127E, null, "MP_FORMAT_UPDATE_FAILED_0");
   public static final MessageCode DNQE6128E = new MessageCode("DNQE6128E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6128E", CLASS_LOADER, false, null);
   public static final MessageConst MP_PDOM_GENERATION_FAILED_0 = new MessageConst(DNQE6128E, null, "MP_PDOM_GENERATION_FAILED_0");
   public static final MessageCode DNQE6129E = new MessageCode("DNQE6129E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6129E", CLASS_LOADER, false, null);
   /**
    * QA_ORGUNIT_NOT_ACCESSIBLE_1 at 6129 and QA_QUEUE_NOT_ACCESSIBLE_2 at 6130 are adjacent and
    * both end in E. Their key names differ in both the middle word and the trailing digit.
    */
   public static final MessageConst QA_ORGUNIT_NOT_ACCESSIBLE_1 = new MessageConst(DNQE6129E, null, "QA_ORGUNIT_NOT_ACCESSIBLE_1");
   public static final MessageCode DNQE6130E = new MessageCode("DNQE6130E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6130E", CLASS_LOADER, false, null);
   public static final MessageConst QA_QUEUE_NOT_ACCESSIBLE_2 = new MessageConst(DNQE6130E, null, "QA_QUEUE_NOT_ACCESSIBLE_2");
   public static final MessageCode DNQE6131E = new MessageCode("DNQE6131E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6131E", CLASS_LOADER, false, null);
   public static final MessageConst QA_TEMPLATE_WITHOUT_PAYLOAD_1 = new MessageConst(DNQE6131E, null, "QA_TEMPLATE_WITHOUT_PAYLOAD_1");
   public static final MessageCode DNQE6132E = new MessageCode("DNQE6132E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6132E", CLASS_LOADER, false, null);
   /**
    * BAD_SESSION_DATA_0 at 6132 and LOCKED_SESSION_DATA_0 at 6137 are the only two entries whose
    * names end in SESSION_DATA_0. They are five ids apart, with XML_, MP_ and QA_ entries between
    * them.
    */
   public static final MessageConst BAD_SESSION_DATA_0 = new MessageConst(DNQE6132E, null, "BAD_SESSION_DATA_0");
   public static final MessageCode DNQE6133E = new MessageCode("DNQE6133E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6133E", CLASS_LOADER, false, null);
   public static final MessageConst XML_ACCESS_FAILED_1 = new MessageConst(DNQE6133E, null, "XML_ACCESS_FAILED_1");
   public static final MessageCode DNQE6134E = new MessageCode("DNQE6134E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6134E", CLASS_LOADER, false, null);
   public static final MessageConst MP_INVALID_FORM_DATA_0 = new MessageConst(DNQE6134E, null, "MP_INVALID_FORM_DATA_0");
   public static final MessageCode DNQE6135E = new MessageCode("DNQE6135E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6135E", CLASS_LOADER, false, null);
   public static final MessageConst QA_INVALID_TRIGGER_DATA_0 = new MessageConst(DNQE6135E, null, "QA_INVALID_TRIGGER_DATA_0");
   public static final MessageCode DNQE6136E = new MessageCode("DNQE6136E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6136E", CLASS_LOADER, false, null);
   public static final MessageConst QA_INVALID_ACTION_FOR_STATE_0 = new MessageConst(DNQE6136E, null, "QA_INVALID_ACTION_FOR_STATE_0");
   public static final MessageCode DNQE6137E = new MessageCode("DNQE6137E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6137E", CLASS_LOADER, false, null);
   public static final MessageConst LOCKED_SESSION_DATA_0 = new MessageConst(DNQE6137E, null, "LOCKED_SESSION_DATA_0");
   public static final MessageCode DNQE6138E = new MessageCode("DNQE6138E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6138E", CLASS_LOADER, false, null);
   /**
    * RM_ entries start here at 6138 and continue at 6142 to 6146 and at 6152.
    * MESSAGE_NOT_RM_AUTHORIZED_0 at 6153 has RM in the middle of its name, so a search on the RM_
    * prefix alone misses it.
    */
   public static final MessageConst RM_CHECK_FAILED_0 = new MessageConst(DNQE6138E, null, "RM_CHECK_FAILED_0");
   public static final MessageCode DNQE6139I = new MessageCode("DNQE6139I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6139I", CLASS_LOADER, false, null);
   /**
    * ANOTHER_MESSAGE_IS_OPEN_1 at 6139 and A_NEW_MESSAGE_IS_OPEN_0 at 6140 are adjacent and both
    * end in I. Only their names and trailing digits tell them apart.
    */
   public static final MessageConst ANOTHER_MESSAGE_IS_OPEN_1 = new MessageConst(DNQE6139I, null, "ANOTHER_MESSAGE_IS_OPEN_1");
   public static final MessageCode DNQE6140I = new MessageCode("DNQE6140I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6140I", CLASS_LOADER, false, null);
   public static final MessageConst A_NEW_MESSAGE_IS_OPEN_0 = new MessageConst(DNQE6140I, null, "A_NEW_MESSAGE_IS_OPEN_0");
   public static final MessageCode DNQE6141E = new MessageCode("DNQE6141E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6141E", CLASS_LOADER, false, null);
   public static final MessageConst MP_MISSING_METADATA_0 = new MessageConst(DNQE6141E, null, "MP_MISSING_METADATA_0");
   public static final MessageCode DNQE6142E = new MessageCode("DNQE6142E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6142E", CLASS_LOADER, false, null);
   public static final MessageConst RM_REMOTE_ADDRESS_MISSING_0 = new MessageConst(DNQE6142E, null, "RM_REMOTE_ADDRESS_MISSING_0");
   public static final MessageCode DNQE6143E = new MessageCode("DNQE6143E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6143E", CLASS_LOADER, false, null);
   public static final MessageConst RM_REMOTE_ADDRESS_INVALID_0 = new MessageConst(DNQE6143E, null, "RM_REMOTE_ADDRESS_INVALID_0");
   public static final MessageCode DNQE6144E = new MessageCode("DNQE6144E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6144E", CLASS_LOADER, false, null);
   public static final MessageConst RM_SERVICE_MISSING_0 = new MessageConst(DNQE6144E, null, "RM_SERVICE_MISSING_0");
   public static final MessageCode DNQE6145I = new MessageCode("DNQE6145I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6145I", CLASS_LOADER, false, null);
   /**
    * DNQE6145I and DNQE6146I are the only RM_ ids ending in I. The others, 6138, 6142 to 6144 and
    * 6152, all end in E.
    */
   public static final MessageConst RM_CHECKS_DISABLED_0 = new MessageConst(DNQE6145I, null, "RM_CHECKS_DISABLED_0");
   public static final MessageCode DNQE6146I = new MessageCode("DNQE6146I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6146I", CLASS_LOADER, false, null);
   public static final MessageConst RM_CHECK_FAILED_IN_TRIAL_PHASE_0 = new MessageConst(DNQE6146I, null, "RM_CHECK_FAILED_IN_TRIAL_PHASE_0");
   public static final MessageCode DNQE6147I = new MessageCode("DNQE6147I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6147I", CLASS_LOADER, false, null);
   /**
    * QA_LAST_CHANGING_USER_0 at 6147 and QA_USER_FROM_HISTORY_0 at 6148 are the last QA_ entries
    * and both end in I. No QA_ entry has a higher id.
    */
   public static final MessageConst QA_LAST_CHANGING_USER_0 = new MessageConst(DNQE6147I, null, "QA_LAST_CHANGING_USER_0");
   public static final MessageCode DNQE6148I = new MessageCode("DNQE6148I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6148I", CLASS_LOADER, false, null);
   public static final MessageConst QA_USER_FROM_HISTORY_0 = new MessageConst(DNQE6148I, null, "QA_USER_FROM_HISTORY_0");
   /**
    * The ids jump from 6148 to 6152 here. Of all the entries, only RM_CHECK_UNKNOWN_FIN_COPY_0
    * uses 6152.
    */
   public static final MessageCode DNQE6152E = new MessageCode("DNQE6152E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6152E", CLASS_LOADER, false, null);
   public static final MessageConst RM_CHECK_UNKNOWN_FIN_COPY_0 = new MessageConst(DNQE6152E, null, "RM_CHECK_UNKNOWN_FIN_COPY_0");
   public static final MessageCode DNQE6153I = new MessageCode("DNQE6153I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6153I", CLASS_LOADER, false, null);
   public static final MessageConst MESSAGE_NOT_RM_AUTHORIZED_0 = new MessageConst(DNQE6153I, null, "MESSAGE_NOT_RM_AUTHORIZED_0");
   public static final MessageCode DNQE6154E = new MessageCode("DNQE6154E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6154E", CLASS_LOADER, false, null);
   public static final MessageConst RETYPED_DATA_NOT_CORRECT_0 = new MessageConst(DNQE6154E, null, "RETYPED_DATA_NOT_CORRECT_0");
   public static final MessageCode DNQE6155E = new MessageCode("DNQE6155E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6155E", CLASS_LOADER, false, null);
   /**
    * UPDATE_LADDR_IN_PAYLOAD_FAILED_1 closes the run that reaches 6155. In source order the next
    * id is 6170, but 6156 and 6157 are defined later, near the end of the class.
    */
   public static final MessageConst UPDATE_LADDR_IN_PAYLOAD_FAILED_1 = new MessageConst(DNQE6155E, null, "UPDATE_LADDR_IN_PAYLOAD_FAILED_1");
   /**
    * The ids jump from 6155 to 6170 here. The UNPAR_ entries take 6170 to 6173, and the UM_
    * entries start again at 6180. Entries with the same prefix are kept together in their own
    * range.
    */
   public static final MessageCode DNQE6170E = new MessageCode("DNQE6170E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6170E", CLASS_LOADER, false, null);
   public static final MessageConst UNPAR_UNWRAP_FAILED_0 = new MessageConst(DNQE6170E, null, "UNPAR_UNWRAP_FAILED_0");
   public static final MessageCode DNQE6171E = new MessageCode("DNQE6171E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6171E", CLASS_LOADER, false, null);
   public static final MessageConst UNPAR_NESTED_ELEMENT_1 = new MessageConst(DNQE6171E, null, "UNPAR_NESTED_ELEMENT_1");
   public static final MessageCode DNQE6172E = new MessageCode("DNQE6172E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6172E", CLASS_LOADER, false, null);
   public static final MessageConst UNPAR_BAD_ROOT_1 = new MessageConst(DNQE6172E, null, "UNPAR_BAD_ROOT_1");
   public static final MessageCode DNQE6173E = new MessageCode("DNQE6173E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6173E", CLASS_LOADER, false, null);
   /**
    * 6173 is the last UNPAR_ id, and 6174 to 6179 have no entry. A new UNPAR_ message can
    * therefore take 6174 and still stay inside its group's range.
    */
   public static final MessageConst UNPAR_EXTERNAL_ENTITY_2 = new MessageConst(DNQE6173E, null, "UNPAR_EXTERNAL_ENTITY_2");
   /**
    * The UM_ entries pair MISSING names ending in E with plain names ending in I, for example 6180
    * and 6181. Keep that pairing in mind when adding to this range, so the neighbouring numbers
    * stay free for a partner entry.
    */
   public static final MessageCode DNQE6180E = new MessageCode("DNQE6180E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6180E", CLASS_LOADER, false, null);
   public static final MessageConst UM_MISSING_MESSAGE_FORMAT_0 = new MessageConst(DNQE6180E, null, "UM_MISSING_MESSAGE_FORMAT_0");
   public static final MessageCode DNQE6181I = new MessageCode("DNQE6181I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6181I", CLASS_LOADER, false, null);
   public static final MessageConst UM_MESSAGE_FORMAT_1 = new MessageConst(DNQE6181I, null, "UM_MESSAGE_FORMAT_1");
   public static final MessageCode DNQE6182E = new MessageCode("DNQE6182E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6182E", CLASS_LOADER, false, null);
   public static final MessageConst UM_MISSING_MESSAGE_TYPE_0 = new MessageConst(DNQE6182E, null, "UM_MISSING_MESSAGE_TYPE_0");
   public static final MessageCode DNQE6183I = new MessageCode("DNQE6183I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6183I", CLASS_LOADER, false, null);
   public static final MessageConst UM_MESSAGE_TYPE_1 = new MessageConst(DNQE6183I, null, "UM_MESSAGE_TYPE_1");
   public static final MessageCode DNQE6184E = new MessageCode("DNQE6184E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6184E", CLASS_LOADER, false, null);
   public static final MessageConst UM_MISSING_MESSAGE_DEFINITION_SET_2 = new MessageConst(DNQE6184E, null, "UM_MISSING_MESSAGE_DEFINITION_SET_2");
   public static final MessageCode DNQE6185I = new MessageCode("DNQE6185I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6185I", CLASS_LOADER, false, null);
   public static final MessageConst UM_MESSAGE_DEFINITION_SET_1 = new MessageConst(DNQE6185I, null, "UM_MESSAGE_DEFINITION_SET_1");
   public static final MessageCode DNQE6186E = new MessageCode("DNQE6186E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6186E", CLASS_LOADER, false, null);
   /**
    * From 6186 on, the UM_ pairing no longer holds: 6186 and 6187 both end in E, 6188 ends in I,
    * and 6189 and 6190 end in E again.
    */
   public static final MessageConst UM_MESSAGE_PARSING_FAILED_2 = new MessageConst(DNQE6186E, null, "UM_MESSAGE_PARSING_FAILED_2");
   public static final MessageCode DNQE6187E = new MessageCode("DNQE6187E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6187E", CLASS_LOADER, false, null);
   public static final MessageConst UM_MESSAGE_TYPE_MISMATCH_2 = new MessageConst(DNQE6187E, null, "UM_MESSAGE_TYPE_MISMATCH_2");
   public static final MessageCode DNQE6188I = new MessageCode("DNQE6188I", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6188I", CLASS_LOADER, false, null);
   /**
    * UM_MESSAGE_PARSABLE_0 at 6188 and UM_MESSAGE_NOT_PARSABLE_0 at 6189 are adjacent ids. Their
    * keys differ only by NOT_, so a typo in either key would point at the wrong message.
    */
   public static final MessageConst UM_MESSAGE_PARSABLE_0 = new MessageConst(DNQE6188I, null, "UM_MESSAGE_PARSABLE_0");
   public static final MessageCode DNQE6189E = new MessageCode("DNQE6189E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6189E", CLASS_LOADER, false, null);
   public static final MessageConst UM_MESSAGE_NOT_PARSABLE_0 = new MessageConst(DNQE6189E, null, "UM_MESSAGE_NOT_PARSABLE_0");
   public static final MessageCode DNQE6190E = new MessageCode("DNQE6190E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6190E", CLASS_LOADER, false, null);
   public static final MessageConst UM_INVALID_DATE_1 = new MessageConst(DNQE6190E, null, "UM_INVALID_DATE_1");
   /**
    * 6191 to 6193 have no entry, so this is the highest id in the class. A new message appended
    * after it needs a number above 6194 or one of the unused numbers, checked against every entry
    * above.
    */
   public static final MessageCode DNQE6194E = new MessageCode("DNQE6194E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6194E", CLASS_LOADER, false, null);
   /**
    * UM_LOCAL_ADDRESS_MISMATCH_2 belongs to the UM_ group but sits four ids above
    * UM_INVALID_DATE_1 at 6190. Two of the numbers between them remain free.
    */
   public static final MessageConst UM_LOCAL_ADDRESS_MISMATCH_2 = new MessageConst(DNQE6194E, null, "UM_LOCAL_ADDRESS_MISMATCH_2");
   /**
    * DNQE6156E and DNQE6157E are defined after DNQE6194E, although their numbers fall in the gap
    * after 6155. Initialization follows the source text, not the id, and neither initializer reads
    * a field defined after it, so their place here has no effect on their values.
    */
   public static final MessageCode DNQE6156E = new MessageCode("DNQE6156E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6156E", CLASS_LOADER, false, null);
   /**
    * MESSAGE_NOT_SAVED_1 and NEW_MESSAGE_NOT_SAVED_0 take the adjacent ids 6156 and 6157, both
    * ending in E. 6158 to 6169 still have no entry.
    */
   public static final MessageConst MESSAGE_NOT_SAVED_1 = new MessageConst(DNQE6156E, null, "MESSAGE_NOT_SAVED_1");
   public static final MessageCode DNQE6157E = new MessageCode("DNQE6157E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6157E", CLASS_LOADER, false, null);
   public static final MessageConst NEW_MESSAGE_NOT_SAVED_0 = new MessageConst(DNQE6157E, null, "NEW_MESSAGE_NOT_SAVED_0");
   /**
    * DNQE6191E takes one of the numbers between 6190 and 6194, so 6192 and 6193 are the only free
    * numbers left in that stretch. 6194 remains the highest id in the class.
    */
   public static final MessageCode DNQE6191E = new MessageCode("DNQE6191E", "com.ibm.dnq.web.msgpres.nls.MsgPresMessages", "DNQE6191E", CLASS_LOADER, false, null);
   /**
    * UM_MISSING_SECURITY_RIGHTS_3 is the only key in the class ending in _3. Every other key ends
    * in _0, _1 or _2. As the last line, it is also the last field initialized, so a pair appended
    * below it may refer to any field above.
    */
   public static final MessageConst UM_MISSING_SECURITY_RIGHTS_3 = new MessageConst(DNQE6191E, null, "UM_MISSING_SECURITY_RIGHTS_3");
}
