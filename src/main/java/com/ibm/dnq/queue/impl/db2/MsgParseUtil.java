package com.ibm.dnq.queue.impl.db2;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.queue.impl.DB_Message;
import com.ibm.dnq.queue.impl.DB_MessageDao;
import com.ibm.dnq.queue.impl.MessageDomains;
import com.ibm.dnq.queue.impl.QcUserIdent;
import com.ibm.dnq.queue.impl.QueueMessages;
import com.ibm.dnq.queue.impl.StatementBuilder;
import com.ibm.dnq.util.DnqException;
import com.ibm.dnq.util.RoutingStatus;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * kind of static class: collection of widely used methods around message parsing
 */
public class MsgParseUtil {

    private static final String CLS = MsgParseUtil.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    /**
     * "UTF8" is a Java alias for UTF-8. It is used to decode the COMIBMDNI column.
     */
    public static final String COMIBMDNI_ENCODING = "UTF8";

    /**
     * Enumeration of database column names
     * 
     */
    public enum Columns {
        /**
         * The declaration order must match the column order of the SELECT that feeds
         * createMsgFromResultSet, because positions come from ordinal()+1. Reordering or inserting
         * a constant shifts every read.
         */
        MSGDOMAIN, MSGTYPE, LOCALADDRESS, STORETIME, EXTERNALID, MQHEADERENC, REMOTEADDRESS, DIRECTION, LOCKUSER, LOCKTIME, ROUTINGREQ, LASTCHGUSER, POSSIBLEDUPLICATE, COMIBMDNI;
    }

    /**
     * parse data from result set into a message object.
     * 
     * @param con
     *            a connection
     * @param rst
     *            resultSet of an DB-connection
     * @param msgId
     *            internal message uid
     * @param qmo
     *            current queue MO
     * @param msgDao
     *            sub-queue specifics
     * @return corresponding message object
     * @throws LocException
     */
    public static final DB_Message createMsgFromResultSet(Connection con, ResultSet rst, long msgId, QueueMO qmo,
            DB_MessageDao msgDao) throws LocException {

        final String MTH = "createMsgFromResultSet";
        // JDBC columns are 1-based, so ordinal 0 (MSGDOMAIN) reads column 1 and ordinal 13
        // (COMIBMDNI) reads column 14.
        try {
            // get message domain-, -type- and source address of result set
            String msgdomain = rst.getString(Columns.MSGDOMAIN.ordinal() + 1);
            String msgType = rst.getString(Columns.MSGTYPE.ordinal() + 1);
            String sender = rst.getString(Columns.LOCALADDRESS.ordinal() + 1);

            // create message object and store domain
            MessageDomainID msgDId = ModelBuilder.ID.getMessageDomainID(msgdomain);
            // A NULL message type becomes "". Padding from a fixed-width column is trimmed, so
            // "MT103  " becomes "MT103".
            String mt = (msgType == null ? "" : msgType.trim());
            MessageID msgID = ModelBuilder.ID.getMessageID(msgId);
            MessageMO msgMO = ModelBuilder.MO.getMessageMO(qmo, msgID,
                    ModelBuilder.MO.getMessageDomainMO(msgDId), ModelBuilder.ID.getMessageTypeID(mt),
                    ModelBuilder.ID.getMessageAddressID(sender));
            // Timestamps are read with StatementBuilder's calendar, so they match how they were
            // written.
            DB_Message msg = new DB_Message(msgMO, msgID, msgDao);

            // get calendar
            Calendar cal = new StatementBuilder().getCalendar();

            // set message store time
            msg.setSeqNum(rst.getTimestamp(Columns.STORETIME.ordinal() + 1, cal));

            // set messages's external ID
            msg.setExternalId(rst.getBytes(Columns.EXTERNALID.ordinal() + 1));

            // set header encoding
            msg.setHeaderEncoding(rst.getInt(Columns.MQHEADERENC.ordinal() + 1));

            // message's remote address
            msg.setRemoteAddress(rst.getString(Columns.REMOTEADDRESS.ordinal() + 1));

            // set message's direction: "S" or "R"
            msg.setDirection(MsgParseUtil.parseMsgDirection(rst.getString(Columns.DIRECTION.ordinal() + 1)));

            // message's lock attributes
            msg.updateLock(QcUserIdent.from(rst.getString(Columns.LOCKUSER.ordinal() + 1)),
                    rst.getTimestamp(Columns.LOCKTIME.ordinal() + 1, cal));

            // set routing request
            msg.setRoutingRequired(RoutingStatus.get(rst.getString(Columns.ROUTINGREQ.ordinal() + 1).charAt(0)));

            // last modifying user
            msg.setLastChangingUser(QcUserIdent.from(rst.getString(Columns.LASTCHGUSER.ordinal() + 1)));

            // possibleDuplicate
            String duplicate = rst.getString(Columns.POSSIBLEDUPLICATE.ordinal() + 1);
            // Only an exact "Y" counts as a duplicate. NULL, "N" and "y" all give false.
            msg.setPossibleDuplicate("Y".equals(duplicate));

            // work folder from the ComIbmDni header
            byte[] comibmdni = rst.getBytes(Columns.COMIBMDNI.ordinal() + 1);

            // set the work folder, if the header is present
            if (comibmdni != null) {
                // The ROUTINGREQ column above must be non-null and non-empty, because only its
                // first character is used.
                msg.setWorkFolder(new String(comibmdni, COMIBMDNI_ENCODING));
            } else {
                // A missing header is expected often enough to log at CONFIG only. The work folder
                // is then left unset.
                LOGGER.logp(Level.CONFIG, CLS, MTH, "no ComIbmDni header for message " + msgId + " in " + qmo);
            }

            // read message's details
            MessageDomains domain = MsgParseUtil.getMsgDomEnum(msg.getMessageDomainID().getName());
            // Details are loaded on the caller's connection through DbHandler.msgDao, not through
            // the msgDao argument. Domains without a case get no details.
            switch (domain) {
            case DNIFIN:
                DbHandler.msgDao.getMessageDetailsFin(con, msg);
                break;
            case DNIFUNDS:
                DbHandler.msgDao.getMessageDetailsFunds(con, msg);
                break;
            case DNIENI:
                DbHandler.msgDao.getMessageDetailsEni(con, msg);
                break;
            default:
                // other
            }

            return msg;
        } catch (SQLException e) {
            // Both failure kinds are logged here before they are rethrown, so callers need not log
            // them again.
            DnqException dx = new DnqException(QueueMessages.DATABASE_ACCESS_ERROR_0, e);
            LogUtil.log(LOGGER, CLS, MTH, dx);
            throw dx;
        } catch (UnsupportedEncodingException e) {
            DnqException dx = new DnqException(QueueMessages.UNSUPPORTED_ENCODING_1, new Object[] { COMIBMDNI_ENCODING },
                    e);
            LogUtil.log(LOGGER, CLS, MTH, dx);
            throw dx;
        }

    }

    /**
     * translates MessageDirection as string to MessageDirection
     * 
     * @param dir
     *            String representation of MessageDirection
     * @return MessageDirection
     */
    public static final MessageDirection parseMsgDirection(String dir) {

        // Only the first character counts, case-insensitively. "send" gives SEND, "r" gives
        // RECEIVE, and null, "" or "X" give UNKNOWN.
        MessageDirection msgDirection = MessageDirection.UNKNOWN;
        if (dir != null && dir.length() > 0) {
            switch (dir.toUpperCase().charAt(0)) {
            case 'R':
                msgDirection = MessageDirection.RECEIVE;
                break;
            case 'S':
                msgDirection = MessageDirection.SEND;
                break;
            default:
                break;
            }
        }
        return msgDirection;
    }

    /**
     * gets the enumeration of MessageDomains for a string
     * 
     * @param mdname
     *            Message Domain's name
     * @return MessageDomain
     */
    public static final MessageDomains getMsgDomEnum(String mdname) {
        // Matching is exact and case-sensitive. A null or unknown name falls back to "other".
        MessageDomains result = MessageDomains.other;

        for (MessageDomains mde : MessageDomains.values()) {
            if (mde.name().equals(mdname)) {
                result = mde;
                break;
            }
        }
        return result;
    }

}
