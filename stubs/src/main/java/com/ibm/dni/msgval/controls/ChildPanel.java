/* Stand-in for the message-standards engine (not the product): a place holder for the panel of a child field (not produced by the generic definitions). */
package com.ibm.dni.msgval.controls;

public class ChildPanel extends ControlDef
{
  public ChildPanel(String name, int x, int y)
  {
    super(name, x, y, 0);
  }
}
