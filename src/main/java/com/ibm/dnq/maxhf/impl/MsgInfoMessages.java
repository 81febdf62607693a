/*
 * Declares the localized message constants of this package. Each MessageCode ties an ID to a key
 * in the named resource bundle, loaded through this class's loader, and each MessageConst pairs a
 * code with a symbolic name that is passed when a LocException is thrown.
 */
package com.ibm.dnq.maxhf.impl;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * Messages of the message outline extraction (bundle com/ibm/dnq/maxhf/impl/nls/MsgInfoMessages).
 */
public final class MsgInfoMessages
{
  public static final String BUNDLE_NAME = "com.ibm.dnq.maxhf.impl.nls.MsgInfoMessages";
  /**
   * The bundle is looked up through the loader that loaded this class, so it resolves from the
   * same class path as this code.
   */
  private static final ClassLoader CLASS_LOADER = MsgInfoMessages.class.getClassLoader();

  /**
   * The private constructor allows no instances; only the static constants are used.
   */
  private MsgInfoMessages() {}

  /**
   * The same string serves as the field name, the message ID and the bundle key.
   */
  public static final MessageCode DNQKJ001E = new MessageCode("DNQKJ001E", BUNDLE_NAME, "DNQKJ001E", CLASS_LOADER, false, null);
  public static final MessageCode DNQKJ002E = new MessageCode("DNQKJ002E", BUNDLE_NAME, "DNQKJ002E", CLASS_LOADER, false, null);
  public static final MessageCode DNQKJ003E = new MessageCode("DNQKJ003E", BUNDLE_NAME, "DNQKJ003E", CLASS_LOADER, false, null);
  public static final MessageCode DNQKJ004E = new MessageCode("DNQKJ004E", BUNDLE_NAME, "DNQKJ004E", CLASS_LOADER, false, null);
  public static final MessageCode DNQKJ005E = new MessageCode("DNQKJ005E", BUNDLE_NAME, "DNQKJ005E", CLASS_LOADER, false, null);
  public static final MessageCode DNQKJ006E = new MessageCode("DNQKJ006E", BUNDLE_NAME, "DNQKJ006E", CLASS_LOADER, false, null);

  /**
   * DomProband and MessageInfoServiceImpl pass this constant with two arguments, a kind label and
   * a path or definition set, when wrapping failures.
   */
  public static final MessageConst UNKNOWN_FIELD_TYPE_2 = new MessageConst(DNQKJ001E, null, "UNKNOWN_FIELD_TYPE_2");
  public static final MessageConst INVALID_VALUE_DATE_1 = new MessageConst(DNQKJ002E, null, "INVALID_VALUE_DATE_1");
  public static final MessageConst INVALID_AMOUNT_1 = new MessageConst(DNQKJ003E, null, "INVALID_AMOUNT_1");
  public static final MessageConst INVALID_IO_INDICATOR_1 = new MessageConst(DNQKJ004E, null, "INVALID_IO_INDICATOR_1");
  public static final MessageConst INVALID_SEQUENCE_NUMBER_1 = new MessageConst(DNQKJ005E, null, "INVALID_SEQUENCE_NUMBER_1");
  public static final MessageConst INVALID_SESSION_ID_1 = new MessageConst(DNQKJ006E, null, "INVALID_SESSION_ID_1");
}
