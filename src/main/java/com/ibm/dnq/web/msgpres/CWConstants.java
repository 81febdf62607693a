package com.ibm.dnq.web.msgpres;

/**
 * Interface for frequently used constants in message presentations 
 */
public interface CWConstants {
	
	/** Copyright statement */
	public static final String COPYRIGHT = "";
	
    /** Variable name for code-word options */
	public static final String VAR_CODEWORD_OPTIONS = "cwoptions";
	
	/** Key name of code word in JSON result */
	public static final String JSON_NAME_KEY = "CW";
	
	/** Key name of code word description in JSON result */
	public static final String JSON_DESC_KEY = "Desc";
	
	/** Key name of merge mode in JSON result */
	public static final String JSON_MERGE_MODE_KEY = "Merge";
	
	/** Key name for result set listing */
	public static final String JSON_RESULTSET_KEY = "ResultSet";
}
