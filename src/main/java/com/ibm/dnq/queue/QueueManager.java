package com.ibm.dnq.queue;

/**
 * Interface of the queue service
 * 
 *
 */
public interface QueueManager extends QcOrganizer {


}
