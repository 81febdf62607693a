package com.ibm.dnq.web.mer;

import com.ibm.dnq.topology.CustomAction;
import com.ibm.dnq.util.RoutingStatus;

/**
 * Bean: Custom RoutingAction.
 */
public class CustomRoutingAction implements RoutingAction
{

    //-------
    // Fields
    //-------
    
    protected final String actionKey;
    protected final CustomAction customAction;
    
    
    //--------------
    // Constructors
    //--------------
    
    /**
     * Constructor: Initialise from custom action.
     * 
     * @param action
     *            custom action, must not be null
     */
    public CustomRoutingAction(CustomAction action)
    {
        if (action == null)
        {
            throw new NullPointerException("CustomAction");
        }
        
        // The action key is derived from the custom action
        String key = "custom." + action.getKey();
        
        // The "custom." prefix keeps these keys apart from built-in keys, e.g. custom key "x"
        // becomes "custom.x".
        this.actionKey = key;
        this.customAction = action;
    }
    
    
    //-----------
    // Accessors
    //-----------
    
    /**
     * Get the embedded custom action.
     * 
     * @return custom action
     */
    public final CustomAction getCustomAction()
    {
        return this.customAction;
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
        // Custom routing actions never require a target.
        return false;
    }

    /*
     * @see com.ibm.dnq.web.mer.RoutingAction#isCustomAction()
     */
    @Override
    public final boolean isCustomAction()
    {
        return true;
    }

    /*
     * @see com.ibm.dnq.web.mer.RoutingAction#getCustomLabel()
     */
    @Override
    public final String getCustomLabel()
    {
        return this.customAction.getCustomLabel();
    }

    /*
     * @see com.ibm.dnq.web.mer.RoutingAction#getCustomName()
     */
    @Override
    public final String getCustomName()
    {
        // The name comes from the custom action's routing user action, not from this key.
        return this.customAction.getRoutingUserAction();
    }

    /**
     * @see com.ibm.dnq.web.mer.RoutingAction#getRoutingStatus()
     */
    @Override
    public final RoutingStatus getRoutingStatus()
    {
        return this.customAction.getRoutingStatus();
    }


    /*
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        final int len = 100;

        StringBuilder sb = new StringBuilder(len);
        // The class is not final, so a subclass prints its own simple name.
        String cn = getClass().getName();
        
        cn = cn.substring(cn.lastIndexOf('.') + 1);
        // Format is "Name:key:action", e.g. "CustomRoutingAction:custom.x:" followed by the custom
        // action's text.
        sb.append(cn).append(':').append(this.actionKey).append(':').append(this.customAction);
        
        return sb.toString();
    }
    
}
