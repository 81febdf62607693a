/* Stand-in for the message-standards engine (not the product): the literals of the generic definitions, computed
   from their keys: a field name gives its title ("SW32A" gives ":32A:", "LT_Address" gives
   "LT Address"), "X.tip" gives the tool tip of X, "MTnnn"/a message type gives its title. */
package com.ibm.dni.msgval.general;

import java.util.Collections;
import java.util.Enumeration;
import java.util.ResourceBundle;

public class Literals extends ResourceBundle
{
  @Override
  protected Object handleGetObject(String key)
  {
    String k = key.endsWith(".tip") ? key.substring(0, key.length() - 4) : key;
    if (k.matches("SW\\d{2,3}[A-Z]?")) return ":" + k.substring(2) + ":";
    return k.replace('_', ' ');
  }

  @Override
  public Enumeration<String> getKeys()
  {
    return Collections.emptyEnumeration();
  }
}
