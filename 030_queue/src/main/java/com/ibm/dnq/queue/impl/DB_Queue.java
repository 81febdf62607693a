package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueModelObject;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.queue.AssociatedQueue;
import com.ibm.dnq.queue.DnqDataAccessErrorException;
import com.ibm.dnq.queue.DnqMessageLockingException;
import com.ibm.dnq.queue.MainQueue;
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

import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.UserTransaction;

/**
 * Database implementation of a queue.<br>
 * It represents one database queue.
 */
public class DB_Queue extends QueueModelObject implements MainQueue, AssociatedQueue
{
    private final static String COPYRIGHT =
        "Licensed materials - Property of Northwind, 5655-FIN, 5724-D96, "
            + "(C) Copyright Northwind 2002, 2009   " 
            + "All Rights Reserved. US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by GSA ADP Schedule "
            + "Contract with Northwind.";

    private static final String CLS = DB_Queue.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);
    
    /**
     * Denotes the valid associated-queue-types supported by DnQ.
     */
    private static char[] ASSOCIATE_QTs =
        {
            QueueType.BACKOUT.getTypeChar(), 
            QueueType.DRAFT.getTypeChar(),
            QueueType.TEMPLATE.getTypeChar(), 
            QueueType.REDIRECT.getTypeChar() };
    
    /**
     * Active Main-queue to which this queue is associated-to. Is
     * <code>null</code> if this queue is Main <code>Queue</code> itself.
     */
    private DB_Queue mainQueue;
    protected final DB_QueueDao queueDao;
    protected final DB_MessageDao messageDao;
    private QueueSecFilter queue_sec_filter;
    private MessageSecFilter msg_sec_filter;

    /**
     * Creates a <code>Queue</code>.
     * 
     * @param orgUnitMO
     *            must not be null.
     * @param queueId
     *            must not be null.
     * @param queueDao 
     *            must not be null.
     * @param qsf
     *            must not be null.
     */
    public DB_Queue(OrgUnitMO orgUnitMO, QueueID queueId, DB_QueueDao queueDao, QueueSecFilter qsf)
    		throws LocException
    {
        super(orgUnitMO, queueId);
        
        this.queueDao = queueDao;
        this.messageDao = queueDao.getMessageDao();
        this.queue_sec_filter = qsf;
        this.msg_sec_filter = qsf.getMessageSecFilter(this);
    }
    
    
	public MessageSecFilter getMessageSecFilter()
	{
		return msg_sec_filter;
	}

	/**
     * Gets message with specified Message-ID from this queue. If no such
     * message exists on this queue then <code>null</code> is returned. The
     * returned message will only include messages that belongs to the same
     * <code>OrgUnit</code> with this queue.
     * 
     * @param mid
     *            must not be null. The MessageID of the message.
     * @param action
     *            must not be null. The authority of this peek operation.
     * @return <code>Message</code> represent the message with specified
     *         Message-ID.
     * @exception LocException
     *                if the message is not accessible with the given action.
     */
    public Message peekMessage(MessageID mid, Action action)
        throws LocException
    {
        // Calling getClass() on each argument throws NullPointerException before any database work
        // starts, which enforces the "must not be null" rule.
        mid.getClass();
        action.getClass();
        
        // A message that does not exist on this queue yields null and is returned without any
        // security check.
        Message msg = browseSelectedMessage(mid.getNumeral());
        
    	// The security check runs only after the message has been read, so a denied caller gets a
    	// LocException instead of the message.
    	if (msg != null && !msg_sec_filter.isAllowed(msg, EnumSet.of(action)))
    	{
            LocException lx = new LocException(
            		 QueueMessages.MESSAGE_NOT_ACCESSIBLE_2,
            		new Object[] { String.valueOf(mid.getNumeral()), action.name() });
            
            com.ibm.dnp.nlsutil.LogUtil.log(LOGGER, CLS, "peekMessage", lx);
            
            throw lx;
        }
        
        return msg;
    }

    /**
     * Like {@link #getMessage(long)}, the returned
     * <code>MessageModifier</code> is locked; in addition the given action
     * is checked against the message security filter.
     * 
     * @param mid
     *            is the unique message ID. Must not be <code>null</code>.
     * @param action
     *            must not be null.
     * @return the <code>MessageModifier</code> with specified message ID. Or
     *         <code>null</code>, if no message found with that ID.
     */
    public MessageModifier getMessageLocked(MessageID mid, Action action)
        throws LocException
    {
        // Calling getClass() on each argument throws NullPointerException before the message is
        // read and locked.
        mid.getClass();
        action.getClass();
        
        // The message is read and checked before getMessage locks it in its own committed
        // transaction, so a denied caller never leaves a lock in place.
        Message peeked = browseSelectedMessage(mid.getNumeral());
        
    	if (peeked != null && !msg_sec_filter.isAllowed(peeked, EnumSet.of(action)))
    	{
            LocException lx = new LocException(
            		 QueueMessages.MESSAGE_NOT_ACCESSIBLE_2,
            		new Object[] { String.valueOf(mid.getNumeral()), action.name() });
            
            com.ibm.dnp.nlsutil.LogUtil.log(LOGGER, CLS, "lockMessage", lx);
            
            throw lx;
        }
    			
        MessageModifier msg = getMessage(mid.getNumeral());
        return msg;
    }

    /**
     * Adds a message to this queue. The message must belong to the same
     * <code>OrgUnit</code> as this queue, the queue purpose must be
     * <code>CREATE</code>, and the given action must be permitted for the
     * message on this queue.
     * 
     * @param msg
     *            is the message that should be stored in the queue.
     * @param action
     *            must not be null.
     * @return the unique message ID that was assigned to the message when
     *         added.
     * @exception LocException
     *                if one of the above conditions is not met.
     */
    public MessageID addMessage(Message msg, Action action)
        throws LocException 
    {
        msg.getClass();
        action.getClass();
        
        // must operate on same OU
        if (!getOrgUnitMO().equalsMO(msg.getOrgUnitMO()))
        {
            LocException lx = new LocException(
            		QueueMessages.INVALID_OU_CONTEXT_2,
            		new Object[] { getOrgUnitMO(), msg.getOrgUnitMO() });
            
            com.ibm.dnp.nlsutil.LogUtil.log(LOGGER, CLS, "addMessage", lx);
            
            throw lx;
        }
        
        // Only queues with purpose CREATE accept new messages; any other purpose is rejected
        // before the security filter is consulted.
        if (getID().getPurpose() != QueuePurpose.CREATE)
        {
            LocException lx = new LocException(
                    QueueMessages.ADD_MESSAGE_NOT_SUPPORTED_1,
                    new Object[] { this });
            
        	com.ibm.dnp.nlsutil.LogUtil.log(LOGGER, CLS, "addMessage", lx);
        	
        	throw lx;
        }
        
        MessageMO mmo = (MessageMO)msg;
        
        // check that message is associated with same queue
        if (!getID().equals(mmo.getQueueID()))
        {
        	mmo = ModelBuilder.MO.getMessageMO(
        			this, 
        			msg.getID(), 
					msg.getMessageDomainMO(),
					msg.getMessageTypeID(), 
					msg.getLocalAddressID());
        }
        
        // Only this check uses the rebuilt object; the original msg is what addMessage(Message)
        // stores.
        if (!msg_sec_filter.isAllowed(mmo, EnumSet.of(action)))
        {
            LocException lx = new LocException(
            		QueueMessages.CREATE_MESSAGE_NOT_PERMITTED_3,
            		new Object[] 
               		   { 
        			       this,
        			       mmo.getMessageTypeID().getType(),
        			       mmo.getLocalAddressID().getAddress() 
        			   });
            
            com.ibm.dnp.nlsutil.LogUtil.log(LOGGER, CLS, "addMessage", lx);
            
            throw lx;
        }
        
        return addMessage(msg);
    }
    
    /**
     * Stores the specified message on this <code>Queue</code> within a
     * transaction.
     * 
     * @param message
     *            The message to be added.
     * @return the <code>MessageID</code> of the stored message.
     * @throws DnqDataAccessErrorException
     *             if storing the message fails.
     */
    public MessageID addMessage(Message message)
        throws DnqDataAccessErrorException
    {
        // The store runs in its own transaction, and every failure rolls it back.
        UserTransaction transaction = TransactionStrategy.getTransaction();

        try 
        {
            DnqTransactionHelper.beginTransaction(transaction);
            MessageID msgId = messageDao.storeMessage((DB_Message)message, this);
            DnqTransactionHelper.commitTransaction(transaction);
            
            return msgId;
        } 
        catch (Exception e) 
        {
            try
            {
            	// A rollback failure is only logged, so the original store failure is the one that
            	// reaches the caller.
            	DnqTransactionHelper.rollbackTransaction(transaction);
            } 
            catch (Exception exe) 
            {
            	LOGGER.log(Level.WARNING, "error while rollback transaction", exe);
            }
        	
        	// Data access errors keep their own type. Any other failure, including a runtime one,
        	// surfaces as DnqRuntimeException with ADD_MESSAGE_FAILED_0.
        	if (e instanceof DnqDataAccessErrorException)
            	throw (DnqDataAccessErrorException)e;
            
        	throw (DnqRuntimeException) LogUtil.log(
                    new DnqRuntimeException(
                    		QueueMessages.ADD_MESSAGE_FAILED_0,
                            e));
        }
    }

    /**
     * Gets the Backout queue associated with this main queue. Application
     * requires to obtain a authority to get the associated queue.
     * 
     * @param actions
     *            must not be null. The actions to be permitted on this
     *            backout queue.
     * @return AssociatedQueue the backout queue associated with this main
     *         queue.
     * @exception LocException
     *                if the queue is not accessible with the given actions.
     */
    public AssociatedQueue getBackout(EnumSet<Action> actions)
        throws LocException 
    {
        // pre-condition: main-queue only
        if (!super.getID().getType().equals(QueueType.MAIN))
        {
            // Associated queues never have associated queues of their own, so this is rejected
            // before any queue object is built.
            throw (DnqRuntimeException) LogUtil.log(
                    new DnqRuntimeException(
                    		QueueMessages.METHOD_CAN_BE_INVOKED_ON_MAIN_QUEUE_ONLY_0));
        }

        return getAssociatedQueue(QueueType.BACKOUT, actions);
    }

    /**
     * Gets the Draft queue associated with this main queue. Application
     * requires to obtain a authority to get the associated queue.
     * 
     * @param actions
     *            must not be null. The actions to be permitted on this
     *            draft queue.
     * @return AssociatedQueue the draft queue associated with this main queue.
     * @exception LocException
     *                if the queue is not accessible with the given actions.
     */
    public AssociatedQueue getDraft(EnumSet<Action> actions)
        throws LocException 
    {
        // pre-condition: main-queue only
        if (!super.getID().getType().equals(QueueType.MAIN))
        {
            throw (DnqRuntimeException) LogUtil.log(
                    new DnqRuntimeException(
                    		QueueMessages.METHOD_CAN_BE_INVOKED_ON_MAIN_QUEUE_ONLY_0));
        }

        return getAssociatedQueue(QueueType.DRAFT, actions);
    }

    /**
     * Gets the Redirect queue associated with this main queue. Application
     * requires to obtain a authority to get the associated queue.
     * 
     * @param actions
     *            must not be null. The actions to be permitted on this
     *            redirect queue.
     * @return AssociatedQueue the redirect queue associated with this main
     *         queue.
     * @exception LocException
     *                if the queue is not accessible with the given actions.
     */
    public AssociatedQueue getRedirect(EnumSet<Action> actions)
        throws LocException 
    {
        // pre-condition: main-queue only
        if (!super.getID().getType().equals(QueueType.MAIN))
        {
            throw (DnqRuntimeException) LogUtil.log(
                    new DnqRuntimeException(
                    		QueueMessages.METHOD_CAN_BE_INVOKED_ON_MAIN_QUEUE_ONLY_0));
        }

        return getAssociatedQueue(QueueType.REDIRECT, actions);
    }

    /**
     * Gets the Template queue associated with this main queue. Application
     * requires to obtain a authority to get the associated queue.
     * 
     * @param actions
     *            must not be null. The actions to be permitted on this
     *            template queue.
     * @return AssociatedQueue the template queue associated with this main
     *         queue.
     * @exception LocException
     *                if the queue is not accessible with the given actions.
     */
    public AssociatedQueue getTemplate(EnumSet<Action> actions)
        throws LocException 
    {
        // pre-condition: main-queue only
        if (!super.getID().getType().equals(QueueType.MAIN))
        {
            throw (DnqRuntimeException) LogUtil.log(
                    new DnqRuntimeException(
                    		QueueMessages.METHOD_CAN_BE_INVOKED_ON_MAIN_QUEUE_ONLY_0));
        }

        return getAssociatedQueue(QueueType.TEMPLATE, actions);
    }

    /**
     * Gets the main queue associated with this associated queue.
     * 
     * @return MainQueue the main queue associated with this associated
     *         queue.
     */
    public MainQueue getMainQueue() 
    {
    	// pre-condition: associated-queue only
    	if (super.getID().getType().equals(QueueType.MAIN))
        {
            // This returns null when this associated queue was built without
            // createAssociatedQueueWithoutSecurityChecking or setMainQueue.
            throw (DnqRuntimeException) LogUtil.log(
                    new DnqRuntimeException(
                    		QueueMessages.METHOD_CAN_NOT_BE_INVOKED_ON_MAIN_QUEUE_0));
        }

        return mainQueue;
    }

    /**
     * Lists the messages on this queue.
     * 
     * @param startIndex
     *            begins with 0. Must be less than endIndex.
     * @param endIndex
     *            must be bigger than startIndex. You can specify the value
     *            as -1 to list the rest of the messages.
     * @return a list of the messages in the given range.
     * @throws DnqDataAccessErrorException
     *             if reading the messages fails.
     */
    public List<Message> listMessages(int startIndex, int endIndex, EnumSet<Action> actions)
    	throws DnqDataAccessErrorException
    {
    	UserTransaction transaction = TransactionStrategy.getTransaction();
    	
    	try 
    	{
            // DATA-CHECK: prerequisites
            DnqTransactionHelper.beginTransaction(transaction);

            // Validation runs after the transaction begins, so the finally block still ends the
            // transaction when an index is rejected.
            if (startIndex < 0)
            {
                throw (DnqRuntimeException) LogUtil.log(
                        new DnqRuntimeException(
                                QueueMessages.STARTINDEX_CAN_NOT_BE_LESS_THAN_ZERO_1,
                                new Object[] { new Integer(startIndex)}));
            }
            // The value -1 for endIndex bypasses the ordering check and means "to the end". For
            // example, (0, -1) lists every message, (2, 5) is accepted, and (5, 5) or (6, 5) is
            // rejected.
            if ((!(endIndex == -1)) && startIndex >= endIndex)
            {
                throw (DnqRuntimeException) LogUtil.log(
                        new DnqRuntimeException(
                                QueueMessages.STARTINDEX_CAN_NOT_BE_BIGGER_THAN_ENDINDEX_2,
                                new Object[] { new Integer(startIndex), new Integer(endIndex)}));
            }
            
            return messageDao.getMessagesOnQueue(
                    super.getOrgUnitMO(), super.getID(), startIndex, endIndex,
                    msg_sec_filter, actions);
        } 
        finally
        {
            try 
            {
            	// The transaction is committed even on failure, because this path only reads. A
            	// commit error is only logged, so it never replaces the returned list or the
            	// exception already in flight.
            	DnqTransactionHelper.commitTransaction(transaction);
            } 
            catch (Exception e) 
            {
            	LOGGER.log(Level.WARNING, "error while committing transaction", e);
            } 
    	}
    }

    /**
     * Get representation of message with specified message identifier.
     * 
     * @param msgId
     *            the message identifier.
     * @return <code>Message</code> represented by the message ID, or
     *         <code>null</code> if not found on this queue.
     * @throws DnqDataAccessErrorException
     *             if reading the message fails.
     */
    public Message browseSelectedMessage(long msgId)
    	throws DnqDataAccessErrorException
    {
        UserTransaction transaction = TransactionStrategy.getTransaction();

        try
        {
            DnqTransactionHelper.beginTransaction(transaction);
            return messageDao.getMessageByIdWithSpecifiedQueue(super
                    .getOrgUnitMO(), super.getID(), msgId);
        } 
        finally
        {
            try 
            {
            	// A commit failure is only logged, so the caller still gets the message, or null,
            	// that was read.
            	DnqTransactionHelper.commitTransaction(transaction);
            } 
            catch (Exception e) 
            {
            	LOGGER.log(Level.WARNING, "error while committing transaction", e);
            } 
        }
    }

    /**
     * Gets the number of messages on this single queue.
     * 
     * @return int total number of messages on the queue.
     * @throws DnqDataAccessErrorException
     *             if reading the depth fails.
     */
    public int getCurrentDepth(EnumSet<Action> actions)
    	throws DnqDataAccessErrorException
    {
        UserTransaction transaction = TransactionStrategy.getTransaction();

        try
        {
            DnqTransactionHelper.beginTransaction(transaction);

            // The depth is counted through the queue security filter for the given actions, so it
            // can be lower than the raw row count.
            return queueDao.getQueueDepth(super.getOrgUnitMO(), super
                    .getID(), queue_sec_filter, actions);
        } 
        finally
        {
            try 
            {
            	DnqTransactionHelper.commitTransaction(transaction);
            } 
            catch (Exception e) 
            {
            	LOGGER.log(Level.WARNING, "error while committing transaction", e);
            } 
        }
    }

    /**
     * Gets the message with the given identifier from this queue and locks
     * it to allow updates.
     * 
     * @param msgId
     *            the message identifier.
     * @return the represented message, if found. Or <code>null</code> if no
     *         such message exists on database.
     * @throws DnqMessageLockingException
     *             if reading or locking the message fails.
     * @throws DnqDataAccessErrorException
     *             if reading the message fails.
     */
    public MessageModifier getMessage(long msgId)
        throws DnqMessageLockingException, DnqDataAccessErrorException
    {
        UserTransaction transaction = TransactionStrategy.getTransaction();

        try
        {
            DnqTransactionHelper.beginTransaction(transaction);

            // The read and the lock share one transaction, so no other session can change the row
            // between finding it and locking it.
            DB_Message msg = messageDao.getMessageByIdWithSpecifiedQueue(super
                    .getOrgUnitMO(), super.getID(), msgId);

            // lock message
            Date lockTime = null;
            if (msg != null) {
                lockTime = messageDao.lockMessageWithSpecifiedQueue(super
                        .getID(), msg);
            }

            // The commit happens before the in-memory lock state is updated. The object then
            // records the lock only after the database lock has been committed.
            DnqTransactionHelper.commitTransaction(transaction);

            if (msg != null) {
                msg.updateLock(queueDao.getCurrentUser(), lockTime );
            }

            return msg;
        } 
        catch (Exception e) 
        {
            // If the transaction could not be obtained, there is nothing to roll back.
            if (transaction != null) {
                try 
                {
                	DnqTransactionHelper.rollbackTransaction(transaction);
                } 
                catch (Exception exe)
                {
                	LOGGER.log(Level.WARNING, "error while rollback transaction", exe);
                }
            }
            
        	// Apart from an existing DnqMessageLockingException, every failure, including a data
        	// access error, is wrapped as DnqMessageLockingException with MESSAGE_LOCK_FAILED_1.
        	if (e instanceof DnqMessageLockingException)
            	throw (DnqMessageLockingException)e;
            
        	throw (DnqMessageLockingException) LogUtil.log(
                    new DnqMessageLockingException(
                    		QueueMessages.MESSAGE_LOCK_FAILED_1,
                            new Object[] { new Long(msgId), e }));
        }
    }

    /**
     * Gets the <code>VirtualQueue</code> of messages which satisfy with the
     * constraint. If none pass, then empty queue is returned.
     * 
     * @param whereCondition
     *            selection criterion to locate messages. Must not be null.
     * @param actions
     *            the actions to be permitted on the messages.
     * @return VirtualQueue the messages which satisfied with
     *         selection criterion.
     * @throws LocException
     *             the general exception type specifies if
     *             the criterion is badly formatted.
     */
    public VirtualQueue findMessagesWhere(String whereCondition, EnumSet<Action> actions)
        throws LocException
    {
        UserTransaction transaction = TransactionStrategy.getTransaction();

        try
        {
            DnqTransactionHelper.beginTransaction(transaction);

            // The messages are selected by the condition and filtered by the message security
            // filter for the given actions, all within this transaction.
            List<Message> msgs =
                messageDao.findMessageWhereOnQueue(
                        super.getOrgUnitMO(),
                        super.getID(), 
                        whereCondition,
                        null,
                        msg_sec_filter, 
                        actions);

            // The virtual queue keeps the condition, the DAO and the queue filter, so later
            // operations on it can query again outside this transaction.
            DB_VirtualQueue vq = new DB_VirtualQueue(
            		super.getID(),
                    super.getOrgUnitMO(),
                    whereCondition,
                    msgs, 
                    this.messageDao, 
                    this.queue_sec_filter);

            return vq;
        } 
        finally
        {
            try 
            {
            	DnqTransactionHelper.commitTransaction(transaction);
            } 
            catch (Exception e) 
            {
            	LOGGER.log(Level.WARNING, "error while committing transaction", e);
            } 
        }
    }
    
    /**
     * This is an internal method used to get a specific Associated-Queue of
     * current queue specified by a queue-type. Note, since associate-queue has
     * the same ouMO and the same queue name as current queue so there is no need to
     * 'authority'.
     * 
     * @param queueType
     *            mandatory. it should belongs to following types and shouldn't be
     *            'MAIN'.
     *            <ul>
     *            <li>BACKOUT</li>
     *            <li>REDIRECT</li>
     *            <li>DRAFT</li>
     *            <li>TEMPLATE</li>
     *            </ul>
     * @return the associated queue.
     * @throws LocException
     *             if the associated queue cannot be created.
     */
	protected DB_Queue createAssociatedQueueWithoutSecurityChecking(QueueType queueType)
        throws LocException
    {
        // pre-condition
        if (new String(ASSOCIATE_QTs).indexOf(queueType.getTypeChar()) == -1)
        {
            throw (DnqRuntimeException) LogUtil.log(
                    new DnqRuntimeException(
                            QueueMessages.UNKNOWN_ASSOCIATED_QUEUE_TYPE_ERROR_1,
                            new Object[] { String.valueOf(queueType)}));
        }
        
        // An associated queue keeps the main queue's name and purpose and differs only in type.
        QueueID qi = ModelBuilder.ID.getQueueID(
        		super.getID().getName(),
        		queueType,
        		super.getID().getPurpose());
        
        // The new queue gets its own message security filter from the shared queue filter.
        DB_Queue asqueue = new DB_Queue(super.getOrgUnitMO(), qi, this.queueDao, this.queue_sec_filter);
        
        // The field is assigned directly, so the checks in setMainQueue are not run here.
        asqueue.mainQueue = this;

        return asqueue;
    }

    protected void setMainQueue(DB_Queue mainQueue)
    {
        // pre-condition: associated-queue only
        if (super.getID().getType().equals(QueueType.MAIN))
        {
            // Only associated queues may point to a main queue.
            throw (DnqRuntimeException) LogUtil.log(
                    new DnqRuntimeException(
                    		QueueMessages.METHOD_CAN_NOT_BE_INVOKED_ON_MAIN_QUEUE_0));
        }

        // A null mainQueue throws NullPointerException here, before the field is changed.
        if (!mainQueue.getID().getType().equals(QueueType.MAIN))
        {
            throw (DnqRuntimeException) LogUtil.log(
                    new DnqRuntimeException(
                    		QueueMessages.QUEUE_TYPE_IS_NOT_MAIN_2,
                            new Object[] {
                                    mainQueue.getID().getName(),
                                    String.valueOf(mainQueue.getID().getType()
                                            .getTypeChar()) }));
        }

        this.mainQueue = mainQueue;
    }
    
    public DB_Queue getAssociatedQueue(QueueType type, EnumSet<Action> actions)
    	throws LocException
	{
    	// get associated queue but DON'T do authority check (not yet)

    	DB_Queue q = createAssociatedQueueWithoutSecurityChecking(type);
    	
    	// A denial surfaces as DnqSecurityException carrying the queue's string ID.
    	if (!queue_sec_filter.isAllowed(q, actions))
    	{
             // The level is tested first so the message string is only built when FINEST logging
             // is on.
             if (LOGGER.isLoggable(Level.FINEST))
             {
                 LOGGER.logp(Level.FINEST, getClass().getName(), "getAssociatedQueue",
                     "not allowed: " + q.getID().toStringID());
             }

             throw (DnqSecurityException) LogUtil.log(
         			new DnqSecurityException(
                            QueueMessages.QUEUE_NOT_ACCESSABLE_1,
                            new Object[] { q.getID().toStringID() }));
    	}

    	if (LOGGER.isLoggable(Level.FINEST))
        {
            LOGGER.logp(Level.FINEST, getClass().getName(), "getAssociatedQueue",
                "allowed: " + q.getID().toStringID());
        }
    	
    	return q;

    }
    
    /**
     * This will return estimate of current depth of the queue.
     * 
     * @return the estimate of current depth.
     * @throws DnqDataAccessErrorException
     *             if reading the depth fails.
     */
    public int getEstimatedDepth()
    	throws DnqDataAccessErrorException
    {
        // Unlike getCurrentDepth, this applies no security filter and no actions.
        UserTransaction transaction = TransactionStrategy.getTransaction();

        try
        {
            DnqTransactionHelper.beginTransaction(transaction);
            
            return queueDao.getEstimatedQueueDepth(super.getOrgUnitMO(), super.getID());
        } 
        finally
        {
            try 
            {
            	// A commit failure is only logged, so the estimate read is still returned.
            	DnqTransactionHelper.commitTransaction(transaction);
            } 
            catch (Exception e) 
            {
            	LOGGER.log(Level.WARNING, "error while committing transaction", e);
            } 
        }
    }        

}
