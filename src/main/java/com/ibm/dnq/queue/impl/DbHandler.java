/*
 * Static holder for the process-wide data source, schema and message DAO, with helpers that open,
 * commit, roll back and close JDBC connections. setBackendInfo must run before any connection or
 * schema request: it fixes the schema once and compiles the DAO's statements against it.
 * Connections are handed out with auto-commit off, so each caller ends its work with
 * commitAndCloseConnection or rollbackAndCloseConnection. setDbDialect picks the timezone SQL
 * fragment handed to query builders.
 */
package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnq.queue.impl.db2.DbMsgDao;
import com.ibm.dnq.util.DnqException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Static database handler to enforce resource closing
 */
public final class DbHandler {
	
	private final static String CLS = DbHandler.class.getName();
	
	private final static Logger LOGGER = Logger.getLogger(CLS);
	
	public enum DB_Dialect {
		DB2,
		DERBY
	}
	
	
	/**
	 * Stays DB2 unless setDbDialect is given a recognised name.
	 */
	private static DB_Dialect dbSqlDialect = DB_Dialect.DB2;
	/**
	 * Returned by getCurrentTimezoneString; it keeps this value unless the Derby dialect is
	 * chosen, which sets it to an empty string.
	 */
	private static String CURRENT_TIMEZONE_STRING = "-CURRENT TIMEZONE";
	
	private static String dataSchema = null;
	private static DataSource dataSource = null;
	public static DbMsgDao msgHandler = null;
	
	public static final void setDbDialect(final String dialect) {
		if (dialect != null) {
			try {
				// Trimming and upper-casing let " derby " match DERBY; an unknown name leaves the
				// previous dialect in place and only logs a warning.
				dbSqlDialect = DB_Dialect.valueOf(dialect.trim().toUpperCase());
				if (dbSqlDialect == DB_Dialect.DERBY) {
					CURRENT_TIMEZONE_STRING = "";
				}
			} catch (final IllegalArgumentException x) {
				LOGGER.logp(Level.WARNING, CLS, "setDbDialect", "unknown DB Dialect found in config [cfg]", dialect);
			}
		}
	}


	public static final String getCurrentTimezoneString() {
		return CURRENT_TIMEZONE_STRING;
	}

	static {
		// The DAO exists from class load, but its statements are compiled only once setBackendInfo
		// supplies the schema.
		msgHandler = new DbMsgDao();
	}

	public static final void setBackendInfo(final DataSource ds, final String sc) throws LocException  {
		if (ds == null) {
			throw new NullPointerException("DataSource");
		}
		if (sc == null) {
			throw new NullPointerException("schema");
		}
        // preparedStatements are compiled based on the schema ==> we cannot change schemas (here) dynamically
		if (dataSchema != null && !dataSchema.equals(sc)) {
			// A repeat call with the same schema passes this check; a different schema fails.
			throw new IllegalStateException("schema: " + sc + " != " + dataSchema);
		}
		// Only the first data source is kept; later calls that pass another one do not replace it.
		if (dataSource == null) {
			dataSource = ds;
		}
		if (dataSchema == null) {
			dataSchema = sc;
		}
		// Runs on every successful call, so a repeated call recompiles with the same schema.
		msgHandler.compileStatement(dataSchema);
	}
	
	public static final String getSchema() {
		if (dataSchema == null) {
			throw new IllegalStateException("schema not initialized");
		}
		return dataSchema;
	}
	
	public static final Connection getReadOnlyConnection() throws LocException {
		// Comes from getWriteConnection, so auto-commit is off here too; if the read-only flag
		// cannot be set, the connection is still returned, writable.
		final Connection con = getWriteConnection();
		try {
			con.setReadOnly(true);
		} catch (final SQLException e) {
			LOGGER.logp(Level.SEVERE, CLS, "getReadOnlyConnection", "Cannot set read-only flag of connection", e);
		}
		return con;
	}
	
	public static final Connection getWriteConnection() throws LocException {
		try {
			// Requires setBackendInfo to have run first, since dataSource is null until then.
			Connection con = dataSource.getConnection();
			try {
				con.setAutoCommit(false);
			} catch (final SQLException e) {
				// Closes the new connection before rethrowing so it is not leaked; the outer catch
				// then wraps the error as a connection error.
				ensureToCloseConnection(con);
				throw e;
			}
			return con;
		} catch (final SQLException e) {
			final LocException dx = new DnqException(QueueMessages.CONNECTION_ERROR_0, e);
			LogUtil.log(LOGGER, CLS, "getWriteConnection", dx);
			throw dx;
		}
	}
	
	public static final void commitAndCloseConnection(final Connection conn) throws LocException {
		if (conn != null) {
			try {
				// Commit comes before close; if commit throws, close is not reached and the caller
				// gets the logged exception.
				conn.commit();	
				conn.close();
			} catch (final SQLException e) {
				final LocException dx = new DnqException(QueueMessages.ERROR_WHILE_HANDLING_TRANSACTION_1, 
						new Object[] {Thread.currentThread().getName()}, e);
				LogUtil.log(LOGGER, CLS, "commitAndCloseConnection", dx);
				throw dx;
			}
		}
	}
	
	public static final void rollbackAndCloseConnection(final Connection conn) {
		if (conn != null) {
			try {
				// Unlike the commit path, failures here are only logged, so this can run in error
				// handling without throwing.
				conn.rollback();
				conn.close();
			} catch (final SQLException e) {
				final LocException dx = new DnqException(QueueMessages.ERROR_WHILE_HANDLING_TRANSACTION_1, 
						new Object[] {Thread.currentThread().getName()}, e);
				LOGGER.logp(Level.SEVERE, CLS, "rollbackAndCloseConnection", "rollback failed", dx);
			}
		}
	}
	
	public static final void ensureToCloseConnection(final Connection conn) {
		try {
			// The isClosed check lets this be called on a connection that was already committed or
			// rolled back and closed.
			if (conn != null && !conn.isClosed()) {
				conn.close();	
			}
		} catch (final SQLException e) {
			LOGGER.logp(Level.SEVERE, CLS, "closeConnection", "error closing JDBC connection", e);
		}
	}

}
