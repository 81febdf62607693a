package com.ibm.dnp.jab.common;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.MessageConst;

import javax.jms.JMSException;

/**
 * Failure of a command sent to the command dispatcher.
 */
public class CommandException extends LocException
{
  private static final long serialVersionUID = 1L;

  public CommandException(MessageConst mc, Throwable cause) {
    super(mc, cause);
  }

  public CommandException(MessageConst mc, Object[] args, Throwable cause) {
    super(mc, args, cause);
  }

  /**
   * A JMS failure on the named queue.
   */
  public static CommandException wrap(String queue, JMSException jmsx) {
    return new CommandException(JabMessages.JMS_QUEUE_ERROR_2, new Object[] { queue, String.valueOf(jmsx.getMessage()) }, jmsx);
  }

  /**
   * Keeps the message of the given exception; an instance of this class is returned as is.
   */
  public static CommandException wrap(LocException lx) {
    if (lx instanceof CommandException) return (CommandException) lx;
    return new CommandException(lx.getMessageConst(), lx.getArguments(), lx);
  }
}
