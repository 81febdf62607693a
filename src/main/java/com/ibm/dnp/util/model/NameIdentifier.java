package com.ibm.dnp.util.model;

import java.io.Serializable;

/** Base of the identifiers made of one name: equal when of the same class with the same name. */
abstract class NameIdentifier implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected final String name;

  protected NameIdentifier(String name)
  {
    if (name == null) throw new NullPointerException("name");
    this.name = name;
  }

  @Override
  public boolean equals(Object o)
    { return (o != null) && (o.getClass() == getClass()) && name.equals(((NameIdentifier) o).name); }

  @Override
  public int hashCode()
    { return name.hashCode(); }

  @Override
  public String toString()
    { return name; }
}
