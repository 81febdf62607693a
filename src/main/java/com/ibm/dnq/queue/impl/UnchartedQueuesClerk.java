/*
 * Compares the organizational units and queue names found in the message table with the configured
 * queue topology and reports the ones that are not configured. reportUnknownQueues builds the
 * query and reads the distinct unit and queue pairs over a read-only connection. It collects units
 * that are not configured, and unconfigured queues of configured units. It then logs each finding
 * and passes it to the event recorder when one is present. It returns true when it found anything
 * unknown.
 */
package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.queue.EventRecorder;
import com.ibm.dnq.queue.impl.db2.DbHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UnchartedQueuesClerk {
  private static final String CLS = UnchartedQueuesClerk.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  protected final QueueTopo queueTopology;
  protected final EventRecorder eventRecorder;
  protected final String merSchema;
  protected String sqlListAllQueues_0;

  /**
   * The topology is required. The recorder may be null, in which case findings are only logged.
   * The schema is read once, when the clerk is created.
   */
  public UnchartedQueuesClerk(QueueTopo qt, EventRecorder er) {
    if (qt == null) {
      throw new NullPointerException("QueueTopo");
    }
    this.queueTopology = qt;
    this.eventRecorder = er;
    this.merSchema = DbHandler.getSchema();
  }

  public boolean reportUnknownQueues() throws LocException {
    final String MTH = "reportUnknownQueues";
    this.buildSqlStatementForAllQueues();
    Set<OrgUnitID> wellknownOUs = this.queueTopology.getOrgUnits();
    List<OrgUnitID> unknownOUs = new ArrayList<OrgUnitID>();
    Map<OrgUnitID, List<String>> unknownQueues = new LinkedHashMap<OrgUnitID, List<String>>();
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.logp(Level.FINE, CLS, MTH, "well-known OUs: " + wellknownOUs);
    }
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    String ouname, queuename;
    List<String> uql;
    OrgUnitID ouid = null;
    boolean known = false;
    try {
      conn = DbHandler.getReadOnlyConnection();
      ps = conn.prepareStatement(this.sqlListAllQueues_0);
      rs = ps.executeQuery();
      // Rows arrive sorted by unit, so each unit's rows are contiguous. The unit ID and its known
      // flag are recomputed only when the unit name changes, which adds each unknown unit exactly
      // once.
      while (rs.next()) {
        ouname = rs.getString(1);
        // Trimmed so that trailing blanks do not make the name differ from the configured unit
        // name.
        ouname = ouname.trim();
        if (ouid == null || !ouid.getName().equals(ouname)) {
          if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLS, MTH, "OU '" + ouname + "'");
          }
          ouid = ModelBuilder.ID.getOrgUnitID(ouname);
          known = wellknownOUs.contains(ouid);
          if (!known) {
            unknownOUs.add(ouid);
          }
        }
        // known is cached:
        if (known) {
          queuename = rs.getString(2);
          if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLS, MTH, "Queue '" + queuename + "'");
          }
          QueueMO quemo = this.queueTopology.getQueueByNameOrNot(ouid, queuename);
          if (quemo == null) {
            uql = unknownQueues.get(ouid);
            if (uql == null) {
              uql = new ArrayList<String>();
              unknownQueues.put(ouid, uql);
            }
            uql.add(queuename);
          }
        }
      }
      // Ends the read transaction before the finally block closes the connection.
      conn.commit();
    } catch (SQLException e) {
      DbHandler.rollbackAndCloseConnection(conn);
      // throws LocException:
      throw ClerkBase.logDbAccErr(LOGGER, CLS, MTH, e);
    } finally {
      ClerkBase.cleanup(rs, ps);
      DbHandler.ensureToCloseConnection(conn);
    }
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.logp(Level.FINE, CLS, MTH, "unknown OUs: " + unknownOUs);
      LOGGER.logp(Level.FINE, CLS, MTH, "unknown queues: " + unknownQueues);
    }
    LocMessage lm;
    for (OrgUnitID ou : unknownOUs) {
      lm = new LocMessageImpl(QueueMessages.OU_NOT_CONFIGURED_1, new Object[] { ou.getName() });
      LogUtil.log(LOGGER, CLS, MTH, lm);
      if (this.eventRecorder != null) {
        // Unit findings are recorded with a null unit. Queue findings below are recorded with the
        // unit they belong to.
        this.eventRecorder.recordEvent(null, lm);
      }
    }
    // The linked map keeps units in query order, so queue reports come out sorted by unit and then
    // by queue.
    for (Map.Entry<OrgUnitID, List<String>> entry : unknownQueues.entrySet()) {
      ouid = entry.getKey();
      uql = entry.getValue();
      for (String quen : uql) {
        lm = new LocMessageImpl(QueueMessages.QUEUE_NOT_CONFIGURED_2, new Object[] { quen, ouid.getName() });
        LogUtil.log(LOGGER, CLS, MTH, lm);
        if (this.eventRecorder != null) {
          this.eventRecorder.recordEvent(ouid, lm);
        }
      }
    }
    // Example: with rows (A,q1), (A,q2), (B,q3) and only unit A configured with q1, the result is
    // unknownQueues {A:[q2]} and unknownOUs [B], and the method returns true.
    boolean allknown = unknownOUs.isEmpty() && unknownQueues.isEmpty();
    return !allknown;
  }

  protected void buildSqlStatementForAllQueues() {
    final String MTH = "buildSqlStatementForAllQueues";
    // select distinct OU,QUEUE from ${merSchema}.DNQE_MESSAGES order by OU,QUEUE for read only with UR;
    StringBuilder sb = new StringBuilder(200);
    // UR is DB2's uncommitted-read isolation, so the scan may see uncommitted rows. The order by
    // clause is what the per-unit grouping in reportUnknownQueues relies on.
    sb.append("select distinct OU,QUEUE from ").append(this.merSchema).append(".DNQE_MESSAGES order by OU,QUEUE")
        .append(" for read only with UR");
    this.sqlListAllQueues_0 = sb.toString();
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.logp(Level.FINE, CLS, MTH, "[sqlListAllQueues_0] " + this.sqlListAllQueues_0);
    }
  }
}
