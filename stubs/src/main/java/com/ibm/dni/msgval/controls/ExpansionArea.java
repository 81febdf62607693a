/* Stand-in for the message-standards engine (not the product): an area showing the expansion of a value (not produced by the generic definitions). */
package com.ibm.dni.msgval.controls;

public class ExpansionArea extends ControlDef
{
  private final int number, height;

  public ExpansionArea(String controlData, int number, int x, int y, int height)
  {
    super(controlData, x, y, 0);
    this.number = number;
    this.height = height;
  }

  public String getExpansionControlData() { return name; }
  public int getExpansionNumber() { return number; }
  public int getHeight() { return height; }
}
