/*
 * Builds a boundary string from sort criteria and a message ID. Callers get an instance from
 * QueueService.getUtility.
 */
package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageID;

public interface QcUtility
{
  public String composeBoundary(ListMessagesSortCriteria aSortingCriteria, MessageID aMsgID) throws LocException;
}
