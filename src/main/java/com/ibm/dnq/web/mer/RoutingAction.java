package com.ibm.dnq.web.mer;

import com.ibm.dnq.util.RoutingStatus;

/** 
 * An action that can be performed on the set of selected messages in the multi-message editor.
 * 
 * Flavors of this interface:
 *   1. RoutingStatus represents the routing status an action stands for.
 *   2. Targeted refers to whether an action requires a target queue.
 *   3. CustomAction refers to whether the action is a custom action.
 */
public interface RoutingAction {

    /**
     * Prefix meant for custom action keys. Code that builds or matches such keys depends on this
     * exact text, including the trailing dot.
     */
    public static final String CUSTOM_KEY_PREFIX = "custom.";


    /**
     * Return the key string used to identify this action for internal processing.
     */
    public String getKey();

    
    /**
     * Returns whether the action is a custom action.
     */
    public boolean isCustomAction();
    
    
    /**
     * User interface label for a custom action.
     */
    public String getCustomLabel();

    
    /**
     * User interface name of a custom action.
     */
    public String getCustomName();    
    
    
    /**
     * Returns whether the action requires a target queue.
     */
    public boolean isTargetted();

    
    /** 
     * Retrieve the routing status that this instance represents.
     */
    public RoutingStatus getRoutingStatus();
}
