package com.ibm.dnq.comibmdniheader.impl;

import com.ibm.dnq.comibmdniheader.DnqHeaderParsingException;
import com.ibm.dnq.comibmdniheader.dnqer.ERCurrentAction;
import com.ibm.dnq.comibmdniheader.dnqer.ERSection;

import org.w3c.dom.Node;

/**
 * The entry repair section: the comment is kept in the MQ folder (ER/Comment), the current
 * action in the environment (ER/CurrentAction), as ERHeaderSetterImpl writes them.
 */
public class ERSectionImpl implements ERSection
{
	private final String comment;
	private final ERCurrentAction current_action;

	public ERSectionImpl(XPathUtil xpath, Node mqer, Node enver) throws DnqHeaderParsingException
	{
		comment = xpath.extractValue(mqer, "Comment");
		Node ca = xpath.extractNode(enver, "CurrentAction");
		current_action = (ca == null) ? null : new ERCurrentActionImpl(xpath, ca);
	}

	@Override
	public String getComment() { return comment; }

	@Override
	public ERCurrentAction getCurrentAction() { return current_action; }
}
