/*
 * Mutable holder for message-listing criteria: each setter stores its argument as given and each
 * getter returns that same reference, with no copying or validation. A null field means the
 * criterion was not supplied; toString skips null fields and prints the rest one label per line.
 * Time and amount fields hold criterion objects whose own isWithin rules decide a match. The
 * DNIFIN block groups the fields specific to that domain.
 */
package com.ibm.dnq.queue;

import com.ibm.dnp.util.model.MessageDirection;

import java.util.EnumSet;
import java.util.List;

/**
 * Selection criteria for listing messages.
 */
public class ListMessagesFilterCriteriaImpl
	implements ListMessagesFilterCriteria
{

	protected List<String> fcMessageDomain;
	protected List<String> fcMessageType;
	protected List<Long> fcMessageID;

	protected List<String> fcLocalAddress;
	protected List<String> fcRemoteAddress;

  protected EnumSet<MessageDirection> fcMessageDirection;

	/**
	 * Boxed so that null, meaning no requirement, stays distinct from true and false.
	 */
	protected Boolean fcPossibleDuplicate;

	protected LockType fcLock;
	protected UserType fcLastChangingUser;
	
	/**
	 * Holds a start, an end and a notSet flag; DateTimeFilterCriterionImpl.isWithin accepts a null
	 * time only when notSet is true.
	 */
	protected DateTimeFilterCriterion fcStoreTime;

	// ---- DNIFIN
	protected String fcReference;
	protected DateTimeFilterCriterion fcValueDateTime;
	protected EnumSet<Priority> fcPriority;
	protected List<Integer> fcSessionID;
	/**
	 * AmountFilterCriterionImpl accepts an amount inside the inclusive lowest-to-highest range,
	 * where a null bound is open, and accepts a null amount only when notSet is true.
	 */
	protected AmountFilterCriterion fcAmount;
	protected List<String> fcCurrency;

	//===================================================================
	// ---- Getters

	/** @return one or more required <samp>message domains</samp> */
	public final List<String> getMessageDomain() {
		// Returns the stored list itself, so a change the caller makes to it also changes this
		// criterion.
		return fcMessageDomain;
	}

	/** @return one or more required <samp>message types</samp> */
	public final List<String> getMessageType() {
		return fcMessageType;
	}

	/** @return one or more required <samp>message IDs</samp> */
	public final List<Long> getMessageID() {
		return fcMessageID;
	}

	//-------------------------------------------------------------------

	/** @return one or more required local <samp>addresses</samp> */
	public final List<String> getLocalAddress() {
		return fcLocalAddress;
	}

	/** @return one or more required remote <samp>addresses</samp> */
	public final List<String> getRemoteAddress() {
		return fcRemoteAddress;
	}

	//-------------------------------------------------------------------

	public final EnumSet<MessageDirection> getMessageDirection() {
		return fcMessageDirection;
	}

	/**
	 * @return <samp>true</samp> for <samp>messages</samp> with possible
	 * duplicates, or <samp>false</samp> for <samp>messages</samp> without
	 */
	public final Boolean getPossibleDuplicate() {
		return fcPossibleDuplicate;
	}

	//-------------------------------------------------------------------
	// ---- lock & last changing user

	public final LockType getLock() {
		return fcLock;
	}

	public final UserType getLastChangingUser() {
		return fcLastChangingUser;
	}

	//-------------------------------------------------------------------
	// ---- DNI- attributes

	public final DateTimeFilterCriterion getStoreTime() {
		return fcStoreTime;
	}

	//-------------------------------------------------------------------
	// ---- DNIFIN-specific attributes

	public final String getReference() {
		// May hold REF_NOT_SET from the interface, which stands for an unset reference; it is
		// returned like any other string.
		return fcReference;
	}

	public final DateTimeFilterCriterion getValueDateTime() {
		return fcValueDateTime;
	}

	public final EnumSet<Priority> getPriority() {
		return fcPriority;
	}

	public final List<Integer> getSessionID() {
		return fcSessionID;
	}

	public final AmountFilterCriterion getAmount() {
		return fcAmount;
	}

	public final List<String> getCurrency() {
		return fcCurrency;
	}

	//===================================================================
	// ---- Setters

	public final void setMessageDomain(List<String> fc) { fcMessageDomain = fc; }

	public final void setMessageType(List<String> fc) { fcMessageType = fc; }

	public final void setMessageID(List<Long> fc) { fcMessageID = fc; }

	//-------------------------------------------------------------------

	public final void setLocalAddress(List<String> fc) { fcLocalAddress = fc; }

	public final void setRemoteAddress(List<String> fc) { fcRemoteAddress = fc;}

	//-------------------------------------------------------------------

	public final void setMessageDirection(EnumSet<MessageDirection> fc) {
		// Keeps the caller's EnumSet reference, so a later change to that set also changes this
		// criterion.
		fcMessageDirection = fc;
	}

	public final void setPossibleDuplicate(Boolean fc) {
		fcPossibleDuplicate = fc;
	}

	/** @param fc the required {@link LockType} */
	public final void setLock(LockType fc) {
		fcLock = fc;
	}

	/** @param fc who must have last changed this <samp>message</samp> */
	public final void setLastChangingUser(UserType fc) {
		fcLastChangingUser = fc;
	}

	//-------------------------------------------------------------------
 
	public final void setStoreTime(DateTimeFilterCriterion fc) {
		fcStoreTime = fc;
	}

	//-------------------------------------------------------------------
	// ---- DNIFIN-specific attributes

	public final void setReference(String fc) {
		fcReference = fc;
	}

	public final void setValueDateTime(DateTimeFilterCriterion fc) {
		fcValueDateTime = fc;
	}

	public final void setPriority(EnumSet<Priority> fc) {
		fcPriority = fc;
	}

	public final void setSessionID(List<Integer> fc) {
		fcSessionID = fc;
	}

	public final void setAmount(AmountFilterCriterion fc) {
		fcAmount = fc;
	}

	public final void setCurrency(List<String> fc) {
		fcCurrency = fc;
	}

	//===================================================================

	@Override
	public String toString() {

		// super here is Object, so the output begins with this object's class name and hash code.
		StringBuilder sb = new StringBuilder(1000);
		sb.append(super.toString());

		// Each block prints only when its field is non-null; an empty list still prints its label
		// with nothing after it.
		if (fcMessageDomain != null) {
			sb.append("\nMessageDomain:");
			for (String s : fcMessageDomain) sb.append(" ").append(s);
		}

		if (fcMessageType != null) {
			sb.append("\nMessageType:");
			for (String s : fcMessageType) sb.append(" ").append(s);
		}

		if (fcMessageID != null) {
			sb.append("\nMessageID:");
			for (Long l : fcMessageID) sb.append(" ").append(l);
		}

		if (fcLocalAddress != null) {
			sb.append("\nLocalAddress:");
			// Addresses go one per line, indented by a tab, whereas the other lists stay on the
			// label's line separated by spaces.
			for (String s : fcLocalAddress) sb.append("\n\t").append(s);
		}

		if (fcRemoteAddress != null) {
			sb.append("\nRemoteAddress:");
			for (String s : fcRemoteAddress) sb.append("\n\t").append(s);
		}

		if (fcMessageDirection != null) {
			sb.append("\nMessageDirection:");
      for (MessageDirection md : fcMessageDirection)
        sb.append(" ").append(md);
    }

		// Single-valued fields print the label and value on one line.
		if (fcPossibleDuplicate != null)
			sb.append("\nPossibleDuplicate: ").append(fcPossibleDuplicate);

		if (fcLock != null)
			sb.append("\nLock: ").append(fcLock);

		if (fcLastChangingUser != null)
			sb.append("\nLastChangingUser: ").append(fcLastChangingUser);

		// Appends the criterion's own toString, which for DateTimeFilterCriterionImpl lists start,
		// end and notSet.
		if (fcStoreTime != null)
			sb.append("\nStoreTime: ").append(fcStoreTime);

		if (fcReference != null)
			sb.append("\nReference: ").append(fcReference);

		if (fcValueDateTime != null)
			sb.append("\nValueDateTime: ").append(fcValueDateTime);

		if (fcPriority != null) {
			sb.append("\nPriority:");
			for (Priority p : fcPriority) sb.append(" ").append(p);
		}

		if (fcSessionID != null) {
			sb.append("\nSessionID:");
			for (Integer i : fcSessionID) sb.append(" ").append(i);
		}

		// For AmountFilterCriterionImpl this appends its lowest, highest and notSet values.
		if (fcAmount != null)
			sb.append("\nAmount: ").append(fcAmount);

		if (fcCurrency != null) {
			sb.append("\nCurrency:");
			for (String s : fcCurrency) sb.append(" ").append(s);
		}
		
		return sb.toString();
	}

}
