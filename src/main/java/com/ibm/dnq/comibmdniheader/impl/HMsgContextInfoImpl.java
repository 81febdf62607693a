/*
 * Reads five message context values (OU, business group, message group, external and parent
 * message IDs) from the ComIbmDni node once, at construction, and keeps them as final strings, so
 * the getters never see later changes to the DOM.
 */
package com.ibm.dnq.comibmdniheader.impl;

import com.ibm.dnq.comibmdniheader.DnqHeaderParsingException;
import com.ibm.dnq.comibmdniheader.HMsgContextInfo;

import org.w3c.dom.Node;

/** The message context fields of the ComIbmDni folder, read once when built. */
public class HMsgContextInfoImpl implements HMsgContextInfo
{
	private final String ou;
	private final String bgroup;
	private final String mgroup;
	private final String extid;
	private final String parentid;

	public HMsgContextInfoImpl(XPathUtil xpath, Node dni) throws DnqHeaderParsingException
	{
		// The names are looked up beneath the given node, and the constructor catches nothing, so
		// a DnqHeaderParsingException from any lookup leaves no object built.
		ou = xpath.extractValue(dni, "OU");
		bgroup = xpath.extractValue(dni, "BusinessGroup");
		mgroup = xpath.extractValue(dni, "MessageGroup");
		extid = xpath.extractValue(dni, "ExternalMessageId");
		parentid = xpath.extractValue(dni, "ParentMessageId");
	}

	@Override
	public String getOU() { return ou; }

	@Override
	public String getBusinessGroup() { return bgroup; }

	@Override
	public String getMessageGroup() { return mgroup; }

	@Override
	public String getExternalMessageId() { return extid; }

	@Override
	public String getParentMessageId() { return parentid; }
}
