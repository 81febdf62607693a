/*
 * Applies a visitor to each unlocked message header of one queue in STORETIME order and writes
 * each visitor result back to the message table. execBatchAllInQueue checks readiness and calls
 * buildSqlStatements, which builds SQL from the inherited org unit, queue, schema and user fields.
 * It then counts messages locked by other users, reads the minimum and maximum STORETIME of
 * eligible rows, and pages through that window in batches of batchSize rows. readActionTarget
 * turns each row into a MessageMO and header string for the visitor. Each row is then updated with
 * a new routing status, header and STORETIME, or its outcome is reported to the BatchTracker.
 */
package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnq.queue.BatchTracker;
import com.ibm.dnq.queue.HeaderActionVisitor;
import com.ibm.dnq.queue.impl.StatementBuilder.SqlParam;
import com.ibm.dnq.queue.impl.db2.DbHandler;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.util.RoutingStatus;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * MDs that operate on the message headers of a queue, processed in batches.
 */
public class HeaderActionClerk extends ClerkBase {

  private static final String CLS = HeaderActionClerk.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);


  /**
   * Rows per batch query when provideBatchSize is never called.
   */
  public static final int DEFAULT_BATCH_SIZE = 100;

  protected HeaderActionVisitor actionVisitor;

  /**
   * Passed to setMaxRows, so it caps each query's rows; provideBatchSize keeps it at 1 or more.
   */
  protected int batchSize = DEFAULT_BATCH_SIZE;

  public HeaderActionClerk(final OrgUnitMO oumo, final QueueSecFilter qsf,
      final QcLiveUserIdent luid) {
    super(oumo, qsf, luid);
  }
  

  /**
   * The batch select list iterates values(), so constant order defines both the query columns and
   * their reads; index() maps the zero-based ordinal to JDBC's one-based column, e.g. STORETIME
   * ordinal 5 gives column 6.
   */
  public static enum MainColumns {
    ID, MSGDOMAIN, MSGTYPE, LOCALADDRESS, COMIBMDNI, STORETIME;
    public final int index() {
      return ordinal() + 1;
    }
  }
  
  public void provideVisitor(final HeaderActionVisitor visitor) {
    actionVisitor = visitor;
  }

  /**
   * Values below 1 are rejected; zero would mean no row limit for setMaxRows and would defeat the
   * count >= batchSize paging test.
   */
  public void provideBatchSize(final int bs) {
    if (bs < 1) {
      throw new IllegalArgumentException("batch size " + bs);
    }
    batchSize = bs;
  }

  /**
   * Runs before buildSqlStatements, which dereferences queueID, and before the visitor is first
   * used.
   */
  public void assertReady()
  throws IllegalStateException {
    if (queueID == null) {
      throw new IllegalStateException("QueueID is missing");
    }
    if (actionVisitor == null) {
      throw new IllegalStateException("HeaderActionVisitor is missing");
    }
  }


  /**
   * Runs the batch process for all messages except locked messages.
   * 
   * <p>The ordering of processing is by ascending STORETIME.
   * 
   * @param tracker (required, must not be null)
   * @throws LocException
   * @throws NullPointerException
   */
  public void execBatchAllInQueue(final BatchTracker tracker)
  throws LocException {
    final String MTH = "execBatchAllInQueue";
    LOGGER.entering(CLS, MTH, tracker);
    if (tracker == null) {
      throw new NullPointerException("BatchTracker");
    }
    assertReady();
    
    // Rebuilt on every run, so the user and queue values are current and the STORETIME
    // placeholders start empty.
    buildSqlStatements();
    
    Connection conn = null;
    PreparedStatement ps = null, psu4 = null, psu3 = null;
    ResultSet rs = null;
    try {
      conn = DbHandler.getWriteConnection();

      // number of messages that the operation was not applied to
      ps = conn.prepareStatement(sqlCountLocked.sql().toString(),
          ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      sqlCountLocked.provideParams(ps);
      rs = ps.executeQuery();
      // An aggregate query without GROUP BY always yields exactly one row, so next() is not
      // tested.
      rs.next();
      final int locked = rs.getInt(1);
      tracker.setIgnoredCount(locked);
      conn.commit();
      cleanup(rs, ps);

      // timeframe of the batch to execute
      ps = conn.prepareStatement(sqlSelectTimeframe.sql().toString(),
          ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      sqlSelectTimeframe.provideParams(ps);
      rs = ps.executeQuery();
      rs.next();
      // Uses the batch statement's calendar so these bounds are read in the same zone as the
      // timestamps later bound into the batch query.
      Timestamp mintime = rs.getTimestamp(1, sqlSelectBatch.getCalendar());
      Timestamp maxtime = rs.getTimestamp(2, sqlSelectBatch.getCalendar());

      conn.commit();
      cleanup(rs, ps);

      // Null bounds mean no eligible row exists; the return still passes through finally, which
      // closes the statements and connection.
      if (maxtime == null || mintime == null) {
        return; // to finally
      }
      // getTime keeps only milliseconds, so adding one keeps the inclusive BETWEEN above the
      // newest row: a stored 12:00:00.123456 becomes 12:00:00.123, then 12:00:00.124.
      maxtime = new Timestamp(maxtime.getTime() + 1);

      // prepare SQL with timeframe parameters
      sqlSelectBatch.params().set(paramIndexStoretimeMin - 1, // zero-based list
          SqlParam.forTimestamp(mintime));
      sqlSelectBatch.params().set(paramIndexStoretimeMax - 1, // zero-based list
          SqlParam.forTimestamp(maxtime));
      
      // With CLOSE_CURSORS_AT_COMMIT the commit after each batch closes the cursor, so each loop
      // pass executes the query again.
      ps = conn.prepareStatement(sqlSelectBatch.sql().toString(),
          ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
          ResultSet.CLOSE_CURSORS_AT_COMMIT);
      sqlSelectBatch.provideParams(ps);
      ps.setMaxRows(batchSize);

      // This loop ensures to process all messages in the timeframe. It is
      // necessary because only batchSize rows are returned in each loop so that
      // the messages must be filtered and position in timeframe must be
      // advanced.
      boolean more = true;
      while (more) {
        // Lower bound used by this pass, compared afterwards to see whether the window moved.
        final Timestamp start = mintime;
        rs = ps.executeQuery();
        int count = 0;
        int updated = 0;
        while (rs.next()) {
          count++;

          // read result set
          ActionTarget at = readActionTarget(rs);
          if (LOGGER.isLoggable(Level.FINER))
            LOGGER.logp(Level.FINER, CLS, MTH, String.valueOf(at.mmo));
          if (LOGGER.isLoggable(Level.FINEST))
            LOGGER.logp(Level.FINEST, CLS, MTH, at.comibmdni);

          // advance the min of timeframe
          if (at.storetime != null)
            mintime = at.storetime;
          final long numeral = at.mmo.getID().getNumeral();

          // apply header action
          if (at.comibmdni == null) {
            // Without a header the row is tracked as a problem and left unchanged, keeping its
            // place in the queue.
            final LocMessage lm = new LocMessageImpl(
                QueueMessages.MISSING_COMIBMDNI_HEADER_1, new Object[] { String
                    .valueOf(numeral) });
            LogUtil.log(LOGGER, CLS, MTH, lm);
            tracker.trackProblem(at.mmo);
            tracker.addMessage(lm);
            continue;
          }
          try {
            // A false result marks the message skipped; on true, the visitor's getters below
            // supply the values for the update, so they must reflect this message.
            final boolean ok = actionVisitor.visitMessage(at.mmo, at.comibmdni);
            if (!ok) {
              tracker.trackSkipped(at.mmo);
              at = null;
            }
          } catch (final LocException lx) {
            tracker.trackProblem(at.mmo);
            tracker.addMessage(lx);
            at = null;
          } catch (final RuntimeException rtx) {
            // Runtime failures are wrapped and tracked per message so one bad message does not end
            // the batch.
            final LocException lx = new LocException(
                QueueMessages.VISIT_FAILED_1, new Object[] { String.valueOf(numeral) },
                rtx);
            LogUtil.log(LOGGER, CLS, MTH, lx);
            tracker.trackProblem(at.mmo);
            tracker.addMessage(lx);
            at = null;
          }
          // advance to next if visitor finished internally
          if (at == null) { // results are tracked
            continue;
          }

          // Read only after visitMessage returned true; a null routing status or header is tracked
          // as a problem and nothing is written.
          final RoutingStatus routing = actionVisitor.getRoutingStatus();
          final String comibmdni = actionVisitor.getComIbmDni();
          final boolean updatelcu = actionVisitor.getUpdateLCU();
          LocMessage lm = null;
          if (routing == null) {
            lm = new LocMessageImpl(QueueMessages.VISITOR_RETURNS_NULL_2,
                new Object[] { String.valueOf(numeral), "RoutingStatus" });
          } else if (comibmdni == null) {
            lm = new LocMessageImpl(QueueMessages.VISITOR_RETURNS_NULL_2,
                new Object[] { String.valueOf(numeral), "ComIbmDni" });
          }
          if (lm != null) { // results are tracked
            LogUtil.log(LOGGER, CLS, MTH, lm);
            tracker.trackProblem(at.mmo);
            tracker.addMessage(lm);
            continue;
          }

          // update database record
          final Blob cidblob = str2blob(comibmdni);
          if (updatelcu) {
            // Prepared once on first need and reused for every later row on this connection;
            // finally closes it.
            if (psu4 == null) {
              psu4 = conn.prepareStatement(sqlUpdateWithLCU_4);
            }
            final String lcu = liveUserIdentity.getNormalizedUID();
            psu4.setString(1, routing.getKey());
            psu4.setObject(2, cidblob);
            psu4.setString(3, lcu);
            psu4.setLong(4, numeral);
            // The update also rewrites STORETIME and clears the lock, so the row leaves its place
            // in the window; the fixed maxtime bound keeps rows stamped after it out of later
            // batches.
            psu4.executeUpdate();
            tracker.trackSuccess(at.mmo);
          } else {
            if (psu3 == null) {
              psu3 = conn.prepareStatement(sqlUpdateWithoutLCU_3);
            }
            psu3.setString(1, routing.getKey());
            psu3.setObject(2, cidblob);
            psu3.setLong(3, numeral);
            psu3.executeUpdate();
            tracker.trackSuccess(at.mmo);
          }
          updated++;
        }
        // Commits this batch's updates before the next query, so a later SQLException rolls back
        // only the current batch.
        conn.commit();
        
        // another iteration is necessary to ensure to process all messages in the timeframe,
        // unless a full batch neither advanced STORETIME nor updated a row, which would repeat it
        more = (count >= batchSize) && (updated > 0 || !mintime.equals(start));
        if (more) {
          // Only the lower bound changes; ps keeps every other parameter, and
          // paramIndexStoretimeMin is already the one-based JDBC position.
          cleanup(rs);
          ps.setTimestamp(paramIndexStoretimeMin, mintime, 
            sqlSelectBatch.getCalendar());
        }
      }
    } catch (SQLException e) {
      // Rollback discards only work since the last commit; batches committed earlier stay applied.
      DbHandler.rollbackAndCloseConnection(conn);
      throw logDbAccErr(LOGGER, CLS, MTH, e);
    } catch (final LocException lx) {
      DbHandler.rollbackAndCloseConnection(conn);
      throw lx;
    } finally {
      cleanup(rs, ps, psu4, psu3);
      DbHandler.ensureToCloseConnection(conn);
    }
    LOGGER.exiting(CLS, MTH, tracker);
  }


  /**
   * One row as read for a single visit; storetime drives how far the window advances.
   */
  protected static class ActionTarget {
    public MessageMO mmo;
    public String comibmdni;
    public Timestamp storetime;
  }

  /**
   * Reads one row by the MainColumns positions and builds the message model against the inherited
   * queueMO; MSGTYPE is trimmed before lookup while other strings are used as read, and
   * SQLExceptions become a LocException through logDbAccErr.
   */
  protected ActionTarget readActionTarget(final ResultSet rs)
  throws LocException {
    final String MTH = "readActionTarget";
    ActionTarget result = null;
    try {
      final long msgid = rs.getLong(MainColumns.ID.index());
      final String msgdom = rs.getString(MainColumns.MSGDOMAIN.index());
      final String msgtype = rs.getString(MainColumns.MSGTYPE.index());
      final String laddr = rs.getString(MainColumns.LOCALADDRESS.index());
      final byte[] cidraw = rs.getBytes(MainColumns.COMIBMDNI.index());
      final Timestamp storetime = rs.getTimestamp(MainColumns.STORETIME
          .index(), sqlSelectBatch.getCalendar());

      final MessageID mid = ModelBuilder.ID
          .getMessageID(msgid);
      final MessageDomainID mdid = ModelBuilder.ID
          .getMessageDomainID(msgdom);
      final MessageTypeID mtid = ModelBuilder.ID
          .getMessageTypeID(msgtype.trim());
      final MessageAddressID laid = ModelBuilder.ID
          .getMessageAddressID(laddr);

      result = new ActionTarget();
      result.mmo = ModelBuilder.MO.getMessageMO(
          queueMO, mid, ModelBuilder.MO
              .getMessageDomainMO(mdid), mtid, laid); // rely on queue MO
                                                      // provided
      result.comibmdni = blob2str(cidraw);
      result.storetime = storetime;
    } catch (final SQLException e) {
      throw logDbAccErr(LOGGER, CLS, MTH, e);
    }
    return result;
  }


  /**
   * One-based positions of the two STORETIME placeholders in sqlSelectBatch, taken as the list
   * size right after each add; used directly as JDBC indexes and minus one as list indexes.
   */
  protected int paramIndexStoretimeMin, paramIndexStoretimeMax;

  protected StatementBuilder sqlSelectTimeframe;
  protected StatementBuilder sqlSelectBatch;
  protected StatementBuilder sqlCountLocked;

  protected String sqlUpdateWithLCU_4;
  protected String sqlUpdateWithoutLCU_3;

  /**
   * The three selects share one filter: org unit, queue name, queue type character, routing status
   * NONE and a lock condition bound to the current user.
   */
  protected void buildSqlStatements()
  throws LocException {
    final String MTH = "buildSqlStatements";
    
    StatementBuilder stmt;
    StringBuilder sb;
    
    // prepare SQL to for time frame 
    stmt = new StatementBuilder();
    sb = stmt.sql();
    sb.append("select MIN(").append(MainColumns.STORETIME.name()).append("), MAX(").append(MainColumns.STORETIME.name()).append(") from ")
        .append(merSchema).append(".DNQE_MESSAGES");
    // A row is eligible when it is unlocked or locked by the current user.
    sb.append(" where OU=? and QUEUE=? and QUEUETYPE=? and ROUTINGREQ='")
      .append(RoutingStatus.NONE.getChar())
      .append("' and (LOCKUSER is null or LOCKUSER=?)");
    stmt.add(new SqlParam(organizationalUnit.getID()
        .getName()));
    stmt.add(new SqlParam(queueID.getName()));
    stmt.add(new SqlParam(String
        .valueOf(queueID.getType().getTypeChar())));
    stmt.add(new SqlParam(liveUserIdentity.getNormalizedUID()));
    // Uncommitted read takes no locks, so the bounds may include rows not yet committed.
    sb.append(" FOR READ ONLY WITH UR"); // no lock on min/max selection
    sqlSelectTimeframe = stmt;
    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.logp(Level.FINE, CLS, MTH, "[sqlSelectTimeframe] " + sqlSelectTimeframe);

    // prepare SQL for getting a batch 
    stmt = new StatementBuilder();
    sb = stmt.sql();
    sb.append("select ");
    for (final MainColumns col : MainColumns.values()) {
      sb.append(col.name()).append(',');
    }
    // Drops the trailing comma left by the column loop.
    sb.setLength(sb.length() - 1);
    sb.append(" from ").append(merSchema).append(".DNQE_MESSAGES");
    sb.append(" where OU=? and QUEUE=? and QUEUETYPE=? and ROUTINGREQ='")
      .append(RoutingStatus.NONE.getChar())
      .append("' and (LOCKUSER is null or LOCKUSER=?)");
    stmt.add(new SqlParam(organizationalUnit.getID()
        .getName()));
    stmt.add(new SqlParam(queueID.getName()));
    stmt.add(new SqlParam(String
        .valueOf(queueID.getType().getTypeChar())));
    stmt.add(new SqlParam(liveUserIdentity.getNormalizedUID()));
    sb.append(" and STORETIME between ? AND ? ORDER BY STORETIME ASC");
    // Null placeholders; execBatchAllInQueue sets the real bounds before preparing.
    stmt.add(SqlParam.forTimestamp(null));
    paramIndexStoretimeMin = stmt.params().size();
    stmt.add(SqlParam.forTimestamp(null));
    paramIndexStoretimeMax = stmt.params().size();
    // Cursor stability for the batch rows that are being updated.
    sb.append(" FOR READ ONLY WITH CS");
    sqlSelectBatch = stmt;
    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.logp(Level.FINE, CLS, MTH, "[sqlSelectBatch] " + sqlSelectBatch);
    
    // prepare SQL to count locked messages in queue
    stmt = new StatementBuilder();
    sb = stmt.sql();
    // Counts the complement of the eligibility lock test: rows locked by a user other than the
    // current one.
    sb.append("select COUNT(*) from ").append(merSchema).append(".DNQE_MESSAGES");
    sb.append(" where OU=? and QUEUE=? and QUEUETYPE=? and ROUTINGREQ='")
      .append(RoutingStatus.NONE.getChar())
      .append("' and (LOCKUSER is not null and LOCKUSER<>?)");
    sb.append(" FOR READ ONLY WITH UR"); // just collect a count, no lock
    stmt.add(new SqlParam(organizationalUnit.getID()
        .getName()));
    stmt.add(new SqlParam(queueID.getName()));
    stmt.add(new SqlParam(String
        .valueOf(queueID.getType().getTypeChar())));
    stmt.add(new SqlParam(liveUserIdentity.getNormalizedUID()));
    sqlCountLocked = stmt;
    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.logp(Level.FINE, CLS, MTH, "[sqlCountLocked] " + sqlCountLocked);

    // SQL to store result
    sb = new StringBuilder(1024);
    // The suffixes 4 and 3 give each update's parameter count; both clear the lock and restamp
    // STORETIME with the database time plus the handler's zone suffix.
    sb.append("update ").append(merSchema).append(".DNQE_MESSAGES ")
      .append("set STORETIME=CURRENT TIMESTAMP").append(DbHandler.getCurrentTimezoneString()).append(",")
      .append("LOCKUSER=null,LOCKTIME=null,")
      .append("ROUTINGREQ=?,COMIBMDNI=?,LASTCHGUSER=? ")
      .append("where ID=?");
    sqlUpdateWithLCU_4 = sb.toString();
    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.logp(Level.FINE, CLS, MTH, "[sqlUpdateWithLCU_4] " + sqlUpdateWithLCU_4);
    
    // Reuses the same builder for the variant without LASTCHGUSER.
    sb.setLength(0);
    sb.append("update ").append(merSchema).append(".DNQE_MESSAGES ")
      .append("set STORETIME=CURRENT TIMESTAMP").append(DbHandler.getCurrentTimezoneString()).append(",")
      .append("LOCKUSER=null,LOCKTIME=null,")
      .append("ROUTINGREQ=?,COMIBMDNI=? ")
      .append("where ID=?");
    sqlUpdateWithoutLCU_3 = sb.toString();
    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.logp(Level.FINE, CLS, MTH, "[sqlUpdateWithoutLCU_3] " + sqlUpdateWithoutLCU_3);
  }
  
}
