/*
 * Identifies an org unit by its name alone; null is rejected, and equality, hash and string form
 * come from NameIdentifier.
 */
package com.ibm.dnp.util.model;

/** Value implementation of {@link OrgUnitID}. */
public class OrgUnitIdentifier extends NameIdentifier implements OrgUnitID
{
  private static final long serialVersionUID = 1L;

  public OrgUnitIdentifier(String name)
    { super(name); }

  @Override
  public final String getName()
    { return name; }
}
