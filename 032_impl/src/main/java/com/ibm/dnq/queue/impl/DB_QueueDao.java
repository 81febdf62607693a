/*
 * Turns queue definitions from the queue topology into DB_Queue objects and applies the caller's
 * QueueSecFilter to them. Single queues are looked up by org unit and name and refused outright
 * when access is denied, while list results are built first and then passed to qsf.filterQueues as
 * a whole. Associated queues come from a database query, reached through DbHandler.qDao on a
 * Connection supplied by the caller, as does the message count behind the queue depth estimate.
 * The message DAO is kept for the queues this class builds, and each method passes this DAO into
 * them.
 */
package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.queue.QcQueue;
import com.ibm.dnq.queue.QueueMessages;
import com.ibm.dnq.queue.impl.db2.DbHandler;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.util.DnqException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class DB_QueueDao extends DaoBase
{
    private static final String CLS = DB_QueueDao.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);
    
    private static final String MTHlmq = "listMainQueues";
    private static final String MTHlnaq = "listNonEmptyAssociatedQueue";
    private static final String MTHgeqd = "getEstimatedQueueDepth";
    
    private final DB_MessageDao messageDao;
    private final QueueTopo queueTopology;
    
    /**
     * The message DAO is also passed to the base constructor, which sets the current user for this
     * DAO.
     */
    protected DB_QueueDao(final DB_MessageDao msgDao, final QueueTopo queTopo) {
        super(msgDao);
        this.messageDao = msgDao;
        this.queueTopology = queTopo;
    }
    
    public final DB_MessageDao getMessageDao() { return this.messageDao; }

    /**
     * The queue is re-read from the topology, so the security check and the returned queue ID come
     * from the stored definition. The org unit MO still comes from the caller's queMO.
     */
    public DB_Queue acquireMainQueue(QueueMO queMO, QueueSecFilter qsf, EnumSet<Action> actions) throws LocException {

        final String MTH = "acquireMainQueue";

        LOGGER.entering(CLS, MTH, new Object[] {queMO.getOrgUnitID().getName(), queMO.getID().getName()});

        DB_Queue dbQueue = null;
        final QueueMO queue 
            = this.queueTopology.getQueueByName(queMO.getOrgUnitID(), queMO.getID().getName());

        // If access is denied, the exception is logged and then thrown, so no DB_Queue is built
        // and callers never get a partial result.
        if (!qsf.isAllowed(queue, actions)) {
            final DnqException dx = new DnqException(
                    QueueMessages.QUEUE_NOT_ACCESSABLE_1,
                    new Object[] { queue.getID().toStringID() });

            LogUtil.log(LOGGER, CLS, MTH, dx);
            throw dx;
        }

        
        dbQueue = new DB_Queue(queMO.getOrgUnitMO(), queue.getID(), this, qsf);

        LOGGER.exiting(CLS, MTH);

        return dbQueue;
    }

    /**
     * An org unit with no queues in the topology gives an empty list.
     */
    public List<QcQueue> listMainQueues(OrgUnitMO orgUnitMO, QueueSecFilter qsf, EnumSet<Action> actions)
    throws LocException {
        
        LOGGER.entering(CLS, MTHlmq, orgUnitMO.getID().getName());
        
        final List<QueueMO> queues = this.queueTopology.getQueuesByOrgUnit(orgUnitMO.getID());
        final List<QcQueue> result =  new ArrayList<QcQueue>();
        
        for (QueueMO queue : queues){
            
            final QueueID id = queue.getID();
            final DB_Queue dbQueue = new DB_Queue(orgUnitMO, id, this, qsf);
            result.add(dbQueue);
        }

        // Every queue in the org unit is wrapped first, and only then is the whole list passed to
        // the filter with the requested actions.
        qsf.filterQueues(result, actions);

        LOGGER.exiting(CLS, MTHlmq);

        return result;
    }

    /**
     * Only main queues that pass isAllowed are expanded. For example, a map entry of main queue Q
     * to the types "A" and "B" gives two associated queues of Q.
     */
    public List<? extends QcQueue> listNonEmptyAssociatedQueue(Connection con, OrgUnitMO orgUnitMO, QueueSecFilter qsf, EnumSet<Action> actions)
    throws LocException {
        
        LOGGER.entering(CLS, MTHlnaq, orgUnitMO.getID().getName());
        
        // maps each main queue name to the type characters of its non-empty associated queues
        final Map<String, List<String>> queueDetailsList 
            = DbHandler.qDao.getNonemptyAssociatedQueues(con, orgUnitMO.getID().getName());
        final List<QcQueue> result = new ArrayList<QcQueue>();
        
        for (Map.Entry<String, List<String>> e : queueDetailsList.entrySet())
        {
            String qName = e.getKey();
            
            final QueueMO queueMO = this.queueTopology.getQueueByName(orgUnitMO.getID(), qName);
            if (qsf.isAllowed(queueMO, actions)) {

                final DB_Queue mainQueue = new DB_Queue(orgUnitMO, queueMO.getID(), this, qsf);

                for (String type: e.getValue()) {

                	// Only the first character of each type string is used to pick the QueueType.
                	// The associated queue skips its own security check because the main queue was
                	// checked just above and the filter runs again after the loop.
                	result.add(mainQueue.createAssociatedQueueWithoutSecurityChecking(QueueType.get(type.toCharArray()[0])));
                }
            }
        }
        qsf.filterQueues(result, actions);
        
        return result;
    }
    
    /**
     * This is a plain count of messages, taken on the caller's connection, for the org unit name
     * and queue ID. It is logged on exit and returned as it is.
     */
    public int getEstimatedQueueDepth(Connection conn, OrgUnitMO orgUnitMO, QueueID queueId)
    throws LocException {
        
        LOGGER.entering(CLS, MTHgeqd, new Object[]{orgUnitMO.getID().getName(), queueId.getName()});
        
        final int iNoOfMsgs = DbHandler.qDao.getNoOfMsgsOnQueue(conn, orgUnitMO.getID().getName(), queueId );
        
        
        
        LOGGER.exiting(CLS, MTHgeqd, iNoOfMsgs);
        
        return iNoOfMsgs;
    }
}
