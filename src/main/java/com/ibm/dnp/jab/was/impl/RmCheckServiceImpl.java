/*
 * Answers RM checks by reading all authorisation rows for one own BIC and service through JDBC,
 * then keeping the best stage among rows that match the correspondent, direction and message type.
 * init must run first: it looks up the data source and fixes the schema-qualified table name that
 * every query uses. A single matching 'E' row makes the check pass. An SQL failure gives a result
 * that is neither passed nor failed.
 */
package com.ibm.dnp.jab.was.impl;

import com.ibm.dnp.jab.common.JabMessages;
import com.ibm.dnp.jab.common.RmCheckHelper;
import com.ibm.dnp.jab.common.RmCheckResult;
import com.ibm.dnp.jab.was.RmCheckService;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.services.AbstractPermService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * RM check against the RM authorisations table DNQ_RMA of the runtime database (one row per own
 * BIC, correspondent BIC, direction S/R and service: the message types it covers, comma separated,
 * "*" or a prefix ending in "*", and the stage E or T).
 * Settings: dataSource (JNDI name, default java:comp/env/jdbc/dni/dbRR), schema (default: JNDI
 * java:comp/env/dniRuntimeSchemaName), jndi.* (InitialContext environment).
 */
public class RmCheckServiceImpl extends AbstractPermService implements RmCheckService
{
  private static final String CLS = RmCheckServiceImpl.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  protected DataSource data_source;
  protected String table;

  @Override
  public void init() throws LocException {
    Map<String, String> cfg = getConfig();
    // An explicit dataSource setting wins, even when its value is empty.
    String dsname = cfg.containsKey("dataSource") ? cfg.get("dataSource") : "java:comp/env/jdbc/dni/dbRR";
    try {
      // jndiEnvironment may return null, which InitialContext accepts as the default environment.
      InitialContext ctx = new InitialContext(RemoteProviderServiceImpl.jndiEnvironment(cfg));
      data_source = (DataSource) ctx.lookup(dsname);
      String schema = cfg.containsKey("schema") ? cfg.get("schema") : (String) ctx.lookup("java:comp/env/dniRuntimeSchemaName");
      // Schema "RT" gives RT.DNQ_RMA; a null or empty schema leaves the name unqualified.
      table = (schema == null || schema.length() == 0) ? "DNQ_RMA" : schema + ".DNQ_RMA";
    } catch (Exception x) {
      // Any lookup or cast failure, including the schema lookup, is reported under the data source
      // name.
      throw new LocException(JabMessages.JNDI_LOOKUP_FAILED_1, new Object[] { dsname }, x);
    }
  }

  public RmCheckResult checkRM(String ownBic8, String corBic8, boolean toSend, String service, String msgType)
    throws LocException
  {
    final String MTH = "checkRM";
    char stage = ' ';
    // The FIN service counts as known even without rows; any other service is known only if a row
    // names it, so a FIN copy service with no rows comes back with unknownFINCopy set.
    boolean serviceKnown = RmCheckHelper.FIN_SERVICE.equals(service);
    try (Connection con = data_source.getConnection();
         PreparedStatement ps = con.prepareStatement("SELECT COR_BIC, DIRECTION, MSG_TYPES, STAGE FROM " + table
             + " WHERE OWN_BIC = ? AND SERVICE = ?")) {
      ps.setString(1, ownBic8);
      ps.setString(2, service);
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          // Any row for this own BIC and service marks the service known, even a row that does not
          // match.
          serviceKnown = true;
          // Trace: rows T then E give 'E'; rows E then T keep 'E', because the guard stops once
          // 'E' is reached; T rows alone give 'T' and a failed result. Only the first character of
          // STAGE is used.
          if (corBic8.equals(rs.getString(1).trim()) && (toSend ? "S" : "R").equals(rs.getString(2).trim())
              && covers(rs.getString(3), msgType) && stage != 'E')
            stage = rs.getString(4).trim().charAt(0);
        }
      }
    } catch (SQLException sx) {
      LOGGER.logp(Level.CONFIG, CLS, MTH, "RM check failed", sx);
      // Logged at CONFIG and returned with passed and failed both false, so callers can tell "not
      // checked" from "failed".
      return new RmCheckResult(sx.getSQLState(), sx.getMessage());
    }
    // Passed only for 'E'; ' ' means no row matched.
    RmCheckResult result = new RmCheckResult(stage == 'E', stage, !serviceKnown);
    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.logp(Level.FINE, CLS, MTH, ownBic8 + "/" + corBic8 + "/" + toSend + "/" + service + "/" + msgType + ": " + result);
    return result;
  }

  /** Whether the comma-separated list of types ("*", "fin.1*", "fin.103") covers the type. */
  static boolean covers(String types, String msgType) {
    for (String t : types.split(",")) {
      t = t.trim();
      // "fin.1*" covers "fin.103" through the prefix "fin.1"; "*" has the empty prefix and covers
      // every type; an entry without a star needs an exact match.
      if (t.endsWith("*") ? msgType.startsWith(t.substring(0, t.length() - 1)) : t.equals(msgType))
        return true;
    }
    return false;
  }
}
