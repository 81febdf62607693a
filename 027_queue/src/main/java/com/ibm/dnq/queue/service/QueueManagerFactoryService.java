package com.ibm.dnq.queue.service;

import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.services.PermanentService;
import com.ibm.dnq.queue.DnqQueueManagerInitializingFailedException;
import com.ibm.dnq.queue.QueueManager;
import com.ibm.dnq.security.QueueSecFilter;

/**
 * Service for creating QueueManager objects.
 */
public interface QueueManagerFactoryService extends PermanentService {
	
	/**
	 * Used to setQueueListProvider on the queue manager.
	 * @param p - an instance of queue list provider.
	 */
	public void setQueueListProvider(QueueListProvider p);
	
	/**
	 * Returns new QueueManager
	 * @param qsf - current queue security filter.
	 * @param currentOrgUnit - current organization. 
	 * @return - instance of QueueManager.
	 * @throws DnqQueueManagerInitializingFailedException - thrown if a new instance failed.
	 */
	QueueManager getQueueManager(QueueSecFilter qsf, OrgUnitMO currentOrgUnit) throws DnqQueueManagerInitializingFailedException; 
	
	/**
	 * Implicitly public static final, so implementing services inherit it as a constant without
	 * declaring it. A field of the same name declared in PermanentService would be hidden by this
	 * one.
	 */
	static final String COPYRIGHT = "Licensed materials - Property of Northwind Systems, 5655-FIN, 5724-D96, (C) Copyright Northwind Systems 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";
}
