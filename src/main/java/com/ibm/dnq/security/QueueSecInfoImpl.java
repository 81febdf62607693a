/*
 * Holds a set of queue types and a set of user operations behind the QueueSecInfo interface. The
 * constructor and setters keep the given sets without copying them, and the getters return those
 * same sets, so later changes to a set are visible to every holder.
 */
package com.ibm.dnq.security;

import com.ibm.dnp.util.model.QueueType;

import java.util.EnumSet;

/**
 * 
 * QueueSecInfoImpl is the implementation of QueueSecInfo.
 *
 */
public class QueueSecInfoImpl implements QueueSecInfo
{
    protected EnumSet<QueueType>        queueTypes;
    protected EnumSet<UserOperation>    userOps;

    public QueueSecInfoImpl( EnumSet<QueueType> qts,
                             EnumSet<UserOperation> ops)
    {
        queueTypes = qts;
        userOps = ops;
    }

    /* (non-Javadoc)
     * @see com.ibm.dnq.security.QueueSecInfo#getQueueTypes()
     */
    public final EnumSet<QueueType> getQueueTypes()
    {
        return queueTypes;
    }


    /* (non-Javadoc)
     * @see com.ibm.dnq.security.QueueSecInfo#getUserOperations()
     */
    public EnumSet<UserOperation> getUserOperations()
    {
        return userOps;
    }

    public final void setQueueTypes(EnumSet<QueueType> qts)
    {
        queueTypes = qts;
    }

    public void setUserOperations(EnumSet<UserOperation> ops)
    {
        userOps = ops;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(132);
        // Output looks like "QueueSecInfo:[DeleteMessages]" style pairs, e.g.
        // "QueueSecInfo:[...]:[MoveMessages, CopyMessages]"; a null set prints as "null".
        sb.append("QueueSecInfo:").append(this.queueTypes).append(":").append(this.userOps);
        return sb.toString();
    }
}
