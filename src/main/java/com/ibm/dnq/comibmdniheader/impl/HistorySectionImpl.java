package com.ibm.dnq.comibmdniheader.impl;

import com.ibm.dnq.comibmdniheader.HistorySection;

import org.w3c.dom.Element;

/**
 * History section of the header; all behaviour comes from SimpleSectionBase, so base must be
 * non-null.
 */
public class HistorySectionImpl extends SimpleSectionBase
		implements
		HistorySection
{
	/**
	 * 
	 * Constructor
	 * 
	 * @param base
	 *            Base element.
	 * 
	 * @param xpu
	 *            XPath selector.
	 */
	public HistorySectionImpl(Element base, XPathUtil xpu)
	{
		super(base, xpu);
	}
}
