package com.ibm.dnq.queue.service;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.QueueMO;

import java.util.List;

/**
 * retrieves a list of queues provided for the queue management systems
 * 
 *
 */
public interface QueueListProvider {

    /**
     * Interface fields are implicitly public static final.
     */
    String COPYRIGHT = "";

    /** get list of queues available in the queue management system */
    public List<QueueMO> getQueueList() throws LocException;

}
