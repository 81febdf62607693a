/*
 * Holds a message number as a MessageID value.
 */
package com.ibm.dnp.util.model;

/** Value implementation of {@link MessageID}. */
public class MessageIdentifier implements MessageID
{
  private static final long serialVersionUID = 1L;

  private final long numeral;

  public MessageIdentifier(long numeral)
    { this.numeral = numeral; }

  @Override
  public final long getNumeral()
    { return numeral; }

  /**
   * Equal to any MessageID with the same number, whatever class implements it; hashCode agrees
   * through Long.hashCode.
   */
  @Override
  public boolean equals(Object o)
    { return (o instanceof MessageID) && ((MessageID) o).getNumeral() == numeral; }

  @Override
  public int hashCode()
    { return Long.hashCode(numeral); }

  @Override
  public String toString()
    { return String.valueOf(numeral); }
}
