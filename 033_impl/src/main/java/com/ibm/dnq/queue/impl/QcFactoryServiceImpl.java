package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.services.AbstractPermService;
import com.ibm.dnq.queue.QueueManager;
import com.ibm.dnq.queue.QueueMessages;
import com.ibm.dnq.queue.impl.db2.DbHandler;
import com.ibm.dnq.queue.impl.db2.DbQueueDao;
import com.ibm.dnq.queue.service.QueueListProvider;
import com.ibm.dnq.queue.service.QueueManagerFactoryService;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.security.UserIdentity;
import com.ibm.dnq.util.DnqException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Hands out one QcOrganizerImpl per caller; the queue topology is built once from the provider and
 * then passed to every queue DAO created here.
 */
public class QcFactoryServiceImpl extends AbstractPermService implements QueueManagerFactoryService {

  private static final String CLS = QcFactoryServiceImpl.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);
  
  /**
   * This property describes the used DB dialect.
   */
  public final static String KEY_DB_TO_BE_USED = "queue.dbToBeUsed";

  private QueueListProvider qListProv;
  protected QueueTopo queueTopology;

  /** {@inheritDoc} */
  @Override
  public void init() throws LocException {

    final String METHOD = "init";
    LOGGER.entering(CLS, METHOD);

    // Pass the database dialect configuration to DbHandler
    DbHandler.setDbDialect((String) service_config.get(KEY_DB_TO_BE_USED));
    
    LOGGER.exiting(CLS, METHOD);

  }

  /** {@inheritDoc} */
  @Override
  public void provideBackendInfo(DataSource ds, String schema, QueueListProvider qlp)
      throws LocException {
    final String METHOD = "initFactory";
    LOGGER.entering(CLS, METHOD);

    // Checked before DbHandler is touched, so a missing provider leaves the backend settings
    // unchanged.
    if (null == qlp) {
      throw new NullPointerException("QueueListProvider");
    }
    
    // pass DS & schema to DbHandler
    DbHandler.setBackendInfo(ds, schema);

    // Must be stored before the fetch below, which reads the provider and clears it after a
    // successful call.
    this.qListProv = qlp;

    // initialize and verify queue topology configuration
    fetchAndVerifyQueueList();

    LOGGER.exiting(CLS, METHOD);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final QueueManager getQueueManager(QueueSecFilter qsf, OrgUnitMO orgUnitMO)
      throws LocException {

    final String METHOD = "getQueueManager";
    LOGGER.entering(CLS, METHOD);

    QcLiveUserIdent luid = normalizeUserIdentity(qsf.getUserIdentity());
    LOGGER.logp(Level.FINER, CLS, METHOD, "Initializing new queue manager [OU,User]",
        new Object[] { orgUnitMO, luid });

    // we may be asked in a starting state where the queue list 
    // has not been provided - therefore we will ask for it here
    synchronized (this) {
      if (this.queueTopology == null) {
        // If no provider has been given yet, fetchQueueList returns null, nothing is verified and
        // queueTopology stays null.
        fetchAndVerifyQueueList();
      }
    }

    // pass the current user identity to the message DAO
    // this identity will be used to identify the locking agent
    DB_MessageDao mDao = new DB_MessageDao(luid);
    DB_QueueDao qDao = new DB_QueueDao(mDao, this.queueTopology);

    // use the QcOrganizerImpl to give access to the necessary DAOs for data retrieval
    QcOrganizerImpl qcorg = new QcOrganizerImpl(orgUnitMO, qsf, luid, qDao, mDao);

    LOGGER.exiting(CLS, METHOD, qcorg);
    return qcorg;
  }

  /**
   * Fetches and verifies the queue list; if either step fails, the provider is kept and the
   * topology is left unset so that a later call tries again.
   */
  private synchronized void fetchAndVerifyQueueList() throws LocException {
    QueueListProvider prov = this.qListProv;
    boolean done = false;
    try {
      verifyQueueList(fetchQueueList());
      done = true;
    } finally {
      if (!done) {
        this.queueTopology = null;
        this.qListProv = prov;
      }
    }
  }

  /**
   * Invokes the {@link QueueListProvider} that has been provided.
   * 
   * @return the current queue list
   * @throws LocException in case the queue list could not be fetched
   *  <ul>
   *          <li> {@link QueueMessages#QUEUE_LIST_NOT_AVAILABLE_1}
   *          </ul>
   */
  private List<QueueMO> fetchQueueList() throws LocException {

    final String METHOD = "fetchQueueList";
    // A null provider means the list was already fetched or the topology was set directly; the
    // caller then skips verification.
    if (this.qListProv == null) {
      // the provider has already been called OR
      // the applications current queue topology has been set from outside (tests)
      return null;
    }
    List<QueueMO> queueList = null;
    try {
      queueList = this.qListProv.getQueueList();
    
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, METHOD, "Retrieved queue list [{0}]", queueList);
      }
      this.queueTopology = new QueueTopo(queueList);
      // Cleared only after a successful fetch, so the provider is called at most once; on failure
      // it is kept and the next getQueueManager call retries while queueTopology is null.
      this.qListProv = null;
      
      return queueList;
    } catch (LocException e) {

      LOGGER.logp(Level.WARNING, CLS, METHOD, "Failed to retrieve the queue list", e);
      // One wrapping level is removed so the reported id is the inner LocException's user response
      // code.
      LocException cause = e;
      if (e.getCause() instanceof LocException)
        cause = (LocException) e.getCause();
      DnqException dx = new DnqException(QueueMessages.QUEUE_LIST_NOT_AVAILABLE_1,
          new Object[] { getMessageId(cause) }, cause);
      LogUtil.log(LOGGER, CLS, METHOD, dx);
      throw dx;
      
    }
    
  }
  
  /**
   * Check that the database configuration is consistent with the configured queue. 
   *  
   * @param queueList
   * @throws LocException in case of {@link QueueMessages#UNCONFIGURED_QUEUE_2}
   */
  protected void verifyQueueList(List<QueueMO> queueList) throws LocException {
    
    final String METHOD = "verifyQueueList";
    
    // in case no queue list is available there is nothing to verify
    if (queueList == null) {
      return;
    }
    
    // Transform list of queue configured to be used for accessing data base
    ArrayList<DbQueueDao.OuQueue> alConfiguredQueues = new ArrayList<DbQueueDao.OuQueue>();
    // Each configured queue becomes an (org unit name, queue name) pair; contains below relies on
    // OuQueue equality.
    for (QueueMO q : queueList)
      alConfiguredQueues.add(
          new DbQueueDao.OuQueue(q.getOrgUnitID().getName(), q.getID().getName()));
    
    Connection conn = null;
    try {
      // Fetch queues to be initialised from data base
      // Verify it is consistent with the configured equivalent list
      conn = DbHandler.getReadOnlyConnection();
      List<DbQueueDao.OuQueue> dbQueueList = DbHandler.qDao.getQueuesInDatabase(conn);
      // Committed and closed before the check; the finally still closes conn if the query throws.
      DbHandler.commitAndCloseConnection(conn);
      // Only one direction is checked: a database queue missing from the configuration fails,
      // while a configured queue absent from the database passes. An empty database list always
      // passes.
      for (DbQueueDao.OuQueue dbQ : dbQueueList)
        if ( ! alConfiguredQueues.contains(dbQ)) {
          DnqException dx = new DnqException(QueueMessages.UNCONFIGURED_QUEUE_2,
              new Object [] {dbQ.queueName, dbQ.ouName});
          LogUtil.log(LOGGER, CLS, METHOD, dx);
          throw dx;
        }
    
    } finally {
      DbHandler.ensureToCloseConnection(conn);
    }
    
  }

  /**
   * Retrieve the current user identity's name
   * @param uid
   * @return
   */
  protected QcLiveUserIdent normalizeUserIdentity(UserIdentity uid) {
    // TODO: register a service to configure this behavior
    return new QcLiveUserIdent(uid.getNameForLocal());
  }

  /**
   * Extracts the message id which is the user response code as indicated by the
   * {@link MessageCode#getCode()} of the
   * {@link MessageConst.CodeType#USER_RSP} type.
   * @param exception the exception
   * @return the message id
   */
  private String getMessageId(LocException exception) {
    // Assumes the message const carries a USER_RSP code.
    MessageConst mc = exception.getMessageConst();
    MessageCode code = mc.getMessageCode(MessageConst.CodeType.USER_RSP);
    return code.getCode();
  }

}
