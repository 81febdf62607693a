package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageModelObject;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.queue.FindMessageCriteria;
import com.ibm.dnq.queue.FindMessageResultItem;
import com.ibm.dnq.queue.impl.db2.DbHandler;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.MessageSecFilter;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.util.DnqException;
import com.ibm.dnq.util.RoutingStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Clerk for finding messages by a {@link FindMessageCriteria}.
 */
public class FindMessagesClerk
  extends ClerkBase
  {
  //==============================================================================================
  // CONSTANTS
  //==============================================================================================
  private static final String CLS = FindMessagesClerk.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  /** Allowed characters for Reference search. */
  public static final Pattern REFERENCE_CHECK = Pattern.compile("[a-zA-Z0-9* /,\\-]+");

  /** Columns selected by the main query, in select order. */
  public enum MainColumns
    {
    /** Queue name */
    QUEUE,
    /** Queue type char */
    QUEUETYPE,
    /** Message identifier */
    ID,
    /** Message domain */
    MSGDOMAIN,
    /** Message type */
    MSGTYPE,
    /** Local address */
    LOCALADDRESS,
    /** Routing status */
    ROUTINGREQ;

    /**
     * Column index in the result set of the main query.
     * Note: JDBC indexes are 1-based!
     */
    public final int index()
      { return ordinal() + 1; }
    }

  //==============================================================================================
  // NESTED TYPES
  //==============================================================================================
  /**
   * Message model object with additional data of a find result.
   */
  protected static class ResultItem
    extends MessageModelObject
    implements FindMessageResultItem
    {
    /* fields */
    /** Set by {@link FindMessagesClerk#findMessages} */
    protected boolean accessible;
    /** Set on construction */
    protected final boolean enroute;
    /** Set by {@link FindMessagesClerk#loadReferences} */
    protected String reference;

    /**
     * Instantiates a new Result Item;
     * -- to be called from {@link FindMessagesClerk#readFoundItem}.
     */
    public ResultItem(
        final QueueMO qmo,
        final MessageID id,
        final MessageDomainMO mdmo,
        final MessageTypeID mtid,
        final MessageAddressID laid,
        final boolean enroute)
      {
      super(qmo, id, mdmo, mtid, laid);
      this.enroute = enroute;
      }

    @Override
    public final boolean isAccessible()
      { return this.accessible; }

    @Override
    public final boolean isEnRoute()
      { return this.enroute; }

    @Override
    public final String getReference()
      { return this.reference; }

    /**
     * Sets the flag indicating whether the Message is considered accessible.
     *
     * @param acc the new accessibility flag
     */
    public final void setAccessible(final boolean acc)
      { this.accessible = acc; }

    /**
     * Sets the reference of the message.
     *
     * @param ref the new reference
     */
    public final void setReference(final String ref)
      { this.reference = ref; }

    } // ResultItem

  //==============================================================================================
  // FIELDS
  //==============================================================================================
  /** To be set via {@link #provideQueueTopo}. */
  protected QueueTopo queueTopology;
  /** To be set via {@link #provideFindCriteria}. */
  protected FindMessageCriteria fmCriteria;

  /** To be set on enter to findMessages, according to method parameter */
  protected int maxHits;

  /**
   * Statement finding the messages;
   * -- to be set by {@link #buildSqlStatements}.
   */
  protected StatementBuilder sqlFindMessages;

  /**
   * Statement reading the references from the FIN/Funds/ENI tables;
   * -- to be set by {@link #buildSqlStatements}.
   */
  protected String sqlReadReferences_3x6;

  //==============================================================================================
  // CONSTRUCTOR
  //==============================================================================================

  /**
   * Instantiates a new Find-Message Clerk.
   *
   * @param oumo          the OrganizationalUnit
   * @param qsf           the (User-bounded) QueueSecFilter
   * @param luid          the current UserId
   */
  public FindMessagesClerk(
      final OrgUnitMO oumo,
      final QueueSecFilter qsf,
      final QcLiveUserIdent luid)
    {
    super(oumo, qsf, luid);
    }

  //==============================================================================================
  // METHODS
  //==============================================================================================
  /**
   * Provides the queue topology.
   *
   * @param qt            the QueueTopo
   */
  public void provideQueueTopo(final QueueTopo qt)
    {
    this.queueTopology = qt;
    }

  /**
   * Provides the criteria for finding messages.
   *
   * @param fmc            the Criteria for finding messages.
   */
  public void provideFindCriteria(final FindMessageCriteria fmc)
    {
    this.fmCriteria = fmc;
    }

  /**
   * Checks that all required members have been provided.
   *
   * @throws IllegalStateException if there are missing fields
   */
  public void assertReady()
  throws IllegalStateException
    {
    if (this.queueTopology == null)
      throw new IllegalStateException("QueueTopo is missing");
    if (this.fmCriteria == null)
      throw new IllegalStateException("FindMessageCriteria is missing");
    } // assertReady

  /**
   * Finds the single match for the specified Criteria, if any.
   * <p>
   * Essentially calls {@link #findMessages} with parameter count = 2.
   *
   * @param qsec          the security action to perform on the Queue; never null
   * @param msec          the security action to perform on the Message; never null
   *
   * @return the matching Message if any, else null.
   *
   * @throws NullPointerException     if a security parameter is null
   * @throws IllegalStateException if the fields of this object are not all initialized
   *
   * @throws LocException if a DB error occurs, if the criteria are invalid,
   *  or if there is more than 1 matching message
   */
  public final FindMessageResultItem findMessage(
      final Action qsec,
      final Action msec)
  throws LocException
    {
    final String MTH = "findMessage";

    final Set<FindMessageResultItem> candidates;
    // Asking for two rows is enough to tell "unique" from "not unique" without reading further
    // matches. Which two rows come back is not ordered.
    candidates = this.findMessages(2, qsec, msec); // -> may throw LocException

    final FindMessageResultItem ret;
    switch (candidates.size())
      {
      // Only a size of 2 can reach this case, because findMessages is limited to that count.
      default:
        {
        final DnqException dx = new DnqException(
          QueueMessages.FIND_MATCH_NOT_UNIQUE_0);
        LogUtil.log(LOGGER, CLS, MTH, dx);
        throw dx;
        }

      case 0:
        ret = null;
        break;
      case 1:
        ret = candidates.iterator().next(); // -> 'The' element
        break;
      } // switch

    return ret;
    } // findMessage

  /**
   * Gets messages fulfilling the {@link FindMessageCriteria}.
   * <p>
   * The sequence of steps as follows:
   * <ol><li>Validate the input: specified Criteria plus count plus 2 Actions</li>
   * <li>Read the messages (max count records)</li>
   * <li>Read the references from other tables</li>
   * <li>Build &amp; return the Set of results, each flagged as accessible or not</li></ol>
   *
   * @param count         the max number of result items, a positive integer
   * @param qsec          the specific security action to perform on the Queue; never null
   * @param msec          the specific security action to perform on the Message; never null
   *
   * @return the matches in query order; may be empty, but never null.
   *
   * @throws NullPointerException     if a security parameter is null
   * @throws IllegalArgumentException if count &lt; 1
   * @throws IllegalStateException if the fields of this object are not all initialized
   * @throws LocException if a DB error occurs, or if the criteria are invalid
   */
  public Set<FindMessageResultItem> findMessages(
      final int count,
      final Action qsec,
      final Action msec)
  throws LocException
    {
    //[Step 0: Preparations]
    // (1) Validate method parameters
   if (count < 1)
      throw new IllegalArgumentException("count=" + count + " < 1");
    // The parameters are checked before assertReady, so a null action is reported even when the
    // clerk is not ready.
    if (qsec == null)
      throw new NullPointerException("security.Action for queue");
    if (msec == null)
      throw new NullPointerException("security.Action for message");

    // (2) Supplementary validation
    this.assertReady();
      // -> throw "IllegalStateException"

    //[Step 1: Prepare SQL Statement]
    this.validateFindCriteria(); // -> may throw LocException

    final String MTH = "findMessages"; // for logging
    // Must be set before buildSqlStatements, which writes it into the FETCH FIRST clause, and
    // before the list below is sized with it.
    this.maxHits = count;

    // Build Statement:
    final boolean possible = this.buildSqlStatements();
      // -> may throw LocException

    if (!possible)
      { // NON-error shortcut: return w/o DB access
      if (LOGGER.isLoggable(Level.FINER))
        LOGGER.logp(Level.FINER, CLS, MTH,
          "match impossible");
      // A new, empty and modifiable set, consistent with the never-null contract.
      return new LinkedHashSet<FindMessageResultItem>();
      }

    //[Step 2: Read messages and references]

    final List<ResultItem> hits = new ArrayList<ResultItem>(this.maxHits);
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
      {
      conn = DbHandler.getReadOnlyConnection(); // -> LocException
      if (LOGGER.isLoggable(Level.FINE))
        LOGGER.logp(Level.FINE, CLS, MTH,
          String.valueOf(this.sqlFindMessages));
      ps = conn.prepareStatement(this.sqlFindMessages.sql().toString());
      this.sqlFindMessages.provideParams(ps);

      rs = ps.executeQuery();
      while (rs.next())
        {
        // An unknown queue or queue type in any row throws a LocException, which fails the whole
        // search and rolls back the connection below.
        final ResultItem item = this.readFoundItem(rs);
        // item is non-null; otherwise readFoundItem would have thrown.
        hits.add(item);
        } // while ResultSet

      // The message rows are committed before the reference reads, which commit per batch on the
      // same connection.
      conn.commit();

      this.loadReferences(conn, hits); // -> throws LocEx
      }
    catch (final SQLException e)
      {
      // Rolls back before the exception leaves; the finally block then only ensures the connection
      // is closed.
      DbHandler.rollbackAndCloseConnection(conn);
      throw logDbAccErr(LOGGER, CLS, MTH, e);
      }
    catch (final LocException lx)
      {
      DbHandler.rollbackAndCloseConnection(conn);
      throw lx;
      }
    finally
      { // Close objects in reverse order of creation:
      this.cleanup(rs, ps);
      DbHandler.ensureToCloseConnection(conn);
      }

    //[Step 3: Flag accessibility]

    if (LOGGER.isLoggable(Level.FINEST))
      LOGGER.logp(Level.FINEST, CLS, MTH,
        String.valueOf(hits));

    // LinkedHashSet keeps the query order of the hits, as the contract promises.
    final Set<FindMessageResultItem> result = new LinkedHashSet<FindMessageResultItem>();
    {
    final MessageSecFilter msf = this.queSecurityFilter.getMessageSecFilter();
    for (final ResultItem ri : hits)
      { // Visit all match candidates; every one is kept
      // An item is accessible only if both the queue action and the message action are allowed.
      // The message filter is consulted only when the queue check passes. Inaccessible items are
      // still returned, flagged false.
      final boolean allowed = this.queSecurityFilter.isAllowed(
            ri.getQueueMO(), EnumSet.of(qsec))
          && msf.isAllowed(ri, EnumSet.of(msec));
      ri.setAccessible(allowed);

      result.add(ri);
      }
    }

    if (LOGGER.isLoggable(Level.FINER))
      LOGGER.logp(Level.FINER, CLS, MTH,
        String.valueOf(result));

    return result;
    } // findMessages

  /**
   * Reads ONE result item from the current row of the passed ResultSet.
   *
   * @throws LocException if a DB access error occurs,
   *  or if the queue or queue type of the row is unknown
   */
  protected ResultItem readFoundItem(final ResultSet rs)
  throws LocException
    {
    final String MTH = "readFoundItem";

    // (1) Get data
    // (1a) String
    final String quename;
    final String quetype;
    final String msgdom;
    final String msgtype;
    final String laddr;
    final String roureq;

    // (1b) long
    final long msgid;
    try
      {
      quename = rs.getString(MainColumns.QUEUE.index());
      quetype = rs.getString(MainColumns.QUEUETYPE.index());
      msgid   = rs.getLong(MainColumns.ID.index());
      msgdom  = rs.getString(MainColumns.MSGDOMAIN.index());
      msgtype = rs.getString(MainColumns.MSGTYPE.index());
      laddr   = rs.getString(MainColumns.LOCALADDRESS.index());
      roureq  = rs.getString(MainColumns.ROUTINGREQ.index());
      }
    catch (final SQLException e)
      {
      throw logDbAccErr(LOGGER, CLS, MTH, e);
      }

    // (2) Create the IDs
    final MessageID mid = ModelBuilder.ID.getMessageID(msgid);
    final MessageDomainID mdid = ModelBuilder.ID.getMessageDomainID(msgdom);
    // The message type is trimmed before the ID is built. A null column value would throw
    // NullPointerException here.
    final MessageTypeID mtid = ModelBuilder.ID.getMessageTypeID(msgtype.trim());
    final MessageAddressID laid = ModelBuilder.ID.getMessageAddressID(laddr);

    // Any status other than ROUTING_NONE, including a null column value, counts as en route.
    final boolean enroute = !RoutingStatus.ROUTING_NONE.getKey().equals(roureq);

    // (3) Validate the superior objects
    // 3a) Queue
    final QueueMO mqmo = this.queueTopology.getQueueByNameOrNot(
      this.organizationalUnit.getID(), quename);
    if (mqmo == null)
      {
      final DnqException dx = new DnqException(QueueMessages.QUEUE_NOT_CONFIGURED_2,
        new Object[] { quename, this.organizationalUnit.getID().getName() });
      LogUtil.log(LOGGER, CLS, MTH, dx);
      throw dx;
      }
    // Only the first character of the type column is used. A null value, or an empty one, throws
    // before the type is checked.
    final QueueType qt = QueueType.get(quetype.charAt(0));
    if (qt == null)
      {
      final DnqException dx = new DnqException(QueueMessages.UNKNOWN_QUEUE_TYPE_1,
        new Object[] { quetype });
      LogUtil.log(LOGGER, CLS, MTH, dx);
      throw dx;
      }
    final QueueMO qmo;
    if (qt == QueueType.MAIN)
      {
      qmo = mqmo;
      }
    else
      { // sub queue of the configured main queue
      // Sub-queue rows carry the main queue's name, so the sub-queue ID is rebuilt from that name
      // and purpose with the row's own type.
      final QueueID qid = ModelBuilder.ID.getQueueID(
          mqmo.getID().getName(), qt, mqmo.getID().getPurpose());
      qmo = ModelBuilder.MO.getQueueMO(mqmo.getOrgUnitMO(), qid);
      }

    // 3b) MessageDomain
    final MessageDomainMO mdmo = ModelBuilder.MO.getMessageDomainMO(mdid);

    // (4) Build the item
    final ResultItem result = new ResultItem(
        qmo, mid, mdmo, mtid, laid, enroute);

    if (LOGGER.isLoggable(Level.FINER))
      LOGGER.logp(Level.FINER, CLS, MTH,
        String.valueOf(result));

    return result;
    } // readFoundItem

  /**
   * Reads the references of the found messages from the FIN, Funds and ENI tables,
   * in batches of 6 message IDs, and sets them on the items.
   *
   * @param conn               required for the JDBC operation
   * @param hits               the items to add the references to;
   *  items without a reference get null.
   *
   * @throws LocException in case of a DB access error
   */
  protected void loadReferences(
      final Connection conn,
      final List<ResultItem> hits)
  throws LocException
    {
    final String MTH = "loadReferences";
    final Map<Long, String> id2ref = new HashMap<Long, String>();

    PreparedStatement ps = null;
    ResultSet rs = null;
    try
      {
      // Must equal the number of placeholders in the IN list built in buildSqlStatements; changing
      // one without the other misbinds or leaves parameters unset.
      final int batchsize = 6;
      ps = conn.prepareStatement(this.sqlReadReferences_3x6);
      LOGGER.logp(Level.FINER, CLS, MTH,
        this.sqlReadReferences_3x6);

      int batchstart = 0;
      while (batchstart < hits.size())
        {
        for (int i = 0; i < batchsize; i++)
          {
          // The statement always has six placeholders per table, so a short last batch repeats the
          // last item's ID instead of leaving parameters unbound. With 8 hits, the second batch
          // binds positions 6, 7, 7, 7, 7, 7. Repeated IDs in an IN list do not change the result.
          int pos = batchstart + i;
          if (pos >= hits.size())
            pos = hits.size() - 1;
          final long numeral = hits.get(pos).getID().getNumeral();
          // ^ Always 6 param values (no dummies, just repeat the last one)
          if (LOGGER.isLoggable(Level.FINER))
            LOGGER.logp(Level.FINER, CLS, MTH,
              String.valueOf(numeral));
          // JDBC parameter indexes are 1-based
          ps.setLong(i + 1                , numeral); // 1..6
          // Offsets 6 and 12 address the IN lists of the second and third subselects. This only
          // works while the union in buildSqlStatements keeps three subselects of exactly six
          // placeholders each, in that order.
          ps.setLong(i + 1 + (batchsize  ), numeral); // 7..12
          ps.setLong(i + 1 + (batchsize*2), numeral); // 13..18
          } // for

        // Execute once per batch of up to 6 items:
        rs = ps.executeQuery();

        while (rs.next())
          {
          // UNION removes only identical rows. If one ID has a reference in more than one table,
          // the row read last overwrites the earlier one in the map.
          final long id = rs.getLong(1);
          final String ref = rs.getString(2);
          id2ref.put(id, ref);
          }
        // Closed here because rs is reassigned on every batch. The finally block only closes the
        // ResultSet of the last batch.
        rs.close();
        conn.commit();
        // The loop ends once batchstart passes the last index. An empty hits list never executes
        // the query.
        batchstart += batchsize;
        } // while batchstart
      } // try
    catch (final SQLException e)
      {
      throw logDbAccErr(LOGGER, CLS, MTH, e);
      }
    finally
      {
      // Close ResultSet / Statement in reverse order of creation:
      this.cleanup(rs, ps);
      }

    // IDs with no row in any of the three tables map to null, so their reference stays null.
    for (final ResultItem item : hits)
      {
      final String ref = id2ref.get(item.getID().getNumeral());
      // the ref may be null here
      item.setReference(ref);
      }
    } // loadReferences

  /**
   * Validates the {@link FindMessageCriteria}: exactly one criterion must be set,
   * and a reference must match {@link #REFERENCE_CHECK}.
   * <p>
   * Shortcuts if {@code fmCriteria} is null.
   *
   * @throws LocException if the criteria are invalid
   */
  public void validateFindCriteria()
    throws LocException
    {
    // Through findMessages this is never null, because assertReady runs first.
    if (this.fmCriteria == null)
      return; // Short cut!

    final String MTH = "validateFindCriteria";
    int count = 0;

    if (this.fmCriteria.getMessageID() != null)
      count++;
    // Counted as a criterion whenever it is non-null, so an empty string also takes part in the
    // regex check and fails it.
    if (this.fmCriteria.getReference() != null)
      {
      count++;
      // Basic reg expression check
      if (!REFERENCE_CHECK.matcher(this.fmCriteria.getReference()).matches())
        {
        // Example: "AB-12*" passes the check; "AB_12" fails on the underscore.
        final DnqException dx = new DnqException(
          QueueMessages.INVALID_FIND_CRITERION_1, new Object[] { "Reference" });
        LogUtil.log(LOGGER, CLS, MTH, dx);
        LOGGER.logp(Level.SEVERE, CLS, "validateFindCriteria",
            this.fmCriteria.getReference());
        throw dx;
        }
      }

    // Finalize -- 1 (not more not less)
    if (count != 1)
      {
      // Zero criteria or both criteria are rejected; exactly one of message ID or reference must
      // be given.
      final DnqException dx = new DnqException(
        QueueMessages.INVALID_NUMBER_OF_FIND_CRITERIA_1, new Object[] { String.valueOf(count) });
      LogUtil.log(LOGGER, CLS, MTH, dx);
      throw dx;
      }
    } // validateFindCriteria

  /**
   * Initializes the Statements.
   * To be called for each retrieval.
   *
   * @return false iff match impossible, see {@link #addFindCriteriaToWhereClause}
   * @throws LocException
   */
  protected boolean buildSqlStatements()
    throws LocException
    {
    final String MTH = "buildSqlStatements";

    // (1) sqlFindMessages
    // with Criteria:
    final StatementBuilder stmt = new StatementBuilder();
    StringBuilder sb = stmt.sql();
    sb.append("SELECT ");
    for (final MainColumns col : MainColumns.values())
      sb.append(col.name()).append(',');
    // Drops the comma after the last column. Select order follows the MainColumns declaration,
    // which index() relies on.
    sb.setLength(sb.length()-1); // ignore last ','
    // Template queues are excluded from every search.
    sb.append(" from ").append(this.merSchema)
      .append(".DNQE_MESSAGES")
      .append(" where OU=?")
      .append(" and QUEUETYPE<>'")
      .append(QueueType.TEMPLATE.getTypeChar())
      .append("'");
    // The org unit parameter is added first so that it binds to the first placeholder, ahead of
    // any criteria parameters.
    stmt.add(new StatementBuilder.SqlParam(
      this.organizationalUnit.getID().getName()));

    // Add the criteria: (MessageID, Reference)
    // -> LocException
    final boolean possible = this.addFindCriteriaToWhereClause(stmt);

    if (!possible)
      { // NON-Error Shortcut: omit unneeded reference statement
      if (LOGGER.isLoggable(Level.FINE))
        LOGGER.logp(Level.FINE, CLS, MTH,
          "[sqlFindMessages] criteria impossible to match");
      return false;
      }

    // Limit to maxHits; no ordering is requested
    sb.append(" FETCH FIRST ").append(this.maxHits).append(" ROWS ONLY")
      .append(" FOR READ ONLY WITH UR");

    // Only set when a match is possible. On the impossible path, the fields from a previous call
    // stay as they were.
    this.sqlFindMessages = stmt;

    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.logp(Level.FINE, CLS, MTH,
        "[sqlFindMessages] " + this.sqlFindMessages);

    // (2) sqlReadReferences_3x6
    // reads from the 3 FIN/Funds/ENI tables, 6 IDs each
    String where = " where ID in (?,?,?,?,?,?)";
    // Three subselects joined by UNION, each with six placeholders, give 18 parameters. Their
    // order must match the offsets used in loadReferences.
    sb = new StringBuilder(488);
    sb.append("select ID, APPLREFERENCE as REFERENCE from ")
        .append(this.merSchema).append(".DNQE_ME_DNIFIN")
        .append(where)
      .append(" UNION ")
      .append("select ID, ORDERREFERENCE as REFERENCE from ")
        .append(this.merSchema).append(".DNQE_ME_DNIFUNDS")
        .append(where)
      .append(" UNION ")
      .append("select ID, CASEID as REFERENCE from ")
        .append(this.merSchema).append(".DNQE_ME_DNIENI")
        .append(where)
      .append(" FOR READ ONLY WITH UR");
    this.sqlReadReferences_3x6 = sb.toString();

    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.logp(Level.FINE, CLS, MTH,
        "[sqlReadReferences_3x6] " + this.sqlReadReferences_3x6);

    return true;
    } // buildSqlStatements

  /**
   * Adds the find criteria to the WHERE part of the SELECT statement.
   *
   * @param stmt          the Statement to be enhanced
   *
   * @return {@code possible}, iff match is not guaranteed to be impossible.
   *
   * @throws LocException if some of the criteria are invalid.
   */
  protected boolean addFindCriteriaToWhereClause(final StatementBuilder stmt)
    throws LocException
    {
    if (this.fmCriteria == null)
      return true; // and return unchanged

    final String MTH = "addFindCriteriaToWhereClause";

    if (LOGGER.isLoggable(Level.FINER))
      LOGGER.logp(Level.FINER, CLS, MTH,
        String.valueOf(this.fmCriteria));

    int found = 0;
    boolean possible = true;
    final StringBuilder sb = stmt.sql();
    // Length before any criterion is appended, so the clause can be restored when no criterion
    // applies.
    final int reset = sb.length();
    final String junc = " AND ";


    // (1) Message ID
    if (this.fmCriteria.getMessageID() != null)
      {
      found++;
      // IDs outside the int range cannot match
      if (this.fmCriteria.getMessageID() < Integer.MIN_VALUE
          || this.fmCriteria.getMessageID() > Integer.MAX_VALUE)
        {
        // No parameter is added with this predicate, so the placeholder count stays consistent
        // with the parameters. Example: an ID above Integer.MAX_VALUE yields "AND 1=0", and the
        // search returns empty without DB access.
        possible = false;
        sb.append(junc)
          .append("1=0"); // Force 'nothing'!
        }
      else
        {
        sb.append(junc)
          .append(MainColumns.ID.name())
          .append("=?");
        // Parameters are bound in the order they are added, which must follow the order of the
        // placeholders appended.
        stmt.add(new StatementBuilder.SqlParam(this.fmCriteria.getMessageID()));
        } // normal value
      }

    // (2) Reference
    if ( (this.fmCriteria.getReference() != null)
        && (this.fmCriteria.getReference().length() > 0) )
      {
      // An empty reference is skipped here. Through findMessages it cannot arrive, because
      // validateFindCriteria rejects it: REFERENCE_CHECK requires at least one character.
      found++;
      sb.append(junc);

      final boolean ok;
      ok = this.addReferenceFindCriterion(stmt, this.fmCriteria.getReference());
      // A reference that fits no table makes the whole search impossible, even if a message ID
      // also matched.
      possible &= ok;
      }

    // Finalize
    if (found < 1) // Nothing found: drop anything appended
      sb.setLength(reset);

    if (LOGGER.isLoggable(Level.FINER))
      LOGGER.logp(Level.FINER, CLS, MTH,
        String.valueOf(stmt));

    return possible;
    } // addFindCriteriaToWhereClause

  /**
   * Appends an "ID in (...)" predicate matching the reference (case-insensitive,
   * '*' as wildcard) against the FIN, Funds and ENI reference columns,
   * skipping the tables whose column is too short for the reference.
   *
   * @param stmt          the StatementBuilder to advance.
   * @param reference     the Reference.
   *
   * @return false iff no table can match the reference
   *
   * @throws NullPointerException  if any of the parameters is null
   * @throws LocException
   */
  protected boolean addReferenceFindCriterion(
      final StatementBuilder stmt,
      String reference)
  throws LocException
    {
    // special cases
    if (stmt == null)
      throw new NullPointerException("StatementBuilder");
    if (reference == null)
      throw new NullPointerException("reference");

    final String MTH = "addReferenceFindCriterion";

    final StringBuilder sb = stmt.sql();

    // Uppercased to compare against UPPER(column), which makes the match case-insensitive.
    reference = reference.toUpperCase();

    // take account of wildcard
    final String cmp;
    int reflen = reference.length();
    StatementBuilder.SqlParam param = null;
    // With a wildcard, each '*' becomes the SQL '%'. Example: "AB*" is bound as "AB%". The length
    // limits below are then skipped for every table.
    if (reference.indexOf('*') >= 0)
      {
      reflen = -1; // a pattern fits any column length
      cmp = " like ?";
      param = new StatementBuilder.SqlParam(
        reference.replace('*', '%'));
      }
    else
      {
      cmp = "=?";
      param = new StatementBuilder.SqlParam(reference);
      }

    // (1) ID in
    boolean first = true; // any cond added yet ?
    sb.append("ID in (");
    // (1a) FIN
    if (reflen <= 32)
      {
      // An exact reference longer than 32 characters skips FIN. Example: a 34-character reference
      // queries only Funds and ENI.
      sb.append("select ID from ")
          .append(this.merSchema).append('.')
          .append("DNQE_ME_DNIFIN")
          .append(" where UPPER(")
          .append("APPLREFERENCE")
          .append(")").append(cmp);
      // The same parameter object is added once per subselect, so there is one parameter for each
      // placeholder appended.
      stmt.add(param);
      first = false;
      }
    // (1b) Funds
    if (reflen <= 35)
      {
      if (!first)
        sb.append(" UNION ");
      sb.append("select ID from ")
          .append(this.merSchema).append('.')
          .append("DNQE_ME_DNIFUNDS")
          .append(" where UPPER(")
          .append("ORDERREFERENCE")
          .append(")").append(cmp);
      stmt.add(param);
      first = false;
      }
    // (1c) ENI
    if (reflen <= 35)
      {
      if (!first)
        sb.append(" UNION ");
      sb.append("select ID from ")
          .append(this.merSchema).append('.')
          .append("DNQE_ME_DNIENI")
          .append(" where UPPER(")
          .append("CASEID")
          .append(")").append(cmp);
      stmt.add(param);
      first = false;
      }

    // Have we picked none ?
    if (first)
      { // keep the predicate valid, matching nothing
      // Used when an exact reference exceeds 35 characters and no table is queried. The text
      // becomes "ID in (-1)", so the SQL stays well-formed.
      sb.append("-1");
      } // Found none
    sb.append(')'); // always

    // False tells the caller to skip the DB access entirely.
    return !first;
    } // addReferenceFindCriterion

  } // class FindMessagesClerk
