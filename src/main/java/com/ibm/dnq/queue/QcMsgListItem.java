package com.ibm.dnq.queue;

import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.QueueMO;

//===========================================================================
/**	Wrapper for a 'queue item' of a queue. A queue 'item' has
 * <ul>
 *   <li> management information on the queue side, e.g. time of storage
 *   <li> message specific ('header') information, e.g. sender/receiver
 *   <li> message specific ('payload') information; information may not be
 *        retrievable, which is represented by {@code null} values
 * </ul>
 */
public interface QcMsgListItem
{
	/**
	 * In QcMsgListItemImpl the queue, message ID, domain ID and type ID are never null, because
	 * the constructor rejects null for each.
	 */
	QueueMO getQueueMO();

	MessageID getMessageID();

	/** Return the message domain ID assigned to this queue item.
	 * It is never {@code null}.
	 */
	MessageDomainID getMessageDomainID();

	/** Return the message type ID assigned to this queue item.
	 * It is never {@code null}.
	 */
	MessageTypeID getMessageTypeID();


	/** Retrieve general message attributes, if these have been retrieved.
	 * @return {@code null}, if not retrieved.
	 */
	MsgAttribsGeneral getGeneral();

	/**
	 * In QcMsgListItemImpl this, getGeneral and the three business getters all return null until
	 * their setter is called. Callers must check each one separately.
	 */
	QcMsgAttribsBackend getBackend();


	// business relevant attributes -----------------------------------------

	/** Retrieve DNI-FIN specific message attributes,
	 *  if these have been retrieved.
	 * @return {@code null}, if not requested.
	 */
	MsgAttribsDNIFIN getDNIFIN();

	/** Retrieve DNI-FUNDS specific message attributes,
	 *  if these have been retrieved.
	 */
	MsgAttribsDNIFUNDS getDNIFUNDS();

	/** Retrieve DNI-ENI specific message attributes,
	 *  if these have been retrieved.
	 */
	MsgAttribsDNIENI getDNIENI();

}	// interface QcMsgListItem
