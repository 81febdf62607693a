package com.ibm.dnp.jab.common;

/**
 * Selects configuration objects by type and name; the name "*" selects every object of the type.
 */
public class COspec
{
  public static final String ANY = "*";

  private final String type;
  private final String name;

  public COspec(String type, String name) {
    if (type == null) throw new NullPointerException("type");
    if (name == null) throw new NullPointerException("name");
    this.type = type;
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  /**
   * True when the object of the given type and name is selected.
   */
  public boolean matches(String ctype, String cname) {
    return type.equals(ctype) && (ANY.equals(name) || name.equals(cname));
  }

  @Override
  public String toString() {
    return type + ":" + name;
  }
}
