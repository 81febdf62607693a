package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.services.AbstractPermService;
import com.ibm.dnq.queue.EventRecorder;
import com.ibm.dnq.queue.QcOrganizer;
import com.ibm.dnq.queue.QcUtility;
import com.ibm.dnq.queue.QueueListProvider;
import com.ibm.dnq.queue.QueueService;
import com.ibm.dnq.queue.impl.db2.DbHandler;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.security.UserIdentity;
import com.ibm.dnq.util.DnqException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * <p>QueueService factory. Is the implementation of the <code>com.ibm.dnq.queue.QueueService</code>
 * interface.</p>
 */
public class QcFactoryServiceImpl
	extends AbstractPermService
		implements QueueService {

	private static final String CLS = QcFactoryServiceImpl.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);
	
	/**
	 * Property <dfn>queue.dbToBeUsed</dfn> denotes the database dialect passed to the
	 * <code>DbHandler</code>.
	 * @see com.ibm.dnq.queue.impl.db2.DbHandler
	 */
	public static final String KEY_DB_TO_BE_USED = "queue.dbToBeUsed";
	
	/**
	 * <code>QUEUE_TOPO_LIFETIME_MS</code> defines the retention time of the retrieved queue topology
	 * before its a-fresh retrieving from the <dfn>Queue List Service</dfn>.
	 * 
	 * @see #queueTopology
	 * @see #queueTopologyTimeout
	 */
	public static final long QUEUE_TOPO_LIFETIME_MS = 120 * 1000l;
	
	/**
	 * <code>UNCHARTED_INTERVAL_ALLRIGHT_MS</code> defines the retention time of the retrieved queue list,
	 * as listed by DB2 for uncharted queues if no problems are detected during the analysis.
	 * 
	 * @see #unchartedScanTimeout
	 */
	public static final long UNCHARTED_INTERVAL_ALLRIGHT_MS = 60 * 60 * 1000l;
	
	/**
	 * <code>UNCHARTED_INTERVAL_PROBLEMS_MS</code> defines the retention time of the retrieved queue list,
	 * as listed by DB2 for uncharted queues in case problems are detected during the analysis.
	 * 
	 * @see #unchartedScanTimeout
	 */
	public static final long UNCHARTED_INTERVAL_PROBLEMS_MS = 10 * 60 * 1000l;
	
	protected EventRecorder eventRecorder;
	protected QueueListProvider qListProv;
	protected QueueTopo queueTopology;
	protected long queueTopologyTimeout;
	protected long unchartedScanTimeout;

	public void init()
			throws LocException {
		
		final String METHOD = "init";
		LOGGER.entering(CLS, METHOD);

		DbHandler.setDbDialect((String) service_config.get(KEY_DB_TO_BE_USED));

		LOGGER.exiting(CLS, METHOD);
	}

	public synchronized void provideEventRecorder(EventRecorder er) {

		final String METHOD = "provideEventRecorder";
		LOGGER.entering(CLS, METHOD, er);
		
		this.eventRecorder = er;

		LOGGER.exiting(CLS, METHOD);
	}

	public synchronized void provideBackendInfo(
			DataSource dbSrc, String schemaName,
			QueueListProvider qListHandle)
					throws LocException {

		final String METHOD = "provideBackendInfo";
		LOGGER.entering(CLS, METHOD);
		
		if (qListHandle == null)
			throw new NullPointerException("QueueListProvider");
		
		DbHandler.setBackendInfo(dbSrc, schemaName);
		this.qListProv = qListHandle;
		// Dropping the old topology makes the load below throw if the new provider fails, rather
		// than keep serving queues from the previous backend.
		this.queueTopology = null;
		
		// and immediately do a first load attempt
		this.loadQueueTopology();
		// check for uncharted queues immediately
		this.scanUnchartedQueues(true);

		LOGGER.exiting(CLS, METHOD);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QueueService#getOrganizer(com.ibm.dnq.security.QueueSecFilter, com.ibm.dnp.util.model.OrgUnitMO)
	 */
	public final synchronized QcOrganizer getOrganizer (QueueSecFilter qsf, OrgUnitMO oumo) throws LocException {
		
		final String METHOD = "getOrganizer";
		LOGGER.entering(CLS, METHOD);
		
		// The identity is rebuilt on every call from the local name only.
		QcLiveUserIdent luid = this.normalizeUserIdentity(qsf.getUserIdentity());

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.logp(Level.FINER, CLS, METHOD, "Initializing new organizer [OU,User]",
				new Object[] {oumo, luid});
		}
		
		// Taken before the reload below, which sets queueTopology: when this call performs the
		// very first load, the uncharted scan runs regardless of its own timeout.
		boolean forceUnchartedCheck = (queueTopology == null);
		
		if ((queueTopology == null) ||
				(System.currentTimeMillis() > this.queueTopologyTimeout)) {
			this.loadQueueTopology();
		}
		this.scanUnchartedQueues(forceUnchartedCheck);
		
		// create the message data access object for the normalized user
		
		DB_MessageDao mDao = new DB_MessageDao(luid);

		// The organizer gets the topology reference held now; a later reload assigns a new
		// QueueTopo to the field and leaves this reference unchanged.
		QcOrganizerImpl qcorg =	new QcOrganizerImpl(oumo, qsf, luid, queueTopology, mDao);
		
		LOGGER.exiting(CLS, METHOD, qcorg);
		
		return qcorg;
	}
	
	/**
	 * Makes the next getOrganizer reload the queue topology from the provider; the cached
	 * topology stays in use if that reload fails.
	 */
	public synchronized void clearCachedQueueList() {
		this.queueTopologyTimeout = 0;
	}

	public QcUtility getUtility() {
		return new QcUtilityImpl();
	}
	
	/*
	 * Retrieve the QueueList for this service; a previously loaded topology
	 * is kept if the retrieval fails.
	 */
	protected synchronized void loadQueueTopology()
			throws LocException {

		final String METHOD = "loadQueueTopology";
		
		if (qListProv == null) {
			// should never occur
			throw new IllegalStateException("QueueListProvider=null");
		}

		List<QueueMO> queueList = null;
		try {
			
			queueList = qListProv.getQueueList();
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.logp(Level.FINE, CLS, METHOD, "Retrieved queue list [{0}]",
					queueList);
			}
			this.queueTopology = new QueueTopo(queueList);
			// Set only after a successful retrieval: loaded at time T, the topology is reused
			// until T + 120000 ms, then reloaded by getOrganizer.
			this.queueTopologyTimeout = System.currentTimeMillis() + QUEUE_TOPO_LIFETIME_MS;
						
		} 
		catch (LocException e) {

			LocException cause = e;
			// Unwraps one level only, so the reported cause is the nested LocException when there
			// is one.
			if (e.getCause() instanceof LocException) {
				cause = (LocException) e.getCause();
			}
			DnqException dx = new DnqException(QueueMessages.QUEUE_LIST_NOT_AVAILABLE_0, cause);
			LogUtil.log(LOGGER, CLS, METHOD, dx);
			// A failed reload keeps the previous topology and only logs; the error propagates only
			// when no topology has been loaded yet. The timeout is not advanced on failure, so the
			// next getOrganizer call retries at once.
			if (queueTopology == null)
				throw dx;
		}
	}
	
	/*
	 * Report all queues that are defined in the database but not via
	 * the QueueListProvider
	 */
	protected synchronized void scanUnchartedQueues (boolean force)
			throws LocException {
		
		final String METHOD = "scanUnchartedQueues";
		
		if (! force) {
		
			// Skipped while the current time is at or before the timeout; the field starts at 0,
			// so the first unforced call always scans.
			if (System.currentTimeMillis() <= this.unchartedScanTimeout) 
				return;
		}

		UnchartedQueuesClerk ucq = new UnchartedQueuesClerk(queueTopology, this.eventRecorder);
		boolean problems = ucq.reportUnknownQueues();
		
		// Problems bring the next scan forward: 10 minutes instead of 60.
		long delay = (problems)? UNCHARTED_INTERVAL_PROBLEMS_MS : UNCHARTED_INTERVAL_ALLRIGHT_MS;
		this.unchartedScanTimeout = System.currentTimeMillis() + delay;
	}
	
	protected QcLiveUserIdent normalizeUserIdentity(UserIdentity uid) {
		QcLiveUserIdent luid = new QcLiveUserIdent(uid.getNameForLocal());
		return luid;
	}
	
	private String getMessageId(LocException exception){
		MessageConst mc = exception.getMessageConst();
		MessageCode code = mc.getMessageCode(MessageConst.CodeType.USER_RSP);
		
		return code.getCode();
	}
}
