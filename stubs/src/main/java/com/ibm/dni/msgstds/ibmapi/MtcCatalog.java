/* Stand-in for the message-standards engine (not the product): the message types of a definition set. */
package com.ibm.dni.msgstds.ibmapi;

import java.util.List;

public class MtcCatalog
{
  private final MessageDefSetSO defset;
  private final List<MtcMessageType> types;

  public MtcCatalog(MessageDefSetSO defset, List<MtcMessageType> types)
  {
    this.defset = defset;
    this.types = types;
  }

  public MessageDefSetSO getMessageDefSetSO() { return defset; }
  public List<MtcMessageType> getMessageTypes() { return types; }
}
