/*
 * Wraps an address string as a MessageAddressID; getAddress returns the name field inherited from
 * NameIdentifier.
 */
package com.ibm.dnp.util.model;

/** Value implementation of {@link MessageAddressID}. */
public class MessageAddressIdentifier extends NameIdentifier implements MessageAddressID
{
  private static final long serialVersionUID = 1L;

  public MessageAddressIdentifier(String name)
    { super(name); }

  @Override
  public final String getAddress()
    { return name; }
}
