package com.ibm.dnq.web.mer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A Message List action that could be performed either on a single message 
 * or in batch.
 */
public enum MsgListAction implements MessageAction
{
    // Management
    VIEW       ("view",       false),  // view message
    OPEN       ("open",       false),  // open message for work
    UNLOCK     ("unlock",       true), // unlock message
    BREAK_LOCK ("breakLock",  false),  // break the lock

    // Routing
    MOVE            (BuiltinRoutingAction.MOVE),    // move message
    COPY            (BuiltinRoutingAction.COPY),    // copy message
    DELETE          (BuiltinRoutingAction.DELETE),  // delete message
    REDIRECT        (BuiltinRoutingAction.REDIRECT),        // redirect message
    UNDO_REDIRECT   (BuiltinRoutingAction.UNDO_REDIRECT), // undo redirect of message 
    RETRY_ROUTING   (BuiltinRoutingAction.RETRY_ROUTING); // retry routing a failed message

    /**
     * Runs after all constants exist. If two constants share a key, the later one wins in the map.
     */
    static
    {
        final Map<String, MsgListAction> k2a; // Key-to-action

        k2a = new HashMap<String, MsgListAction>();
        for (MsgListAction value : MsgListAction.values())
            k2a.put(value.getKey(), value);

        // Read-only, so forKey lookups cannot be changed at run time.
        KEY_TO_ACTION = Collections.unmodifiableMap(k2a);
    }

    // Key-to-action map; set by the static init block above 
    private static final Map<String, MsgListAction> KEY_TO_ACTION;

    /**
     * Routed constants take the key from their routing action, so keys match the RoutingAction
     * keys.
     */
    private final String actionKey; // For routed actions, the key of the routing action
    private final boolean isBatchable;
    private final RoutingAction rouAction;

    MsgListAction(String key, boolean batch)
    {
        this.actionKey = key;
        this.rouAction = null;
        this.isBatchable = batch;
    }

    MsgListAction(RoutingAction ra)
    {
        this.actionKey = ra.getKey();
        this.rouAction = ra;
        // Every routed constant is marked batchable.
        this.isBatchable = true;
    }

    public final String getKey() { return actionKey; }

    public final boolean isBatchExecutable() { return false; } 

    public final boolean isCustomAction() { return false; }

    public final String getCustomLabel() { return ("(" + actionKey + ")"); }

    public final boolean isValidationRequired() { return false; } 

    /**
     * Only DELETE asks for confirmation.
     */
    public final boolean isConfirmationRequired() { return (this == DELETE); }

    public final boolean isDiscardChanges() { return false; }
        
    public final boolean isRouted() { return (rouAction != null); }

    public final RoutingAction getRoutingAction() { return rouAction; }

    /**
     * Always false for non-routed actions.
     */
    public final boolean isTargetted() { return (rouAction != null && rouAction.isTargetted()); }

    /**
     * Maps a string key to the action enum constant, or returns {@code null}.
     */
    public static final MsgListAction forKey(String key)
    {
        // An unknown or null key gives null.
        return KEY_TO_ACTION.get(key);
    }

}
