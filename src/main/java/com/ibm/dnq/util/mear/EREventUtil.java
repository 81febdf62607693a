package com.ibm.dnq.util.mear;

import com.ibm.dnp.jab.common.EventData;
import com.ibm.dnp.nlsutil.LocMessage;

/**
 * Facilities related to EndpointReplicator eventing.
 * Used to create template records for different event types among other.
 */
public final class EREventUtil {
    /** Component name set in MER events */
    public static final String MER_COMPONENT = "DNQ";
    
    /** Service name set in MER events */
    public static final String MER_SERVICE = "DNQ_MER";

    /** Sealed class. */
    private EREventUtil() { }

/* ======================================
 * Common event template creation functions
 */
    
    /**
     * Create MER common event.
     *  
     * The event has the following fields set:
     * 
     * <ul>
     * <li>component to EREventUtil.MER_COMPONENT,</li>
     * <li>service to EREventUtil.MER_SERVICE,</li>
     * <li>searchKey to "Exception" or "Notice", depending on the value to be posted.</li>
     * </ul>
     * 
     * Optional information like systemId are not set, can be added on need basis.
     * 
     * @param lm Source message for the event data, must not be <code>null</code>.
     *           Typically, it is an exception to be recorded, or some information
     *           about normal processing (when set as plain message).
     * @return Returned event template record is not <code>null</code>.
     */
    static public EventData create(final LocMessage lm) {
        // Rejected explicitly; the two-argument create relies on this check as well.
        if (lm == null) {
            throw new NullPointerException("LocMessage");
        }
        EventData result = new EventData(lm);

        // Set after construction, so the event always carries these constants.
        result.setComponent(MER_COMPONENT);
        result.setService(MER_SERVICE);
        // common searchKey "Exception" or "Notice"
        // We assume `lm` is some exception or some info to post
        if (lm instanceof Exception) {
            // Chosen by runtime type. Only a LocMessage that is also an Exception gets
            // "Exception"; every other message gets "Notice".
            result.setSearchKey("Exception");
        }
        else {
            result.setSearchKey("Notice");
        }
        
        return result;
    }
    
    /**
     * Create MER common event.
     * The event data is created for the message and has 
     * the `systemId` as the `sys` parameter.
     * 
     * @param lm Source message for the event data, must not be <code>null</code>.
     *           Typically, it is an exception to be recorded, or some information
     *           about normal processing (when set as plain message).
     * @param sys Information to be set as `systemId` field in the event record.
     * @return Returned event template record is not <code>null</code>.
     */
    static public EventData create(final LocMessage lm, final String sys) {
        EventData result = create(lm);
        // sys is stored as given; no null or empty check.
        result.setSystemId(sys);
        return result;
    }    // static create
    
}    // static class EREventUtil
