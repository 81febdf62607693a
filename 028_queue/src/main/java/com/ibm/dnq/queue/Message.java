/*
 * Read-only view of a queued message that adds the payload, work folder, external id, direction,
 * remote address, session id and sequence numbers to what QcMessage exposes.
 */
package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageDirection;

public interface Message extends QcMessage
{
  public String getPayload() throws LocException;
  public String getWorkFolder() throws LocException;
  public byte[] getExternalId();
  public String getDescription() throws LocException;
  public MessageDirection getDirection();
  public MessageAddressID getRemoteAddressID();
  public boolean isLastChangingUserSelf();
  /**
   * These three getters return boxed Integers, so callers must allow for null.
   */
  public Integer getSessionId();
  public Integer getInputSequenceNumber();
  public Integer getOutputSequenceNumber();
}
