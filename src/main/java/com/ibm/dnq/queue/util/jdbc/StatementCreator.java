/*
 * Builds the PreparedStatement that SqlTemplate.execute runs on the given connection.
 */
package com.ibm.dnq.queue.util.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;

public interface StatementCreator {
  
  public static final String COPYRIGHT = 
	  "Licensed materials - Property of Acme, 5655-FIN, 5724-D96, (C)" +
	  " Copyright Acme Corp. 2002, 2009 " +
	  "  All Rights Reserved. " +
	  "US Government Users Restricted Rights - Use, duplication or " +
	  "disclosure restricted by GSA ADP Schedule Contract with Acme " +
	  "Corp.";
	
  
 /**
  * execute then applies positive fetch size and max rows, runs the statement through the executor
  * and closes it.
  */
 public PreparedStatement createStatement(Connection con) throws Exception;

  

}
