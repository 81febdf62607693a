package com.ibm.dnp.util.model;

/**
 * The type of a queue within its queue family. Each type has a one-character code, the form
 * in which the queue store keeps it (column QUEUETYPE).
 */
public enum QueueType
{
  MAIN('M'), DRAFT('D'), BACKOUT('B'), REDIRECT('R'), TEMPLATE('T');

  private final char type_char;

  private QueueType(char c)
    { type_char = c; }

  /** The one-character code of this type. */
  public final char getTypeChar()
    { return type_char; }

  /** The type with the given code, or <code>null</code> if no type has it. */
  public static QueueType get(char c)
  {
    for (QueueType qt : values())
      if (qt.type_char == c) return qt;
    return null;
  }
}
