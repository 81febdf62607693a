package com.ibm.dnp.util.model;

/** Model object of a queue of an organizational unit. */
public interface QueueMO
{
  QueueID getID();

  /** True if <code>mo</code> stands for the same model item. */
  boolean equalsMO(QueueMO mo);

  OrgUnitMO getOrgUnitMO();

  OrgUnitID getOrgUnitID();

  /** The server instance of the queue's org unit. */
  default InstanceID getInstanceID()
    { return getOrgUnitMO().getInstanceID(); }
}
