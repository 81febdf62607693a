/*
 * Persists and reads queue messages and their per-user locks. Each SQL step is delegated to
 * DbHandler.msgDao, always on a Connection the caller supplies, so commit and rollback stay with
 * the caller. storeMessage inserts the message row first, because the numeric id it returns keys
 * the description row and the domain-specific detail row written after it. updateMessage follows
 * the same order for an existing message. lockMessageByID takes the lock for the user held in
 * user_identity. When that update does not hit exactly one row, it runs further queries to report
 * why.
 */
package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.queue.QcMessageLock;
import com.ibm.dnq.queue.QcQueue;
import com.ibm.dnq.queue.impl.db2.DbHandler;
import com.ibm.dnq.queue.impl.db2.MsgParseUtil;
import com.ibm.dnq.util.DnqException;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps no state of its own besides the user passed to DaoBase, and every method works only on the
 * connection it is given.
 */
public class DB_MessageDao extends DaoBase {

	/** The class name */
	private static final String CLS = DB_MessageDao.class.getName();

	/** The logger */
	private static final Logger LOGGER = Logger.getLogger(CLS);


	protected DB_MessageDao(QcLiveUserIdent user) {
		super(user);
	}


	/**
	 * Returns the id produced by the message insert, wrapped as a MessageID. If a later
	 * description or detail insert throws, the message row is already written on con, and only the
	 * caller's rollback removes it.
	 */
	public MessageID storeMessage(Connection con, DB_Message message, QcQueue queue) throws LocException {

		final String MTH = "storeMessage";
		LOGGER.entering(CLS, MTH);
		
		//retrieve id
		long lMsgId = DbHandler.msgDao.insertMessage(con, queue, message);
		MessageID msgId = ModelBuilder.ID.getMessageID(lMsgId);
		
		//write msg desc
		setDescription(con, message, lMsgId);

		//write message details
		MessageDomains domain = MsgParseUtil.getMsgDomEnum(message.getMessageDomainID().getName());
		switch (domain) {
			case DNIFIN:
				DbHandler.msgDao.insertMessageDetailsFin(con, message, lMsgId);
				break;
			case DNIFUNDS:
				DbHandler.msgDao.insertMessageDetailsFunds(con, message, lMsgId);
				break;
			case DNIENI:
				DbHandler.msgDao.insertMessageDetailsEni(con, message, lMsgId);
				break;
		}

		LOGGER.exiting(CLS, MTH);
		return msgId;
	}

	/**
	 * Expects a message that is already stored, since its numeric id comes from getID(). The
	 * description is rewritten only if it was loaded, so an unloaded description is left untouched
	 * in the database.
	 */
	public void updateMessage(Connection con, DB_Message message) throws LocException {

		final String MTH = "updateMessage";
		LOGGER.entering(CLS, MTH);

		long msgId = message.getID().getNumeral();
		if (message.isDescriptionLoaded()) {
			setDescription(con, message, msgId);
		}
				
	    //update message
		int records = DbHandler.msgDao.updateMessage(con, message);
		if(records == 0){
			DnqException dx = new DnqException(QueueMessages.MESSAGE_NOT_FOUND_1, new Object[] { String.valueOf(msgId) });
			com.ibm.dnp.nlsutil.LogUtil.log(LOGGER, CLS, MTH, dx);
			throw dx;
		}

		//update details
		MessageDomains domain = MsgParseUtil.getMsgDomEnum(message.getMessageDomainID().getName());
		switch (domain) {
			case DNIFIN:
				DbHandler.msgDao.updateMessageDetailsFin(con, message);
				break;
			case DNIFUNDS:
				DbHandler.msgDao.updateMessageDetailsFunds(con, message);
				break;
			case DNIENI:
				DbHandler.msgDao.updateMessageDetailsEni(con, message);
				break;
		}

		LOGGER.exiting(CLS, MTH);

    }


	/**
	 * Chooses update or insert by asking the database. A stored message whose description lookup
	 * returns non-null is updated; a new message, or a stored one whose lookup returns null, gets
	 * an insert. A null description is skipped entirely, so it never clears an existing one.
	 */
	private void setDescription(Connection con, DB_Message message, long msgId) throws LocException {

		final String MTH = "setDescription";
		LOGGER.entering(CLS, MTH);

		if (message.getDescription() == null){
			LOGGER.logp(Level.FINEST, CLS, MTH, "Message desc is null");
			return;
		}

		if (message.isMessageStored() && getDescription(con, message) != null) {
			DbHandler.msgDao.updateDescription(con, message.getDescription(), msgId);
		} else {
			DbHandler.msgDao.insertDescription(con, message.getDescription(), msgId);
		}

		LOGGER.exiting(CLS, MTH);
	}


	/**
	 * For a message not yet stored, logs a warning and returns null without a query; otherwise
	 * returns whatever the DAO reads for the numeric id, and setDescription treats a null result
	 * as no description row.
	 */
	protected String getDescription(Connection con, DB_Message msg) throws LocException {

		final String MTH = "getDescription";
		LOGGER.entering(CLS, MTH);

		if (!msg.isMessageStored()) {
			LOGGER.logp(Level.WARNING, CLS, MTH, "Cannot update description of a message which is not yet stored.");
			return null;
		}

		String sDescr;
		sDescr = DbHandler.msgDao.getDescription(con, msg.getID().getNumeral());

		LOGGER.exiting(CLS, MTH);
		return sDescr;
	}
	

	/**
	 * Reads the payload by numeric message id; an unstored message yields null after a warning,
	 * with no database call.
	 */
	protected String getPayloadAsString(Connection con, DB_Message msg) throws LocException {

		final String MTH = "getPayloadAsString";
		LOGGER.entering(CLS, MTH);

		if (!msg.isMessageStored()) {
			LOGGER.logp(Level.WARNING, CLS, MTH, "Cannot get payload of a message which is not yet stored.");

			return null;
		}

		String sPayload = DbHandler.msgDao.getPayload(con, msg.getID().getNumeral());

		LOGGER.exiting(CLS, MTH);
		return sPayload;
	}


	/**
	 * Same pattern as the payload read, for the header text.
	 */
	protected String getHeaderAsString(Connection con, DB_Message msg) throws LocException {

		final String MTH = "getHeaderAsString";
		LOGGER.entering(CLS, MTH);

		if (!msg.isMessageStored()) {
			LOGGER.warning("Cannot get header of a message which is not yet stored.");

			return null;
		}

		String sHeader = DbHandler.msgDao.getHeader(con, msg.getID().getNumeral());
		
		LOGGER.exiting(CLS, MTH);
		return sHeader;
	}


	public DB_Message getMessageByIdWithSpecifiedQueue(Connection con, QueueMO queueMO, long msgId) throws LocException {

		final String MTH = "getMessageByIdWithSpecifiedQueue";
		LOGGER.entering(CLS, MTH);

		DB_Message msg = DbHandler.msgDao.getMessage(con, queueMO, msgId, this);

		LOGGER.exiting(CLS, MTH);
		return msg;
	}


	/**
	 * Queries the lock state of msgid together with this DAO's user identity.
	 */
	public QcMessageLock getMessageLock(Connection con, MessageID msgid) throws LocException {

		final String MTH = "getMessageLock";
		LOGGER.entering(CLS, MTH);

		QcMessageLock lock = DbHandler.msgDao.getMessageLock(con, msgid, user_identity);

		LOGGER.exiting(CLS, MTH);
		return lock;
	}


	public void unlockMessage(Connection con, DB_Message message) throws LocException {

		final String MTH = "unlockMessage(msg)";
		LOGGER.entering(CLS, MTH);

		if (!message.isMessageStored()) {
			LOGGER.warning("Cannot unlock a message which is not yet stored.");
		}
		// The changed-row count is only logged on exit; zero rows is not treated as an error here.
		int iRowsChanged = DbHandler.msgDao.unlockMessage(con, message.getID());

		LOGGER.exiting(CLS, MTH, iRowsChanged);
	}

	/**
	 * Lock the message with specified message id
	 * 
	 * @param con internal use only
	 * @param queueId specify which queue the message located in
	 * @param msgid specify which message you want to modify
	 * @return time when the message was locked
	 * @throws LocException
	 */
	 protected Date lockMessageWithSpecifiedQueue(Connection con, QueueID queueId, long msgid) throws LocException {
		
		// Rejects a null queue up front, so lockMessageByID always has a queue for its lock update
		// and its on-queue check.
		if(queueId == null) {
			 throw new NullPointerException("QueueID");
		}
		 
		return lockMessageByID(con, queueId, msgid);
		
	 }

	/**
	 * Lock the message with specified message id.
	 * Only the user who holds the lock on a message can modify the message.
	 * Multiple users can browse a message, but only one person can obtain the lock and work with the message.
	 * 
	 * @param queueId specify which queue the message is located in
	 * @param midnum which message you want to modify
	 * @return time when the message was locked
	 */	
	 private Date lockMessageByID(Connection con, QueueID queueId, long midnum) throws LocException {

		final String MTH = "lockMessageByID";
		LOGGER.entering(CLS, MTH);

		// The normalized UID is the user value handed to the lock update.
		final String _user = user_identity.getNormalizedUID();
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.logp(Level.FINEST, CLS, MTH, "user:" + _user + " is trying to lock message:" + midnum);
		}

		// Taken once before the update, so the value passed with the lock and the value returned
		// to the caller are the same instant.
		Timestamp lockTime = new Timestamp(System.currentTimeMillis());

		// Stays true only while an exception coming from a DAO call should be wrapped as a lock
		// failure. It is cleared just before each of the three explicit throws below, so those
		// reach the caller unchanged.
		boolean wrapx = true;
		try{
			int iRowsUpdated = DbHandler.msgDao.lockMessage(con, _user, lockTime, midnum, queueId);

			// Any count other than one means the lock was not taken, and the queries below work
			// out why. Example: A tries to lock message 42 while B holds it, 0 rows update,
			// getLockingUser returns B, and A gets MESSAGE_LOCKED_BY_OTHER_USER_2 with 42 and B's
			// UID.
			if (iRowsUpdated != 1) {
				LOGGER.logp(Level.FINE, CLS, MTH, "msg not locked [id][rows updated]", new Object[] { midnum, iRowsUpdated });

				// -- find out why not
				QcUserIdent lockingUser = DbHandler.msgDao.getLockingUser(con, queueId, midnum);
				LOGGER.logp(Level.FINE, CLS, MTH, "msg locked by user [user]", lockingUser);

				// If no locking user is found, or the caller itself holds the lock, control falls
				// through to the queue check.
				if ((lockingUser != null) && (!user_identity.isSameUser(lockingUser))) {
					wrapx = false;
					DnqException dx = new DnqException(QueueMessages.MESSAGE_LOCKED_BY_OTHER_USER_2, new Object[] { String.valueOf(midnum), lockingUser.getNormalizedUID() });
					com.ibm.dnp.nlsutil.LogUtil.log(LOGGER, CLS, MTH, dx);
					throw dx;
				}
				// -- user is correct so something unpredictable happened
				if (queueId != null) {
					// If the message has left this queue, the error names the queue and its type
					// char; otherwise the generic lock failure below is raised.
					Boolean fIsStillOnQ = DbHandler.msgDao.isMessageOnQueue(con, queueId, midnum);
					if (!fIsStillOnQ) {
						wrapx = false;
						DnqException dx = new DnqException(QueueMessages.MSG_NO_LONGER_ON_QUEUE_3, new Object[] { String.valueOf(midnum), queueId.getName(), queueId.getType().getTypeChar() });
						com.ibm.dnp.nlsutil.LogUtil.log(LOGGER, CLS, MTH, dx);
						throw dx;
					}
				}
				wrapx = false;
				DnqException dx = new DnqException(QueueMessages.MESSAGE_LOCK_FAILED_1, new Object[] { String.valueOf(midnum) });
				com.ibm.dnp.nlsutil.LogUtil.log(LOGGER, CLS, MTH, dx);
				throw dx;
			}
		} catch (LocException e) {
			LocException lx = e;
			// Example: getLockingUser throws while wrapx is still true, so the caller sees
			// MESSAGE_LOCK_FAILED_1 for midnum with the original exception as cause.
			if (wrapx) {
				// wrap the exception as a lock failure
				lx = new DnqException(QueueMessages.MESSAGE_LOCK_FAILED_1, new Object[] { String.valueOf(midnum) }, e);
				com.ibm.dnp.nlsutil.LogUtil.log(LOGGER, CLS, MTH, lx);
			}
			throw lx;
		}

		LOGGER.exiting(CLS, MTH);
		return lockTime;

	}

}
