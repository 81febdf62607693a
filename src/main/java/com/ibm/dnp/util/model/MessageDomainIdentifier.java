/*
 * Wraps a domain name as a MessageDomainID; getName returns the name field inherited from
 * NameIdentifier.
 */
package com.ibm.dnp.util.model;

/** Value implementation of {@link MessageDomainID}. */
public class MessageDomainIdentifier extends NameIdentifier implements MessageDomainID
{
  private static final long serialVersionUID = 1L;

  public MessageDomainIdentifier(String name)
    { super(name); }

  @Override
  public final String getName()
    { return name; }
}
