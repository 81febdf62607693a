package com.ibm.dnq.comibmdniheader.domains;

import com.ibm.dnq.comibmdniheader.HeaderSectionSetter;

import org.w3c.dom.DOMException;

/** Writes the Fin properties of the DNQ section. */
public interface DnqFinSectionSetter extends HeaderSectionSetter
{
	void setFinSection(DnqFinSectionSpec spec) throws DOMException;
}
