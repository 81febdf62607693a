package com.ibm.dnq.web.quemsg;

/**
 * The queue list common constants.
 * 
 */
public interface QLConstants {

	/**
	 * The variable name for the queue list state.
	 */
	public final static String VAR_QL_STATE = "qlstate";

	/**
	 * The variable name for the queue list action object.
	 */
	public final static String VAR_QL_ACTION = "qlaction";

} // end-interface: QLConstants
