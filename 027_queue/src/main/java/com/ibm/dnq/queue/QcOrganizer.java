package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.security.Action;

import java.util.EnumSet;
import java.util.List;

/**
 * The QcOrganizer defines a contract for getting queues and locking messages.
 */
public interface QcOrganizer {

	/**
	 * Get list of all queues.
	 * @return
	 * @throws LocException
	 */
	public List<Queue> getQueueList(EnumSet<Action> accessRights) throws LocException;
	
	/**
	 * Get queue by QueueMO.
	 * @param q
	 * @return
	 * @throws LocException
	 */
	public Queue getQueue(QueueMO q, Action accessRight) throws LocException;
	
	/**
	 * Get a new message from QueueCenter.
	 * @param m - MessageMO for the new message.
	 * @return MessageModifier
	 * @throws LocException
	 */
	public MessageModifier newMessage(MessageMO m) throws LocException;	
	
	/**
	 * Gain a lock for current user for provided message.
	 * @param m - MessageID of the message.
	 * @return  - the message lock
	 */
	public QcMessageLock getMessageLock(MessageID m) throws LocException;
	
	/**
	 * Releases lock of a locked message.
	 * @param m - MessageID of the message.
	 * @return  - a flag
	 */
	public boolean releaseLock(MessageID m) throws LocException;

	/** 
	 * Break the lock for a given message
	 * @param m - MessageMO message
	 * @return a boolean lock released
	 */
	public boolean breakLock(MessageMO m) throws LocException;
		
}
