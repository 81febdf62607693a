/* Stand-in for the message-standards engine (not the product): the key of a literal in a bundle. */
package com.ibm.dni.msgval.general;

public class LiteralKey
{
  private final String key;
  private final String bundle;

  public LiteralKey(String key)
  {
    this(key, Literals.class.getName());
  }

  public LiteralKey(String key, String bundle)
  {
    this.key = key;
    this.bundle = bundle;
  }

  public String getKey() { return key; }
  public String getResourceBundleBaseName() { return bundle; }

  @Override
  public String toString() { return bundle + "#" + key; }
}
