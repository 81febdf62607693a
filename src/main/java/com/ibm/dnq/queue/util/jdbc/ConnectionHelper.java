/*
 * Opens and closes connections for SqlTemplate by its effective transaction type, which is the
 * template's own type or, when that is -1, TransactionStrategy.CURRENT_TRANSACTION_TYPE. Types 1
 * and 2 share one connection bound to the current transaction through ConnectionBinding, and any
 * other type gets a new connection per call. Only type 0 connections are closed after use, so
 * bound ones stay open here.
 */
package com.ibm.dnq.queue.util.jdbc;

import com.ibm.dnq.queue.DnqDataAccessErrorException;
import com.ibm.dnq.queue.impl.LogUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class ConnectionHelper{
    
    public static Connection doGetConnectionInTemplate(DataSource dataSource,String username,String password,SqlTemplate template) throws DnqDataAccessErrorException, SQLException{
        Connection con = null;
        int templateTxType = (template.getTransactionType() ==-1)?TransactionStrategy.CURRENT_TRANSACTION_TYPE:template.getTransactionType();
        // transaction types 1 and 2 share one connection bound to the current transaction
        if (templateTxType == 1 || templateTxType == 2){
            // Without an existing transaction, types 1 and 2 fail with IllegalStateException
            // before any connection is opened.
            if (!TransactionStrategy.isTransactionExisted()){
                throw LogUtil.logSevere(new IllegalStateException("need to have transaction before getting connection"));
            }	
        	
            // The first call in a transaction opens the connection, turns autocommit off and binds
            // it, and later calls get the same one back.
            if ((con = ((ConnectionBinding)TransactionStrategy.getTransaction()).getConnection()) == null){
                con = getConnection(dataSource, username, password);
                try {
                    con.setAutoCommit(false);
                } catch (SQLException e) {
                    // The new connection is not yet bound, so it is closed here before the error
                    // is rethrown.
                    try {closeConnection(con);} catch (SQLException ce) {}
                    throw e;
                }
                ((ConnectionBinding)TransactionStrategy.getTransaction()).setConnection(con);
            }		  	  	  	
        }else { 
            con = getConnection(dataSource, username, password);
        }	
        return con;
    }    
    
    static Connection getConnection(DataSource dataSource,String username,String password) throws SQLException{
		// A null or empty username uses the data source's default credentials; otherwise the
		// password is passed as given, even null.
		if (username == null || username.length() ==0){
		  return dataSource.getConnection(); 
		}else{
		  return dataSource.getConnection(username,password);
		}
    }

 public static void doConnectionCloseInTemplate(Connection con, SqlTemplate template) throws SQLException {
	int templateTxType = (template.getTransactionType() ==-1)?TransactionStrategy.CURRENT_TRANSACTION_TYPE:template.getTransactionType();
    if (templateTxType == 0){
        closeConnection(con);
    }
}
    
 	public static void closeConnection(Connection con) throws SQLException {
 		if (con != null){
 			con.close();
 		}
 	}


}
