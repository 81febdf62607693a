/*
 * Reads and writes queued message rows and their side tables in a DB2 schema through plain JDBC.
 * compileStatement builds the SQL texts once and fixes the schema name into them. The DAO methods
 * then prepare those texts on a connection the caller supplies and release statements and result
 * sets through cleanup in finally blocks. A message lives in DNQE_MESSAGES; optional type-specific
 * details live in DNQE_ME_DNIFIN, DNQE_ME_DNIFUNDS or DNQE_ME_DNIENI, keyed by the same ID; a
 * description lives in DNQE_MSGDESC. Locking is the LOCKTIME and LOCKUSER column pair, set by
 * lockMessage and cleared by the unlock methods, and SQL errors surface as LocException built by
 * logDbAccErr.
 */
package com.ibm.dnq.queue.impl.db2;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.queue.QcMessageLock;
import com.ibm.dnq.queue.impl.DB_Message;
import com.ibm.dnq.queue.impl.DB_MessageDao;
import com.ibm.dnq.queue.impl.MessageLockImpl;
import com.ibm.dnq.queue.impl.QcLiveUserIdent;
import com.ibm.dnq.queue.impl.QcUserIdent;
import com.ibm.dnq.queue.impl.QueueMessages;
import com.ibm.dnq.queue.impl.StatementBuilder;
import com.ibm.dnq.util.DnqException;
import com.ibm.dnq.util.RoutingStatus;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no connection of its own; its only instance state is the compiled SQL strings, so
 * compileStatement must run before any DAO method, or the statement fields are still null when
 * prepared.
 */
public final class DbMsgDao extends DbBasicDao {

	// --------------------------------
	// | Required for logging         |
	// | and exception handling       |
	// --------------------------------

	/** Required for logging and exception handling. */
	private final static String CLS = DbMsgDao.class.getName();

	/** Required for logging and exception handling. */
	private final static Logger LOGGER = Logger.getLogger(CLS);

	/** Binary large object (BLOB) encoding */
	public static final String LOB_ENCODING = "UTF8";


	// --------------------------------
	// | STATEMENTS                   |
	// --------------------------------

	private String stmt_gmlock  = null;
	/**
	 * Lock-clearing texts: the first clears any lock, the second only a lock that is absent or
	 * held by the bound user.
	 */
	private String stmt_um      = null;
	private String stmt_umiuol  = null;

	/**
	 * Insert texts for the main message row and the three detail tables, which share the message
	 * ID as key.
	 */
	private String stmt_im      = null;
	private String stmt_imfin   = null;
	private String stmt_imfunds = null;
	private String stmt_imeni   = null;

	/**
	 * stmt_updm ends without a where clause; updateMessage appends the optional LOB columns and
	 * the ID condition at call time.
	 */
	private String stmt_updm      = null;
	private String stmt_updmfin   = null;
	private String stmt_updmfunds = null;
	private String stmt_updmeni   = null;

	/**
	 * Read-only selects of one detail row by message ID.
	 */
	private String stmt_gmdfin   = null;
	private String stmt_gmdfunds = null;
	private String stmt_gmdeni   = null;

	/**
	 * stmt_lockmsgq and stmt_gluoq are the queue-qualified forms of stmt_lockmsg and stmt_glu,
	 * chosen when a queue is supplied.
	 */
	private String stmt_gmsg       = null;
	private String stmt_lockmsg    = null;
	private String stmt_lockmsgq   = null;
	private String stmt_glu        = null;
	private String stmt_gluoq      = null;
	private String stmt_imoq       = null;
	private String stmt_gdesc      = null;
	private String stmt_insdesc    = null;
	private String stmt_upddesc    = null;
	private String stmt_gp         = null;
	private String stmt_gh         = null;



	/**
	 * Texts are built only on the first call, guarded by stmt_gmlock being null, so the schema
	 * passed first stays in effect and later calls with another schema change nothing. One builder
	 * is reset with setLength(0) between texts, and each text is logged at FINE.
	 */
	@Override
	public final void compileStatement(String schema) {
		String MTH = "compileStatement";

		final StringBuilder sb;
		if (stmt_gmlock == null) {

			// getMessageLock
			sb = new StringBuilder("select LOCKTIME,LOCKUSER from ");
			sb.append(schema);
			sb.append(".DNQE_MESSAGES where ID=? and ROUTINGREQ='") ;
			// Only rows whose ROUTINGREQ equals the ROUTING_NONE character count as present for
			// lock reads; that char is spliced into the SQL as a quoted literal.
			sb.append(RoutingStatus.ROUTING_NONE.getRoutingStatusChar());
			sb.append("' for read only with cs");
			stmt_gmlock = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_gmlock);

			// unlockMessage
			sb.setLength(0);
			sb.append("update ");
			sb.append(schema);
			// Clears the lock unconditionally, whoever holds it.
			sb.append(".DNQE_MESSAGES set LOCKTIME=null,LOCKUSER=null where ID=?");
			stmt_um = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_um);

			// unlockMessageIfUserOwnsLock
			sb.setLength(0);
			sb.append("update ");
			sb.append(schema);
			sb.append(".DNQE_MESSAGES set LOCKTIME=null,LOCKUSER=null where ID=? and (LOCKUSER is null or LOCKUSER=?)");
			stmt_umiuol = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_umiuol);

			// insertMessage
			sb.setLength(0);
			sb.append("insert into ");
			sb.append(schema);
			// STORETIME is filled from the database clock plus the timezone suffix from DbHandler,
			// so the 19 listed columns take only 18 placeholders.
			sb.append(".DNQE_MESSAGES(STORETIME,EXTERNALID,OU,ROUTINGREQ,MQHEADERENC,MQHEADER,COMIBMDNI,PAYLOAD,MSGTYPE,DIRECTION,QUEUETYPE,LOCKTIME,POSSIBLEDUPLICATE,QUEUE,LOCKUSER,LASTCHGUSER,LOCALADDRESS,REMOTEADDRESS,MSGDOMAIN) values (CURRENT TIMESTAMP");
			sb.append(DbHandler.getCurrentTimezoneString());
			sb.append(",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			stmt_im = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_im);

			// insertMessageDetailsFin
			sb.setLength(0);
			sb.append("insert into ");
			sb.append(schema);
			sb.append(".DNQE_ME_DNIFIN(ID,VALUEDATE,AMOUNT,CURRENCY,PRIORITY,SESSION,ISN,OSN,APPLREFERENCE) values (?,?,?,?,?,?,?,?,?)");
			stmt_imfin = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_imfin);

			// insertMessageDetailsFunds
			sb.setLength(0);
			sb.append("insert into ");
			sb.append(schema);
			sb.append(".DNQE_ME_DNIFUNDS(ID,VALUEDATE,UNITS,SECURITYID,SECSTANDARD,ORDERREFERENCE) values (?,?,?,?,?,?)");
			stmt_imfunds = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_imfunds);

			// insertMessageDetailsEni
			sb.setLength(0);
			sb.append("insert into ");
			sb.append(schema);
			sb.append(".DNQE_ME_DNIENI(ID,CASEID,CASECREATOR) values (?,?,?)");
			stmt_imeni = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_imeni);

			// updateMessage
			sb.setLength(0);
			sb.append("update ");
			sb.append(schema);
			// STORETIME uses the database clock as on insert; the text stops after DIRECTION,
			// leaving room for updateMessage to append MQHEADER, PAYLOAD and the where clause.
			sb.append(".DNQE_MESSAGES SET STORETIME=CURRENT TIMESTAMP");
			sb.append(DbHandler.getCurrentTimezoneString());
			sb.append(",MQHEADERENC=?,COMIBMDNI=?,LOCALADDRESS=?,REMOTEADDRESS=?,MSGDOMAIN=?,MSGTYPE=?,ROUTINGREQ=?,EXTERNALID=?,LASTCHGUSER=?,POSSIBLEDUPLICATE=?,DIRECTION=?");
			stmt_updm = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_updm);

			// updateMessageDetailsFin
			sb.setLength(0);
			sb.append("update ");
			sb.append(schema);
			sb.append(".DNQE_ME_DNIFIN set VALUEDATE=?,AMOUNT=?,CURRENCY=?,PRIORITY=?,SESSION=?,ISN=?,OSN=?,APPLREFERENCE=? where ID=?");
			stmt_updmfin = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_updmfin);

			// updateMessageDetailsFunds
			sb.setLength(0);
			sb.append("update ");
			sb.append(schema);
			sb.append(".DNQE_ME_DNIFUNDS set VALUEDATE=?,UNITS=?,SECURITYID=?,SECSTANDARD=?,ORDERREFERENCE=? where ID=?");
			stmt_updmfunds = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_updmfunds);

			// updateMessageDetailsEni
			sb.setLength(0);
			sb.append("update ");
			sb.append(schema);
			sb.append(".DNQE_ME_DNIENI set CASEID=?,CASECREATOR=? where ID=?");
			stmt_updmeni = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_updmeni);

			// getMessageDetailsFin
			sb.setLength(0);
			sb.append("select VALUEDATE,AMOUNT,CURRENCY,PRIORITY,SESSION,ISN,OSN,APPLREFERENCE from ");
			sb.append(schema);
			sb.append(".DNQE_ME_DNIFIN where ID=? for read only");
			stmt_gmdfin = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_gmdfin);

			// getMessageDetailsFunds
			sb.setLength(0);
			sb.append("select VALUEDATE,UNITS,SECURITYID,SECSTANDARD,ORDERREFERENCE from ");
			sb.append(schema);
			sb.append(".DNQE_ME_DNIFUNDS where ID=? for read only");
			stmt_gmdfunds = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_gmdfunds);

			// getMessageDetailsEni
			sb.setLength(0);
			sb.append("select CASEID,CASECREATOR from ");
			sb.append(schema);
			sb.append(".DNQE_ME_DNIENI where ID=? for read only");
			stmt_gmdeni = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_gmdeni);

			// getMessage
			sb.setLength(0);
			sb.append("select ");
			// The select list follows the declaration order of MsgParseUtil.Columns; constants X
			// and Y give "select X,Y," and the trailing comma is then deleted, so adding a
			// constant adds a selected column.
			for (MsgParseUtil.Columns col : MsgParseUtil.Columns.values()) {
				sb.append(col.name());
				sb.append(',');
			}
			sb.deleteCharAt(sb.length() - 1); // delete last ','
			sb.append(" from ");
			sb.append(schema);
			// A message is found only on the named queue with the matching queue type char, and
			// only while ROUTINGREQ is ROUTING_NONE.
			sb.append(".DNQE_MESSAGES where ID=? and QUEUE=? and QUEUETYPE=? and ROUTINGREQ='") ;
			sb.append(RoutingStatus.ROUTING_NONE.getRoutingStatusChar());
			sb.append("' FOR READ ONLY");
			stmt_gmsg = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_gmsg);

			// lockMessage
			sb.setLength(0);
			sb.append("update ");
			sb.append(schema);
			sb.append(".DNQE_MESSAGES set LOCKTIME=?,LOCKUSER=? where ID=? and ROUTINGREQ='") ;
			sb.append(RoutingStatus.ROUTING_NONE.getRoutingStatusChar());
			// The lock can be taken when no one holds it, or taken again by its current holder,
			// which refreshes LOCKTIME; a different holder makes the update hit zero rows.
			sb.append("' and (LOCKUSER IS NULL or LOCKUSER=?)");
			stmt_lockmsg = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_lockmsg);
			// and QUEUE=? and QUEUETYPE=?
			sb.append(" and QUEUE=? and QUEUETYPE=?");
			stmt_lockmsgq = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_lockmsgq);

			// getLockingUser
			sb.setLength(0);
			sb.append("select LOCKUSER from ");
			sb.append(schema);
			sb.append(".DNQE_MESSAGES where ID=? and ROUTINGREQ='") ;
			sb.append(RoutingStatus.ROUTING_NONE.getRoutingStatusChar());
			// The builder stops before the closing quote of the routing literal; each variant adds
			// that quote plus its own tail, and the queue variant binds name and type at positions
			// 2 and 3.
			stmt_glu = sb.toString() + "' for read only";
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_glu);
			// and QUEUE=? and QUEUETYPE=?
			stmt_gluoq = sb.toString()  + "' and QUEUE=? and QUEUETYPE=? for read only";
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_gluoq);

			// isMessageOnQueue
			sb.setLength(0);
			sb.append("select QUEUE,QUEUETYPE,ROUTINGREQ from ");
			sb.append(schema);
			// No routing filter here, so isMessageOnQueue can tell a missing row apart from one
			// that is being routed or sits on another queue.
			sb.append(".DNQE_MESSAGES where ID=?");
			stmt_imoq = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_imoq);
			
			// getDescription
			sb.setLength(0);
			sb.append("select DESCRIPTION from ");
			sb.append(schema);
			// DNQE_MSGDESC is keyed by MSGID rather than ID.
			sb.append(".DNQE_MSGDESC where MSGID=? for read only");
			stmt_gdesc = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_gdesc);

			// insertDescription
			sb.setLength(0);
			sb.append("insert into ");
			sb.append(schema);
			sb.append(".DNQE_MSGDESC(DESCRIPTION,MSGID) values (?,?)");
			stmt_insdesc = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_insdesc);

			// updateDescription
			sb.setLength(0);
			sb.append("update ");
			sb.append(schema);
			sb.append(".DNQE_MSGDESC set DESCRIPTION=? where MSGID=?");
			stmt_upddesc = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_upddesc);

			// getPayload
			sb.setLength(0);
			sb.append("select PAYLOAD from ");
			sb.append(schema);
			// Unlike the lock and message reads, the payload and header reads ignore queue and
			// routing status.
			sb.append(".DNQE_MESSAGES where ID=? for read only");
			stmt_gp = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_gp);

			// getHeader
			sb.setLength(0);
			sb.append("select MQHEADER from ");
			sb.append(schema);
			sb.append(".DNQE_MESSAGES where ID=? for read only");
			stmt_gh = sb.toString();
			LOGGER.logp(Level.FINE, CLS, MTH, "[Stmt]", stmt_gh);
		}
	}





	// --------------------------------
	// | DAO METHODS                  |
	// --------------------------------

	public final QcMessageLock getMessageLock(Connection con,
			                                  MessageID msgId,
			                                  QcLiveUserIdent user) throws LocException {
		// Throws MESSAGE_NOT_FOUND when no row has this ID with ROUTING_NONE status. Returns null
		// when the row exists but LOCKTIME is null, meaning it is unlocked. Otherwise returns a
		// MessageLockImpl whose last flag tells whether the caller holds the lock.
		final String MTH = "getMessageLock";
		LOGGER.entering(CLS, MTH);

		MessageLockImpl lock = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId]", new Object[]{stmt_gmlock, msgId.getNumeral()});

			ps = con.prepareStatement(stmt_gmlock);
			ps.setLong(1, msgId.getNumeral());
			rs = ps.executeQuery();

			// rs will return 1 row only.
			// If the rs is empty, the msg does not exist.
			if (!rs.next()) {
				final DnqException dx = 
					new DnqException(QueueMessages.MESSAGE_NOT_FOUND_1,
							         new Object[]{String.valueOf(msgId.getNumeral())});
				LogUtil.log(LOGGER, CLS, MTH, dx);
				throw dx;
			}

			// LOCKTIME is read through a StatementBuilder calendar, matching how lockMessage
			// writes it, so the time reads back in the zone it was written in.
			final Calendar cal = new StatementBuilder().getCalendar();
			final Date ts = rs.getTimestamp(1, cal);
			if (ts != null) {
				final QcUserIdent uid = QcUserIdent.from(rs.getString(2));

				// isSameUser compares the caller with the stored LOCKUSER, so the lock object can
				// tell the caller's own lock from another user's.
				final boolean me = user.isSameUser(uid);
				lock = new MessageLockImpl(msgId, uid, ts, me);
			}

		} catch(SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH, lock);
		return lock;
	}


	/**
	 * Returns the update count: 1 when a row has this ID, 0 when none does. The -1 start value is
	 * never returned, because a failed execute throws instead.
	 */
	public final int unlockMessage(Connection con, MessageID msgId) throws LocException {
		final String MTH = "unlockMessage";
		LOGGER.entering(CLS, MTH);

		int iRowsUnlocked = -1;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId]", new Object[]{stmt_um, msgId.getNumeral()});

			ps = con.prepareStatement(stmt_um);
			ps.setLong(1, msgId.getNumeral());
			iRowsUnlocked = ps.executeUpdate();

		} catch (SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH, iRowsUnlocked);
		return iRowsUnlocked;
	}


	/**
	 * Clears the lock only if it is free or owned by user; a result of 0 means the ID is missing
	 * or another user holds the lock.
	 */
	public final int unlockMessageIfUserOwnsLock(Connection con,
			                                     MessageID msgId,
			                                     String user) throws LocException {
		final String MTH = "unlockMessageIfUserOwnsLock";
		LOGGER.entering(CLS, MTH);

		int iRowsUnlocked = -1;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId][user]", new Object[]{stmt_umiuol, msgId.getNumeral(), user});

			ps = con.prepareStatement(stmt_umiuol);
			ps.setLong(1, msgId.getNumeral());
			ps.setString(2, user);
			iRowsUnlocked = ps.executeUpdate();
		} catch (SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH, iRowsUnlocked);
		return iRowsUnlocked;
	}


	/**
	 * Inserts the main row unlocked and returns its generated identity ID. The ID query runs on
	 * the same connection after the insert, so it must stay after executeUpdate and on this
	 * connection. A failure there raises UNABLE_TO_RETRIEVE_GENERATED_ID_FOR_INSERTED_MESSAGE
	 * rather than the generic database error.
	 */
	public final long insertMessage(Connection con, QueueMO qMO, DB_Message msg) throws LocException {
		final String MTH = "insertMessage";
		// Null bound as LOCKUSER, together with the null LOCKTIME at position 11, leaves a new
		// message unlocked.
		final String CNC = null;
		LOGGER.entering(CLS, MTH);

		long lIdInserted = -1;
		PreparedStatement ps = null;
		Statement stmt = null;
		ResultSet rs = null;
		ResultSet rsId = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt]", new Object[]{stmt_im});

			ps = con.prepareStatement(stmt_im);
			ps.setBytes(1,   msg.getExternalId());
			ps.setString(2,  qMO.getOrgUnitID().getName());
			// Routing status is stored as a one-character string built from the status char.
			ps.setString(3,  String.valueOf(msg.getRoutingRequired().getRoutingStatusChar()));
			ps.setInt(4,     msg.getHeaderEncoding());
			// Header, work folder and payload are written through setBlobPh with LOB_ENCODING, the
			// work folder going to COMIBMDNI; an unsupported encoding is reported through
			// logUnEncErr.
			setBlobPh(ps, 5, msg.getHeader(),   LOB_ENCODING);
			setBlobPh(ps, 6, msg.getWorkFolder(), LOB_ENCODING);
			setBlobPh(ps, 7, msg.getPayload(),  LOB_ENCODING);

			String mt = msg.getUpdatedMessageType();
			// fall back to the message type ID when no updated type is set
			if (mt == null) {
				mt = msg.getMessageTypeID().getType();
			}
			ps.setString(8,  mt);

			final MessageDirection msgDirection = msg.getDirection();
			// A null or UNKNOWN direction is stored as SQL NULL; any other direction stores the
			// first letter of its enum constant name.
			if (msgDirection == null || msgDirection == MessageDirection.UNKNOWN) {
				ps.setNull(9, Types.VARCHAR);
			} else {
				ps.setString(9,  msgDirection.name().substring(0, 1));
			}

			// Positions 10 and 13 take the queue type char and the queue name from qMO; they are
			// the same values getMessage filters on.
			ps.setString(10, String.valueOf(qMO.getID().getType().getTypeChar()));
			ps.setTimestamp(11, null);
			ps.setString(12, msg.getPossibleDuplicate() ? "Y" : "N");
			ps.setString(13, qMO.getID().getName());
			ps.setString(14, CNC); // lock user
			ps.setString(15, msg.getLastChangingUser());
			// An updated local address wins over the address of the local address ID; message
			// domain below and message type above follow the same override pattern.
			String la = msg.getUpdatedLocalAddress();
			if(la == null){
				la = msg.getLocalAddressID().getAddress();
			}
			ps.setString(16, la);
			ps.setString(17, msg.getRemoteAddress());
			String md = msg.getUpdatedMessageDomain();
			if(md == null){
				md = msg.getMessageDomainID().getName();
			}
			ps.setString(18, md);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} catch (UnsupportedEncodingException e) {
			throw logUnEncErr(LOGGER, CLS, MTH, LOB_ENCODING, e);
		} finally {
			cleanup(rs, ps);
		}

		// Separate try block: the insert statement is already cleaned up, and IDENTITY_VAL_LOCAL
		// returns the identity assigned by the latest insert on this connection. An empty result
		// makes getLong throw, which lands in the catch below.
		try {
			stmt = con.createStatement();
			rsId = stmt.executeQuery("SELECT IDENTITY_VAL_LOCAL() AS ID from SYSIBM.SYSDUMMY1");
			rsId.next();
			lIdInserted = rsId.getLong(1);
		} catch (SQLException e) {
			final DnqException dx = 
				new DnqException(QueueMessages.UNABLE_TO_RETRIEVE_GENERATED_ID_FOR_INSERTED_MESSAGE_0, e);
			LogUtil.log(LOGGER, CLS, MTH, dx);
			throw dx;
		} finally {
			cleanup(rsId, stmt);
		}

		LOGGER.exiting(CLS, MTH, lIdInserted);
		return lIdInserted;
	}


	/**
	 * Inserts one FIN detail row keyed by msgId, the long message ID such as insertMessage
	 * returns.
	 */
	public final void insertMessageDetailsFin(Connection con, DB_Message msg, long msgId) throws LocException {
		final String MTH = "insertMessageDetailsFin";
		LOGGER.entering(CLS, MTH);

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId]", new Object[]{stmt_imfin, msgId});

			ps = con.prepareStatement(stmt_imfin);
			ps.setLong(1, msgId);
			// A value date is bound as a SQL date through the StatementBuilder calendar; a null
			// date binds SQL NULL.
			if (msg.getValueDate() != null) {
				final Calendar cal = new StatementBuilder().getCalendar();
				final java.sql.Date vald = new java.sql.Date(msg.getValueDate().getTime());
				ps.setDate(2, vald, cal);
			} else {
				ps.setDate(2, null);
			}
			ps.setBigDecimal(3, msg.getAmount());
			ps.setString(4,     msg.getCurrency());
			ps.setString(5,     msg.getPriority());

			// setIntPh binds the session and sequence numbers; getMessageDetailsFin maps SQL NULL
			// in these columns back to null.
			setIntPh(ps, 6, msg.getSessionId());
			setIntPh(ps, 7, msg.getInputSequenceNumber());
			setIntPh(ps, 8, msg.getOutputSequenceNumber());

			ps.setString(9,    msg.getApplicationReference());
			ps.executeUpdate();

		} catch (SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH);
	}


	/**
	 * Inserts one funds detail row keyed by msgId; apart from the security ID cap, the message
	 * fields are bound unchanged.
	 */
	public final void insertMessageDetailsFunds(Connection con, DB_Message msg, long msgId) throws LocException {
		final String MTH = "insertMessageDetailsFunds";
		LOGGER.entering(CLS, MTH);

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId]", new Object[]{stmt_imfunds, msgId});

			ps = con.prepareStatement(stmt_imfunds);
			ps.setLong(1, msgId);
			if (msg.getValueDate() != null) {
				final Calendar cal = new StatementBuilder().getCalendar();
				final java.sql.Date vald = new java.sql.Date(msg.getValueDate().getTime());
				ps.setDate(2, vald, cal);
			} else {
				ps.setDate(2, null);
			}
			ps.setBigDecimal(3, msg.getUnits());

			String secId = msg.getSecurityID();
			// Security IDs over 35 chars are cut to 34 chars plus a '<' marker, giving exactly 35:
			// a 40-char ID keeps its first 34 chars and ends in '<', while a 35-char ID is stored
			// as is.
			if (secId != null && secId.length() > 35) {
				secId = secId.substring(0, 34)+"<";
			}
			ps.setString(4,     secId);
			ps.setString(5,     msg.getSecurityStandard());
			ps.setString(6,     msg.getOrderReference());
			ps.executeUpdate();

		} catch (SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH);
	}


	/**
	 * Inserts the case ID and case creator for message msgId into DNQE_ME_DNIENI.
	 */
	public final void insertMessageDetailsEni(Connection con, DB_Message msg, long msgId) throws LocException {
		final String MTH = "insertMessageDetailsEni";
		LOGGER.entering(CLS, MTH);

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId]", new Object[]{stmt_imeni, msgId});

			ps = con.prepareStatement(stmt_imeni);
			ps.setLong(1, msgId);
			ps.setString(2, msg.getCaseId());
			ps.setString(3, msg.getCaseCreator());
			ps.executeUpdate();

		} catch (SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH);
	}


	/**
	 * Rewrites the main row's columns and returns the update count, which is 0 when the ID is
	 * missing. QUEUE, QUEUETYPE, OU, LOCKTIME and LOCKUSER are not in the set list, so an update
	 * leaves the queue and any lock as they were.
	 */
	public final int updateMessage(Connection con, DB_Message msg) throws LocException {
		final String MTH = "updateMessage";
		LOGGER.entering(CLS, MTH);

		int iNoUpdated = -1;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			// Concatenate stmt_updm parts (normal cols) and the header and the payload.
			final StringBuffer sb = new StringBuffer(stmt_updm);
			if (msg.isHeaderLoaded())  sb.append(",MQHEADER=?");
			if (msg.isPayloadLoaded()) sb.append(",PAYLOAD=?");
			sb.append(" where ID=?");
			final String stmt = sb.toString();

			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId]", new Object[]{stmt,  msg.getID().getNumeral()});

			ps = con.prepareStatement(stmt);
			ps.setInt(1,     msg.getHeaderEncoding());
			setBlobPh(ps, 2, msg.getWorkFolder(), LOB_ENCODING);
			String la = msg.getUpdatedLocalAddress();
			if(la == null){
				la = msg.getLocalAddressID().getAddress();
			}
			ps.setString(3,  la);
			ps.setString(4,  msg.getRemoteAddress());
			String md = msg.getUpdatedMessageDomain();
			if(md == null){
				md = msg.getMessageDomainID().getName();
			}
			ps.setString(5,  md);

			String mt = msg.getUpdatedMessageType();
			if (mt == null) {
				mt = msg.getMessageTypeID().getType();
			}
			ps.setString(6,  mt);
			ps.setString(7, String.valueOf(msg.getRoutingRequired().getRoutingStatusChar()));
			ps.setBytes(8,   msg.getExternalId()             );
			ps.setString(9,  msg.getLastChangingUser()       );
			ps.setString(10, msg.getPossibleDuplicate() ? "Y" : "N");

			MessageDirection msgDirection = msg.getDirection();
			if(msgDirection == null || msgDirection == MessageDirection.UNKNOWN){
				ps.setNull(11, Types.VARCHAR);
			}else{
				ps.setString(11,  msgDirection.name().substring(0, 1));
			}

			// Optional LOB placeholders follow the eleven fixed ones, and the ID always binds
			// last. Both loaded gives header 12, payload 13, ID 14; payload only gives payload 12,
			// ID 13; neither gives ID 12. This order must match the append order above.
			int iPlaceholderIndex = 12;

			if (msg.isHeaderLoaded()) {
				setBlobPh(ps, iPlaceholderIndex, msg.getHeader(), LOB_ENCODING);
				iPlaceholderIndex++;
			}
			if (msg.isPayloadLoaded()) {
				setBlobPh(ps, iPlaceholderIndex, msg.getPayload(), LOB_ENCODING);
				iPlaceholderIndex++;
			}
			ps.setLong(iPlaceholderIndex, msg.getID().getNumeral());

			iNoUpdated = ps.executeUpdate();

		} catch (SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} catch (UnsupportedEncodingException e) {
			throw logUnEncErr(LOGGER, CLS, MTH, LOB_ENCODING, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH, iNoUpdated);
		return iNoUpdated;
	}


	/**
	 * Overwrites the FIN detail row for msg's ID; if no detail row exists, nothing changes and no
	 * error is raised.
	 */
	public final void updateMessageDetailsFin(Connection con, DB_Message msg) throws LocException {
		final String MTH = "updateMessageDetailsFin";
		LOGGER.entering(CLS, MTH);

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId]", new Object[]{stmt_updmfin, msg.getID().getNumeral()});

			ps = con.prepareStatement(stmt_updmfin);
			if (msg.getValueDate() != null) {
				final Calendar cal = new StatementBuilder().getCalendar();
				final java.sql.Date vald = new java.sql.Date(msg.getValueDate().getTime());
				ps.setDate(1, vald, cal);
			} else {
				ps.setDate(1, null);
			}
			ps.setBigDecimal(2, msg.getAmount());
			ps.setString(3,     msg.getCurrency());
			ps.setString(4,     msg.getPriority());

			setIntPh(ps, 5, msg.getSessionId());
			setIntPh(ps, 6, msg.getInputSequenceNumber());
			setIntPh(ps, 7, msg.getOutputSequenceNumber());

			ps.setString(8,     msg.getApplicationReference());
			ps.setLong(9,       msg.getID().getNumeral());
			ps.executeUpdate();

		} catch (SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH);
	}


	/**
	 * Overwrites the funds detail row; the value date and security ID follow the same rules as
	 * insertMessageDetailsFunds.
	 */
	public final void updateMessageDetailsFunds(Connection con, DB_Message msg) throws LocException {
		final String MTH = "updateMessageDetailsFunds";
		LOGGER.entering(CLS, MTH);

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId]", new Object[]{stmt_updmfunds, msg.getID().getNumeral()});

			ps = con.prepareStatement(stmt_updmfunds);
			if (msg.getValueDate() != null) {
				final Calendar cal = new StatementBuilder().getCalendar();
				final java.sql.Date vald = new java.sql.Date(msg.getValueDate().getTime());
				ps.setDate(1, vald, cal);
			} else {
				ps.setDate(1, null);
			}
			ps.setBigDecimal(2, msg.getUnits());
			String secId = msg.getSecurityID();
			// Capped at 35 chars the same way as on insert.
			if (secId != null && secId.length() > 35) {
				secId = secId.substring(0, 34)+"<";
			}
			ps.setString(3,     secId);
			ps.setString(4,     msg.getSecurityStandard());
			ps.setString(5,     msg.getOrderReference());
			ps.setLong(6,       msg.getID().getNumeral());
			ps.executeUpdate();

		} catch (SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH);
	}


	/**
	 * Overwrites the case ID and case creator for msg's ID.
	 */
	public final void updateMessageDetailsEni(Connection con, DB_Message msg) throws LocException {
		final String MTH = "updateMessageDetailsEni";
		LOGGER.entering(CLS, MTH);

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId]", new Object[]{stmt_updmeni, msg.getID().getNumeral()});

			ps = con.prepareStatement(stmt_updmeni);
			ps.setString(1, msg.getCaseId());
			ps.setString(2, msg.getCaseCreator());
			ps.setLong(3, msg.getID().getNumeral());
			ps.executeUpdate();

		} catch (SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH);
	}


	/**
	 * Loads the FIN detail columns into msg in place; throws ID_NOT_FOUND when msg's ID has no
	 * detail row.
	 */
	public final void getMessageDetailsFin(Connection con, DB_Message msg) throws LocException {
		final String MTH = "getMessageDetailsFin";
		LOGGER.entering(CLS, MTH);

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId]", new Object[]{stmt_gmdfin, msg.getID().getNumeral()});

			ps = con.prepareStatement(stmt_gmdfin);
			ps.setLong(1, msg.getID().getNumeral());
			rs = ps.executeQuery();
			if (!rs.next()) {
				final DnqException dx = 
					new DnqException(QueueMessages.ID_NOT_FOUND_1, 
							         new Object[]{String.valueOf(msg.getID().getNumeral())});
				LogUtil.log(LOGGER, CLS, MTH, dx);
				throw dx;
			}

			final Calendar cal = new StatementBuilder().getCalendar();
			// The date is read through the StatementBuilder calendar and copied into a
			// java.util.Date; currency and priority are trimmed, so padded column values come back
			// without surrounding blanks.
			final java.sql.Date valueDate = rs.getDate(1, cal);
			msg.setValueDate((valueDate == null ? null : new Date(valueDate.getTime())));
			msg.setAmount(rs.getBigDecimal(2));
			final String currency = rs.getString(3);
			msg.setCurrency((currency == null ? null : currency.trim()));
			final String priority = rs.getString(4);
			msg.setPriority((priority == null ? null : priority.trim()));

			// getInt returns 0 for SQL NULL, so the wasNull check right after each read turns a
			// stored NULL back into null instead of a zero session or sequence number. Each
			// wasNull call must stay directly after its getInt.
			msg.setSessionId(rs.getInt(5));
			if (rs.wasNull()) msg.setSessionId(null);
			msg.setInputSequenceNumber(rs.getInt(6));
			if (rs.wasNull()) msg.setInputSequenceNumber(null);
			msg.setOutputSequenceNumber(rs.getInt(7));
			if (rs.wasNull()) msg.setOutputSequenceNumber(null);

			msg.setApplicationReference(rs.getString(8));
		} catch (SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH);
	}


	/**
	 * Loads the funds details into msg and trims the string columns; the order reference also
	 * becomes the application reference. Throws ID_NOT_FOUND when there is no detail row.
	 */
	public final void getMessageDetailsFunds(Connection con, DB_Message msg) throws LocException {
		final String MTH = "getMessageDetailsFunds";
		LOGGER.entering(CLS, MTH);

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId]", new Object[]{stmt_gmdfunds, msg.getID().getNumeral()});

			ps = con.prepareStatement(stmt_gmdfunds);
			ps.setLong(1, msg.getID().getNumeral());
			rs = ps.executeQuery();
			if (!rs.next()) {
				final DnqException dx = 
					new DnqException(QueueMessages.ID_NOT_FOUND_1, 
							         new Object[]{String.valueOf(msg.getID().getNumeral())});
				LogUtil.log(LOGGER, CLS, MTH, dx);
				throw dx;
			}

			final Calendar cal = new StatementBuilder().getCalendar();
			final java.sql.Date valueDate = rs.getDate(1, cal);
			msg.setValueDate((valueDate == null ? null : new Date(valueDate.getTime())));
			msg.setUnits(rs.getBigDecimal(2));
			final String serurityId = rs.getString(3);
			msg.setSecurityID((serurityId == null ? null : serurityId.trim()));
			final String securityStandard = rs.getString(4);
			msg.setSecurityStandard((securityStandard == null ? null : securityStandard.trim()));
			String orderReference = rs.getString(5);
			orderReference = (orderReference == null ? null : orderReference.trim());
			msg.setOrderReference(orderReference);
			msg.setApplicationReference(orderReference);
		} catch (SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH);
	}


	/**
	 * Loads the trimmed case ID and case creator into msg; throws ID_NOT_FOUND when there is no
	 * detail row.
	 */
	public final void getMessageDetailsEni(Connection con, DB_Message msg) throws LocException {
		final String MTH = "getMessageDetailsEni";
		LOGGER.entering(CLS, MTH);

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId]", new Object[]{stmt_gmdeni, msg.getID().getNumeral()});

			ps = con.prepareStatement(stmt_gmdeni);
			ps.setLong(1, msg.getID().getNumeral());
			rs = ps.executeQuery();
			if (!rs.next()) {
				final DnqException dx = 
					new DnqException(QueueMessages.ID_NOT_FOUND_1, 
							         new Object[]{String.valueOf(msg.getID().getNumeral())});
				LogUtil.log(LOGGER, CLS, MTH, dx);
				throw dx;
			}

			final String caseId = rs.getString(1); 
			msg.setCaseId((caseId == null ? null : caseId.trim()));
			final String caseCreator = rs.getString(2); 
			msg.setCaseCreator((caseCreator == null ? null : caseCreator.trim()));
		} catch (SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH);
	}


	/**
	 * Unlike the detail and payload reads, a missing row is not an error: it is logged at CONFIG
	 * and null is returned. The same happens when the message is on another queue or not in
	 * ROUTING_NONE state. A found row is turned into a DB_Message by MsgParseUtil, which also
	 * receives the connection and msgDao.
	 */
	public final DB_Message getMessage(Connection con, QueueMO q_mo, long msgId, DB_MessageDao msgDao) throws LocException {
		final String MTH = "getMessage";
		LOGGER.entering(CLS, MTH);

		DB_Message msg = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId][q name][q type]",
					    new Object[]{stmt_gmsg, msgId, q_mo.getID().getName(), q_mo.getID().getType().getTypeChar()});

			ps = con.prepareStatement(stmt_gmsg);
			ps.setLong(1,   msgId);
			ps.setString(2, q_mo.getID().getName());
			// The queue type is bound as its single char, matching how insertMessage stores
			// QUEUETYPE.
			ps.setString(3, Character.toString(q_mo.getID().getType().getTypeChar()));
			rs = ps.executeQuery();

			// rs will return 1 row only.
			// If the rs is empty, the msg does not exist.
			if (!rs.next()) {
				LOGGER.logp(Level.CONFIG, CLS, MTH, "msg not found [msg id][q name][q type]",
						            new Object[]{msgId, q_mo.getID().getName(), q_mo.getID().getType().getTypeChar()});
			} else {
				msg = MsgParseUtil.createMsgFromResultSet(con, rs, msgId, q_mo, msgDao);
			}

		} catch(SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH);
		return msg;
	}


	/**
	 * Tries to set LOCKTIME and LOCKUSER for msg_id and returns the update count. It is 1 when the
	 * lock is taken, or renewed by the same user. It is 0 when the message is missing, being
	 * routed, on another queue, or locked by someone else.
	 */
	public final int lockMessage(Connection con, String user, Timestamp time, long msg_id, QueueID queue_id) throws LocException {
		final String MTH = "lockMessage";
		LOGGER.entering(CLS, MTH);

		int iRowsUpdated = -1;
		String queueName = null;
		// The queueType start value only appears in the log when no queue is given; with a
		// queue_id, a non-null name taken from it selects the queue-qualified statement.
		char   queueType = (char)0xFFFF;
		if (queue_id != null) {
			queueType = queue_id.getType().getTypeChar();
			if (queueType != -1) {
				queueName = queue_id.getName();
			}
		}
		String stmt = stmt_lockmsg;
		if (queueName != null) {
			stmt = stmt_lockmsgq;
		}

		final Calendar cal = new StatementBuilder().getCalendar();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId][user][q name][q type]",
					    new Object[]{stmt, msg_id, user, queueName, queueType});

			ps = con.prepareStatement(stmt);
			// The user is bound twice: at position 2 as the new LOCKUSER, and at 4 in the check
			// that the lock is free or already theirs.
			ps.setTimestamp(1, time, cal);
			ps.setString(2,    user);
			ps.setLong(3,      msg_id);
			ps.setString(4,    user);
			// Positions 5 and 6 exist only in stmt_lockmsgq, so they are bound only when that text
			// was chosen.
			if (queueName != null) {
				ps.setString(5,     queueName);
				ps.setString(6, Character.toString(queueType));
			}
			iRowsUpdated = ps.executeUpdate();

		} catch(SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH, iRowsUpdated);
		return iRowsUpdated;
	}


	/**
	 * Returns the LOCKUSER of a ROUTING_NONE message, optionally restricted to a queue, or null
	 * when no row matches; the queue selection works as in lockMessage.
	 */
	public final QcUserIdent getLockingUser(Connection con, QueueID queue_id, long msg_id) throws LocException {
		final String MTH = "getLockingUser";
		LOGGER.entering(CLS, MTH);

		QcUserIdent lockingUser = null;
		String queueName = null;
		char   queueType = (char)0xFFFF;

		if (queue_id != null) {
			queueType= queue_id.getType().getTypeChar();
			if (queueType != -1) {
				queueName = queue_id.getName();
			}
		}

		String stmt = stmt_glu;
		if (queueName != null) {
			stmt = stmt_gluoq;
		}

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId][user][q name][q type]",
					            new Object[]{stmt, msg_id, queueName, queueType});

			ps = con.prepareStatement(stmt);
			ps.setLong(1, msg_id);

			if (queueName != null) {
				ps.setString(2,     queueName);
				ps.setString(3, Character.toString(queueType));
			}

			rs = ps.executeQuery();

			// The raw column value, which is NULL for an unlocked message, is passed to
			// QcUserIdent.from as read.
			if (rs.next()) {
				lockingUser = QcUserIdent.from(rs.getString(1));
			}

		} catch(SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH);
		return lockingUser;
	}


	/**
	 * Tells three cases apart: no row with the ID throws MSG_NO_LONGER_ON_QUEUE; a row on the
	 * given queue with ROUTING_NONE returns true; a row elsewhere or under routing returns false.
	 * Unlike lockMessage, queue_id is dereferenced directly and must be given.
	 */
	public final boolean isMessageOnQueue(Connection con, QueueID queue_id, long msg_id) throws LocException {
		final String MTH = "isMessageOnQueue";
		LOGGER.entering(CLS, MTH);

		boolean isOnQueue = false;
		final String queueName  = queue_id.getName();
        final Character queueType = queue_id.getType().getTypeChar();

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId][user][q name][q type]",
					            new Object[]{stmt_imoq, msg_id, queueName, queueType});

			ps = con.prepareStatement(stmt_imoq);
			ps.setLong(1, msg_id);

			rs = ps.executeQuery();

			if (!rs.next()) {
				final DnqException dx = 
					new DnqException(QueueMessages.MSG_NO_LONGER_ON_QUEUE_3, 
							         new Object[]{String.valueOf(msg_id), queueName, String.valueOf(queueType)});
				LogUtil.log(LOGGER, CLS, MTH, dx);
				throw dx;
			}

			final String retrievedQueueName = rs.getString(1);
			final String retrievedQueueType = rs.getString(2);
			final String retrievedRoutingReq = rs.getString(3);

			// Queue names match ignoring case, so "abc" matches a stored "ABC"; type and routing
			// status compare the first char of each column with the expected char.
			if (queueName.equalsIgnoreCase(retrievedQueueName) && queueType == retrievedQueueType.charAt(0) &&
				RoutingStatus.ROUTING_NONE.getRoutingStatusChar() == retrievedRoutingReq.charAt(0)) {
				isOnQueue = true;
			}

		} catch(SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH, isOnQueue);
		return isOnQueue;
	}


	/**
	 * Returns null when there is no description row; otherwise decodes the stored bytes with
	 * LOB_ENCODING, the encoding insertDescription and updateDescription write with.
	 */
	public final String getDescription(Connection con, long msg_id) throws LocException {
		final String MTH = "getDescription";
		LOGGER.entering(CLS, MTH);

		String descr = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		byte[] bb = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId]", new Object[]{stmt_gdesc, msg_id});

			ps = con.prepareStatement(stmt_gdesc);
			ps.setLong(1, msg_id);
			rs = ps.executeQuery();
			if (rs.next()) {
				bb = rs.getBytes(1);
				descr = new String(bb, LOB_ENCODING);
			}
		} catch(SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} catch (UnsupportedEncodingException e) {
			throw logUnEncErr(LOGGER, CLS, MTH, LOB_ENCODING, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH);
		return descr;
	}


	/**
	 * Stores descr, encoded with LOB_ENCODING, as a new row for msg_id; updateDescription changes
	 * an existing row. descr must be non-null, since getBytes is called on it.
	 */
	public final void insertDescription(Connection con, String descr, long msg_id) throws LocException {
		final String MTH = "insertDescription";
		LOGGER.entering(CLS, MTH);

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId]", new Object[]{stmt_insdesc, msg_id});

			ps = con.prepareStatement(stmt_insdesc);
			ps.setBytes(1, descr.getBytes(LOB_ENCODING));
			ps.setLong(2, msg_id);
			ps.executeUpdate();

		} catch (SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} catch (UnsupportedEncodingException e) {
			throw logUnEncErr(LOGGER, CLS, MTH, LOB_ENCODING, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH);
	}


	/**
	 * Replaces the description bytes for msg_id; a MSGID with no row changes nothing and raises no
	 * error.
	 */
	public final void updateDescription(Connection con, String descr, long msg_id) throws LocException {
		final String MTH = "updateDescription";
		LOGGER.entering(CLS, MTH);

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId]", new Object[]{stmt_upddesc, msg_id});

			ps = con.prepareStatement(stmt_upddesc);
			ps.setBytes(1, descr.getBytes(LOB_ENCODING));
			ps.setLong(2, msg_id);
			ps.executeUpdate();

		} catch (SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} catch (UnsupportedEncodingException e) {
			throw logUnEncErr(LOGGER, CLS, MTH, LOB_ENCODING, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH);
	}


	/**
	 * Throws PAYLOAD_NOT_FOUND_BY_ID when no row has the ID, but returns null when the row exists
	 * with a NULL payload. The bytes are decoded with LOB_ENCODING, and no queue or routing filter
	 * applies.
	 */
	public final String getPayload(Connection con, long msg_id) throws LocException {
		final String MTH = "getPayload";
		LOGGER.entering(CLS, MTH);

		String sPayload = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		byte[] bb = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId]", new Object[]{stmt_gp, msg_id});

			ps = con.prepareStatement(stmt_gp);
			ps.setLong(1, msg_id);
			rs = ps.executeQuery();
			if (!rs.next()) {
				// no row for this message id
				final DnqException dx = 
					new DnqException(QueueMessages.PAYLOAD_NOT_FOUND_BY_ID_1, 
							         new Object[]{String.valueOf(msg_id)});
				LogUtil.log(LOGGER, CLS, MTH, dx);
				throw dx;
			}
			bb = rs.getBytes(1);
			if (bb != null) {
				sPayload = new String(bb, LOB_ENCODING);
			}
		} catch(SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} catch (UnsupportedEncodingException e) {
			throw logUnEncErr(LOGGER, CLS, MTH, LOB_ENCODING, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH);
		return sPayload;
	}


	/**
	 * Reads MQHEADER the same way getPayload reads PAYLOAD, throwing HEADER_NOT_FOUND_BY_ID for a
	 * missing row and returning null for a NULL header.
	 */
	public final String getHeader(Connection con, long msg_id) throws LocException {
		final String MTH = "getHeader";
		LOGGER.entering(CLS, MTH);

		String sHeader = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		byte[] bb = null;

		try {
			// @LOGGING
			LOGGER.logp(Level.FINER, CLS, MTH, "[stmt][msgId]", new Object[]{stmt_gh, msg_id});

			ps = con.prepareStatement(stmt_gh);
			ps.setLong(1, msg_id);
			rs = ps.executeQuery();
			if (!rs.next()) {
				// no row for this message id
				final DnqException dx = 
					new DnqException(QueueMessages.HEADER_NOT_FOUND_BY_ID_1, 
							         new Object[]{String.valueOf(msg_id)});
				LogUtil.log(LOGGER, CLS, MTH, dx);
				throw dx;
			}
			bb = rs.getBytes(1);
			if (bb != null) {
				sHeader = new String(bb, LOB_ENCODING);
			}
		} catch(SQLException e) {
			throw logDbAccErr(LOGGER, CLS, MTH, e);
		} catch (UnsupportedEncodingException e) {
			throw logUnEncErr(LOGGER, CLS, MTH, LOB_ENCODING, e);
		} finally {
			cleanup(rs, ps);
		}

		LOGGER.exiting(CLS, MTH);
		return sHeader;
	}
}
