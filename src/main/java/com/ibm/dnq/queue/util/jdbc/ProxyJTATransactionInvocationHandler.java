/*
 * Backs a proxy transaction with a UserTransaction taken once from
 * TransactionStrategy.getJTATransaction, and holds the connection bound through setConnection.
 * begin and commit nest by a depth counter, so only the outermost pair reaches the
 * UserTransaction; rollback reaches it at once, and any other method is forwarded with its result
 * returned.
 */
package com.ibm.dnq.queue.util.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.naming.NamingException;
import javax.transaction.UserTransaction;

class ProxyJTATransactionInvocationHandler implements InvocationHandler{
	UserTransaction jtaTransaction;
	int deepCount = 0;
	/**
	 * May still be null when commit or rollback runs, which closeConnection tolerates.
	 */
	Connection con;
	
	public ProxyJTATransactionInvocationHandler() throws NamingException{
		jtaTransaction = TransactionStrategy.getJTATransaction();
	}    
	

	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		if (method.getName().equals("setConnection")){
			con = (Connection)args[0];
		}else if (method.getName().equals("getConnection")){
			return con;
		}else{
		
			if (method.getName().equals("begin")){
				if (deepCount == 0){ 
				    TransactionStrategy.LOGGER.log(Level.FINER,"begin JTATransaction for current Thread:"+Thread.currentThread().getName());
					 // The proxied method is invoked reflectively on the UserTransaction, so it
					 // must be declared by a type that object implements, and its failures arrive
					 // wrapped in InvocationTargetException.
					 method.invoke(jtaTransaction, args);
				}
				deepCount++;
			}else if (method.getName().equals("commit")){
				deepCount--;
				if (deepCount == 0){
				    try {
				    	TransactionStrategy.LOGGER.log(Level.FINER,"commit JTATransaction for current Thread:"+Thread.currentThread().getName());
				    	method.invoke(jtaTransaction, args);
				    } finally {
						// After the outermost commit, even a failed one, the connection is closed,
						// a close failure only logged, and transacionLocal cleared.
						try {
						    ConnectionHelper.closeConnection(con);
						} catch (SQLException e) {
							TransactionStrategy.LOGGER.log(Level.WARNING,"error while closing connection",e);
						}
						TransactionStrategy.transacionLocal.set(null);
				    }
				}
			}else if (method.getName().equals("rollback")){
				try{
				    TransactionStrategy.LOGGER.log(Level.FINER,"rollback JTATransaction for current Thread:"+Thread.currentThread().getName());
					method.invoke(jtaTransaction, args);
				}finally{
					try {
						ConnectionHelper.closeConnection(con);
					} catch (SQLException e) {
						    TransactionStrategy.LOGGER.log(Level.WARNING,"error while closing connection",e);
					}
					TransactionStrategy.transacionLocal.set(null); 
				}
			}else{
				return method.invoke(jtaTransaction, args);
			}		
			}
		return null;
	}

}
