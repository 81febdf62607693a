/*
 * An immutable record of a lock that exists on one message: who owns it, when it was taken, and
 * whether the current user owns it.
 */
package com.ibm.dnq.queue.impl;

import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnq.queue.QcMessageLock;

import java.util.Date;

public class MessageLockImpl implements QcMessageLock
{
    private final MessageID message_id;
    private final QcUserIdent lock_user;
    private final Date lock_time;
    private final boolean locked_by_self;
    
    public MessageLockImpl(MessageID msgid, QcUserIdent owner, Date ts, boolean self)
    {
        // getClass() throws NullPointerException on a null message ID or owner. The timestamp may
        // be null.
        msgid.getClass();
        owner.getClass();

        this.message_id = msgid;
        this.lock_user = owner;
        this.lock_time = ts;
        this.locked_by_self = self;
    }

    
    /**
     * Always true, because an instance is only made to describe a lock that exists.
     */
    public final boolean isLocked() {

        return true;
    }

    public final boolean isLockedBySelf() {

        return this.locked_by_self;
    }

    public final MessageID getMessageID() {

        return this.message_id;
    }

    public final String getLockOwner() {

        return (this.lock_user != null ? this.lock_user.getNormalizedUID() : null);
    }

    public final Date getLockTime() {

        return this.lock_time;
    }

    /**
     * Gives MessageLock:<numeral>:self:<uid>/<time>, and "self:" appears only for the caller's own
     * locks.
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder(200);
        sb.append("MessageLock:")
            .append(this.message_id.getNumeral())
            .append(':');
        if (this.locked_by_self) {
            sb.append("self:");
        }
        sb.append(this.lock_user.getNormalizedUID())
            .append("/")
            .append(this.lock_time);

        return sb.toString();
    }
}
