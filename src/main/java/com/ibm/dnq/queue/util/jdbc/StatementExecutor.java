/*
 * Runs the prepared statement and returns its result to SqlTemplate.execute.
 */
package com.ibm.dnq.queue.util.jdbc;

import java.sql.PreparedStatement;

public interface StatementExecutor {
	  
  public static final String COPYRIGHT = 
	  "Licensed materials - Property of Acme, 5655-FIN, 5724-D96, (C)" +
	  " Copyright Acme Corp. 2002, 2009 " +
	  "  All Rights Reserved. " +
	  "US Government Users Restricted Rights - Use, duplication or " +
	  "disclosure restricted by GSA ADP Schedule Contract with Acme " +
	  "Corp.";

  /**
   * executeUpdate expects an Integer row count, and execute wraps any thrown exception that is not
   * a RuntimeException.
   */
  public Object doInStatement(PreparedStatement ps) throws Exception;
}
