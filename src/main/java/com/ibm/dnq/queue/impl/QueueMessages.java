/*
 * Defines the message constants for the queue implementation as fixed static pairs, with no
 * methods and no mutable state. Each MessageCode gets its identifier string twice, the one shared
 * bundle name and this class's class loader. Each MessageConst then wraps the MessageCode declared
 * just before it, under a string equal to its own field name. All values are built once, when the
 * class initializes, so the public final fields can only be read. Every code here ends in E except
 * DNQD1026I.
 */
package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * Holds the message codes of this package. Each MessageConst is built on the MessageCode declared
 * just above it.
 */
public final class QueueMessages {
	/**
	 * The class holds only static constants, so no instance is ever created.
	 */
	private QueueMessages() {
	} // end constructor

	/**
	 * A compile-time constant, so its value is inlined and is available to every initializer below
	 * regardless of order.
	 */
	public final static String BUNDLE_NAME = "com.ibm.dnq.queue.impl.nls.QueueMessages";

	/**
	 * Static fields initialize in textual order, so this must stay above the MessageCode fields.
	 * Otherwise they would receive null as their class loader.
	 */
	private static final ClassLoader CLASS_LOADER = QueueMessages.class.getClassLoader();

	
	/***** DNQD1004E *****/
	public final static MessageCode DNQD1004E =
		new MessageCode("DNQD1004E", BUNDLE_NAME, "DNQD1004E", CLASS_LOADER, false, null);
	/**
	 * Each MessageConst must come after its MessageCode, because a forward reference by simple
	 * name in a static initializer does not compile. The constructors receive the string
	 * arguments, not the field names, so renaming a field leaves those strings unchanged.
	 */
	public final static MessageConst MESSAGE_LOCKED_BY_OTHER_USER_2 =
		new MessageConst(DNQD1004E, null, "MESSAGE_LOCKED_BY_OTHER_USER_2");

	/***** DNQD1005E *****/
	public final static MessageCode DNQD1005E =
		new MessageCode("DNQD1005E", BUNDLE_NAME, "DNQD1005E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1005E. Like every MessageConst in this class, it passes null as the second
	 * argument and its own field name as the third.
	 */
	public final static MessageConst MESSAGE_LOCK_REQUIRED_BEFORE_DOING_UPDATE_0 =
		new MessageConst(DNQD1005E, null, "MESSAGE_LOCK_REQUIRED_BEFORE_DOING_UPDATE_0");

	/***** DNQD1006E *****/
	public final static MessageCode DNQD1006E =
		new MessageCode("DNQD1006E", BUNDLE_NAME, "DNQD1006E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1006E. This class declares no DNQD1007E, so the numbering goes straight on to
	 * DNQD1008E.
	 */
	public final static MessageConst ID_NOT_FOUND_1 =
		new MessageConst(DNQD1006E, null, "ID_NOT_FOUND_1");
	
	/***** DNQD1008E *****/
	public final static MessageCode DNQD1008E =
		new MessageCode("DNQD1008E", BUNDLE_NAME, "DNQD1008E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1008E. The field name and the string it passes match letter for letter, so a
	 * search for either finds this one constant.
	 */
	public final static MessageConst MESSAGE_NOT_FOUND_1 =
		new MessageConst(DNQD1008E, null, "MESSAGE_NOT_FOUND_1");

	/***** DNQD1011E *****/
	public final static MessageCode DNQD1011E =
		new MessageCode("DNQD1011E", BUNDLE_NAME, "DNQD1011E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1011E. DNQD1009E and DNQD1010E have no constants in this class.
	 */
	public final static MessageConst MESSAGE_NOT_UPDATABLE_2 =
		new MessageConst(DNQD1011E, null, "MESSAGE_NOT_UPDATABLE_2");

	/***** DNQD1016E *****/
	public final static MessageCode DNQD1016E =
		new MessageCode("DNQD1016E", BUNDLE_NAME, "DNQD1016E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1016E, the next code declared after DNQD1011E.
	 */
	public final static MessageConst UNKNOWN_ASSOCIATED_QUEUE_TYPE_ERROR_1 =
		new MessageConst(DNQD1016E, null, "UNKNOWN_ASSOCIATED_QUEUE_TYPE_ERROR_1");

	/***** DNQD1022E *****/
	public final static MessageCode DNQD1022E =
		new MessageCode("DNQD1022E", BUNDLE_NAME, "DNQD1022E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1022E. DATABASE_ACCESS_ERROR_3 shares this prefix but wraps DNQD1070E, so the two
	 * constants carry different codes and different name strings ("_0" here, "_3" there).
	 */
	public final static MessageConst DATABASE_ACCESS_ERROR_0 =
		new MessageConst(DNQD1022E, null, "DATABASE_ACCESS_ERROR_0");
	
	/***** DNQD1023E *****/
	public final static MessageCode DNQD1023E =
		new MessageCode("DNQD1023E", BUNDLE_NAME, "DNQD1023E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1023E, the first of two consecutive codes whose names end in _BY_ID_1. The other
	 * is DNQD1024E.
	 */
	public final static MessageConst PAYLOAD_NOT_FOUND_BY_ID_1 =
		new MessageConst(DNQD1023E, null, "PAYLOAD_NOT_FOUND_BY_ID_1");

	/***** DNQD1024E *****/
	public final static MessageCode DNQD1024E =
		new MessageCode("DNQD1024E", BUNDLE_NAME, "DNQD1024E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1024E. It differs from the payload constant above only in its code and its name
	 * string.
	 */
	public final static MessageConst HEADER_NOT_FOUND_BY_ID_1 =
		new MessageConst(DNQD1024E, null, "HEADER_NOT_FOUND_BY_ID_1");

	/***** DNQD1025E *****/
	public final static MessageCode DNQD1025E =
		new MessageCode("DNQD1025E", BUNDLE_NAME, "DNQD1025E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1025E. Its name string repeats the field name exactly, including the COMIBMDNI
	 * part.
	 */
	public final static MessageConst MISSING_COMIBMDNI_HEADER_1 =
		new MessageConst(DNQD1025E, null, "MISSING_COMIBMDNI_HEADER_1");

	/***** DNQD1026I *****/
	public final static MessageCode DNQD1026I =
		new MessageCode("DNQD1026I", BUNDLE_NAME, "DNQD1026I", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1026I, the only code in this class whose identifier ends in I. Its MessageCode is
	 * still built with the same false and null arguments as the E codes.
	 */
	public final static MessageConst INFO_1 =
		new MessageConst(DNQD1026I, null, "INFO_1");

	/***** DNQD1027E *****/
	public final static MessageCode DNQD1027E =
		new MessageCode("DNQD1027E", BUNDLE_NAME, "DNQD1027E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1027E. DNQD1028E and DNQD1029E are not declared here.
	 */
	public final static MessageConst UNKNOWN_ERROR_1 =
		new MessageConst(DNQD1027E, null, "UNKNOWN_ERROR_1");

	/***** DNQD1030E *****/
	public final static MessageCode DNQD1030E =
		new MessageCode("DNQD1030E", BUNDLE_NAME, "DNQD1030E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1030E. The next code declared after it is DNQD1038E.
	 */
	public final static MessageConst MESSAGE_UNLOCK_FAILED_1 =
		new MessageConst(DNQD1030E, null, "MESSAGE_UNLOCK_FAILED_1");

	/***** DNQD1038E *****/
	public final static MessageCode DNQD1038E =
		new MessageCode("DNQD1038E", BUNDLE_NAME, "DNQD1038E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1038E, whose name string ends in _1 like most constants in this class.
	 */
	public final static MessageConst ADD_MESSAGE_NOT_SUPPORTED_1 =
		new MessageConst(DNQD1038E, null, "ADD_MESSAGE_NOT_SUPPORTED_1");
	
	/***** DNQD1040E *****/
	public final static MessageCode DNQD1040E =
		new MessageCode("DNQD1040E", BUNDLE_NAME, "DNQD1040E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1040E. DNQD1039E has no constant in this class. The field name is passed exactly
	 * as spelled.
	 */
	public final static MessageConst QUEUE_NOT_ACCESSABLE_1 =
		new MessageConst(DNQD1040E, null, "QUEUE_NOT_ACCESSABLE_1");	
	
	/***** DNQD1041E *****/
	public final static MessageCode DNQD1041E =
		new MessageCode("DNQD1041E", BUNDLE_NAME, "DNQD1041E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1041E, which is followed directly by DNQD1042E.
	 */
	public final static MessageConst QUEUE_NOT_EXIST_1 =
		new MessageConst(DNQD1041E, null, "QUEUE_NOT_EXIST_1");
	
	
	/***** DNQD1042E *****/
	public final static MessageCode DNQD1042E =
		new MessageCode("DNQD1042E", BUNDLE_NAME, "DNQD1042E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1042E, the last code before the gap that ends at DNQD1045E. This name string is
	 * the longest in the class and is passed unchanged.
	 */
	public final static MessageConst UNABLE_TO_RETRIEVE_GENERATED_ID_FOR_INSERTED_MESSAGE_0 =
		new MessageConst(DNQD1042E, null, "UNABLE_TO_RETRIEVE_GENERATED_ID_FOR_INSERTED_MESSAGE_0");
	
	
	
	/***** DNQD1045E *****/
	public final static MessageCode DNQD1045E =
		new MessageCode("DNQD1045E", BUNDLE_NAME, "DNQD1045E", CLASS_LOADER, false, null);
	/**
	 * No codes between DNQD1042E and DNQD1045E are defined in this class.
	 */
	public final static MessageConst ERROR_WHILE_HANDLING_TRANSACTION_1 =
		new MessageConst(DNQD1045E, null, "ERROR_WHILE_HANDLING_TRANSACTION_1");

	/***** DNQD1046E *****/
	public final static MessageCode DNQD1046E =
		new MessageCode("DNQD1046E", BUNDLE_NAME, "DNQD1046E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1046E. From here through DNQD1070E the codes run one after another with no gaps.
	 */
	public final static MessageConst MESSAGE_UPDATE_FAILED_1 =
		new MessageConst(DNQD1046E, null, "MESSAGE_UPDATE_FAILED_1");

	/***** DNQD1047E *****/
	public final static MessageCode DNQD1047E =
		new MessageCode("DNQD1047E", BUNDLE_NAME, "DNQD1047E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1047E, the code that follows the update-failure code above.
	 */
	public final static MessageConst MESSAGE_LOCK_FAILED_1 =
		new MessageConst(DNQD1047E, null, "MESSAGE_LOCK_FAILED_1");
	
	/***** DNQD1048E *****/
	public final static MessageCode DNQD1048E =
		new MessageCode("DNQD1048E", BUNDLE_NAME, "DNQD1048E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1048E. Its name string ends in _0, not the _1 of the ADD_MESSAGE_NOT_SUPPORTED
	 * constant for DNQD1038E.
	 */
	public final static MessageConst ADD_MESSAGE_FAILED_0 =
		new MessageConst(DNQD1048E, null, "ADD_MESSAGE_FAILED_0");
	
	/***** DNQD1049E *****/
	public final static MessageCode DNQD1049E =
		new MessageCode("DNQD1049E", BUNDLE_NAME, "DNQD1049E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1049E, built like every other pair with the shared bundle name and class loader.
	 */
	public final static MessageConst QUEUE_LIST_NOT_AVAILABLE_0 =
		new MessageConst(DNQD1049E, null, "QUEUE_LIST_NOT_AVAILABLE_0");
	
	/***** DNQD1050E *****/
	public final static MessageCode DNQD1050E =
		new MessageCode("DNQD1050E", BUNDLE_NAME, "DNQD1050E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1050E. The name string is the field name as written, ending in _2.
	 */
	public final static MessageConst MESSAGE_NOT_ACCESSIBLE_2 =
		new MessageConst(DNQD1050E, null, "MESSAGE_NOT_ACCESSIBLE_2");
	
	/***** DNQD1051E *****/
	public final static MessageCode DNQD1051E =
		new MessageCode("DNQD1051E", BUNDLE_NAME, "DNQD1051E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1051E, one of the constants whose name string ends in _3.
	 */
	public final static MessageConst CREATE_MESSAGE_NOT_PERMITTED_3 =
		new MessageConst(DNQD1051E, null, "CREATE_MESSAGE_NOT_PERMITTED_3");

	/***** DNQD1052E *****/
	public final static MessageCode DNQD1052E =
		new MessageCode("DNQD1052E", BUNDLE_NAME, "DNQD1052E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1052E. The name string keeps OU in upper case, exactly as in the field name.
	 */
	public final static MessageConst INVALID_OU_CONTEXT_2 =
		new MessageConst(DNQD1052E, null, "INVALID_OU_CONTEXT_2");

	/***** DNQD1053E *****/
	public final static MessageCode DNQD1053E =
		new MessageCode("DNQD1053E", BUNDLE_NAME, "DNQD1053E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1053E. The name string begins with MSG rather than MESSAGE, matching its field
	 * name.
	 */
	public final static MessageConst MSG_NO_LONGER_ON_QUEUE_3 =
		new MessageConst(DNQD1053E, null, "MSG_NO_LONGER_ON_QUEUE_3");

	/***** DNQD1054E *****/
	public final static MessageCode DNQD1054E =
		new MessageCode("DNQD1054E", BUNDLE_NAME, "DNQD1054E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1054E, whose name string ends in _0.
	 */
	public final static MessageConst CONNECTION_ERROR_0 =
		new MessageConst(DNQD1054E, null, "CONNECTION_ERROR_0");

	/***** DNQD1055E *****/
	public final static MessageCode DNQD1055E =
		new MessageCode("DNQD1055E", BUNDLE_NAME, "DNQD1055E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1055E, the code between the connection and queue-configuration codes.
	 */
	public final static MessageConst UNSUPPORTED_ENCODING_1 =
		new MessageConst(DNQD1055E, null, "UNSUPPORTED_ENCODING_1");

	/***** DNQD1056E *****/
	public final static MessageCode DNQD1056E =
		new MessageCode("DNQD1056E", BUNDLE_NAME, "DNQD1056E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1056E. QUEUE_NOT_CONFIGURED_2 here and OU_NOT_CONFIGURED_1 at DNQD1063E are
	 * separate codes with separate name strings.
	 */
	public final static MessageConst QUEUE_NOT_CONFIGURED_2 =
		new MessageConst(DNQD1056E, null, "QUEUE_NOT_CONFIGURED_2");

	/***** DNQD1057E *****/
	public final static MessageCode DNQD1057E =
		new MessageCode("DNQD1057E", BUNDLE_NAME, "DNQD1057E", CLASS_LOADER, false, null);
	/**
	 * Filter criteria have a separate code for retype queues, declared next.
	 */
	public final static MessageConst INVALID_FILTER_CRITERION_1 =
		new MessageConst(DNQD1057E, null, "INVALID_FILTER_CRITERION_1");

	/***** DNQD1058E *****/
	public final static MessageCode DNQD1058E =
		new MessageCode("DNQD1058E", BUNDLE_NAME, "DNQD1058E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1058E, the retype-queue counterpart of DNQD1057E. For example,
	 * INVALID_FILTER_CRITERION_1 passes DNQD1057E and this constant passes DNQD1058E, so the two
	 * are never the same object.
	 */
	public final static MessageConst INVALID_FILTER_CRITERION_FOR_RETYPE_QUEUE_1 =
		new MessageConst(DNQD1058E, null, "INVALID_FILTER_CRITERION_FOR_RETYPE_QUEUE_1");

	/***** DNQD1059E *****/
	public final static MessageCode DNQD1059E =
		new MessageCode("DNQD1059E", BUNDLE_NAME, "DNQD1059E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1059E, whose name string ends in _2.
	 */
	public final static MessageConst MISSING_PERMISSION_FOR_BATCH_ACTION_2 =
		new MessageConst(DNQD1059E, null, "MISSING_PERMISSION_FOR_BATCH_ACTION_2");

	/***** DNQD1060E *****/
	public final static MessageCode DNQD1060E =
		new MessageCode("DNQD1060E", BUNDLE_NAME, "DNQD1060E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1060E. The extra indentation on the next line does not affect the value.
	 */
	public final static MessageConst VISITOR_RETURNS_NULL_2 =
			new MessageConst(DNQD1060E, null, "VISITOR_RETURNS_NULL_2");

	/***** DNQD1061E *****/
	public final static MessageCode DNQD1061E =
		new MessageCode("DNQD1061E", BUNDLE_NAME, "DNQD1061E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1061E, the code that follows the VISITOR_RETURNS_NULL code.
	 */
	public final static MessageConst VISIT_FAILED_1 =
		new MessageConst(DNQD1061E, null, "VISIT_FAILED_1");

	/***** DNQD1062E *****/
	public final static MessageCode DNQD1062E =
		new MessageCode("DNQD1062E", BUNDLE_NAME, "DNQD1062E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1062E, whose name string ends in _0.
	 */
	public final static MessageConst INVALID_PAGE_SELECTION_0 =
		new MessageConst(DNQD1062E, null, "INVALID_PAGE_SELECTION_0");

	/***** DNQD1063E *****/
	public final static MessageCode DNQD1063E =
		new MessageCode("DNQD1063E", BUNDLE_NAME, "DNQD1063E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1063E. The pairs after this one are indented more deeply, but they are built the
	 * same way.
	 */
	public final static MessageConst OU_NOT_CONFIGURED_1 =
		new MessageConst(DNQD1063E, null, "OU_NOT_CONFIGURED_1");

	/***** DNQD1064E *****/
	public final static MessageCode DNQD1064E =
			new MessageCode("DNQD1064E", BUNDLE_NAME, "DNQD1064E", CLASS_LOADER, false, null);
	/**
	 * Sort criteria follow the same split as filter criteria: a general code and one for retype
	 * queues.
	 */
	public final static MessageConst INVALID_SORT_CRITERION_1 =
			new MessageConst(DNQD1064E, null, "INVALID_SORT_CRITERION_1");

	/***** DNQD1065E *****/
	public final static MessageCode DNQD1065E =
			new MessageCode("DNQD1065E", BUNDLE_NAME, "DNQD1065E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1065E, the retype-queue counterpart of INVALID_SORT_CRITERION_1, which wraps
	 * DNQD1064E.
	 */
	public final static MessageConst INVALID_SORT_CRITERION_FOR_RETYPE_QUEUE_1 =
			new MessageConst(DNQD1065E, null, "INVALID_SORT_CRITERION_FOR_RETYPE_QUEUE_1");

	/***** DNQD1066E *****/
	public final static MessageCode DNQD1066E =
			new MessageCode("DNQD1066E", BUNDLE_NAME, "DNQD1066E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1066E. The three codes DNQD1066E to DNQD1068E all have FIND in their field names.
	 */
	public final static MessageConst FIND_MATCH_NOT_UNIQUE_0 =
			new MessageConst(DNQD1066E, null, "FIND_MATCH_NOT_UNIQUE_0");

	/***** DNQD1067E *****/
	public final static MessageCode DNQD1067E =
			new MessageCode("DNQD1067E", BUNDLE_NAME, "DNQD1067E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1067E, whose name string ends in _1. FIND_MATCH_NOT_UNIQUE above ends in _0.
	 */
	public final static MessageConst INVALID_FIND_CRITERION_1 =
			new MessageConst(DNQD1067E, null, "INVALID_FIND_CRITERION_1");

	/***** DNQD1068E *****/
	public final static MessageCode DNQD1068E =
			new MessageCode("DNQD1068E", BUNDLE_NAME, "DNQD1068E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1068E, the last of the three FIND codes.
	 */
	public final static MessageConst INVALID_NUMBER_OF_FIND_CRITERIA_1 =
			new MessageConst(DNQD1068E, null, "INVALID_NUMBER_OF_FIND_CRITERIA_1");

	/***** DNQD1069E *****/
	public final static MessageCode DNQD1069E =
			new MessageCode("DNQD1069E", BUNDLE_NAME, "DNQD1069E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1069E. UNKNOWN_ASSOCIATED_QUEUE_TYPE_ERROR_1 at DNQD1016E is a different constant
	 * with a different code.
	 */
	public final static MessageConst UNKNOWN_QUEUE_TYPE_1 =
			new MessageConst(DNQD1069E, null, "UNKNOWN_QUEUE_TYPE_1");

	/***** DNQD1070E *****/
	public final static MessageCode DNQD1070E =
			new MessageCode("DNQD1070E", BUNDLE_NAME, "DNQD1070E", CLASS_LOADER, false, null);
	/**
	 * Wraps DNQD1070E, the last pair in the class. In every pair here, the code's identifier
	 * appears in the banner comment, in the field name and twice as a string argument, and all
	 * four match.
	 */
	public final static MessageConst DATABASE_ACCESS_ERROR_3 =
			new MessageConst(DNQD1070E, null, "DATABASE_ACCESS_ERROR_3");
} // class QueueMessages
