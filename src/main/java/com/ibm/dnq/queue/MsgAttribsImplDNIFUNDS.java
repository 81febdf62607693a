package com.ibm.dnq.queue;

import java.math.BigDecimal;

/** Implementation of the DSA message service interface <i>MsgAttribsDNIFUNDS</i>.
 * All attributes are set/set-able at construction time.
 * No validation/check of the values is performed.
 */
public class MsgAttribsImplDNIFUNDS implements MsgAttribsDNIFUNDS
{
	// fields ----------------------------------------------------------------

	protected java.util.Date   valueDateTime;
	/**
	 * Fields are protected and never reassigned by this class after construction; subclasses may
	 * change them.
	 */
	protected BigDecimal       units;
	protected String           securityID;
	protected String           securityStandard;
	protected String           orderReference;


	// constructors ----------------------------------------------------------

	/** Constructor setting all attributes to {@code null}.
	 */
	public MsgAttribsImplDNIFUNDS()
	{
		// nothing to do
	}

	/** Constructor setting all five given attributes to the given values.
	 */
	public MsgAttribsImplDNIFUNDS
		(java.util.Date  valueDateTime,
		 BigDecimal      units,
		 String          securityID,
		 String          securityStandard,
		 String          orderReference)
	{
		// Each argument is stored as given, null included, with no checks between the values.
		this.valueDateTime     = valueDateTime;
		this.units             = units;
		this.securityID        = securityID;
		this.securityStandard  = securityStandard;
		this.orderReference    = orderReference;
	}

	/** Constructor setting all attributes to the values of the given instance.
	 * @throws java.lang.NullPointerException if {@code that} is {@code null}
	 */
	public MsgAttribsImplDNIFUNDS
		(MsgAttribsDNIFUNDS that)
	{
		// all attributes are nullable and cannot be immutable -> no copy-check
		if (that == null)
			throw new NullPointerException("MsgAttribsDNIFUNDS");

		// Nothing is cloned, so the Date and other values are shared with whatever the source
		// getters return.
		this.valueDateTime     = that.getValueDateTime();
		this.units             = that.getUnits();
		this.securityID        = that.getSecurityID();
		this.securityStandard  = that.getSecurityStandard();
		this.orderReference    = that.getOrderReference();
	}


	// implemented/overridden methods of MsgAttribsDNIFUNDS ------------------

	// all 5 implementations can simply return the stored value without checks

	@Override public java.util.Date getValueDateTime()
	{
		// Unlike the DNIFIN implementation, these getters are not final, so a subclass may
		// override them.
		return valueDateTime;
	}

	@Override public BigDecimal getUnits()
	{
		return units;
	}

	@Override public String getSecurityID()
	{
		return securityID;
	}

	@Override public String getSecurityStandard()
	{
		return securityStandard;
	}

	@Override public String getOrderReference()
	{
		return orderReference;
	}


	// overridden methods (except of interface) ------------------------------

	/** Returns a string containing all non-{@code null} attributes of this
	 * instance.
	 */
	@Override public String toString()
	{
		// Only non-null attributes are printed, in field order, using the runtime class name.
		StringBuilder sb = new StringBuilder(200);
		sb.append(getClass().getName()).append('[');
		if (valueDateTime != null) {
			sb.append("valueDateTime=").append(valueDateTime).append(',');
		}
		if (units != null) {
			sb.append("units=").append(units).append(',');
		}
		if (securityID != null) {
			sb.append("securityID=").append(securityID).append(',');
		}
		if (securityStandard != null) {
			sb.append("securityStandard=").append(securityStandard).append(',');
		}
		if (orderReference != null) {
			sb.append("orderReference=").append(orderReference).append(',');
		}
		// Removes the trailing comma, e.g. "<class name>[units=5,securityID=X1]". If all five are
		// null, the result is "<class name>[]".
		if (sb.charAt(sb.length()-1) == ',') {
			sb.setLength(sb.length()-1);
		}
		sb.append(']');
		return sb.toString();
	}

}
