package com.ibm.dnq.web.mer;

import com.ibm.dnp.util.model.MessageID;

import java.util.List;

/**
 * An action request: a single message action, a batch request or a filtered action.
 * 
 */
public class MessageActionRequest 
{
    /** Holder for the message action request dispatch context. */
    public static enum Scope 
    {
        /** Action on a single message. */
        MESSAGE,
        /** Action on a set of messages. */
        BATCH,
        /** Action on a filtered set of messages. */
        FILTER
    }

    /** 
     * Holder for the action dispatch context; must not be null.
     */
    protected final Scope actionScope;
    /**
     * Holder for the action key given by the page.
     * There is no check if this is a correct action key in the present context 
     * (and for the selected message), only non-null check.
     */
    protected final String actionKey;
    /**
     * Holder for the message ID; null unless actionScope == Scope.MESSAGE.
     */
    protected final MessageID singleMessageID;
    /**
     * Holder for the list of message IDs; null unless actionScope == Scope.BATCH.
     */
    protected final List<MessageID> batchMessageIDs;
    /**
     * Holder for the user comment supplied with the action.
     */
    protected final String userComment;

    /**
     * Constructor for a message single-action request.
     */
    public MessageActionRequest(String actkey, MessageID msgid, String comment)
    {
        // The key is only checked for null, not for being a valid action.
        if (actkey == null)  throw new NullPointerException("actkey");
        if (msgid == null) throw new NullPointerException("MessageID");

        // Scope decides which ID field is set: MESSAGE sets only the single ID, BATCH only the
        // list, FILTER neither.
        this.actionScope = Scope.MESSAGE;
        this.actionKey = actkey;

        this.singleMessageID = msgid;
        this.batchMessageIDs = null;

        // The comment may be null in every constructor.
        this.userComment = comment;
    }

    /** Batch action constructor. The list of message IDs must not be null. */
    public MessageActionRequest(String actkey, List<MessageID> msgids, String comment)
    {
        if (actkey == null)  throw new NullPointerException("actkey");
        if (msgids == null) throw new NullPointerException("List of MessageID");

        this.actionScope = Scope.BATCH;
        this.actionKey = actkey;

        this.singleMessageID = null;
        // The list is kept by reference, so later changes by the caller show through here.
        this.batchMessageIDs = msgids;

        this.userComment = comment;
    }

    /** Filter action constructor, when no explicit message selection has been made. */
    public MessageActionRequest(String actkey, String comment)
    {
        if (actkey == null)  throw new NullPointerException("actkey");

        this.actionScope = Scope.FILTER;
        this.actionKey = actkey;

        this.singleMessageID = null;
        this.batchMessageIDs = null;

        this.userComment = comment;
    }
    
    /**
     * Returns the scope designator as evaluated from the action request.
     */
    public final Scope getScope() { return this.actionScope; }

    /** 
     * Returns the message ID for the scope Scope.MESSAGE, null otherwise. 
     */
    public final MessageID getMessageID() { return this.singleMessageID; }

    /**
     * Returns the list of message IDs for the scope Scope.BATCH, null otherwise.
     */
    public final List<MessageID> getBatchIDs() {
        return this.batchMessageIDs;
    }

    /** 
     * Returns the request action key.
     */
    public final String getActionKey() {
        return this.actionKey;
    }

    /** 
     * Returns the user comment supplied with the action.
     */
    public final String getUserComment() {
        return this.userComment;
    }

    @Override
    public String toString()
    {
        int estlen = 80;
        // About 7 chars per ID, e.g. 10 IDs give an initial capacity of 150.
        if (actionScope == Scope.BATCH) estlen += 7*batchMessageIDs.size(); 

        StringBuilder sb = new StringBuilder(estlen);
        // The key is always followed by ':', so IDs appear after "::". For example
        // "...:MESSAGE:view::42", "...:BATCH:move::1,2,3" or "...:FILTER:move:".
        sb.append(this.getClass().getName()).append(':').append(actionScope.name()).
           append(':').append(actionKey).append(':');
        if (singleMessageID != null)
           sb.append(':').append(singleMessageID.getNumeral());
        // An empty batch list prints nothing after the key.
        if (batchMessageIDs != null && !batchMessageIDs.isEmpty()) {
            sb.append(':');
            for (MessageID mid : batchMessageIDs) {
                sb.append(mid.getNumeral()).append(',');
            }
            sb.setLength(sb.length() - 1); // drop the trailing comma
        }

        return sb.toString();
    }
}
