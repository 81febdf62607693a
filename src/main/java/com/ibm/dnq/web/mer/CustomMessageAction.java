package com.ibm.dnq.web.mer;

import com.ibm.dnq.topology.CustomAction;

/**
 * Bean: Custom MessageAction.
 */
public final class CustomMessageAction implements MessageAction
{

    //-------
    // Fields
    //-------
    
    private final RoutingAction rouAction;
    private final boolean validationRequired;
    private final boolean confirmationRequired;

    
    //--------------
    // Constructors
    //--------------
    
    /**
     * Construct MessageAction for custom routing action.
     * 
     * @param rouact
     *            routing action, must not be null and must be a custom action
     * @param valreq
     *            true for validation required
     * @param confreq
     *            true for confirmation required
     */
    public CustomMessageAction(RoutingAction rouact, boolean valreq, boolean confreq)
    {
        if (rouact == null)
        {
            throw new NullPointerException("RoutingAction");
        }
        // Only custom routing actions are accepted, so built-in routing actions cannot be wrapped
        // here.
        if (!rouact.isCustomAction())
        {
            throw new IllegalArgumentException("RoutingAction.isCustomAction()");
        }
        
        this.rouAction = rouact;
        this.validationRequired = valreq;
        this.confirmationRequired = confreq;
    }
    
    /**
     * Construct MessageAction for custom action.
     * 
     * @param cusact
     *            custom action, must not be null
     */
    public CustomMessageAction(CustomAction cusact)
    {
        // The key becomes "custom." plus the custom action's key. The flags are copied once and
        // are not re-read from the custom action later.
        this(new CustomRoutingAction(cusact),
                cusact.isValidationRequired(),
                cusact.isConfirmationRequired());
    }


    //---------
    // Methods
    //---------
    
    /**
     * @see com.ibm.dnq.web.mer.MessageAction#getKey()
     */
    @Override
    public final String getKey()
    {
        return this.rouAction.getKey();
    }
    
    /*
     * @see com.ibm.dnq.web.mer.MessageAction#isCustomAction()
     */
    @Override
    public final boolean isCustomAction()
    {
        return true;
    }

    /*
     * @see com.ibm.dnq.web.mer.MessageAction#getCustomLabel()
     */
    @Override
    public final String getCustomLabel()
    {
        return this.rouAction.getCustomLabel();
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
        return this.confirmationRequired;
    }
    
    
    /**
     * @see com.ibm.dnq.web.mer.MessageAction#isBatchExecutable()
     */
    @Override
    public final boolean isBatchExecutable()
    {
        // Validation rules out batch execution, the same rule as for built-in actions.
        return !this.validationRequired;
    }
    
    
    /**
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


    /*
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // This is only an initial capacity; the builder grows if the routing action's text is
        // longer.
        final int spare = 20;
        final int len = 100 + spare;

        StringBuilder sb = new StringBuilder(len);
        String cn = getClass().getName();
        
        // Keeps the simple class name, giving e.g. "CustomMessageAction(...)" with the routing
        // action's toString inside.
        cn = cn.substring(cn.lastIndexOf('.') + 1);
        sb.append(cn).append('(').append(this.rouAction).append(')');
        
        return sb.toString();
    }
    
}
