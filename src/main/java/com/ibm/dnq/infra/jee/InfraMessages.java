/*
 * Defines localized message constants for this package: each MessageCode binds a code to the
 * InfraMessages resource bundle, resolved through this class's own class loader, and each
 * MessageConst wraps one code under the symbolic name that is passed to exceptions.
 */
package com.ibm.dnq.infra.jee;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

public final class InfraMessages
{
  /**
   * The private constructor means the class is never instantiated and serves only as a holder of
   * constants.
   */
  private InfraMessages() {}

  public static final String BUNDLE_NAME =
    "com.ibm.dnq.infra.jee.nls.InfraMessages";

  private static final ClassLoader CLASS_LOADER =
    InfraMessages.class.getClassLoader();

  public static final MessageCode
    DNQE6300I = new MessageCode("DNQE6300I", BUNDLE_NAME, "DNQE6300I", CLASS_LOADER, false, null),
    DNQE6301E = new MessageCode("DNQE6301E", BUNDLE_NAME, "DNQE6301E", CLASS_LOADER, false, null),
    DNQE6302E = new MessageCode("DNQE6302E", BUNDLE_NAME, "DNQE6302E", CLASS_LOADER, false, null),
    DNQE6303E = new MessageCode("DNQE6303E", BUNDLE_NAME, "DNQE6303E", CLASS_LOADER, false, null),
    DNQE6304E = new MessageCode("DNQE6304E", BUNDLE_NAME, "DNQE6304E", CLASS_LOADER, false, null),
    DNQE6305E = new MessageCode("DNQE6305E", BUNDLE_NAME, "DNQE6305E", CLASS_LOADER, false, null);

  /**
   * In the uses shown, the trailing digit equals the number of message arguments:
   * NO_UNIQUE_CREDENTIAL_2 gets a class name and a count, UID_NORMALIZATION_FAILED_1 gets one
   * name, and the _0 entries get none.
   */
  public static final MessageConst
    INFO_1 = new MessageConst(DNQE6300I, null, "INFO_1"),
    UNKNOWN_ERROR_1 = new MessageConst(DNQE6301E, null, "UNKNOWN_ERROR_1"),
    SERVLET_CALL_CONTEXT_EXISTS_0 = new MessageConst(DNQE6302E, null, "SERVLET_CALL_CONTEXT_EXISTS_0"),
    UID_NORMALIZATION_FAILED_1 = new MessageConst(DNQE6303E, null, "UID_NORMALIZATION_FAILED_1"),
    CREDENTIALS_NOT_ACCESSIBLE_0 = new MessageConst(DNQE6304E, null, "CREDENTIALS_NOT_ACCESSIBLE_0"),
    NO_UNIQUE_CREDENTIAL_2 = new MessageConst(DNQE6305E, null, "NO_UNIQUE_CREDENTIAL_2");
}
