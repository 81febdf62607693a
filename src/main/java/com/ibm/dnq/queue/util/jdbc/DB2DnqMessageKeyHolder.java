/*
 * Fetches the last identity value with a second query on the same connection and keeps it until
 * the next retrieval.
 */
package com.ibm.dnq.queue.util.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DB2DnqMessageKeyHolder implements SqlKeyHolder{
	
	String schema;
	Object lastKey;
	
	  
	public DB2DnqMessageKeyHolder(String schema) {
		super();
		this.schema = schema;
	}



	public void retrieveLastGeneratedKey(Connection con) throws SQLException {
		Statement stmt = null;
 		try {
 		  stmt = con.createStatement();	
		  ResultSet rst = stmt.executeQuery("SELECT IDENTITY_VAL_LOCAL() AS ID from SYSIBM.SYSDUMMY1");
		  rst.next(); 
		  // The key is stored as a BigDecimal, and getRetrievedKey returns null before any
		  // retrieval.
		  lastKey  = rst.getBigDecimal(1);
		 }finally{
			 try{stmt.close();}catch (Exception e){}
		 }
	}

	public Object getRetrievedKey() {
		
		return lastKey;
	}

}
