package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.queue.AmountFilterCriterion;
import com.ibm.dnq.queue.DateTimeFilterCriterion;
import com.ibm.dnq.queue.ListMessagesFilterCriteria;
import com.ibm.dnq.queue.ListMessagesPageSpec;
import com.ibm.dnq.queue.ListMessagesPageSpecImpl;
import com.ibm.dnq.queue.ListMessagesSortCriteria;
import com.ibm.dnq.queue.ListMessagesSortCriteriaImpl;
import com.ibm.dnq.queue.MsgAttribsImplDNIENI;
import com.ibm.dnq.queue.MsgAttribsImplDNIFIN;
import com.ibm.dnq.queue.MsgAttribsImplDNIFUNDS;
import com.ibm.dnq.queue.MsgAttribsImplGeneral;
import com.ibm.dnq.queue.QcListMessagesResult;
import com.ibm.dnq.queue.QcListMessagesResultImpl;
import com.ibm.dnq.queue.QcMsgAttribsImplBackend;
import com.ibm.dnq.queue.QcMsgListItem;
import com.ibm.dnq.queue.QcMsgListItemImpl;
import com.ibm.dnq.queue.impl.db2.DbHandler;
import com.ibm.dnq.queue.impl.db2.MsgParseUtil;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.MessageSecFilter;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.util.DnqException;
import com.ibm.dnq.util.RoutingStatus;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class ListMessagesClerk extends ClerkBase {
    // ----- [ Static equipment ] -----
    private static final String CLS = ListMessagesClerk.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);


    // ----- [ Instance ] -----
    protected ListMessagesFilterCriteria filterCriteria;
    protected ListMessagesSortCriteria sortCriteria;
    protected ListMessagesPageSpec pageSelection;

    protected MessageSecFilter msgSecurityFilter;
    protected MessageSecFilter.QueryType securityQueryType;

    /**
     * null when the page spec carries no boundary; addBoundaryToWhereClause then adds nothing.
     */
    protected Boundary pageBoundary;
    protected StatementBuilder sqlListMessages;
    protected StatementBuilder sqlCountMessages;
    /**
     * Single-row lookups by message ID with one '?', rebuilt on every listing.
     */
    protected String sqlReadDescription_1;
    protected String sqlReadDNIFIN_1;
    protected String sqlReadDNIFUNDS_1;
    protected String sqlReadDNIENI_1;

    // Calendar of the statement builder, used for reading time stamps and dates
    protected Calendar utcCalendar;

    /**
     * Alias of the derived column joined for EXTRA_SORT_CRITERIA, used in the select list, ORDER
     * BY and page boundary conditions.
     */
    protected final static String SORTKEY_COLUMN = "SORTKEY";


    // ----- [ Nested classes ] -----

    /**
     * Indexes for DNQE_MESSAGES columns, starting at 1 (to be used by ResultSet methods).
     */
    public enum MainColumns {
        /**
         * Declaration order is the column order of every generated SELECT list and of the CTE, and
         * readMainAttribs reads by index(). Columns appended after these (ELIGIBLE, SORTKEY) start
         * at index 12.
         */
        ID,
        MSGDOMAIN,
        MSGTYPE,
        LOCALADDRESS,
        REMOTEADDRESS,
        DIRECTION,
        POSSIBLEDUPLICATE,
        STORETIME,
        LOCKTIME,
        LOCKUSER,
        LASTCHGUSER
        ;

        public final int index() { return ordinal()+1; }
    };

    /**
     * Sort criteria other than MESSAGE_ID, MESSAGE_DOMAIN, MESSAGE_TYPE,
     * LOCAL_ADDRESS, REMOTE_ADDRESS and store time
     * use an extra column which is joined to the main table and sorted on.
     */
    protected final static EnumSet<ListMessagesSortCriteria.Criterion>
    EXTRA_SORT_CRITERIA = EnumSet.of(ListMessagesSortCriteria.Criterion.SESSION, ListMessagesSortCriteria.Criterion.ISN,
        ListMessagesSortCriteria.Criterion.OSN, ListMessagesSortCriteria.Criterion.AMOUNT, ListMessagesSortCriteria.Criterion.VALUE_DATE, ListMessagesSortCriteria.Criterion.REFERENCE);

    /**
     * Columns of DNQE_ME_DNIFIN, indexes starting at 1
     */
    public enum DNIFINColumns {
        /**
         * index() counts ID as 1, but sqlReadDNIFIN_1 omits ID. loadAttribsDNIFIN therefore reads
         * by literal positions starting with VALUEDATE at 1; index() matches only a SELECT that
         * starts with ID.
         */
        ID,
        VALUEDATE,
        AMOUNT,
        CURRENCY,
        PRIORITY,
        SESSION,
        ISN,
        OSN,
        APPLREFERENCE
        ;

        public final int index() { return ordinal()+1; }
    };

    /**
     * Columns of DNQE_ME_DNIFUNDS, indexes starting at 1
     */
    public enum DNIFUNDSColumns {
        /**
         * sqlReadDNIFUNDS_1 omits ID, so loadAttribsDNIFUNDS reads VALUEDATE at position 1, not at
         * index().
         */
        ID,
        VALUEDATE,
        UNITS,
        SECURITYID,
        SECSTANDARD,
        ORDERREFERENCE
        ;

        public final int index() { return ordinal()+1; }
    };

    /**
     * Columns of DNQE_ME_DNIENI, indexes starting at 1
     */
    public enum DNIENIColumns {
        /**
         * sqlReadDNIENI_1 omits ID, so loadAttribsDNIENI reads CASEID at position 1.
         */
        ID,
        CASEID,
        CASECREATOR
        ;

        public final int index() { return ordinal()+1; }
    };

    public enum CompOp {
        LT,
        LE,
        EQ,
        GE,
        GT
    }
    /**
     * Comparison operators chosen by paging direction and inclusiveness. 'after' is the strict
     * test used for leading boundary parts, 'from' the test for the last part. BWD mirrors FWD for
     * the same sort order, and _INCL differs from _EXCL only in 'from' (GE/LE instead of GT/LT).
     */
    public enum Comps {
        FWD_INCL(CompOp.GT, CompOp.GE, CompOp.LT, CompOp.LE),
        FWD_EXCL(CompOp.GT, CompOp.GT, CompOp.LT, CompOp.LT),
        BWD_INCL(CompOp.LT, CompOp.LE, CompOp.GT, CompOp.GE),
        BWD_EXCL(CompOp.LT, CompOp.LT, CompOp.GT, CompOp.GT);

        private final CompOp ATR, AME, BTR, BME;

        private Comps(CompOp atr, CompOp ame, CompOp btr, CompOp bme) {
            ATR = atr;
            AME = ame;
            BTR = btr;
            BME = bme;
        }
        public final CompOp after(ListMessagesSortCriteria.Order dir) {
            CompOp result = null;
            switch (dir) {
            case ASCENDING:
                result = ATR;
                break;
            case DESCENDING:
                result = BTR;
                break;
            }
            return result;
        }
        public final CompOp from(ListMessagesSortCriteria.Order dir) {
            CompOp result = null;
            switch (dir) {
            case ASCENDING:
                result = AME;
                break;
            case DESCENDING:
                result = BME;
                break;
            }
            return result;
        }
    }//enum Comps


    // ----- [ Input field validation patterns ] -----
    public static final Pattern MESSAGE_TYPE_CHECK = Pattern.compile("[a-zA-Z0-9.]*\\*?");
    /**
     * '*' may appear anywhere and becomes '%' for LIKE. Neither '%' nor '_' is accepted, so no
     * other LIKE wildcard reaches the query.
     */
    public static final Pattern REMOTE_ADDRESS_CHECK = Pattern.compile("[a-zA-Z0-9,=* ]+");
    public static final Pattern REFERENCE_CHECK = Pattern.compile("[a-zA-Z0-9* -/,]+");




    // ----- [ Instance construction ] -----

    public ListMessagesClerk(
        OrgUnitMO oumo,
        QueueSecFilter qsf,
        QcLiveUserIdent luid) {

        super(oumo, qsf, luid);
    }


    // ----- [ Public methods ] -----

    /**
     * Provides a set of filter criteria; null means not to filter.
     */
    public void provideFilterCriteria(ListMessagesFilterCriteria filter) {

        filterCriteria = filter;
    }


    /**
     * Provides a set of sort criteria; null means the implicit default.
     */
    public void provideSortCriteria(ListMessagesSortCriteria sort) {

        sortCriteria = sort;
    }


    /**
     * Provides the information for selecting page breaks;
     * null means the first page of unlimited size, forward.
     */
    public void providePageSelection(ListMessagesPageSpec pagespec) {

        pageSelection = pagespec;
    }


    /* (non-Javadoc)
     * @see com.ibm.dnq.queue.impl.ClerkBase#assertReady()
     */
    public void assertReady() throws IllegalStateException {

        // Only queueID is checked; every listing and count method starts with this check.
        if (queueID == null)
            throw new IllegalStateException("QueueID is missing");
    }


    /**
     * Lists messages in this queue, obeying filter criteria, sort criteria and page selection.
     * Returns QcListMessagesResultImpl which wraps a list of items together with
     * the matching model objects and the security information.
     */
    public QcListMessagesResult listMessages(EnumSet<Action> actions) throws LocException {

        assertReady();

        final String MTH = "listMessages";

        // New queues have logical rows but are non-existing in the backend: return empty result
        if (queueID.getPurpose() == QueuePurpose.CREATE && queueID.getType() == QueueType.MAIN)
            return new QcListMessagesResultImpl(null, null);

        // Filter checks come first and throw on oversized lists, on fields barred for RETYPE
        // queues and on bad wildcard input, before any security lookup or connection.
        validateFilterCriteria();

        // Sort validation runs before the default is filled in; DEFAULT itself is never checked.
        validateSortCriteria();
        if (sortCriteria == null)
            sortCriteria = ListMessagesSortCriteriaImpl.DEFAULT;

        // Page size -1 adds no FETCH FIRST, so the default reads the whole queue forward.
        if (pageSelection == null)
            pageSelection = new ListMessagesPageSpecImpl(-1, ListMessagesPageSpec.Direction.FORWARD);
        // Boundary parsing needs the final sort criterion, so it must follow the defaulting above.
        evaluatePageSelection();

        // The statement shape depends on the security query type, so it has to be chosen before
        // any SQL is built; buildSqlStatementForListing throws when it is null.
        msgSecurityFilter = queSecurityFilter.getMessageSecFilter(queueMO);
        securityQueryType = msgSecurityFilter.selectQueryType(queueMO, actions);
        if (securityQueryType == MessageSecFilter.QueryType.NONE)
            // empty result due to missing authorization
            {
                QcListMessagesResultImpl result = new QcListMessagesResultImpl(null, null);
                result.setSecurityInfo(securityQueryType, null);
                return result;
            }

        buildSqlStatementForListing(); // includes page boundary, filterCriteria

        buildSqlStatementsForReading();

        Map<MessageMO, QcMsgListItemImpl> msgmap = null;
        Set<MessageID> authset = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = DbHandler.getReadOnlyConnection();

            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(sqlListMessages));
            ps = conn.prepareStatement(sqlListMessages.sql().toString());
            sqlListMessages.provideParams(ps);
            rs = ps.executeQuery();
            // An empty first fetch returns at once, before msgmap is created; the result still
            // carries the security query type.
            if (!rs.next()) // empty result
                {
                    cleanup(rs, ps);
                    conn.commit();
                    QcListMessagesResultImpl result =
                        new QcListMessagesResultImpl(null, null);
                    result.setSecurityInfo(securityQueryType, null);
                    return result;
                }

            // LinkedHashMap keeps the database row order, which the returned item order and the
            // BACKWARD reversal rely on.
            msgmap = new LinkedHashMap<MessageMO, QcMsgListItemImpl>();

            // Collect message ids that user may authorize.
            if (securityQueryType == MessageSecFilter.QueryType.ALL_WITH_RIGHTS) {
                // Only ALL_WITH_RIGHTS collects per-message authorization. For the other types
                // authset stays null and no rights info is attached to the result.
                authset = new HashSet<MessageID>();
            }

            // Collect main attributes
            do
                {
                    readMainAttribs(rs, msgmap, authset);
                }
            while (rs.next());
            cleanup(rs, ps);

            // Commit ends the read transaction of the main query before the per-message lookups
            // start.
            conn.commit();

            // Collect specific attributes
            if (!msgmap.isEmpty()) {
                // The per-message lookups below run in auto-commit mode, each a single-row select
                // by ID.
                conn.setAutoCommit(true);
                loadAttribsDNIFIN(conn, msgmap);
                loadAttribsDNIFUNDS(conn, msgmap);
                loadAttribsDNIENI(conn, msgmap);
                if (queueID.getType() == QueueType.TEMPLATE)
                    loadDescriptions(conn, msgmap);
            }
        }

        catch (SQLException e) {
            // On failure the connection is rolled back and closed here; the finally block still
            // calls cleanup and ensureToCloseConnection.
            DbHandler.rollbackAndCloseConnection(conn);
            throw logDbAccErr(LOGGER, CLS, MTH, e);
        }
        catch (LocException lx) {
            DbHandler.rollbackAndCloseConnection(conn);
            throw lx;
        }
        finally {
            cleanup(rs, ps);
            DbHandler.ensureToCloseConnection(conn);
        }

        // Backward page selection reads rows in reverse order: restore the desired order
        List<QcMsgListItem> items = new ArrayList<QcMsgListItem>(msgmap.values());
        if (pageSelection.getDirection() == ListMessagesPageSpec.Direction.BACKWARD)
            Collections.reverse(items);

        // authorized messages only
        MessageSecFilter.UserRightsInfo rights = null;
        // rights stays null unless ALL_WITH_RIGHTS collected ids.
        if ((authset != null)) {
            final Set<MessageID> finalauthset = authset; // just to make compiler happy
            rights = new MessageSecFilter.UserRightsInfo() {
                public boolean authorized(MessageMO mmo) {
                    return finalauthset.contains(mmo.getID());
                }

                @Override
                public String toString() {
                    return super.toString() + "::" + finalauthset;
                }
            };
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CLS, MTH, rights.toString());
        }

        QcListMessagesResultImpl result = new QcListMessagesResultImpl(items, msgmap.keySet());
        result.setSecurityInfo(securityQueryType, rights);
        if (LOGGER.isLoggable(Level.FINER))
            LOGGER.logp(Level.FINER, CLS, MTH, String.valueOf(result));
        return result;
    }


    /**
     * Counts messages in this queue, obeying the filter criteria (but not the sort criteria or page selection).
     */
    public int countMessages(EnumSet<Action> actions) throws LocException {

        assertReady();

        final String MTH = "countMessages";

        // New queues have logical rows but are non-existing in the backend: return zero
        if (queueID.getPurpose() == QueuePurpose.CREATE && queueID.getType() == QueueType.MAIN)
            return 0;

        msgSecurityFilter = queSecurityFilter.getMessageSecFilter(queueMO);
        securityQueryType = msgSecurityFilter.selectQueryType(queueMO, actions);
        if (securityQueryType == MessageSecFilter.QueryType.NONE)
            // empty result due to missing authorization
            return 0;

        // The count ignores sort criteria and page selection, so no boundary is parsed. Filter
        // criteria are not validated first, but the wildcard checks inside
        // addFilterCriteriaToWhereClause still throw.
        buildSqlStatementForCounting(); // includes filterCriteria

        int count = -1;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = DbHandler.getReadOnlyConnection();

            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(sqlCountMessages));
            ps = conn.prepareStatement(sqlCountMessages.sql().toString());
            sqlCountMessages.provideParams(ps);
            rs = ps.executeQuery();
            // COUNT(1) without GROUP BY always returns exactly one row, so the cursor is advanced
            // without a test.
            rs.next();
            count = rs.getInt(1);
            cleanup(rs, ps);

            conn.commit();
        }

        catch (SQLException e) {
            DbHandler.rollbackAndCloseConnection(conn);
            throw logDbAccErr(LOGGER, CLS, MTH, e);
        }
        catch (LocException lx) {
            DbHandler.rollbackAndCloseConnection(conn);
            throw lx;
        }
        finally {
            cleanup(rs, ps);
            DbHandler.ensureToCloseConnection(conn);
        }

        return count;
    }





    /**
     * Collects attribute values from the current row of ResultSet containing DNQE_MESSAGES columns.
     * Generates a MessageMO instance from the attribute values.
     * Generates a QcMsgListItemImpl instance for our returned QcMsgListItem.
     * Pairs the MessageMO to be returned with the matching QcMsgListItemImpl instance
     * and adds it to the given result map.
     * Cursor ResultSet must be positioned on the current row.
     */
    protected MessageMO readMainAttribs(ResultSet rs, Map<MessageMO, QcMsgListItemImpl> msgmap, Set<MessageID> authset)
        throws LocException {

        final String MTH = "readMainAttribs";

        MessageMO result = null;
        try {

            long msgid = rs.getLong(MainColumns.ID.index());
            String msgdom = rs.getString(MainColumns.MSGDOMAIN.index());
            String msgtype = rs.getString(MainColumns.MSGTYPE.index());
            String laddr = rs.getString(MainColumns.LOCALADDRESS.index());
            String raddr = rs.getString(MainColumns.REMOTEADDRESS.index());
            String msgdir = rs.getString(MainColumns.DIRECTION.index());
            String posdup = rs.getString(MainColumns.POSSIBLEDUPLICATE.index());
            Timestamp stime = rs.getTimestamp(MainColumns.STORETIME.index(), utcCalendar);
            Timestamp ltime = rs.getTimestamp(MainColumns.LOCKTIME.index(), utcCalendar);
            String luser = rs.getString(MainColumns.LOCKUSER.index());
            String cuser = rs.getString(MainColumns.LASTCHGUSER.index());

            MessageID mid = ModelBuilder.ID.getMessageID(msgid);
            MessageDomainID mdid = ModelBuilder.ID.getMessageDomainID(msgdom);
            MessageTypeID mtid = ModelBuilder.ID.getMessageTypeID(msgtype.trim());
            MessageAddressID laid = ModelBuilder.ID.getMessageAddressID(laddr);
            MessageAddressID raid = (raddr != null) ? ModelBuilder.ID.getMessageAddressID(raddr) : null;
            MessageDirection mdir = MsgParseUtil.parseMsgDirection(msgdir);
            Boolean pd = null;
            // Tri-state: 'Y' gives true, any other non-null value gives false, and null stays
            // null.
            if (posdup != null)
                pd = "Y".equals(posdup);

            // locked/not locked, locked or last changed by the live user?
            QcUserIdent luid = QcUserIdent.from(luser);
            // A message counts as locked exactly when LOCKUSER yields an identity.
            boolean locked = (luid != null);
            boolean lbs = liveUserIdentity.isSameUser(luid);
            QcUserIdent cuid = QcUserIdent.from(cuser);
            boolean cbs = liveUserIdentity.isSameUser(cuid);

            // Boundary for page calculations: compose it, too
            String boundary = Boundary.composeBoundary(sortCriteria, rs, utcCalendar);

            // Obtain the MessageMO from the model builder
            result = ModelBuilder.MO.getMessageMO(queueMO, mid,
                                                  ModelBuilder.MO.getMessageDomainMO(mdid),
                                                  mtid,
                                                  laid);
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.logp(Level.FINEST, CLS, MTH, result.toString());
            }

            // Assign collected attributes to a QcMsgListItemImpl instance
            QcMsgListItemImpl item = new QcMsgListItemImpl(queueMO, mid, mdid, mtid);
            item.setGeneral(new MsgAttribsImplGeneral(
                                laid, raid, mdir, pd));
            item.setBackend(new QcMsgAttribsImplBackend(
                                stime, locked, ltime, luser, lbs, cuser, cbs, null, boundary));

            // Finally insert the new item into the result map.
            msgmap.put(result, item);
            // Column MainColumns.values().length+1, i.e. 12, is ELIGIBLE. It is null for messages
            // outside the security subselect, and only 'Y' adds the id to authset.
            if ((authset != null) && (securityQueryType == MessageSecFilter.QueryType.ALL_WITH_RIGHTS)) {
                // We've added "ELIGIBLE" to the SELECT list ...
                String authflag = rs.getString(MainColumns.values().length+1);
                if ("Y".equals(authflag))
                    authset.add(mid);
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.logp(Level.FINEST, CLS, MTH, "authflag(" + mid.getNumeral() + ")=" + authflag);
                }
            }
        }
        catch (SQLException e) {
            throw logDbAccErr(LOGGER, CLS, MTH, e);
        }
        return result;
    }


    /**
     * Loads DNIFIN specific attributes for messages contained in the given map.
     * Silently skips messages in other message domains.
     */
    protected void loadAttribsDNIFIN(Connection conn, Map<MessageMO, QcMsgListItemImpl> msgmap)
        throws LocException {

        final String MTH = "loadAttribsDNIFIN";

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            for (Map.Entry<MessageMO, QcMsgListItemImpl> entry : msgmap.entrySet()) {

                if (!MessageDomains.DNIFIN.name().equals(entry.getValue().getMessageDomainID().getName()))
                    continue;

                MessageID mid = entry.getKey().getID();

                // Prepared only when the first message of this domain turns up, then reused with a
                // new ID for each further one; no statement is prepared if the map holds none.
                if (ps == null) {
                    ps = conn.prepareStatement(sqlReadDNIFIN_1);
                    LOGGER.logp(Level.FINER, CLS, MTH, sqlReadDNIFIN_1);
                }
                if (LOGGER.isLoggable(Level.FINER))
                    LOGGER.logp(Level.FINER, CLS, MTH, mid.toString());
                ps.setLong(1, mid.getNumeral());

                rs = ps.executeQuery();

                if (rs.next()) {

                    // Column positions follow the SELECT list of sqlReadDNIFIN_1
                    Date valdate = rs.getDate(1, utcCalendar);
                    BigDecimal amount = rs.getBigDecimal(2);
                    String curr = rs.getString(3);
                    String prio = rs.getString(4);
                    // getInt returns 0 for SQL NULL, so wasNull() must be checked right after each
                    // of these reads to keep null apart from 0.
                    Integer sess = rs.getInt(5);

                    if (rs.wasNull()) // check the most recently read column: SESSION
                        sess = null;

                    Integer isn = rs.getInt(6);
                    if (rs.wasNull())
                        isn = null;

                    Integer osn = rs.getInt(7);
                    if (rs.wasNull())
                        osn = null;

                    String appref = rs.getString(8);

                    // For queues of RETYPE purpose, value date, amount and currency are not reported.
                    if (queueID.getPurpose() == QueuePurpose.RETYPE) {
                        // RETYPE queues never report these three values, matching
                        // validateFilterCriteria and validateSortCriteria, which reject them for
                        // such queues.
                        valdate = null;
                        amount = null;
                        curr = null;
                    }

                    // If necessary: convert SQL types into their
                    // equivalent ones in the Java service interface.
                    if (valdate != null)
                        valdate = new Date(valdate.getTime());

                    if (curr != null)
                        curr = curr.trim();

                    if (prio != null)
                        prio = prio.trim();

                    // Compose the DNIFIN attribute block
                    MsgAttribsImplDNIFIN attribs =
                        new MsgAttribsImplDNIFIN(valdate, amount, curr,
                                                 prio, sess,
                                                 isn, osn, appref);
                    entry.getValue().setDNIFIN(attribs);

                } else {
                    // Message without DNIFIN attributes: only logged
                    LocMessage lm = new LocMessageImpl(QueueMessages.ID_NOT_FOUND_1,
                                                       new Object[]{String.valueOf(mid.getNumeral())});
                    LogUtil.log(LOGGER, CLS, MTH, lm);
                    MsgAttribsImplDNIFIN attribs = new MsgAttribsImplDNIFIN(); // empty but not null
                    entry.getValue().setDNIFIN(attribs);
                }
                // Each per-message ResultSet is closed before the next execute; the last one and
                // the statement are released in finally.
                rs.close();
            }
        }

        catch (SQLException e) {
            throw logDbAccErr(LOGGER, CLS, MTH, e);
        }
        finally {
            cleanup(rs, ps);
        }
    }


    /**
     * Loads DNIFUNDS specific attributes for messages contained in the given map.
     * Silently skips messages in other message domains.
     */
    protected void loadAttribsDNIFUNDS(Connection conn, Map<MessageMO, QcMsgListItemImpl> msgmap)
        throws LocException {

        final String MTH = "loadAttribsDNIFUNDS";

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            for (Map.Entry<MessageMO, QcMsgListItemImpl> entry : msgmap.entrySet()) {

                if (!MessageDomains.DNIFUNDS.name().equals(entry.getValue().getMessageDomainID().getName()))
                    continue;

                MessageID mid = entry.getKey().getID();

                if (ps == null) {
                    ps = conn.prepareStatement(sqlReadDNIFUNDS_1);
                    LOGGER.logp(Level.FINER, CLS, MTH, sqlReadDNIFUNDS_1);
                }
                if (LOGGER.isLoggable(Level.FINER))
                    LOGGER.logp(Level.FINER, CLS, MTH, mid.toString());
                ps.setLong(1, mid.getNumeral());

                rs = ps.executeQuery();

                if (rs.next()) {

                    // Column positions follow the SELECT list of sqlReadDNIFUNDS_1
                    Date valdate = rs.getDate(1, utcCalendar);
                    BigDecimal units = rs.getBigDecimal(2);
                    String secid = rs.getString(3);
                    String secstd = rs.getString(4);
                    String ordref = rs.getString(5);

                    // If necessary: convert SQL types into their
                    // equivalent ones in the Java service interface.
                    if (valdate != null)
                        valdate = new Date(valdate.getTime());

                    // Compose the DNIFUNDS attribute block
                    MsgAttribsImplDNIFUNDS attribs =
                        new MsgAttribsImplDNIFUNDS(valdate, units, secid,
                                                   secstd, ordref);
                    entry.getValue().setDNIFUNDS(attribs);

                } else {
                    // Message without DNIFUNDS attributes: only logged
                    LocMessage lm = new LocMessageImpl(QueueMessages.ID_NOT_FOUND_1,
                                                       new Object[]{String.valueOf(mid.getNumeral())});
                    LogUtil.log(LOGGER, CLS, MTH, lm);
                    MsgAttribsImplDNIFUNDS attribs = new MsgAttribsImplDNIFUNDS(); // empty but not null
                    entry.getValue().setDNIFUNDS(attribs);
                }
                rs.close();
            }
        }

        catch (SQLException e) {
            throw logDbAccErr(LOGGER, CLS, MTH, e);
        }
        finally {
            cleanup(rs, ps);
        }
    }


    /**
     * Loads DNIENI specific attributes for messages contained in the given map.
     * Silently skips messages in other message domains.
     */
    protected void loadAttribsDNIENI(Connection conn, Map<MessageMO, QcMsgListItemImpl> msgmap)
        throws LocException {

        final String MTH = "loadAttribsDNIENI";

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            for (Map.Entry<MessageMO, QcMsgListItemImpl> entry : msgmap.entrySet()) {

                if (!MessageDomains.DNIENI.name().equals(entry.getValue().getMessageDomainID().getName()))
                    continue;

                MessageID mid = entry.getKey().getID();

                if (ps == null) {
                    ps = conn.prepareStatement(sqlReadDNIENI_1);
                    LOGGER.logp(Level.FINER, CLS, MTH, sqlReadDNIENI_1);
                }
                if (LOGGER.isLoggable(Level.FINER))
                    LOGGER.logp(Level.FINER, CLS, MTH, mid.toString());
                ps.setLong(1, mid.getNumeral());

                rs = ps.executeQuery();

                if (rs.next()) {

                    // Column positions follow the SELECT list of sqlReadDNIENI_1
                    String caseid = rs.getString(1);
                    String creator = rs.getString(2);

                    // If necessary, post-process the received attribute values.
                    if (creator != null)
                        creator = creator.trim();

                    // Compose the DNIENI attribute block
                    MsgAttribsImplDNIENI attribs =
                        new MsgAttribsImplDNIENI(caseid, creator);
                    entry.getValue().setDNIENI(attribs);

                } else {
                    // Message without DNIENI attributes: only logged
                    LocMessage lm = new LocMessageImpl(QueueMessages.ID_NOT_FOUND_1,
                                                       new Object[]{String.valueOf(mid.getNumeral())});
                    LogUtil.log(LOGGER, CLS, MTH, lm);
                    MsgAttribsImplDNIENI attribs = new MsgAttribsImplDNIENI(); // empty but not null
                    entry.getValue().setDNIENI(attribs);
                }
                rs.close();
            }
        }

        catch (SQLException e) {
            throw logDbAccErr(LOGGER, CLS, MTH, e);
        }
        finally {
            cleanup(rs, ps);
        }
    }


    /**
     * Reads the message descriptions from the database for all messages in this result,
     * saving them to the backend part of their QcMsgListItemImpl instance.
     * Used for queues of type TEMPLATE.
     */
    protected void loadDescriptions(Connection conn, Map<MessageMO, QcMsgListItemImpl> msgmap)
        throws LocException {

        final String MTH = "loadDescriptions";

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            for (Map.Entry<MessageMO, QcMsgListItemImpl> entry : msgmap.entrySet()) {

                MessageID mid = entry.getKey().getID();

                if (ps == null) {
                    ps = conn.prepareStatement(sqlReadDescription_1);
                    LOGGER.logp(Level.FINER, CLS, MTH, sqlReadDescription_1);
                }
                if (LOGGER.isLoggable(Level.FINER))
                    LOGGER.logp(Level.FINER, CLS, MTH, mid.toString());
                ps.setLong(1, mid.getNumeral());

                rs = ps.executeQuery();

                if (rs.next()) {
                    // Compose the message description
                    String description = new String(rs.getBytes(1), "UTF8");
                    // readMainAttribs always sets a QcMsgAttribsImplBackend on the item, which
                    // this cast relies on.
                    QcMsgAttribsImplBackend backend = (QcMsgAttribsImplBackend) entry.getValue().getBackend();
                    backend.setDescription(description);
                }
                rs.close();
            }
        }

        catch (SQLException e) {
            throw logDbAccErr(LOGGER, CLS, MTH, e);
        }
        catch (UnsupportedEncodingException e) {
            throw logUnEncErr(LOGGER, CLS, MTH, "UTF8", e);
        }
        finally {
            cleanup(rs, ps);
        }
    }


    /**
     * Builds the SQL statement for listing messages according to our filter criteria and page selection.
     * Also sets utcCalendar with the calendar of the statement builder (for usage in this.readMainAttribs).
     *
     * Statement text varies with the security query type:
     * - ALL: plain listing from DNQE_MESSAGES with SORTKEY joined (if needed),
     *        no authorization flag
     * - CHECK_RIGHTS: security filtering on a "WITH CT_MESSAGES (...) AS (...)" clause,
     *        all message attributes, a possible SORTKEY, no authorization flag
     * - ALL_WITH_RIGHTS: all messages, with an ELIGIBLE flag attached to each row
     */
    protected void buildSqlStatementForListing()
        throws LocException {

        final String MTH = "buildSqlStatementForListing";

        StatementBuilder stmt = new StatementBuilder();
        StringBuilder sb = stmt.sql();
        // utcCalendar is replaced on every build; readMainAttribs and the loaders use it for the
        // time stamps and dates of this statement's result.
        utcCalendar = stmt.getCalendar();

        final MessageSecFilter.QueryType sqt = securityQueryType;
        if (sqt == null)
            throw new IllegalStateException("QueryType=" + sqt);

        // Sort criteria SESSION/ISN/OSN/AMOUNT/VALUE_DATE/REFERENCE
        boolean needsortkey =
            EXTRA_SORT_CRITERIA.contains(sortCriteria.getCriterion());

        switch (sqt) {
        case ALL:
            // Simple query covering DNQE_MESSAGES only
            sb.append("select ");
            for (MainColumns col : MainColumns.values())
                sb.append(col.name()).append(',');
            // The trailing comma of the column loop is either used before SORTKEY or cut off, so
            // the select list never ends in a comma.
            if (needsortkey)
                sb.append(SORTKEY_COLUMN);
            else
                sb.setLength(sb.length()-1); // truncate last comma
            sb.append(" from ").append(merSchema).append(".DNQE_MESSAGES");
            if (needsortkey)
                addSqlSortkeyTable(stmt, null);
            addSqlCommonWhereClause(stmt);
            addBoundaryToWhereClause(stmt, true, null); // we're AND'ing clauses
            addFilterCriteriaToWhereClause(stmt); // we're AND'ing clauses
            break;
        case CHECK_RIGHTS:
            // Introduce the queue's messages by a "WITH CT_MESSAGES (...) AS (...)" clause
            addSqlSecurityWithIntro(stmt);
            addSqlCommonWhereClause(stmt);
            // Without a sort key the boundary only uses DNQE_MESSAGES columns and can sit inside
            // the CTE. SORTKEY exists only after the outer join, so in that case the boundary goes
            // after addSqlSecurityFromWhere.
            if (!needsortkey)
                addBoundaryToWhereClause(stmt, true, null); // we're AND'ing clauses
            addFilterCriteriaToWhereClause(stmt); // we're AND'ing clauses
            addSqlSecurityWithExtro(stmt);
            // The main SELECT
            sb.append(" select ");
            for (MainColumns col : MainColumns.values())
                sb.append(col.name()).append(',');
            if (needsortkey)
                sb.append(SORTKEY_COLUMN);
            else
                sb.setLength(sb.length()-1);
            addSqlSecurityFromWhere(stmt, needsortkey);
            // Complete the page criterion as soon as we know the SORTKEY column
            if (needsortkey) {
                addBoundaryToWhereClause(stmt, true, null); // we're AND'ing clauses
            }
            break;
        case ALL_WITH_RIGHTS:
            // Introduce all messages by a "WITH CT_MESSAGES (...) AS (...)" clause, and evaluate
            // the authorization flag by a left join.
            addSqlSecurityWithIntro(stmt);
            addSqlCommonWhereClause(stmt);
            if (!needsortkey)
                addBoundaryToWhereClause(stmt, true, null); // we're AND'ing clauses
            addFilterCriteriaToWhereClause(stmt); // we're AND'ing clauses
            addSqlSecurityWithExtro(stmt);
            // The main SELECT
            sb.append(" select MSG.");
            for (MainColumns col : MainColumns.values())
                sb.append(col.name()).append(',');
            // ELIGIBLE directly follows the main columns at index 12, where readMainAttribs reads
            // it; SORTKEY, when present, is index 13.
            sb.append("ELIGIBLE");
            if (needsortkey)
                sb.append(',').append(SORTKEY_COLUMN);
            sb.append(" from (CT_MESSAGES AS MSG ")
                    .append(DbHandler.isDb2() ? "left join table (" : "left join (")
                    .append("select ID,'Y' as ELIGIBLE");
            // The derived table repeats the security condition over the inner CT_MESSAGES, and its
            // rows carry ELIGIBLE='Y'. The left join keeps every other message with ELIGIBLE null,
            // which readMainAttribs does not count as authorized.
            int from = sb.length();
            addSqlSecurityFromWhere(stmt, false); // it's what immediately follows the SELECT list
            // H2 loses the parameters of a common table expression in its second use: there the
            // derived table reads the message table, the join on ID keeps the same rows.
            if (!DbHandler.isDb2())
                sb.replace(from, from + " FROM CT_MESSAGES".length(), " FROM " + merSchema + ".DNQE_MESSAGES");
            sb.append(") as ELI on MSG.ID = ELI.ID");
            if (needsortkey)
                addSqlSortkeyTable(stmt, "MSG.");
            sb.append(")");
            // Complete the page criterion as soon as we know the SORTKEY column
            if (needsortkey) {
                // The outer query has no WHERE yet, hence ' where '. ID must be written as MSG.ID
                // because ELI also exposes an ID column.
                addBoundaryToWhereClause(stmt, false, "MSG."); // starts the WHERE clause
            }
            break;
        default:
            throw new IllegalStateException("QueryType=" + sqt);
        }

        // ORDER BY must come before FETCH FIRST. A page size of zero or less adds no FETCH FIRST,
        // so all matching rows are returned.
        addSqlOrderBy(stmt);

        // requested row count
        if (pageSelection.getPageSize() > 0)
            sb.append(" FETCH FIRST ").append(pageSelection.getPageSize()).append(" ROWS ONLY");

        // WITH UR reads at uncommitted-read isolation, so rows of transactions still in progress
        // can appear in the list.
        sb.append(" FOR READ ONLY WITH UR");
        sqlListMessages = stmt;
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLS, MTH, "[sqlListMessages] "+sqlListMessages);
    }


    /**
     * Builds the SQL statement for counting messages according to our filter criteria.
     * Statement text varies with the security query type.
     */
    protected void buildSqlStatementForCounting()
        throws LocException {

        final String MTH = "buildSqlStatementForCounting";

        StatementBuilder stmt = new StatementBuilder();
        StringBuilder sb = stmt.sql();
        // Only CHECK_RIGHTS restricts the count. ALL and ALL_WITH_RIGHTS both count every message
        // of the queue, as ALL_WITH_RIGHTS also lists messages the user may not authorize.
        if (securityQueryType == MessageSecFilter.QueryType.CHECK_RIGHTS) {
            // Count only messages the current user may access
            addSqlSecurityWithIntro(stmt);
            addSqlCommonWhereClause(stmt);
            addFilterCriteriaToWhereClause(stmt); // we're AND'ing clauses
            addSqlSecurityWithExtro(stmt);
            sb.append(" select COUNT(1)");
            addSqlSecurityFromWhere(stmt, false);
        } else {
            // Simple query covering DNQE_MESSAGES only
            sb.append("select COUNT(1) from ").append(merSchema).append(".DNQE_MESSAGES");
            addSqlCommonWhereClause(stmt);
            addFilterCriteriaToWhereClause(stmt); // we're AND'ing clauses
        }
        sb.append(" FOR READ ONLY WITH UR");
        sqlCountMessages = stmt;
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLS, MTH, "[sqlCountMessages] "+sqlCountMessages);
    }


    /**
     * Appends the statement builder's SQL string with a WHERE clause using our queue identity:
     * " where OU=? and QUEUE=? and QUEUETYPE=? and ROUTINGREQ='...'"
     * Further conditions may follow with AND.
     */
    protected void addSqlCommonWhereClause(StatementBuilder stmt) {
        StringBuilder sb = stmt.sql();
        // ROUTINGREQ is written as a literal from RoutingStatus.NONE; the three '?' take OU name,
        // queue name and queue type character, in that order. Filter and boundary clauses start
        // with AND and rely on this WHERE.
        sb.append(" where OU=? and QUEUE=? and QUEUETYPE=?")
            .append(" and ROUTINGREQ='").append(RoutingStatus.NONE.getChar()).append("'");
        stmt.add(new StatementBuilder.SqlParam(organizationalUnit.getID().getName()));
        stmt.add(new StatementBuilder.SqlParam(queueID.getName()));
        stmt.add(new StatementBuilder.SqlParam(String.valueOf(queueID.getType().getTypeChar())));
    }


    /**
     * Opens the common table expression picking messages from DNQE_MESSAGES:
     * "WITH CT_MESSAGES (columns) AS (SELECT columns from DNQE_MESSAGES"
     */
    protected void addSqlSecurityWithIntro(StatementBuilder stmt) {
        StringBuilder sb = stmt.sql();

        // Opens the CTE without closing it. The common WHERE, the filters and possibly the
        // boundary are appended inside before addSqlSecurityWithExtro adds ')'.
        sb.append("WITH CT_MESSAGES (");
        for (MainColumns col : MainColumns.values())
            sb.append(col.name()).append(',');
        sb.setLength(sb.length()-1);
        sb.append(") AS (SELECT ");
        for (MainColumns col : MainColumns.values())
            sb.append(col.name()).append(',');
        sb.setLength(sb.length()-1);
        sb.append(" from ").append(merSchema).append(".DNQE_MESSAGES");
    }


    /**
     * Closes the common table expression: ")"
     */
    protected void addSqlSecurityWithExtro(StatementBuilder stmt) {
        stmt.sql().append(")");
    }


    /**
     * Appends " FROM CT_MESSAGES AS MSG [sort key join] WHERE EXISTS(...)" restricting the messages
     * to those whose message domain/type, queue and local address the current user has rights for,
     * according to DNI_USER_RESOLVED and DNI_ROLE_RESOLVED.
     */
    protected void addSqlSecurityFromWhere(StatementBuilder stmt, boolean needsortkey) {
        final StatementBuilder.SqlParam ou = new StatementBuilder.SqlParam(organizationalUnit.getID().getName());
        final StatementBuilder.SqlParam que = new StatementBuilder.SqlParam(queueID.getName());
        final StatementBuilder.SqlParam uid = new StatementBuilder.SqlParam(msgSecurityFilter.getUserIdentity().getNameForBroker());
        StringBuilder sb = stmt.sql();

        sb.append(" FROM CT_MESSAGES AS MSG");
        if (needsortkey)
            addSqlSortkeyTable(stmt, null);
        // Each stmt.add comes right after the text holding its '?', so the parameter list keeps
        // the order of the markers: user id and OU for UR, then OU, OU, queue name and OU for the
        // three role checks.
        sb.append(" WHERE EXISTS(")
            .append("select 1 from ").append(merSchema)
            .append(".DNI_USER_RESOLVED as UR ")
            .append("where UR.USR_ID=? ");
        stmt.add(uid);

        sb.append("and UR.OU_NAME=? ");
        stmt.add(ou);

        sb.append("and exists").append("(select 1 from ").append(merSchema).append(".DNI_ROLE_RESOLVED AS RR ")
            .append("where RR.OU_NAME=? ");
        stmt.add(ou);
        // Every inner EXISTS is tied to the same UR.RO_UID, so one resolved role must grant the
        // message right, the queue right and the local-address right together. Rights split across
        // roles do not combine. A type right matches the full MSGTYPE or its first 12 characters,
        // so a right named by a 12-character prefix covers every longer type that starts with it.
        sb.append("and RR.RO_UID=UR.RO_UID ")
            .append("and RR.CT_NAME='DnqERMessageRights'||MSG.MSGDOMAIN ")
            .append("and RR.CO_NAME='ALL' ")
            .append("and(RR.CTA_NAME=MSG.MSGTYPE").append(" or RR.CTA_NAME=SUBSTR(MSG.MSGTYPE,1,12)").append("))");

        sb.append("and exists").append("(select 2 from ").append(merSchema).append(".DNI_ROLE_RESOLVED AS RR ")
            .append("where RR.OU_NAME=? ");
        stmt.add(ou);
        sb.append("and RR.RO_UID=UR.RO_UID ")
            .append("and RR.CT_NAME='DnqERQueue' ")
            .append("and RR.CO_NAME=? ");
        stmt.add(que);
        sb.append(")");

        sb.append("and exists").append("(select 3 from ").append(merSchema).append(".DNI_ROLE_RESOLVED AS RR ")
            .append("where RR.OU_NAME=? ");
        stmt.add(ou);
        sb.append("and RR.RO_UID=UR.RO_UID ")
            .append("and RR.CT_NAME='DnqERLocalAddress' ")
            .append("and RR.CTA_NAME='Address' ")
            .append("and RR.CTAV_VALUE=MSG.LOCALADDRESS").append(")");

        sb.append(")");
    }


    /**
     * Throws a LocException if the sort criteria are considered to be invalid;
     * queues of RETYPE purpose do not allow sorting by amount or value date.
     */
    public void validateSortCriteria()
        throws LocException {

        // DEFAULT is matched by identity and accepted unchecked; an equal but distinct instance is
        // still checked.
        if ((sortCriteria == null) || (sortCriteria == ListMessagesSortCriteriaImpl.DEFAULT))
            return;

        final String MTH = "validateSortCriteria";
        DnqException dx;

        if (queueID.getPurpose() == QueuePurpose.RETYPE) {
            String invalid = null;
            switch (sortCriteria.getCriterion()) {
            case AMOUNT:
                invalid = "Amount";
                break;
            case VALUE_DATE:
                invalid = "Value Date";
                break;
            default:
                break;
            }
            if (invalid != null) {
                dx = new DnqException(QueueMessages.INVALID_SORT_CRITERION_FOR_RETYPE_QUEUE_1,
                                      new Object[]{invalid});
                LogUtil.log(LOGGER, CLS, MTH, dx);
                LOGGER.logp(Level.SEVERE, CLS, MTH, String.valueOf(sortCriteria));
                throw dx;
            }
        }
    }


    /**
     * Appends a left join with a derived table providing the SORTKEY column
     * for the sort criteria in EXTRA_SORT_CRITERIA: " left join (...) as SKT on [idq]ID=ID2".
     */
    protected void addSqlSortkeyTable(StatementBuilder stmt, String idq) {
        StringBuilder sb = stmt.sql();
        sb.append(" left join (");
        switch (sortCriteria.getCriterion()) {
        // Ascending order thus lists messages of other domains first (-2), then DNIFIN rows
        // without an amount (-1), then amounts above -1. A DNIFIN message lacking its
        // DNQE_ME_DNIFIN row gets a null SORTKEY from the left join.
        case AMOUNT:
            // Amount: DNIFIN amount or -1 if missing; -2 for messages of other domains
            sb.append("select ").append(DNIFINColumns.ID.name())
                .append(" as ID2, coalesce(").append(DNIFINColumns.AMOUNT.name())
                .append(",-1) as ").append(SORTKEY_COLUMN)
                .append(" from ").append(merSchema).append(".DNQE_ME_DNIFIN")
                .append(" union ")
                .append("select ").append(MainColumns.ID.name())
                .append(" as ID2, -2 as ").append(SORTKEY_COLUMN)
                .append(" from ").append(merSchema).append(".DNQE_MESSAGES")
                .append(" where ").append(MainColumns.MSGDOMAIN.name()).append("<>'")
                .append(MessageDomains.DNIFIN.name()).append("'");
            break;
        // Messages outside DNIFIN and DNIFUNDS have no row here and get a null SORTKEY.
        case VALUE_DATE:
            // Value date of DNIFIN or DNIFUNDS messages
            sb.append("select ").append(DNIFINColumns.ID.name())
                    .append(" as ID2,").append(DNIFINColumns.VALUEDATE.name())
                    .append(" as ").append(SORTKEY_COLUMN)
                    .append(" from ").append(merSchema).append(".DNQE_ME_DNIFIN")
                    .append(" union ")
                    .append("select ").append(DNIFUNDSColumns.ID.name())
                    .append(" as ID2,").append(DNIFUNDSColumns.VALUEDATE.name())
                    .append(" as ").append(SORTKEY_COLUMN)
                    .append(" from ").append(merSchema).append(".DNQE_ME_DNIFUNDS");
            break;
        case ISN:
        case OSN: {
            // ISN/OSN of DNIFIN messages
            String colname = null;
            switch (sortCriteria.getCriterion()) {
            case ISN:
                colname = DNIFINColumns.ISN.name();
                break;
            case OSN:
                colname = DNIFINColumns.OSN.name();
                break;
            }
            sb.append("select ").append(DNIFINColumns.ID.name())
                    .append(" as ID2,").append(colname)
                    .append(" as ").append(SORTKEY_COLUMN)
                    .append(" from ").append(merSchema).append(".DNQE_ME_DNIFIN");
        }
            break;
        // Worked example of the key: session 12 with OSN 345 gives 12 + 0.1 + 0.0000345 =
        // 12.1000345. Session 12 with no OSN and ISN 7 gives 12.2000007, and session 12 with
        // neither gives 12.3. A null session gives 9999.9. Within a session this sorts OSN-bearing
        // rows before ISN-bearing rows before rows with neither. The fraction stays below the next
        // tier only while OSN and ISN are below 1,000,000. Messages without a DNQE_ME_DNIFIN row
        // get a null SORTKEY from the left join.
        case SESSION: {
            // Session number, refined by OSN or ISN as decimal fraction
            sb.append("select ").append(DNIFINColumns.ID.name())
                    .append(" as ID2,").append("coalesce(cast(")
                    .append(DNIFINColumns.SESSION.name())
                    .append(" as DEC(10,0)) + coalesce(")
                    .append("0.1+cast(").append(DNIFINColumns.OSN.name())
                    .append(" as DEC(10,0))*0.0000001,")
                    .append("0.2+cast(").append(DNIFINColumns.ISN.name())
                    .append(" as DEC(10,0))*0.0000001,")
                    .append("cast(0.3 as DEC(10,1))), 9999.9)")
                    .append(" as ").append(SORTKEY_COLUMN)
                    .append(" from ").append(merSchema).append(".DNQE_ME_DNIFIN");
        }
            break;
        case REFERENCE: {
            // Empty references are left out of the union, so such messages get a null SORTKEY from
            // the left join, like messages with no reference row at all.
            sb.append("select ").append(DNIFINColumns.ID.name())
                    .append(" as ID2,").append(DNIFINColumns.APPLREFERENCE.name())
                    .append(" as ").append(SORTKEY_COLUMN)
                    .append(" from ").append(merSchema).append(".DNQE_ME_DNIFIN")
                    .append(" where ").append(DNIFINColumns.APPLREFERENCE.name()).append("<>''")
                    .append(" union ")
                    .append("select ").append(DNIFUNDSColumns.ID.name())
                    .append(" as ID2,").append(DNIFUNDSColumns.ORDERREFERENCE.name())
                    .append(" as ").append(SORTKEY_COLUMN)
                    .append(" from ").append(merSchema).append(".DNQE_ME_DNIFUNDS")
                    .append(" where ").append(DNIFUNDSColumns.ORDERREFERENCE.name()).append("<>''")
                    .append(" union ")
                    .append("select ").append(DNIENIColumns.ID.name())
                    .append(" as ID2,").append(DNIENIColumns.CASEID.name())
                    .append(" as ").append(SORTKEY_COLUMN)
                    .append(" from ").append(merSchema).append(".DNQE_ME_DNIENI")
                    .append(" where ").append(DNIENIColumns.CASEID.name()).append("<>''");
        }
            break;
        // Only criteria in EXTRA_SORT_CRITERIA reach this method, and the same set forms the
        // SORTKEY group in addSqlOrderBy; all three must stay in step.
        default:
            throw new IllegalStateException("sort criterion does not use extra column: "+sortCriteria.getCriterion());
        }
        // idq qualifies ID when the FROM clause exposes several ID columns, as with MSG and ELI in
        // the ALL_WITH_RIGHTS statement.
        sb.append(") as SKT on ");
        if (idq != null)
            sb.append(idq);
        sb.append("ID=ID2");
    }


    /**
     * Appends the statement builder's SQL string with an ORDER BY clause using our sort criteria.
     * Store time and ID serve as tie breakers.
     */
    protected void addSqlOrderBy(StatementBuilder stmt) {

        StringBuilder sb = stmt.sql();
        String asc = null, desc = null;

        // Backward pages run the query in reverse order so FETCH FIRST takes the rows nearest the
        // boundary; listMessages reverses them back. Example: ascending sort, backward, page size
        // 20 gives ORDER BY ... DESC FETCH FIRST 20, which yields the 20 rows just before the
        // boundary, latest first. asc holds the direction applied to every key.
        switch (pageSelection.getDirection()) {
        case FORWARD:
            switch (sortCriteria.getOrder()) {
            case ASCENDING:
                asc = "ASC";
                desc = "DESC";
                break;
            case DESCENDING:
                asc = "DESC";
                desc = "ASC";
                break;
            }
            break;
        case BACKWARD:
            switch (sortCriteria.getOrder()) {
            case ASCENDING:
                asc = "DESC";
                desc = "ASC";
                break;
            case DESCENDING:
                asc = "ASC";
                desc = "DESC";
                break;
            }
            break;
        }

        switch (sortCriteria.getCriterion()) {
        case AMOUNT:
        case VALUE_DATE:
        case ISN:
        case OSN:
        case SESSION:
        case REFERENCE:
            // STORETIME and ID follow as tie breakers in the same direction, so rows with equal
            // sort keys still come in a fixed order across pages.
            sb.append(" ORDER BY ").append(SORTKEY_COLUMN).append(' ').append(asc).append(',')
                .append(MainColumns.STORETIME.name()).append(' ').append(asc).append(',')
                .append(MainColumns.ID.name()).append(' ').append(asc);
            break;
        case MESSAGE_ID:
            sb.append(" ORDER BY ").append(MainColumns.ID.name()).append(' ').append(asc);
            break;
        case MESSAGE_DOMAIN:
            sb.append(" ORDER BY ").append(MainColumns.MSGDOMAIN.name()).append(' ').append(asc).append(',')
                .append(MainColumns.MSGTYPE.name()).append(' ').append(asc).append(',')
                .append(MainColumns.STORETIME.name()).append(' ').append(asc).append(',')
                .append(MainColumns.ID.name()).append(' ').append(asc);
            break;
        case MESSAGE_TYPE:
            sb.append(" ORDER BY ").append(MainColumns.MSGTYPE.name()).append(' ').append(asc).append(',')
                .append(MainColumns.STORETIME.name()).append(' ').append(asc).append(',')
                .append(MainColumns.ID.name()).append(' ').append(asc);
            break;
        case LOCAL_ADDRESS:
            sb.append(" ORDER BY ").append(MainColumns.LOCALADDRESS.name()).append(' ').append(asc).append(',')
                .append(MainColumns.REMOTEADDRESS.name()).append(' ').append(asc).append(',')
                .append(MainColumns.STORETIME.name()).append(' ').append(asc).append(',')
                .append(MainColumns.ID.name()).append(' ').append(asc);
            break;
        case REMOTE_ADDRESS:
            sb.append(" ORDER BY ").append(MainColumns.REMOTEADDRESS.name()).append(' ').append(asc).append(',')
                .append(MainColumns.LOCALADDRESS.name()).append(' ').append(asc).append(',')
                .append(MainColumns.STORETIME.name()).append(' ').append(asc).append(',')
                .append(MainColumns.ID.name()).append(' ').append(asc);
            break;
        default: {
            sb.append(" ORDER BY ").append(MainColumns.STORETIME.name()).append(' ').append(asc).append(',')
                .append(MainColumns.ID.name()).append(' ').append(asc);
        }
        break;
        }
    }


    /**
     * Builds the SQL statements for reading the description and the
     * domain specific attributes of a single message.
     */
    protected void buildSqlStatementsForReading() {

        final String MTH = "buildSqlStatementsForReading";

        StringBuilder sb = new StringBuilder(1024);
        sb.append("select DESCRIPTION from ").append(merSchema).append(".DNQE_MSGDESC where MSGID=? for read only");
        sqlReadDescription_1 = sb.toString();
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLS, MTH, "[sqlReadDescription_1] "+sqlReadDescription_1);

        sb.setLength(0);
        // The loaders read these columns by literal position (1 to 8 here), so any change to this
        // list must be mirrored in loadAttribsDNIFIN.
        sb.append("select VALUEDATE,AMOUNT,CURRENCY")
                .append(",PRIORITY,SESSION,ISN,OSN,APPLREFERENCE from ").append(merSchema)
                .append(".DNQE_ME_DNIFIN where ID=? for read only");
        sqlReadDNIFIN_1 = sb.toString();
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLS, MTH, "[sqlReadDNIFIN_1] "+sqlReadDNIFIN_1);

        sb.setLength(0);
        // Read by literal positions 1 to 5 in loadAttribsDNIFUNDS.
        sb.append("select VALUEDATE,UNITS,SECURITYID,SECSTANDARD")
                .append(",ORDERREFERENCE from ").append(merSchema)
                .append(".DNQE_ME_DNIFUNDS where ID=? for read only");
        sqlReadDNIFUNDS_1 = sb.toString();
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLS, MTH, "[sqlReadDNIFUNDS_1] "+sqlReadDNIFUNDS_1);

        sb.setLength(0);
        // Read by literal positions 1 and 2 in loadAttribsDNIENI.
        sb.append("select CASEID,CASECREATOR from ").append(merSchema)
                .append(".DNQE_ME_DNIENI where ID=? for read only");
        sqlReadDNIENI_1 = sb.toString();
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLS, MTH, "[sqlReadDNIENI_1] "+sqlReadDNIENI_1);
    }




    /**
     * Throws a LocException if the given page selection is considered to be invalid;
     * checks for a nonzero page size and a direction, then parses the page boundary.
     * If no exception is thrown and no sort criteria are set, the default ones are used.
     */
    public void validatePageSelection()
        throws LocException {

        if (pageSelection == null)
            return; // no page spec is ok, too

        final String MTH = "validatePageSelection";

        DnqException dx;
        IllegalArgumentException iax = null;

        // Only a page size of 0 is rejected; a negative size passes and means no row limit.
        if (pageSelection.getPageSize() == 0)
            iax = new IllegalArgumentException("getPageSize() == 0");
        else if (pageSelection.getDirection() == null)
            iax = new IllegalArgumentException("getDirection() == null");

        if (iax != null) {
            dx = new DnqException(QueueMessages.INVALID_PAGE_SELECTION_0, iax);
            LogUtil.log(LOGGER, CLS, MTH, dx);
            LOGGER.logp(Level.SEVERE, CLS, MTH, String.valueOf(pageSelection));
            throw dx;
        }

        // The sort default is set here too, because parsing the boundary needs a criterion.
        if (sortCriteria == null)
            sortCriteria = ListMessagesSortCriteriaImpl.DEFAULT;

        evaluatePageSelection();
    }


    /**
     * Parses the encoded page boundary into a Boundary instance.
     * Property pageBoundary set to null if no page boundary is given by the client.
     */
    protected void evaluatePageSelection()
        throws LocException {

        final String MTH = "evaluatePageSelection";

        // The boundary text is parsed against the current sort criterion, while readMainAttribs
        // composes it per row from the sort criteria of the listing that produced it.
        if (pageSelection.getBoundarySpec() != null)
            pageBoundary = Boundary.parseBoundary(sortCriteria.getCriterion(), pageSelection.getBoundarySpec());
        else
            pageBoundary = null;
    }


    /**
     * Appends the statement builder's SQL string with a where clause expressing
     * the page boundary along the sort criteria, starting with " and " or " where ".
     * For a boundary of parts P1..Pn the clause reads
     * [P1 >= or <= ] and ((P1 after) or (P1 = and P2 after) or ... or (P1 = and ... and Pn from)).
     *
     * If no boundary has been defined, nothing is added.
     */
    protected void addBoundaryToWhereClause(StatementBuilder stmt, boolean and, String idqual)
        throws LocException {

        if (pageBoundary == null)
            return;
        StringBuilder sb = stmt.sql();
        // The operator set follows paging direction and inclusiveness; the sort order of each part
        // then picks the operator inside Comps.
        Comps cmp = (pageSelection.getDirection() == ListMessagesPageSpec.Direction.FORWARD)
                ? (pageSelection.isInclusive() ? Comps.FWD_INCL : Comps.FWD_EXCL)
                : (pageSelection.isInclusive() ? Comps.BWD_INCL : Comps.BWD_EXCL);
        if (and)
            sb.append(" and ");
        else
            sb.append(" where ");

        // With more than one part: restrict the first part in advance
        if (pageBoundary.size() > 1) {
            // The first part gets a plain range condition ahead of the OR chain. Every OR branch
            // already implies it, so it does not change the rows matched. For three non-nullable
            // parts, forward, exclusive, ascending: P1>=? and ((P1>?) or (P1=? and P2>?) or (P1=?
            // and P2=? and P3>?)).
            final Boundary.Part part = pageBoundary.getPart(0);
            CompOp op = null;
            switch (pageSelection.getDirection()) {
            case FORWARD:
                switch (part.getOrder()) {
                case ASCENDING:
                    op = CompOp.GE;
                    break;
                case DESCENDING:
                    op = CompOp.LE;
                    break;
                }
                break;
            case BACKWARD:
                switch (part.getOrder()) {
                case ASCENDING:
                    op = CompOp.LE;
                    break;
                case DESCENDING:
                    op = CompOp.GE;
                    break;
                }
                break;
            }
            addBoundaryComparison(stmt, part, op, idqual);
            sb.append(" and ");
        }

        sb.append("(");
        // Partial comparisons + final comparison
        for (int cdc = 1; cdc <= pageBoundary.size(); cdc++) {
            if (cdc > 1)
                sb.append("or");
            sb.append("(");
            for (int cdic = 0; cdic < cdc; cdic++) {
                if (cdic > 0)
                    sb.append(" and ");
                // Within a branch only the last comparison is a range test and the earlier parts
                // are equalities. Leading branches use the strict cmp.after; the final branch uses
                // cmp.from, the only place where inclusive and exclusive paging differ.
                boolean start = (cdic + 1 == cdc);
                final Boundary.Part part = pageBoundary.getPart(cdic);
                CompOp op = CompOp.EQ;
                if (start) {
                    op = (cdc < pageBoundary.size())
                                    ? cmp.after(part.getOrder()) // leading part
                                    : cmp.from(part.getOrder()); // last part
                }
                addBoundaryComparison(stmt, part, op, idqual);
            } // for cdic
            sb.append(")");
        } // for cdc
        sb.append(")");
    }

    /**
     * Nulls are treated as sorting after all values: GE and GT on a nullable column also accept
     * null, and LT against a null boundary accepts every non-null value. Each bound '?' gets its
     * parameter right after it is written, keeping marker order.
     */
    protected void addBoundaryComparison(StatementBuilder stmt, Boundary.Part part, CompOp op, String idqual) {
        StringBuilder sb = stmt.sql();
        String colname = part.getColumnName();
        if (idqual != null) {
            // Only the message ID column is qualified, as ID is the one name shared by the joined
            // tables.
            if (part.getColumn() == Boundary.SortColumn.MSGID)
                colname = idqual + colname;
        }
        switch (op) {
        case LT:
            // null boundary: any non-null value comes before
        {
            sb.append(colname);
            if (part.isNull())
                sb.append(" is not null");
            else {
                sb.append("<?");
                stmt.add(part.getParam());
            }
            break;
        }
        case LE:
            // null boundary: don't filter
        {
            if (part.isNull())
                sb.append("1=1");
            else {
                sb.append(colname).append("<=?");
                stmt.add(part.getParam());
            }
            break;
        }
        case EQ:
        {
            sb.append(colname);
            if (part.isNull())
                sb.append(" is null");
            else {
                sb.append("=?");
                stmt.add(part.getParam());
            }
            break;
        }
        case GE:
            // null values are considered to come last
        {
            if (part.isNull())
                sb.append(colname).append(" is null");
            else if (part.getColumn().isNullable()) {
                sb.append("(").append(colname).append(">=? OR ")
                        .append(colname).append(" is null").append(")");
                stmt.add(part.getParam());
            } else {
                sb.append(colname).append(">=?");
                stmt.add(part.getParam());
            }
            break;
        }
        case GT:
            // null boundary: nothing comes after
        {
            if (part.isNull())
                sb.append("0=1");
            else if (part.getColumn().isNullable()) {
                sb.append("(").append(colname).append(">? OR ")
                        .append(colname).append(" is null").append(")");
                stmt.add(part.getParam());
            } else {
                sb.append(colname).append(">?");
                stmt.add(part.getParam());
            }
            break;
        }
        default:
            throw new IllegalArgumentException("CompOp " + op);
        } // switch op
    }


    /**
     * Throws a LocException if the given filter criteria are considered to be invalid;
     * checks these conditions:
     * - collection sizes not too large,
     * - whether the filtered fields are filterable for the current purpose of the queue.
     *
     * Our filter criteria are not altered.
     */
    public void validateFilterCriteria()
        throws LocException {

        if (filterCriteria == null)
            return;

        final String MTH = "validateFilterCriteria";
        // Limits: 8 message domains and 8 local addresses; 20 message types, ids, sessions and
        // currencies. Each list entry becomes one bound '?'.
        DnqException dx;

        // Test all field sizes because we intend to build an SQL string
        if ((filterCriteria.getMessageDomain() != null)
                && (filterCriteria.getMessageDomain().size() > 8)) {
            dx = new DnqException(QueueMessages.INVALID_FILTER_CRITERION_1,
                                  new Object[]{"Message Domain"});
            LogUtil.log(LOGGER, CLS, MTH, dx);
            LOGGER.logp(Level.SEVERE, CLS, MTH, String.valueOf(filterCriteria));
            throw dx;
        }
        if ((filterCriteria.getMessageType() != null)
                && (filterCriteria.getMessageType().size() > 20)) {
            dx = new DnqException(QueueMessages.INVALID_FILTER_CRITERION_1,
                                  new Object[]{"Message Type"});
            LogUtil.log(LOGGER, CLS, MTH, dx);
            LOGGER.logp(Level.SEVERE, CLS, MTH, String.valueOf(filterCriteria));
            throw dx;
        }
        if ((filterCriteria.getMessageID() != null)
                && (filterCriteria.getMessageID().size() > 20)) {
            dx = new DnqException(QueueMessages.INVALID_FILTER_CRITERION_1,
                                  new Object[]{"Message ID"});
            LogUtil.log(LOGGER, CLS, MTH, dx);
            LOGGER.logp(Level.SEVERE, CLS, MTH, String.valueOf(filterCriteria));
            throw dx;
        }
        if ((filterCriteria.getLocalAddress() != null)
                && (filterCriteria.getLocalAddress().size() > 8)) {
            dx = new DnqException(QueueMessages.INVALID_FILTER_CRITERION_1,
                                  new Object[]{"Local Address"});
            LogUtil.log(LOGGER, CLS, MTH, dx);
            LOGGER.logp(Level.SEVERE, CLS, MTH, String.valueOf(filterCriteria));
            throw dx;
        }
        if ((filterCriteria.getSessionID() != null)
                && (filterCriteria.getSessionID().size() > 20)) {
            dx = new DnqException(QueueMessages.INVALID_FILTER_CRITERION_1,
                                  new Object[]{"Session ID"});
            LogUtil.log(LOGGER, CLS, MTH, dx);
            LOGGER.logp(Level.SEVERE, CLS, MTH, String.valueOf(filterCriteria));
            throw dx;
        }
        if ((filterCriteria.getCurrency() != null)
                && (filterCriteria.getCurrency().size() > 20)) {
            dx = new DnqException(QueueMessages.INVALID_FILTER_CRITERION_1,
                                  new Object[]{"Currency"});
            LogUtil.log(LOGGER, CLS, MTH, dx);
            LOGGER.logp(Level.SEVERE, CLS, MTH, String.valueOf(filterCriteria));
            throw dx;
        }

        // Check purpose against filtered fields
        if (queueID.getPurpose() == QueuePurpose.RETYPE) {
            // Only the first offending field is reported, checked in the order value date, amount,
            // currency.
            String invalid = null;
            if ((filterCriteria.getValueDateTime() != null) && (invalid == null))
                invalid = "Value Date";
            if ((filterCriteria.getAmount() != null) && (invalid == null))
                invalid = "Amount";
            if ((filterCriteria.getCurrency() != null) && (invalid == null))
                invalid = "Currency";
            if (invalid != null) {
                dx = new DnqException(QueueMessages.INVALID_FILTER_CRITERION_FOR_RETYPE_QUEUE_1,
                                      new Object[]{invalid});
                LogUtil.log(LOGGER, CLS, MTH, dx);
                LOGGER.logp(Level.SEVERE, CLS, MTH, String.valueOf(filterCriteria));
                throw dx;
            }
        }

        // Finally: for complex criteria, build the clause into a dummy statement
        // to test validity.
        StatementBuilder stmt = new StatementBuilder(); // thrown away later
        stmt.sql().append("select whatever from wherever WHERE 1==1"); // never executed
        // The clause is built into a throwaway statement only to run the pattern checks for
        // message type, remote address and reference, which throw LocException on bad input.
        addFilterCriteriaToWhereClause(stmt);
    }


    /**
     * Appends the statement builder's SQL string with a where clause part expressing
     * our filter criteria
     * AND ... AND ...
     * If no filter criteria have been defined, nothing is added.
     */
    protected void addFilterCriteriaToWhereClause(StatementBuilder stmt)
        throws LocException {

        if (filterCriteria == null)
            return;

        final String MTH = "addFilterCriteriaToWhereClause";
        if (LOGGER.isLoggable(Level.FINER))
            LOGGER.logp(Level.FINER, CLS, MTH, String.valueOf(filterCriteria));

        int found = 0; // indicate whether any filter criterion was added

        StringBuilder sb = stmt.sql();
        // Every clause begins with ' AND ', relying on the open WHERE from
        // addSqlCommonWhereClause. A null list skips its criterion, while an empty list adds '1=0'
        // and matches nothing.
        int reset = sb.length();
        String junc = " AND ";

        // Message Domain (IN list)
        if (filterCriteria.getMessageDomain() != null) {
            ++found;
            sb.append(" AND ");
            List<String> mdnames = filterCriteria.getMessageDomain();
            switch (mdnames.size()) {
            case 0:
                sb.append("1=0");
                break;
            case 1:
                // equality
                sb.append(MainColumns.MSGDOMAIN.name()).append("=?");
                stmt.add(new StatementBuilder.SqlParam(mdnames.get(0)));
                break;
            default:
                // IN list
                sb.append(MainColumns.MSGDOMAIN.name()).append(" in(");
                for (String mdname : mdnames) {
                    sb.append("?,");
                    stmt.add(new StatementBuilder.SqlParam(mdname));
                }
                sb.setLength(sb.length()-1); // truncate last comma
                sb.append(")");
                break;
            }
        }

        // Message Type (varying)
        if (filterCriteria.getMessageType() != null) {
            ++found;
            sb.append(" AND ");
            addMessageTypeFilterCriterion(stmt, filterCriteria.getMessageType());
        }

        // Message ID (IN list)
        if (filterCriteria.getMessageID() != null) {
            ++found;
            sb.append(" AND ");
            List<Long> mids = filterCriteria.getMessageID();
            switch (mids.size()) {
            case 0:
                sb.append("1=0");
                break;
            case 1:
                // equality
                sb.append(MainColumns.ID.name()).append("=?");
                stmt.add(new StatementBuilder.SqlParam(mids.get(0)));
                break;
            default:
                // IN list
                sb.append(MainColumns.ID.name()).append(" in(");
                for (Long mid : mids) {
                    sb.append("?,");
                    stmt.add(new StatementBuilder.SqlParam(mid));
                }
                sb.setLength(sb.length()-1); // truncate last comma
                sb.append(")");
                break;
            }
        }

        // Local Address (IN list)
        if (filterCriteria.getLocalAddress() != null) {
            ++found;
            sb.append(" AND ");
            List<String> las = filterCriteria.getLocalAddress();
            switch (las.size()) {
            case 0:
                sb.append("1=0");
                break;
            case 1:
                // equality
                sb.append(MainColumns.LOCALADDRESS.name()).append("=?");
                stmt.add(new StatementBuilder.SqlParam(las.get(0)));
                break;
            default:
                // IN list
                sb.append(MainColumns.LOCALADDRESS.name()).append(" in(");
                for (String addr : las) {
                    sb.append("?,");
                    stmt.add(new StatementBuilder.SqlParam(addr));
                }
                sb.setLength(sb.length()-1); // truncate last comma
                sb.append(")");
                break;
            }
        }

        // Remote Address (varying)
        if (filterCriteria.getRemoteAddress() != null) {
            ++found;
            sb.append(" AND ");
            addRemoteAddressFilterCriterion(stmt, filterCriteria.getRemoteAddress());
        }

        // Message Direction (enum selection)
        if (filterCriteria.getMessageDirection() != null) {
            ++found;
            sb.append(" AND ");
            addMessageDirectionFilterCriterion(stmt, filterCriteria.getMessageDirection());
        }

        // Possible Duplicate (= or not =)
        if (filterCriteria.getPossibleDuplicate() != null) {
            ++found;
            sb.append(" AND ");
            // A null POSSIBLEDUPLICATE fails both ='Y' and <>'Y', so such rows match neither
            // filter value.
            final String condition = filterCriteria.getPossibleDuplicate().booleanValue() ? "='Y'" : "<>'Y'";
            sb.append(MainColumns.POSSIBLEDUPLICATE.name()).append(condition);
        }

        // Lock state
        if (filterCriteria.getLock() != null) {
            ++found;
            sb.append(" AND ");
            switch (filterCriteria.getLock()) {
            case ANY:
                sb.append(MainColumns.LOCKUSER.name()).append(" is not null");
                break;
            case OWN:
                sb.append(MainColumns.LOCKUSER.name()).append("=?");
                // OWN compares LOCKUSER with the normalized user id, the same form LASTCHGUSER is
                // compared with below.
                stmt.add(new StatementBuilder.SqlParam(liveUserIdentity.getNormalizedUID()));
                break;
            case NONE:
                sb.append(MainColumns.LOCKUSER.name()).append(" is null");
                break;
            }
        }

        // Last changing user (compared to own id)
        if (filterCriteria.getLastChangingUser() != null) {
            ++found;
            sb.append(" AND ");
            String condition = null;
            if (filterCriteria.getLastChangingUser() == ListMessagesFilterCriteria.UserType.SELF) {
                condition = "=?";
            } else {
                condition = "<>?";
            }
            sb.append(MainColumns.LASTCHGUSER.name()).append(condition);
            stmt.add(new StatementBuilder.SqlParam(liveUserIdentity.getNormalizedUID()));
        }

        // Storage time (including bounds)
        if (filterCriteria.getStoreTime() != null) {
            ++found;
            sb.append(" AND ");
            addStoreTimeFilterCriterion(stmt, filterCriteria.getStoreTime());
        }

        // Value date (varying)
        if (filterCriteria.getValueDateTime() != null) {
            ++found;
            sb.append(" AND ");
            addValueDateTimeFilterCriterion(stmt, filterCriteria.getValueDateTime());
        }

        // Reference (varying)
        if (filterCriteria.getReference() != null) {
            ++found;
            sb.append(" AND ");
            addReferenceFilterCriterion(stmt, filterCriteria.getReference());
        }

        // DNIFIN attributes filter option (skipped entirely if none provided)
        if ((filterCriteria.getPriority() != null)
                || (filterCriteria.getSessionID() != null)
                || (filterCriteria.getAmount() != null)
                || (filterCriteria.getCurrency() != null)) {
            // The DNIFIN block is opened only when one of its four criteria is present; the count
            // it returns adds to found.
            found += addFilterCriteriaDNIFIN(stmt, " AND ");
        }

        if (found < 1)
            sb.setLength(reset);
        if (LOGGER.isLoggable(Level.FINER))
            LOGGER.logp(Level.FINER, CLS, MTH, String.valueOf(stmt));
    }


    /**
     * Adds the Message Type filter criterion to the given SQL statement builder:
     * an OR combination of exact values and wildcard patterns.
     */
    protected void addMessageTypeFilterCriterion(StatementBuilder stmt, List<String> mtlist)
        throws LocException {

        if (stmt == null) throw new NullPointerException("StatementBuilder");
        if (mtlist == null) throw new NullPointerException("EnumSet of Message Type string");

        final String MTH = "addMessageTypeFilterCriterion";
        StringBuilder sb = stmt.sql();

        if (mtlist.size() < 1) {
            sb.append("1=0"); // return empty result
            return;
        }
        // A bare '*' anywhere in the list selects all types, even next to other entries.
        if (mtlist.indexOf("*") >= 0) {
            sb.append("1=1"); // select all
            return;
        }

        List<String> mtvalues = new ArrayList<String>(mtlist.size());
        List<String> mtpatterns = new ArrayList<String>(mtlist.size());
        for (String mt : mtlist) {
            // MESSAGE_TYPE_CHECK allows letters, digits and dots with at most one '*' at the end,
            // so a pattern is a prefix match: 'MT1*' becomes LIKE 'MT1%'. An empty string passes
            // and becomes an equality test against ''.
            if (!MESSAGE_TYPE_CHECK.matcher(mt).matches()) {
                DnqException dx = new DnqException(QueueMessages.INVALID_FILTER_CRITERION_1,
                                                   new Object[]{"Message Type"});
                LogUtil.log(LOGGER, CLS, MTH, dx);
                LOGGER.logp(Level.SEVERE, CLS, MTH, String.valueOf(filterCriteria));
                throw dx;
            }
            if (mt.indexOf('*') >= 0) {
                String mtlike = mt.replace('*', '%'); // specific SQL wildcard
                mtpatterns.add(mtlike);
            } else {
                mtvalues.add(mt);
            }
        }

        // Exact values and patterns are OR'ed inside parentheses so the group ANDs correctly with
        // the other criteria.
        sb.append("(");
        boolean first = true;
        switch (mtvalues.size()) {
        case 0:
            break;
        case 1:
            first = false;
            // equality
            sb.append(MainColumns.MSGTYPE.name()).append("=?");
            stmt.add(new StatementBuilder.SqlParam(mtvalues.get(0)));
            break;
        default:
            // IN list
            first = false;
            sb.append(MainColumns.MSGTYPE.name()).append(" in(");
            for (String mt : mtvalues) {
                sb.append("?,");
                stmt.add(new StatementBuilder.SqlParam(mt));
            }
            sb.setLength(sb.length()-1); // truncate last comma
            sb.append(")");
            break;
        } // switch mtvalues.size()

        // MSGTYPE LIKE ? OR ...
        for (String mtpattern : mtpatterns) {
            if (!first)
                sb.append(" OR ");
            first = false;
            sb.append(MainColumns.MSGTYPE.name()).append(" like ?");
            stmt.add(new StatementBuilder.SqlParam(mtpattern));
        }

        if (first) { // pure corner case
            sb.append("1=0"); // return empty result
        }
        sb.append(")");
    }


    /**
     * Adds the Remote Address filter criterion to the given SQL statement builder;
     * at most one address (possibly with wildcards) is accepted.
     */
    protected void addRemoteAddressFilterCriterion(StatementBuilder stmt, List<String> ralist)
        throws LocException {

        if (stmt == null) throw new NullPointerException("StatementBuilder");
        if (ralist == null) throw new NullPointerException("EnumSet of Remote Address string");

        final String MTH = "addRemoteAddressFilterCriterion";
        StringBuilder sb = stmt.sql();

        // Only a single remote address is accepted; more than one is rejected as an invalid filter
        // criterion.
        switch (ralist.size()) {
        case 0:
            sb.append("1=0");
            break;
        case 1:
            final String raddr = ralist.get(0);
            if (raddr.length() > 0) {
                if (!REMOTE_ADDRESS_CHECK.matcher(raddr).matches()) {
                    DnqException dx = new DnqException(QueueMessages.INVALID_FILTER_CRITERION_1,
                                                       new Object[]{"Remote Address"});
                    LogUtil.log(LOGGER, CLS, MTH, dx);
                    LOGGER.logp(Level.SEVERE, CLS, MTH, String.valueOf(filterCriteria));
                    throw dx;
                }
                // REMOTEADDRESS=? or REMOTEADDRESS LIKE ?
                if (raddr.indexOf('*') >= 0) {
                    String raddrlike = raddr.replace('*', '%'); // specific SQL wildcard
                    sb.append(MainColumns.REMOTEADDRESS.name()).append(" like ?");
                    stmt.add(new StatementBuilder.SqlParam(raddrlike));
                } else {
                    // Equality
                    sb.append(MainColumns.REMOTEADDRESS.name()).append("=?");
                    stmt.add(new StatementBuilder.SqlParam(raddr));
                }
            } else {
                // Empty remote address in filter matches null & "" addresses
                sb.append("(").append(MainColumns.REMOTEADDRESS.name()).append(" is null")
                    .append(" OR ").append(MainColumns.REMOTEADDRESS.name()).append("=''")
                    .append(")");
            }
            break;
        default: {
            // more than one provided: bad request
            DnqException dx = new DnqException(QueueMessages.INVALID_FILTER_CRITERION_1,
                                               new Object[]{"Remote Address"});
            LogUtil.log(LOGGER, CLS, MTH, dx);
            LOGGER.logp(Level.SEVERE, CLS, MTH, String.valueOf(filterCriteria));
            throw dx;
        }
        } // switch ralist.size()
    }


    /**
     * Adds the Message Direction filter criterion to the given SQL statement builder.
     */
    protected void addMessageDirectionFilterCriterion(StatementBuilder stmt, EnumSet<MessageDirection> mdset) {

        if (stmt == null) throw new NullPointerException("StatementBuilder");
        if (mdset == null) throw new NullPointerException("EnumSet of MessageDirection");

        StringBuilder sb = stmt.sql();
        // DIRECTION is compared with the first letter of the enum name, and UNKNOWN is matched as
        // a null DIRECTION. A set of size 3 holds all directions.
        switch (mdset.size()) {
        case 0:
            // empty selection matches nothing
        {
            sb.append("1=0");
        }
        break;
        case 1:
            // UNKNOWN means messages without direction indicator
        {
            final MessageDirection md = mdset.iterator().next();
            if (md == MessageDirection.UNKNOWN)
                sb.append(MainColumns.DIRECTION.name()).append(" is null");
            else
                sb.append(MainColumns.DIRECTION.name()).append("='")
                        .append(md.name().charAt(0)).append("'");
        }
        break;
        case 2:
            if (mdset.contains(MessageDirection.UNKNOWN)) {
                // (DIRECTION is null OR DIRECTION='<the known direction>')
                MessageDirection md = mdset.contains(MessageDirection.SEND)
                        ? MessageDirection.SEND
                        : MessageDirection.RECEIVE;
                sb.append("(").append(MainColumns.DIRECTION.name()).append(" is null")
                    .append(" OR ").append(MainColumns.DIRECTION.name()).append("='")
                    .append(md.name().charAt(0)).append("'")
                    .append(")");
            } else {
                // send and receive cover all messages with a direction
                sb.append(MainColumns.DIRECTION.name()).append(" is not null");
            }
            break;
        case 3: // complete set
            sb.append("1=1");
            break;
        }
    }


    /**
     * Adds store time range to the given SQL statement builder,
     * including range boundaries.
     */
    protected void addStoreTimeFilterCriterion(StatementBuilder stmt, DateTimeFilterCriterion dtfc) {

        if (stmt == null) throw new NullPointerException("StatementBuilder");
        if (dtfc == null) throw new NullPointerException("DateTimeFilterCriterion");

        StringBuilder sb = stmt.sql();
        // BETWEEN includes both bounds. With no bound, isNotSet() matches nothing and otherwise
        // everything; STORETIME is never tested for null.
        if ((dtfc.getStart() != null) && (dtfc.getEnd() != null)) {
            sb.append(MainColumns.STORETIME.name())
                    .append(" between ? and ?");
            stmt.add(StatementBuilder.SqlParam.forTimestamp(dtfc.getStart()));
            stmt.add(StatementBuilder.SqlParam.forTimestamp(dtfc.getEnd()));
        } else if (dtfc.getStart() != null) {
            sb.append(MainColumns.STORETIME.name()).append(">=?");
            stmt.add(StatementBuilder.SqlParam.forTimestamp(dtfc.getStart()));
        } else if (dtfc.getEnd() != null) {
            sb.append(MainColumns.STORETIME.name()).append("<=?");
            stmt.add(StatementBuilder.SqlParam.forTimestamp(dtfc.getEnd()));
        } else if (dtfc.isNotSet()) {
            sb.append("1=0"); // match no messages
        } else {
            sb.append("1=1");
        }
    }


    /**
     * Adds value date range to the given SQL statement builder,
     * including range boundaries.
     */
    protected void addValueDateTimeFilterCriterion(StatementBuilder stmt, DateTimeFilterCriterion dtfc) {

        if (stmt == null) throw new NullPointerException("StatementBuilder");
        if (dtfc == null) throw new NullPointerException("DateTimeFilterCriterion");

        // Query template: DNIFIN and DNIFUNDS messages whose value date matches the condition
        // "((MSGDOMAIN='DNIFIN' AND ID in
        //          (select ID from DNQE_ME_DNIFIN where VALUEDATE@condition@))
        // OR (MSGDOMAIN='DNIFUNDS' AND ID in
        //          (select ID from DNQE_ME_DNIFUNDS where VALUEDATE@condition@)))"
        final String placeholder = "@condition@";
        // Only DNIFIN and DNIFUNDS messages can match a value-date filter; messages of other
        // domains drop out even when no bound is given.
        StringBuilder ct = new StringBuilder(200);
        ct.append("((").append(MainColumns.MSGDOMAIN.name()).append("='").append(MessageDomains.DNIFIN.name()).append("' AND ")
                .append(MainColumns.ID.name()).append(" in (select ID from ").append(merSchema).append(".DNQE_ME_DNIFIN where ")
                .append(DNIFINColumns.VALUEDATE.name()).append(placeholder)
                .append(")) OR (")
                .append(MainColumns.MSGDOMAIN.name()).append("='").append(MessageDomains.DNIFUNDS.name()).append("' AND ")
                .append(MainColumns.ID.name()).append(" in (select ID from ").append(merSchema).append(".DNQE_ME_DNIFUNDS where ")
                .append(DNIFUNDSColumns.VALUEDATE.name()).append(placeholder)
                .append(")))");
        final String clausetmpl = ct.toString();

        // fill in the condition and parameters (once per subselect)
        StringBuilder sb = stmt.sql();
        if ((dtfc.getStart() != null) && (dtfc.getEnd() != null)) {
            String condition = " between ? and ?";
            sb.append(clausetmpl.replace(placeholder, condition));
            StatementBuilder.SqlParam start = StatementBuilder.SqlParam.forDate(dtfc.getStart());
            StatementBuilder.SqlParam end = StatementBuilder.SqlParam.forDate(dtfc.getEnd());
            // The template holds the condition twice, once per subselect, so the parameters are
            // added twice in marker order: start, end, start, end.
            stmt.add(start);
            stmt.add(end);
            stmt.add(start);
            stmt.add(end);
        } else if (dtfc.getStart() != null) {
            String condition = ">=?";
            sb.append(clausetmpl.replace(placeholder, condition));
            StatementBuilder.SqlParam start = StatementBuilder.SqlParam.forDate(dtfc.getStart());
            stmt.add(start);
            stmt.add(start);
        } else if (dtfc.getEnd() != null) {
            String condition = "<=?";
            sb.append(clausetmpl.replace(placeholder, condition));
            StatementBuilder.SqlParam end = StatementBuilder.SqlParam.forDate(dtfc.getEnd());
            stmt.add(end);
            stmt.add(end);
        } else if (dtfc.isNotSet()) {
            String condition = " is null";
            sb.append(clausetmpl.replace(placeholder, condition));
        } else {
            String condition = " is not null";
            sb.append(clausetmpl.replace(placeholder, condition));
        }
    }


    /**
     * Adds a reference filter condition to the given SQL statement builder.
     * The reference is compared with the DNIFIN application reference, the DNIFUNDS
     * order reference and the DNIENI case id.
     * An empty reference matches messages without a (non-empty) reference,
     * "\0\0\0\0" matches messages whose reference is null, "*" matches all messages.
     * Other references may contain '*' as wildcard.
     */
    protected void addReferenceFilterCriterion(StatementBuilder stmt, String reference)
        throws LocException {

        if (stmt == null) throw new NullPointerException("StatementBuilder");
        if (reference == null) throw new NullPointerException("reference");

        final String MTH = "addReferenceFilterCriterion";
        StringBuilder sb = stmt.sql();

        StatementBuilder.SqlParam param = null;
        if (reference.length() < 1) {
            // Empty: messages of other domains, or with null or empty reference
            sb.append("(").append(MainColumns.MSGDOMAIN.name()).append(" not in ('")
                    .append(MessageDomains.DNIFIN.name()).append("','")
                    .append(MessageDomains.DNIFUNDS.name()).append("','")
                    .append(MessageDomains.DNIENI.name()).append("') OR (")
                    .append(MainColumns.ID.name()).append(" in (select ")
                    .append(DNIFINColumns.ID.name()).append(" from ").append(merSchema).append(".DNQE_ME_DNIFIN where ")
                    .append(DNIFINColumns.APPLREFERENCE.name()).append(" is null OR ")
                    .append(DNIFINColumns.APPLREFERENCE.name()).append("=''")
                    .append(" UNION select ")
                    .append(DNIFUNDSColumns.ID.name()).append(" from ").append(merSchema).append(".DNQE_ME_DNIFUNDS where ")
                    .append(DNIFUNDSColumns.ORDERREFERENCE.name()).append(" is null OR ")
                    .append(DNIFUNDSColumns.ORDERREFERENCE.name()).append("=''")
                    .append(" UNION select ")
                    .append(DNIENIColumns.ID.name()).append(" from ").append(merSchema).append(".DNQE_ME_DNIENI where ")
                    .append(DNIENIColumns.CASEID.name()).append(" is null OR ")
                    .append(DNIENIColumns.CASEID.name()).append("=''")
                    .append(")))");
        } else if ("\0\0\0\0".equals(reference)) {
            // Messages of other domains, or with null reference
            sb.append("(").append(MainColumns.MSGDOMAIN.name()).append(" not in ('")
                    .append(MessageDomains.DNIFIN.name()).append("','")
                    .append(MessageDomains.DNIFUNDS.name()).append("','")
                    .append(MessageDomains.DNIENI.name()).append("') OR (")
                    .append(MainColumns.ID.name()).append(" in (select ")
                    .append(DNIFINColumns.ID.name()).append(" from ").append(merSchema).append(".DNQE_ME_DNIFIN where ")
                    .append(DNIFINColumns.APPLREFERENCE.name()).append(" is null")
                    .append(" UNION select ")
                    .append(DNIFUNDSColumns.ID.name()).append(" from ").append(merSchema).append(".DNQE_ME_DNIFUNDS where ")
                    .append(DNIFUNDSColumns.ORDERREFERENCE.name()).append(" is null")
                    .append(" UNION select ")
                    .append(DNIENIColumns.ID.name()).append(" from ").append(merSchema).append(".DNQE_ME_DNIENI where ")
                    .append(DNIENIColumns.CASEID.name()).append(" is null")
                    .append(")))");
        } else if ("*".equals(reference)) {
            // select all
            sb.append("1=1");
        } else {
            // Non-empty means references present (possibly with wildcards)
            if (!REFERENCE_CHECK.matcher(reference).matches()) {
                DnqException dx = new DnqException(QueueMessages.INVALID_FILTER_CRITERION_1,
                                                   new Object[]{"Reference"});
                LogUtil.log(LOGGER, CLS, MTH, dx);
                LOGGER.logp(Level.SEVERE, CLS, MTH, String.valueOf(filterCriteria));
                throw dx;
            }
            // ID in (select ID from DNIFIN where Ref cmp UNION ... DNIFUNDS ... UNION ... DNIENI ...)
            // using "like ?" when filtering with '*', "=?" otherwise
            String cmp = null;
            if (reference.indexOf('*') >= 0) {
                cmp = " like ?";
                param = new StatementBuilder.SqlParam(reference.replace('*', '%')); // specific SQL wildcard
            } else {
                cmp = "=?";
                param = new StatementBuilder.SqlParam(reference);
            }
            sb.append(MainColumns.ID.name()).append(" in (select ")
                    .append(DNIFINColumns.ID.name()).append(" from ").append(merSchema).append(".DNQE_ME_DNIFIN where ")
                    .append(DNIFINColumns.APPLREFERENCE.name()).append(cmp)
                    .append(" UNION select ").append(DNIFUNDSColumns.ID.name()).append(" from ").append(merSchema).append(".DNQE_ME_DNIFUNDS where ")
                    .append(DNIFUNDSColumns.ORDERREFERENCE.name()).append(cmp)
                    .append(" UNION select ").append(DNIENIColumns.ID.name()).append(" from ").append(merSchema).append(".DNQE_ME_DNIENI where ")
                    .append(DNIENIColumns.CASEID.name()).append(cmp)
                    .append(")");
            // The same parameter is bound three times, once for each subselect of the UNION.
            stmt.add(param);
            stmt.add(param);
            stmt.add(param);
        }
    }


    /**
     * Adds DNIFIN specific filter criteria to the given SQL statement builder
     * and returns the number of criteria added.
     * Nothing is added if no DNIFIN criterion is provided.
     */
    protected int addFilterCriteriaDNIFIN(StatementBuilder stmt, String junc) {

        if (filterCriteria == null)
            return 0;

        final String MTH = "addFilterCriteriaDNIFIN";

        int found = 0; // indicate whether any DNIFIN attribute was found

        // junc (MSGDOMAIN='DNIFIN' AND ID in (select ID from DNQE_ME_DNIFIN where ...))
        StringBuilder sb = stmt.sql();
        // reset marks where the opening ' AND (MSGDOMAIN='DNIFIN' AND ID in (...' begins, so it
        // can be removed whole when no criterion is added.
        int reset = sb.length();
        sb.append(junc).append("(").append(MainColumns.MSGDOMAIN.name()).append("='")
                .append(MessageDomains.DNIFIN.name()).append("' AND ")
                .append(MainColumns.ID.name()).append(" in (select ID from ")
                .append(merSchema).append(".DNQE_ME_DNIFIN where ");

        // first keeps junc out before the first condition; later conditions are joined with junc.
        boolean first = true;

        // Priority (IN list)
        if (filterCriteria.getPriority() != null) {
            ++found;
            if (!first)
                sb.append(junc);
            first = false;
            EnumSet<ListMessagesFilterCriteria.Priority> prios = filterCriteria.getPriority();
            switch (prios.size()) {
            case 0:
                sb.append("1=0");
                break;
            case 1: {
                // equality
                ListMessagesFilterCriteria.Priority prio = prios.iterator().next();
                sb.append(DNIFINColumns.PRIORITY.name()).append("=?");
                // PRIORITY is compared with the first letter of the Priority name.
                stmt.add(new StatementBuilder.SqlParam(String.valueOf(prio.name().charAt(0))));
                break;
            }
            default:
                // IN list
                sb.append(DNIFINColumns.PRIORITY.name()).append(" in(");
                for (ListMessagesFilterCriteria.Priority prio : prios) {
                    sb.append("?,");
                    stmt.add(new StatementBuilder.SqlParam(String.valueOf(prio.name().charAt(0))));
                }
                sb.setLength(sb.length()-1); // truncate last comma
                sb.append(")");
                break;
            }
        }

        // Session ID (IN list)
        if (filterCriteria.getSessionID() != null) {
            ++found;
            if (!first)
                sb.append(junc);
            first = false;
            List<Integer> sessions = filterCriteria.getSessionID();
            switch (sessions.size()) {
            case 0:
                sb.append("1=0");
                break;
            case 1:
                // equality
                sb.append(DNIFINColumns.SESSION.name()).append("=?");
                stmt.add(new StatementBuilder.SqlParam(sessions.get(0)));
                break;
            default:
                // IN list
                sb.append(DNIFINColumns.SESSION.name()).append(" in(");
                for (Integer sess : sessions) {
                    sb.append("?,");
                    stmt.add(new StatementBuilder.SqlParam(sess));
                }
                sb.setLength(sb.length()-1); // truncate last comma
                sb.append(")");
                break;
            }
        }

        // Currency (IN list)
        if (filterCriteria.getCurrency() != null) {
            ++found;
            if (!first)
                sb.append(junc);
            first = false;
            List<String> currs = filterCriteria.getCurrency();
            switch (currs.size()) {
            case 0:
                sb.append("1=0");
                break;
            case 1:
                // equality
                sb.append(DNIFINColumns.CURRENCY.name()).append("=?");
                stmt.add(new StatementBuilder.SqlParam(currs.get(0)));
                break;
            default:
                // IN list
                sb.append(DNIFINColumns.CURRENCY.name()).append(" in(");
                for (String curr : currs) {
                    sb.append("?,");
                    stmt.add(new StatementBuilder.SqlParam(curr));
                }
                sb.setLength(sb.length()-1); // truncate last comma
                sb.append(")");
                break;
            }
        }

        // Amount filter (including bounds)
        if (filterCriteria.getAmount() != null) {
            ++found;
            if (!first)
                sb.append(junc);
            first = false;
            AmountFilterCriterion afc = filterCriteria.getAmount();
            if ((afc.getLowest() != null) && (afc.getHighest() != null)) {
                // compareTo ignores scale, so 10.0 and 10.00 count as equal and yield a single
                // '=?'.
                if (afc.getLowest().compareTo(afc.getHighest()) == 0) {
                    sb.append(DNIFINColumns.AMOUNT.name()).append("=?");
                    stmt.add(new StatementBuilder.SqlParam(afc.getLowest()));
                } else {
                    sb.append(DNIFINColumns.AMOUNT.name()).append(" between ? and ?");
                    stmt.add(new StatementBuilder.SqlParam(afc.getLowest()));
                    stmt.add(new StatementBuilder.SqlParam(afc.getHighest()));
                }
            } else if (afc.getLowest() != null) {
                sb.append(DNIFINColumns.AMOUNT.name()).append(">=?");
                stmt.add(new StatementBuilder.SqlParam(afc.getLowest()));
            } else if (afc.getHighest() != null) {
                sb.append(DNIFINColumns.AMOUNT.name()).append("<=?");
                stmt.add(new StatementBuilder.SqlParam(afc.getHighest()));
            } else if (afc.isNotSet()) {
                sb.append(DNIFINColumns.AMOUNT.name()).append(" is null");
            } else {
                sb.append(DNIFINColumns.AMOUNT.name()).append(" is not null");
            }
        }


        // Closes the subselect and the group opened at the start.
        sb.append("))");
        if (found < 1)
            sb.setLength(reset);
        return found;
    }
}
