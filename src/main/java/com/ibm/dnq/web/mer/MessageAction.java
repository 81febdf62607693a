package com.ibm.dnq.web.mer;

/**
 * A unified protocol for actions upon message or list thereof.
 * In other words, this abstraction is used to deal with both
 * per-message actions of a single message
 * and batch actions applied to a set of messages in a list.
 * 
 */
public interface MessageAction 
{
    // Identification/dispatch

    /** Key identifying the action on the specific screen */
    String getKey();
    boolean isCustomAction();
    /**
     * MsgListAction returns the key in parentheses here, e.g. "(view)".
     */
    String getCustomLabel();

    // Invocation context

    /** If true then validation is needed before this action is performed. */
    boolean isValidationRequired();

    /** If true then confirmation is required for this action. */
    boolean isConfirmationRequired();

    /** If true then this action can be batched e.g. in the Message List. */
    boolean isBatchExecutable();

    /** If true then this action closes/discards pending user changes on the page. */
    boolean isDiscardChanges();

    // Routing settings

    /** Returns true if this action relates to routing. */
    boolean isRouted();

    /** 
     * Returns the routing action, or null if {@link #isRouted} returns false. 
     */
    RoutingAction getRoutingAction();
}
