package com.ibm.dnq.queue;

/**
 * The AssociatedQueue interface is used by the QueueManager to return
 * appropriate AssociatedQueue object to clients. AssociatedQueue interface
 * represents queue of messages associated with a MainQueue. MessageFinder
 * interface provides access to the messages on the queue. This interface also
 * provides getMainQueue method that gives clients access to the MainQueue
 * instance.
 */
public interface AssociatedQueue extends Queue {

	// Get the MainQueue object that this queue is associated with.
	public MainQueue getMainQueue();

	public static final String COPYRIGHT = "Licensed materials - Property of Northwind Systems, 5655-FIN, 5724-D96, (C) Copyright Northwind Systems 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

}
