/*
 * Checked exception for an event that could not be stored, as EventHandlerIf.store declares; it
 * carries a message constant, optional arguments and the cause.
 */
package com.ibm.dnp.jab.common;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * An event could not be stored.
 */
public class EventException extends LocException
{
  private static final long serialVersionUID = 1L;

  public EventException(MessageConst mc, Throwable cause) {
    super(mc, cause);
  }

  public EventException(MessageConst mc, Object[] args, Throwable cause) {
    super(mc, args, cause);
  }
}
