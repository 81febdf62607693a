/*
 * Model object of a message domain with no parent, identified by its domain ID alone.
 */
package com.ibm.dnp.util.model;

/** Plain model object of a message domain. */
public class MessageDomainModelObject extends AbstractMO implements MessageDomainMO
{
  private static final long serialVersionUID = 1L;

  private final MessageDomainID id;

  public MessageDomainModelObject(MessageDomainID id)
  {
    super(null, id);
    this.id = id;
  }

  @Override
  public final MessageDomainID getID()
    { return id; }

  /**
   * Compares IDs only, so unlike equals it ignores which model object class is used.
   */
  @Override
  public final boolean equalsMO(MessageDomainMO mo)
    { return (mo != null) && id.equals(mo.getID()); }
}
