package com.ibm.dnq.comibmdniheader.domains;

import com.ibm.dnq.comibmdniheader.HeaderSectionSetter;

import org.w3c.dom.DOMException;

/** Writes the Eni properties of the DNQ section. */
public interface DnqEniSectionSetter extends HeaderSectionSetter
{
	void setEniSection(DnqEniSectionSpec spec) throws DOMException;
}
