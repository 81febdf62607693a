/*
 * Model object of one queue, holding the org unit it belongs to and its queue id; the org unit
 * must not be null.
 */
package com.ibm.dnp.util.model;

/** Plain model object of a queue of an organizational unit. */
public class QueueModelObject extends AbstractMO implements QueueMO
{
  private static final long serialVersionUID = 1L;

  private final OrgUnitMO org_unit;
  private final QueueID id;

  public QueueModelObject(OrgUnitMO ou, QueueID id)
  {
    super(ou, id);
    if (ou == null) throw new NullPointerException("OrgUnitMO");
    this.org_unit = ou;
    this.id = id;
  }

  @Override
  public final QueueID getID()
    { return id; }

  @Override
  public final OrgUnitMO getOrgUnitMO()
    { return org_unit; }

  @Override
  public final OrgUnitID getOrgUnitID()
    { return org_unit.getID(); }

  /**
   * Two queues match only if both the queue id and the org unit id are equal, so one queue name in
   * two org units counts as two queues.
   */
  @Override
  public final boolean equalsMO(QueueMO mo)
    { return (mo != null) && id.equals(mo.getID()) && getOrgUnitID().equals(mo.getOrgUnitID()); }
}
