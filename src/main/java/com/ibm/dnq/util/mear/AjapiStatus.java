package com.ibm.dnq.util.mear;

import com.ibm.dnp.nlsutil.LocMessageListImpl;
import com.ibm.dnq.infra.jee.ServletCallContext;

/**
 * Return status as defined by the AJAPI protocol.
 */

public class AjapiStatus
extends LocMessageListImpl
{
    /**
     * Overall call status according to AJAPI.
     */
    public enum Value {
        /**
         * Severity only rises through info() and fail(); set() is the only way back down.
         */
        OK,
        INFO,
        FAIL
    }
    
    /**
     * Current status value.
     */
    protected Value statusValue = Value.OK;
    
    /**
     * HTTP status for the reply.
     */
    protected int httpStatus = 0;  // out of range, replaced when the reply is sent
    
    /**
     * Call context, has servlet response to send the result to.
     */
    protected final ServletCallContext callContext;
    
    /**
     * Initializes with default values
     */
    public AjapiStatus(final ServletCallContext scc) {
        // Not null-checked, but the reply senders dereference scc(), so it must be non-null before
        // a reply is sent.
        callContext = scc;
    }    // ctor
    
    /**
     * Overall status of the call.
     */
    public final Value get() {
        return statusValue;
    }
    
    /**
     * The resulting HTTP status of the AJAPI reply.
     * Reflects outcome status of HTTP request at transport level.
     * 
     * @return HTTP status, one of HttpServletResponse.SC_*.
     *         Values outside 200-599 are replaced by a default
     *         when the reply is sent.
     */
    public final int getHttpStatus() {
        // Returns 0 until set, which is outside 200-599.
        return httpStatus;
    }
    
    /**
     * Last status of call indicates success.
     * It may include other messages or warnings, those are ignored
     * when determining the success.
     * 
     * @return <code>true</code> if outcome tested as success.
     */
    public final boolean isOk() {
        return statusValue == Value.OK;
    }
    
    /**
     * Last status of call indicates success with warning messages, but some info.
     * 
     * @return <code>true</code> if outcome tested as success with info.
     */
    public final boolean isInfo() {
        return statusValue == Value.INFO;
    }
    
    /**
     * Last status of call indicates failure.
     * 
     * @return <code>true</code> if outcome tested as failure.
     */
    public final boolean isFail() {
        return statusValue == Value.FAIL;
    }
    
    /**
     * Direct status value set.
     * Forces the status value to the `val`.
     * 
     * @param val Status to record. It must not be <code>null</code>.
     */
    public final void set(final Value val) {
        // Rejecting null guarantees get() never returns null.
        if (val == null) {
            throw new NullPointerException("AjapiStatus.Value");
        }
        statusValue = val;
    }
    
    /**
     * Sets value returned in HTTP response.
     * 
     * @param sc HTTP status to force into HTTP reply, one of
     *           `HttpServletResponse.SC_*`. No validation performed.
     *           Sending code replaces values outside 200-599.
     */
    public final void setHttpStatus(final int sc) {
        httpStatus = sc;
    }
    
    /**
     * Unless already set to fail or info,
     * sets the success-with-info status for the call.
     * 
     * The success with info is a case when something (non-fatal) is
     * wrong, hence warnings are generated, but otherwise the execution continues.
     */
    public final void info() {
        // Only OK becomes INFO; a FAIL status is never downgraded, and repeated calls change
        // nothing.
        switch(statusValue) {
            case OK:
                statusValue = Value.INFO;
                break;
            default:
                // no action
                break;
        }
    }
    
    /**
     * Sets the failure status for the call.
     */
    public final void fail() {
        // Leaves httpStatus untouched, so a failure reply falls back to 500 if no code was set.
        statusValue = Value.FAIL;
    }
    
    /**
	 * Sets the failure status for the call together with the HTTP status.
     * 
     * @param sc HTTP status to send with the reply.
     */
    public final void fail(final int sc) {
        // No range check; codes outside 200-599 are replaced only when the reply is sent.
        statusValue = Value.FAIL;
        httpStatus = sc;
    }
    
    /*
     * facilities 
     */
    public final ServletCallContext scc() {
        return callContext;
    }    // scc()

    @Override
    public String toString() {
        // Shows only the status value, not the messages or the HTTP status.
        return String.valueOf(statusValue);
    }    // toString()

}    // class AjapiStatus.
