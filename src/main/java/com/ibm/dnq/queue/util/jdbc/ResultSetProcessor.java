/*
 * Turns a query's open ResultSet into the result SqlTemplate.executeQuery returns.
 */
package com.ibm.dnq.queue.util.jdbc;

import java.sql.ResultSet;

public interface ResultSetProcessor {
	  
	  public static final String COPYRIGHT = 
		  "Licensed materials - Property of Acme, 5655-FIN, 5724-D96, (C)" +
		  " Copyright Acme Corp. 2002, 2009 " +
		  "  All Rights Reserved. " +
		  "US Government Users Restricted Rights - Use, duplication or " +
		  "disclosure restricted by GSA ADP Schedule Contract with Acme " +
		  "Corp.";
	  
	  /**
	   * The set is closed once this returns, so the result must not depend on it.
	   */
	  public Object process(ResultSet rst) throws Exception;
}
