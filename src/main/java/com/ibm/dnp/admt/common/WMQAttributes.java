/*
 * Holds one WebSphere MQ configuration and the connection made from it. Setters take the raw
 * property text: empty text becomes null, and an empty port or authorization value falls back to
 * the default the caller passes. WMQUtils.initialize fills the fields and WMQUtils.validate checks
 * them. The package-private queueManager is then read and written only by WMQUtils.getQueueManager
 * and doneQueueManager.
 */
package com.ibm.dnp.admt.common;

import com.ibm.mq.MQQueueManager;

/**
 * Holds the WebSphere MQ configuration values (dnp.adm.wmq.*) and the queue manager connection
 * made from them. As in JDBCAttributes, empty strings are stored as null.
 */
public class WMQAttributes
{
  private String qmgrName;
  private String server;
  private int port = -1;
  private String channel;
  private String userID;
  private String password;
  private boolean authorization;
  /**
   * Null means not connected; WMQUtils sets it on first connect and clears it on disconnect.
   */
  MQQueueManager queueManager;

  private static String nn(String s) { return s != null && s.length() > 0 ? s : null; }

  public String getQmgrName() { return qmgrName; }
  public void setQmgrName(String qmgrName) { this.qmgrName = nn(qmgrName); }
  public String getServer() { return server; }
  public void setServer(String server) { this.server = nn(server); }
  public int getPort() { return port; }
  /**
   * Null or empty gives defPort, and "1414" gives 1414; text such as "abc" throws, which
   * WMQUtils.initialize turns into an invalid-property error.
   */
  public void setPort(String portStr, int defPort) throws NumberFormatException
  { this.port = (portStr != null && portStr.length() > 0) ? Integer.parseInt(portStr) : defPort; }
  public String getChannel() { return channel; }
  public void setChannel(String channel) { this.channel = nn(channel); }
  public String getUserID() { return userID; }
  public void setUserID(String userID) { this.userID = nn(userID); }
  public String getPassword() { return password; }
  public void setPassword(String password) { this.password = nn(password); }
  public boolean isAuthorization() { return authorization; }
  /**
   * Boolean.parseBoolean is true only for "true" in any case, so a set value like "yes" gives
   * false, not the default.
   */
  public void setAuthorization(String authorizationStr, boolean defAuthorization)
  { this.authorization = (authorizationStr != null && authorizationStr.length() > 0) ? Boolean.parseBoolean(authorizationStr) : defAuthorization; }
}
