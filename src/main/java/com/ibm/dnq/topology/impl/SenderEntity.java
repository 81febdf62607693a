/*
 * Holds one sender's address ID, address format and configuration key, fixed at construction, plus
 * a display name and description that the setters can change later. PropertiesTopoSvcImpl builds
 * one per configured sender key, and SenderImpl reads its values.
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.MessageAddressID;

/**
 * Internal class for maintaining complete data for a Sender.
 */
public class SenderEntity
{
	/* ----------  Private Fields  ---------- */

	/** Sender ID */
	private final MessageAddressID sender_id;

	/** */
	private final AddressFormat address_format;

	/** Configuration key for Sender (from service config) */
	private final String sender_key;

	/** */
	private String display_name;

	/** */
	private String sender_description;

	/** */
	public SenderEntity(MessageAddressID id, AddressFormat af, String key, String dispname, String descr) {
		// ID, format and key must be non-null, because getClass() throws NullPointerException on
		// null. Display name and description may be null.
		id.getClass();
		af.getClass();
		key.getClass();
		sender_id = id;
		address_format = af;
		sender_key = key;
		display_name = dispname;
		sender_description = descr;
	}

	/** */
	public final MessageAddressID getID() {
		return sender_id;
	}

	/** */
	public final AddressFormat getAddressFormat() {
		return address_format;
	}

	/** */
	public final String getKey() {
		return sender_key;
	}

	/** */
	public final String getDisplayName() {
		return display_name;
	}

	/** */
	public final void setDisplayName(String dispname) {
		display_name = dispname;
	}

	/** */
	public final String getDescription() {
		return sender_description;
	}

	/** */
	public final void setDescription(String descr) {
		sender_description = descr;
	}

}
