package com.ibm.dnp.util.model;

/** Model object of a message address. */
public interface MessageAddressMO
{
  MessageAddressID getID();

  /** Same address (by ID) as the given model object. */
  default boolean equalsMO(MessageAddressMO mo)
    { return (mo != null) && getID().equals(mo.getID()); }
}
