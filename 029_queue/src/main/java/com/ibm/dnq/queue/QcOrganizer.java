/*
 * Interface for the queue operations of one org unit: it resolves single queues by model object or
 * ID, creates and locks messages, lists queue information, lists and counts messages of a queue,
 * validates listing criteria, runs header actions over many messages, and reads a single message.
 * Every queue-level call takes the QueueMO plus Action values, and each operation other than getOU
 * and getSecFilter may throw LocException.
 */
package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.util.QueueFamilyInfo;
import com.ibm.dnq.util.QueueInfo;

import java.util.EnumSet;
import java.util.List;

public interface QcOrganizer
{
	// operations independent from other queue

	OrgUnitMO getOU();
	
	/**
	 * Together with getOU, this mirrors the two arguments that QueueService.getOrganizer takes.
	 */
	QueueSecFilter getSecFilter();

	/**
	 * Takes the queue as a model object; the overload below takes only its QueueID, and both also
	 * take the Action to apply.
	 */
	QcQueue getQueue
		(QueueMO   queueMO,
		 Action    accessRight)
			throws LocException;

	QcQueue getQueue
		(QueueID   queueID,
		 Action    accessRight)
			throws LocException;

	// operations on message level

	MessageModifier newMessage
		(MessageMO  msgMO)
			throws LocException;

	/**
	 * Looked up by MessageID alone, without naming the queue.
	 */
	QcMessageLock getMessageLock
		(MessageID messageID)
			throws LocException;

	/**
	 * Takes a MessageID and reports the outcome as a boolean, while breakLock below takes the
	 * whole MessageMO.
	 */
	boolean releaseLock
		(MessageID messageID)
			throws LocException;

	boolean breakLock
		(MessageMO  mo)
			throws LocException;

//	------------------------------------------------------------------
//	org unit specific methods

	/** Lists the queue information of this org unit for the given rights,
	 * created by the given factory.
	 */
	<QI extends QueueInfo>
	List<QueueFamilyInfo<QI>> listQueueInfo
		(EnumSet<Action>              seRights,
		 QueueInfo.Factory<? extends QI> factory)
			throws LocException;

//	------------------------------------------------------------------
//	queue specific methods

	QcListMessagesResult listMessages
		(QueueMO                       queueMO,
		 Action                        generalCategory,
		 EnumSet<Action>               outputContent,
		 ListMessagesFilterCriteria  filterValues,
		 ListMessagesSortCriteria    sortValues,
		 ListMessagesPageSpec         pageSpec)
			throws LocException;

	/**
	 * Takes the same filter type as listMessages, but a set of rights instead of output content,
	 * and no sort or page spec.
	 */
	int countMessages
		(QueueMO                      queueMO,
		 Action                       generalCategory,
		 EnumSet<Action>              seRights,
		 ListMessagesFilterCriteria filterValues)
			throws LocException;

//	------------------------------------------------------------------
//	validation methods

	public void validateFilter
		(QueueMO                      queueMO,
		 ListMessagesFilterCriteria filterCriteria)
			throws LocException;

	/**
	 * Receives the same sort criteria type that listMessages takes.
	 */
	public void validateSorting
		(QueueMO                    queueMO,
		 ListMessagesSortCriteria sortCriteria)
			throws LocException;

	/**
	 * Receives the sort criteria alongside the page spec, so the page spec is validated with the
	 * sorting in view.
	 */
	public void validatePageSpec
		(QueueMO                     queueMO,
		 ListMessagesSortCriteria  sortCriteria,
		 ListMessagesPageSpec      pageSpec)
			throws LocException;

	//--------------------------------------------------------------------
	// section operations on multiple messages

	public BatchSummary execHeaderActionBatch
		(QueueMO                    queueMO,
		 Action                     seRights,
		 Action                     category,
		 HeaderActionVisitor        headerAction,
		 BatchTracker               tracker)
		 	throws LocException;

	//--------------------------------------------------------------------

	//	access to a single message
	QcMessageInfo accessMessage
		(QueueMO             queue,
		 MessageID           messageID,
		 Action              category,
		 Action              seRights,
		 boolean             alwaysLoad,
		 boolean             withPayload,
		 boolean             withExtID)
		 	throws LocException;

}	// interface QcOrganizer
