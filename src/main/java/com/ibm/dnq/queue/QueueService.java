/*
 * Permanent service that is given an event recorder and the backend's data source, name and queue
 * list provider. It hands out an organizer for each security filter and org unit, and a utility.
 */
package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.services.PermanentService;
import com.ibm.dnq.security.QueueSecFilter;

import javax.sql.DataSource;

public interface QueueService extends PermanentService
{
  public void provideEventRecorder(EventRecorder aEventRecorder);
  /**
   * Declares LocException, unlike provideEventRecorder, so supplying the backend can fail.
   */
  public void provideBackendInfo(DataSource aDataSource, String aBackendName, QueueListProvider aQueueListProvider) throws LocException;
  public void clearCachedQueueList();
  public QcOrganizer getOrganizer(QueueSecFilter aSecFilter, OrgUnitMO aOU) throws LocException;
  public QcUtility getUtility();
}
