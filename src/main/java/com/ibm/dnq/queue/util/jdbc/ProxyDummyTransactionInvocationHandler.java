/*
 * Answers every call on its proxy with null, so transaction calls do nothing and getConnection
 * yields null.
 */
package com.ibm.dnq.queue.util.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.sql.Connection;

class ProxyDummyTransactionInvocationHandler implements InvocationHandler {
	Connection con;
	
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		return null;
	}

}
