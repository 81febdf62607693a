/* Stand-in for the message-standards engine (not the product): supplies a test definition set that overrides the
   active one of a domain. */
package com.ibm.dni.msgstds.ibmapi;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageDomainID;

public interface ActivationOverride
{
  MessageDefSetSO getTestMsgDefSetSO(MessageDomainID mdid) throws LocException;
}
