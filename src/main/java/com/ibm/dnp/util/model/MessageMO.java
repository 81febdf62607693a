package com.ibm.dnp.util.model;

/** Model object of a message on a queue. */
public interface MessageMO
{
  MessageID getID();

  QueueMO getQueueMO();

  QueueID getQueueID();

  OrgUnitMO getOrgUnitMO();

  OrgUnitID getOrgUnitID();

  MessageDomainMO getMessageDomainMO();

  MessageDomainID getMessageDomainID();

  MessageTypeID getMessageTypeID();

  /** The local address the message is sent from or received at. */
  MessageAddressID getLocalAddressID();
}
