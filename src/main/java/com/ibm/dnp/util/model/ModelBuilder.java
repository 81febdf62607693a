package com.ibm.dnp.util.model;

/**
 * Builds the IDs and model objects of the model.
 * <ul>
 * <li>{@link ID}: IDs from their parts as the program holds them (database columns,
 * configuration).</li>
 * <li>{@link SID}: IDs from outside input (request paths, settings files): the parts are
 * checked, and bad input gives an <code>IllegalArgumentException</code>.</li>
 * <li>{@link MO}: plain model objects from IDs.</li>
 * </ul>
 */
public final class ModelBuilder
{
  private ModelBuilder() {}

  /** IDs from their parts. */
  public static final class ID
  {
    private ID() {}

    public static QueueID getQueueID(String name, QueueType type, QueuePurpose purpose)
      { return new QueueIdentifier(name, type, purpose); }

    /** The ID of the main queue of the family <code>qid</code> belongs to. */
    public static QueueID getQueueIDMain(QueueID qid)
    {
      return (qid.getType() == QueueType.MAIN) ? qid
                                                : new QueueIdentifier(qid.getName(), QueueType.MAIN, qid.getPurpose());
    }

    public static OrgUnitID getOrgUnitID(String name)
      { return new OrgUnitIdentifier(name); }

    public static MessageID getMessageID(long numeral)
      { return new MessageIdentifier(numeral); }

    public static MessageTypeID getMessageTypeID(String type)
      { return new MessageTypeIdentifier(type); }

    public static MessageDomainID getMessageDomainID(String name)
      { return new MessageDomainIdentifier(name); }

    public static MessageDefSetID getMessageDefSetID(String name)
      { return new MessageDefSetIdentifier(name); }

    public static MessageAddressID getMessageAddressID(String address)
      { return new MessageAddressIdentifier(address); }
  }

  /** IDs from outside input, checked. */
  public static final class SID
  {
    private SID() {}

    private static String check(String what, String name)
    {
      if ((name == null) || (name.trim().length() == 0) || (name.indexOf('/') >= 0))
        throw new IllegalArgumentException("invalid " + what + ": '" + name + "'");
      return name;
    }

    /** Reads the form written by {@link QueueID#toStringID()}. */
    public static QueueID getQueueID(String stringid)
      { return QueueIdentifier.fromStringID(stringid); }

    public static QueueID getQueueID(String name, QueueType type, QueuePurpose purpose)
    {
      if ((type == null) || (purpose == null)) throw new IllegalArgumentException("queue type/purpose missing");
      return ID.getQueueID(check("queue name", name), type, purpose);
    }

    public static OrgUnitID getOrgUnitID(String name)
      { return ID.getOrgUnitID(check("org unit name", name)); }

    public static InstanceID getInstanceID(String name)
      { return new InstanceIdentifier(check("instance name", name)); }

    public static MessageID getMessageID(long numeral)
    {
      if (numeral < 0) throw new IllegalArgumentException("invalid message number: " + numeral);
      return ID.getMessageID(numeral);
    }

    public static MessageDomainID getMessageDomainID(String name)
      { return ID.getMessageDomainID(check("message domain", name)); }

    public static MessageDefSetID getMessageDefSetID(String name)
      { return ID.getMessageDefSetID(check("message definition set", name)); }

    public static MessageAddressID getMessageAddressID(String address)
      { return ID.getMessageAddressID(check("message address", address)); }
  }

  /** Plain model objects. */
  public static final class MO
  {
    private MO() {}

    public static OrgUnitMO getOrgUnitMO(OrgUnitID id)
      { return new OrgUnitModelObject(id); }

    public static QueueMO getQueueMO(OrgUnitMO ou, QueueID id)
      { return new QueueModelObject(ou, id); }

    public static MessageDomainMO getMessageDomainMO(MessageDomainID id)
      { return new MessageDomainModelObject(id); }

    public static MessageDefSetMO getMessageDefSetMO(MessageDomainMO domain, MessageDefSetID id)
      { return new MessageDefSetModelObject(domain, id); }

    public static MessageMO getMessageMO(QueueMO queue, MessageID id, MessageDomainMO domain, MessageTypeID type,
                                         MessageAddressID laddr)
      { return new MessageModelObject(queue, id, domain, type, laddr); }

    /**
     * The plain form of a model object: the same item without the data a subclass adds, so
     * that it can be kept in a session.
     */
    public static OrgUnitMO normalMO(OrgUnitMO ou)
      { return ((ou == null) || (ou.getClass() == OrgUnitModelObject.class)) ? ou : new OrgUnitModelObject(ou.getID()); }

    /** @see #normalMO(OrgUnitMO) */
    public static QueueMO normalMO(QueueMO q)
    {
      return ((q == null) || (q.getClass() == QueueModelObject.class)) ? q
                                                                       : new QueueModelObject(normalMO(q.getOrgUnitMO()), q.getID());
    }

    /** @see #normalMO(OrgUnitMO) */
    public static MessageMO normalMO(MessageMO m)
    {
      if ((m == null) || (m.getClass() == MessageModelObject.class)) return m;
      MessageDomainMO dom = m.getMessageDomainMO();
      if ((dom != null) && (dom.getClass() != MessageDomainModelObject.class)) dom = new MessageDomainModelObject(dom.getID());
      return new MessageModelObject(normalMO(m.getQueueMO()), m.getID(), dom, m.getMessageTypeID(), m.getLocalAddressID());
    }
  }
}
