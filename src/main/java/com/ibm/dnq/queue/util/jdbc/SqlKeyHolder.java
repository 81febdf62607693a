/*
 * Reads a generated key from the connection after an update and hands it back.
 */
package com.ibm.dnq.queue.util.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface SqlKeyHolder {

	public void retrieveLastGeneratedKey(Connection con) throws SQLException;
	
	public Object getRetrievedKey();
}
