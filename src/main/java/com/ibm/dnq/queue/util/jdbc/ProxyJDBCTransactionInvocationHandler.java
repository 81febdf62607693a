/*
 * Backs a proxy transaction with one plain JDBC connection: setConnection and getConnection store
 * and return it, begin and commit nest by a depth counter, and the outermost commit or any
 * rollback closes the connection and clears TransactionStrategy.transacionLocal.
 */
package com.ibm.dnq.queue.util.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;

class ProxyJDBCTransactionInvocationHandler implements InvocationHandler{
	Connection con;
	int deepCount = 0;

	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		if (method.getName().equals("setConnection")){
			con = (Connection)args[0];
		}else if (method.getName().equals("getConnection")){
			return con;
		}else{

			// Any other call first opens a connection if none is bound, from TransactionStrategy's
			// JDBC data source, passing credentials only when a username is set.
			if (con == null){
				if (TransactionStrategy.connectionUsernameForStrategyJDBC != null){
					con = TransactionStrategy.connectionProviderDataSourceForStrategyJDBC.getConnection(TransactionStrategy.connectionUsernameForStrategyJDBC, 
							TransactionStrategy.connectionPasswordForStrategyJDBC);
				}else {
					con = TransactionStrategy.connectionProviderDataSourceForStrategyJDBC.getConnection();
				}	
			}	
			if (method.getName().equals("begin")){
				// Only the outermost begin turns autocommit off; nested begins just raise the
				// depth.
				if (deepCount == 0){
	                TransactionStrategy.LOGGER.log(Level.FINER,"begin JDBCTransaction for current Thread:"+Thread.currentThread().getName());
					if (con.getAutoCommit()){
						con.setAutoCommit(false);
					}
				}	
				deepCount++;
			}else if (method.getName().equals("commit")){
				deepCount--;
                // For example, begin, begin, commit, commit makes one database commit, at the
                // second commit.
                if (deepCount == 0) {
                    try {
                        TransactionStrategy.LOGGER.log(Level.FINER,"commit JDBCTransaction for current Thread:"+Thread.currentThread().getName());
                        con.commit();
                    } finally {
                        // The connection is closed and the transaction cleared even if commit
                        // throws; a close failure is swallowed.
                        try {
                            ConnectionHelper.closeConnection(con);
                        }catch (SQLException e) {
                        }
                        TransactionStrategy.transacionLocal.set(null);
                    }    
                }
			}else if (method.getName().equals("rollback")){
                // Rollback acts at once, whatever the depth.
                try {
                    TransactionStrategy.LOGGER.log(Level.FINER,"rollback JDBCTransaction for current Thread:" + Thread.currentThread().getName());
                    con.rollback();
                } finally {
                    try {
                        ConnectionHelper.closeConnection(con);
                    } catch (SQLException e) {}
                    TransactionStrategy.transacionLocal.set(null);
                }

			}
            
		}	
		return null;
	}

}
