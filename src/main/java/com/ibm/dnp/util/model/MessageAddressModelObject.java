package com.ibm.dnp.util.model;

/** Plain model object of a message address. */
public class MessageAddressModelObject extends AbstractMO implements MessageAddressMO
{
  private static final long serialVersionUID = 1L;

  private final MessageAddressID id;

  public MessageAddressModelObject(MessageAddressID id)
  {
    super(null, id);
    this.id = id;
  }

  /** Address of the message domain <code>mdmo</code> (its parent). */
  public MessageAddressModelObject(MessageDomainMO mdmo, MessageAddressID id)
  {
    super(mdmo, id);
    this.id = id;
  }

  @Override
  public final MessageAddressID getID()
    { return id; }
}
