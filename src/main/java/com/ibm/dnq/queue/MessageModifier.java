package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnq.util.RoutingStatus;

import java.math.BigDecimal;
import java.util.Date;

/**
 * allows to modify message details with "update" by a temporary copy of MessageAccess
 *
 */

public interface MessageModifier extends Message {

    /**
     * store the modified data
     * @throws LocException
     */
    public void update() throws LocException;

    /**
     * All setters change only this temporary copy; nothing is stored until update() is called, so
     * a modifier dropped without update() leaves the message unchanged.
     */
    public void setHeader(String header);

    /**
     * The payload is written here without a LocException, while reading it through getPayload can
     * throw one.
     */
    public void setPayload(String payload);

    public void setAmount(BigDecimal amount);

    public void setApplicationReference(String appRef);

    public void setCurrency(String currency);

    public void setPriority(String priority);

    public void setRemoteAddress(String remoteAddr);

    public void setSessionId(Integer sessionId);

    public void setValueDate(Date valueDate);

    public void setInputSequenceNumber(Integer isn);

    public void setOutputSequenceNumber(Integer osn);

    /**
     * Releases the lock held by this modifier. setDirection is only allowed while the changer
     * still holds the lock, so set the direction before unlocking.
     */
    public void unlock() throws LocException;
    
    /**
     * Set the work folder (make sure to create directory first)
     *
     * @param newWorkFolder
     */
    public void setWorkFolder(String newWorkFolder);

    /**
     * Set header encoding
     */
    public void setHeaderEncoding(int newHeaderEncoding);
    
    /**
     * Set this message for routing after modifying the message
     */
    public void setRoutingRequired(RoutingStatus routingRequired);
    
    /**
     * Sets a blob of data as unique external Id attached to the message.
     *
     * @param externalId new value
     */
    public void setExternalId(byte[] externalId);

    /** Set the changing user to be the session user */
    public void updateChangingUser();
    
    /** Clear the session user field on this message */
    public void clearChangingUser();

    /** store units associated with a security in cd ip_message */
    public void setUnits(BigDecimal units);

    /** store security id in cd ip_message */
    public void setSecurityID(String securityId);
    
    /** store security standard in cd ip_message */
    public void setSecurityStandard(String securityStandard);
    
    /** store order reference in cd ip_message */
    public void setOrderReference(String orderReferenceNr);
    
    /** Store if this message coud be a duplicate or not */
    public void setPossibleDuplicate(boolean poossibleDuplicate);
    
    /** Set a caseId for the message */
    public void setCaseId(String createCase);
    
    /** Set CaseCreator for the message */
    public void setCaseCreator(String createCaseCreatedBy);

    /** Store a cd ip_message.mr_system; takes the same value as returned by getDescription */
    public void setDescription(String desc);
    
    /**
     * Tries to set the message direction for a message. Not all directions are 
     * allowed for each message. Standard validation rules apply. This is only allowed 
     * if the message is still locked be the changer 
     */
	public void setDirection(MessageDirection messageDirection);
	
	/**
	 * Update of message type which is used temporarily for formatting messages in the queue
	 * client applications.
	 * 
	 * @param messageType
	 */
	public void updateMessageType(String messageType);
	
	/**
	 * Counterpart of updateMessageType. The value is used temporarily for formatting in queue
	 * client applications.
	 */
	public String getUpdatedMessageType();
	
	/**
	 * Update of message's local address which is used temporarily for adapting display in 
	 * the queue client applications
	 * 
	 * @param queueName
	 */
	public void updateLocalAddress(String queueName);
	
	/**
	 * Counterpart of updateLocalAddress. The value is used temporarily to adapt the display in
	 * queue client applications.
	 */
	public String getUpdatedLocalAddress();
}
