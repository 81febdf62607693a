/*
 * Holds deployment settings: three trace attribute sets, JDBC and WMQ attribute objects created up
 * front, and six string settings. WBIFNUtils.initialize fills the strings from properties, and
 * WBIFNUtils.validate reports the ones still null as missing properties.
 */
package com.ibm.dnp.admt.common;

public class WBIFNAttributes
{
  public static final String SYSOU = "SYSOU";

  public static final String DNFSYSOU = "DNFSYSOU";

  /**
   * Three separate TraceAttributes objects, each with its own levels map, although their static
   * packageToComponent map is shared.
   */
  public TraceAttributes[] trc = new TraceAttributes[] { new TraceAttributes(), new TraceAttributes(), new TraceAttributes() };
  public JDBCAttributes jdbc = new JDBCAttributes();
  public WMQAttributes wmq = new WMQAttributes();

  private String instance;
  private String ou;
  private String eventQueueName;
  private String cfgProviderQueueName;
  private String mwhTableName;
  private String mwhTableSchema;

  public String getInstance()
  {
    return instance;
  }
  public void setInstance(String instance)
  {
    // Empty text is stored as null, as in every setter here, so a single null check means unset;
    // for example setInstance("") leaves getInstance() null, which validate reports as missing.
    this.instance = instance == null || instance.length() <= 0 ? null : instance;
  }

  public String getOu()
  {
    return ou;
  }
  public void setOu(String ou)
  {
    this.ou = ou == null || ou.length() <= 0 ? null : ou;
  }

  public String getEventQueueName() { return eventQueueName; }
  public void setEventQueueName(String eventQueueName) { this.eventQueueName = eventQueueName == null || eventQueueName.length() <= 0 ? null : eventQueueName; }
  public String getCfgProviderQueueName() { return cfgProviderQueueName; }
  public void setCfgProviderQueueName(String cfgProviderQueueName)
  { this.cfgProviderQueueName = cfgProviderQueueName == null || cfgProviderQueueName.length() <= 0 ? null : cfgProviderQueueName; }

  public String getMwhTableName() { return mwhTableName; }
  public void setMwhTableName(String mwhTableName) { this.mwhTableName = mwhTableName == null || mwhTableName.length() <= 0 ? null : mwhTableName; }
  public String getMwhTableSchema() { return mwhTableSchema; }
  public void setMwhTableSchema(String mwhTableSchema) { this.mwhTableSchema = mwhTableSchema == null || mwhTableSchema.length() <= 0 ? null : mwhTableSchema; }
}
