/* Stand-in for the message-standards engine (not the product): a label showing a literal. */
package com.ibm.dni.msgval.controls;

import com.ibm.dni.msgval.general.LiteralKey;

public class Label extends ControlDef
{
  private final LiteralKey key;
  private final boolean bold;

  public Label(LiteralKey key, int x, int y, int width, boolean bold)
  {
    super(key.getKey(), x, y, width);
    this.key = key;
    this.bold = bold;
  }

  public LiteralKey getLabelKey() { return key; }
  /** Alignment of the label: left, center or right. */
  public String getPosition() { return "left"; }
  public boolean isBold() { return bold; }
}
