/*
 * Supplies QueueMO lists; QueueService.provideBackendInfo takes one.
 */
package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.QueueMO;

import java.util.List;

public interface QueueListProvider
{
	List<QueueMO> getQueueList()
		throws LocException;

}
