package com.ibm.dnp.util.model;

/** Model object of a message domain. */
public interface MessageDomainMO
{
  MessageDomainID getID();

  /** True if <code>mo</code> stands for the same model item. */
  boolean equalsMO(MessageDomainMO mo);
}
