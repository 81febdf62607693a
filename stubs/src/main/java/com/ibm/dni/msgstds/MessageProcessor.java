/* Stand-in for the message-standards engine (not the product): imports and exports messages of one definition set. */
package com.ibm.dni.msgstds;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dnp.nlsutil.LocException;

public class MessageProcessor
{
  private final MessageEditingAndValidationApi api;

  public MessageProcessor(MessageEditingAndValidationApi api)
  {
    this.api = api;
  }

  public void importMessage(String message, String format) throws LocException { api.importMessage(format, message); }
  public String exportMessage(String format) throws LocException { return api.exportMessage(format); }
  public void clearMessage() { api.getDom().clear(); }

  @Override
  public String toString() { return "MessageProcessor(" + api.getRulesPackage() + ")"; }
}
