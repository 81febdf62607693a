/*
 * Creates per-user queue managers that work against an org unit's instance database. init reads
 * the SQL dialect from the service configuration (DB2 when absent) and opens the JNDI context;
 * getQueueManager relies on both, so init must run first. On each call the org unit's instance
 * supplies a schema and a data source JNDI name. The data source is looked up and combined with
 * the dialect into a DataBaseInfo, which feeds a new message DAO, queue DAO and DB_QueueManager.
 * The queue map is built from the queue list provider on the first call and then shared by every
 * manager this factory returns, so setQueueListProvider must be called before that first call.
 */
package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.services.AbstractPermService;
import com.ibm.dnq.queue.DnqQueueManagerInitializingFailedException;
import com.ibm.dnq.queue.QueueManager;
import com.ibm.dnq.queue.QueueMessages;
import com.ibm.dnq.queue.service.QueueListProvider;
import com.ibm.dnq.queue.service.QueueManagerFactoryService;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.security.UserIdentity;
import com.ibm.dnq.topology.Instance;
import com.ibm.dnq.util.DnqException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class QueueManagerFactoryServiceImpl extends AbstractPermService implements QueueManagerFactoryService {

    public static final String COPYRIGHT = "Licensed materials - Property of IBM, " + "5655-FIN, 5724-D96, "
            + "(C) Copyright IBM Corp. 2002, 2009  " + " All Rights Reserved. US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by GSA ADP" + " Schedule Contract with IBM Corp.";

	private static final String CLS = QueueManagerFactoryServiceImpl.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	/**
	 * Configuration key whose value, once trimmed, names the SQL dialect passed to
	 * DB_Dialect.getDialect.
	 */
	public static final String KEY_DB_TO_BE_USED = "queue.dbToBeUsed";

	private DB_Dialect dbSqlDialect = null;
	/**
	 * Null until init runs. getQueueManager calls lookup on it, so calling that method before init
	 * fails with a NullPointerException.
	 */
	protected Context dbJndiContext = null;

	/**
	 * Queue list
	 */
	protected DB_QueueMap queuesMap = null;
	
	/**
	 * Queue list provider
	 */
	protected QueueListProvider queueListProvider = null;
	
	@Override
	public void init() throws DnqException {
		final String METHOD = "init";
		LOGGER.entering(CLS, METHOD);

		String dialect = (String) this.service_config.get(KEY_DB_TO_BE_USED);
		if (dialect != null) {
			this.dbSqlDialect = DB_Dialect.getDialect(dialect.trim());
		} else {
			this.dbSqlDialect = DB_Dialect.DB2; // default to DB2 if nothing is
												// specified
		}
		// Any failure creating the naming context is wrapped, so callers see only the
		// initializing-failed exception.
		try {
			this.dbJndiContext = new InitialContext();
		} catch (Exception e) {
			 DnqQueueManagerInitializingFailedException ex=null;
			 ex=new DnqQueueManagerInitializingFailedException(QueueMessages.FAILED_TO_INITIALIZNG_QUEUE_MANAGER_0, e);
	          LOGGER.throwing(CLS, METHOD, ex);
	          throw ex;
		}

		LOGGER.exiting(CLS, METHOD);
	}
	
	/**
	 * Set a queue list provider.
	 * @param qlp The queue list provider
	 */
	public void setQueueListProvider(QueueListProvider qlp) {
	    queueListProvider = qlp;
	}

    /**
     * Return a QueueManager for a given org unit and a given user identity
     * 
     * @throws DnqQueueManagerInitializingFailedException
     */
	public QueueManager getQueueManager(QueueSecFilter qsf, OrgUnitMO orgUnitMO)
			throws DnqQueueManagerInitializingFailedException {

		final String METHOD = "getQueueManager";
		LOGGER.entering(CLS, METHOD, new Object[] {qsf, orgUnitMO});
		
		// The org unit's instance model must be an Instance, since that type supplies the schema
		// and data source name used below; any other type fails with a ClassCastException.
		Instance instance = (Instance)orgUnitMO.getInstanceMO();

		// Figure out the instance database
		instance.getID().getName();
		String instanceSchema = instance.getSchemaName();
		String instanceDataSourceName = instance.getDataSourceJndiName();

		// Looks up the datasource
		DataSource instanceDataSource = null;
		try {
			String dsn = instanceDataSourceName;
			// A null lookup result and a NamingException both end in an initializing-failed
			// exception, each with its own message code, so no manager is built without a data
			// source.
			instanceDataSource = (DataSource) this.dbJndiContext.lookup(dsn);

			if (instanceDataSource == null) {
			    DnqQueueManagerInitializingFailedException ex=null;
		        ex=new DnqQueueManagerInitializingFailedException(QueueMessages.DATASOURCE_NOT_FOUND_0);
		          LOGGER.throwing(CLS, METHOD, ex);
		          throw ex;
			}
		} catch (NamingException e) {
			DnqQueueManagerInitializingFailedException ex=null;
	        ex=new DnqQueueManagerInitializingFailedException(QueueMessages.FAILED_TO_INITIALIZNG_QUEUE_MANAGER_0, e);
	          LOGGER.throwing(CLS, METHOD, ex);
	          throw ex;
		}
		
		// Create the local queueList (once per factory)
        if (queuesMap == null) {
            try {
                // Runs only while the map is null; later calls reuse the map without asking the
                // provider again.
                List<QueueMO> queueList = queueListProvider.getQueueList();
                
                if (LOGGER.isLoggable(Level.FINE))
                    LOGGER.logp(Level.FINE, CLS, METHOD, "Retrieved queue list [{0}]", queueList);
                queuesMap = new DB_QueueMap(queueList);
            } catch (LocException e) {
                LOGGER.logp(Level.WARNING, CLS, METHOD, "Failed to retrieve the queue list", e);
                // One level of wrapping is removed. When the LocException's cause is itself a
                // LocException, the inner one supplies the user-visible message id and becomes the
                // cause of the thrown exception.
                LocException cause = e;
                if ((e.getCause() instanceof LocException)) {
                    cause = (LocException)e.getCause();
                }
                
                DnqQueueManagerInitializingFailedException ex=null;
                ex = new DnqQueueManagerInitializingFailedException(QueueMessages.QUEUE_LIST_NOT_AVAILABLE_1,
                        new Object [] { getMessageId(cause)}, cause);
	          LOGGER.throwing(CLS, METHOD, ex);
	          throw ex;
            }
        }

		// Normalize identity in order to have a unique user identifier (UID)
		QcLiveUserIdent luid = normalizeUserIdentity(qsf.getUserIdentity());

		// DataBaseInfo throws a NullPointerException when the data source, schema or dialect is
		// null, so an instance with no schema name fails here.
		DataBaseInfo dbi = new DataBaseInfo(instanceDataSource, instanceSchema, this.dbSqlDialect);
		
		LOGGER.logp(Level.FINER,CLS, METHOD, 
		        "Initializing new queue manager [DSName,DBInfo,OU,User]", new Object[] {instanceDataSourceName, dbi, orgUnitMO, luid});
		
		// Each manager gets its own message DAO bound to the normalized user. The queue DAO wraps
		// that DAO together with the shared queue map.
		DB_MessageDao mDao = new DB_MessageDao(dbi, luid);
		DB_QueueDao qDao = new DB_QueueDao(mDao, queuesMap);
		DB_QueueManager qmgr = new DB_QueueManager(orgUnitMO, qsf, luid, qDao, mDao);
		LOGGER.exiting(CLS, METHOD, qmgr);
		return qmgr;
	}

	/**
	 * Builds the local user identity from the security identity's local name.
	 * @param uid user identity
	 * @return A normalized user identity
	 */
	protected QcLiveUserIdent normalizeUserIdentity(UserIdentity uid) {
        // The live user ident is built from the identity's local name only.
        return new QcLiveUserIdent(uid.getNameForLocal());
	}
	
	/**
	 * @return User-visible message id
	 */
	private String getMessageId(LocException exception) {
	    // Returns the user-response code of the exception's message constant.
	    MessageConst mc = exception.getMessageConst();
	    MessageCode code = mc.getMessageCode(MessageConst.CodeType.USER_RSP);
	    return code.getCode();
	}
}
