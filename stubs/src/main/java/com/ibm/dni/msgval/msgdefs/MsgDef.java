/* Stand-in for the message-standards engine (not the product): a node of a message definition. */
package com.ibm.dni.msgval.msgdefs;

import java.util.List;
import java.util.Map;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dnp.nlsutil.LocException;

public abstract class MsgDef
{
  protected final String name;
  protected final String namespace;

  protected MsgDef(String name, String namespace)
  {
    this.name = name;
    this.namespace = namespace;
  }

  public String getName()
  {
    return name;
  }

  /** The name with its namespace as "\"uri\":name"; the plain name without namespace. */
  public String getNameSpacedName()
  {
    return namespace == null || namespace.isEmpty() ? name : "\"" + namespace + "\":" + name;
  }

  /** The name prefixed by the prefix the namespaces map (prefix to uri) gives its namespace. */
  public String getPrefixedName(Map<String, String> namespaces)
  {
    if (namespace != null && namespaces != null)
      for (Map.Entry<String, String> e : namespaces.entrySet())
        if (namespace.equals(e.getValue()) && e.getKey().length() > 0) return e.getKey() + ":" + name;
    return name;
  }

  public String getRelativeReference(String parentref)
  {
    return name;
  }

  public String getRelativeReference(MessageEditingAndValidationApi api, String parentref)
  {
    return getPrefixedName(api.getNamespaces());
  }

  /** The relative reference of occurrence idx (0 or less: all occurrences). */
  public String buildReference(int idx)
  {
    return idx > 0 ? name + "[" + idx + "]" : name;
  }

  public String buildReference(MessageEditingAndValidationApi api, int idx)
  {
    String n = getPrefixedName(api.getNamespaces());
    return idx > 0 ? n + "[" + idx + "]" : n;
  }

  /** Child definitions; none for a leaf. */
  public List<MsgDef> getChildren(MessageEditingAndValidationApi api, String parentref) throws LocException
  {
    return java.util.Collections.emptyList();
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "(" + name + ")";
  }
}
