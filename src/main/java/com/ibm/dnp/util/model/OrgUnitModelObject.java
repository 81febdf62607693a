package com.ibm.dnp.util.model;

/** Plain model object of an organizational unit. */
public class OrgUnitModelObject extends AbstractMO implements OrgUnitMO
{
  private static final long serialVersionUID = 1L;

  private final OrgUnitID id;

  public OrgUnitModelObject(OrgUnitID id)
  {
    super(null, id);
    this.id = id;
  }

  @Override
  public final OrgUnitID getID()
    { return id; }

  @Override
  public final boolean equalsMO(OrgUnitMO mo)
    { return (mo != null) && id.equals(mo.getID()); }

  /** Org units of this installation belong to its single instance, {@link InstanceID#DEFAULT}. */
  @Override
  public InstanceID getInstanceID()
    { return InstanceID.DEFAULT; }
}
