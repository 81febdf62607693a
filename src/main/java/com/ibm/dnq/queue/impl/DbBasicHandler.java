/*
 * Shared base for JDBC data-access handlers: subclasses compile their statements for a schema, and
 * use the static helpers to bind nullable placeholders and to release result sets and statements.
 * The error helpers wrap SQL or encoding failures in localized exceptions and log them before
 * returning them, so callers only need to throw the returned value.
 */
package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnq.queue.util.jdbc.SimpleBlob;
import com.ibm.dnq.util.DnqException;

import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DbBasicHandler {
	
	private final static String CLS = DbBasicHandler.class.getName();
	private final static Logger LOGGER = Logger.getLogger(CLS);
	
	public DbBasicHandler() {
	}
	
	/**
	 * Receives the schema name so a subclass can build its schema-qualified statements;
	 * DbHandler.setBackendInfo calls this on its message handler.
	 */
	public abstract void compileStatement(final String schema);

	/**
	 * Passes the vendor error code, SQLState and localized message as the three message arguments;
	 * the exception is logged and returned, not thrown.
	 */
	protected final LocException logDbAccErr(final Logger log, final String cls, final String mth, final SQLException e) {
		final LocException dx = new DnqException(QueueMessages.DATABASE_ACCESS_ERROR_3, 
				                      				new Object[] { Integer.valueOf(e.getErrorCode()), e.getSQLState(), e.getLocalizedMessage() });
		LogUtil.log(log, cls, mth, dx);
		return dx;
	}

	protected final LocException logDbAccErr(final Logger log, final String cls, final String mth,
												final MessageConst msgcode) {
		final LocException dx = new DnqException(msgcode);
		LogUtil.log(log, cls, mth, dx);
		return dx;
	}

	protected final LocException logUnEncErr(final Logger log, final String cls, final String mth, final String enc,
			                      				final UnsupportedEncodingException e) {
		final LocException dx = new DnqException(QueueMessages.UNSUPPORTED_ENCODING_1, new Object[] { enc }, e);
		LogUtil.log(log, cls, mth, dx);
		return dx;
	}

	/**
	 * Closes the result set before its statement, each in its own try, so a failure on the first
	 * still lets the second close. Null handles are skipped, and failures are only logged, never
	 * rethrown.
	 */
	protected static final void cleanup(final ResultSet rs, final Statement ps) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
			LOGGER.logp(Level.SEVERE, CLS, "cleanup", "error closing db handles", e);
		}
		try {
			if (ps != null) {
				ps.close();
			}
		} catch (SQLException e) {
			LOGGER.logp(Level.SEVERE, CLS, "cleanup", "error closing db handles", e);
		}
	}

	/**
	 * A null Integer binds SQL NULL of type INTEGER instead of being unboxed, which would throw
	 * NullPointerException.
	 */
	protected static final void setIntPh(final PreparedStatement ps, final int pos, final Integer int_value) throws SQLException {
		if (int_value != null) {
			ps.setInt(pos, int_value);
		} else {
			ps.setNull(pos, Types.INTEGER);
		}
	}
	
	protected static final void setBlobPh(final PreparedStatement ps, final int pos,
										final String blob, final String encoding)
				throws UnsupportedEncodingException, SQLException {
		if (blob != null) {
			// The string becomes bytes in the named charset, so an unknown charset name raises
			// UnsupportedEncodingException before anything is bound.
			ps.setObject(pos, new SimpleBlob(blob.getBytes(encoding)));

		} else {
			// set NULL means reset a column value to NULL
			ps.setBlob(pos, (Blob)null);
		}
	}
}
