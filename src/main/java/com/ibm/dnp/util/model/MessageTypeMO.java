package com.ibm.dnp.util.model;

/** Model object of a message type. */
public interface MessageTypeMO
{
  MessageTypeID getID();

  MessageDomainMO getMessageDomainMO();
}
