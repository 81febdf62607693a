package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * Holds the message catalogue for this package as static constants. Each entry is a MessageCode
 * followed by a MessageConst that wraps it. Nothing here is computed at run time beyond the
 * constructor calls. Everything is created once, when the class is first initialised.
 */
public final class MerWebMessages {
  /**
   * Compile-time constant, so it is available to every initialiser below wherever it sits. Every
   * MessageCode in this class passes this same base name together with CLASS_LOADER.
   */
  public static final String BUNDLE_NAME = "com.ibm.dnq.web.mer.nls.MerWebMessages";

  /**
   * Static fields initialise in textual order, and this one is set by a method call rather than a
   * compile-time constant. It must stay above every MessageCode below. If it were moved under
   * them, those constructors would receive null instead of this class's loader.
   */
  private static final ClassLoader CLASS_LOADER = MerWebMessages.class.getClassLoader();

  /**
   * Private so the class is never instantiated. Callers only read its static fields.
   */
  private MerWebMessages() {
  }

  /**
   * Every entry follows this same shape. The first and third arguments are the same ID string, the
   * bundle and loader are shared, and the last two arguments are always false and null. Nothing
   * here checks that ID strings are unique or present in the bundle. A copy-pasted entry with a
   * stale ID would compile and silently share another entry's text. Keep the ID, the field name of
   * the code and its string arguments identical when adding or renaming.
   */
  public static final MessageCode DNQE5000I = new MessageCode("DNQE5000I", BUNDLE_NAME, "DNQE5000I", CLASS_LOADER, false, null);
  /**
   * A MessageConst must be declared after the MessageCode it wraps. Naming that field before its
   * declaration inside a static initialiser is an illegal forward reference and does not compile.
   * Its last argument repeats its own field name exactly. A rename of the field has to change that
   * string too, because the compiler will not catch the mismatch.
   */
  public static final MessageConst INFO_1 = new MessageConst(DNQE5000I, null, "INFO_1");

  /**
   * BUNDLE_NAME is a compile-time constant, so the compiler copies its value into every class that
   * reads it. Changing the base name therefore needs those readers recompiled. Reading BUNDLE_NAME
   * from another class does not by itself start this class's initialisation, so none of these
   * constructors run until a non-constant field such as this one is touched.
   */
  public static final MessageCode DNQE5001E = new MessageCode("DNQE5001E", BUNDLE_NAME, "DNQE5001E", CLASS_LOADER, false, null);
  /**
   * Every constructor on these lines runs inside the class's single static initialiser. If one
   * throws, the first access fails with ExceptionInInitializerError and any later access through
   * the same loader gets NoClassDefFoundError. One faulty entry therefore makes every constant
   * here unreachable, not just its own.
   */
  public static final MessageConst UNKNOWN_ERROR_1 = new MessageConst(DNQE5001E, null, "UNKNOWN_ERROR_1");

  /**
   * The JVM runs this initialisation once per loaded class under its initialisation lock. Any
   * other thread that reads one of these fields blocks until it completes, so such a thread never
   * sees a field that is still null, and no synchronisation is needed here.
   */
  public static final MessageCode DNQE5002I = new MessageCode("DNQE5002I", BUNDLE_NAME, "DNQE5002I", CLASS_LOADER, false, null);
  public static final MessageConst STARTED_SUCCESSFULLY_0 = new MessageConst(DNQE5002I, null, "STARTED_SUCCESSFULLY_0");

  public static final MessageCode DNQE5003E = new MessageCode("DNQE5003E", BUNDLE_NAME, "DNQE5003E", CLASS_LOADER, false, null);
  /**
   * STARTED_SUCCESSFULLY_0 and STARTED_WITH_PROBLEMS_0 sit at consecutive IDs 5002 and 5003, while
   * PROBLEM_ON_STARTUP_0 is far later at 5049. Related names are not grouped by ID, so search by
   * name stem rather than by number range when changing a family of entries.
   */
  public static final MessageConst STARTED_WITH_PROBLEMS_0 = new MessageConst(DNQE5003E, null, "STARTED_WITH_PROBLEMS_0");

  public static final MessageCode DNQE5004E = new MessageCode("DNQE5004E", BUNDLE_NAME, "DNQE5004E", CLASS_LOADER, false, null);
  public static final MessageConst WRITE_EVENT_FAILED_1 = new MessageConst(DNQE5004E, null, "WRITE_EVENT_FAILED_1");

  public static final MessageCode DNQE5005E = new MessageCode("DNQE5005E", BUNDLE_NAME, "DNQE5005E", CLASS_LOADER, false, null);
  /**
   * JNDI_LOOKUP_FAILED_1 at 5005 has a sibling with the same prefix, JNDI_INVALID_VALUE_2, at
   * 5063. Each keeps its own ID and code object, so replacing one with the other at a call site
   * changes the ID string passed along.
   */
  public static final MessageConst JNDI_LOOKUP_FAILED_1 = new MessageConst(DNQE5005E, null, "JNDI_LOOKUP_FAILED_1");

  public static final MessageCode DNQE5006E = new MessageCode("DNQE5006E", BUNDLE_NAME, "DNQE5006E", CLASS_LOADER, false, null);
  /**
   * RUNTIME_EXCEPTION_1 at 5006 and UNKNOWN_ERROR_1 at 5001 are separate entries, and swapping one
   * for the other at a call site changes which ID is reported.
   */
  public static final MessageConst RUNTIME_EXCEPTION_1 = new MessageConst(DNQE5006E, null, "RUNTIME_EXCEPTION_1");

  public static final MessageCode DNQE5007E = new MessageCode("DNQE5007E", BUNDLE_NAME, "DNQE5007E", CLASS_LOADER, false, null);
  public static final MessageConst MISSING_PATH_INFO_1 = new MessageConst(DNQE5007E, null, "MISSING_PATH_INFO_1");

  public static final MessageCode DNQE5008E = new MessageCode("DNQE5008E", BUNDLE_NAME, "DNQE5008E", CLASS_LOADER, false, null);
  public static final MessageConst INVALID_REQUEST_INFO_1 = new MessageConst(DNQE5008E, null, "INVALID_REQUEST_INFO_1");

  public static final MessageCode DNQE5009E = new MessageCode("DNQE5009E", BUNDLE_NAME, "DNQE5009E", CLASS_LOADER, false, null);
  public static final MessageConst UNKNOWN_ORG_UNIT_1 = new MessageConst(DNQE5009E, null, "UNKNOWN_ORG_UNIT_1");

  public static final MessageCode DNQE5010E = new MessageCode("DNQE5010E", BUNDLE_NAME, "DNQE5010E", CLASS_LOADER, false, null);
  public static final MessageConst ORG_UNIT_NOT_ACCESSIBLE_1 = new MessageConst(DNQE5010E, null, "ORG_UNIT_NOT_ACCESSIBLE_1");

  public static final MessageCode DNQE5011E = new MessageCode("DNQE5011E", BUNDLE_NAME, "DNQE5011E", CLASS_LOADER, false, null);
  /**
   * From here on, several constant names end in _2 or _3 rather than _0 or _1. The trailing digit
   * is only part of the name. Nothing in this class checks it against anything, so callers cannot
   * rely on it being enforced.
   */
  public static final MessageConst UNKNOWN_QUEUE_2 = new MessageConst(DNQE5011E, null, "UNKNOWN_QUEUE_2");

  public static final MessageCode DNQE5012E = new MessageCode("DNQE5012E", BUNDLE_NAME, "DNQE5012E", CLASS_LOADER, false, null);
  /**
   * UNKNOWN_QUEUE_2 and QUEUE_NOT_ACCESSIBLE_2 at 5011 and 5012 repeat the order of the ORG_UNIT
   * pair at 5009 and 5010, with the unknown entry first and the not-accessible entry second. Their
   * names end in _2, however, where the ORG_UNIT names end in _1.
   */
  public static final MessageConst QUEUE_NOT_ACCESSIBLE_2 = new MessageConst(DNQE5012E, null, "QUEUE_NOT_ACCESSIBLE_2");

  public static final MessageCode DNQE5013E = new MessageCode("DNQE5013E", BUNDLE_NAME, "DNQE5013E", CLASS_LOADER, false, null);
  public static final MessageConst MESSAGE_NOT_IN_QUEUE_2 = new MessageConst(DNQE5013E, null, "MESSAGE_NOT_IN_QUEUE_2");

  public static final MessageCode DNQE5014E = new MessageCode("DNQE5014E", BUNDLE_NAME, "DNQE5014E", CLASS_LOADER, false, null);
  public static final MessageConst MESSAGE_ACTION_NOT_PERMITTED_1 = new MessageConst(DNQE5014E, null, "MESSAGE_ACTION_NOT_PERMITTED_1");

  public static final MessageCode DNQE5015I = new MessageCode("DNQE5015I", BUNDLE_NAME, "DNQE5015I", CLASS_LOADER, false, null);
  /**
   * CUSTOM_ACTION_INITIATED_2 at 5015 pairs by name with CUSTOM_BATCH_ACTION_INITIATED_2 at 5028
   * and CUSTOM_ACTION_FAILED_2 at 5042. Worked from the IDs, the batch entry is 13 above and the
   * failure entry 27 above, the same offsets the built-in actions below use.
   */
  public static final MessageConst CUSTOM_ACTION_INITIATED_2 = new MessageConst(DNQE5015I, null, "CUSTOM_ACTION_INITIATED_2");

  public static final MessageCode DNQE5016I = new MessageCode("DNQE5016I", BUNDLE_NAME, "DNQE5016I", CLASS_LOADER, false, null);
  /**
   * The six single-message actions from move at 5016 to retry routing at 5021 line up in the same
   * order with their batch entries at 5029 to 5034 and their failure entries at 5043 to 5048. For
   * copy, that gives 5017, a batch entry at 5017 + 13 = 5030, and a failure entry at 5017 + 27 =
   * 5044. The alignment lives only in the numbers; nothing here derives one ID from another.
   */
  public static final MessageConst ACTION_MOVE_INITIATED_1 = new MessageConst(DNQE5016I, null, "ACTION_MOVE_INITIATED_1");

  public static final MessageCode DNQE5017I = new MessageCode("DNQE5017I", BUNDLE_NAME, "DNQE5017I", CLASS_LOADER, false, null);
  public static final MessageConst ACTION_COPY_INITIATED_1 = new MessageConst(DNQE5017I, null, "ACTION_COPY_INITIATED_1");

  public static final MessageCode DNQE5018I = new MessageCode("DNQE5018I", BUNDLE_NAME, "DNQE5018I", CLASS_LOADER, false, null);
  public static final MessageConst ACTION_DELETE_INITIATED_1 = new MessageConst(DNQE5018I, null, "ACTION_DELETE_INITIATED_1");

  public static final MessageCode DNQE5019I = new MessageCode("DNQE5019I", BUNDLE_NAME, "DNQE5019I", CLASS_LOADER, false, null);
  public static final MessageConst ACTION_REDIRECT_INITIATED_1 = new MessageConst(DNQE5019I, null, "ACTION_REDIRECT_INITIATED_1");

  public static final MessageCode DNQE5020I = new MessageCode("DNQE5020I", BUNDLE_NAME, "DNQE5020I", CLASS_LOADER, false, null);
  public static final MessageConst ACTION_UNDO_REDIRECT_INITIATED_1 = new MessageConst(DNQE5020I, null, "ACTION_UNDO_REDIRECT_INITIATED_1");

  public static final MessageCode DNQE5021I = new MessageCode("DNQE5021I", BUNDLE_NAME, "DNQE5021I", CLASS_LOADER, false, null);
  public static final MessageConst ACTION_RETRY_ROUTING_INITIATED_1 = new MessageConst(DNQE5021I, null, "ACTION_RETRY_ROUTING_INITIATED_1");

  public static final MessageCode DNQE5022I = new MessageCode("DNQE5022I", BUNDLE_NAME, "DNQE5022I", CLASS_LOADER, false, null);
  /**
   * Unlike the six actions above, the lock entries say PERFORMED rather than INITIATED. Unlock at
   * 5022 still has a batch entry 13 above, at 5035. The +27 offset, however, lands on 5049, which
   * is PROBLEM_ON_STARTUP_0, so unlock has no failure entry.
   */
  public static final MessageConst ACTION_UNLOCK_PERFORMED_1 = new MessageConst(DNQE5022I, null, "ACTION_UNLOCK_PERFORMED_1");

  public static final MessageCode DNQE5023I = new MessageCode("DNQE5023I", BUNDLE_NAME, "DNQE5023I", CLASS_LOADER, false, null);
  /**
   * By the same offset, ACTION_BREAK_LOCK_PERFORMED_1 at 5023 would map to 5036. That ID is
   * BATCH_LOCKED_MESSAGES_IGNORED_1, and no constant here has a BATCH_ name for breaking a lock.
   */
  public static final MessageConst ACTION_BREAK_LOCK_PERFORMED_1 = new MessageConst(DNQE5023I, null, "ACTION_BREAK_LOCK_PERFORMED_1");

  public static final MessageCode DNQE5024I = new MessageCode("DNQE5024I", BUNDLE_NAME, "DNQE5024I", CLASS_LOADER, false, null);
  public static final MessageConst MESSAGE_NOT_LOCKED_1 = new MessageConst(DNQE5024I, null, "MESSAGE_NOT_LOCKED_1");

  public static final MessageCode DNQE5025E = new MessageCode("DNQE5025E", BUNDLE_NAME, "DNQE5025E", CLASS_LOADER, false, null);
  /**
   * BATCH_ACTION_NOT_SUPPORTED_1 at 5025 starts a run of batch-level entries that reaches 5037.
   * Within that run, only 5028 to 5035 follow the +13 offset from a single-message entry.
   */
  public static final MessageConst BATCH_ACTION_NOT_SUPPORTED_1 = new MessageConst(DNQE5025E, null, "BATCH_ACTION_NOT_SUPPORTED_1");

  public static final MessageCode DNQE5026E = new MessageCode("DNQE5026E", BUNDLE_NAME, "DNQE5026E", CLASS_LOADER, false, null);
  public static final MessageConst BATCH_PROBLEMS_1 = new MessageConst(DNQE5026E, null, "BATCH_PROBLEMS_1");

  public static final MessageCode DNQE5027E = new MessageCode("DNQE5027E", BUNDLE_NAME, "DNQE5027E", CLASS_LOADER, false, null);
  /**
   * This is a second constant with the same stem as the one above, differing only in the trailing
   * digit. Each has its own ID, so the two must not be merged or given the same code.
   */
  public static final MessageConst BATCH_PROBLEMS_2 = new MessageConst(DNQE5027E, null, "BATCH_PROBLEMS_2");

  public static final MessageCode DNQE5028I = new MessageCode("DNQE5028I", BUNDLE_NAME, "DNQE5028I", CLASS_LOADER, false, null);
  /**
   * This name puts CUSTOM before BATCH, while the other batch action names begin with
   * BATCH_ACTION_, so a prefix search on BATCH_ACTION_ skips this entry.
   */
  public static final MessageConst CUSTOM_BATCH_ACTION_INITIATED_2 = new MessageConst(DNQE5028I, null, "CUSTOM_BATCH_ACTION_INITIATED_2");

  public static final MessageCode DNQE5029I = new MessageCode("DNQE5029I", BUNDLE_NAME, "DNQE5029I", CLASS_LOADER, false, null);
  public static final MessageConst BATCH_ACTION_MOVE_INITIATED_1 = new MessageConst(DNQE5029I, null, "BATCH_ACTION_MOVE_INITIATED_1");

  public static final MessageCode DNQE5030I = new MessageCode("DNQE5030I", BUNDLE_NAME, "DNQE5030I", CLASS_LOADER, false, null);
  public static final MessageConst BATCH_ACTION_COPY_INITIATED_1 = new MessageConst(DNQE5030I, null, "BATCH_ACTION_COPY_INITIATED_1");

  public static final MessageCode DNQE5031I = new MessageCode("DNQE5031I", BUNDLE_NAME, "DNQE5031I", CLASS_LOADER, false, null);
  public static final MessageConst BATCH_ACTION_DELETE_INITIATED_1 = new MessageConst(DNQE5031I, null, "BATCH_ACTION_DELETE_INITIATED_1");

  public static final MessageCode DNQE5032I = new MessageCode("DNQE5032I", BUNDLE_NAME, "DNQE5032I", CLASS_LOADER, false, null);
  public static final MessageConst BATCH_ACTION_REDIRECT_INITIATED_1 = new MessageConst(DNQE5032I, null, "BATCH_ACTION_REDIRECT_INITIATED_1");

  public static final MessageCode DNQE5033I = new MessageCode("DNQE5033I", BUNDLE_NAME, "DNQE5033I", CLASS_LOADER, false, null);
  public static final MessageConst BATCH_ACTION_UNDO_REDIRECT_INITIATED_1 = new MessageConst(DNQE5033I, null, "BATCH_ACTION_UNDO_REDIRECT_INITIATED_1");

  public static final MessageCode DNQE5034I = new MessageCode("DNQE5034I", BUNDLE_NAME, "DNQE5034I", CLASS_LOADER, false, null);
  public static final MessageConst BATCH_ACTION_RETRY_ROUTING_INITIATED_1 = new MessageConst(DNQE5034I, null, "BATCH_ACTION_RETRY_ROUTING_INITIATED_1");

  public static final MessageCode DNQE5035I = new MessageCode("DNQE5035I", BUNDLE_NAME, "DNQE5035I", CLASS_LOADER, false, null);
  /**
   * BATCH_UNLOCK_PERFORMED_1 drops the ACTION_ part that its single counterpart at 5022 has, so a
   * BATCH_ACTION_ prefix search misses it as well.
   */
  public static final MessageConst BATCH_UNLOCK_PERFORMED_1 = new MessageConst(DNQE5035I, null, "BATCH_UNLOCK_PERFORMED_1");

  public static final MessageCode DNQE5036I = new MessageCode("DNQE5036I", BUNDLE_NAME, "DNQE5036I", CLASS_LOADER, false, null);
  public static final MessageConst BATCH_LOCKED_MESSAGES_IGNORED_1 = new MessageConst(DNQE5036I, null, "BATCH_LOCKED_MESSAGES_IGNORED_1");

  public static final MessageCode DNQE5037I = new MessageCode("DNQE5037I", BUNDLE_NAME, "DNQE5037I", CLASS_LOADER, false, null);
  /**
   * This entry carries an I-suffixed ID, unlike most of the failure-style names around it. Its ID
   * letter is kept as it stands.
   */
  public static final MessageConst EMPTY_BATCH_0 = new MessageConst(DNQE5037I, null, "EMPTY_BATCH_0");

  public static final MessageCode DNQE5038E = new MessageCode("DNQE5038E", BUNDLE_NAME, "DNQE5038E", CLASS_LOADER, false, null);
  /**
   * FILTER_TOO_LONG_0 at 5038 and SORT_ORDER_TOO_LONG_0 at 5072 pair by name 34 IDs apart. The
   * syntax entries right after each of them, at 5039 and 5073, pair the same way.
   * INVALID_FIND_SYNTAX_0 at 5080 is a third syntax entry that belongs to neither pair.
   */
  public static final MessageConst FILTER_TOO_LONG_0 = new MessageConst(DNQE5038E, null, "FILTER_TOO_LONG_0");

  public static final MessageCode DNQE5039E = new MessageCode("DNQE5039E", BUNDLE_NAME, "DNQE5039E", CLASS_LOADER, false, null);
  public static final MessageConst INVALID_FILTER_SYNTAX_0 = new MessageConst(DNQE5039E, null, "INVALID_FILTER_SYNTAX_0");

  public static final MessageCode DNQE5040E = new MessageCode("DNQE5040E", BUNDLE_NAME, "DNQE5040E", CLASS_LOADER, false, null);
  public static final MessageConst INVALID_PAGE_SELECTION_0 = new MessageConst(DNQE5040E, null, "INVALID_PAGE_SELECTION_0");

  public static final MessageCode DNQE5041E = new MessageCode("DNQE5041E", BUNDLE_NAME, "DNQE5041E", CLASS_LOADER, false, null);
  public static final MessageConst ACTION_NOT_POSSIBLE_3 = new MessageConst(DNQE5041E, null, "ACTION_NOT_POSSIBLE_3");

  public static final MessageCode DNQE5042E = new MessageCode("DNQE5042E", BUNDLE_NAME, "DNQE5042E", CLASS_LOADER, false, null);
  public static final MessageConst CUSTOM_ACTION_FAILED_2 = new MessageConst(DNQE5042E, null, "CUSTOM_ACTION_FAILED_2");

  public static final MessageCode DNQE5043E = new MessageCode("DNQE5043E", BUNDLE_NAME, "DNQE5043E", CLASS_LOADER, false, null);
  /**
   * ACTION_MOVE_FAILED_1 opens the failure block traced at the move entry, and the block stops at
   * 5048 with retry routing. No failure entry exists here for unlock, break lock or any BATCH_
   * name.
   */
  public static final MessageConst ACTION_MOVE_FAILED_1 = new MessageConst(DNQE5043E, null, "ACTION_MOVE_FAILED_1");

  public static final MessageCode DNQE5044E = new MessageCode("DNQE5044E", BUNDLE_NAME, "DNQE5044E", CLASS_LOADER, false, null);
  public static final MessageConst ACTION_COPY_FAILED_1 = new MessageConst(DNQE5044E, null, "ACTION_COPY_FAILED_1");

  public static final MessageCode DNQE5045E = new MessageCode("DNQE5045E", BUNDLE_NAME, "DNQE5045E", CLASS_LOADER, false, null);
  public static final MessageConst ACTION_DELETE_FAILED_1 = new MessageConst(DNQE5045E, null, "ACTION_DELETE_FAILED_1");

  public static final MessageCode DNQE5046E = new MessageCode("DNQE5046E", BUNDLE_NAME, "DNQE5046E", CLASS_LOADER, false, null);
  public static final MessageConst ACTION_REDIRECT_FAILED_1 = new MessageConst(DNQE5046E, null, "ACTION_REDIRECT_FAILED_1");

  public static final MessageCode DNQE5047E = new MessageCode("DNQE5047E", BUNDLE_NAME, "DNQE5047E", CLASS_LOADER, false, null);
  public static final MessageConst ACTION_UNDO_REDIRECT_FAILED_1 = new MessageConst(DNQE5047E, null, "ACTION_UNDO_REDIRECT_FAILED_1");

  public static final MessageCode DNQE5048E = new MessageCode("DNQE5048E", BUNDLE_NAME, "DNQE5048E", CLASS_LOADER, false, null);
  public static final MessageConst ACTION_RETRY_ROUTING_FAILED_1 = new MessageConst(DNQE5048E, null, "ACTION_RETRY_ROUTING_FAILED_1");

  public static final MessageCode DNQE5049E = new MessageCode("DNQE5049E", BUNDLE_NAME, "DNQE5049E", CLASS_LOADER, false, null);
  public static final MessageConst PROBLEM_ON_STARTUP_0 = new MessageConst(DNQE5049E, null, "PROBLEM_ON_STARTUP_0");

  public static final MessageCode DNQE5050E = new MessageCode("DNQE5050E", BUNDLE_NAME, "DNQE5050E", CLASS_LOADER, false, null);
  public static final MessageConst INVALID_ACTION_REQUEST_0 = new MessageConst(DNQE5050E, null, "INVALID_ACTION_REQUEST_0");

  public static final MessageCode DNQE5051I = new MessageCode("DNQE5051I", BUNDLE_NAME, "DNQE5051I", CLASS_LOADER, false, null);
  /**
   * Submit, accept and reject form a second action group with tighter spacing: initiated at 5051
   * to 5053, failed 3 higher at 5054 to 5056, and batch initiated 6 higher at 5057 to 5059. For
   * accept that gives 5052, 5055 and 5058. The +13 and +27 offsets of the first group do not apply
   * here.
   */
  public static final MessageConst ACTION_SUBMIT_INITIATED_1 = new MessageConst(DNQE5051I, null, "ACTION_SUBMIT_INITIATED_1");

  public static final MessageCode DNQE5052I = new MessageCode("DNQE5052I", BUNDLE_NAME, "DNQE5052I", CLASS_LOADER, false, null);
  public static final MessageConst ACTION_ACCEPT_INITIATED_1 = new MessageConst(DNQE5052I, null, "ACTION_ACCEPT_INITIATED_1");

  public static final MessageCode DNQE5053I = new MessageCode("DNQE5053I", BUNDLE_NAME, "DNQE5053I", CLASS_LOADER, false, null);
  public static final MessageConst ACTION_REJECT_INITIATED_1 = new MessageConst(DNQE5053I, null, "ACTION_REJECT_INITIATED_1");

  public static final MessageCode DNQE5054E = new MessageCode("DNQE5054E", BUNDLE_NAME, "DNQE5054E", CLASS_LOADER, false, null);
  public static final MessageConst ACTION_SUBMIT_FAILED_1 = new MessageConst(DNQE5054E, null, "ACTION_SUBMIT_FAILED_1");

  public static final MessageCode DNQE5055E = new MessageCode("DNQE5055E", BUNDLE_NAME, "DNQE5055E", CLASS_LOADER, false, null);
  public static final MessageConst ACTION_ACCEPT_FAILED_1 = new MessageConst(DNQE5055E, null, "ACTION_ACCEPT_FAILED_1");

  public static final MessageCode DNQE5056E = new MessageCode("DNQE5056E", BUNDLE_NAME, "DNQE5056E", CLASS_LOADER, false, null);
  public static final MessageConst ACTION_REJECT_FAILED_1 = new MessageConst(DNQE5056E, null, "ACTION_REJECT_FAILED_1");

  public static final MessageCode DNQE5057I = new MessageCode("DNQE5057I", BUNDLE_NAME, "DNQE5057I", CLASS_LOADER, false, null);
  /**
   * The batch submit entry is 6 above ACTION_SUBMIT_INITIATED_1, and, as in the first group, no
   * batch failure entry follows it.
   */
  public static final MessageConst BATCH_ACTION_SUBMIT_INITIATED_1 = new MessageConst(DNQE5057I, null, "BATCH_ACTION_SUBMIT_INITIATED_1");

  public static final MessageCode DNQE5058I = new MessageCode("DNQE5058I", BUNDLE_NAME, "DNQE5058I", CLASS_LOADER, false, null);
  public static final MessageConst BATCH_ACTION_ACCEPT_INITIATED_1 = new MessageConst(DNQE5058I, null, "BATCH_ACTION_ACCEPT_INITIATED_1");

  public static final MessageCode DNQE5059I = new MessageCode("DNQE5059I", BUNDLE_NAME, "DNQE5059I", CLASS_LOADER, false, null);
  public static final MessageConst BATCH_ACTION_REJECT_INITIATED_1 = new MessageConst(DNQE5059I, null, "BATCH_ACTION_REJECT_INITIATED_1");

  public static final MessageCode DNQE5060E = new MessageCode("DNQE5060E", BUNDLE_NAME, "DNQE5060E", CLASS_LOADER, false, null);
  public static final MessageConst MESSAGE_NOT_PARSABLE_1 = new MessageConst(DNQE5060E, null, "MESSAGE_NOT_PARSABLE_1");

  public static final MessageCode DNQE5061E = new MessageCode("DNQE5061E", BUNDLE_NAME, "DNQE5061E", CLASS_LOADER, false, null);
  public static final MessageConst MESSAGE_NOT_VALID_1 = new MessageConst(DNQE5061E, null, "MESSAGE_NOT_VALID_1");

  public static final MessageCode DNQE5062E = new MessageCode("DNQE5062E", BUNDLE_NAME, "DNQE5062E", CLASS_LOADER, false, null);
  public static final MessageConst COULD_NOT_VALIDATE_2 = new MessageConst(DNQE5062E, null, "COULD_NOT_VALIDATE_2");

  public static final MessageCode DNQE5063E = new MessageCode("DNQE5063E", BUNDLE_NAME, "DNQE5063E", CLASS_LOADER, false, null);
  /**
   * As with every other entry, the loader passed here is the one captured at class initialisation.
   * Entries declared later therefore resolve against exactly the same loader and bundle name.
   */
  public static final MessageConst JNDI_INVALID_VALUE_2 = new MessageConst(DNQE5063E, null, "JNDI_INVALID_VALUE_2");

  public static final MessageCode DNQE5064E = new MessageCode("DNQE5064E", BUNDLE_NAME, "DNQE5064E", CLASS_LOADER, false, null);
  /**
   * NOT_ALLOWED_FOR_LAST_CHANGING_USER_1 and NOT_ALLOWED_FOR_USER_FROM_HISTORY_1 pass different ID
   * strings, 5064 and 5065, and share no code object, so one cannot stand in for the other.
   */
  public static final MessageConst NOT_ALLOWED_FOR_LAST_CHANGING_USER_1 = new MessageConst(DNQE5064E, null, "NOT_ALLOWED_FOR_LAST_CHANGING_USER_1");

  public static final MessageCode DNQE5065E = new MessageCode("DNQE5065E", BUNDLE_NAME, "DNQE5065E", CLASS_LOADER, false, null);
  public static final MessageConst NOT_ALLOWED_FOR_USER_FROM_HISTORY_1 = new MessageConst(DNQE5065E, null, "NOT_ALLOWED_FOR_USER_FROM_HISTORY_1");

  public static final MessageCode DNQE5066E = new MessageCode("DNQE5066E", BUNDLE_NAME, "DNQE5066E", CLASS_LOADER, false, null);
  /**
   * MISSING_MSGSTDS_INFO_0 and INVALID_MSGSTDS_INFO_2 at 5066 and 5067 share the MSGSTDS stem but
   * end in different digits. They follow the MISSING_ then INVALID_ order also seen at 5007 and
   * 5008.
   */
  public static final MessageConst MISSING_MSGSTDS_INFO_0 = new MessageConst(DNQE5066E, null, "MISSING_MSGSTDS_INFO_0");

  public static final MessageCode DNQE5067E = new MessageCode("DNQE5067E", BUNDLE_NAME, "DNQE5067E", CLASS_LOADER, false, null);
  public static final MessageConst INVALID_MSGSTDS_INFO_2 = new MessageConst(DNQE5067E, null, "INVALID_MSGSTDS_INFO_2");

  public static final MessageCode DNQE5068E = new MessageCode("DNQE5068E", BUNDLE_NAME, "DNQE5068E", CLASS_LOADER, false, null);
  /**
   * Three related entries run from 5068 to 5070. A search on RM_AUTH_ with its trailing underscore
   * finds the last two but misses MESSAGE_NOT_RM_AUTHORIZED_1, because AUTHORIZED has no
   * underscore after AUTH.
   */
  public static final MessageConst MESSAGE_NOT_RM_AUTHORIZED_1 = new MessageConst(DNQE5068E, null, "MESSAGE_NOT_RM_AUTHORIZED_1");

  public static final MessageCode DNQE5069E = new MessageCode("DNQE5069E", BUNDLE_NAME, "DNQE5069E", CLASS_LOADER, false, null);
  public static final MessageConst RM_AUTH_UNKNOWN_FIN_COPY_2 = new MessageConst(DNQE5069E, null, "RM_AUTH_UNKNOWN_FIN_COPY_2");

  public static final MessageCode DNQE5070E = new MessageCode("DNQE5070E", BUNDLE_NAME, "DNQE5070E", CLASS_LOADER, false, null);
  public static final MessageConst RM_AUTH_INCOMPLETE_REMOTE_ADDRESS_1 = new MessageConst(DNQE5070E, null, "RM_AUTH_INCOMPLETE_REMOTE_ADDRESS_1");

  public static final MessageCode DNQE5071E = new MessageCode("DNQE5071E", BUNDLE_NAME, "DNQE5071E", CLASS_LOADER, false, null);
  public static final MessageConst INVALID_COLUMN_STYLE_3 = new MessageConst(DNQE5071E, null, "INVALID_COLUMN_STYLE_3");

  public static final MessageCode DNQE5072E = new MessageCode("DNQE5072E", BUNDLE_NAME, "DNQE5072E", CLASS_LOADER, false, null);
  public static final MessageConst SORT_ORDER_TOO_LONG_0 = new MessageConst(DNQE5072E, null, "SORT_ORDER_TOO_LONG_0");

  public static final MessageCode DNQE5073E = new MessageCode("DNQE5073E", BUNDLE_NAME, "DNQE5073E", CLASS_LOADER, false, null);
  public static final MessageConst INVALID_SORT_ORDER_SYNTAX_0 = new MessageConst(DNQE5073E, null, "INVALID_SORT_ORDER_SYNTAX_0");

  public static final MessageCode DNQE5074E = new MessageCode("DNQE5074E", BUNDLE_NAME, "DNQE5074E", CLASS_LOADER, false, null);
  /**
   * BUILTIN_ACTION_UNKNOWN_3 and BUILTIN_ACTION_NOT_ALLOWED_3 at 5074 and 5075 keep the
   * unknown-first order seen at 5009 and 5011. Both end in _3, like
   * CUSTOM_ACTION_WILL_NOT_VALIDATE_3 just after them.
   */
  public static final MessageConst BUILTIN_ACTION_UNKNOWN_3 = new MessageConst(DNQE5074E, null, "BUILTIN_ACTION_UNKNOWN_3");

  public static final MessageCode DNQE5075E = new MessageCode("DNQE5075E", BUNDLE_NAME, "DNQE5075E", CLASS_LOADER, false, null);
  public static final MessageConst BUILTIN_ACTION_NOT_ALLOWED_3 = new MessageConst(DNQE5075E, null, "BUILTIN_ACTION_NOT_ALLOWED_3");

  public static final MessageCode DNQE5076E = new MessageCode("DNQE5076E", BUNDLE_NAME, "DNQE5076E", CLASS_LOADER, false, null);
  public static final MessageConst CUSTOM_ACTION_WILL_NOT_VALIDATE_3 = new MessageConst(DNQE5076E, null, "CUSTOM_ACTION_WILL_NOT_VALIDATE_3");

  public static final MessageCode DNQE5077E = new MessageCode("DNQE5077E", BUNDLE_NAME, "DNQE5077E", CLASS_LOADER, false, null);
  /**
   * This is the last declared entry. Adding one after it means using the next unused ID, declaring
   * its MessageCode before its MessageConst, and keeping both below BUNDLE_NAME and CLASS_LOADER.
   */
  public static final MessageConst RETYPE_FIELD_DEFINITIONS_UNAVAILABLE_2 = new MessageConst(DNQE5077E, null, "RETYPE_FIELD_DEFINITIONS_UNAVAILABLE_2");

  public static final MessageCode DNQE5078I = new MessageCode("DNQE5078I", BUNDLE_NAME, "DNQE5078I", CLASS_LOADER, false, null);
  /**
   * From here to the closing brace come seven more pairs, 5078 to 5084, which complete the 85
   * entries counted from 5000.
   */
  public static final MessageConst WAS_SERVER_NAME_1 = new MessageConst(DNQE5078I, null, "WAS_SERVER_NAME_1");

  public static final MessageCode DNQE5079I = new MessageCode("DNQE5079I", BUNDLE_NAME, "DNQE5079I", CLASS_LOADER, false, null);
  public static final MessageConst ZAPPED_CONFIG_CACHE_0 = new MessageConst(DNQE5079I, null, "ZAPPED_CONFIG_CACHE_0");

  /**
   * Because each code field carries its ID as its name, declaring a second DNQE5080E field would
   * be a duplicate and fail to compile. That check does not cover the ID strings, which could
   * still name another entry.
   */
  public static final MessageCode DNQE5080E = new MessageCode("DNQE5080E", BUNDLE_NAME, "DNQE5080E", CLASS_LOADER, false, null);
  public static final MessageConst INVALID_FIND_SYNTAX_0 = new MessageConst(DNQE5080E, null, "INVALID_FIND_SYNTAX_0");

  public static final MessageCode DNQE5081W = new MessageCode("DNQE5081W", BUNDLE_NAME, "DNQE5081W", CLASS_LOADER, false, null);
  /**
   * DNQE5081W is the only ID here with a W letter. Since each code field is named after its ID,
   * changing that letter renames a public field and breaks every compiled reference to it, not
   * just the string arguments.
   */
  public static final MessageConst BIC_LOOKUP_TOO_SLOW_1 = new MessageConst(DNQE5081W, null, "BIC_LOOKUP_TOO_SLOW_1");

  public static final MessageCode DNQE5082E = new MessageCode("DNQE5082E", BUNDLE_NAME, "DNQE5082E", CLASS_LOADER, false, null);
  /**
   * ACTION_PRINT_DENIED_5 at 5082 and ACTION_PRINT_PERFORMED_2 at 5083 form the print pair, with
   * the denied entry first. Unlike the earlier actions, print has no INITIATED or FAILED name and
   * no BATCH_ counterpart.
   */
  public static final MessageConst ACTION_PRINT_DENIED_5 = new MessageConst(DNQE5082E, null, "ACTION_PRINT_DENIED_5");

  public static final MessageCode DNQE5083I = new MessageCode("DNQE5083I", BUNDLE_NAME, "DNQE5083I", CLASS_LOADER, false, null);
  public static final MessageConst ACTION_PRINT_PERFORMED_2 = new MessageConst(DNQE5083I, null, "ACTION_PRINT_PERFORMED_2");

  public static final MessageCode DNQE5084E = new MessageCode("DNQE5084E", BUNDLE_NAME, "DNQE5084E", CLASS_LOADER, false, null);
  /**
   * BAD_WAS_CONFIG_TOO_MANY_PARAMS_0 takes 5084, the highest ID here, so the next free number is
   * 5085. A new pair belongs below this line and above the closing brace, code first.
   */
  public static final MessageConst BAD_WAS_CONFIG_TOO_MANY_PARAMS_0 = new MessageConst(DNQE5084E, null, "BAD_WAS_CONFIG_TOO_MANY_PARAMS_0");
}
