package com.ibm.dnq.maxhf;

/**
 * Flags of a header field, each with the one-letter key used in header field settings.
 */
public enum HeaderFieldFlag
{
  /** The field is filled with the sender (local address) of a new message. */
  INIT_SENDER('S'),
  /** The field holds the remote address (the receiver checked by the RM check). */
  REMOTE_ADDRESS('R');

  private final char key;

  private HeaderFieldFlag(char key)
  {
    this.key = key;
  }

  public char getKey()
  {
    return key;
  }

  /** The flag of a key, or null. */
  public static HeaderFieldFlag forKey(char key)
  {
    for (HeaderFieldFlag f : values())
      if (f.key == Character.toUpperCase(key)) return f;
    return null;
  }
}
