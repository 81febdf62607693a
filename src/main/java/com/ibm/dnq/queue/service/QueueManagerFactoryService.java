/*
 * Declares a permanent service that receives backend details (a data source, an id and a queue
 * list provider) and returns queue managers for a given security filter and organisational unit.
 */
package com.ibm.dnq.queue.service;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.services.PermanentService;
import com.ibm.dnq.queue.QueueManager;
import com.ibm.dnq.security.QueueSecFilter;

import javax.sql.DataSource;

/**
 * {@link QueueManagerFactoryService} creates and provides {@link QueueManager} instances on demand.
 * 
 */
public interface QueueManagerFactoryService extends PermanentService {

	String COPYRIGHT = "";

	public void provideBackendInfo(DataSource datasource, String id, QueueListProvider listProvider) throws LocException;

	/**
	 * Any failure is reported as a LocException.
	 */
	public QueueManager getQueueManager(QueueSecFilter queueSecFilter, OrgUnitMO pouMO) throws LocException;
}
