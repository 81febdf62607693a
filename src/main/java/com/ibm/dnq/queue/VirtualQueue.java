package com.ibm.dnq.queue;

/**
 * A queue whose messages are read by position or by id, and which can report whether it is empty.
 */
public interface VirtualQueue extends Queue {

	/**
	 * Get a message by an index from this queue.
	 * @param index
	 * @return
	 */
	public Message browseMessage(int index);
	
	public boolean isEmpty();
	
	public Message browseSelectedMessage(long id );

    static final String COPYRIGHT = "Licensed materials - Property of Northwind Systems, 5655-FIN, 5724-D96, (C) Copyright Northwind Systems 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";
}
