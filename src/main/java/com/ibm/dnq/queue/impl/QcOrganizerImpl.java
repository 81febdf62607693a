/*
 * Gives one organizational unit database-backed access to its queues and messages, using a queue
 * topology and a message DAO. Most public operations follow the same path: reject null arguments
 * and queues from another OU, check the requested queue action with the queue security filter,
 * then build a fresh clerk, feed it through its provide methods and call one operation on it. The
 * lock methods instead open a DbHandler connection themselves, commit after a successful step,
 * roll back on a LocException and always close the connection in a finally block. The OU, security
 * filter and live user identity go to every clerk, while the topology goes only to the queue-list
 * and find clerks and the DAO only to queues and new messages. The custom batch size is the only
 * state a caller can change after construction.
 */
package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.queue.BatchSummary;
import com.ibm.dnq.queue.BatchTracker;
import com.ibm.dnq.queue.BatchTrackerImpl;
import com.ibm.dnq.queue.FindMessageCriteria;
import com.ibm.dnq.queue.FindMessageResultItem;
import com.ibm.dnq.queue.HeaderActionVisitor;
import com.ibm.dnq.queue.ListMessagesFilterCriteria;
import com.ibm.dnq.queue.ListMessagesPageSpec;
import com.ibm.dnq.queue.ListMessagesSortCriteria;
import com.ibm.dnq.queue.MessageModifier;
import com.ibm.dnq.queue.QcInternal;
import com.ibm.dnq.queue.QcListMessagesResult;
import com.ibm.dnq.queue.QcMessageInfo;
import com.ibm.dnq.queue.QcMessageLock;
import com.ibm.dnq.queue.QcQueue;
import com.ibm.dnq.queue.impl.db2.DbHandler;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.MessageSecFilter;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.util.DnqException;
import com.ibm.dnq.util.QueueFamilyInfo;
import com.ibm.dnq.util.QueueInfo;

import java.sql.Connection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DNQ Organizer implementation 
 * backed by the database.
 *
 */
public class QcOrganizerImpl extends AbstractQcOrganizer implements QcInternal.Organizer {
	
//	------------------------------------------------------------------------
	//	private static final fields
//	------------------------------------------------------------------------
	
	/**
	 * Canonical name of this class
	 */
	private static final String CLS = QcOrganizerImpl.class.getName();
	
	/**
	 * Logger instance
	 */
	private static final Logger LOGGER = Logger.getLogger(CLS);
	
//	------------------------------------------------------------------------
	//	protected fields
//	------------------------------------------------------------------------

	/**
	 * The queue topology
	 */
	protected QueueTopo queueTopology;
	
	/**
	 * DAO for message queue access
	 */
	protected final DB_MessageDao messageDao;
	
	/**
	 * Custom batch size for execBatch operation. <br>
	 * If set to zero (default), a good batch size will be found internally.
	 */
	protected int customBatchSize = 0;
	
//	------------------------------------------------------------------------
	//	public constructor
//	------------------------------------------------------------------------
	
	/**
	 * Public constructor
	 * 
	 * @param oumo The organizational unit for the organizer
	 * @param seco Queue security filter for the organizer
	 * @param luid Live user identity for the organizer
	 * @param qtopo Queue topology for the organizer
	 * @param mdao  DAO for message queue access
	 */
	public QcOrganizerImpl( OrgUnitMO oumo, QueueSecFilter seco, QcLiveUserIdent luid, 
							QueueTopo qtopo, DB_MessageDao mdao) {
		// organizationalUnit, queSecurityFilter and liveUserIdentity, which the methods below
		// read, are not declared here and so come from AbstractQcOrganizer.
		super(oumo, seco, luid);
		// Rejecting nulls at construction lets every later method use the topology and the DAO
		// without checking them again.
		if (qtopo == null) {
			throw new NullPointerException("QueueTopo");
		}
		if (mdao == null) {
			throw new NullPointerException("DB_MessageDao");
		}
		
		this.queueTopology = qtopo;
		this.messageDao = mdao;
	}
	
	/**
	 * Sets the batch size for the {@link #execHeaderActionBatch} operation.
	 * A value greater than zero overrides the internally chosen batch size.
	 * 
	 * @param bs The batch size
	 */
	public final void setBatchSize( int bs) {
		// No range check is made here; execHeaderActionBatch passes the value on only when it is
		// above zero, so setBatchSize(-5) behaves like setBatchSize(0) and leaves the clerk's own
		// batch size in place.
		customBatchSize = bs;
	}

//	------------------------------------------------------------------------
	//	interface Organizer
//	------------------------------------------------------------------------	
	
	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcInternal.Organizer#getQueue(com.ibm.dnp.util.model.QueueMO, com.ibm.dnq.security.Action)
	 */
	public QcQueue getQueue( QueueMO quemo, Action seca) throws LocException {
		if (quemo == null) {
			throw new NullPointerException("QueueMO");
		}
		if (seca == null) {
			throw new NullPointerException("security.Action");
		}
		// The queue must belong to the OU this organizer serves; comparing the MOs stops a caller
		// from using one organizer for another unit's queues.
		if (! this.organizationalUnit.equalsMO(quemo.getOrgUnitMO())) {
			throw new IllegalArgumentException("QueueMO for wrong OU '" + 
											   quemo.getOrgUnitID().getName() +   
											   "', expected '" + 
											   this.organizationalUnit.getID().getName() +
											   "'");
		}
		
		final String MTH = "getQueue";
		LOGGER.entering(CLS, MTH, quemo.getID().getName());
		
		// Check if the queue exists
		QueueMO mqmo = this.queueTopology.getQueueByName(quemo.getOrgUnitID(), quemo.getID().getName());
		// The topology lookup is by name, but a queue found under that name with a different
		// purpose is also reported as not existing, so both name and purpose must match.
		if ((mqmo == null) || (mqmo.getID().getPurpose() != quemo.getID().getPurpose())) {
			DnqException dx = new DnqException(  QueueMessages.QUEUE_NOT_EXIST_1, 
					                             new Object[] { quemo.getID().toStringID() });
			LogUtil.log(LOGGER, CLS, MTH, dx);
			throw dx;
		}		
		
		// Check if the queue is accessible
		if (! this.queSecurityFilter.isAllowed(quemo, EnumSet.of(seca))) {
			// Existence is checked before permission, so a caller without rights still gets "not
			// exist" for a missing queue rather than "not accessible".
			DnqException dx = new DnqException(  QueueMessages.QUEUE_NOT_ACCESSABLE_1, 
                                                 new Object[] { quemo.getID().toStringID() });
			LogUtil.log(LOGGER, CLS, MTH, dx);
			throw dx;
		}		
		
		// The queue is built from the caller's queue ID, not from the topology entry, and receives
		// this organizer so that it can call back into it.
		QcQueue result = new DB_Queue( this.organizationalUnit, 
									   quemo.getID(), 
									   this.messageDao, 
									   this.queSecurityFilter, 
									   this ); 		
		LOGGER.exiting(CLS, MTH, result);
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcInternal.Organizer#newMessage(com.ibm.dnp.util.model.MessageMO)
	 */
	public MessageModifier newMessage( MessageMO msgmo) throws LocException {
		final String MTH = "newMessage";
		LOGGER.entering(CLS, MTH);
		
		// Unlike most operations here, this method makes no null or security check; the message is
		// created with MessageID.NEW_MESSAGE as its ID and given the shared DAO.
		MessageModifier result = new DB_Message(msgmo, MessageID.NEW_MESSAGE, this.messageDao);
		LOGGER.exiting(CLS, MTH);
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcInternal.Organizer#getMessageLock(com.ibm.dnp.util.model.MessageID)
	 */
	@Override
	public QcMessageLock getMessageLock( MessageID msgid) throws LocException {
		final String MTH = "getMessageLock";
		LOGGER.entering(CLS, MTH);
		
		QcMessageLock lock = null;		
		
		Connection conn = null;
		try {
			// Reading the lock only needs a read-only connection, so no write transaction is
			// opened.
			conn = DbHandler.getReadOnlyConnection();	// read-only access for the database
			lock = messageDao.getMessageLock(conn, msgid);
			// On success the connection is committed and closed here; if getMessageLock throws,
			// this line is skipped and the finally block still closes the connection.
			DbHandler.commitAndCloseConnection(conn);
		}
		finally {
			// Runs on every path, so a connection is never left open when the DAO call fails.
			DbHandler.ensureToCloseConnection(conn);
		}
		
		LOGGER.exiting(CLS, MTH);
		return lock;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcInternal.Organizer#releaseLock(com.ibm.dnp.util.model.MessageID)
	 */
	@Override
	public boolean releaseLock(MessageID msgid) throws LocException {
		// No message security check is made on this path, whereas breakLock requires UNLOCK
		// permission before it unlocks without regard to the owner.
		return unlockMessageByID(msgid, false); // false means only release own lock
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcInternal.Organizer#breakLock(com.ibm.dnp.util.model.MessageMO)
	 */
	public boolean breakLock( MessageMO msgmo) throws LocException  {
		final String MTH = "breakLock";
		LOGGER.entering(CLS, MTH);

		boolean fLockBroken = false;
		
		// Breaking a lock is checked against the message itself through the message security
		// filter; no queue-level permission is checked in this method.
		MessageSecFilter msecfi = this.queSecurityFilter.getMessageSecFilter();
		Action seca = Action.UNLOCK;
		if (! msecfi.isAllowed(msgmo, EnumSet.of(seca))) {
			DnqException dx = new DnqException(  QueueMessages.MESSAGE_NOT_ACCESSIBLE_2, 
                    new Object[] { String.valueOf( msgmo.getID().getNumeral()), 
					               seca.name() });
			LogUtil.log(LOGGER, CLS, MTH, dx);
			throw dx;
		}				
			
		// With breakit set to true the lock is removed whoever holds it, so the owner is not
		// compared.
		fLockBroken = unlockMessageByID(msgmo.getID(), true);
		
		LOGGER.exiting( CLS, MTH, Boolean.valueOf(fLockBroken) );
		return fLockBroken;		
	}
	
	/**
	 * Helper method to implement functionality of {@link #breakLock(MessageMO)} 
	 * and {@link #releaseLock(MessageID)}.
	 * 
	 * @param msgid  The message ID of the message concerned by the unlock operation
	 * @param breakit <i>true</i> means to break the lock,
	 *                <i>false</i> means to release the lock for the own user identity only.
	 * @return <i>true</i> if the lock was released or broken; failures are reported by exception.
	 * @throws LocException In any error case, including the message being locked by
	 *                      another user if <i>breakit</i> is <i>false</i>. 
	 */
	protected boolean unlockMessageByID( MessageID msgid, 
									  boolean breakit) throws LocException  {		
		final String MTH = "unlockMessageByID";
		LOGGER.entering(CLS, MTH);
		
		boolean result = false;
		// Tells the catch block whether to wrap the exception as MESSAGE_UNLOCK_FAILED_1; it is
		// cleared only before throwing that same code, so that error is not wrapped a second time.
		boolean wrapx = true;
		
		Connection conn = null;
		try {
			conn = DbHandler.getWriteConnection();
			
			// Starts at -1 so that a value no DAO call has set can never pass the success test
			// below.
			int iRowsUnlocked = -1;
			if (breakit) {
				iRowsUnlocked = DbHandler.msgDao.unlockMessage(conn, msgid);
			}
			else {
				// This unlock is restricted to locks owned by the current user's normalized UID,
				// so a lock held by someone else leaves zero rows changed.
				iRowsUnlocked = DbHandler.msgDao.unlockMessageIfUserOwnsLock(conn, msgid, liveUserIdentity.getNormalizedUID());
			}
			
			// Exactly one changed row counts as success. Zero rows with breakit false means
			// another user owns the lock; zero rows with breakit true, or two or more rows in
			// either mode, are treated as internal errors.
			if (iRowsUnlocked != 1) {
				if ((iRowsUnlocked == 0) && (!breakit)) {
					// Unlock attempt failed because the lock is owned by another user
					QcMessageLock lock = this.messageDao.getMessageLock(conn, msgid);
					// The current lock is read on the same connection so that the owner's name can
					// be put in the error; this exception is later wrapped as an unlock failure by
					// the catch block.
					DnqException dx = new DnqException( QueueMessages.MESSAGE_LOCKED_BY_OTHER_USER_2, 
			                new Object[] { String.valueOf(msgid.getNumeral()), 
						   lock.getLockOwner()});
					LogUtil.log(LOGGER, CLS, MTH, dx);
					throw dx;					
				}
				
				// Other reasons to not have released the lock are internal errors!
				LOGGER.logp(Level.SEVERE, 
						    CLS,
						    MTH, 
						    "unlock failed [updated rows][breakit]", 
						    new Object[] { Integer.valueOf(iRowsUnlocked), Boolean.valueOf(breakit) } );
				// The internal-error exception built next already carries the unlock-failed code,
				// so wrapping is turned off before it is thrown.
				wrapx = false;
				DnqException dx = new DnqException( QueueMessages.MESSAGE_UNLOCK_FAILED_1, 
				                                    new Object[] { String.valueOf( msgid.getNumeral())});
				LogUtil.log( LOGGER, CLS, MTH, dx);
				throw dx;
			}
			
			// The commit happens only after exactly one row was unlocked; every other outcome
			// throws first, so its change is rolled back.
			DbHandler.commitAndCloseConnection(conn);
			result = true;
			
		} catch (LocException e) {
			// Catches both the exceptions thrown above and any LocException from DbHandler or the
			// DAO, and undoes the uncommitted update before rethrowing.
			DbHandler.rollbackAndCloseConnection(conn);
			
			LocException lx = e;
			// For example, the "locked by other user" exception ends up as the cause of a
			// MESSAGE_UNLOCK_FAILED_1 exception, while the internal-error exception is rethrown as
			// it is.
			if (wrapx) {			
				lx = new DnqException( QueueMessages.MESSAGE_UNLOCK_FAILED_1, 
                                       new Object[] { String.valueOf( msgid.getNumeral())}, 
                                       e );
				LogUtil.log( LOGGER, CLS, MTH, lx);
			}
			
			throw lx;
		}
		finally {
			// Closes the connection on paths where neither commit nor rollback did so, such as a
			// non-LocException thrown inside the try.
			DbHandler.ensureToCloseConnection(conn);
		}
				
		LOGGER.exiting( CLS, MTH, Boolean.valueOf(result));
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcInternal.Organizer#listMessages(com.ibm.dnp.util.model.QueueMO, com.ibm.dnq.security.Action, java.util.EnumSet, com.ibm.dnq.queue.ListMessagesFilterCriteria, com.ibm.dnq.queue.ListMessagesSortCriteria, com.ibm.dnq.queue.ListMessagesPageSpec)
	 */
	public QcListMessagesResult listMessages( QueueMO quemo, 
											  Action seca,
            								  EnumSet<Action> actions,
            								  ListMessagesFilterCriteria filter,
            								  ListMessagesSortCriteria sort,
            								  ListMessagesPageSpec pagespec)
		throws LocException {
		
		if (quemo == null) {
			throw new NullPointerException("QueueMO");
		}
		if (seca == null) {
			throw new NullPointerException("security.Action");
		}
		if (actions == null) {
			throw new NullPointerException("EnumSet of security.Action");
		}
		if (! this.organizationalUnit.equalsMO(quemo.getOrgUnitMO())) {
			throw new IllegalArgumentException("QueueMO for wrong OU '" + 
											   quemo.getOrgUnitID().getName() +   
											   "', expected '" + 
											   this.organizationalUnit.getID().getName() +
											   "'");
		}
		// An empty action set is refused because the clerk filters messages by these actions, and
		// no action would leave nothing to filter by.
		if (actions.isEmpty()) {
			throw new IllegalArgumentException("EnumSet of security.Action is empty");
		}
		
		final String MTH = "listMessages";
		
		// Only seca is checked against the queue here; the actions set is handed to the clerk,
		// which applies it to the messages.
		EnumSet<Action> qactions = EnumSet.of(seca);
		if (! this.queSecurityFilter.isAllowed(quemo, qactions)) {			
			DnqException dx = new DnqException(  QueueMessages.QUEUE_NOT_ACCESSABLE_1, 
                    new Object[] { quemo.getID().toStringID() });				
			LogUtil.log(LOGGER, CLS, MTH, dx);
			throw dx;
		}
		
		// A new clerk is built for each call and receives queue, filter, sort and page selection
		// before listMessages runs; null filter, sort or page spec are passed to it unchecked.
		ListMessagesClerk clerk = new ListMessagesClerk( this.organizationalUnit, 
														 this.queSecurityFilter, 
														 this.liveUserIdentity);
		clerk.provideQueue(quemo);
		clerk.provideFilterCriteria(filter);
		clerk.provideSortCriteria(sort);
		clerk.providePageSelection(pagespec);
		
		QcListMessagesResult result = clerk.listMessages(actions);	
		return result;
	}	
	
	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcInternal.Organizer#countMessages(com.ibm.dnp.util.model.QueueMO, com.ibm.dnq.security.Action, java.util.EnumSet, com.ibm.dnq.queue.ListMessagesFilterCriteria)
	 */
	public int countMessages( QueueMO quemo, 
					          Action seca,
					          EnumSet<Action> actions,
					          ListMessagesFilterCriteria filter) throws LocException {

		if (quemo == null) {
			throw new NullPointerException("QueueMO");
		}
		if (seca == null) {
			throw new NullPointerException("security.Action");
		}
		if (actions == null) {
			throw new NullPointerException("EnumSet of security.Action");
		}
		if (! this.organizationalUnit.equalsMO(quemo.getOrgUnitMO())) {
			// Same checks as listMessages, but the OU error text here does not name the two units.
			throw new IllegalArgumentException("QueueMO for wrong OU");
		}
		if (actions.isEmpty()) {
			throw new IllegalArgumentException("EnumSet of security.Action is empty");
		}
		
		final String MTH = "countMessages";
		
		EnumSet<Action> qactions = EnumSet.of(seca);
		if (! this.queSecurityFilter.isAllowed(quemo, qactions)) {			
			DnqException dx = new DnqException(  QueueMessages.QUEUE_NOT_ACCESSABLE_1, 
                    new Object[] { quemo.getID().toStringID() });				
			LogUtil.log(LOGGER, CLS, MTH, dx);
			throw dx;
		}
		
		// Counting needs only the queue and the filter, so sort and page selection are not
		// provided to this clerk.
		ListMessagesClerk clerk = new ListMessagesClerk( this.organizationalUnit, 
														 this.queSecurityFilter, 
														 this.liveUserIdentity);
		clerk.provideQueue(quemo);
		clerk.provideFilterCriteria(filter);
		
		int result = clerk.countMessages(actions);	
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcInternal.Organizer#validateFilter(com.ibm.dnp.util.model.QueueMO, com.ibm.dnq.queue.ListMessagesFilterCriteria)
	 */
	public void validateFilter( QueueMO quemo, ListMessagesFilterCriteria filter) throws LocException  {
		// None of the validate methods check the OU or queue permissions; they only ask a clerk
		// whether the criteria fit the queue.
		if (quemo == null) {
			throw new NullPointerException("QueueMO");
		}
		if (filter == null) {
			return;  // Null filter means filter nothing, that is always okay...
		}
			
		// The clerk needs the queue before it validates the filter, so provideQueue is called
		// first.
		ListMessagesClerk clerk = new ListMessagesClerk( this.organizationalUnit, 
														 this.queSecurityFilter, 
														 this.liveUserIdentity);
		clerk.provideQueue(quemo);
		clerk.provideFilterCriteria(filter);
		clerk.validateFilterCriteria();
	}

	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcInternal.Organizer#validateSorting(com.ibm.dnp.util.model.QueueMO, com.ibm.dnq.queue.ListMessagesSortCriteria)
	 */
	public void validateSorting( QueueMO quemo, ListMessagesSortCriteria sort) throws LocException {	
		if (quemo == null) {
			throw new NullPointerException("QueueMO");
		}
		if (sort == null) {
			return;  // Null sort criteria means no sorting, that is always okay...
		}
			
		ListMessagesClerk clerk = new ListMessagesClerk( this.organizationalUnit, 
														 this.queSecurityFilter, 
														 this.liveUserIdentity);
		// Sort criteria are checked against this queue, so the queue is provided before
		// validateSortCriteria runs.
		clerk.provideQueue(quemo);
		clerk.provideSortCriteria(sort);
		clerk.validateSortCriteria();
	}

	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcInternal.Organizer#validatePageSpec(com.ibm.dnp.util.model.QueueMO, com.ibm.dnq.queue.ListMessagesSortCriteria, com.ibm.dnq.queue.ListMessagesPageSpec)
	 */
	public void validatePageSpec( QueueMO quemo, 
                                  ListMessagesSortCriteria sort, 
                                  ListMessagesPageSpec pagespec) throws LocException {
		if (quemo == null) {
			throw new NullPointerException("QueueMO");
		}
		// Only a null page spec returns early here; a null sort is still passed to the clerk
		// together with a non-null page spec.
		if (pagespec == null) {
			return;  // Null page spec means no paging and full listing, that is okay...
		}
			
		ListMessagesClerk clerk = new ListMessagesClerk( this.organizationalUnit, 
														 this.queSecurityFilter, 
														 this.liveUserIdentity);
		clerk.provideQueue(quemo);
		clerk.provideSortCriteria(sort);
		clerk.providePageSelection(pagespec);
		clerk.validatePageSelection();
	}

	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcInternal.Organizer#execHeaderActionBatch(com.ibm.dnp.util.model.QueueMO, com.ibm.dnq.security.Action, com.ibm.dnq.security.Action, com.ibm.dnq.queue.HeaderActionVisitor, com.ibm.dnq.queue.BatchTracker)
	 */
	public BatchSummary execHeaderActionBatch( QueueMO quemo, 
											   Action qseca,
											   Action mseca,
    										   HeaderActionVisitor visitor,
    										   BatchTracker tracker) throws LocException {
		if (quemo == null) {
			throw new NullPointerException("QueueMO");
		}
		if (qseca == null) {
			throw new NullPointerException("security.Action for queue");
		}
		if (mseca == null) {
			throw new NullPointerException("security.Action for message");
		}
		if (visitor == null) {
			throw new NullPointerException("HeaderActionVisitor");
		}
		if (! this.organizationalUnit.equalsMO(quemo.getOrgUnitMO())) {
			throw new IllegalArgumentException("QueueMO for wrong OU");
		}
		
		final String MTH = "execHeaderActionBatch";
		
		// Two checks are made: qseca on the queue itself, then mseca for the messages of that
		// queue.
		EnumSet<Action> qactions = EnumSet.of(qseca);
		if (! this.queSecurityFilter.isAllowed(quemo, qactions)) {			
			DnqException dx = new DnqException(  QueueMessages.QUEUE_NOT_ACCESSABLE_1, 
                    new Object[] { quemo.getID().toStringID() });				
			LogUtil.log(LOGGER, CLS, MTH, dx);
			throw dx;
		}
		
		EnumSet<Action> mactions = EnumSet.of(mseca);
		MessageSecFilter msecfi = this.queSecurityFilter.getMessageSecFilter(); 
		// mactions is passed in and tested right after, so the filter is expected to remove mseca
		// from it when that action is not granted; an empty set refuses the whole batch before any
		// message is visited.
		msecfi.filterActionsForAll(quemo, mactions);
		if (mactions.isEmpty()) {
			DnqException dx = new DnqException(  QueueMessages.MISSING_PERMISSION_FOR_BATCH_ACTION_2,
					new Object[] { quemo.getID().toStringID(), 
								   mseca.name() });				
			LogUtil.log( LOGGER, CLS, MTH, dx);
			throw dx;
		}
			
		// With no tracker given, a BatchTrackerImpl is used, so callers may pass null and still
		// receive a summary.
		BatchTracker theTracker = tracker;
		if (theTracker == null) {
			theTracker = new BatchTrackerImpl();
		}

		HeaderActionClerk clerk = new HeaderActionClerk( this.organizationalUnit, 
														 this.queSecurityFilter, 
														 this.liveUserIdentity);
		clerk.provideQueue(quemo);
		clerk.provideVisitor(visitor);		
		// Zero or negative values leave the clerk's internal batch size in place, as described on
		// customBatchSize.
		if (customBatchSize > 0) {
			clerk.provideBatchSize(customBatchSize);
		}
		// The batch runs synchronously and records its progress in the tracker, which is then
		// returned as the result.
		clerk.execBatchAllInQueue(theTracker);	
		
		// The tracker is returned cast to BatchSummary; a caller-supplied tracker that does not
		// also implement BatchSummary makes this cast throw ClassCastException.
		return (BatchSummary) theTracker;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcInternal.Organizer#listQueueInfo(java.util.EnumSet, com.ibm.dnq.util.QueueInfo.Factory)
	 */
	public <QI extends QueueInfo> List<QueueFamilyInfo<QI>> listQueueInfo( EnumSet<Action> actions, 
    			 															QueueInfo.Factory<? extends QI> factory) throws LocException {
		// Unlike the message listing, no OU check is made and an empty action set is not rejected
		// here; the clerk works on this organizer's OU and topology.
		if (actions == null) {
			throw new NullPointerException("EnumSet of security.Action");
		}
		if (factory == null) {
			throw new NullPointerException("QueueInfo.Factory");
		}
		
		QueueListClerk<QI> clerk = new QueueListClerk<QI>( this.organizationalUnit, 
														   this.queSecurityFilter, 
														   this.liveUserIdentity);
		// The clerk reads the queues from the topology and builds each entry through the caller's
		// factory.
		clerk.provideQueueTopo(this.queueTopology);
		clerk.provideQueueInfoFactory(factory);
		
		List<QueueFamilyInfo<QI>> result = clerk.listQueueInfo(actions);	
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcInternal.Organizer#accessMessage(com.ibm.dnp.util.model.QueueMO, com.ibm.dnp.util.model.MessageID, com.ibm.dnq.security.Action, com.ibm.dnq.security.Action, boolean, boolean, boolean)
	 */
	public QcMessageInfo accessMessage( QueueMO quemo, 
									   MessageID mid, 
                                       Action qseca, 
                                       Action mseca, 
                                       boolean lock, 
                                       boolean withheader, 
                                       boolean withpayload) throws LocException {
		if (quemo == null) {
			throw new NullPointerException("QueueMO");
		}
		if (mid == null) {
			throw new NullPointerException("MessageID");
		}
		if (qseca == null) {
			throw new NullPointerException("security.Action for queue");
		}
		if (mseca == null) {
			throw new NullPointerException("security.Action for message");
		}
		if (! this.organizationalUnit.equalsMO(quemo.getOrgUnitMO())) {
			throw new IllegalArgumentException("QueueMO for wrong OU");
		}
		
		final String MTH = "accessMessage";
		
		// Only queue-level access is checked here; mseca is passed to the clerk, which checks it
		// for the message.
		EnumSet<Action> qactions = EnumSet.of(qseca);
		if (! this.queSecurityFilter.isAllowed(quemo, qactions)) {			
			DnqException dx = new DnqException(  QueueMessages.QUEUE_NOT_ACCESSABLE_1, 
                    new Object[] { quemo.getID().toStringID() });				
			LogUtil.log(LOGGER, CLS, MTH, dx);
			throw dx;
		}
		
		AccessMessageClerk clerk = new AccessMessageClerk( this.organizationalUnit, 
				                                           this.queSecurityFilter, 
				                 					       this.liveUserIdentity);
		clerk.provideQueue(quemo);
		clerk.provideMessageID(mid);
		// The two flags choose whether the header and the payload are read, so callers can skip
		// the payload when only the header is needed.
		clerk.provideColumnFlags(withheader, withpayload);
		
		QcMessageInfo result = null;
		// With lock set to true the message is locked and read in one clerk call; otherwise it is
		// only read for viewing and no lock is taken.
		if (lock) {
			result = clerk.lockAndReadMessage(mseca);
		}
		else {
			result = clerk.readMessageForView(mseca);
		}
		return result;
	}	
	
	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcOrganizer#findMessage(com.ibm.dnq.queue.FindMessageCriteria, com.ibm.dnq.security.Action, com.ibm.dnq.security.Action)
	 */
	public FindMessageResultItem findMessage( FindMessageCriteria fmc, Action qseca, Action mseca) throws LocException {
		// No null, OU or security checks are made here; the clerk receives qseca and mseca and
		// performs the permission checks.
		return newFindClerk(fmc).findMessage(qseca, mseca);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcOrganizer#findMessages(com.ibm.dnq.queue.FindMessageCriteria, int, com.ibm.dnq.security.Action, com.ibm.dnq.security.Action)
	 */
	public Set<FindMessageResultItem> findMessages( FindMessageCriteria fmc, int max, Action qseca, Action mseca) throws LocException {
		// max is passed to the clerk unchanged; any limit on the size of the result set is applied
		// there.
		return newFindClerk(fmc).findMessages(max, qseca, mseca);
	}

	/**
	 * Helper for the find methods: a clerk searching this organizer's OU within its topology.
	 */
	protected FindMessagesClerk newFindClerk( FindMessageCriteria fmc) {
		// Each find uses a new clerk, so no criteria or results carry over between calls.
		FindMessagesClerk clerk = new FindMessagesClerk( this.organizationalUnit,
														 this.queSecurityFilter,
														 this.liveUserIdentity);
		clerk.provideQueueTopo(this.queueTopology);
		clerk.provideFindCriteria(fmc);
		return clerk;
	}

}
