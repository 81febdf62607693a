package com.ibm.dnq.queue;

import java.util.Date;

/**	Interface for 'backend specific' information ('attributes') of a queue item.
 */
public interface QcMsgAttribsBackend
{
	Date getStoreTime();

	//	the set/clear methods for the lock information are intentionally not
	//	contained in this interface, avoiding to modify these infos from outside
	boolean isLocked();

	Date getLockTime();

	String getLockUser();

	/**
	 * QcMsgAttribsImplBackend.clearLock resets this to false together with the other lock
	 * attributes.
	 */
	boolean isLockUserSelf();

	String getLastChangingUser();

	boolean isLastChangingUserSelf();

	String getDescription();

	String getBoundarySpec();

}	// interface QcMsgAttribsBackend
