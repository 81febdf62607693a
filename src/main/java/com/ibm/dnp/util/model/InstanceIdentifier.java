/*
 * Wraps an instance name as an InstanceID; getName returns the name field inherited from
 * NameIdentifier.
 */
package com.ibm.dnp.util.model;

/** Value implementation of {@link InstanceID}. */
public class InstanceIdentifier extends NameIdentifier implements InstanceID
{
  private static final long serialVersionUID = 1L;

  public InstanceIdentifier(String name)
    { super(name); }

  @Override
  public final String getName()
    { return name; }
}
