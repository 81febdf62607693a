/*
 * An exception carrying a service error message. A reason code, queue name and service name are
 * set afterwards through setters; until then the reason is 0 and both names are null.
 */
package com.ibm.dnq.sdf;

/**
 * This class defines exceptions for service errors.
 */

public class WBIFNServiceException extends Exception {

	private static final long serialVersionUID = 4701056662966678575L;
	private int reason;
	private String strQueue;
	private String strServiceName;

	public WBIFNServiceException(String string) {
		super(string);
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public int getReason() {
		return reason;
	}

	public void setStrQueue(String strQueue) {
		this.strQueue = strQueue;
	}

	public String getStrQueue() {
		return strQueue;
	}

	public void setServiceName(String strServiceName) {
		this.strServiceName = strServiceName;
	}

	public String getServiceName() {
		return strServiceName;
	}

}
