package com.ibm.dnp.util.model;

/** Model object of an organizational unit. */
public interface OrgUnitMO
{
  OrgUnitID getID();

  /** True if <code>mo</code> stands for the same model item. */
  boolean equalsMO(OrgUnitMO mo);

  /** The server instance the org unit is configured in. */
  InstanceID getInstanceID();
}
