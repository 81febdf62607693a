package com.ibm.dnp.util.model;

/** Model object of a message address. */
public interface MessageAddressMO
{
  MessageAddressID getID();
}
