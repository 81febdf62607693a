package com.ibm.dnp.jab.common;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.MessageConst;

import javax.jms.JMSException;

/**
 * Failure of the remote security provider.
 */
public class SecurityException extends LocException
{
  private static final long serialVersionUID = 1L;

  public SecurityException(MessageConst mc, Throwable cause) {
    super(mc, cause);
  }

  public SecurityException(MessageConst mc, Object[] args, Throwable cause) {
    super(mc, args, cause);
  }

  /**
   * A JMS failure on the named queue.
   */
  public static SecurityException wrap(String queue, JMSException jmsx) {
    return new SecurityException(JabMessages.JMS_QUEUE_ERROR_2, new Object[] { queue, String.valueOf(jmsx.getMessage()) }, jmsx);
  }

  /**
   * Keeps the message of the given exception; an instance of this class is returned as is.
   */
  public static SecurityException wrap(LocException lx) {
    if (lx instanceof SecurityException) return (SecurityException) lx;
    return new SecurityException(lx.getMessageConst(), lx.getArguments(), lx);
  }
}
