/*
 * ActionFolder for the DniEvent service's Store action, carrying EventData plus public fields for
 * the message flow, execution group and broker.
 */
package com.ibm.dnp.admt.msg;

import com.ibm.dnp.jab.common.EventData;

/**
 * Class to represent the XML event message
 */
public class EventStoreRequest implements ActionFolder
{
	public static final String serviceName = "DniEvent";
	public static final String actionName = "Store";

	public EventData data;
	public String messageFlow;
	public String executionGroup;
	public String broker;

	/**
	 * Leaves every field null, to be set afterwards.
	 */
	public EventStoreRequest()
	{

	}

	public EventStoreRequest(EventData data)
	{
		this.data = data;
	}

	public String getService()
	{
		return serviceName;
	}

	public String getAction()
	{
		return actionName;
	}
}
