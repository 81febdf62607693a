/*
 * Holds a fixed, in-memory result of a message search as a read-only queue. The message list given
 * at construction is what every lookup, paging and depth call reads; the DAO is used only to lock
 * a message or to run a narrower search. findMessagesWhere joins a new condition onto the stored
 * where clause with AND, asks the DAO for the matches and wraps them in a new virtual queue, so
 * repeated searches nest. getMessage is the one path that writes: it locks the chosen message in
 * its own transaction and then records the lock on the message object.
 */
package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.InstanceMO;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueIdentifier;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.queue.DnqDataAccessErrorException;
import com.ibm.dnq.queue.DnqMessageLockingException;
import com.ibm.dnq.queue.Message;
import com.ibm.dnq.queue.MessageModifier;
import com.ibm.dnq.queue.QueueMessages;
import com.ibm.dnq.queue.VirtualQueue;
import com.ibm.dnq.queue.util.jdbc.DnqTransactionHelper;
import com.ibm.dnq.queue.util.jdbc.TransactionStrategy;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.MessageSecFilter;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.util.DnqRuntimeException;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.UserTransaction;

public class DB_VirtualQueue implements VirtualQueue {

	public static final String COPYRIGHT = "Licensed materials - Property of IBM, " + "5655-FIN, 5724-D96, "
			+ "(C) Copyright IBM Corp. 2002, 2009  " + " All Rights Reserved. US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP" + " Schedule Contract with IBM Corp.";

	private static final String CLS = DB_VirtualQueue.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	private String name;
	private String whereClause;
	private List<Message> messages;
	private DB_MessageDao messageDao;
	private MessageSecFilter msg_sec_filter;

	private QueueID queue_Id;
	private OrgUnitMO orgunit_MO;

	/**
	 * When result is null an empty list is used, so the list methods see an empty queue instead of
	 * failing. The queue name is "VQ" plus this object's hash code, and the queue ID is a
	 * SEARCH/APPLICATION identifier built from that name.
	 */
	public DB_VirtualQueue(QueueID queueId, OrgUnitMO orgUnitMO, String whereClause, List<Message> result,
			DB_MessageDao msgDao, MessageSecFilter msf) throws LocException {

		orgunit_MO = orgUnitMO;

		if (result == null) {
			messages = new ArrayList<Message>();
		} else {
			messages = result;
		}

		this.whereClause = whereClause;
		this.messageDao = msgDao;
		name = "VQ" + hashCode();
		queue_Id = new QueueIdentifier(name, QueueType.SEARCH, QueuePurpose.APPLICATION);

		msg_sec_filter = msf;
	}

	public DB_VirtualQueue(QueueID queueId, OrgUnitMO orgUnitMO, String whereClause, List<Message> result,
			DB_MessageDao msgDao, QueueSecFilter qsf) throws LocException {
		// The message filter is taken from the queue filter, so qsf must not be null.
		this(queueId, orgUnitMO, whereClause, result, msgDao, qsf.getMessageSecFilter());
	}

	@Override
	public Message peekMessage(MessageID mid, Action act) throws LocException {
		// Lookup is by the message id's numeral in the cached list, and the result is null when no
		// cached message matches.
		return browseSelectedMessage(mid.getNumeral());
	}

	@Override
	public MessageModifier getMessageLocked(MessageID mid, Action act) throws LocException {
		return getMessage(mid.getNumeral());
	}

	@Override
	public MessageSecFilter getMessageSecFilter() {
		return msg_sec_filter;
	}

	/**
	 * Scans the cached list for the first message with a matching numeral and returns null if
	 * there is none. Each element is cast to DB_Message, so the list must hold only that type. The
	 * lock is written and committed in its own transaction before the in-memory owner and time are
	 * updated, so a failed commit leaves the message object unchanged.
	 */
	@Override
	public MessageModifier getMessage(long msgId) throws DnqMessageLockingException {
		if (messages == null) {
			return null;
		}

		Iterator<Message> itr = messages.iterator();
		while (itr.hasNext()) {
			DB_Message msg = (DB_Message) itr.next();
			if (msg.getID().getNumeral() == msgId) {
				UserTransaction transaction = null;
				try {
					transaction = TransactionStrategy.getTransaction();
					DnqTransactionHelper.beginTransaction(transaction);
					Date lockTime = messageDao.lockMessage(msg);
					DnqTransactionHelper.commitTransaction(transaction);
					msg.updateLock(messageDao.getCurrentUser(), lockTime);
					return msg;
				} catch (Exception e) {
					if (transaction != null) {
						try {
							// Rollback errors are only logged, so the original failure is what
							// reaches the caller.
							DnqTransactionHelper.rollbackTransaction(transaction);
						} catch (Exception exe) {
							LOGGER.log(Level.WARNING, "error while rollback transaction", exe);
						}
					}
					// Locking exceptions pass through unchanged; any other failure is wrapped in a
					// locking exception that carries the message numeral and the cause.
					if (e instanceof DnqMessageLockingException) {
						throw (DnqMessageLockingException) LogUtil.log((DnqMessageLockingException) e);
					} else {
						throw (DnqMessageLockingException) LogUtil
								.log(new DnqMessageLockingException(QueueMessages.MESSAGE_LOCK_FAILED_1, new Object[] {
										new Long(msg.getID().getNumeral()), e }));
					}
				}
			}
		}
		return null;
	}

	@Override
	public Message browseSelectedMessage(long msgId) {
		if (messages == null) {
			return null;
		}

		Iterator<Message> itr = messages.iterator();
		while (itr.hasNext()) {
			Message msg = (Message) itr.next();
			if (msg.getID().getNumeral() == msgId) {
				return msg;
			}
		}
		return null;
	}

	@Override
	public List<Message> listMessages(int startIndex, int endIndex, EnumSet<Action> actions) {
		if (startIndex < 0) {
			throw (DnqRuntimeException) LogUtil.log(new DnqRuntimeException(
					QueueMessages.STARTINDEX_CAN_NOT_BE_LESS_THAN_ZERO_1, new Object[] { new Integer(startIndex) }));
		}

		if (endIndex != -1 && startIndex >= endIndex) {
			throw (DnqRuntimeException) LogUtil.log(new DnqRuntimeException(
					QueueMessages.STARTINDEX_CAN_NOT_BE_BIGGER_THAN_ENDINDEX_2, new Object[] { new Integer(startIndex),
							new Integer(endIndex) }));
		}

		if (startIndex > messages.size() - 1) {
			throw (DnqRuntimeException) LogUtil.log(new DnqRuntimeException(
					QueueMessages.NO_MESSAGE_AT_STARTINDEX_ERROR_1, new Object[] { new Integer(startIndex) }));
		}

		if (endIndex > messages.size()) {
			throw (DnqRuntimeException) LogUtil.log(new DnqRuntimeException(
					QueueMessages.ENDINDEX_OUT_OF_RANGE_ERROR_2, new Object[] { new Integer(endIndex),
							new Integer(messages.size()) }));
		}

		List<Message> al;
		if (endIndex != -1) {
			// subList returns a view backed by messages, so any element the security filter
			// removes from it is also removed from this queue.
			al = messages.subList(startIndex, endIndex);
		} else {
			al = messages.subList(startIndex, messages.size());
		}
		try {
			msg_sec_filter.filterMessages(al, actions);
			return al;
		} catch (Exception e) {
			// Any failure in the filter, whatever its kind, is reported as a
			// missing-security-handler runtime error.
			throw (DnqRuntimeException) LogUtil.log(new DnqRuntimeException(
					QueueMessages.NO_SECURITYHANDLER_0, e));
		}
	}

	@Override
	public VirtualQueue findMessagesWhere(String whereCondition, EnumSet<Action> actions) throws LocException {
		UserTransaction transaction = TransactionStrategy.getTransaction();
		try {
			DnqTransactionHelper.beginTransaction(transaction);
			// Example: a stored clause "A=1" and a condition "B=2" give "(A=1) and (B=2)". The new
			// queue keeps this combined clause, so a further search narrows it again.
			String combinedClause = "(" + whereClause + ") and (" + whereCondition + ")";
			List<Message> messages = messageDao.findMessageWhere(orgunit_MO, combinedClause, null, msg_sec_filter,
					actions);
			DB_VirtualQueue vq = new DB_VirtualQueue(queue_Id, orgunit_MO, combinedClause, messages, messageDao,
					msg_sec_filter);
			return vq;
		} catch (DnqSecurityException e) {
			LogUtil.log("error while finding messages, please see following trace for more detail", e);
			return null;
		} finally {
			// The commit runs on success and on failure alike, and commit errors are only logged.
			try {
				DnqTransactionHelper.commitTransaction(transaction);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "error while committing transaction", e);
			}
		}
	}

	@Override
	public boolean isEmpty() {
		return messages.isEmpty();
	}

	@Override
	public Message browseMessage(int index) {
		return (Message) messages.get(index);
	}

	@Override
	public MessageID addMessage(Message message, Action seca) throws LocException {
		LocException lx;
		lx = new LocException(QueueMessages.ADD_MESSAGE_NOT_SUPPORTED_1, new Object[] { this });
		com.ibm.dnp.nlsutil.LogUtil.log(LOGGER, CLS, "addMessage", lx);
		throw lx;
	}

	public String toString() {
		return orgunit_MO.toString() + "/" + queue_Id.toStringID();
	}

	public boolean equalsMO(QueueMO que) {
		if (que == null)
			return false;
		// Equal only when both the generated queue ID and the org unit match.
		return queue_Id.equals(que.getID()) && orgunit_MO.equalsMO(que.getOrgUnitMO());
	}

	public QueueID getID() {
		return queue_Id;
	}

	public InstanceID getInstanceID() {
		return orgunit_MO.getInstanceID();
	}

	public InstanceMO getInstanceMO() {
		return orgunit_MO.getInstanceMO();
	}

	public OrgUnitID getOrgUnitID() {
		return orgunit_MO.getID();
	}

	public OrgUnitMO getOrgUnitMO() {
		return orgunit_MO;
	}

	@Override
	public int getEstimatedDepth() throws DnqDataAccessErrorException {
		// Counts the cached list without querying the database, so messages stored after the
		// search are not included.
		return messages.size();
	}

	/**
	 * Returns the cached message with the given numeral without taking a lock, or null when none
	 * matches.
	 */
	MessageModifier getMessage(long id, QueueSecFilter qsf) throws DnqMessageLockingException,
			DnqDataAccessErrorException {
		for (Message m : messages) {
			if (m.getID().getNumeral() == id) {
				DB_Message msg = (DB_Message) m;
				return msg;
			}
		}
		return null;
	}
}
