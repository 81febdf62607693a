package com.ibm.dnq.mpres;

/**
 * Presentation flags, reflecting the interactivity of the generated
 * HTML, and to what extent the input/output fields are affected.
 */
public enum PresFlagsImpl implements PresentationFlags {
    /**
     * Message field value is readonly.
     */
    ReadOnly(true, true, false, false),
    /**
     * Message field value is readonly, retype enabled.
     */
    ViewRetype(true, true, false, true),
    /**
     * Message field value is editable.
     */
    Editable(true, false, true, false),
    /**
     * Message field value is retypeable.
     */
    Retypeable(true, false, false, true),
    /**
     * Message is not interactive.
     * Used for printing non-retypeable messages.
     */
    Print(false, true, false, false),
    /**
     * Message is non-interactive.
     * Used for printing retypeable messages.
     */
    PrintRetype(false, true, false, true);

    /**
     * Constant arguments in order: interactive, readonly, editable, hideretype. hideretype is true
     * exactly for ViewRetype, Retypeable and PrintRetype, and only Editable has an editable
     * message.
     */
    private final boolean interactive;
    private final boolean readonly;
    private final boolean editable;
    private final boolean hideretype;

    private PresFlagsImpl(boolean ia,
                          boolean ro,
                          boolean ed,
                          boolean hr) {
        interactive = ia;
        readonly = ro;
        editable = ed;
        hideretype = hr;
    }

    /**
     * Returns the flags matching the OperationMode and client
     * interaction mode.
     *
     * @param opmode Midway operation mode, such as Display, Authorize.
     * @param interactive Are things interactive?
     *
     * @return Closest matching constant; not null.
     */
    public static final PresentationFlags getFlags(OperationMode opmode,
                                              boolean interactive) {
        // Given Midway's operation modes, what flags match the specified
        // operation? Also need to know how things are operated...
        final PresentationFlags result;
        // opmode must not be null. Interactive results: CREATE and EDIT give Editable, RETYPE
        // gives Retypeable, VIEW_RETYPE gives ViewRetype, and VIEW, AUTHORIZE, DISPLAY and
        // CHANGE_LADDR give ReadOnly. The business actions flag never affects the result.
        if (interactive) {
            if (opmode.isCommentEditable()) {
                if (opmode.isMessageEditable()) {
                    result =  Editable;
                } else if (opmode.isMessageRetypeable()) {
                    result = Retypeable;
                } else {
                    // Change address, for instance.
                    result = ReadOnly;
                }
            } else {
                // Not comment editable.
                if (opmode.isMessageRetypeable()) {
                    // View retype
                    result = ViewRetype;
                } else {
                    // Display
                    result = ReadOnly;
                }
            }
        } else {
            // Non-interactive: VIEW_RETYPE and RETYPE give PrintRetype, and every other mode gives
            // Print. Editability is ignored here.
            if (opmode.isMessageRetypeable()) {
                // Retypeable non-interactive message.
                result = PrintRetype;
            } else {
                // Retype not available for print
                result = Print;
            }
        }
        return result;
    }

    /**
     * Are interactive operations supported?
     *
     * @return true if interactivity is supported.
     */
    public boolean isInteractive() {
        return interactive;
    }

    /**
     * Is the whole presentation readonly?
     *
     * @return true if readonly.
     */
    public boolean isReadOnly() {
        return readonly;
    }

    /**
     * Is the message editable?
     *
     * @return true if editable message.
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * True if the message is retypeable.
     *
     * @return true if processing retype semantic
     */
    public boolean isHideRetype() {
        return hideretype;
    }
}
