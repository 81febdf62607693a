package com.ibm.dnq.queue.impl;

/**
 * Immutable holder of a normalized user ID. The ID is never null.
 */
public class QcUserIdent {
	protected final String normalized_user_id;

	public QcUserIdent(final String normuid) {
		// Throws NullPointerException for a null ID.
		normuid.getClass();
		normalized_user_id = normuid;
	}
	
	public final String getNormalizedUID() {
		return normalized_user_id;
	}
	
	@Override
	public String toString() {
		// have the class name without package name:
		String cn = getClass().getName();
		// The retained '.' stays in the name, so "a.b.QcUserIdent" yields ".QcUserIdent:" followed
		// by the ID.
		cn = cn.substring( cn.lastIndexOf('.') );
		
		// build the string:
		final StringBuilder sb = new StringBuilder(120);
		sb.append(cn).append(":").append(normalized_user_id);		
		return sb.toString();
	}
		
	/**
	 * Create a {@code QcUserIdent} from a normalized user ID.
	 */
	public static final QcUserIdent from(final String normuid) {
		// Unlike the constructor, this maps a null ID to null instead of throwing.
		return (normuid == null) ? null : new QcUserIdent(normuid);
	}
}
