/*
 * Implements QueueManager for one org unit, user and queue security filter, all fixed at
 * construction. Each call becomes work for DB_QueueDao and DB_MessageDao inside a UserTransaction
 * from TransactionStrategy. Read paths begin a transaction and commit it in a finally block,
 * logging a failed commit at WARNING instead of throwing it. The lock and unlock paths commit on
 * success and roll back on any exception before rethrowing or wrapping it. Access decisions are
 * left to the QueueSecFilter and its MessageSecFilter, and UNLOCK is checked before a lock is
 * broken.
 */
package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocRuntimeException;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.queue.DnqMessageLockingException;
import com.ibm.dnq.queue.MainQueue;
import com.ibm.dnq.queue.Message;
import com.ibm.dnq.queue.MessageModifier;
import com.ibm.dnq.queue.QcMessageLock;
import com.ibm.dnq.queue.Queue;
import com.ibm.dnq.queue.QueueManager;
import com.ibm.dnq.queue.QueueMessages;
import com.ibm.dnq.queue.VirtualQueue;
import com.ibm.dnq.queue.util.jdbc.DnqTransactionHelper;
import com.ibm.dnq.queue.util.jdbc.TransactionStrategy;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.MessageSecFilter;
import com.ibm.dnq.security.QueueSecFilter;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.UserTransaction;

public class DB_QueueManager
    implements QueueManager
{
    public DB_QueueManager( OrgUnitMO oumo, QueueSecFilter qsf, QcLiveUserIdent luid, DB_QueueDao qdao, DB_MessageDao mdao )
    {
        // Each getClass call throws NullPointerException for a null argument, so none of the
        // fields set below can be null.
        oumo.getClass();
        qsf.getClass();
        luid.getClass();
        qdao.getClass();
        mdao.getClass();
        
        this.org_unit_mo     = oumo;
        this.queue_sec_filter = qsf;
        this.user_identity   = luid;
        this.queueDao        = qdao;
        this.messageDao      = mdao;
    }
    
    /**
     * Single-action form of the EnumSet overload.
     */
    public Queue getQueue(QueueMO quemo, Action seca) throws LocException
    {
        return this.getQueue(quemo,EnumSet.of(seca));
    }

    public Queue getQueue(QueueMO quemo, EnumSet<Action> actions) throws LocException
    {
        // Main queues take their own path, which adds a security check on the resolved queue.
        if ( QueueType.MAIN.equals( quemo.getID().getType() ) ) {
        
            return acquireMainQueue(quemo.getID().getName(),actions);
        
        }
        UserTransaction transaction = TransactionStrategy.getTransaction();
        try {
            DnqTransactionHelper.beginTransaction(transaction);
            // A non-main queue is reached through the main queue of the same name, so a missing or
            // denied main queue fails here before getAssociatedQueue applies the actions to the
            // requested type.
            DB_Queue bdq = this.queueDao.acquireMainQueue( this.org_unit_mo, quemo.getID().getName(), this.queue_sec_filter,actions);
            return bdq.getAssociatedQueue( quemo.getID().getType(),actions );
        } finally {
            // The commit runs whether the body returned or threw; a failed commit is only logged,
            // so the caller still gets the result or the original exception.
            try { DnqTransactionHelper.commitTransaction(transaction); } catch(Exception e){ LOGGER.log(Level.WARNING,"error while committing transaction",e);}
        }
    }    
    
    public final Queue acquireQueue(QueueMO quemo,EnumSet<Action> actions) throws LocException
    {
        return this.getQueue(quemo,actions);
    }
    
    /**
     * queue stays null until the filter check passes, so only an allowed queue is returned; a
     * denial raises DnqSecurityException naming the queue's string ID.
     */
    private MainQueue acquireMainQueue(final String queueName, final EnumSet<Action> actions) throws LocException
    {
        UserTransaction transaction = TransactionStrategy.getTransaction();
        MainQueue queue = null;
        MainQueue result = null;
        try {
            DnqTransactionHelper.beginTransaction(transaction);
            result = this.queueDao.acquireMainQueue( this.org_unit_mo, queueName, queue_sec_filter,actions );
            if (!queue_sec_filter.isAllowed((QueueMO)result, actions)) {
                throw (DnqSecurityException)LogUtil.log(new DnqSecurityException(QueueMessages.QUEUE_NOT_ACCESSABLE_1, new Object[]{ result.getID().toStringID() }));
            }
            queue = result;
        }
        finally {
            try { DnqTransactionHelper.commitTransaction(transaction); } catch(Exception e){ LOGGER.log(Level.WARNING,"error while committing transaction",e);}
        }
        return queue;
    }

    /**
     * Lists the main queues and the non-empty associated queues of the org unit.
     * @param actions the actions the queues must allow
     * @return List queues  
     * @throws LocException
     */
    public List<Queue> getQueueList(EnumSet<Action> actions) throws LocException
    {        
        UserTransaction transaction = TransactionStrategy.getTransaction();
        try {
            DnqTransactionHelper.beginTransaction(transaction);
            // Both DAO calls share one transaction; main queues come first in the result, followed
            // by the non-empty associated queues.
            List<Queue> list = this.queueDao.listMainQueues(this.org_unit_mo, this.queue_sec_filter,actions);
            List<Queue> list2 = this.queueDao.listNonEmptyAssociatedQueue(this.org_unit_mo, this.queue_sec_filter,actions);
            // The main-queue list is an ArrayList built by the DAO, so it accepts these additions.
            list.addAll(list2);           
            return list;
        }
        finally { 
            try { DnqTransactionHelper.commitTransaction(transaction); } catch(Exception e){ LOGGER.log(Level.WARNING,"error while committing transaction",e);}
        }
    }
    
    
    /**
     * Locks the message in the store, then records the lock owner and lock time on the in-memory
     * message.
     */
    public void lockMessage(Message msg) throws LocException
    {   
        UserTransaction transaction = null;
        try {           
            // A message that is not a DB_Message fails this cast before any transaction exists, so
            // the catch skips the rollback and wraps the ClassCastException.
            DB_Message dbMessage = (DB_Message)msg;
            transaction = TransactionStrategy.getTransaction();
            DnqTransactionHelper.beginTransaction(transaction);
            Date lockTime = this.messageDao.lockMessage(dbMessage);
            // The commit comes before updateLock, so the object is marked locked only after the
            // store lock is committed.
            DnqTransactionHelper.commitTransaction(transaction);
            dbMessage.updateLock(user_identity,lockTime);    
        }
        catch(Exception e) {           
            if(transaction != null) {  
                try{ DnqTransactionHelper.rollbackTransaction(transaction); }catch(Exception exe){
                           LOGGER.log(Level.WARNING,"error while rollback transaction",exe);
                }
            }
            // Locking exceptions pass through unchanged; any other exception is logged and wrapped
            // together with the message number.
            if(e instanceof DnqMessageLockingException) {
                throw (DnqMessageLockingException)e;
            }
            else {
                throw (DnqMessageLockingException)
                       LogUtil.log(new DnqMessageLockingException(QueueMessages.MESSAGE_LOCK_FAILED_1,new Object[]{new Long(msg.getID().getNumeral()),e}));
            }
        }                
    } 

    /**
     * Builds a DB_Message with the NEW_MESSAGE ID from the model object's queue, domain, type and
     * sender; no transaction is opened here.
     */
    public MessageModifier newMessage( MessageMO msgmo ) throws LocException
    {
        DB_Message msg =  new DB_Message(msgmo.getQueueMO(),MessageID.NEW_MESSAGE,msgmo.getMessageDomainMO(),msgmo.getMessageTypeID(),msgmo.getLocalAddressID(),
                                         this.messageDao);
        return msg;
    }
    
    /**
     * 
     * @param whereCondition
     * @param actions
     * @return a virtual queue containing the resulting message list
     * @throws com.ibm.dnp.nlsutil.LocException 
     */
    public VirtualQueue findMessagesWhere(String whereCondition, EnumSet<Action> actions) throws LocException
    {
        UserTransaction transaction = TransactionStrategy.getTransaction();
        try {
            DnqTransactionHelper.beginTransaction(transaction);
            MessageSecFilter msecfi = this.queue_sec_filter.getMessageSecFilter();
            // The where condition is passed on as given, along with the message filter and the
            // actions, with null as the DAO's third argument.
            List<Message> msgs=this.messageDao.findMessageWhere(this.org_unit_mo, whereCondition, null, msecfi,actions);
            // The virtual queue keeps the condition, the found messages and the filter, with null
            // as its first argument.
            DB_VirtualQueue q = new DB_VirtualQueue(null,this.org_unit_mo, whereCondition, msgs,this.messageDao,msecfi);
            return q;
        }
        finally { 
            try { DnqTransactionHelper.commitTransaction(transaction); } catch(Exception e){ LOGGER.log(Level.WARNING,"error while committing transaction",e);}
        }        
    }
    
    /**
     * Reads the current lock of a message; unlockMessageByID treats a null result as no lock.
     */
    public QcMessageLock getMessageLock(MessageID msgid) throws LocException
    {
        UserTransaction transaction = TransactionStrategy.getTransaction();
        try {
            DnqTransactionHelper.beginTransaction(transaction);
            return this.messageDao.getMessageLock(msgid);
        }
        finally { 
            try { DnqTransactionHelper.commitTransaction(transaction); } catch(Exception e){ LOGGER.log(Level.WARNING,"error while committing transaction",e);}
        }
    }
    
    public boolean releaseLock(MessageID msgid) throws LocException
    {
        // Releasing never breaks another user's lock.
        return this.unlockMessageByID( msgid, false );
    }
    
    public boolean breakLock( MessageMO msgmo ) throws LocException
    {
        MessageSecFilter msecfi = this.queue_sec_filter.getMessageSecFilter();
        Action seca = Action.UNLOCK;

        // Breaking a lock first requires UNLOCK permission on the message; a denial is logged and
        // thrown as LocException with the message number and the action name.
        if ( !msecfi.isAllowed( msgmo, EnumSet.of(seca) ) ) {
            LocException lx = new LocException( QueueMessages.MESSAGE_NOT_ACCESSIBLE_2, new Object[] {String.valueOf(msgmo.getID().getNumeral()),seca.name()} );
            com.ibm.dnp.nlsutil.LogUtil.log( LOGGER, CLS, "breakLock", lx );
            throw lx;
        }
        
        return this.unlockMessageByID( msgmo.getID(), true );
    }
    
    /**
     * Returns false when the message has no lock and true after removing one. Without breakit, a
     * lock held by another user raises MESSAGE_LOCKED_BY_OTHER_USER_2 naming the owner; that
     * exception goes through the catch below, so the transaction is rolled back before it is
     * rethrown.
     */
    protected boolean unlockMessageByID( MessageID msgid, boolean breakit ) throws LocException
    {
        boolean result = false;
        UserTransaction transaction = TransactionStrategy.getTransaction();
        try {
            DnqTransactionHelper.beginTransaction(transaction);
            QcMessageLock lock = this.messageDao.getMessageLock(msgid);
            if (lock != null) {
                if (!lock.isLockedBySelf() && !breakit) {
                    LocException lx = new LocException( QueueMessages.MESSAGE_LOCKED_BY_OTHER_USER_2, new Object[] { String.valueOf(msgid.getNumeral()), lock.getLockOwner() } );
                    com.ibm.dnp.nlsutil.LogUtil.log( LOGGER, CLS, "unlockMessageByID", lx );
                    throw lx;
                }
                this.messageDao.unlockMessage(msgid);
                result = true;
            }    
            DnqTransactionHelper.commitTransaction(transaction);
            return result;
        } catch(Exception e) {           
            try{ DnqTransactionHelper.rollbackTransaction(transaction); }catch(Exception exe){
                LOGGER.log(Level.WARNING,"error while rollback transaction",exe);
            }            
            // LocException and LocRuntimeException are rethrown as they are; any other failure is
            // logged and wrapped as MESSAGE_UNLOCK_FAILED_1 with the message number.
            if( e instanceof LocException ) {
                throw (LocException)e;
            }
            else if( e instanceof LocRuntimeException ) {
                throw (LocRuntimeException)e;
            }
            else {
                throw (LocException)LogUtil.log(new LocException( QueueMessages.MESSAGE_UNLOCK_FAILED_1, new Object[] {new Long(msgid.getNumeral()),e} ));
            }
        }

    }

    
    /**
     * Collaborators and context set by the constructor and shared by every call.
     */
    private final DB_QueueDao         queueDao;
    private final DB_MessageDao       messageDao;
    private final OrgUnitMO           org_unit_mo;
    private final QueueSecFilter      queue_sec_filter;
    private final QcLiveUserIdent     user_identity;

    @Override
    public String toString()
    {
        return "QMGR:" + this.org_unit_mo.getInstanceID().getName() + "/" + this.org_unit_mo.getID().getName() + "/QMGR" + this.hashCode();
    }
    
    private static final String COPYRIGHT = "Licensed materials - Property of Example Corp., 5655-FIN, 5724-D96, (C) Copyright Example Corp. 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    private static final String CLS       = DB_QueueManager.class.getName();
    /**
     * Also used by breakLock and unlockMessageByID to log an exception before throwing it.
     */
    private static final Logger LOGGER    = Logger.getLogger( CLS );
}
