package com.ibm.dnq.queue;

import java.util.Date;

/** Represents criteria for selecting messages based on their time stamp */
public class DateTimeFilterCriterionImpl
	implements DateTimeFilterCriterion
{

	/**
	 * The Date objects are kept as passed, not copied, so changing a passed Date later changes
	 * this criterion.
	 */
	protected Date startTime;
	protected Date endTime;
	/**
	 * False by default, so a message with no time is rejected unless setNotSet(true) is called.
	 */
	protected boolean notSet;

	//===================================================================
	// ---- Constructor

	/**
	 * Supply no values, then set them afterwards.
	 */
	public DateTimeFilterCriterionImpl() {}

	/**
	 * Construct a criterion for messages without dates. 
	 * If none is given, matching messages will either have a date or none.
	 */
	public DateTimeFilterCriterionImpl(boolean none) {
		// Start and end stay null here, so any present time also matches.
		notSet = none;
	}

	/**
	 * Construct a criterion for a range of dates.
	 * 
	 * @throws IllegalArgumentException start exceeds end
	 */
	public DateTimeFilterCriterionImpl(Date start, Date end)
	{
		// Equal start and end are allowed and select exactly that millisecond.
		if ((start != null) && (end != null) && start.after(end))
			throw new IllegalArgumentException("start after end: " + start + " > " + end);
		startTime = start;
		endTime = end;
	}

	//===================================================================
	// ---- Getters

	/** @return the earliest time accepted */
	public final Date getStart() { return startTime; }

	/** @return the latest time accepted */
	public final Date getEnd() { return endTime; }

	/** if true, messages without a time will be accepted */
	public final boolean isNotSet() {
		return notSet;
	}

	//===================================================================
	// ---- Setters

	/** Accept messages not before start. */
	public final void setStart(Date dt) { startTime = dt; }

	/** Accept messages not after end. */
	public final void setEnd(Date dt) { endTime = dt; }

	/**
	 * Whether or not to accept messages with unset time. 
	 *
	 * @param none <samp>true</samp> to accept messages with no
	 * <samp>time</samp> regardless of other settings here           
	 */  
	public final void setNotSet(boolean none) { notSet = none; }

	//===================================================================

	public boolean isWithin(Date dt)
	{
		// Handled first, because after() throws on a null argument.
		if (dt == null)
			return notSet; 
		// after() is strict, so a time equal to start passes. The start bound is inclusive.
		if ((startTime != null) && startTime.after(dt))
			return false;
		// Likewise, a time equal to end passes.
		if ((endTime != null) && dt.after(endTime))
			return false;
		return true;
	}

	//===================================================================

	@Override
	public String toString() {
		
		// The text begins with Object's class-name-and-hash form. Null ends print as "null".
		StringBuilder result = new StringBuilder(super.toString());
		result.append(" start ").append(getStart());
		result.append(" end ").append(getEnd());
		result.append(" notSet ").append(isNotSet());
		
		return result.toString();
	}	
	
}
