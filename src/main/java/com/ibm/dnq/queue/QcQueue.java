/*
 * Queue model object that links back to its organizer and security filter; peeking, locking and
 * adding messages each take an Action.
 */
package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.MessageSecFilter;

//===========================================================================
public interface QcQueue extends QueueMO
{
	QcOrganizer getOrganizer();

	MessageSecFilter getMessageSecFilter();

	Message peekMessage
		(MessageID  messageID,
		 Action     accessRight)
		 	throws LocException;

	/**
	 * Returns a MessageModifier for the locked message, whereas peekMessage returns a plain
	 * Message.
	 */
	MessageModifier getMessageLocked
		(MessageID  messageID,
		 Action     accessRight)
		 	throws LocException;

	MessageID addMessage
		(Message  msg,
		 Action   accessRight)
		  	throws LocException;

}	// interface QcQueue
