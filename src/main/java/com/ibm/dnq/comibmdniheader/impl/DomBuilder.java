package com.ibm.dnq.comibmdniheader.impl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Appends elements to a DOM node in a call chain: {@link #element(String)} appends a child to
 * the current node, {@link #text(String)} gives it its text, {@link #right()} goes down into it.
 * After {@link #optional(String)} with a <code>null</code> value the next element and its text
 * are left out; {@link #mandatory()} (the default) writes the next element in any case.
 */
public class DomBuilder
{
	private final Document doc;
	private Node parent;
	private Element last;
	private boolean skip;

	public DomBuilder(Document doc, Node parent)
	{
		this.doc = doc;
		this.parent = parent;
	}

	public DomBuilder element(String name)
	{
		last = skip ? null : (Element) parent.appendChild(doc.createElement(name));
		return this;
	}

	public DomBuilder text(String text)
	{
		if (last != null && text != null) last.appendChild(doc.createTextNode(text));
		skip = false;
		return this;
	}

	public DomBuilder right()
	{
		if (last != null) parent = last;
		last = null;
		return this;
	}

	public DomBuilder optional(String value)
	{
		skip = (value == null);
		return this;
	}

	public DomBuilder mandatory()
	{
		skip = false;
		return this;
	}
}
