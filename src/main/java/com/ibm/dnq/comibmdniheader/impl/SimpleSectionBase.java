/*
 * Base for header section wrappers, holding the section's DOM element and the XPathUtil used to
 * query it.
 */
package com.ibm.dnq.comibmdniheader.impl;

import org.w3c.dom.Element;

public abstract class SimpleSectionBase
{
	/**
	 * Base element.
	 */
	protected final Element baseElement;

	/**
	 * XPath utilities.
	 */
	protected final XPathUtil xpUtil;

	protected SimpleSectionBase(Element base, XPathUtil xpu)
	{
		// A null element is rejected at once; a null XPathUtil is accepted.
		if (base == null)
		{
			throw new NullPointerException("Element");
		}

		this.baseElement = base;
		this.xpUtil = xpu;
	}

	public final Element getElement()
	{
		return this.baseElement;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(80);
		sb.append(this.getClass().getName()).append("::")
				.append(this.baseElement);
		return sb.toString();
	}
}
