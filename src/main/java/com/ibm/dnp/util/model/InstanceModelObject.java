/*
 * Model object of a server instance with no parent; the ID goes to AbstractMO, which rejects null,
 * and is also kept typed for getID.
 */
package com.ibm.dnp.util.model;

/** Plain model object of a server instance. */
public class InstanceModelObject extends AbstractMO implements InstanceMO
{
  private static final long serialVersionUID = 1L;

  private final InstanceID id;

  public InstanceModelObject(InstanceID id)
  {
    super(null, id);
    this.id = id;
  }

  @Override
  public final InstanceID getID()
    { return id; }
}
