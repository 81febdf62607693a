package com.ibm.dnq.security;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;

/**
 * Provides methods to filter a collection of Queues, to perform permission
 * checks for a single Queue and to obtain a MessageSecFilter, either for a
 * particular Queue or for no Queue at all.
 */
public interface QueueSecFilter extends SecurityFilter {
    
    /**
     * Returns nothing, so the outcome is the passed collection itself, filtered in place; callers
     * need a modifiable collection they can afford to change.
     */
    public void filterQueues(Collection<? extends QueueMO> queues, EnumSet<Action> actionsToCheck)
            throws LocException;

    /**
     * Single-queue form of filterQueues, answering with a boolean instead of altering a
     * collection.
     */
    public boolean isAllowed(QueueMO queue, EnumSet<Action> actionsToCheck) throws LocException;

    /**
     * Constructs a map of queue families, each keyed by a QueueID.
     * 
     * @param queues
     * @throws LocException
     */
    public Map<QueueID, QueueSecInfo> filterQueueFamilies(Collection<? extends QueueMO> queues)
            throws LocException;

    /**
     * Returns a MessageSecFilter object for a particular queue.
     * 
     * @param queue
     */
    public MessageSecFilter getMessageSecFilter(QueueMO queue) throws LocException;

    /**
     * Returns a MessageSecFilter object for NO queue at all
     */
    public MessageSecFilter getMessageSecFilter() throws LocException;
}
