/* Stand-in for the message-standards engine (not the product): the selector of a choice (the generic definitions have no choices). */
package com.ibm.dni.msgval.controls;

import java.util.List;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.general.LiteralKey;

public class Selector extends ControlDef
{
  private final List<Integer> indices;
  private final boolean erase;

  public Selector(String name, List<Integer> indices, boolean erase)
  {
    super(name, 0, 0, 0);
    this.indices = indices;
    this.erase = erase;
  }

  public String getPrefixedName(MessageEditingAndValidationApi api) { return name; }
  public LiteralKey getValueKey() { return new LiteralKey(name); }
  public boolean isErase() { return erase; }
  /** Indices of the child definitions leading from the field to the selected child. */
  public List<Integer> getDescendentIndices() { return indices; }
}
