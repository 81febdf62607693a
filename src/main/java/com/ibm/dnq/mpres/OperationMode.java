/*
 * Gives each operation mode a fixed set of four flags, passed to the constructor in the order
 * message editable, comment editable, message retypeable, business actions, and read back through
 * accessors. PresFlagsImpl.getFlags combines the comment, message-edit and retype flags with
 * interactivity to pick presentation flags.
 */
package com.ibm.dnq.mpres;

/**
 * Principal operations supported by the Midway presentation module; mode is
 * intended to be independent of the format.
 */
public enum OperationMode implements OperationFlags {
    VIEW(false, false, false, false),
    VIEW_RETYPE(false, false, true, false),
    /**
     * CREATE and EDIT carry identical flags, so code reading only these flags cannot tell them
     * apart.
     */
    CREATE(true, true, false, true),
    EDIT(true, true, false, true),
    AUTHORIZE(false, true, false, true),
    RETYPE(false, true, true, true),
    DISPLAY(false, true, false, true),
    /**
     * Comments are editable but the message is neither editable nor retypeable, so interactive
     * getFlags yields ReadOnly.
     */
    CHANGE_LADDR(false, true, false, false);

    private final boolean message_editable;
    private final boolean comment_editable;
    private final boolean message_retypeable;
    private final boolean business_actions;

    private OperationMode(boolean editmsg,
                          boolean editcmt,
                          boolean retype,
                          boolean bactions) {
        message_editable = editmsg;
        comment_editable = editcmt;
        message_retypeable = retype;
        business_actions = bactions;
    }

    public final boolean isMessageEditable() {
        return message_editable;
    }

    public final boolean isCommentEditable() {
        return comment_editable;
    }

    public final boolean isMessageRetypeable() {
        return message_retypeable;
    }

    /**
     * Negates the editable flag, so AUTHORIZE, for example, reports true.
     */
    public final boolean isMessageReadOnly() {
        return !message_editable;
    }

    /**
     * Returns the same flag as isMessageRetypeable.
     */
    public final boolean isMessageOnRetype() {
        return message_retypeable;
    }

    public final boolean isBusinessActions() {
        return business_actions;
    }
}
