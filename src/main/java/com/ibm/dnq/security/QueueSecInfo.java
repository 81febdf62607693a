package com.ibm.dnq.security;

import com.ibm.dnp.util.model.QueueType;

import java.util.EnumSet;

/**
 * 
 * QueueSecInfo contains both QueueType and UserOperation information.
 * 
 */
public interface QueueSecInfo
{
    /**
     * Held in EnumSets, so declaration order is the order in which getUserOperations() iterates
     * and toString prints them.
     */
    public enum UserOperation
    {
        DeleteMessages,
        MoveMessages,
        CopyMessages,
        RetryRouting,
        AdminTemplates
    }

    /**
     * Get the corresponding QueueType set. 
     */
    public EnumSet<QueueType> getQueueTypes();

    /**
     * Get the user operations (placeholder loosely defined)
     */
    public EnumSet<UserOperation> getUserOperations();
}
