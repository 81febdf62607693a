package com.ibm.dnq.queue;

import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnp.util.model.MessageMO;

/** Access to a Message in Queue Context.
 */
public interface QcMessageInfo extends MessageMO, QcMessageLock
{
	// message meta data

	MessageAddressID getRemoteAddressID();

	/**
	 * Lock and message ID access come from QcMessageLock; this interface adds message meta data
	 * and payload.
	 */
	MessageDirection getDirection();

	boolean isLastChangingUserSelf();

	String getHeader();

	// message payload

	String getPayload();

	byte[] getExternalID();

}	// interface QcMessageInfo
