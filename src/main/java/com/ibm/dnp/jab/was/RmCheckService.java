package com.ibm.dnp.jab.was;

import com.ibm.dnp.jab.common.RmCheckResult;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.services.PermanentService;

/**
 * Checks the RM authorisations between an own and a correspondent BIC.
 */
public interface RmCheckService extends PermanentService
{
  /**
   * @param ownBic8 own BIC (8 characters)
   * @param corBic8 correspondent BIC (8 characters)
   * @param toSend true for a message to send, false for a received one
   * @param service network service, e.g. "swift.fin" or a FIN copy service
   * @param msgType message type, e.g. "fin.103" or "pacs.008.001.02"
   * @return passed when an enabled authorisation covers the message; one in trial phase fails with
   *         stage 'T'; an unknown FIN copy service fails with isUnknownFINCopy
   */
  RmCheckResult checkRM(String ownBic8, String corBic8, boolean toSend, String service, String msgType)
    throws LocException;
}
