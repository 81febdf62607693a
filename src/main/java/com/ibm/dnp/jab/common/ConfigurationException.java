package com.ibm.dnp.jab.common;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.MessageConst;

import javax.jms.JMSException;

/**
 * Failure of the remote configuration provider.
 */
public class ConfigurationException extends LocException
{
  private static final long serialVersionUID = 1L;

  public ConfigurationException(MessageConst mc, Throwable cause) {
    super(mc, cause);
  }

  public ConfigurationException(MessageConst mc, Object[] args, Throwable cause) {
    super(mc, args, cause);
  }

  /**
   * A JMS failure on the named queue.
   */
  public static ConfigurationException wrap(String queue, JMSException jmsx) {
    return new ConfigurationException(JabMessages.JMS_QUEUE_ERROR_2, new Object[] { queue, String.valueOf(jmsx.getMessage()) }, jmsx);
  }

  /**
   * Keeps the message of the given exception; an instance of this class is returned as is.
   */
  public static ConfigurationException wrap(LocException lx) {
    if (lx instanceof ConfigurationException) return (ConfigurationException) lx;
    return new ConfigurationException(lx.getMessageConst(), lx.getArguments(), lx);
  }
}
