/*
 * Gives each thread its own transaction object, built as a dynamic proxy that implements both
 * UserTransaction and ConnectionBinding. getTransaction() picks the proxy's invocation handler
 * (JTA, JDBC or none) from CURRENT_TRANSACTION_TYPE and stores the proxy in a ThreadLocal, so
 * later calls on that thread get the same object back. getJTATransaction() looks up the
 * container's UserTransaction through a shared, lazily created naming context. The data source,
 * username and password for the JDBC case sit in static fields that every thread shares.
 */
package com.ibm.dnq.queue.util.jdbc;

import com.ibm.dnq.queue.DnqDataAccessErrorException;
import com.ibm.dnq.queue.impl.QueueMessages;
import com.ibm.dnq.queue.impl.LogUtil;

import java.lang.reflect.Proxy;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

public class TransactionStrategy {
	/**
	 * Created by getJTATransaction on its first call, under the class lock, and reused for every
	 * later lookup.
	 */
	static Context TRANSACTION_FACTORY_CONTEXT = null;
	
	// how to handle transactions
	public static final int TRANSACTION_TYPE_JTA = 2; // only available for the
														// deployed environment
	public static final int TRANSACTION_TYPE_JDBC = 1;
	public static final int TRANSACTION_TYPE_NONE = 0;

	/**
	 * Global and mutable, but a change only reaches threads that have no transaction bound yet,
	 * because getTransaction returns an existing binding unchanged.
	 */
	public static int CURRENT_TRANSACTION_TYPE = TRANSACTION_TYPE_JTA;

	static final Logger LOGGER = Logger.getLogger(TransactionStrategy.class
			.getName());
	public static DataSource connectionProviderDataSourceForStrategyJDBC = null;
	public static String connectionUsernameForStrategyJDBC = null;
	public static String connectionPasswordForStrategyJDBC = null;

	

	/**
	 * Holds one proxy per thread, and this class never clears it, so a thread keeps its first
	 * binding for as long as the ThreadLocal holds it.
	 */
	static ThreadLocal<UserTransaction> transacionLocal = new ThreadLocal<UserTransaction>();
	/**
	 * get the transaction based on CURRENT_TRANSACTION_TYPE
	 */
	public static UserTransaction getTransaction() throws DnqDataAccessErrorException {
		if(LOGGER.isLoggable(Level.FINER)){
			LOGGER.log(Level.FINER, "getting transaction with current thread:"+Thread.currentThread().getName());
		}
		return getTransaction(CURRENT_TRANSACTION_TYPE);
	}

	/**
	 * Returns the transaction bound to the current thread, binding a new one
	 * of the given type if none is bound yet.
	 */
	public static UserTransaction getTransaction(int transactionType) throws DnqDataAccessErrorException {
		try {
			// The type argument is read only when the thread has no binding. For example, a thread
			// that first got a JDBC proxy still gets that same proxy from
			// getTransaction(TRANSACTION_TYPE_JTA).
			if (transacionLocal.get() == null) {
				if(LOGGER.isLoggable(Level.FINER)){
					LOGGER.log(Level.FINER, "bind a new transaction to current thread:"+Thread.currentThread().getName());
				}

				if (transactionType == TRANSACTION_TYPE_JTA) {
					// One handler, chosen by the type, serves both the UserTransaction and the
					// ConnectionBinding methods of the proxy.
					transacionLocal.set((UserTransaction) Proxy.newProxyInstance(TransactionStrategy.class.getClassLoader(),
									new Class[] { UserTransaction.class,
											ConnectionBinding.class },
									new ProxyJTATransactionInvocationHandler()));
				} else if (transactionType ==  TRANSACTION_TYPE_JDBC) {
					transacionLocal.set((UserTransaction) Proxy.newProxyInstance(TransactionStrategy.class.getClassLoader(),
							new Class[] { UserTransaction.class,
									ConnectionBinding.class },
							new ProxyJDBCTransactionInvocationHandler()));				
				} else if (transactionType ==  TRANSACTION_TYPE_NONE) {
					transacionLocal.set((UserTransaction) Proxy.newProxyInstance(TransactionStrategy.class.getClassLoader(),
									new Class[] { UserTransaction.class,
											ConnectionBinding.class },
									new ProxyDummyTransactionInvocationHandler()));
				} else {
					// The catch below wraps this, so an unknown type such as 3 reaches callers as
					// a DnqDataAccessErrorException, not an IllegalArgumentException.
					throw new IllegalArgumentException(
							"Unknown TRANSACTION_TYPE:" + transactionType);
				}
			}
			return transacionLocal.get();
		} catch (Exception e) {
			throw (DnqDataAccessErrorException) LogUtil.log(new DnqDataAccessErrorException(
					QueueMessages.ERROR_WHILE_HANDLING_TRANSACTION_1, new Object[]{Thread.currentThread().getName()}, e));
		}
	}

	/**
	 * The lock guards only the lazy creation of the shared context. The lookup still runs on every
	 * call.
	 */
	static synchronized UserTransaction getJTATransaction() throws NamingException {		
		if (TRANSACTION_FACTORY_CONTEXT == null) {
			TRANSACTION_FACTORY_CONTEXT = new InitialContext();
		}
		return (UserTransaction) TRANSACTION_FACTORY_CONTEXT.lookup( "java:comp/UserTransaction" );				
	}

	public static boolean isTransactionExisted() {
		// True once getTransaction has bound a proxy on the calling thread.
		return transacionLocal.get() != null;
	}

	public static void setConnectionProviderDataSourceForStrategyJDBC(
			DataSource ds) {
		// Static and shared by all threads, unlike the per-thread transaction.
		connectionProviderDataSourceForStrategyJDBC = ds;
	}

	public static String getConnectionPasswordForStrategyJDBC() {
		return connectionPasswordForStrategyJDBC;
	}

	public static void setConnectionPasswordForStrategyJDBC(
			String connectionPasswordForStrategyJDBC) {
		TransactionStrategy.connectionPasswordForStrategyJDBC = connectionPasswordForStrategyJDBC;
	}

	public static String getConnectionUsernameForStrategyJDBC() {
		return connectionUsernameForStrategyJDBC;
	}

	public static void setConnectionUsernameForStrategyJDBC(
			String connectionUsernameForStrategyJDBC) {
		TransactionStrategy.connectionUsernameForStrategyJDBC = connectionUsernameForStrategyJDBC;
	}

}
