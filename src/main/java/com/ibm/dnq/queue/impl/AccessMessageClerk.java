/*
 * Reads one message row for the clerk's org unit, queue and message id, turns it into a
 * message-info object and checks that the caller may perform a given action on it. The client
 * first supplies the message id and the header/payload flags; the queue id comes from the base
 * class. readMessageForView checks readiness, builds the query into sqlReadForView, runs it on a
 * read-only connection and maps the row through readMessageInfo. A missing row raises a not-found
 * error, and a row the security filter rejects raises a not-accessible error.
 */
package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.queue.QcMessageInfo;
import com.ibm.dnq.queue.impl.db2.DbHandler;
import com.ibm.dnq.queue.impl.db2.MsgParseUtil;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.util.DnqException;
import com.ibm.dnq.util.RoutingStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccessMessageClerk extends ClerkBase {
	private static final String CLS = AccessMessageClerk.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);
	
	/**
	 * Enum order sets both the select-list order and the 1-based JDBC column positions, because
	 * index() returns ordinal()+1: MSGDOMAIN is 1 and EXTERNALID is 9. The query builder and the
	 * reader both walk this enum, so they stay aligned.
	 */
	public static enum MainColumns {  // REF_ACCESS_MSG
		MSGDOMAIN, MSGTYPE, LOCALADDRESS, REMOTEADDRESS, DIRECTION, LOCKTIME, LOCKUSER, LASTCHGUSER, EXTERNALID // ##### any additional cols. must go here ##### (obviously don't include COMIBMDNI)
		;
		public final int index() { return ordinal() + 1; }
	}
	
	/**
	 * These columns are added after the main ones only when their flag is set, and they are read
	 * back by name, so their position in the select list does not matter.
	 */
	public static enum ExtraColumns { // REF_ACCESS_MSG
		COMIBMDNI, PAYLOAD  // ##### any additional cols. must go here ##### (obviously don't replicate things declared in Columns above)
		;
	}

	// message id and extra col. flags must be provided by client
	protected MessageID messageID;
	/**
	 * The same flags drive both the select list and the reader, so they must not change between
	 * buildSqlReadForView and readMessageInfo. Reading a column by a name that was not selected
	 * makes JDBC throw an SQLException.
	 */
	protected boolean readHeader;
	protected boolean readPayload;

	// filled by buildSql... methods
	protected StatementBuilder sqlReadForView;
		
	public AccessMessageClerk(OrgUnitMO oumo, QueueSecFilter qsf, QcLiveUserIdent luid) {
		super(oumo, qsf, luid);
	}
	
	
	public final void provideMessageID(MessageID mid) { messageID = mid; }
	public final void provideColumnFlags(boolean withheader, boolean withpayload) { readHeader = withheader; readPayload = withpayload; }
	
	/**
	 * Precondition for readMessageForView and lockAndReadMessage. queueID is inherited and
	 * messageID is set through provideMessageID; neither setter checks for null, so this is where
	 * null is caught.
	 */
	@Override
	public void assertReady() throws IllegalStateException {
		if (queueID == null) throw new IllegalStateException("QueueID is missing");
		if (messageID == null) throw new IllegalStateException("MessageID is missing");
	}

	
	/**
	 * Returns the message only when exactly this action passes the queue's message security
	 * filter. Database errors are logged and rethrown as LocException.
	 */
	public QcMessageInfo readMessageForView(Action seca) throws LocException {
		if (seca == null) throw new NullPointerException("security.Action");
		assertReady();
		final String MTH = "readMessageForView";
		
		buildSqlReadForView();
		
		MessageInfoImpl result = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			conn = DbHandler.getReadOnlyConnection();
			
	        ps = conn.prepareStatement(sqlReadForView.sql().toString());
	        sqlReadForView.provideParams(ps);
	        
	        conn.setAutoCommit(true);  // since we will not mutate non-transient data in the process of reading
	        rs = ps.executeQuery();
	        // Only the first row is used. If there is none, result stays null and the not-found
	        // branch below is taken.
	        if(rs.next()) result = readMessageInfo(rs, sqlReadForView.getCalendar());
		}
		catch (SQLException se) { // SQL ERR
			// Rolls back and closes before the wrapped error is thrown. The finally block still
			// runs cleanup and ensureToCloseConnection afterwards.
			DbHandler.rollbackAndCloseConnection(conn);
			throw logDbAccErr(LOGGER, CLS, MTH,  se);
		}
		finally {
			cleanup(rs, ps);
			DbHandler.ensureToCloseConnection(conn);
		}
		
		if (result == null) {
			DnqException dx = new DnqException(
					QueueMessages.MESSAGE_NOT_FOUND_1, new Object[] {
							String.valueOf(messageID.getNumeral()) });
			LogUtil.log(LOGGER, CLS, MTH, dx);
			throw dx;
		}
		else { // check security
			// The filter runs after the connection is closed and is looked up for the message's
			// own queue. For example, a found message that denies the action yields
			// MESSAGE_NOT_ACCESSIBLE_2 with its numeral and the action name.
			if (!queSecurityFilter.getMessageSecFilter(result.getQueueMO()).isAllowed(result, EnumSet.of(seca) ) ) {
				DnqException dx = new DnqException(
						QueueMessages.MESSAGE_NOT_ACCESSIBLE_2, new Object[] {
								String.valueOf(messageID.getNumeral()), seca.name() });
				LogUtil.log(LOGGER, CLS, MTH, dx);
				throw dx;
			}
		}
		
		return result;
	}
	
	
	public QcMessageInfo lockAndReadMessage(Action seca) throws LocException {
		if (seca == null) throw new NullPointerException("security.Action");
		assertReady();
		throw new UnsupportedOperationException("@@@ not yet implemented");  // TODO - not yet implemented
	}
	

	// reads one row from REF_ACCESS_MSG rset & compose message-info
	protected MessageInfoImpl readMessageInfo(ResultSet rs, Calendar cal) throws LocException {
		// Maps the current row into a MessageInfoImpl and does not advance the cursor. Main
		// columns are read by position, and the optional header and payload blobs by name, only
		// when their flags are set; otherwise those stay null.
		if (rs == null) throw new NullPointerException("ResultSet");
		if (cal == null) throw new NullPointerException("Calendar");
		final String MTH = "readMessageInfo";

		MessageInfoImpl result = null;
		String msgdom, msgtype, laddr, raddr, msgdir, luser, cuser; // strings pulled from db
		Timestamp ltime; // timestamp pulled from db
		byte[] extid; // byte-array pulled from db
		String header=null, payload=null;
		
		try {
			msgdom 	= rs.getString(MainColumns.MSGDOMAIN.index());
			msgtype = rs.getString(MainColumns.MSGTYPE.index());
			laddr 	= rs.getString(MainColumns.LOCALADDRESS.index());
			raddr 	= rs.getString(MainColumns.REMOTEADDRESS.index()); // nullable
			msgdir 	= rs.getString(MainColumns.DIRECTION.index());
			ltime 	= rs.getTimestamp(MainColumns.LOCKTIME.index(), cal); // nullable
			luser 	= rs.getString(MainColumns.LOCKUSER.index());         // nullable
			cuser 	= rs.getString(MainColumns.LASTCHGUSER.index());
			extid 	= rs.getBytes(MainColumns.EXTERNALID.index());
			
			if (readHeader) header = blob2str(rs.getBytes(ExtraColumns.COMIBMDNI.name()));
			if (readPayload) payload = blob2str(rs.getBytes(ExtraColumns.PAYLOAD.name()));
			
			// assemble model-objects
			MessageDomainID mdid = ModelBuilder.ID.getMessageDomainID(msgdom);
			MessageDomainMO mdmo = ModelBuilder.MO.getMessageDomainMO(mdid);
			// some trimming needed here:
			MessageTypeID mtid = ModelBuilder.ID.getMessageTypeID(msgtype.trim());
			MessageAddressID laid = ModelBuilder.ID.getMessageAddressID(laddr);
			// REMOTEADDRESS may be NULL, which gives a null remote address id instead of a lookup.
			MessageAddressID raid = (raddr != null) ? ModelBuilder.ID.getMessageAddressID(raddr) : null;
			
			MessageDirection mdir = MsgParseUtil.parseMsgDirection( msgdir );
			QcUserIdent luid = QcUserIdent.from(luser);
			// lbs and cbs flag whether the lock holder and the last changer are the current live
			// user. They feed the lock info and the constructor.
			boolean lbs = liveUserIdentity.isSameUser( luid );
			QcUserIdent cuid = QcUserIdent.from(cuser);
			boolean cbs = liveUserIdentity.isSameUser( cuid );
			
			QueueMO quemo = ModelBuilder.MO.getQueueMO(organizationalUnit, queueID);
			result = new MessageInfoImpl(quemo, messageID, mdmo, mtid, laid, raid, mdir, cbs);
			result.setLockInfo(luid, ltime, lbs);
			result.setExternalID(extid);
			result.setHeader(header);
			result.setPayload(payload);

			return result;
		}
		catch (SQLException se) { // SQL ERR
			throw logDbAccErr(LOGGER, CLS, MTH,  se);
		}
	}
	
	
	/**
	 * Rebuilds the statement on every call, so it reflects the current flags and ids.
	 */
	protected void buildSqlReadForView() throws LocException {
		final String MTH = "buildSqlReadForView";
		
		StatementBuilder stmt = new StatementBuilder();
		StringBuilder sb = stmt.sql();
		
		// select cols
		sb.append("select ");
		for (MainColumns col : MainColumns.values()) {
			sb.append(col.name()).append(',');
		}
		if (readHeader) sb.append(ExtraColumns.COMIBMDNI.name()).append(',');
		if (readPayload) sb.append(ExtraColumns.PAYLOAD.name()).append(',');
		// A trailing comma is always present here, because MainColumns is never empty.
		sb.setLength(sb.length() - 1); // remove last col. delimiter
		
		// from table
		sb.append(" from ").append(merSchema).append(".DNQE_MESSAGES");
		// The four placeholders are bound in this order: org unit name, queue name, queue type
		// character as a one-char string, and message numeral.
		sb.append(" where OU=? and QUEUE=? and QUEUETYPE=? and ID=?");
		stmt.add(new StatementBuilder.SqlParam(organizationalUnit.getID().getName()));
		stmt.add(new StatementBuilder.SqlParam(queueID.getName()));
		stmt.add(new StatementBuilder.SqlParam(String.valueOf(queueID.getType().getTypeChar())));
		stmt.add(new StatementBuilder.SqlParam(messageID.getNumeral()));
		// The routing status is inlined as a literal, so only rows with no routing requested are
		// returned.
		sb.append(" and ROUTINGREQ='").append(RoutingStatus.NONE.getChar()).append("'");
		// Uncommitted read: the row may reflect changes other transactions have not committed yet.
		sb.append(" FOR READ ONLY WITH UR");  // uncommitted read
		
		sqlReadForView = stmt;
		if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, "[sqlReadForView] "+sqlReadForView);
	}

}
