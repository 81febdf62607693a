package com.ibm.dnq.queue.impl;

/**
 * All kinds of database dialects we are using.<br>
 */
public enum DB_Dialect {
	DB2, DERBY;
	
	
	/**
	 * Returns the matching dialect for the given dialect name, ignoring case.
	 * @param dialect is the name of the dialect to use; not <code>null</code>.
	 * @return the dialect with the given name.
	 * @throws NullPointerException iff {@code dialect} is <code>null</code>. 
	 * @throws IllegalArgumentException iff no dialect could be found.
	 */
	public static DB_Dialect getDialect(String dialect) {
		for (DB_Dialect d : DB_Dialect.values()) {
			// Matching ignores case, so "derby" and "Derby" both give DERBY.
			if (dialect.toUpperCase().equals(d.name())) return d;
		}
		// Whatever logSevere returns is thrown here, so an unknown name always ends in an
		// exception and never in null.
		throw LogUtil.logSevere(new IllegalArgumentException("Dialect '" + dialect +"' unknown")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	
	
	
}
