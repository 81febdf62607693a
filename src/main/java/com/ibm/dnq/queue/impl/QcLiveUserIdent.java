/*
 * Adds to the user identity a test of whether another identity holds an equal normalized user ID.
 */
package com.ibm.dnq.queue.impl;

public class QcLiveUserIdent extends QcUserIdent {
	
	public QcLiveUserIdent(final String normuid) {
		super(normuid);
	}

	/**
	 * Matching is exact, case-sensitive string equality of the two IDs.
	 */
	public boolean isSameUser( final QcUserIdent that ) {
		if ((that == null) || (that.getNormalizedUID() == null)) {
			return false; // no user.
		}
		// compare normalized user ids:
		return normalized_user_id.equals( that.getNormalizedUID() );
	}
}
