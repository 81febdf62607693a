package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnq.queue.ListMessagesSortCriteria;
import com.ibm.dnq.queue.QcUtility;
import com.ibm.dnq.queue.impl.db2.DbHandler;
import com.ibm.dnq.util.DnqException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * Queue service utility: composes the page boundary of one message, i.e. the boundary string
 * the message list would give that message under the given sort criteria, so that a list can be
 * positioned on it.
 */
public class QcUtilityImpl implements QcUtility {

	private static final String CLS = QcUtilityImpl.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	public String composeBoundary(ListMessagesSortCriteria sort, MessageID mid) throws LocException {
		if (sort == null)
			throw new NullPointerException("ListMessagesSortCriteria");
		if (mid == null)
			throw new NullPointerException("MessageID");
		final String MTH = "composeBoundary";

		// The main columns of the boundary, plus the SORTKEY column of the extra sort criteria,
		// computed for this message as the message list's sort key table does.
		String sc = DbHandler.getSchema();
		StringBuilder sb = new StringBuilder("select ID,MSGDOMAIN,MSGTYPE,LOCALADDRESS,REMOTEADDRESS,STORETIME");
		String key = sortKey(sort.getCriterion(), sc);
		if (key != null)
			sb.append(',').append(key).append(" as SORTKEY");
		sb.append(" from ").append(sc).append(".DNQE_MESSAGES M where ID=? for read only");

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DbHandler.getReadOnlyConnection();
			ps = conn.prepareStatement(sb.toString());
			ps.setLong(1, mid.getNumeral());
			rs = ps.executeQuery();
			if (!rs.next()) {
				DnqException dx = new DnqException(QueueMessages.MESSAGE_NOT_FOUND_1,
						new Object[] { String.valueOf(mid.getNumeral()) });
				LogUtil.log(LOGGER, CLS, MTH, dx);
				throw dx;
			}
			String result = Boundary.composeBoundary(sort, rs, new StatementBuilder().getCalendar());
			DbHandler.commitAndCloseConnection(conn);
			return result;
		} catch (SQLException e) {
			throw ClerkBase.logDbAccErr(LOGGER, CLS, MTH, e);
		} finally {
			ClerkBase.cleanup(rs, ps);
			DbHandler.ensureToCloseConnection(conn);
		}
	}

	/**
	 * The SORTKEY expression of a message M for the criteria that sort on a detail column, null
	 * for the others.
	 */
	protected static String sortKey(ListMessagesSortCriteria.Criterion crit, String sc) {
		String fin = " from " + sc + ".DNQE_ME_DNIFIN where ID=M.ID)";
		String funds = " from " + sc + ".DNQE_ME_DNIFUNDS where ID=M.ID)";
		switch (crit) {
		case AMOUNT:
			return "case when M.MSGDOMAIN<>'" + MessageDomains.DNIFIN.name() + "' then -2 else (select coalesce(AMOUNT,-1)" + fin + " end";
		case VALUE_DATE:
			return "coalesce((select VALUEDATE" + fin + ",(select VALUEDATE" + funds + ")";
		case ISN:
		case OSN:
			return "(select " + crit.name() + fin;
		case SESSION:
			return "(select coalesce(cast(SESSION as DEC(10,0)) + coalesce(0.1+cast(OSN as DEC(10,0))*0.0000001,"
					+ "0.2+cast(ISN as DEC(10,0))*0.0000001,cast(0.3 as DEC(10,1))), 9999.9)" + fin;
		case REFERENCE:
			return "coalesce((select nullif(APPLREFERENCE,'')" + fin + ",(select nullif(ORDERREFERENCE,'')" + funds
					+ ",(select nullif(CASEID,'') from " + sc + ".DNQE_ME_DNIENI where ID=M.ID))";
		default:
			return null;
		}
	}
}
