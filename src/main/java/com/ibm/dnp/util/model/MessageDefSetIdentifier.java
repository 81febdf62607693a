/*
 * Wraps a set name as a MessageDefSetID; getName returns the name field inherited from
 * NameIdentifier.
 */
package com.ibm.dnp.util.model;

/** Value implementation of {@link MessageDefSetID}. */
public class MessageDefSetIdentifier extends NameIdentifier implements MessageDefSetID
{
  private static final long serialVersionUID = 1L;

  public MessageDefSetIdentifier(String name)
    { super(name); }

  @Override
  public final String getName()
    { return name; }
}
