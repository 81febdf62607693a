package com.ibm.dnq.mpres;

import com.ibm.dni.msgval.general.LiteralKey;
import com.ibm.dnq.mpres.mdnav.WalkerContextImpl;

import org.w3c.dom.Element;

/**
 * Context used when processing nodes in a definition DOM tree.
 *
 * Defines:
 * <ol>
 * <li>Current parent of contextual elements.
 * <li>Component being rationalized.
 * <li>Current component being processed, i.e., being generated presumably.
 * <li>Remove properties present in the source definition.
 * </ol>
 */
class PDGVisitContext extends WalkerContextImpl<PDGVisitContext> {
    /**
     * Parent element in the generated DOM tree. This defaults to the
     * parent context's element when not set.
     */
    private Element generated_element;

    /**
     * Number of occurrences of the node being processed. This value defaults
     * to the parent's when not set.
     */
    private int num_occurrences;

    /**
     * Flag used for "omitted" items.
     */
    private boolean is_omitted;

    /**
     * Flag set when processing a retype message type.
     */
    private boolean is_retype;

    /**
     * Hyperlink target used for pushdown in e.g. scrollview.
     */
    private String pushdown_title;

    /**
     * FieldLevelHelp instance used for processing explicit help descriptions.
     */
    private FieldLevelHelp fieldLevelHelp;

    /**
     * Tooltip ltk, set in case tooltip must be added.
     */
    private LiteralKey toolTipLtk;

    /** Tooltip key of the message type (root level), set by PresDomGenImpl for the latest root walked. */
    static LiteralKey typeLtk;

    /**
     * Flag indicating that this context has type level.
     * Used for handling inherit help case.
     */
    private boolean type_level = false;

    /**
     * Construct a root context for the given node.
     *
     * @param domroot DOM root element; parent element for this level.
     */
    PDGVisitContext(Element domroot) {
        this(null, domroot);
    }

    /**
     * Construct an instance.
     *
     * @param parent Parent context.
     * @param domelem DOM element for the generated parent.
     */
    PDGVisitContext(PDGVisitContext parent, Element domelem) {
        super(parent);

        generated_element = domelem;
        // -1 marks the count as unset, so getOccurrences inherits it. Any negative value set later
        // has the same effect.
        num_occurrences = -1;
        // The retype flag is copied once, at construction; later changes to the parent's flag do
        // not reach existing children. The omitted flag is not copied.
        if (parent != null) {
            // Lower-level context, initialize flags from parent.
            setRetype(parent.isRetype());
        }
    }

    /**
     * Construct a sub-context using this instance.
     *
     * @param domelem Parent DOM element for objects within sub-context.
     *
     * @see WalkerContextImpl
     */
    public PDGVisitContext newVisitSubContext(Element domelem) {
        return new PDGVisitContext(this, domelem);
    }

    /**
     * Return the parent object.
     *
     * @return Parent element in the target tree.
     */
    public final Element getElement() {
        Element elem = generated_element;
        // An unset element falls back through the ancestors and is null only if no context up to
        // the root has one.
        if (elem == null && parent_context != null) {
            // Use parent's element; defaults, defaults!
            elem = parent_context.getElement();
        }
        return elem;
    }

    /**
     * Set the parent object of this context; this value is what is returned for
     * child contexts.
     *
     * @param elem New parent object.
     */
    public final void setElement(Element elem) {
        generated_element = elem;
    }

    /**
     * Return the occurrences. May be 0.
     *
     * @return Number of occurrences.
     */
    public final int getOccurrences() {
        int total = num_occurrences;
        // Example: a root with no count reports 0, and a child of a parent set to 3 reports 3
        // until it sets its own.
        if (total < 0) {
            // Not set here; inherit from the parent, or 0 at the root.
            if (parent_context != null) {
                total = parent_context.getOccurrences();
            } else {
                total = 0;
            }
        }
        return total;
    }

    /**
     * Set the occurrences.
     *
     * @param occs Occurrences.
     */
    public final void setOccurrences(int occs) {
        num_occurrences = occs;
    }

    /**
     * Is the source field flagged as being omitted? This is not inherited
     * from the parent context.
     *
     * @return Omitted state.
     */
    public final boolean isOmitted() {
        return is_omitted;
    }

    /**
     * Update the omitted state.
     *
     * @param omit New flag.
     */
    public final void setOmitted(boolean omit) {
        is_omitted = omit;
    }

    /**
     * Is the message type a retype of itself?
     *
     * @return Current state.
     */
    public final boolean isRetype() {
        return is_retype;
    }

    /**
     * Update the retype state.
     *
     * @param retype New value.
     */
    public final void setRetype(boolean retype) {
        is_retype = retype;
    }

    /**
     * Return the current pushdown link target.
     *
     * @return Pushdown link.
     */
    public final String getPushdownTitle() {
        String result = pushdown_title;
        // Like getElement, an unset title falls back to the nearest ancestor that has one.
        if (result == null && parent_context != null) {
            result = parent_context.getPushdownTitle();
        }
        return result;
    }

    /**
     * Update the pushdown title (e.g. table title) to the given title.
     *
     * @param key New title resource key.
     */
    public final void setPushdownTitle(String key) {
        pushdown_title = key;
    }

    /**
     * Gets the FLH for the current context.
     *
     * @return the field level help
     */
    public FieldLevelHelp getFieldLevelHelp() {
        FieldLevelHelp result = fieldLevelHelp;
        if (result == null && parent_context != null) {
            result = parent_context.getFieldLevelHelp();
        }
        return result;
    }

    /**
     * Sets the FLH
     *
     * @param fieldLevelHelp the field level help
     */
    public void setFieldLevelHelp(FieldLevelHelp fieldLevelHelp) {
        this.fieldLevelHelp = fieldLevelHelp;
    }

    /**
     * Return the tool tip key set for the current context, inherited from
     * the parent context if not set here. Type-level contexts have no
     * tooltip.
     *
     * @return  Inherited tooltip, if any.
     */
    public final LiteralKey getTooltipLtk() {
        LiteralKey result = toolTipLtk;
        // A type-level context reports no tooltip even if one is set here. Because children ask
        // their parent, a type-level ancestor also cuts off tooltips set above it.
        if (isTypeLevel()) {
            result = null;
        } else if (result == null && parent_context != null) {
            result = parent_context.getTooltipLtk();
        }
        return result;
    }

    public boolean isTypeLevel() {
        return type_level;
    }

    public void setTypeLevel(boolean typeLevel) {
        this.type_level = typeLevel;
    }

    /**
     * Update the tooltip key to install for use by context and components
     * added subsequently at the same level.
     *
     * @param key tooltip literal key to use during processing.
     *
     */
    public final void setTooltipLtk(LiteralKey key) {
        // Clearing an unset key also clears it in the parent context.
        if (key == null && toolTipLtk == null &&
                parent_context != null) {
            // Clearing walks up: each unset context clears its parent, up to the first context
            // holding a key, which is cleared. Example: with child and parent unset and a
            // grandparent holding K, setTooltipLtk(null) on the child clears K. Setting null where
            // a key is held clears only this level.
            parent_context.setTooltipLtk(null);
        }
        toolTipLtk = key;
    }
}
