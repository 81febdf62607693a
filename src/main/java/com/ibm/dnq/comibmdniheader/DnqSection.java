package com.ibm.dnq.comibmdniheader;

/** The DNQ section of a header. */
public interface DnqSection
{
	/** The local address of the message, or <code>null</code>. */
	String getLocalAddress();
}
