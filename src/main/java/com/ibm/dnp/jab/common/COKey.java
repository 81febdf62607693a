/*
 * Identifies a configuration object by organizational unit, type and name. All three are required,
 * so equals and hashCode use them without null checks, and keys that are equal always hash alike.
 */
package com.ibm.dnp.jab.common;

/**
 * Key of one configuration object: organizational unit, type and name.
 */
public class COKey
{
  private final String ou;
  private final String type;
  private final String name;

  public COKey(String ou, String type, String name) {
    if (ou == null) throw new NullPointerException("ou");
    if (type == null) throw new NullPointerException("type");
    if (name == null) throw new NullPointerException("name");
    this.ou = ou;
    this.type = type;
    this.name = name;
  }

  public String getOu() {
    return ou;
  }

  public String getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof COKey)) return false;
    COKey k = (COKey) o;
    return ou.equals(k.ou) && type.equals(k.type) && name.equals(k.name);
  }

  @Override
  public int hashCode() {
    // Combines the three hashes with 31 as the multiplier, and overflow simply wraps. For "A", "B"
    // and "C" (65, 66, 67) it gives (65*31+66)*31+67 = 64578.
    return (ou.hashCode() * 31 + type.hashCode()) * 31 + name.hashCode();
  }

  /** "ou:type:name", the key form of RemoteConfigProviderIf. */
  @Override
  public String toString() {
    return ou + ":" + type + ":" + name;
  }
}
