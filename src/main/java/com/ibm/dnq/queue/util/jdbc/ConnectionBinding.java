/*
 * Gives a transaction object a slot for the JDBC connection its statements share.
 */
package com.ibm.dnq.queue.util.jdbc;

import java.sql.Connection;

public interface ConnectionBinding {
	
	public void setConnection(Connection con);
	
	public Connection getConnection();
	
}
