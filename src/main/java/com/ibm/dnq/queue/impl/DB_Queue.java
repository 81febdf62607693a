/*
 * Represents one queue of an org unit and gives access to its messages. Each operation opens its
 * own DbHandler connection, delegates to the DB_MessageDao it was built with, and commits or rolls
 * back before closing. peekMessage browses on a read-only connection without locking.
 * getMessageLocked locks and reads the message in one write transaction. A message security
 * filter, obtained once at construction, is checked against the requested Action before a message
 * is returned or added.
 */
package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueModelObject;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnq.queue.Message;
import com.ibm.dnq.queue.MessageModifier;
import com.ibm.dnq.queue.QcInternal;
import com.ibm.dnq.queue.QcOrganizer;
import com.ibm.dnq.queue.QcQueue;
import com.ibm.dnq.queue.impl.db2.DbHandler;
import com.ibm.dnq.security.MessageSecFilter;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.util.DnqException;

import java.sql.Connection;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DB_Queue extends QueueModelObject implements QcQueue, QcInternal.Queue {

	/** The class name */
	private final static String CLS = DB_Queue.class.getName();

	/** The logger */
	private final static Logger LOGGER = Logger.getLogger(CLS);

	
	/**
	 * is protected access for other qc classes to use and access
	 * is available for internal use of qc
	 */
	protected final DB_MessageDao messageDao;

	private QueueSecFilter queue_sec_filter;
	
	/**
	 * Obtained from queue_sec_filter in the constructor and reused for every message check on this
	 * queue.
	 */
	private MessageSecFilter msg_sec_filter;

	
	private QcOrganizer qc_organizer; 

	
	/**
	 * qsf must be non-null because it is dereferenced here; this queue is passed to
	 * getMessageSecFilter before qc_organizer is assigned.
	 */
	public DB_Queue(OrgUnitMO orgUnitMO, QueueID queueId, DB_MessageDao msgDao, QueueSecFilter qsf, QcOrganizer qcorg) throws LocException {

		super(orgUnitMO, queueId);
		
		messageDao = msgDao;
		queue_sec_filter = qsf;
		msg_sec_filter = qsf.getMessageSecFilter(this);
		qc_organizer = qcorg;
	}


	public final QcOrganizer getOrganizer() {
		return qc_organizer;
	}
	
	
	public final MessageSecFilter getMessageSecFilter() {
		return msg_sec_filter;
	}
	
	
	public Message peekMessage(MessageID mid, com.ibm.dnq.security.Action seca) throws LocException {

		final String MTH = "peekMessage";
		LOGGER.entering(CLS, MTH);

		// Calling getClass() throws NullPointerException for a null mid or seca before any
		// database access.
		mid.getClass();
		seca.getClass();

		Message msg;
		msg = browseSelectedMessage(mid.getNumeral());

		// A null result skips the security check and is returned as null.
		if (msg != null) {
			if (!msg_sec_filter.isAllowed(msg, EnumSet.of(seca))) {
				DnqException dx = new DnqException(QueueMessages.MESSAGE_NOT_ACCESSIBLE_2, new Object[] { String.valueOf(mid.getNumeral()), seca.name() });
				com.ibm.dnp.nlsutil.LogUtil.log(LOGGER, CLS, MTH, dx);
				throw dx;
			}
		}

		LOGGER.exiting(CLS, MTH);

		return msg;
	}

    public MessageModifier getMessageLocked(MessageID mid, com.ibm.dnq.security.Action seca) throws LocException {

		if (mid == null) {
			throw new NullPointerException("MessageID");
		}
		if (seca == null) {
			throw new NullPointerException("security.Action");
		}

		final String MTH = "getMessageLocked";
		LOGGER.entering(CLS, MTH);

        // getMessage locks before reading, so the lock is already committed when the access check
        // below runs.
        MessageModifier msg = getMessage(mid.getNumeral());

		// the security check runs on the locked message; on failure the lock is released again
        if (msg != null) {
			if (!msg_sec_filter.isAllowed(msg, EnumSet.of(seca))) {
	        	try {
	        		// An unlock failure is only logged, so the access-denied exception, not the
	        		// unlock error, reaches the caller.
	        		msg.unlock();
	        	} catch (LocException e) {
					LOGGER.logp(Level.SEVERE, CLS, MTH, "cannot unlock msg '" + mid.getNumeral()
							+ "' to which the user has no access", e);
	        	}
				DnqException dx = new DnqException(QueueMessages.MESSAGE_NOT_ACCESSIBLE_2, new Object[] { String.valueOf(mid.getNumeral()), seca.name() });
				com.ibm.dnp.nlsutil.LogUtil.log(LOGGER, CLS, MTH, dx);
				throw dx;
			}
		}

		LOGGER.exiting(CLS, MTH);
		
		return msg;
    }

	/**
	 * Add message to queue
	 */
	public MessageID addMessage(Message msg, com.ibm.dnq.security.Action seca) throws LocException {
		
		if (msg == null) {
			throw new NullPointerException("Message");
		}
		if (seca == null) {
			throw new NullPointerException("security.Action");
		}

		final String MTH = "addMessage(Msg,Act)";
		LOGGER.entering(CLS, MTH);

		// -- validate that the message can be added to this queue
		if (!getOrgUnitMO().equalsMO(msg.getOrgUnitMO())) {
			DnqException dx = new DnqException(QueueMessages.INVALID_OU_CONTEXT_2, getOrgUnitMO(), msg.getOrgUnitMO());
			com.ibm.dnp.nlsutil.LogUtil.log(LOGGER, CLS, MTH, dx);
			throw dx;
		}

		// Only queues whose purpose is CREATE accept new messages.
		if (getID().getPurpose() != QueuePurpose.CREATE) {
			DnqException dx = new DnqException(QueueMessages.ADD_MESSAGE_NOT_SUPPORTED_1, getID().toStringID());
			com.ibm.dnp.nlsutil.LogUtil.log(LOGGER, CLS, MTH, dx);
			throw dx;
		}

		MessageMO mmo = msg;
		// When the message names another queue, a MessageMO bound to this queue, with the same id,
		// domain, type and local address, is built, so the filter judges the add against this
		// queue.
		if (!getID().equals(mmo.getQueueID())) {
			mmo = ModelBuilder.MO.getMessageMO(this, msg.getID(), msg.getMessageDomainMO(), msg.getMessageTypeID(), msg.getLocalAddressID());
		}

		if (!msg_sec_filter.isAllowed(mmo, EnumSet.of(seca))) {
			DnqException dx = new DnqException(QueueMessages.CREATE_MESSAGE_NOT_PERMITTED_3, getID().toStringID(), mmo.getMessageTypeID().getType(), mmo.getLocalAddressID().getAddress());
			com.ibm.dnp.nlsutil.LogUtil.log(LOGGER, CLS, MTH, dx);
			throw dx;
		}

		MessageID msgId = addMessage(msg);

		LOGGER.exiting(CLS, MTH, msgId);
		return msgId;
	}

	/**
	 * Add message to queue
	 */
	public MessageID addMessage(Message message) throws LocException {
		
		LOGGER.entering(CLS, "addMessage(Message)");

		MessageID msgId = null;
		Connection conn = null;
		try {
			conn = DbHandler.getWriteConnection();
			// The cast means only DB_Message instances can be stored; commit comes only after the
			// message, description and detail writes all succeed on this connection.
			msgId = messageDao.storeMessage(conn, (DB_Message) message, this);
			DbHandler.commitAndCloseConnection(conn);
		} catch (LocException e) {
			// Any LocException from the store undoes all rows written so far and is rethrown
			// wrapped as ADD_MESSAGE_FAILED_0, with the original as cause.
			DbHandler.rollbackAndCloseConnection(conn);
			DnqException dx = new DnqException(QueueMessages.ADD_MESSAGE_FAILED_0, e);
			com.ibm.dnp.nlsutil.LogUtil.log(LOGGER, CLS, "addMessage(Message)", dx);
			throw dx;
		} finally {
			// Runs on every path, including exceptions not caught above.
			DbHandler.ensureToCloseConnection(conn);
		}
		
		LOGGER.exiting(CLS, "addMessage(Message)");
		return msgId;
	}


	/**
	 * Browse a message with the specified message id.
	 * 
	 * @param msgId the message id to search for
	 * @return the message found
	 * @throws LocException
	 */
	 protected Message browseSelectedMessage(long msgId) throws LocException {

		final String MTH = "browseSelectedMessage";
		LOGGER.entering(CLS, MTH, msgId);

		Message msg = null;
		Connection conn = null;
		try {
			// Uses a read-only connection with no catch block, so a failing read propagates
			// unwrapped while the finally block still closes the connection.
			conn = DbHandler.getReadOnlyConnection();
			msg = messageDao.getMessageByIdWithSpecifiedQueue(conn, this, msgId);
			DbHandler.commitAndCloseConnection(conn);
		} finally {
			DbHandler.ensureToCloseConnection(conn);
		}
		LOGGER.exiting(CLS, MTH);
		return msg;
	}
	 

	/**
	 * Gets the message; locks it before it reads the data to make sure that other users cannot write to it. It
	 * automatically locks the message.
	 * 
	 * @param msgId the message id to search for
	 */
	 protected MessageModifier getMessage(long msgId) throws LocException {

		final String MTH = "getMessage";
		LOGGER.entering(CLS, MTH, msgId);

		DB_Message msg = null;
		Connection conn = null;
		try {
			// Lock and read share one write connection and commit together; if either throws, the
			// rollback also undoes the lock update.
			conn = DbHandler.getWriteConnection();
			// super.getID() scopes the lock to this queue's id.
			messageDao.lockMessageWithSpecifiedQueue(conn, super.getID(), msgId);
			msg = messageDao.getMessageByIdWithSpecifiedQueue(conn, this, msgId);
			DbHandler.commitAndCloseConnection(conn);
		} catch (LocException lx) {
			DbHandler.rollbackAndCloseConnection(conn);
			throw lx;
		} finally {
			DbHandler.ensureToCloseConnection(conn);
		}

		LOGGER.exiting(CLS, MTH);
		return msg;
	}

}
