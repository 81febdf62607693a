/* Stand-in for the message-standards engine (not the product): a code word (valid value) and its explanation. */
package com.ibm.dni.msgval.codeword;

public class CodeWord
{
  private final String value;
  private final String explanation;

  public CodeWord(String value, String explanation)
  {
    this.value = value;
    this.explanation = explanation;
  }

  public String getValue() { return value; }
  public String getExplanation() { return explanation; }

  @Override
  public String toString() { return value; }
}
