/*
 * Wraps a SenderEntity as a Sender bound to a given message domain. The superclass gets the domain
 * and the entity's address ID. Key, format, display name and description are read from the entity
 * on each call, so a later setDisplayName on the entity shows through.
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.MessageAddressModelObject;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnq.topology.Sender;

/**
 * Implementation of Topology Service's Sender object.
 */
public class SenderImpl
extends MessageAddressModelObject
implements Sender
{
	/* ----------  Private Fields  ---------- */

	/** SenderEntity from TopoSvcImpl */
	private final SenderEntity sender_entity;

	/* ----------  Public Constructors  ---------- */

	/** */
	public SenderImpl(MessageDomainMO mdmo, SenderEntity entity) {
		super(mdmo, entity.getID());
		sender_entity = entity;
	}

	/* ----------  Public Methods  ---------- */

	/** */
	@Override
	public final String getKey() {
		return sender_entity.getKey();
	}

	/** */
	public AddressFormat getAddressFormat() {
		return sender_entity.getAddressFormat();
	}

	@Override
	public final String getValue() {
		return getID().getAddress();
	}

	/** */
	@Override
	public final String getDisplayName() {
		String dispname = sender_entity.getDisplayName();
		// Falls back to the address string when the entity has no display name.
		return (dispname != null) ? dispname : getID().getAddress();
	}

	/** */
	@Override
	public final String getDescription() {
		return sender_entity.getDescription();
	}

}
