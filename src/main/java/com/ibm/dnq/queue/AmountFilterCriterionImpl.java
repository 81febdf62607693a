package com.ibm.dnq.queue;

import java.math.BigDecimal;

/**
 * Represents criteria for selecting messages based on their <samp>amount</samp>.
 *
 */
public class AmountFilterCriterionImpl
	implements AmountFilterCriterion
{

	/**
	 * Either bound may be null, which leaves that side of the range open.
	 */
	protected BigDecimal lowestAmount;
	protected BigDecimal highestAmount;
	/**
	 * Defaults to false, so the no-argument and range constructors reject messages with no amount.
	 */
	protected boolean notSet;

	/**
	 * Supply no values, then set them afterwards.
	 */
	public AmountFilterCriterionImpl() {}

	/**
	 * Construct a criterion for messages without <samp>amount</samp> values.
	 * If none is given, matching messages will either have an <samp>amount</samp>
	 * or none.
	 */
	public AmountFilterCriterionImpl(boolean none) {
		// Both bounds stay null here, so any present amount also matches.
		notSet = none;
	}

	/**
	 * Construct a criterion for a range of <samp>amount</samp> values.
	 *
	 * @throws IllegalArgumentException <samp>lowest</samp> exceeds
	 * <samp>highest</samp>
	 */
	public AmountFilterCriterionImpl(BigDecimal lowest, BigDecimal highest)
	{
		// compareTo ignores scale, so a lowest of 1.0 and a highest of 1.00 count as equal and are
		// accepted.
		if ((lowest != null) && (highest != null) &&
		    (lowest.compareTo(highest) > 0))
		{
			throw new IllegalArgumentException("lowest exceeds highest: " +
			                                   lowest + " > " + highest);
		}
		lowestAmount = lowest;
		highestAmount = highest;
	}

	//===================================================================
	// ---- Getters

	/** @return the <samp>amount</samp> value of the smallest message to accept */
	public final BigDecimal getLowest() { return lowestAmount; }

	/** @return the <samp>amount</samp> value of the largest message to accept */
	public final BigDecimal getHighest() { return highestAmount; }

	/**
	 * Whether or not to accept messages with no <samp>amount</samp>.
	 *
	 * @return if <samp>notSet</samp>, messages with no <samp>amount</samp>
	 * will be accepted
	 */
	public final boolean isNotSet() {
		return notSet;
	}

	//===================================================================
	// ---- Setters

	/**
	 * Set the smallest <samp>amount</samp> value to accept.
	 *
	 * @param low the <samp>amount</samp> value
	 */
	public final void setLowest(BigDecimal low) { lowestAmount = low; }

	/**
	 * Set the largest <samp>amount</samp> value to accept.
	 *
	 * @param high the <samp>amount</samp> value
	 */
	public final void setHighest(BigDecimal high) { highestAmount = high; }

	/**
	 * Whether or not to accept messages with no <samp>amount</samp>.
	 *
	 * @param none <samp>true</samp> to accept messages with no
	 * <samp>amount</samp> regardless of other settings here
	 */
	public final void setNotSet(boolean none) { notSet = none; }

	//===================================================================

	public boolean isWithin(BigDecimal amount)
	{
		// Checked first so compareTo is never handed null. For a missing amount the bounds play no
		// part.
		if (amount == null)
			return notSet;

		// compareTo is used rather than equals, so scale is ignored: a lowest of 10.00 accepts an
		// amount of 10.0.
		if ((lowestAmount != null) && (lowestAmount.compareTo(amount) > 0))
			return false;

		// The top bound is inclusive in the same way: a highest of 10 accepts 10.00 but rejects
		// 10.01.
		if ((highestAmount != null) && (highestAmount.compareTo(amount) < 0))
			return false;

		return true;
	}

	//===================================================================

	@Override
	public String toString() {
		// The text begins with Object's class-name-and-hash form. A null bound prints as "null".
		StringBuilder sb = new StringBuilder(200);
		sb.append(super.toString())
		  .append(" lowest ").append(lowestAmount)
		  .append(" highest ").append(highestAmount)
		  .append(" notSet ").append(notSet)
		  ;
		return sb.toString();
	}

}
