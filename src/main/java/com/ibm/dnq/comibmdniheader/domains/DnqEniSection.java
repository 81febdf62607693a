package com.ibm.dnq.comibmdniheader.domains;

/** The Eni properties of the DNQ section, as text. */
public interface DnqEniSection
{
	String getCaseId();

	String getCaseCreator();
}
