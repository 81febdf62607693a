/*
 * Rewrites the MsgStandardInfo folder under the header's MQ_DNI folder from an
 * HMsgStandardInfoSpec. Each spec field is turned into a string, removeChild is called on the
 * folder name, and a new folder is built with DomBuilder. Domain, DefinitionSet and Type are
 * marked mandatory, while State is marked optional and keyed on its own value.
 */
package com.ibm.dnq.comibmdniheader.impl;

import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.HMsgStandardInfoSpec;
import com.ibm.dnq.comibmdniheader.MsgStandardInfoSetter;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public class MsgStandardInfoSetterImpl extends AbstractHeaderSetter
		implements
		MsgStandardInfoSetter
{
	public MsgStandardInfoSetterImpl(ComIbmDniHeader header)
	{
		super(header.getDocument());
	}

	@Override
	public void setMsgStandardInfo(HMsgStandardInfoSpec infospec)
			throws DOMException
	{
		final String folder = "MsgStandardInfo";
		// The compiler picks the overload from each getter's static type; a null ID becomes a null
		// string rather than throwing.
		final String set = this.toString(infospec.getDefinitionSet());
		final String domain = this.toString(infospec.getDomain());
		final String type = this.toString(infospec.getType());
		final String state = this.toString(infospec.getState());
		
		Node dni = getFolder(HeaderSchema.MQ_DNI);
		removeChild(dni, folder);
		// The element order written is Domain, DefinitionSet, Type, then State.
		new DomBuilder(doc, dni)
			.element(folder).right()
				.mandatory()
				.element("Domain").text(domain)
				.mandatory()
				.element("DefinitionSet").text(set)
				.mandatory()
				.element("Type").text(type)
				.optional(state)
				.element("State").text(state);
	}

	/**
	 * Lets the State value pass through the same call pattern unchanged.
	 */
	private String toString(String value)
	{
		return value;
	}

	private String toString(MessageDefSetID value)
	{
		return (value != null) ? value.getName() : null;
	}

	private String toString(MessageDomainID value)
	{
		return (value != null) ? value.getName() : null;
	}

	private String toString(MessageTypeID value)
	{
		// Type IDs take their text from getType, while the other IDs use getName.
		return (value != null) ? value.getType() : null;
	}

}
