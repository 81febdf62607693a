/*
 * Service that stores backend settings, an event recorder and a queue list provider, and hands out
 * QcOrganizer instances.
 */
package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.services.PermanentService;
import com.ibm.dnq.security.QueueSecFilter;

import javax.sql.DataSource;

public interface QueueService extends PermanentService
{
	void provideEventRecorder
		(EventRecorder   recorder);

	/**
	 * Supplies the data source, a symbolic name and the QueueListProvider, and may throw
	 * LocException.
	 */
	void provideBackendInfo
		(DataSource        dsOwnerUsage,
		 String            dbI4GLSymbolicName,
		 QueueListProvider  listProvider)
		throws LocException;

	void clearCachedQueueList();

	QcOrganizer getOrganizer
		(QueueSecFilter   secFilter,
		 OrgUnitMO        ou)
			throws LocException;

}	// interface QueueService
