package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.queue.impl.db2.DbHandler;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.util.QueueFamilyInfo;
import com.ibm.dnq.util.QueueInfo;
import com.ibm.dnq.util.RoutingStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lists the queues of one OU with their pending message counts, grouped into one QueueFamilyInfo
 * per queue family. Both providers must be set before listQueueInfo is called.
 */
public class QueueListClerk<QI extends QueueInfo> extends ClerkBase {
	// handle to class for tracing
	private static final String CLS = QueueListClerk.class.getName();

	// handle to logger for tracing
	private static final Logger LOGGER = Logger.getLogger(CLS);

	protected QueueTopo queueTopology;
	protected QueueInfo.Factory<? extends QI> qiFactory;
	
	// SQL statement to count pending messages by queue
	protected String sqlCountMessagesByQueue_1;

	/**
	 * Creates a clerk for listing/counting messages for several queues from
	 * Message Queue Database.
	 * 
	 * Required (set-up) services must be provided later.
	 * @param oumo the organizational unit
	 * @param qsf the queue security filter
	 * @param luid the live user identity
	 */
	public QueueListClerk(OrgUnitMO oumo, QueueSecFilter qsf, QcLiveUserIdent luid) {
		super(oumo, qsf, luid);
	}

	/**
	 * Provides the clerk with a queue topology provider.
	 * The generalized queue topology yields the queue configuration for an OU.
	 * @param qt the queue topology
	 */
	public void provideQueueTopo(QueueTopo qt) {
		queueTopology = qt;
	}

	/**
	 * Provides the clerk with a queue info factory.
	 * QueueInfo objects represent queue information, e.g. message counts.
	 * Note that the QueueListClerk only provides the message count in the returned QueueInfo objects.
	 * @param factory the queue info factory
	 */
	public void provideQueueInfoFactory(QueueInfo.Factory<? extends QI> factory) {
		qiFactory = factory;
	}

	/**
	 * Called at the start of listQueueInfo, so a missing provider fails before any database
	 * access.
	 */
	public void assertReady() throws IllegalStateException {
		if (queueTopology == null)
			throw new IllegalStateException("QueueTopo is missing");
		if (qiFactory == null)
			throw new IllegalStateException("QueueInfo.Factory is missing");
	}
	
	/**
	 * Lists the queue information for queues of one OU and returns a list of basic
	 * QueueFamilyInfo objects, reduced according to the queue security filter rules.
	 * 
	 * The list is based on the entities of queue model. Every configured queue
	 * gets an entry; message counts are taken from the pending messages of the OU.
	 * 
	 * If the list of queues for the OU is empty, an empty list is returned with no
	 * exception. Otherwise the security filter is applied to get the accessible queues.
	 * 
	 * The final result is composed of entries only containing information on accessible queues.
	 * 
	 * @param actions the actions to be granted
	 * @return the list of QueueFamilyInfo objects for the accessible queue families
	 * @throws LocException
	 */
	public List<QueueFamilyInfo<QI>> listQueueInfo(EnumSet<Action> actions) throws LocException {
		assertReady();
		final String MTH = "listQueueInfo";
		// Return an empty list if no queues are configured. We do not issue an error.
		List<QueueMO> queues = queueTopology.getQueuesByOrgUnit(organizationalUnit.getID());
		// Null and empty both mean nothing is configured. The database is not queried and a new
		// empty list is returned.
		if (queues == null || queues.isEmpty()) {
			if (LOGGER.isLoggable(Level.FINER)) {LOGGER.logp(Level.FINER, CLS, MTH, "no queues configured for OU '" + organizationalUnit.getID().getName() + "'");}
			return new ArrayList<QueueFamilyInfo<QI>>();
		} // if
		
		// Setup initial result assuming no message exist for any of the configured queues.
		Map<QueueMO, QI> qimap = new HashMap<QueueMO, QI>();
		for (QueueMO qmo : queues) {
			// Every configured queue starts at 0, so queues without pending messages still appear
			// in the result.
			qimap.put(qmo, qiFactory.create(0));
			if (qmo.getID().getPurpose() == QueuePurpose.CREATE) {
				// CREATE queues also get an entry for their template queue.
				QueueID tqid = ModelBuilder.SID.getQueueID(qmo.getID().getName(), QueueType.TEMPLATE, QueuePurpose.CREATE);
				QueueMO tqmo = ModelBuilder.MO.getQueueMO(organizationalUnit, tqid);
				qimap.put(tqmo, qiFactory.create(0));
			} // if
		} // for
		
		// Count pending messages by queue from message store
		
		buildSqlStatements();

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// accumulate all existing message counts into qimap
			conn = DbHandler.getReadOnlyConnection();
			ps = conn.prepareStatement(this.sqlCountMessagesByQueue_1);
			ps.setString(1, organizationalUnit.getID().getName());
			rs = ps.executeQuery();
			while (rs.next()) {
				String queuename = rs.getString(1);  // QUEUE
				String queuetype = rs.getString(2); // QUEUETYPE
				int msgcount = rs.getInt(3); // count(*)
				// Only the first character of QUEUETYPE selects the type. A character that
				// QueueType.get does not map gives null, and the row is skipped and logged at
				// FINE.
				QueueType qt = QueueType.get(queuetype.charAt(0));
				QueueMO mqmo = queueTopology.getQueueByNameOrNot(organizationalUnit.getID(), queuename);
				if (qt != null && mqmo != null) {
					QueueID qid = ModelBuilder.ID.getQueueID(mqmo.getID().getName(), qt, mqmo.getID().getPurpose());
					QueueMO qmo = ModelBuilder.MO.getQueueMO(mqmo.getOrgUnitMO(), qid);
					// The row count replaces the zero placeholder when the built QueueMO equals a
					// seeded key. Otherwise a new key is added, so the map can hold queue types
					// that were not seeded above.
					qimap.put(qmo, qiFactory.create(msgcount));
				} else {
					// unexpected queue name or type
					if (LOGGER.isLoggable(Level.FINE)) {LOGGER.logp(Level.FINE, CLS, MTH, "unexpected queue name '" + queuename + "' or type '" + queuetype + "' in OU '" + organizationalUnit.getID().getName() + "'");}
				} // if
			} // while
			// Releases the cursor before the commit. The finally block calls cleanup again for the
			// error path.
			cleanup(rs, ps);
			conn.commit();

		} catch (SQLException e) {
			// The connection is rolled back before the exception from logDbAccErr is thrown. The
			// finally block still runs afterwards.
			DbHandler.rollbackAndCloseConnection(conn);
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} finally {
			cleanup(rs, ps);
			DbHandler.ensureToCloseConnection(conn);
		} // try
		
		// At this point, we have a queue map over all configured queues with message counts for existing messages.
		// Now finish the job by removing all queue families/queues that are not granted to the user.
		// This is done in-place by the qsf filter.
		queSecurityFilter.filterQueues(qimap.keySet(), actions);		
		
		// finally aggregate/rollup per queue family
		Map<QueueID, QueueFamilyInfo<QI>> mqid2qfi = new HashMap<QueueID, QueueFamilyInfo<QI>>();
		// filterQueues has already removed ungranted keys from qimap in place, so only granted
		// queues are grouped here. If every key was removed, the result is empty.
		List<QueueFamilyInfo<QI>> result = new ArrayList<QueueFamilyInfo<QI>>(queues.size());
		for (Map.Entry<QueueMO, QI> entry : qimap.entrySet()) {
			QueueID qid = entry.getKey().getID();
			// All queue types of one family share the main ID and land in one QueueFamilyInfo.
			// Result order follows HashMap iteration and is not fixed.
			QueueID mqid = ModelBuilder.ID.getQueueIDMain(qid);
			QueueFamilyInfo<QI> qfi = mqid2qfi.get(mqid);
			if (qfi == null) {
				qfi = new QueueFamilyInfo<QI>(mqid, null);
				mqid2qfi.put(mqid, qfi);
				result.add(qfi);
			} // if
			qfi.put(qid.getType(), entry.getValue());
		} // for

		// Sum up the message counts per queue family, excluding templates.
		for (QueueFamilyInfo<QI> qfi : result) {
			int total = 0;
			for (Map.Entry<QueueType,QI>entry : qfi.entrySet()) {
				// skip the templates
				if (entry.getKey() != QueueType.TEMPLATE) {
					// Example: counts of 3 and 2 on two non-template types plus 5 on TEMPLATE give
					// a family total of 5.
					total += entry.getValue().getMessageCount();
				} // if
			} // for
			qfi.setMessageCount(total);
		} // for
		
		if (LOGGER.isLoggable(Level.FINER)) {LOGGER.logp(Level.FINER, CLS, MTH, String.valueOf(result));}
		return result;
	} // listQueueInfo
	
	/**
	 * Rebuilt on every listQueueInfo call. A subclass that overrides it must keep parameter 1 as
	 * the OU name and return name, type and count as columns 1 to 3.
	 */
	protected void buildSqlStatements() {
		String MTH = "buildSqlStatements";
		{
			StringBuilder sb = new StringBuilder(1024);
			// Counts only messages whose ROUTINGREQ equals RoutingStatus.NONE. WITH UR is a DB2
			// uncommitted read, so counts may include rows of transactions not yet committed.
			sb.append("select QUEUE, QUEUETYPE, count(*) from ").append(merSchema).append(".DNQE_MESSAGES where OU=? and ROUTINGREQ='").append(RoutingStatus.NONE.getChar()).append("' group by QUEUE,QUEUETYPE").append (" FOR READ ONLY WITH UR");
			sqlCountMessagesByQueue_1 = sb.toString();
		}
		if (LOGGER.isLoggable(Level.FINE)) {LOGGER.logp(Level.FINE, CLS, MTH, "[sqlCountMessagesByQueue_1] " + sqlCountMessagesByQueue_1);}
	}

} // class QueueListClerk
