package com.ibm.dnq.comibmdniheader.dnqer;

import com.ibm.dnq.comibmdniheader.HeaderSectionSetter;

import org.w3c.dom.DOMException;

/** Writes the entry repair section: the current action and the comment. */
public interface ERHeaderSetter extends HeaderSectionSetter
{
	void setERCurrentAction(ERCurrentActionSpec spec) throws DOMException;

	void setComment(String comment) throws DOMException;
}
