/*
 * Holds one current-action record read from a header section node. The constructor pulls each
 * value out of the child element of the same role through XPathUtil.extractValue and stores it in
 * a final field. The getters then return those stored strings without further work. The object
 * never changes after construction.
 */
package com.ibm.dnq.comibmdniheader.impl;

import com.ibm.dnq.comibmdniheader.DnqHeaderParsingException;
import com.ibm.dnq.comibmdniheader.dnqer.ERCurrentAction;

import org.w3c.dom.Node;

public class ERCurrentActionImpl implements ERCurrentAction {
	private final String user_id;
	private final String component_name;
	private final String service_name;
	private final String time_stamp;
	private final String queue_type;
	private final String queue_name;
	private final String queue_manager;
	private final String function;
	private final String user_action;
	private final String user_action_information;
	private final String printed;
	
	/**
	 * Each of the eleven values is read once, here, and never read again. A
	 * DnqHeaderParsingException from any extractValue call leaves the constructor, so no
	 * half-filled instance is returned.
	 */
	public ERCurrentActionImpl(final XPathUtil xpath, final Node sectionRoot) throws DnqHeaderParsingException {
		user_id = xpath.extractValue(sectionRoot, "UserId"); 
		component_name = xpath.extractValue(sectionRoot, "Component"); 
		service_name = xpath.extractValue(sectionRoot, "Service"); 
		time_stamp = xpath.extractValue(sectionRoot, "TimeStamp");
		// The reads do not depend on each other. That is why the order here differs from the field
		// order without any effect.
		queue_name = xpath.extractValue(sectionRoot, "QueueName");
		queue_type = xpath.extractValue(sectionRoot, "QueueType");
		queue_manager = xpath.extractValue(sectionRoot, "QueueManager");
		function = xpath.extractValue(sectionRoot, "Function");
		user_action = xpath.extractValue(sectionRoot, "UserAction");
		// Printed is kept as the raw element text. In this document, ERHeaderSetterImpl writes it
		// only as "True".
		printed = xpath.extractValue(sectionRoot, "Printed");
		user_action_information = xpath.extractValue(sectionRoot, "UserActionInformation");
	}
	
	@Override
	public final String getUserID() {
		return user_id;
	}

	@Override 
	public final String getComponent() {
		return component_name;
	}

	@Override
	public final String getService() {
		return service_name;
	}

	@Override
	public final String getTimestamp() {
		return time_stamp;
	}

	@Override
	public final String getQueueType() {
		return queue_type;
	}
	
	@Override
	public final String getQueueName() {
		return queue_name;
	}
	
	@Override
	public final String getQueueManager() {
		return queue_manager;
	}

	@Override
	public final String getFunction() {
		return function; 
	}
	
	@Override
	public final String getUserAction() {
		return user_action; 
	}

	@Override
	public final String getUserActionInformation() {
		return user_action_information; 
	}

	@Override
	public String getPrinted() {
		return printed; 
	}
	

}
