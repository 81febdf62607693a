/*
 * Holds one message's display attributes: identity, priority, direction, amount and currency,
 * value date, sequence numbers, session, lock state, security data, template description and store
 * time. They are kept in final fields set once by the constructor and read back through plain
 * getters. The class is Serializable, so instances can travel through Java serialization, and
 * toString shows only the class name and the formatted ID.
 */
package com.ibm.dnq.web.quemsg;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class MInfoAttribs implements Serializable
{
	private final String		msg_id_string;
	private final String		msg_priority;
	private final String		msg_direction;
	private final String		remote_address;
	private final BigDecimal	msg_amount;
	private final String		msg_currency;
	private final Date			value_date;
	private final String		app_ref;
	private final Integer		input_seqnum;
	private final Integer		output_seqnum;
	private final Integer		session_id;
	private final boolean		is_locked;
	private final boolean		own_lock;
	private final BigDecimal	msg_units;
	private final String		security_id;
	private final String		security_standard;
	private final String		order_reference;
	private final boolean		possible_duplicate;
	private final String		tmpl_description;
	private final Date			dtStoreDateTime;


	/**
	 * Stores each argument as given with no checks, so any reference argument may be null and its
	 * getter then returns null. The 20 parameters are positional and several share a type, so
	 * callers must keep the order exactly, e.g. isn before osn and locked before ownlock.
	 */
	public MInfoAttribs(String fid, String prio, String dir, String remoteAddr,
		BigDecimal amount, String curr, Date valda, String appref,
		Integer isn, Integer osn, Integer session, boolean locked, boolean ownlock,
		BigDecimal units, String secid, String secstd, String orderref,
		boolean posdup, String descr, Date stdate)
	{
		msg_id_string = fid;
		msg_priority = prio;
		msg_direction = dir;
		remote_address = remoteAddr;
		msg_amount = amount;
		msg_currency = curr;
		value_date = valda;
		app_ref = appref;
		input_seqnum = isn;
		output_seqnum = osn;
		session_id = session;
		is_locked = locked;
		own_lock = ownlock;
		msg_units = units;
		security_id = secid;
		security_standard = secstd;
		order_reference = orderref;
		possible_duplicate = posdup;
		tmpl_description = descr;
		dtStoreDateTime = stdate;
	}


	public final String getFormattedID()
	{
		return msg_id_string;
	}

	public final String getPriority()
	{
		return msg_priority;
	}

	public final String getDirection()
	{
		return msg_direction;
	}

	public final String getRemoteAddress()
	{
		return remote_address;
	}

	public final BigDecimal getAmount()
	{
		return msg_amount;
	}

	public final String getCurrency()
	{
		return msg_currency;
	}

	public final Date getValueDate()
	{
		return value_date;
	}

	public final String getAppRef()
	{
		return app_ref;
	}

	/**
	 * Integer rather than int, so a message without an input sequence number can carry null;
	 * callers that unbox the result must check for null first.
	 */
	public final Integer getISN()
	{
		return input_seqnum;
	}

	public final Integer getOSN()
	{
		return output_seqnum;
	}

	public final Integer getSession()
	{
		return session_id;
	}

	public final boolean isLocked()
	{
		return is_locked;
	}

	/**
	 * Independent of isLocked: both flags come straight from the constructor and nothing here
	 * forces own_lock to imply is_locked.
	 */
	public final boolean isLockedBySelf()
	{
		return own_lock;
	}

	public final BigDecimal getUnits()
	{
		return msg_units;
	}

	public final String getSecurityID()
	{
		return security_id;
	}

	public final String getSecurityStandard()
	{
		return security_standard;
	}

	public final String getOrderReference()
	{
		return order_reference;
	}

	public final boolean getPossibleDuplicate()
	{
		return possible_duplicate;
	}

	public final String getDescription()
	{
		return tmpl_description;
	}

	public final Date getStoreDateTime()
	{
		return dtStoreDateTime;
	}

	public final String toString()
	{
		// For example, an ID of "A1" gives "com.ibm.dnq.web.quemsg.MInfoAttribs[A1]", and a null
		// ID prints as "null". The class is not final, so a subclass would show its own name here.
		final StringBuilder	sb = new StringBuilder(80);
		sb.append(getClass().getName())
			.append('[').append(msg_id_string).append(']');
		return sb.toString();
	}
}
