/* Stand-in for the message-standards engine (not the product): a field with wildcard content (never
   produced by the generic definitions of this stand-in). */
package com.ibm.dni.msgval.msgdefs;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;

public class Any extends Field
{
  public Any(MessageEditingAndValidationApi api, String name, String path)
  {
    super(api, name, null, path);
  }
}
