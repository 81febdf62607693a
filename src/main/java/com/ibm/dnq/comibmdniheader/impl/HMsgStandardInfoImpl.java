/*
 * Reads the State, DefinitionSet, Domain and Type values of a MsgStandardInfo node once, at
 * construction; the getters return those stored strings, so later changes to the DOM are not seen.
 */
package com.ibm.dnq.comibmdniheader.impl;

import com.ibm.dnq.comibmdniheader.DnqHeaderParsingException;
import com.ibm.dnq.comibmdniheader.HMsgStandardInfo;

import org.w3c.dom.Node;

/** The MsgStandardInfo folder, read once when built. */
public class HMsgStandardInfoImpl implements HMsgStandardInfo
{
	private final String state;
	private final String defset;
	private final String domain;
	private final String type;

	public HMsgStandardInfoImpl(XPathUtil xpath, Node msginfo) throws DnqHeaderParsingException
	{
		// The names are looked up beneath the node passed in, the folder at
		// HeaderSchema.MQ_DNI_MSGINFO.
		state = xpath.extractValue(msginfo, "State");
		defset = xpath.extractValue(msginfo, "DefinitionSet");
		domain = xpath.extractValue(msginfo, "Domain");
		type = xpath.extractValue(msginfo, "Type");
	}

	@Override
	public String getState() { return state; }

	@Override
	public String getDefinitionSet() { return defset; }

	@Override
	public String getDomain() { return domain; }

	@Override
	public String getType() { return type; }
}
