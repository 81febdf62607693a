/*
 * Puts begin, commit and rollback on a caller-supplied JTA UserTransaction behind one exception
 * type, so callers handle a single failure path.
 */
package com.ibm.dnq.queue.util.jdbc;

import com.ibm.dnq.queue.DnqDataAccessErrorException;
import com.ibm.dnq.queue.impl.QueueMessages;
import com.ibm.dnq.queue.impl.LogUtil;

import javax.transaction.UserTransaction;

/**
 * Any failure from begin, commit or rollback, checked or runtime, is logged. It is rethrown as
 * DnqDataAccessErrorException with the current thread name as the message argument.
 */
public class DnqTransactionHelper {

	/**
	 * A null trans fails with NullPointerException inside the try, so it too arrives wrapped as
	 * DnqDataAccessErrorException.
	 */
	public static void beginTransaction(UserTransaction trans)  throws DnqDataAccessErrorException {
    	try {
			trans.begin();
		} catch (Exception e) {
			throw (DnqDataAccessErrorException)LogUtil.log(new DnqDataAccessErrorException(QueueMessages.ERROR_WHILE_HANDLING_TRANSACTION_1,
						new Object[] { Thread.currentThread().getName() },	e));
		}

	}

    /**
     * JTA commit can fail with rollback or heuristic outcomes; all arrive as one type, so the
     * wrapped cause tells them apart.
     */
    public static void commitTransaction(UserTransaction trans)  throws DnqDataAccessErrorException {
    	try {
			trans.commit();
		} catch (Exception e) {
			throw (DnqDataAccessErrorException)LogUtil.log(new DnqDataAccessErrorException(QueueMessages.ERROR_WHILE_HANDLING_TRANSACTION_1,
						new Object[] { Thread.currentThread().getName() },	e));
		}
	}


	/**
	 * Rolling back with no active transaction makes JTA throw IllegalStateException, which is
	 * wrapped here as well.
	 */
	public static void rollbackTransaction(UserTransaction trans)  throws DnqDataAccessErrorException {
    	try {
			trans.rollback();
		} catch (Exception e) {
			throw (DnqDataAccessErrorException)LogUtil.log(new DnqDataAccessErrorException(QueueMessages.ERROR_WHILE_HANDLING_TRANSACTION_1,
						new Object[] { Thread.currentThread().getName() },	e));
		}
	}

}
