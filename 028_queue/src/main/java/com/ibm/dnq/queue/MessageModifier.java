/*
 * Writable form of Message: the setters take new header values, the payload, the routing status
 * and the work folder. update() and unlock() are the only members here that declare LocException,
 * alongside the update-named pairs for message type and local address.
 */
package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnq.util.RoutingStatus;

import java.math.BigDecimal;
import java.util.Date;

public interface MessageModifier extends Message {
  /**
   * No setter declares LocException, so any checked failure for a change can only surface here or
   * in unlock().
   */
  public void update() throws LocException;
  public void setPayload(String aPayload);

  public void setAmount(BigDecimal aAmount);
  public void setApplicationReference(String aAppRef);
  public void setCurrency(String aCurrency);
  public void setPriority(String aPriority);
  public void setRemoteAddress(String aRemoteAddr);
  public void setSessionId(Integer aSessionId);
  public void setValueDate(Date aValueDate);
  public void setInputSequenceNumber(Integer aSeqNum);
  public void setOutputSequenceNumber(Integer aSeqNum);
  public void unlock() throws LocException;
  public void setWorkFolder(String aWorkFolder);
  public void setRoutingRequired(RoutingStatus aNeedsFormatting);
  public void setExternalId(byte[] aExternalId);
  /**
   * Neither method takes an argument, so the caller cannot pass which user is recorded as the
   * changing user.
   */
  public void updateChangingUser();
  public void clearChangingUser();
  public void setUnits(BigDecimal aUnits);
  public void setSecurityID(String aSecurityID);
  public void setSecurityStandard(String aSecurityStandard);
  public void setOrderReference(String aOrderRef);
  /**
   * Takes a primitive boolean, so unlike the Integer setters it cannot be given null.
   */
  public void setPossibleDuplicate(boolean aPossibleDup);
  public void setCaseId(String aCaseId);
  public void setCaseCreator(String aCaseCr);
  public void setDescription(String aDescription);
  public void setDirection(MessageDirection aDirection);

  //Update method which contains update action on MessageType
  public void updateMessageType(String aMessageType);
  /**
   * Each of these update-named methods has its own matching getter, unlike the plain setters
   * above, which have none.
   */
  public String getUpdatedMessageType();
  
  public void updateLocalAddress(String aLocalAddress);
  public String getUpdatedLocalAddress();
}
