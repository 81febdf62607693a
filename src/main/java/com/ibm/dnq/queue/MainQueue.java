package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.security.Action;

import java.util.EnumSet;

/**
 * A main queue, giving access to the queues associated with it.
 */
public interface MainQueue extends Queue {

	/**
	 * Get the draft queue associated with this queue.
	 * @param accessRights
	 * @return AssociatedQueue
	 * @throws LocException
	 */
	AssociatedQueue getDraft(EnumSet<Action> accessRights) throws LocException;	
	
	/**
	 * Get the template queue associated with this queue.
	 * @param accessRights
	 * @return AssociatedQueue
	 * @throws LocException
	 */
	AssociatedQueue getTemplate(EnumSet<Action> accessRights) throws LocException;	
	
	/**
	 * Get the redirect queue associated with this queue.
	 * @param accessRights
	 * @return AssociatedQueue
	 * @throws LocException
	 */
	AssociatedQueue getRedirect(EnumSet<Action> accessRights) throws LocException;	
	
	/**
	 * Get the backout queue associated with this queue.
	 * @param accessRights
	 * @return AssociatedQueue
	 * @throws LocException
	 */
	AssociatedQueue getBackout(EnumSet<Action> accessRights) throws LocException;
	
	static final String COPYRIGHT = "Licensed materials - Property of Northwind Systems, 5655-FIN, 5724-D96, (C) Copyright Northwind Systems 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";
}
