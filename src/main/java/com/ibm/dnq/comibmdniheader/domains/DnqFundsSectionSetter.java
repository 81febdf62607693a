package com.ibm.dnq.comibmdniheader.domains;

import com.ibm.dnq.comibmdniheader.HeaderSectionSetter;

import org.w3c.dom.DOMException;

/** Writes the Funds properties of the DNQ section. */
public interface DnqFundsSectionSetter extends HeaderSectionSetter
{
	void setFundsSection(DnqFundsSectionSpec spec) throws DOMException;
}
