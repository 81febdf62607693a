package com.ibm.dnp.jab.common;

import com.ibm.dnp.nlsutil.LocException;

/**
 * No reply arrived in time; the argument is the ID of the request that was not answered.
 */
public class TimeoutException extends LocException
{
  private static final long serialVersionUID = 1L;

  public TimeoutException(String messageId) {
    super(JabMessages.TIMEOUT_1, new Object[] { messageId }, null);
  }
}
