package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.security.Action;

import java.util.EnumSet;

/**
 * The QueueManager gives access to queues and messages and locks messages.
 */
public interface QueueManager extends QcOrganizer, MessageFinder {

	/**
	 * Returns the queue for the given QueueMO and set of actions.
	 *
	 * @param queue represents a queue in the dnp application
	 * @param allActions the actions the queue is requested for
	 * @return Queue a reference to the queue
	 */
	public Queue getQueue(QueueMO queue, EnumSet<Action> allActions) throws LocException;
	
	/**
	 * Lock a message.
	 */
	public void lockMessage(Message message) throws LocException;
	
    /**
     * Implicitly public static final. Implementations and subinterfaces inherit it as a
     * compile-time constant unless they redeclare a field of the same name, which would hide this
     * one.
     */
    static final String COPYRIGHT = "Licensed materials - Property of Northwind Systems, 5655-FIN, 5724-D96, (C) Copyright Northwind Systems 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";
}
