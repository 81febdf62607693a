/* Stand-in for the message-standards engine (not the product): the validator of one message of a definition set. */
package com.ibm.dni.msgstds.ibmapi;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;

public class MessageValidator
{
  private final MessageDefSetSO defset;
  private final ValidatorMode mode;
  private final MessageEditingAndValidationApi api;

  public MessageValidator(MessageDefSetSO defset, ValidatorMode mode, MessageEditingAndValidationApi api)
  {
    this.defset = defset;
    this.mode = mode;
    this.api = api;
    api.setInteractive(mode == ValidatorMode.INTERACTIVE);
  }

  public MessageEditingAndValidationApi getInternalApi() { return api; }
  public MessageDefSetSO getMessageDefSetSO() { return defset; }
  public ValidatorMode getMode() { return mode; }
  /** The loader of the literal bundles of the rules package. */
  public ClassLoader getBundleClassLoader() { return MessageValidator.class.getClassLoader(); }
}
