package com.ibm.dnq.queue.impl.db2;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.queue.QueueMessages;
import com.ibm.dnq.queue.impl.DB_Message;
import com.ibm.dnq.queue.impl.DB_MessageDao;
import com.ibm.dnq.queue.impl.MessageDomains;
import com.ibm.dnq.queue.impl.QcUserIdent;
import com.ibm.dnq.util.DnqException;
import com.ibm.dnq.util.RoutingStatus;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Utility for parsing <code>java.sql.ResultSet</code>s and transforming them
 * into {@link DB_Message} representation.
 * </p>
 */
public class MsgParseUtil {

  private static final String CLS = MsgParseUtil.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  /** Encoding of the ComIbmDni header */
  public static final String COMIBMDNI_ENCODING = "UTF8";

  /** The DB2 physical columns of the DNI & DNQ Message table. Order makes a
   * BIG difference! IMPORTANT */
  static public enum Columns {
    /**
     * Each constant's ordinal plus one is its 1-based JDBC column index, so this order must match
     * the column order of the query feeding the result set; MSGDOMAIN (ordinal 0) reads column 1,
     * COMIBMDNI (ordinal 13) reads column 14.
     */
    MSGDOMAIN, MSGTYPE, LOCALADDRESS, STORETIME, EXTERNALID, MQHEADERENC,
    REMOTEADDRESS, DIRECTION, LOCKUSER, LOCKTIME, ROUTINGREQ, LASTCHGUSER,
    POSSIBLEDUPLICATE, COMIBMDNI }
    
  /**
   * <p>
   * Read all message attributes in the DB from this
   * <code>java.sql.ResultSet</code> and create a
   * {@link DB_Message}.
   * </p>
   *
   * @param msgId
   *          needed to create the message ID according to the internal
   *          logic
   * @param qmo
   *          needed to create the message
   * @return the message representation
   * @throws LocException
   *           in case of problems accessing database data
   */
  public static final DB_Message createMsgFromResultSet(final Connection con, final ResultSet rst,
      long msgId, QueueMO qmo, DB_MessageDao msgDao) throws LocException {

    final String MTH = "createMsgFromResultSet";
    try {
      final String msgdomain = rst.getString(Columns.MSGDOMAIN.ordinal() + 1);
      final String msgType = rst.getString(Columns.MSGTYPE.ordinal() + 1);
      final String sender = rst.getString(Columns.LOCALADDRESS.ordinal() + 1);
      
      final MessageDomainID msgDId = ModelBuilder.ID.getMessageDomainID(msgdomain);      
      // A null type becomes the empty string; surrounding spaces are trimmed before the type id is
      // built.
      String mt = (msgType == null ? "" : msgType.trim());
      final MessageID msgID = ModelBuilder.ID.getMessageID(msgId);
      final MessageMO msgMO =
          ModelBuilder.MO.getMessageMO(
              qmo,
              msgID,
              ModelBuilder.MO.getMessageDomainMO(msgDId),
              ModelBuilder.ID.getMessageTypeID(mt),
              ModelBuilder.ID.getMessageAddressID(sender));

      final DB_Message msg = new DB_Message(msgMO, msgID, msgDao);
      // Set sequential number
      msg.setSeqNum(rst.getTimestamp(Columns.STORETIME.ordinal() + 1));
      msg.setExternalId(rst.getBytes(Columns.EXTERNALID.ordinal() + 1));
      // getInt yields 0 when the column is SQL NULL.
      msg.setHeaderEncoding(rst.getInt(Columns.MQHEADERENC.ordinal() + 1));
      msg.setRemoteAddress(rst.getString(Columns.REMOTEADDRESS.ordinal() + 1));
      msg.setDirection(parseMsgDirection(rst.getString(Columns.DIRECTION.ordinal() + 1)));
      msg.updateLock(
          QcUserIdent.from(rst.getString(Columns.LOCKUSER.ordinal() + 1)),
          rst.getTimestamp(Columns.LOCKTIME.ordinal() + 1));
      // The column must be non-null and non-empty; only its first character is used.
      msg.setRoutingRequired(RoutingStatus.get(rst.getString(Columns.ROUTINGREQ.ordinal() + 1).charAt(0)));
      msg.setLastChangingUser(QcUserIdent.from(rst.getString(Columns.LASTCHGUSER.ordinal() + 1)));
      String duplicate = rst.getString(Columns.POSSIBLEDUPLICATE.ordinal() + 1);
      // Only an exact "Y" marks a possible duplicate; null or any other value means false.
      msg.setPossibleDuplicate("Y".equals(duplicate));
      final byte[] comibmdni = rst.getBytes(Columns.COMIBMDNI.ordinal() + 1);
      // it can be correct that the ComIbmDni Header has not yet been set
      if (comibmdni != null) {
        // Bytes are decoded with COMIBMDNI_ENCODING; a failure surfaces as UNSUPPORTED_ENCODING_1.
        msg.setWorkFolder(new String(comibmdni, COMIBMDNI_ENCODING));
      } else {
        LOGGER.logp(Level.CONFIG, CLS, MTH, "no ComIbmDni header for message " + msgId + " in " + qmo);
      }
      
      // FIXME: change enumeration to String for moving into interfaces
      // code should be domain independent and not contain any routines 
      // related to specific domains
      MessageDomains domain = MessageDomains.valueOf(msg.getMessageDomainID().getName());
      // valueOf throws IllegalArgumentException for a domain name with no MessageDomains constant,
      // and that is not caught here. Domains other than the three below load no extra details.
      // Detail loading reuses con, so it runs on the caller's connection.
      switch ( domain )
      {
        case DNIFIN:
          // get the FIN related details of the message
          DbHandler.msgDao.getMessageDetailsFin(con, msg);
          break;
        case DNIFUNDS:
          DbHandler.msgDao.getMessageDetailsFunds(con, msg);
          break;
        case DNIENI:
          DbHandler.msgDao.getMessageDetailsEni(con, msg);
      }

      return msg;

    } catch (SQLException e) {
      // Only SQL and encoding failures are mapped to DnqException; other runtime exceptions pass
      // through unchanged.
      DnqException dx = new DnqException(QueueMessages.DATABASE_ACCESS_ERROR_0, e);
      LogUtil.log(LOGGER, CLS, MTH, dx);
      throw dx;
    } catch (UnsupportedEncodingException e) {
      DnqException dx = new DnqException(QueueMessages.UNSUPPORTED_ENCODING_1,
          new Object[] { COMIBMDNI_ENCODING }, e);
      LogUtil.log(LOGGER, CLS, MTH, dx);
      throw dx;
    }

  }
  
  /**
   * <p>
   * Parses a string representing the message direction. It can be so far either
   * 'R' for receiving or 'S' for sending. Default value is
   * {@link MessageDirection#UNKNOWN} in case string is null, empty, does not
   * start with 'R' or 'S'.
   * </p>
   *
   * @param dir
   * @return
   */
  public static final MessageDirection parseMsgDirection(final String dir) {

    MessageDirection msgDirection = MessageDirection.UNKNOWN;
    if (dir != null) {
      if (dir.length() > 0) {
        // Only the first character counts, case-insensitively: "send" gives SEND, while "x" or ""
        // gives UNKNOWN.
        switch (dir.toUpperCase().charAt(0)) {
        case 'R':
          msgDirection = MessageDirection.RECEIVE;
          break;
        case 'S':
          msgDirection = MessageDirection.SEND;
        }
      }
    }

    return msgDirection;

  }
}
