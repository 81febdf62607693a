package com.ibm.dnp.util.model;

/**
 * What the messages of a queue are held for. The one-character code is the first character of
 * {@link QueueID#toStringID()}.
 */
public enum QueuePurpose
{
  CREATE('C'), EDIT('E'), DISPLAY('D'), AUTHORIZE('A'), DOUBLEAUTH('W'), RETYPE('R'), APPLICATION('G');

  private final char purpose_char;

  private QueuePurpose(char c)
    { purpose_char = c; }

  /** The one-character code of this purpose. */
  public final char getPurpose()
    { return purpose_char; }

  static QueuePurpose get(char c)
  {
    for (QueuePurpose qp : values())
      if (qp.purpose_char == c) return qp;
    return null;
  }
}
