/*
 * Holds the user identity shared by the DAOs. It can be set directly, where null is rejected, or
 * copied from another DAO so that both report the same user.
 */
package com.ibm.dnq.queue.impl;

public class DaoBase 
{

    protected final QcLiveUserIdent user_identity;

    protected DaoBase(QcLiveUserIdent luid)
    {
        if (luid == null) {
            throw new NullPointerException("QcLiveUserIdent");
        }

        this.user_identity = luid;
    }

    /**
     * A DAO built this way has the same current user as dao.
     */
    protected DaoBase(DaoBase dao) {
        this(dao.getCurrentUser());
    }

    public final QcLiveUserIdent getCurrentUser() { return this.user_identity; }
}
