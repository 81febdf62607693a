/* Stand-in for the message-standards engine (not the product): a message that cannot be parsed, with the position. */
package com.ibm.dni.msgval;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.MessageConst;

public class ParseException extends LocException
{
  private static final long serialVersionUID = 1L;
  private final int position;

  public ParseException(MessageConst mc, int position)
  {
    super(mc, new Object[] { Integer.valueOf(position) });
    this.position = position;
  }

  public ParseException(MessageConst mc, Object[] args, int position)
  {
    super(mc, args);
    this.position = position;
  }

  public int getPosition() { return position; }
}
