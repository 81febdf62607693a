package com.ibm.dnq.queue;

import com.ibm.dnp.util.model.MessageID;

import java.util.Date;

/** Access to a Message in Queue Context.
 * Provides meta data, e.g. locks.
 */
public interface QcMessageLock
{
	/**
	 * Both QcMessage and QcMessageInfo combine this interface with MessageMO.
	 */
	MessageID getMessageID();

	boolean isLocked();

	boolean isLockedBySelf();

	String getLockOwner();

	Date getLockTime();

}	// interface QcMessageLock
