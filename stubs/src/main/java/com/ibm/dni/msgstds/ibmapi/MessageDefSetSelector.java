/* Stand-in for the message-standards engine (not the product): selects the definition set for a message: the
   override's test set when there is one, else the latest set of the domain active at the date
   that defines the type. */
package com.ibm.dni.msgstds.ibmapi;

import java.util.Date;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageDomainID;

public class MessageDefSetSelector
{
  private final CommonMessageDomainService service;
  private final ActivationOverride override;

  public MessageDefSetSelector(CommonMessageDomainService service, ActivationOverride override)
  {
    this.service = service;
    this.override = override;
  }

  public MessageDefSetSO getMessageDefSetSO(MessageDomainID mdid, String messageType, Date date) throws LocException
  {
    MessageDefSetSO test = override == null ? null : override.getTestMsgDefSetSO(mdid);
    if (test != null) return test;
    MessageDefSetSO found = null;
    for (MessageDefSetSO ds : service.getMessageDefSetSOs(mdid))
      if (ds.isActiveAt(date == null ? new Date() : date) && (messageType == null || ds.isApplicableTo(messageType))
          && (found == null || ds.getActiveFrom().after(found.getActiveFrom())))
        found = ds;
    return found;
  }
}
