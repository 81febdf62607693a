package com.ibm.dnp.util.model;

/** Model object of a message definition set of a message domain. */
public interface MessageDefSetMO
{
  MessageDefSetID getID();

  /** True if <code>mo</code> stands for the same model item. */
  boolean equalsMO(MessageDefSetMO mo);

  MessageDomainMO getMessageDomainMO();
}
