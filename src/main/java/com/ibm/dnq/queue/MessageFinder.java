package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.security.Action;

import java.util.EnumSet;

/**
 * Finds the messages that match a where condition, for the given actions.
 */
public interface MessageFinder {

	public VirtualQueue findMessagesWhere(String whereCondition, EnumSet<Action> actions) throws LocException;
}
