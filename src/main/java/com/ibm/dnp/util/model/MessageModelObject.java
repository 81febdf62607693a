/*
 * Model object of a message whose parent is its queue. The queue, the org unit and their IDs are
 * read through the queue. Domain, type and local address are kept as given and may be null.
 * Equality comes from AbstractMO, so two messages are equal when their ID and queue match,
 * whatever their domain, type or address.
 */
package com.ibm.dnp.util.model;

/** Plain model object of a message on a queue. */
public class MessageModelObject extends AbstractMO implements MessageMO
{
  private static final long serialVersionUID = 1L;

  private final QueueMO queue;
  private final MessageID id;
  private final MessageDomainMO domain;
  private final MessageTypeID type;
  private final MessageAddressID local_address;

  public MessageModelObject(QueueMO queue, MessageID id, MessageDomainMO domain, MessageTypeID type,
                            MessageAddressID laddr)
  {
    super(queue, id);
    // Runs after AbstractMO, which accepts a null parent, so a null queue is caught here; a null
    // id has already failed there.
    if (queue == null) throw new NullPointerException("QueueMO");
    this.queue = queue;
    this.id = id;
    this.domain = domain;
    this.type = type;
    this.local_address = laddr;
  }

  @Override
  public final MessageID getID()
    { return id; }

  @Override
  public final QueueMO getQueueMO()
    { return queue; }

  @Override
  public final QueueID getQueueID()
    { return queue.getID(); }

  @Override
  public final OrgUnitMO getOrgUnitMO()
    { return queue.getOrgUnitMO(); }

  @Override
  public final OrgUnitID getOrgUnitID()
    { return queue.getOrgUnitID(); }

  @Override
  public final MessageDomainMO getMessageDomainMO()
    { return domain; }

  @Override
  public final MessageDomainID getMessageDomainID()
    { return (domain == null) ? null : domain.getID(); }

  @Override
  public final MessageTypeID getMessageTypeID()
    { return type; }

  @Override
  public final MessageAddressID getLocalAddressID()
    { return local_address; }
}
