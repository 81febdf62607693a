package com.ibm.dnq.queue.impl;

/**
 * Extra table domain mapper
 * 
 * In addition to the main message queue {@link DB_Message table}, 
 * zero or more optional DNi* extra tables may
 * be configured to support multiple DNi* formats.
 * 
 * {@link #DNIFIN}
 * {@link #DNIFUNDS}
 * {@link #DNIENI}
 * {@link #none}
 */
public enum ExtraTable {

	/**
	 * 'ME_'+'DNIFIN'
	 */
	DNIFIN("DNQE_ME_DNIFIN"),
	
	/**
	 * 'ME_'+'DNIFUNDS'
	 */
	DNIFUNDS("DNQE_ME_DNIFUNDS"),
	
	/**
	 * 'ME_'+'DNIENI'
	 */
	DNIENI("DNQE_ME_DNIENI"),
	
	/**
	 * none carries a null table name; isNone depends on that, and getTableName returns null for
	 * it.
	 */
	none(null);

	public final String tableName;

	ExtraTable(String tn) {
		this.tableName = tn;
	}

	public final String getTableName() {
		return this.tableName;
	}

	public final boolean isNone() {
		return this.tableName == null;
	}
}
