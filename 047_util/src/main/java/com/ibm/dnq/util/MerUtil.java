/*
 * Static predicates over queue purpose, queue type, user-action strings and BIC strings. The
 * purpose and type checks each come in three overloads: one takes the enum value, and the other
 * two take a QueueID or a QueueMO. Those two return false for a null argument and otherwise read
 * the purpose or type from the ID and pass it to the enum overload. The result therefore depends
 * only on that enum value.
 */
package com.ibm.dnq.util;

import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;

/**
 * helper class for some QueueType/QueueID/QueueMO simple operations.
 * 
 */
public final class MerUtil
{
	
	// prevent instantiation and inheritance
	private MerUtil() { }
	
	// --- Queue Purpose --------------------------------------------------------------
	
    public static final boolean allowsEdit(final QueuePurpose qp)
    {
    	// Compares by identity, so a null purpose simply yields false.
    	return qp == QueuePurpose.CREATE ||  qp == QueuePurpose.EDIT;
    }

    public static final boolean allowsEdit(final QueueID qid)
    {
    	return (qid == null)? false : allowsEdit(qid.getPurpose());
    }

    public static final boolean allowsEdit(final QueueMO qmo)
    {
    	// Only qmo itself is null-checked; if getID() returns null the call throws
    	// NullPointerException.
    	return (qmo == null)? false : allowsEdit(qmo.getID().getPurpose());
    }

    public static final boolean blocksLCU(final QueuePurpose qp)
    {
    	// True only for DOUBLEAUTH or RETYPE; every other purpose, and null, gives false.
    	return qp == QueuePurpose.DOUBLEAUTH ||  qp == QueuePurpose.RETYPE;
    }
    
    public static final boolean blocksLCU(final QueueID qid)
    {
    	return (qid == null)? false : blocksLCU(qid.getPurpose());
    }

    public static final boolean blocksLCU(final QueueMO qmo)
    {
    	return (qmo == null)? false : blocksLCU(qmo.getID().getPurpose());
    }


 	// --- Queue Type -----------------------------------------------------------------
	
    public static final boolean isMainOrDraft(final QueueType qt)
    {
    	// True for the MAIN and DRAFT types only; a null type gives false.
    	return qt == QueueType.MAIN
    		|| qt == QueueType.DRAFT;
    }

    public static final boolean isMainOrDraft(final QueueID qid)
    {
    	return (qid == null)? false : isMainOrDraft(qid.getType());
    }

    public static final boolean isMainOrDraft(final QueueMO qmo)
    {
    	return (qmo == null)? false : isMainOrDraft(qmo.getID().getType());
    }
    
    
    // --- Custom User Action --------------------------------------------------------
    
    /**
     * a common prefix added to the
     * user action configured for custom actions.
     */
	public static final String CUSTOM_USER_ACTION_PREFIX = "custom:";
	
	
	/**
	 * Null gives false, and the match is case-sensitive: "custom:x" is true, "Custom:x" is false.
	 */
	public static final boolean isCustomUserAction(final String ua)
	{
		return ua != null && ua.startsWith(CUSTOM_USER_ACTION_PREFIX);
	}
	
	
	// ====================================================================================
	
    /**
     * @return <strong>true</strong> if char at pos 8 in BIC is '0'
     */
    public static final boolean isTestBIC(final String bic)
    {
    	// The length check keeps charAt(7), the eighth character, in range. For "AAAABB00XXX"
    	// index 7 is '0', giving true; a 7-character string gives false.
    	return bic != null && bic.length() > 7 && bic.charAt(7) == '0';
    }
}
