package com.ibm.dnq.comibmdniheader.domains;

/** The Msif properties of the DNQ section, as text. */
public interface DnqMsifSection
{
	String getSwiftNetReference();

	String getService();

	String getAppHdrMsgRef();
}
