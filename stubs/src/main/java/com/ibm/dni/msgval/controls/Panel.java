/* Stand-in for the message-standards engine (not the product): a panel of controls. */
package com.ibm.dni.msgval.controls;

import java.util.List;

public class Panel
{
  private final List<ControlDef> contents;

  public Panel(List<ControlDef> contents)
  {
    this.contents = contents;
  }

  public List<ControlDef> getContents()
  {
    return contents;
  }
}
