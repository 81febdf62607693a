package com.ibm.dnq.web.mer;

import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration: Built-in MessageAction.
 */
public enum BuiltinBusinessAction implements MessageAction
{
    // Default for create/edit
    // - submit with validation
    SUBMIT_VALID("submitV", BuiltinRoutingAction.SUBMIT, true),
    
    // Default for display
    // - submit without validation
    // - available for batch
    SUBMIT_ANY("submitA", BuiltinRoutingAction.SUBMIT, false),

    // Default for authorize/double-authorize/retype
    ACCEPT(null, BuiltinRoutingAction.ACCEPT, false),

    // Default for authorize/double-authorize/retype
    REJECT(null, BuiltinRoutingAction.REJECT, false)
    
    ;

    //-------
    // Fields
    //-------
    
    private final String actionKey;
    private final RoutingAction rouAction;
    private final boolean validationRequired;

    //--------------
    // Constructors
    //--------------
    
    /**
     * Constructor: Create bean
     * 
     * @param key
     *            action key, or null to use routing action key
     * @param ra
     *            routing action
     * @param validate
     *            true to do validation
     */
    BuiltinBusinessAction(String key, RoutingAction ra, boolean validate)
    {
        // A null key falls back to the routing action's key, giving "accept" and "reject". The two
        // submit variants share SUBMIT, so they need their own keys "submitV" and "submitA" to
        // stay distinct.
        if (key == null)
        {
            key = ra.getKey();
        }
        this.actionKey = key;
        this.rouAction = ra;
        this.validationRequired = validate;
    }

    //-------
    // Cache
    //-------
    
    /** Mapping from keys to enumeration values */
    private static final Map<String, BuiltinBusinessAction> key2value;
    /**
     * Runs after all constants are constructed, so values() is complete here. Keys must be
     * distinct, because a duplicate would silently replace the earlier entry.
     */
    static
    {
        Map<String, BuiltinBusinessAction> k2v = new HashMap<String, BuiltinBusinessAction>();
       
        for (BuiltinBusinessAction value : values())
        {
            k2v.put(value.getKey(), value);
        }

        key2value = Collections.unmodifiableMap(k2v);
    }

    //---------
    // Methods
    //---------
    
    /*
     * @see com.ibm.dnq.web.mer.MessageAction#getKey()
     */
    @Override
    public final String getKey()
    {
        return this.actionKey;
    }

    /*
     * @see com.ibm.dnq.web.mer.MessageAction#isCustomAction()
     */
    @Override
    public final boolean isCustomAction()
    {
        return false;
    }

    /*
     * @see com.ibm.dnq.web.mer.MessageAction#getCustomLabel()
     */
    @Override
    public final String getCustomLabel()
    {
        // The label is the key in parentheses, e.g. "(submitV)".
        return '(' + this.actionKey + ')';
    }

    /**
     * @see com.ibm.dnq.web.mer.MessageAction#isValidationRequired()
     */
    @Override
    public final boolean isValidationRequired()
    {
        return this.validationRequired;
    }
    
    /**
     * @see com.ibm.dnq.web.mer.MessageAction#isConfirmationRequired()
     */
    @Override
    public final boolean isConfirmationRequired()
    {
        return false;
    }
    
    
    /**
     * @see com.ibm.dnq.web.mer.MessageAction#isBatchExecutable()
     */
    @Override
    public final boolean isBatchExecutable()
    {
        // Batch use is the inverse of validation: SUBMIT_VALID is excluded, while SUBMIT_ANY,
        // ACCEPT and REJECT are batch executable.
        return !this.validationRequired;
    }
    
    
    /*
     * @see com.ibm.dnq.web.mer.MessageAction#isDiscardChanges()
     */
    @Override
    public final boolean isDiscardChanges()
    {
        // Never discards changes
        return false;
    }
    

    /**
     * @see com.ibm.dnq.web.mer.MessageAction#isRouted()
     */
    @Override
    public final boolean isRouted()
    {
        return true;
    }
    

    /**
     * @see com.ibm.dnq.web.mer.MessageAction#getRoutingAction()
     */
    @Override
    public final RoutingAction getRoutingAction()
    {
        return this.rouAction;
    }

    /**
     * Lookup known message actions.
     * 
     * @param key
     *            custom key
     * @return built-in actions component, or null if unknown
     */
    public static final BuiltinBusinessAction forKey(String key)
    {
        // Keys are the short forms such as "submitV", not the "dnq." prefixed ones. An unknown or
        // null key gives null.
        return key2value.get(key);
    }

    
    /**
     * Lookup default business actions based on queue type and purpose.
     * <p>
     * Only main and draft queues have default actions:
     * <ul>
     * <li>Create and edit queues have submit with validation</li>
     * <li>Display queues have submit without validation</li>
     * <li>Authorize and double-authorize queues have accept and reject</li>
     * <li>Retype queues have reject, and accept if already opened</li>
     * </ul>
     * 
     * @param qid
     *            queue-id, must not be null
     * @param opened
     *            true if document is already open
     * @return default actions
     * @throws NullPointerException
     *             if parameter(s) are null
     */
    public static final EnumSet<BuiltinBusinessAction> getDefaultActions(QueueID qid, boolean opened)
    {
        if (qid == null)
        {
            throw new NullPointerException("QueueID");
        }
        // An EnumSet iterates in declaration order, whatever order the actions are added in.
        EnumSet<BuiltinBusinessAction> result = EnumSet.noneOf(BuiltinBusinessAction.class);

        // Queue types other than main and draft get an empty set.
        if (qid.getType() == QueueType.MAIN || qid.getType() == QueueType.DRAFT)
        {
            switch(qid.getPurpose())
            {
                // Editable baskets
                case CREATE:
                case EDIT:
                    result.add(SUBMIT_VALID);
                    break;
                    
                case DISPLAY:
                    result.add(SUBMIT_ANY);
                    break;
                    
                // Need-auth baskets
                case AUTHORIZE:
                case DOUBLEAUTH:
                    result.add(ACCEPT);
                    result.add(REJECT);
                    break;

                // Retype: depends whether first-done
                case RETYPE:
                	// ACCEPT is offered on a retype queue only once the document has been opened.
                	if (opened) {
                        result.add(ACCEPT);
                	}
                    result.add(REJECT);
                    break;
                    
                // Any other purpose adds nothing.
                default:
            }
        }
        return result;
    }

}
