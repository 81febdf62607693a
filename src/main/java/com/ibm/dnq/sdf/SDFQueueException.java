package com.ibm.dnq.sdf;

/**
 * Specific exception for managing SDFQueue Manager. 
 * 
 */
public class SDFQueueException  extends Exception {
	private static final long	serialVersionUID	= 5769171374422392487L;

	/**
	 * Internal store of the reaason
	 */
	private int reason;
	
	/**
	 * Queue name connected with the exception 
	 */
	private String strQueue;
	
	/**
	 * Constructor
	 * @param msg
	 */
	public SDFQueueException(String msg) {
		super(msg);
	}

	/**
	 * Holds the MQ reason code when built by SDFQueue; 0 if never set.
	 */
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
	
}
