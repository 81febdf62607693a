/* Stand-in for the message-standards engine (not the product): reference helpers. */
package com.ibm.dni.msgval.general;

import java.util.Map;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;

public final class Reference
{
  private Reference() {}

  /** Prefixes the unprefixed element steps of ref with the prefix of the message's namespace. */
  public static String convertReferenceToNameSpacedReference(MessageEditingAndValidationApi api, String ref)
  {
    String pfx = null;
    for (Map.Entry<String, String> e : api.getNamespaces().entrySet())
      if (e.getKey().length() > 0) pfx = e.getKey();
    if (pfx == null || ref == null) return ref;
    String[] st = ref.split("/", -1);
    for (int i = 0; i < st.length; i++)
      if (!st[i].isEmpty() && !st[i].startsWith("#") && !st[i].startsWith("@") && !st[i].contains(":"))
        st[i] = pfx + ":" + st[i];
    return String.join("/", st);
  }

  /** Removes the namespace prefixes (those of namespaces and "\"uri\":" forms) from a text. */
  public static String removePrefixFromArgument(String arg, Map<String, String> namespaces)
  {
    String s = arg.replaceAll("\"[^\"]*\":", "");
    if (namespaces != null)
      for (String p : namespaces.keySet())
        if (p.length() > 0) s = s.replace(p + ":", "");
    return s;
  }
}
