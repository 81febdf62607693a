/*
 * Defines the remote provider's message codes and message constants as static final fields. Each
 * MessageConst wraps one MessageCode, and each code passes its own name both as ID and as key into
 * the BUNDLE_NAME bundle. The class only holds constants and cannot be instantiated.
 */
package com.ibm.dnp.jab.common;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * Message codes and constants of the JAB remote provider classes; each code's key is looked up in
 * the BUNDLE_NAME bundle.
 */
public final class JabMessages
{
  /**
   * No instances: all members are static constants.
   */
  private JabMessages() {}

  public static final String BUNDLE_NAME = "com.ibm.dnp.jab.common.nls.JabMessages";

  /**
   * Loader of this class, handed to every code below together with the bundle name.
   */
  private static final ClassLoader CLASS_LOADER = JabMessages.class.getClassLoader();

  /**
   * Thirteen codes that differ only in their name; every other argument is the same for all of
   * them.
   */
  public static final MessageCode
    DNPJ0001E = new MessageCode("DNPJ0001E", BUNDLE_NAME, "DNPJ0001E", CLASS_LOADER, false, null),
    DNPJ0002E = new MessageCode("DNPJ0002E", BUNDLE_NAME, "DNPJ0002E", CLASS_LOADER, false, null),
    DNPJ0003E = new MessageCode("DNPJ0003E", BUNDLE_NAME, "DNPJ0003E", CLASS_LOADER, false, null),
    DNPJ0004E = new MessageCode("DNPJ0004E", BUNDLE_NAME, "DNPJ0004E", CLASS_LOADER, false, null),
    DNPJ0005E = new MessageCode("DNPJ0005E", BUNDLE_NAME, "DNPJ0005E", CLASS_LOADER, false, null),
    DNPJ0006E = new MessageCode("DNPJ0006E", BUNDLE_NAME, "DNPJ0006E", CLASS_LOADER, false, null),
    DNPJ0007E = new MessageCode("DNPJ0007E", BUNDLE_NAME, "DNPJ0007E", CLASS_LOADER, false, null),
    DNPJ0008E = new MessageCode("DNPJ0008E", BUNDLE_NAME, "DNPJ0008E", CLASS_LOADER, false, null),
    DNPJ0009E = new MessageCode("DNPJ0009E", BUNDLE_NAME, "DNPJ0009E", CLASS_LOADER, false, null),
    DNPJ0010E = new MessageCode("DNPJ0010E", BUNDLE_NAME, "DNPJ0010E", CLASS_LOADER, false, null),
    DNPJ0011E = new MessageCode("DNPJ0011E", BUNDLE_NAME, "DNPJ0011E", CLASS_LOADER, false, null),
    DNPJ0012E = new MessageCode("DNPJ0012E", BUNDLE_NAME, "DNPJ0012E", CLASS_LOADER, false, null),
    DNPJ0013E = new MessageCode("DNPJ0013E", BUNDLE_NAME, "DNPJ0013E", CLASS_LOADER, false, null);

  /**
   * Each constant wraps the code at the same position, e.g. TIMEOUT_1 wraps DNPJ0012E. In the uses
   * shown, the trailing digit matches the argument count: JMS_QUEUE_ERROR_2 gets the queue and the
   * JMS text, TIMEOUT_1 the message ID, JNDI_LOOKUP_FAILED_1 the data source name, and
   * PROVIDER_ERROR_1 the error text.
   */
  public static final MessageConst
    JNDI_INIT_FAILED_0 = new MessageConst(DNPJ0001E, null, "JNDI_INIT_FAILED_0"),
    JNDI_LOOKUP_FAILED_1 = new MessageConst(DNPJ0002E, null, "JNDI_LOOKUP_FAILED_1"),
    JMS_EXCEPTION_0 = new MessageConst(DNPJ0003E, null, "JMS_EXCEPTION_0"),
    JMS_RELATED_EXCEPTION_0 = new MessageConst(DNPJ0004E, null, "JMS_RELATED_EXCEPTION_0"),
    EVENT_SEND_FAILED_0 = new MessageConst(DNPJ0005E, null, "EVENT_SEND_FAILED_0"),
    CONFIG_SYSTEM_ERROR_0 = new MessageConst(DNPJ0006E, null, "CONFIG_SYSTEM_ERROR_0"),
    SECURITY_SYSTEM_ERROR_0 = new MessageConst(DNPJ0007E, null, "SECURITY_SYSTEM_ERROR_0"),
    COMMAND_SYSTEM_ERROR_0 = new MessageConst(DNPJ0008E, null, "COMMAND_SYSTEM_ERROR_0"),
    INVALID_DATA_IN_RESPONSE_0 = new MessageConst(DNPJ0009E, null, "INVALID_DATA_IN_RESPONSE_0"),
    JMS_QUEUE_ERROR_2 = new MessageConst(DNPJ0010E, null, "JMS_QUEUE_ERROR_2"),
    PROVIDER_ERROR_1 = new MessageConst(DNPJ0011E, null, "PROVIDER_ERROR_1"),
    TIMEOUT_1 = new MessageConst(DNPJ0012E, null, "TIMEOUT_1"),
    EVENT_INVALID_0 = new MessageConst(DNPJ0013E, null, "EVENT_INVALID_0");
}
