/*
 * Holds the settings for a template migration run: table, schema, output file, commit count and
 * rehearsal flag, filled by MerUtils.initialize with a commit count default of 50.
 */
package com.ibm.dnq.admt.mer;

public class MerMigTplAttributes {

 private String outputFile;
 private int commitCount;
 private boolean rehearse;
 private String msgTableName;
 private String msgTableSchema;
 
 
  public String getMsgTableName() {
    return msgTableName;
  }


  public void setMsgTableName(String msgTableName) {
    // An empty table name or schema is stored as null.
    this.msgTableName = msgTableName != null && msgTableName.length() > 0 ? msgTableName : null;
  }


  public String getMsgTableSchema() {
    return msgTableSchema;
  }


  public void setMsgTableSchema(String msgTableSchema) {
    this.msgTableSchema = msgTableSchema != null && msgTableSchema.length() > 0 ? msgTableSchema : null;
  }


  public int getCommitCount() {
    return commitCount;
  }


  public void setCommitCount(int commitCount) {
    this.commitCount = commitCount;
  }


  public void setCommitCount(String commitCountStr, int defCommitCount) throws NumberFormatException {
    // Null or empty text takes the default; other text goes through Integer.parseInt and may throw
    // NumberFormatException.
    this.commitCount = commitCountStr == null || commitCountStr.length() == 0 ? defCommitCount : Integer
        .parseInt(commitCountStr);
  }
  public boolean isRehearse() {
    return rehearse;
  }


  public void setRehearse(boolean rehearse) {
    this.rehearse = rehearse;
  }


  public String getOutputFile() {
    return outputFile;
  }


  public void setOutputFile(String outputFile) {
    // Stored as given; MerUtils passes null for an empty property.
    this.outputFile = outputFile;
  }
 
}
