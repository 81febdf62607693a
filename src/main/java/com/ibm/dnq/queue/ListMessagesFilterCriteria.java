package com.ibm.dnq.queue;

import com.ibm.dnp.util.model.MessageDirection;

import java.util.EnumSet;
import java.util.List;

/**
 * Selection criteria for listing messages.
 * Values may be null where this is semantically meaningful.
 */
public interface ListMessagesFilterCriteria {

	//===================================================================
	// ---- Simple criteria

	/** @return one or more required <samp>message domains</samp> */
	List<String> getMessageDomain();

	/** @return one or more required <samp>message types</samp> */
	List<String> getMessageType();

	/** @return one or more required <samp>message IDs</samp> */
	List<Long> getMessageID();

	/** @return one or more required local <samp>addresses</samp> */
	List<String> getLocalAddress();

	/** @return one or more required remote <samp>addresses</samp> */
	List<String> getRemoteAddress();

	/** @return one or more required <samp>message directions</samp> */
	EnumSet <MessageDirection> getMessageDirection();

	/**
	 * @return <samp>true</samp> for <samp>messages</samp> with possible
	 * duplicates, or <samp>false</samp> for <samp>messages</samp> without
	 */
	Boolean getPossibleDuplicate();

	/** @return the required {@link LockType} */
	LockType getLock();

	/** @return who must have last changed this <samp>message</samp> */
	UserType getLastChangingUser();

	//===================================================================
	// ---- DNI- attributes

	/** @return the <samp>store time</samp> criterion */
	DateTimeFilterCriterion getStoreTime();

	/**
	 * The filter takes an EnumSet of these, so any combination of priorities can be requested.
	 * Message reports its priority as a String instead.
	 */
	public enum Priority { NORMAL, URGENT, SYSTEM }

	//-------------------------------------------------------------------
	// ---- DNIFIN

	/** @return the <samp>reference</samp> */
	String getReference();

	/** @return the <samp>value date</samp> criterion */
	DateTimeFilterCriterion getValueDateTime();

	/** @return the required <samp>priority</samp> */
	EnumSet<Priority> getPriority();

	/** @return one or more required <samp>sessions</samp> */
	List<Integer> getSessionID();

	/** @return the <samp>amount</samp> criterion */
	AmountFilterCriterion getAmount();

	/** @return one or more required <samp>currencies</samp> */
	List<String> getCurrency();

  /** Value for {@link #getReference()} that stands for an unset
	 * <samp>reference</samp>.
	*/
  String REF_NOT_SET = "\0\0\0\0";

  //-------------------------------------------------------------------
  // ---- Types
  
	public enum UserType { SELF, OTHER }
  /**
   * These are the choices for getLock(), and SELF and OTHER are the choices for
   * getLastChangingUser(). The filter implementation prints either one only when it is non-null.
   */
  public enum LockType { ANY, OWN, NONE }

}
