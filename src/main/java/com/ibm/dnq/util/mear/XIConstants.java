package com.ibm.dnq.util.mear;

/**
 * Names of the extra info request parameters.
 */
public interface XIConstants {

	/** Type of operation to be done with message */
	public static final String MESSAGE_OP = "ximop";
	
	/** ID of submitted/draft message */
	public static final String MESSAGE_ID = "ximid";
}
