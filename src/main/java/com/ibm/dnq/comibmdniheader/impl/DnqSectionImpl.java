package com.ibm.dnq.comibmdniheader.impl;

import com.ibm.dnq.comibmdniheader.DnqHeaderParsingException;
import com.ibm.dnq.comibmdniheader.DnqSection;

import org.w3c.dom.Node;

/** The DNQ section: its MQ folder and its environment part (with the Properties). */
public class DnqSectionImpl implements DnqSection
{
	private final String local_address;

	public DnqSectionImpl(XPathUtil xpath, Node mqdnq, Node envdnq) throws DnqHeaderParsingException
	{
		local_address = xpath.extractValue(envdnq, HeaderSchema.PROPERTIES + "/LocalAddress");
	}

	@Override
	public String getLocalAddress() { return local_address; }
}
