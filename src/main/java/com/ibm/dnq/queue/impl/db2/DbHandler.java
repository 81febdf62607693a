package com.ibm.dnq.queue.impl.db2;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnq.queue.impl.QueueMessages;
import com.ibm.dnq.util.DnqException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public final class DbHandler {

    private static final String CLS = DbHandler.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    public static enum DB_Dialect {
        DB2,
        DERBY
    }

    /**
     * DB2 is the default until setDbDialect accepts a valid name.
     */
    private static DB_Dialect dbSqlDialect = DB_Dialect.DB2;

    /**
     * sets the SQL dialect from the configuration. For Derby no timezone adjustment is appended to the SQL.
     */
    public static final void setDbDialect(String dialect) {
        if (dialect != null) {
            try {
                // Matching ignores case and surrounding spaces: " derby " selects DERBY. An
                // unknown name is only logged, and the previous dialect stays.
                dbSqlDialect = DB_Dialect.valueOf(dialect.trim().toUpperCase());
                if (dbSqlDialect == DB_Dialect.DERBY) {
                    // Only DERBY clears the suffix. Setting DB2 afterwards does not restore it.
                    CURRENT_TIMEZONE_STRING = "";
                }
            } catch (IllegalArgumentException iae) {
                LOGGER.logp(Level.WARNING, CLS, "setDbDialect", "unknown DB Dialect found in config [cfg]", dialect);
            }
        }
    }

    /**
     * This suffix is added to SQL timestamps for DB2. It is empty for Derby.
     */
    private static String CURRENT_TIMEZONE_STRING = "-CURRENT TIMEZONE";

    public static final String getCurrentTimezoneString() {
        return CURRENT_TIMEZONE_STRING;
    }

    /**
     * true for DB2; the few statements written differently for other databases ask this.
     */
    public static final boolean isDb2() {
        return dbSqlDialect == DB_Dialect.DB2;
    }

    private static String dataSchema;
    private static DataSource dataSource;

    public static DbMsgDao msgDao = new DbMsgDao();

    public static final void setBackendInfo(DataSource ds, String sc) throws LocException {

        // check parameters
        if (ds == null) {
            throw new NullPointerException("DataSource");
        }
        if (sc == null) {
            throw new NullPointerException("schema");
        }
        // The schema is fixed by the first call. A later call with a different schema fails, and a
        // repeat of the same schema is allowed.
        if (dataSchema != null && !dataSchema.equals(sc)) {
            throw new IllegalStateException("schema: " + sc + " != " + dataSchema);
        }

        // initialize
        if (dataSource == null) {
            // Only the first DataSource is kept. A different one passed later is ignored without
            // notice.
            dataSource = ds;
        }
        if (dataSchema == null) {
            dataSchema = sc;
        }

        // the only one dao class
        msgDao.compileStatement(dataSchema);
    }

    public static final String getSchema() {
        if (dataSchema == null) {
            throw new IllegalStateException("schema not initialized");
        }
        return dataSchema;
    }

    /**
     * gets a connection to DB2 database
     * 
     * @return read-only connection
     * @throws LocException
     */
    public static final Connection getReadOnlyConnection() throws LocException {
        // This starts from a write connection, so auto-commit is off here too. If the read-only
        // flag can't be set, that is only logged and the connection is still returned.
        Connection con = getWriteConnection();
        try {
            con.setReadOnly(true);
        } catch (SQLException e) {
            LOGGER.logp(Level.SEVERE, CLS, "getReadOnlyConnection", "Cannot set read-only flag of connection", e);
        }
        return con;
    }

    /**
     * gets a read-write connection to DB2 database
     * 
     * @return read-write connection without auto-commit
     * @throws LocException
     */
    public static final Connection getWriteConnection() throws LocException {
        Connection con = null;
        try {
            // This needs a prior setBackendInfo, because dataSource stays null until then.
            con = dataSource.getConnection();
            // With auto-commit off, every caller must end with commitAndCloseConnection or
            // rollbackAndCloseConnection.
            con.setAutoCommit(false);
            return con;
        } catch (SQLException e) {
            ensureToCloseConnection(con);
            DnqException dx = new DnqException(QueueMessages.CONNECTION_ERROR_0, e);
            LogUtil.log(LOGGER, CLS, "getWriteConnection", dx);
            throw dx;
        }
    }

    /**
     * calls commit and close, if conn is not null.
     * 
     * @param conn
     * @throws LocException
     */
    public static final void commitAndCloseConnection(Connection conn) throws LocException {
        if (conn != null) {
            try {
                // The commit comes before close, because closing first would leave the
                // transaction's outcome to the driver.
                conn.commit();
                conn.close();
            } catch (SQLException e) {
                DnqException dx = new DnqException(QueueMessages.ERROR_WHILE_HANDLING_TRANSACTION_1, new Object[] { Thread
                        .currentThread().getName() }, e);
                LogUtil.log(LOGGER, CLS, "commitAndCloseConnection", dx);
                throw dx;
            }
        }
    }

    /**
     * standard exception handling for rollback(). this method will never throw an exception
     * 
     * @param conn
     *            connection which originated the exception or null if exception isn't related to a connection
     */
    public static final void rollbackAndCloseConnection(Connection conn) {
        if (conn != null) {
            try {
                // Failures are only logged, so this can run in a catch block without hiding the
                // original exception.
                conn.rollback();
                conn.close();
            } catch (SQLException rbe) {
                DnqException rt = new DnqException(
                        QueueMessages.ERROR_WHILE_HANDLING_TRANSACTION_1,
                        new Object[] { Thread.currentThread().getName() }, rbe);
                LOGGER.logp(Level.SEVERE, CLS, "rollbackAndCloseConnection", "rollback failed", rt);
            }
        }
    }

    /**
     * close a connection without losing new exceptions. this method will never throw an exception!
     * 
     * @param conn
     */
    public static final void ensureToCloseConnection(Connection conn) {
        try {
            // This skips connections that are already closed, so it can run after commitAndClose
            // or rollbackAndClose in a finally block.
            if (conn != null && !conn.isClosed()) {
                conn.close();
            }
        } catch (SQLException e) {
            LOGGER.logp(Level.SEVERE, CLS, "closeConnection", "error closing JDBC connection", e);
        }
    }

}
