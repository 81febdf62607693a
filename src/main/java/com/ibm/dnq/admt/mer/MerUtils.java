/*
 * Turns configuration properties into the attribute objects of the MER tools and helps build and
 * bind their SQL. Each initialize overload reads keys made of a caller-given prefix plus a fixed
 * suffix and applies defaults, and an unparsable number goes to CommonUtils.failInvalidProperty
 * with the key and value read last. validate then checks the cleanup settings,
 * appendprepareSQLStatementForDomains builds a WHERE fragment matching old definition sets, and
 * the two replace methods bind parameters on statements the caller prepares.
 */
package com.ibm.dnq.admt.mer;

import com.ibm.dnp.admt.common.CommonUtils;
import com.ibm.dnp.admt.common.Domain;
import com.ibm.dnp.admt.common.Utils;
import com.ibm.dnp.admt.common.WbifnException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MerUtils {
  private static final String sourceClass = MerUtils.class.getName();
  private static final Logger logger = Logger.getLogger(sourceClass);

  private MerUtils() {

  }

  public final static void initialize(MerMigrateListAttributes mer, String keyPrefix, Properties props,
      Properties rawProps) throws WbifnException {
    final String sourceMethod = "initialize";
    // Entry is logged here and exit in the finally block, so the exit is logged even when a
    // failure is thrown.
    logger.entering(sourceClass, sourceMethod);
    // key and value track the property read last, so the catch block can name it.
    String key = null;
    String value = null;

    try {

      mer.setMsgTableName(props.getProperty(keyPrefix + "msgTable.name"));
      mer.setMsgTableSchema(props.getProperty(keyPrefix + "msgTable.schema"));

      key = keyPrefix + "migratelist.outputFile";
      value = props.getProperty(key);
      // An empty output file property is stored as null, the same as an absent one.
      if (value != null && value.length() > 0) {
        mer.setOutputFile(value);
      } else {
        mer.setOutputFile(null);
      }

    } catch (NumberFormatException nfE) {
      CommonUtils.failInvalidProperty(key, value, rawProps);
    } finally {
      logger.exiting(sourceClass, sourceMethod);
    }

  }

  public final static void initialize(MerMigTplAttributes mer, String keyPrefix, Properties props, Properties rawProps)
      throws WbifnException {
    final String sourceMethod = "initialize";
    logger.entering(sourceClass, sourceMethod);
    String key = null;
    String value = null;

    try {

      mer.setMsgTableName(props.getProperty(keyPrefix + "msgTable.name"));
      mer.setMsgTableSchema(props.getProperty(keyPrefix + "msgTable.schema"));

      key = keyPrefix + "migtpl.outputFile";
      value = props.getProperty(key);
      if (value != null && value.length() > 0) {
        mer.setOutputFile(value);
      } else {
        mer.setOutputFile(null);
      }

      key = keyPrefix + "migtpl.batchCommitCount";
      value = props.getProperty(key);
      // Defaults to 50 when empty; text such as "abc" makes parseInt throw, and the catch reports
      // key migtpl.batchCommitCount with value "abc".
      mer.setCommitCount(value, 50);


    } catch (NumberFormatException nfE) {
      CommonUtils.failInvalidProperty(key, value, rawProps);
    } finally {
      logger.exiting(sourceClass, sourceMethod);
    }

  }

  public final static void initialize(MerCleanupAttributes mer, String keyPrefix, Properties props,
      Properties rawProps) throws WbifnException {
    final String sourceMethod = "initialize";
    logger.entering(sourceClass, sourceMethod);
    String key = null;
    String value = null;

    try {

      mer.setMsgTableName(props.getProperty(keyPrefix + "msgTable.name"));
      mer.setMsgTableSchema(props.getProperty(keyPrefix + "msgTable.schema"));

      value = props.getProperty(keyPrefix + "cleanup.mwhTable.update");
      // An absent or empty property leaves MWH updates on; a set value turns them on only for
      // "yes" in any case.
      mer.setMwhUpdate(value, true);

      // An absent or empty period falls back to P7DT0H0M.
      mer.setPeriod(props.getProperty(keyPrefix + "cleanup.cleanupPeriod"), "P7DT0H0M");

      key = keyPrefix + "cleanup.batchCommitCount";
      value = props.getProperty(key);
      mer.setCommitCount(value, 50);

      key = keyPrefix + "cleanup.batchTrackingCount";
      value = props.getProperty(key);
      // Tracking count defaults to 1000; for "abc" the catch reports key
      // cleanup.batchTrackingCount with that value.
      mer.setTrackingCount(value, 1000);

    } catch (NumberFormatException nfE) {
      CommonUtils.failInvalidProperty(key, value, rawProps);
    } finally {
      logger.exiting(sourceClass, sourceMethod);
    }

  }

  public final static void validate(MerCleanupAttributes mer, String keyPrefix, Properties rawProps)
      throws WbifnException {
    final String sourceMethod = "validate";
    logger.entering(sourceClass, sourceMethod);

    try {
      // The setters store empty names as null, so an empty property is also reported as missing;
      // only table name and schema are checked.
      if (mer.getMsgTableName() == null) {
        CommonUtils.failMissingProperty(keyPrefix + "msgTable.name", rawProps);
      }

      if (mer.getMsgTableSchema() == null) {
        CommonUtils.failMissingProperty(keyPrefix + "msgTable.schema", rawProps);
      }

    } finally {
      logger.exiting(sourceClass, sourceMethod);
    }
  }


  /**
   * this method appends for each old definition set of each domain something like
   * "COMIBMDNI LIKE BLOB(CONCAT(CONCAT('%',CAST('<DefinitionSet>"+defin+
   * "</DefinitionSet>' as VARCHAR(100) CCSID 1208)),'%')) OR "
   * 
   * @param sb
   * @param domains
   * @return sb
   */

  public static StringBuilder appendprepareSQLStatementForDomains(StringBuilder sb, List<Domain> domains) {
    // max counts domains up to the last one with old definition sets and j indexes the current
    // one; both decide where the trailing OR is left off.
    int max = 0;
    // For domains [A], [], [B, C], [] this pass leaves max at 3, the position of the last domain
    // that has old definition sets.
    for (int k = 0; k < domains.size(); k++) {
      if (domains.get(k).getOldDefset().size() > 0) {
        max = k + 1;
      }
    }
    int j=0;
    for (Domain d : domains) {
      List<String> oldd = d.getOldDefset();
      for (int i = 0; i < oldd.size(); i++) {
        // quotes are doubled so the name stays inside the SQL string literal
        String defSet = oldd.get(i).replace("'", "''");
        // OR follows every clause except the one for the last old definition set of the last
        // domain that has any, so domains [A] and [B, C] give A OR B OR C. Trailing domains with
        // no old definition sets add nothing. An empty domain list appends nothing.
        if (j < max - 1 && i < d.getLengthOldDefSet() - 1) {
          // When Utils.isMvs() is true, the pattern is built with CONCAT around a CAST of the
          // literal to VARCHAR(100) CCSID 1208; otherwise the whole pattern is one literal inside
          // BLOB().
          if (Utils.isMvs()) {
            // Appending the enum constant writes its name ComIbmDni; unquoted SQL identifiers are
            // not case sensitive, so this matches column COMIBMDNI.
            sb.append(MerDB.Messages.ComIbmDni).append(" LIKE BLOB(CONCAT(CONCAT('%',CAST('<DefinitionSet>" + defSet
                + "</DefinitionSet>' as VARCHAR(100) CCSID 1208)),'%')) OR ");
          } else {
            sb.append(MerDB.Messages.ComIbmDni).append(" LIKE BLOB('%<DefinitionSet>" + defSet + "</DefinitionSet>%') OR ");
          }
        } else {
          // For one domain with sets A and B on the plain branch, A's clause ends in " OR " and
          // B's clause, being last, ends in a single space.
          if (j == max - 1 && i == d.getLengthOldDefSet() - 1) {
            if (Utils.isMvs()) {
              sb.append(MerDB.Messages.ComIbmDni).append(" LIKE BLOB(CONCAT(CONCAT('%',CAST('<DefinitionSet>" + defSet
                  + "</DefinitionSet>' as VARCHAR(100) CCSID 1208)),'%')) ");
            } else {
              sb.append(MerDB.Messages.ComIbmDni).append(" LIKE BLOB('%<DefinitionSet>" + defSet + "</DefinitionSet>%') ");
            }
          } else {
            if (Utils.isMvs()) {
              sb.append(MerDB.Messages.ComIbmDni).append(" LIKE BLOB(CONCAT(CONCAT('%',CAST('<DefinitionSet>" + defSet
                  + "</DefinitionSet>' as VARCHAR(100) CCSID 1208)),'%')) OR ");
            } else {
              sb.append(MerDB.Messages.ComIbmDni).append(" LIKE BLOB('%<DefinitionSet>" + defSet + "</DefinitionSet>%') OR ");
            }
          }
        }
      }
      // j counts every domain, empty ones included, so it stays aligned with the positions used
      // for max.
      j++;
    }

    return sb;
  }
  
  public static PreparedStatement replacePreparedStatement(PreparedStatement ps, int id)
      throws SQLException {
    // Binds id as parameter 1, so the caller's SQL must have its id placeholder in that place.
    ps.setInt(1, id); 
    logger.finer("SQL setInt to [" + id+"]");
    return ps;
  }
  
  /**
   * Parameters are bound in a fixed order: payload, ComIbmDni bytes, timestamp, last changer,
   * message type, local address, then message id as 7; the caller's UPDATE must list its
   * placeholders in that order.
   */
  public static PreparedStatement replacePreparedStatementUpdate(PreparedStatement ps, byte[] payload, byte[] comibdni, Timestamp tst, String lastchguser
      , String msgtype, String localadress, int msgid)
      throws SQLException {
    ps.setBytes(1, payload); 
    ps.setBytes(2, comibdni);
    // The UTC calendar makes the driver treat tst as UTC time rather than the JVM's default time
    // zone.
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    ps.setTimestamp(3, tst,cal);
    ps.setString(4, lastchguser);
    ps.setString(5, msgtype);
    ps.setString(6, localadress);
    ps.setInt(7, msgid);
    // The guard skips the Utils.getHex conversions and string building unless FINER logging is on.
    if (logger.isLoggable(Level.FINER)) {
      logger.finer("SQL setBytes 1 [" + Utils.getHex(payload) + "]");
      logger.finer("SQL setBytes 2 [" + Utils.getHex(comibdni) + "]");
      logger.finer("SQL setTimestamp 3 [" + tst.toString() + "]");
      logger.finer("SQL setString 4 [" + lastchguser + "]");
      logger.finer("SQL setString 5 [" + msgtype + "]");
      logger.finer("SQL setString 6 [" + localadress + "]");
      logger.finer("SQL setInt 7 [" + msgid + "]");
    }
    return ps;
  }
}
