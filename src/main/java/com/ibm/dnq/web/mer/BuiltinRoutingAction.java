package com.ibm.dnq.web.mer;

import com.ibm.dnq.util.RoutingStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration: Built-in RoutingAction.
 */
public enum BuiltinRoutingAction implements RoutingAction
{
    
    // ------------------------
    // USER ACTIONS
    // ------------------------

    // MOVE: user decides
	MOVE("move", true, RoutingStatus.USER_ACTION),

    // COPY: user decides
	COPY("copy", true, RoutingStatus.USER_ACTION),

    // DELETE
	DELETE("delete", false, RoutingStatus.USER_ACTION),

    // REDIRECT: user/auth controlled
	REDIRECT("redirect", false, RoutingStatus.USER_ACTION),

    // UNDO_REDIRECT: user/auth controlled
	UNDO_REDIRECT("undoRedirect", false, RoutingStatus.USER_ACTION),

    // RETRY: user/auth controlled
	RETRY_ROUTING("retryRouting", false, RoutingStatus.USER_ACTION),


    // ------------------------
    // BUSINESS ACTIONS
    // ------------------------
    
    // SUBMIT: auto=target based on header,
	// manual=variety
	SUBMIT("submit", false, RoutingStatus.BUSINESS),

    // ACCEPT: based on header
	ACCEPT("accept", false, RoutingStatus.BUSINESS),

    // REJECT: based on header
	REJECT("reject", false, RoutingStatus.BUSINESS),

    // ------------------------
    // OTHER ACTIONS
    // ------------------------
    
    // SAVE: to draft basket
	SAVE_DRAFT("draft", false, RoutingStatus.USER_ACTION),

    // SAVE: as template
	SAVE_TEMPLATE("template", false, RoutingStatus.USER_ACTION),

    // CHANGE LOCAL ADDRESS: user action, the message is routed on with its new local address
	CHANGE_LADDR("chLAddr", false, RoutingStatus.USER_ACTION),
    
    ;

    //-------
    // Fields
    //-------
    
    private final String actionKey;
    /**
     * Only MOVE and COPY are constructed with true.
     */
    private final boolean needsTarget;
    private final RoutingStatus rouStatus;

    //--------------
    // Constructors
    //--------------
    
    /**
     * Constructor: Create bean
     * 
     * @param key
     *            action key
     * @param nt
     *            true if action must have a target
     * @param rs
     *            routing status
     */
    BuiltinRoutingAction(String key, boolean nt, RoutingStatus rs)
    {
        this.actionKey = key;
        this.needsTarget = nt;
        this.rouStatus = rs;
    }

    //-------
    // Cache
    //-------

    /** Mapping from keys to enumeration values */
    private static final Map<String, BuiltinRoutingAction> key2value;
    /**
     * The map is built here and not in the constructor. Enum constructors may not refer to
     * non-constant static fields, which are initialised only after all constants.
     */
    static
    {
        Map<String, BuiltinRoutingAction> k2v = new HashMap<String, BuiltinRoutingAction>();
       
        for (BuiltinRoutingAction value : values())
        {
            k2v.put(value.getKey(), value);
        }

        key2value = Collections.unmodifiableMap(k2v);
    }

    //---------
    // Methods
    //---------
    
    /*
     * @see com.ibm.dnq.web.mer.RoutingAction#getKey()
     */
    @Override
    public final String getKey()
    {
        return this.actionKey;
    }

    /**
     * @see com.ibm.dnq.web.mer.RoutingAction#isTargetted()
     */
    @Override
    public final boolean isTargetted()
    {
        return this.needsTarget;
    }

    /*
     * @see com.ibm.dnq.web.mer.RoutingAction#isCustomAction()
     */
    @Override
    public final boolean isCustomAction()
    {
        return false;
    }

    /*
     * @see com.ibm.dnq.web.mer.RoutingAction#getCustomLabel()
     */
    @Override
    public final String getCustomLabel()
    {
        // The label is the bare key, e.g. "undoRedirect", unlike the parenthesised label of
        // BuiltinBusinessAction.
        return this.actionKey;
    }

    /*
     * @see com.ibm.dnq.web.mer.RoutingAction#getCustomName()
     */
    @Override
    public final String getCustomName()
    {
        // The constant name, e.g. "RETRY_ROUTING", differs from the key "retryRouting".
        return name();
    }

    /**
     * @see com.ibm.dnq.web.mer.RoutingAction#getRoutingStatus()
     */
    @Override
    public final RoutingStatus getRoutingStatus()
    {
        return this.rouStatus;
    }

    /**
     * Lookup known routing actions.
     * 
     * @param key
     *            action key
     * @return built-in routing action, or null if unknown
     */
    public static final BuiltinRoutingAction forKey(String key)
    {
        // Null for an unknown or null key.
        return key2value.get(key);
    }
    
}
