package com.ibm.dnq.comibmdniheader.dnqer;

/** The entry repair section of a header. */
public interface ERSection
{
	/** The users' comment on the message, or <code>null</code>. */
	String getComment();

	/** The last user action on the message, or <code>null</code>. */
	ERCurrentAction getCurrentAction();
}
