package com.ibm.dnq.web.bic;

/**
 * Constant internal BicExpansionServlet definitions. 
 */
public interface BicExpConstants {
	
	/** Key of request attribute which stands for ResultSet from a search request */
	public static final String KEY_RESULT_LIST = "BicExpansion.ResultList";
}
