/* Stand-in for the message-standards engine (not the product): the text content of a field. */
package com.ibm.dni.msgval.msgdefs;

public class Data extends MsgDef
{
  public Data()
  {
    super("#text", null);
  }

  @Override
  public String getPrefixedName(java.util.Map<String, String> namespaces)
  {
    return name;
  }
}
