/*
 * Writes the address of a MessageAddressID as the LocalAddress element under the environment DNQ
 * Properties folder of the header's document.
 */
package com.ibm.dnq.comibmdniheader.impl;

import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.DnqSectionSetter;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/** Writes the local address into the DNQ Properties of the header. */
public class DnqSectionSetterImpl extends AbstractHeaderSetter implements DnqSectionSetter
{
	public DnqSectionSetterImpl(final ComIbmDniHeader header)
	{
		super(header.getDocument());
	}

	@Override
	public void setLocalAddress(MessageAddressID laid) throws DOMException
	{
		final Node props = getFolder(HeaderSchema.ENV_DNI_DNQ_PROPS);
		// The old element is cleared before anything is appended.
		removeChild(props, "LocalAddress");
		// With a null ID or address, optional(null) makes element() skip, so no new LocalAddress
		// is appended and text(null) adds nothing.
		new DomBuilder(this.doc, props).optional(laid == null ? null : laid.getAddress())
			.element("LocalAddress").text(laid == null ? null : laid.getAddress());
	}
}
