/*
 * Wraps a type string as a MessageTypeID; getType returns the name field inherited from
 * NameIdentifier.
 */
package com.ibm.dnp.util.model;

/** Value implementation of {@link MessageTypeID}. */
public class MessageTypeIdentifier extends NameIdentifier implements MessageTypeID
{
  private static final long serialVersionUID = 1L;

  public MessageTypeIdentifier(String name)
    { super(name); }

  @Override
  public final String getType()
    { return name; }
}
