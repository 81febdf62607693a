package com.ibm.dnq.comibmdniheader;

import com.ibm.dnp.util.model.MessageAddressID;

import org.w3c.dom.DOMException;

/** Writes the DNQ section. */
public interface DnqSectionSetter extends HeaderSectionSetter
{
	/** Sets the local address of the message (<code>null</code> removes it). */
	void setLocalAddress(MessageAddressID laid) throws DOMException;
}
