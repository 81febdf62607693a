package com.ibm.dnq.queue.impl;

import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnq.queue.QcMessageLock;

import java.util.Date;

/**
 * MessageLockImpl implements QcMessageLock.
 * It contains all necessary information needed to track the history of a
 * lock that were held on a message instance.
 */
public class MessageLockImpl implements QcMessageLock {


// STATIC
// ------
	private static final String COPYRIGHT = "Licensed materials - Property of IBM,"
	+" 5655-FIN, 5724-D96,"
	+" (C) Copyright IBM Corp. 2002, 2009  "
	+" All Rights Reserved. US Government Users Restricted Rights - "
	+"Use, duplication or disclosure restricted by GSA ADP"
	+" Schedule Contract with IBM Corp.";
	

// FIELDS
// ------

    private final MessageID message_id;
	private final QcUserIdent lock_user;
	private final Date lock_time;
	private final boolean locked_by_self;


// CONSTRUCTORS
// ------------

    /**
     * Constructs a MessageLockImpl instance from a given message id,
     * lock owner and lock timestamp.
     */
	public MessageLockImpl(MessageID msgid, QcUserIdent owner, Date ts, boolean self) {

	    // Make sure everything is OK
			msgid.getClass(); owner.getClass(); // N.P.E. required

		message_id = msgid;
		lock_user = owner;
		lock_time = ts;
		locked_by_self = self;
	}
	
// PUBLIC METHODS - required by Interface
// --------------------------------------


	/**
	 * isLocked
	 */     
	public final boolean isLocked() {
		return true;
	}

	/**
	 * isLockedBySelf
	 */ 
	public final boolean isLockedBySelf() {
		return locked_by_self;
	}
	
	/**
	 * returns the MessageID associated with the lock
	 */     
	public final MessageID getMessageID() {
		return message_id;
	}

	/**
	 * Returns the user unique identifier of the lock owner.
	 */
	public final String getLockOwner() {
		return lock_user != null ? lock_user.getNormalizedUID() : null;
	}

	/**
	 * Returns Timestamp with the lock time.
	 */     
	public final Date getLockTime() {
		return lock_time;
	}

// PUBLIC METHODS - other
// ----------------------

	/**
	 * Returns a string representation.
	 */     
	public String toString() {

		StringBuilder sb = new StringBuilder(200);

		sb.append("MessageLock")
		  .append(':').append(message_id.getNumeral())
		  .append(':');

		if (locked_by_self) {
			sb.append("self:");
		}
		sb.append(lock_user.getNormalizedUID()).append("/").append(lock_time);

		return sb.toString();
	}
	
	/**
	 * Same as <code>getLockOwner</code>.
	 */
	public final String getLockUser() {
		return getLockOwner();
	}

	/**
	 * Same as <code>isLockedBySelf</code>.
	 */	
	public final boolean isOwnedBySelf() {
		return isLockedBySelf();
	}

}
