/* Stand-in for the message-standards engine (not the product): the message domain service of the msgstds API. */
package com.ibm.dni.msgstds;

import java.util.Date;
import java.util.List;

import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.services.ServiceRegistry;

public interface MessageDomainService
{
  /** Finds the service in the standalone service registry. */
  public static final class Lookup
  {
    private Lookup() {}

    public static MessageDomainService getService() throws LocException
    {
      return (MessageDomainService) ServiceRegistry.getStandalone().getService(CommonMessageDomainService.class);
    }
  }

  MessageDomain getMessageDomain(String name) throws LocException;

  MessageDefinitionSet getMessageDefinitionSet(String name) throws LocException;

  /** The set of the domain active now that defines the message type, or null. */
  MessageDefinitionSet getMessageDefinitionSet(MessageDomain domain, String messageType) throws LocException;

  MessageDefinitionSet getMessageDefinitionSet(MessageDomain domain, String messageType, Date date) throws LocException;

  List<? extends MessageDefinitionSet> getMessageDefinitionSets() throws LocException;

  MessageProcessor createProcessor(MessageDefinitionSet defset) throws LocException;
}
