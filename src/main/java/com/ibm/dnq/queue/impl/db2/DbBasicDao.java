package com.ibm.dnq.queue.impl.db2;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnq.queue.impl.QueueMessages;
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

/**
 * commonly used methods related to database access, exception handling, data transformations
 */
public abstract class DbBasicDao {

    private static final String CLS = DbBasicDao.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    /**
     * Each DAO prepares its SQL once the schema is known; DbHandler.setBackendInfo calls this for
     * its DbMsgDao on every call.
     */
    public abstract void compileStatement(String schema);

    /**
     * Returns the logged exception instead of throwing it, so callers can write "throw
     * logDbAccErr(...)" and the compiler sees the method exit.
     */
    protected final LocException logDbAccErr(Logger log, String cls, String mth, SQLException e) {
        DnqException dx = new DnqException(QueueMessages.DATABASE_ACCESS_ERROR_0, e);
        LogUtil.log(log, cls, mth, dx);
        return dx;
    }

    protected final LocException logDbAccErr(Logger log, String cls, String mth, MessageConst msgcode) {
        DnqException dx = new DnqException(msgcode);
        LogUtil.log(log, cls, mth, dx);
        return dx;
    }

    /**
     * got UnsupportedEncodingException while encoding a byte array to blob
     * 
     * @param log
     *            caller's Logger
     * @param cls
     *            class name
     * @param mth
     *            method name
     * @param enc
     *            the charset name
     * @param e
     *            UnsupportedEncodingException catched while db blob(id) was rendered
     */
    protected final LocException logUnEncErr(Logger log, String cls, String mth, String enc,
            UnsupportedEncodingException e) {
        // The charset name becomes the message's only parameter, so the log shows which encoding
        // was missing.
        DnqException dx = new DnqException(QueueMessages.UNSUPPORTED_ENCODING_1, new Object[] { enc }, e);
        LogUtil.log(log, cls, mth, dx);
        return dx;
    }

    /**
     * Closes the result set before the statement. A failure is logged and swallowed, so this can
     * run in finally blocks.
     */
    protected static final void cleanup(ResultSet rs, Statement ps) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException se) {
            LOGGER.logp(Level.SEVERE, CLS, "cleanup", "error closing db handles", se);
        }
        try {
            if (ps != null) {
                ps.close();
            }
        } catch (SQLException se) {
            LOGGER.logp(Level.SEVERE, CLS, "cleanup", "error closing db handles", se);
        }
    }

    /**
     * sets an Integer either as object or a NULL value
     * 
     * @param ps
     *            PreparedStatement
     * @param pos
     *            position in prepared statement, starting with 1
     * @param int_value
     *            an Integer value
     * @throws SQLException
     */
    protected static final void setIntPh(PreparedStatement ps, int pos, Integer int_value) throws SQLException {
        // A null Integer binds SQL NULL instead of failing when it is unboxed.
        if (int_value != null) {
            ps.setInt(pos, int_value);
        } else {
            ps.setNull(pos, Types.INTEGER);
        }
    }

    protected static final void setBlobPh(PreparedStatement ps, int pos, String blob, String encoding)
            throws UnsupportedEncodingException, SQLException {

        // The string is turned into bytes with the caller's charset, so the reader must decode
        // with the same charset.
        if (blob != null) {
            byte[] b = blob.getBytes(encoding);
            ps.setObject(pos, new SimpleBlob(b));
        } else {
            // The cast picks the Blob overload of setBlob for a null argument.
            ps.setBlob(pos, (Blob) null);
        }

    }
}
