/* Stand-in for the message-standards engine (not the product): the result of a user exit check: passed, or the
   reference, message and arguments of the error. */
package com.ibm.dni.msgval.check;

import com.ibm.dnp.nlsutil.MessageConst;

public class Result
{
  private final String label;
  private final String element;
  private final MessageConst error;
  private final Object[] arguments;

  public Result(String label, String element)
  {
    this(label, element, null, null);
  }

  public Result(String label, String element, MessageConst error, Object[] arguments)
  {
    this.label = label;
    this.element = element;
    this.error = error;
    this.arguments = arguments;
  }

  public boolean isValid() { return error == null; }
  public String getLabel() { return label; }
  public String getElement() { return element; }
  public MessageConst getError() { return error; }
  public Object[] getArguments() { return arguments; }
}
