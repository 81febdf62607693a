package com.ibm.dnq.topology.impl;

import com.ibm.dnq.topology.CustomAction;
import com.ibm.dnq.util.RoutingStatus;

/** 
 * Represents a custom action of an org.<br>
 * This implementation is immutable and threadsafe.
 */
public class CustomActionImpl implements CustomAction
{
    protected final String action_key;
    protected final String action_label;

    protected final String rou_useraction;
    protected final RoutingStatus rou_status;

    protected final boolean validation_required;
    protected final boolean confirmation_required;

    public CustomActionImpl(String key, String label, String rua, RoutingStatus rs,
        boolean validate, boolean confirm)
    {
        // key, label and rua are mandatory. Each check names the rejected parameter in the
        // NullPointerException message, so getKey, getCustomLabel and getRoutingUserAction never
        // return null.
        if (key == null)
            throw new NullPointerException("key");
        if (label == null)
            throw new NullPointerException("label");
        if (rua == null)
            throw new NullPointerException("rua");
        if (rua == null)
            throw new NullPointerException("RoutingStatus");

        // All fields are final and assigned only here, so their values cannot change after
        // construction.
        action_key = key;
        action_label = label;

        rou_useraction = rua;
        rou_status = rs;

        validation_required = validate;
        confirmation_required = confirm;
    }

    /** Key used to reference this custom action. For every OrgUnit the keys of
       * custom actions need to unique.<br>There are some keys reserved for specific
       * dnq behavior. Those keys are prefixed with "dnq.".
    **/
    public final String getKey() { return action_key; }

    /** User label that will be displayed for this custom action.
     */
    public final String getCustomLabel() { return action_label; }

    /** The name of the user action to perform this routing.
       * The customLabel gets translated to a user action.
    */
    public final String getRoutingUserAction() { return rou_useraction; }

    /** The status value to be applied to any checked MessageInstance after the 
       * routing completed.
    */
    public final RoutingStatus getRoutingStatus() { return rou_status; }

    /** Indicates whether a validation is required for this customaction.
    */
    public final boolean isValidationRequired() { return validation_required; }

    /** Indicates whether a confirmation is required for this customaction.
    */
    public final boolean isConfirmationRequired() { return confirmation_required; }

    @Override
    public final String toString()
    {
        // 80 is only the initial capacity; the builder grows if the key and label are longer.
        StringBuilder sb = new StringBuilder(80);
        String cn = getClass().getName();
        // getClass() gives the runtime class, so a subclass shows its own name.
        // "com.ibm.dnq.topology.impl.CustomActionImpl" becomes "CustomActionImpl". With no '.',
        // lastIndexOf returns -1 and the whole name is kept.
        cn = cn.substring(cn.lastIndexOf('.') + 1);
        sb.append(cn).append(':').append(action_key).append(':').
                                        append(action_label).append(')');
        return sb.toString();
    }
}
