/*
 * Holds the message table name, schema and output file for a migrate-list run; MerUtils.initialize
 * fills it and stores null for each property left empty.
 */
package com.ibm.dnq.admt.mer;

public class MerMigrateListAttributes {

 private String outputFile;
 private String msgTableName;
 private String msgTableSchema;

 
 
  public String getMsgTableName() {
    return msgTableName;
  }


  public void setMsgTableName(String msgTableName) {
    this.msgTableName = msgTableName != null && msgTableName.length() > 0 ? msgTableName : null;
  }


  public String getMsgTableSchema() {
    return msgTableSchema;
  }


  public void setMsgTableSchema(String msgTableSchema) {
    this.msgTableSchema = msgTableSchema != null && msgTableSchema.length() > 0 ? msgTableSchema : null;
  }


  public String getOutputFile() {
    return outputFile;
  }


  public void setOutputFile(String outputFile) {
    // Stored as given, so an empty string stays empty unless the caller passes null.
    this.outputFile = outputFile;
  }
 
}
