package com.ibm.dnq.queue;

import java.math.BigDecimal;

/** Implementation of the DSA message service interface <i>MsgAttribsDNIFIN</i>.
 * All attributes are set/set-able at construction time.
 * No validation/check of the values is performed.
 */
public class MsgAttribsImplDNIFIN implements MsgAttribsDNIFIN
{
	// fields ----------------------------------------------------------------

	protected java.util.Date   valueDate;
	/**
	 * Fields are protected and never reassigned by this class after construction, so only
	 * subclasses can change them.
	 */
	protected BigDecimal       amount;
	protected String           currency;
	protected String           priority;
	protected Integer          session;
	protected Integer          isn;
	protected Integer          osn;
	protected String           appRef;


	// constructors ----------------------------------------------------------

	/** Constructor setting all attributes to {@code null}.
	 */
	public MsgAttribsImplDNIFIN()
	{
		// nothing to do
	}

	/** Constructor setting all given attributes to the given values.
	 */
	public MsgAttribsImplDNIFIN
		(java.util.Date  valueDate,
		 BigDecimal      amount,
		 String          currency,
		 String          priority,
		 Integer         session, 
		 Integer         isn,
		 Integer         osn,
		 String          appRef)
	{
		// Each argument is stored as given, null included; no field is checked or made consistent
		// with another.
		this.valueDate  = valueDate;
		this.amount     = amount;
		this.currency   = currency;
		this.priority   = priority;
		this.session    = session;
		this.isn        = isn;
		this.osn        = osn;
		this.appRef     = appRef;
	}

	/** Constructor setting all attributes to the values of the given instance.
	 * @throws java.lang.NullPointerException if {@code that} is {@code null}
	 */
	public MsgAttribsImplDNIFIN
		(MsgAttribsDNIFIN that)
	{
		// all attributes are nullable and cannot be immutable -> no copy-check
		if (that == null)
			throw new NullPointerException("MsgAttribsDNIFIN");

		// Nothing is cloned here, so mutable values such as the Date are shared with whatever the
		// source getter returns.
		this.valueDate  = that.getValueDate();
		this.amount     = that.getAmount();
		this.currency   = that.getCurrency();
		this.priority   = that.getPriority();
		this.session    = that.getSession();
		this.isn        = that.getISN();
		this.osn        = that.getOSN();
		this.appRef     = that.getApplicationReference();
	}


	// implemented/overridden methods of MsgAttribsDNIFIN --------------------

	// all implementations simply return the stored value without checks

	@Override public final java.util.Date getValueDate()
	{
		// The getters are final, so subclasses cannot change what they report, and the stored
		// references are handed out directly.
		return valueDate;
	}

	@Override public final BigDecimal getAmount()
	{
		return amount;
	}

	@Override public final String getCurrency()
	{
		return currency;
	}

	@Override public final String getPriority()
	{
		return priority;
	}

	@Override public final Integer getSession()
	{
		return session;
	}

	@Override public final Integer getISN()
	{
		return isn;
	}

	@Override public final Integer getOSN()
	{
		return osn;
	}

	@Override public final String getApplicationReference()
	{
		return appRef;
	}


	// overridden methods (except of interface) ------------------------------

	/** Returns a string containing all non-{@code null} attributes of this
	 * instance.
	 */
	@Override public String toString()
	{
		StringBuilder sb = new StringBuilder(200);
		// getClass() reports the runtime class, so a subclass prints its own name rather than this
		// one.
		sb.append(getClass().getName()).append('[');
		if (valueDate != null) {
			// The Date is printed with its own toString, which uses the default time zone.
			sb.append("valueDate=").append(valueDate).append(',');
		}
		if (amount != null) {
			sb.append("amount=").append(amount).append(',');
		}
		if (currency != null) {
			sb.append("currency=").append(currency).append(',');
		}
		if (priority != null) {
			sb.append("priority=").append(priority).append(',');
		}
		if (session != null) {
			sb.append("session=").append(session).append(',');
		}
		if (isn != null) {
			sb.append("isn=").append(isn).append(',');
		}
		if (osn != null) {
			sb.append("osn=").append(osn).append(',');
		}
		if (appRef != null) {
			sb.append("appRef=").append(appRef).append(',');
		}
		// Drops the comma after the last printed attribute, e.g. "<class
		// name>[amount=10.50,currency=EUR]". With every attribute null the last char is '[',
		// nothing is cut, and the result is "<class name>[]".
		if (sb.charAt(sb.length()-1) == ',') {
			sb.setLength(sb.length()-1);
		}
		sb.append(']');
		return sb.toString();
	}

}
