/*
 * Adds no methods; MainQueue, AssociatedQueue and VirtualQueue extend it, so each shares its
 * inherited contracts.
 */
package com.ibm.dnq.queue;

/**
 * A queue of messages, combining QcQueue and MessageFinder.
 */
public interface Queue extends QcQueue, MessageFinder {

	/**
	 * Implicitly public static final, so every implementer inherits this constant.
	 */
	static final String COPYRIGHT = "Licensed materials - Property of Northwind Systems, 5655-FIN, 5724-D96, (C) Copyright Northwind Systems 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";
	
}
