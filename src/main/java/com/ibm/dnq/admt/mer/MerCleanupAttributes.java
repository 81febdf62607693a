/*
 * Holds the settings for a queue cleanup run, which MerUtils.initialize fills from properties and
 * MerUtils.validate checks. The String-taking setters turn an absent or empty property into null
 * or a given default, so callers test for null rather than for empty text; the int and boolean
 * setters store values as given, with no range check.
 */
package com.ibm.dnq.admt.mer;

import com.ibm.dnp.util.model.QueueType;

public class MerCleanupAttributes {

  private String merQueueName;
  /**
   * Queue type starts as QueueType.MAIN and stays so unless setMerQueueType is called.
   */
  private QueueType merQueueType = QueueType.MAIN;
  private String msgTableName;
  private String msgTableSchema;

  private boolean mwhUpdate;
  private String period;
  private int commitCount;
  private int trackingCount;
  private boolean rehearse;


  public String getMsgTableName() {
    return msgTableName;
  }


  public String getMerQueueName() {
    return merQueueName;
  }

  public void setMerQueueName(String merQueueName) {
    this.merQueueName = merQueueName;
  }

  public QueueType getMerQueueType() {
    return merQueueType;
  }

  public void setMerQueueType(QueueType merQueueType) {
    this.merQueueType = merQueueType;
  }

  public void setMsgTableName(String msgTableName) {
    // An empty name is stored as null, which MerUtils.validate reports as a missing property.
    this.msgTableName = msgTableName != null && msgTableName.length() > 0 ? msgTableName : null;
  }


  public String getMsgTableSchema() {
    return msgTableSchema;
  }


  public void setMsgTableSchema(String msgTableSchema) {
    this.msgTableSchema = msgTableSchema != null && msgTableSchema.length() > 0 ? msgTableSchema : null;
  }


  public boolean isMwhUpdate() {
    return mwhUpdate;
  }


  public void setMwhUpdate(boolean mwhUpdate) {
    this.mwhUpdate = mwhUpdate;
  }


  public void setMwhUpdate(String mwhUpdateStr, boolean defMwhUpdate) {
    // Null or empty text takes the default; any other text gives true only for "yes" in any case,
    // so "true" or "Y" gives false.
    this.mwhUpdate =
        mwhUpdateStr == null || mwhUpdateStr.length() == 0 ? defMwhUpdate : "yes".equalsIgnoreCase(mwhUpdateStr);
  }


  public String getPeriod() {
    return period;
  }


  public void setPeriod(String period, String defPeriod) {
    this.period = period != null && period.length() > 0 ? period : defPeriod;
  }


  public void setPeriod(String period) {
    // With null as the default, an empty or absent period is stored as null.
    setPeriod(period, null);
  }


  public int getCommitCount() {
    return commitCount;
  }


  public void setCommitCount(int commitCount) {
    this.commitCount = commitCount;
  }


  public void setCommitCount(String commitCountStr, int defCommitCount) throws NumberFormatException {
    // Integer.parseInt throws NumberFormatException on text such as "abc" or " 50", and MerUtils
    // catches it to report the property; zero or negative numbers are accepted.
    this.commitCount = commitCountStr == null || commitCountStr.length() == 0 ? defCommitCount : Integer
        .parseInt(commitCountStr);
  }


  /**
   * @return the trackingCount
   */
  public int getTrackingCount() {
    return trackingCount;
  }


  /**
   * @param trackingCount the trackingCount to set
   */
  public void setTrackingCount(int trackingCount) {
    this.trackingCount = trackingCount;
  }


  /**
   * @param trackingCountStr the trackingCount to set
   */
  public void setTrackingCount(String trackingCountStr, int defTrackingCount) throws NumberFormatException {
    // Same rule as setCommitCount: null or empty takes the default, and any other text must parse
    // as an int.
    this.trackingCount =
        trackingCountStr == null || trackingCountStr.length() == 0 ? defTrackingCount : Integer
            .parseInt(trackingCountStr);
  }

  public boolean isRehearse() {
    return rehearse;
  }


  public void setRehearse(boolean rehearse) {
    this.rehearse = rehearse;
  }


}
