package com.ibm.dnq.queue.impl;

import javax.sql.DataSource;

public class DataBaseInfo {

// FIELDS
// ------

	private final DataSource  data_source;
	private final String      db_schema;
	private final DB_Dialect  db_dialect;

	
// CONSTRUCTORS
// ------------

	/**
	 * Create a new instance
	 * @param ds The data_source
	 * @param schema The db_schema
	 * @param dialect The db_dialect
	 */
	public DataBaseInfo(DataSource ds, String schema, DB_Dialect dialect) {

		ds.getClass(); schema.getClass(); dialect.getClass(); // NullPointerException if null

		data_source = ds;
		db_schema = schema;
		db_dialect = dialect;
	}


// PUBLIC METHODS
// --------------

	/**
	 * Returns a data_source.
	 * @return The data_source
	 */
	public final DataSource getDataSource() {
		return data_source;
	}

	/**
	 * Returns a db_schema.
	 * @return The db_schema
	 */
	public final String getSchema() {
		return db_schema;
	}

	/**
	 * Returns the db_dialect.
	 * @return The db_dialect
	 */
	public final DB_Dialect getDialect() {
		return db_dialect;
	}

	public String toString() {

		StringBuilder sb = new StringBuilder(200);

		sb.append(getClass().getName())
		  .append(':').append(db_schema)
		  .append(':').append(db_dialect)
		  .append(':').append(data_source);

		return sb.toString();
	}

}
