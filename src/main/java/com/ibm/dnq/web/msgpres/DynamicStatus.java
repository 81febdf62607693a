/*
 * Holds one status value together with the servlet call context, starting at OK. info raises OK to
 * INFO only, fail always sets FAIL, and set overrides any value. So INFO never replaces FAIL
 * unless set is called.
 */
package com.ibm.dnq.web.msgpres;

import com.ibm.dnq.infra.jee.ServletCallContext;

/** Dynamic status, starting as OK and raised to INFO or FAIL. */
public class DynamicStatus {
	
	public static enum Value { OK, INFO, FAIL }

	/** Current status value */
	protected Value status_value;

	/** Servlet call context */ 
	protected final ServletCallContext call_context;
	
	public DynamicStatus(ServletCallContext scc) {
		status_value = Value.OK;
		call_context = scc;
	}
	
	public final Value get() { return status_value; }
	
	public final boolean isOk() { return (status_value == Value.OK); }
	
	public final boolean isInfo() { return (status_value == Value.INFO); }
	
	public final boolean isFail() { return (status_value == Value.FAIL); }

	public final void set(Value val) { 
		// Rejecting null keeps status_value non-null, which the switch in info needs.
		if (val == null) throw new NullPointerException("DynamicStatus.Value"); 
		status_value = val;
	}

	/**
	 * Only OK changes, so a FAIL or INFO already recorded stays as it is.
	 */
	public final void info() { switch(status_value) {
		case OK: status_value = Value.INFO; break;
		default: break;
	}}

	public final void fail() { status_value = Value.FAIL; }
	
	public final ServletCallContext scc() { return call_context; }
	
	@Override
	public String toString() { return String.valueOf(status_value); }
}
