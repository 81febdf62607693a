package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageID;

public interface QcInternal
{
	/** Internal Interface for a message queue.
	 */
	public static interface Queue
	{
		/**
		 * Unlike QcQueue.addMessage, this variant takes no access right argument.
		 */
		MessageID addMessage
			(Message  message)
			throws LocException;

	}	// Queue


	/** Internal Interface for an organizer instance ({@link QcOrganizer}).
	 */
	public static interface Organizer
	{
		void setBatchSize
			(int batchSize);

	}	// Organizer

}
