package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.services.PermanentService;
import com.ibm.dnq.security.QueueSecFilter;

import javax.sql.DataSource;

/**
 * Queue service contract. Implementations are given an event recorder and backend data through the
 * provide methods, and return a QcOrganizer for each call from the given QueueSecFilter and
 * OrgUnitMO.
 */
public interface QueueService extends PermanentService {

    /**
     * Provides the event recorder used to record messages about the state of queues.
     *
     * @param inEventRecorder Recorder for queue state messages
     */
    public void provideEventRecorder(EventRecorder inEventRecorder);

    /**
     * This function passes the backend information required for the functionality
     * of the QueueService.
     *
     * @param inQcDataSource Datasource used to store queue information and queue events
     * @param inQcDatabaseName Name of the database associated to the datasource
     * @param inQueues Information about queues
     */
    public void provideBackendInfo(DataSource inQcDataSource, String inQcDatabaseName,
                                   QueueListProvider inQueues) throws LocException;

    /**
     * Provides a QcOrganizer to work with the queues.
     */
    public QcOrganizer getOrganizer(QueueSecFilter inQcSecFilter, OrgUnitMO inQcSelectedOrgUnit)
            throws LocException;

}
