package com.ibm.dnq.comibmdniheader.domains;

/** The Funds properties of the DNQ section, as text. */
public interface DnqFundsSection
{
	String getOrderReference();

	String getSecurityID();

	String getSecurityStandard();

	String getUnits();
}
