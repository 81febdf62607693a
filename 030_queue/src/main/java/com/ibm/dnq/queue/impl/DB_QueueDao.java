/*
 * Reads queue and queue-depth information for an org unit. Queue model objects come from the
 * shared DB_QueueMap, and facts about messages come from SQL over the schema's DNQE_MESSAGES
 * table, run through SqlTemplate with a StatementCreator that binds the parameters and a
 * ResultSetProcessor that walks the rows. Each queue found is wrapped in a new DB_Queue that holds
 * this DAO and the caller's QueueSecFilter. Access is decided through that filter, either per
 * queue or, for depth, per message group. The queries list or count only messages whose ROUTINGREQ
 * equals the ROUTING_NONE status char, and failures inside a query leave through rethrow
 * unchanged.
 */
package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageAddressIdentifier;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageDomainIdentifier;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.MessageDomainModelObject;
import com.ibm.dnp.util.model.MessageIdentifier;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.MessageModelObject;
import com.ibm.dnp.util.model.MessageTypeIdentifier;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueueModelObject;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.queue.DnqDataAccessErrorException;
import com.ibm.dnq.queue.DnqQueueNotExistException;
import com.ibm.dnq.queue.Queue;
import com.ibm.dnq.queue.QueueMessages;
import com.ibm.dnq.queue.util.jdbc.ResultSetProcessor;
import com.ibm.dnq.queue.util.jdbc.SqlTemplate;
import com.ibm.dnq.queue.util.jdbc.StatementCreator;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.util.RoutingStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * data_base_info, user_identity and createSqlTemplate are used here but not declared in this
 * class, so they come from DBBasicDao.
 */
public class DB_QueueDao extends DBBasicDao
{
    /**
     * Schema name put in front of the table name in every query; it is read once at construction.
     */
    private final String schema;
    /**
     * The same message DAO is also handed to the superclass constructor.
     */
    private final DB_MessageDao messageDao;
    /**
     * Source of queue model objects by org unit and name or by org unit; the queries in this class
     * read only message rows, never queue definitions.
     */
    private final DB_QueueMap   queuesMap;
    
    protected DB_QueueDao(DB_MessageDao msgDao, DB_QueueMap queMap)
    {
        super(msgDao);
        this.schema = data_base_info.getSchema();
        this.messageDao = msgDao;
        this.queuesMap = queMap;
    }
    
    public final DB_MessageDao getMessageDao()
    {
        return this.messageDao;
    }
    
    /**
     * Resolves a main queue by name. A missing queue and a denied queue both raise
     * DnqQueueNotExistException, differing only in the message key, and each is logged first and
     * reported as MAIN.<name>. A new DB_Queue is built on every call.
     */
    public DB_Queue acquireMainQueue(final OrgUnitMO orgUnitMO, final String queueName, final QueueSecFilter qsf, final EnumSet<Action> actions) throws LocException
    {
        QueueMO queue = this.queuesMap.getQueuesByName(orgUnitMO.getID(), queueName);          
        if (queue == null) {
            throw (DnqQueueNotExistException)LogUtil.log(new DnqQueueNotExistException(QueueMessages.QUEUE_NOT_EXIST_1, new Object[] { QueueType.MAIN + "." + queueName }));
        }
        else if (!qsf.isAllowed(queue, actions)) {
            throw (DnqQueueNotExistException)LogUtil.log(new DnqQueueNotExistException(QueueMessages.QUEUE_NOT_ACCESSABLE_1, new Object[] { QueueType.MAIN + "." + queueName }));
        }
        else {
            DB_Queue dbQueue = new DB_Queue(orgUnitMO, queue.getID(), this, qsf);
            return dbQueue;
        }
    }
    
    /**
     * Wraps every queue the map holds for the org unit, then lets filterQueues drop those the
     * actions do not permit; the result is an ArrayList that callers can extend.
     */
    public List<Queue> listMainQueues(final OrgUnitMO orgUnitMO, final QueueSecFilter qsf, final EnumSet<Action> actions) throws LocException
    {
        List<QueueMO> queues = this.queuesMap.getQueuesByOrgUnit(orgUnitMO.getID());
        List<Queue> result = new ArrayList<Queue>();
        for (QueueMO queue : queues) {
            QueueID id = queue.getID();
            DB_Queue dbQueue = new DB_Queue(orgUnitMO, id, this, qsf);
            result.add(dbQueue);
        }
        qsf.filterQueues(result, actions);
        return result;
    }
    
    /**
     * Lists the associated (non-main) queues of the org unit that hold unrouted messages.
     * 
     * @param orgUnitMO
     * @param qsf
     * @param actions 
     * @return the accessible non-empty associated queues
     * @throws DnqDataAccessErrorException 
     */
    public List<Queue> listNonEmptyAssociatedQueue(final OrgUnitMO orgUnitMO, final QueueSecFilter qsf, final EnumSet<Action> actions) throws DnqDataAccessErrorException
    {
        // Yields one row per distinct domain, queue, type, sender and message type among unrouted
        // messages outside the main type, so one queue can give many rows; ordering by queue and
        // type keeps those rows together.
        final String SQL_SELECT_NONE_EMPTY = new StringBuilder().append("select distinct MSG.MSGDOMAIN,MSG.QUEUE,MSG.QUEUETYPE,MSG.LOCALADDRESS,MSG.MSGTYPE from ")
                                                                .append(this.schema)
                                                                .append(".DNQE_MESSAGES MSG ")
                                                                .append("where MSG.OU=? and MSG.QUEUETYPE<>'")
                                                                .append(QueueType.MAIN.getTypeChar())
                                                                .append("' and MSG.ROUTINGREQ='")
                                                                .append(RoutingStatus.ROUTING_NONE.getRoutingStatusChar())
                                                                .append("' ")
                                                                .append("order by QUEUE,QUEUETYPE")
                                                                .toString();
        try {
            SqlTemplate sql = createSqlTemplate();
            // The org unit name is the only bound parameter; the type and routing chars are
            // written into the SQL text.
            sql.setStatementCreator(new StatementCreator(){
                
                public PreparedStatement createStatement(Connection con) throws Exception {
                    PreparedStatement ps = con.prepareStatement(SQL_SELECT_NONE_EMPTY);                    
                    ps.setString(1,orgUnitMO.getID().getName());                    
                    return ps;
                }
            });
            sql.setResultSetProcessor(new ResultSetProcessor(){
                public Object process(ResultSet rst) throws Exception {
                    ArrayList<Queue> result = new ArrayList<Queue>();  
                    // Holds the queue-and-type keys already handled, so each associated queue is
                    // checked and added once however many rows it has.
                    ArrayList<String> checkingList = new ArrayList<String>();
                    while(rst.next()){
                        // Only the first character of QUEUETYPE is used.
                        char qt = rst.getString("QUEUETYPE").toCharArray()[0];
                        QueueType queueType = QueueType.get(qt);
                        String qn = rst.getString("QUEUE");
                        // Example: rows for queue A with type char X from two senders both give
                        // the key A_X; the first row builds the queue, and the second only reaches
                        // the logging step.
                        String cqName = qn + "_" + qt;
                        String domain = rst.getString("MSGDOMAIN").toString();  
                        // A null message type becomes the empty string, so for domain D the logged
                        // type reads D. with nothing after the dot.
                        String mt = (rst.getString("MSGTYPE") == null) ? "" : rst.getString("MSGTYPE").trim();
                        String sender = rst.getString("LOCALADDRESS");
                        String domainSender = domain + "." + sender;
                        String domainMT = domain + "."+mt;
                        if(!checkingList.contains(cqName)) {                                
                            QueueMO queueMO = queuesMap.getQueuesByName(orgUnitMO.getID(),qn);
                            // Access is decided on the main queue's model object; the associated
                            // queue is then built from it with no second check.
                            if(isAllowedToAccessQueue(queueMO,qsf,actions)) {
                                DB_Queue mainQueue = acquireMainQueueWithoutSecurityChecking(orgUnitMO,queueMO, qsf,actions);
                                DB_Queue assoQueue = mainQueue.createAssociatedQueueWithoutSecurityChecking(queueType);                            
                                result.add(assoQueue);
                            }
                            // The key is recorded even when access is denied, so a denied queue is
                            // not checked again for its later rows.
                            checkingList.add(cqName);                           
                        }

                        if( LOGGER.isLoggable( Level.FINEST ) ) {
                            String _log = "allowence for message of MT:'"+domainMT+"', SENDER:'"+domainSender+"' in QUEUE:'"+qt+"."+qn+"' for USER:'"+user_identity.getNormalizedUID()+"'";                  
                            LOGGER.logp( Level.FINEST, getClass().getName(), "listNonEmptyAssociatedQueue", _log );
                        }                      
                    }
                    // A second pass of the filter over the built associated queues may still
                    // remove some.
                    qsf.filterQueues(result, actions);
                    return result;
                }                
            });

            // executeQuery hands back what process returned, here the list of queues.
            List<Queue> ql = (List<Queue>)sql.executeQuery();
            return ql;
        } catch(Throwable t) {
            // rethrow always throws, so the outer throw never runs; it exists only so the compiler
            // sees the method end here.
            throw rethrow(t);
        }
    }
    
    /**
     * Same answer as qsf.isAllowed for the given queue and actions.
     */
    private boolean isAllowedToAccessQueue(QueueMO queue, QueueSecFilter qsf, EnumSet<Action> actions) throws DnqSecurityException
    {
        boolean allowedFor_CASE1 = qsf.isAllowed(queue, actions);
        return allowedFor_CASE1;
    }
    
    /**
     * Builds the same DB_Queue as acquireMainQueue, but without the map lookup and the checks.
     */
    private DB_Queue acquireMainQueueWithoutSecurityChecking(OrgUnitMO orgUnitMO,QueueMO queue, QueueSecFilter qsf, EnumSet<Action> actions) throws LocException
    {           
         DB_Queue dbQueue = new DB_Queue(orgUnitMO, queue.getID(), this,qsf);
         return dbQueue;
    }
        
    /**     
     * Counts the unrouted messages in the queue that the message filter allows for the given actions.
     *      
     * @param ou
     * @param queueId
     * @param qsf
     * @param actions 
     * @return the number of allowed messages
     * @throws DnqDataAccessErrorException
     */
    public int getQueueDepth(final OrgUnitMO ou, final QueueID queueId, final QueueSecFilter qsf, final EnumSet<Action> actions) throws DnqDataAccessErrorException
    {
        // Groups the unrouted messages of one queue, matched on org unit, name and type char, by
        // domain, sender and message type, so the filter runs once per group rather than once per
        // message.
        final String SQL_SELECT_MSGS = "select MSGDOMAIN,LOCALADDRESS,MSGTYPE, COUNT(*) MSG_COUNT from "+this.schema
                                       +".DNQE_MESSAGES where OU=? and QUEUE=? and QUEUETYPE=? and ROUTINGREQ='"
                                       +RoutingStatus.ROUTING_NONE.getRoutingStatusChar()+"' group by MSGDOMAIN,LOCALADDRESS,MSGTYPE";
        try {
            SqlTemplate sql = createSqlTemplate();
            sql.setStatementCreator(new StatementCreator(){
                
               public PreparedStatement createStatement(Connection con) throws Exception {
                    PreparedStatement ps = con.prepareStatement(SQL_SELECT_MSGS);                    
                    ps.setString(1,ou.getID().getName());
                    ps.setString(2,queueId.getName());
                    // The queue type is bound as a one-character string.
                    ps.setString(3,String.valueOf(queueId.getType().getTypeChar())); 
                    return ps;
                }
            });
            sql.setResultSetProcessor(new ResultSetProcessor(){
                public Object process(ResultSet rst) throws Exception {
                    int count = 0;
                    while(rst.next()){
                        String domain = rst.getString("MSGDOMAIN").toString();
                        String messageType = (rst.getString("MSGTYPE") == null) ? "" : rst.getString("MSGTYPE").trim();
                        String sender = rst.getString("LOCALADDRESS");
                        String domainSender = domain + "." + sender;
                        String domainMT = domain + "." + messageType;
                        if(LOGGER.isLoggable(Level.FINEST)){
                            String _log = "allowence for message of MT:'"+domainMT+"', SENDER:'"+domainSender+"' in QUEUE:'"+queueId.getType().getTypeChar()+"."+queueId+"' for USER:'"+user_identity.getNormalizedUID()+"'";
                            LOGGER.logp( Level.FINEST, getClass().getName(), "getQueueDepth", _log );
                        }
                        // Each group becomes a message model object with number -1 that carries
                        // the row's domain, type and sender, and that object is all the message
                        // filter receives.
                        QueueMO qmo = new QueueModelObject(ou,queueId);
                        MessageDomainID mID = new MessageDomainIdentifier(domain);
                        MessageDomainMO mdMO = new MessageDomainModelObject(mID);
                        MessageMO mMO = new MessageModelObject(qmo,new MessageIdentifier(-1L),mdMO,new MessageTypeIdentifier(messageType),new MessageAddressIdentifier(sender));
                        if(qsf.getMessageSecFilter().isAllowed(mMO,actions)){
                            // Example: groups of 3 and 2 messages where only the first is allowed
                            // give a depth of 3.
                            count += rst.getInt("MSG_COUNT");
                        }      
                    }
                    // Zero when the queue has no unrouted messages or none are allowed.
                    return new Integer(count);
                }                
            });
            return ((Integer)sql.executeQuery()).intValue();
        } catch(Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * Runs the same grouped query as getQueueDepth but adds up every group without consulting any
     * filter, so on the same data it is never below getQueueDepth.
     */
    public int getEstimatedQueueDepth(final OrgUnitMO orgUnitMO, final QueueID queueId) throws DnqDataAccessErrorException
    {
        final String SQL_SELECT_MSGS = "select MSGDOMAIN,LOCALADDRESS,MSGTYPE, COUNT(*) MSG_COUNT from "+this.schema
                                       +".DNQE_MESSAGES where OU=? and QUEUE=? and QUEUETYPE=? and ROUTINGREQ='"
                                       +RoutingStatus.ROUTING_NONE.getRoutingStatusChar()+"' group by MSGDOMAIN,LOCALADDRESS,MSGTYPE";
        try {
            SqlTemplate sql = createSqlTemplate();
            sql.setStatementCreator(new StatementCreator(){
                
               public PreparedStatement createStatement(Connection con) throws Exception {
                    PreparedStatement ps = con.prepareStatement(SQL_SELECT_MSGS);                    
                    ps.setString(1,orgUnitMO.getID().getName());
                    ps.setString(2,queueId.getName());
                    ps.setString(3,String.valueOf(queueId.getType().getTypeChar())); 
                    return ps;
                }
            });
            sql.setResultSetProcessor(new ResultSetProcessor(){
                public Object process(ResultSet rst) throws Exception {
                    int count = 0;
                    while(rst.next()){                        
                        count += rst.getInt("MSG_COUNT");
                    }
                    return new Integer(count);
                }                
            });
            return ((Integer)sql.executeQuery()).intValue();
        } catch(Throwable t) {
            throw rethrow(t);
        }
    }
    
    // rethrows any throwable unchanged, without wrapping checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so no check happens and the throwable propagates as
        // it is, without being declared; the RuntimeException return type only lets callers write
        // throw rethrow(t).
        throw (T) thrown;
    }
    
    private static final String COPYRIGHT = "Licensed materials - Property of Example Corp., 5655-FIN, 5724-D96, (C) Copyright Example Corp. 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    private static final String CLS = DB_QueueDao.class.getName();
    /**
     * Logger named after this class; the FINEST level turns on the per-row allowance traces.
     */
    private static final Logger LOGGER = Logger.getLogger(CLS);
}
