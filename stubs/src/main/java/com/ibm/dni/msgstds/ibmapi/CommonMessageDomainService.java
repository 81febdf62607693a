/* Stand-in for the message-standards engine (not the product): the message domain service (registered in the
   service registry; implementation CommonMessageDomainServiceImpl). */
package com.ibm.dni.msgstds.ibmapi;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.services.PermanentService;

public interface CommonMessageDomainService extends PermanentService
{
  MessageDomainSO getMessageDomainSO(MessageDomainID id) throws LocException;
  MessageDomainSO getMessageDomainSO(String name) throws LocException;
  List<MessageDomainSO> getMessageDomainSOs() throws LocException;
  MessageDefSetSO getMessageDefSetSO(MessageDefSetID id) throws LocException;
  MessageDefSetSO getMessageDefSetSO(String name) throws LocException;
  List<MessageDefSetSO> getMessageDefSetSOs(MessageDomainID id) throws LocException;
  MessageValidator createMessageValidator(MessageDefSetID id, ValidatorMode mode) throws LocException;
  /** A validator holding a new message of the type variant sent from the local address. */
  MessageValidator createMessageValidator(MessageDefSetID id, ValidatorMode mode, String mtVariant, String localAddress) throws LocException;
  MtcCatalog getCatalog(MessageDefSetSO defset, MtcCatalogFilter filter) throws LocException;
  MtcMessageType getCatalogEntry(MessageDefSetSO defset, String variant) throws LocException;
  /** Currency code to number of fraction digits. */
  Map<String, Integer> getCurrencies();
  void setCurrencies(Map<String, Integer> currencies);
  void setCountryCodes(Collection<String> codes);
}
