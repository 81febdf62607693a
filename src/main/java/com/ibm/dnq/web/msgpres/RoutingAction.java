package com.ibm.dnq.web.msgpres;

import com.ibm.dnq.util.RoutingStatus;

/**
 * Extends MessageAction with routing-specific information.
 * <p>
 *
 */
public interface RoutingAction extends MessageAction {

	/**
	 * The routing status field represents the decisions taken for the
	 * routing destinations.
	 *
	 * @return  RoutingStatus
	 */
	public RoutingStatus getRoutingStatus();

}
