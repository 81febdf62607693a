/* Stand-in for the message-standards engine (not the product): filters the message types of a catalog (removing
   from the collection). */
package com.ibm.dni.msgstds.ibmapi;

import java.util.Collection;

import com.ibm.dnp.nlsutil.LocException;

public interface MtcCatalogFilter
{
  void filterMessageTypes(MessageDefSetSO defset, Collection<? extends MtcMessageType> types) throws LocException;

  /** Keeps every type; subclasses override what they filter. */
  public static class Adapter implements MtcCatalogFilter
  {
    public void filterMessageTypes(MessageDefSetSO defset, Collection<? extends MtcMessageType> types) throws LocException
    {
    }
  }
}
