/* Stand-in for the message-standards engine (not the product): a named value handed to a user exit. */
package com.ibm.dni.msgval.general;

public class PassedVariable
{
  private final String name;
  private final String value;

  public PassedVariable(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName() { return name; }
  public String getValue() { return value; }
}
