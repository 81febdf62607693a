package com.ibm.dnq.topology;

import com.ibm.dnq.util.RoutingStatus;

/** 
 * Provides the description for a custom action. Instances should be thread-safe.
 */
public interface CustomAction
{
    /**
     * Keys starting with this prefix are reserved for built-in dnq behavior, so custom action keys
     * must not start with "dnq.". A key such as "dnq.x" could collide with a reserved key, and
     * keys must be unique within each OrgUnit.
     */
    public static final String RESERVED_KEY_PREFIX = "dnq.";

    /** 
     * Key used to reference this custom action. For every OrgUnit the keys of 
     * custom actions need to unique.<br>There are some keys reserved for specific
     * dnq behavior and should not be used. Those keys are prefixed with {@link #RESERVED_KEY_PREFIX}.
     */
    public String getKey();

    /**
     * Custom label that will be displayed as the label of this custom action.
     */
    public String getCustomLabel();

    /** 
     * The name of the user action executed to perform this routing request.<br>
     * The custom label gets translated to that user action.
     */
    public String getRoutingUserAction();

    /** 
     * The status value to be applied to any checked MessageInstance after the 
     * routing completed.
     */
    public RoutingStatus getRoutingStatus();

    /** 
     * Indicates whether a validation is required for this custom action.
     */
    public boolean isValidationRequired();

    /**
     * Indicates whether the confirmation dialog needs to be 
     * shown when the custom action is triggered.
     */
    public boolean isConfirmationRequired();
}
