/* Stand-in for the message-standards engine (not the product): a control laid out at x/y in a panel. */
package com.ibm.dni.msgval.controls;

public abstract class ControlDef
{
  protected final String name;
  protected final int x, y, width;

  protected ControlDef(String name, int x, int y, int width)
  {
    this.name = name;
    this.x = x;
    this.y = y;
    this.width = width;
  }

  public String getName() { return name; }
  public int getX() { return x; }
  public int getY() { return y; }
  public int getWidth() { return width; }
}
