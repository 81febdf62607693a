/*
 * Holds the display attributes of one queued message as serializable values. Every value is set
 * once through the single constructor and read back through the final getters. The toString form
 * shows only the class name and the formatted ID.
 */
package com.ibm.dnq.web.quemsg;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * message info attributes
 */
public class MInfoAttribs implements Serializable {

	/**
	 * numeral part of the message ID as a string
	 */
	private final String msg_id_string;

	/**
	 * priority of the message
	 */
	private final String msg_priority;

	
	/**
	 * Remote address passed in as the third constructor argument, returned by getRemoteAddress.
	 */
	private final String remote_address; 

	/**
	 * main amount of the message
	 */
	private final BigDecimal msg_amount;
	private final String msg_currency;
	private final Date value_date;
	/**
	 * Filled from the constructor's ref argument and returned by both getAppRef and getReference.
	 */
	private final String app_ref;
	private final boolean is_locked;
	private final boolean own_lock;
	private final BigDecimal msg_units;
	private final String security_id;
	private final String security_standard;
	/**
	 * Separate from app_ref: only the orderref argument sets it, and only getOrderReference
	 * returns it.
	 */
	private final String order_reference;
	private final String tmpl_description;

	/**
	 * Stored from the last constructor argument and returned by getStoreDateTime.
	 */
	private final Date dtStoreDateTime;

	/**
	 * constructor for message information
	 * 
	 * @param fid - the formatted messageID - what will be used in the template
	 */
	public MInfoAttribs(String fid, String prio, String remoteAddr, BigDecimal amount, String curr, Date valda,
			String ref, boolean locked, boolean ownlock, BigDecimal units, String secid, String secstd,
			String orderref, String descr, Date stdate) {
		// Arguments are assigned unchanged, with no null or range checks, so any of them may be
		// null.
		this.msg_id_string = fid;
		this.msg_priority = prio;
		this.remote_address = remoteAddr;

		this.msg_amount = amount;
		this.msg_currency = curr;
		this.value_date = valda;
		this.app_ref = ref;
		this.is_locked = locked;
		this.own_lock = ownlock;
		this.msg_units = units;
		this.security_id = secid;
		this.security_standard = secstd;
		this.order_reference = orderref;
		this.tmpl_description = descr;
		this.dtStoreDateTime = stdate;
	}

	public final String getFormattedID() {
		return this.msg_id_string;
	}

	public final String getPriority() {
		return this.msg_priority;
	}

	public final String getRemoteAddress() {
		return this.remote_address;
	}

	public final BigDecimal getAmount() {
		return this.msg_amount;
	}

	public final String getCurrency() {
		return this.msg_currency;
	}

	public final java.util.Date getValueDate() {
		return this.value_date;
	}

	public final String getAppRef() {
		return this.app_ref;
	}

	/**
	 * Returns the same field as getAppRef, so both getters always agree.
	 */
	public final String getReference() {
		return this.app_ref;
	}

	/**
	 * The two lock flags are stored independently. Nothing here requires isLocked to be true when
	 * isLockedBySelf is true.
	 */
	public final boolean isLocked() {
		return this.is_locked;
	}

	public final boolean isLockedBySelf() {
		return this.own_lock;
	}

	public final BigDecimal getUnits() {
		return this.msg_units;
	}

	public final String getSecurityID() {
		return this.security_id;
	}

	public final String getSecurityStandard() {
		return this.security_standard;
	}

	public final String getOrderReference() {
		return this.order_reference;
	}

	public final String getDescription() {
		return this.tmpl_description;
	}

	public final Date getStoreDateTime() {
		return this.dtStoreDateTime;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		// For formatted ID "42" this yields "com.ibm.dnq.web.quemsg.MInfoAttribs[42]". A null ID
		// appears as "null", and 80 is only the builder's initial capacity.
		StringBuilder sb = new StringBuilder(80);
		sb.append(getClass().getName()).append('[').append(this.msg_id_string).append(']');
		return sb.toString();
	}

}
