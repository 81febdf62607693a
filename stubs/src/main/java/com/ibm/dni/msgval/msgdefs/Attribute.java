/* Stand-in for the message-standards engine (not the product): an attribute of an XML field. */
package com.ibm.dni.msgval.msgdefs;

public class Attribute extends MsgDef
{
  public Attribute(String name)
  {
    super(name, null);
  }

  @Override
  public String getRelativeReference(String parentref)
  {
    return "attribute::" + name;
  }
}
