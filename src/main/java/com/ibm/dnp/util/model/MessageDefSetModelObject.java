package com.ibm.dnp.util.model;

/** Plain model object of a message definition set within its message domain (also the base of the engine's own). */
public class MessageDefSetModelObject extends AbstractMO implements MessageDefSetMO
{
  private static final long serialVersionUID = 1L;

  private final MessageDomainMO domain;
  private final MessageDefSetID id;

  protected MessageDefSetModelObject(MessageDomainMO domain, MessageDefSetID id)
  {
    super(domain, id);
    this.domain = domain;
    this.id = id;
  }

  @Override
  public final MessageDefSetID getID()
    { return id; }

  @Override
  public final MessageDomainMO getMessageDomainMO()
    { return domain; }

  @Override
  public final boolean equalsMO(MessageDefSetMO mo)
    { return (mo != null) && id.equals(mo.getID()) && domain.getID().equals(mo.getMessageDomainMO().getID()); }
}
