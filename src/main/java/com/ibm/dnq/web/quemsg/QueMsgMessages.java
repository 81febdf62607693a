/*
 * Defines the message codes and constants for the queue list and message create dialogs. Each
 * MessageCode ties an ID to the bundle named below and to this class's loader, and each
 * MessageConst pairs that code with a key.
 */
package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * Message catalogue of the queue list and message create dialogs (same shape as MerWebMessages).
 */
public final class QueMsgMessages {
  public static final String BUNDLE_NAME = "com.ibm.dnq.web.quemsg.nls.QueMsgMessages";

  /**
   * This field is declared above the codes because static fields initialize in textual order. If
   * it were moved below them, every MessageCode would receive a null loader.
   */
  private static final ClassLoader CLASS_LOADER = QueMsgMessages.class.getClassLoader();

  /**
   * The constructor is private, so the class serves only as a holder of constants.
   */
  private QueMsgMessages() {
  }

  /**
   * Each ID is passed both as the code and as its bundle key. A new message needs its own
   * MessageCode and MessageConst pair.
   */
  public static final MessageCode DNQE6000E = new MessageCode("DNQE6000E", BUNDLE_NAME, "DNQE6000E", CLASS_LOADER, false, null);
  public static final MessageConst UNKNOWN_ORG_UNIT_1 = new MessageConst(DNQE6000E, null, "UNKNOWN_ORG_UNIT_1");

  public static final MessageCode DNQE6001E = new MessageCode("DNQE6001E", BUNDLE_NAME, "DNQE6001E", CLASS_LOADER, false, null);
  public static final MessageConst UNKNOWN_QUEUE_2 = new MessageConst(DNQE6001E, null, "UNKNOWN_QUEUE_2");

  public static final MessageCode DNQE6002E = new MessageCode("DNQE6002E", BUNDLE_NAME, "DNQE6002E", CLASS_LOADER, false, null);
  public static final MessageConst MISSING_SELECTION_DATA_0 = new MessageConst(DNQE6002E, null, "MISSING_SELECTION_DATA_0");

  public static final MessageCode DNQE6003E = new MessageCode("DNQE6003E", BUNDLE_NAME, "DNQE6003E", CLASS_LOADER, false, null);
  public static final MessageConst UNKNOWN_SELECTION_1 = new MessageConst(DNQE6003E, null, "UNKNOWN_SELECTION_1");

  public static final MessageCode DNQE6004E = new MessageCode("DNQE6004E", BUNDLE_NAME, "DNQE6004E", CLASS_LOADER, false, null);
  public static final MessageConst NO_ACTIVE_MSGDEFSET_1 = new MessageConst(DNQE6004E, null, "NO_ACTIVE_MSGDEFSET_1");

  public static final MessageCode DNQE6005E = new MessageCode("DNQE6005E", BUNDLE_NAME, "DNQE6005E", CLASS_LOADER, false, null);
  public static final MessageConst INVALID_TEST_MSGDEFSET_3 = new MessageConst(DNQE6005E, null, "INVALID_TEST_MSGDEFSET_3");
}
