/*
 * Connects the admin tool to WebSphere MQ from prefixed properties. The calls run in order:
 * initialize copies keyPrefix+name values into a WMQAttributes, validate checks the client
 * settings, getQueueManager connects once and caches the connection in the attributes, and
 * doneQueueManager disconnects it. MQEnvironment fields are static and shared by every connection
 * in the process, so getQueueManager writes them again before each new connect. Failures surface
 * as WbifnException, with exit code 12 for MQ errors.
 */
package com.ibm.dnp.admt.common;

import com.ibm.dnp.admt.AdminToolMessages;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;

import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and validates the WebSphere MQ configuration and keeps one queue manager connection per
 * configuration (client mode when a server is given, else bindings mode).
 */
public final class WMQUtils
{
  private static final String sourceClass = WMQUtils.class.getName();
  private static final Logger logger = Logger.getLogger(sourceClass);
  static ResourceBundle res = ResourceBundle.getBundle("com.ibm.dnp.admt.AdminToolMessages", new Locale("en", "US"));

  private WMQUtils() {}

  public static void initialize(WMQAttributes wmq, String keyPrefix, Properties props, Properties rawProps) throws WbifnException
  {
    wmq.setQmgrName(props.getProperty(keyPrefix + "qmgrName"));
    wmq.setServer(props.getProperty(keyPrefix + "server"));
    wmq.setChannel(props.getProperty(keyPrefix + "channel"));
    wmq.setAuthorization(props.getProperty(keyPrefix + "authorization"), false);
    wmq.setUserID(props.getProperty(keyPrefix + "userID"));
    // The password is read only when a user ID is set; otherwise it keeps its earlier value, null
    // on a new object.
    if (wmq.getUserID() != null)
      wmq.setPassword(props.getProperty(keyPrefix + "password"));
    // A missing or empty port gives -1, which validate reports as missing only for a client
    // connection.
    String value = props.getProperty(keyPrefix + "port");
    try
    {
      wmq.setPort(value, -1);
    }
    catch (NumberFormatException e)
    {
      CommonUtils.failInvalidProperty(keyPrefix + "port", value, rawProps);
    }
  }

  /** A client connection (server given) needs a port and a channel. */
  public static void validate(WMQAttributes wmq, String keyPrefix, Properties rawProps) throws WbifnException
  {
    // Bindings mode, with no server, needs neither port nor channel, so they are checked only
    // here.
    if (wmq.getServer() != null)
    {
      if (wmq.getPort() == -1)
        CommonUtils.failMissingProperty(keyPrefix + "port", rawProps);
      if (wmq.getChannel() == null)
        CommonUtils.failMissingProperty(keyPrefix + "channel", rawProps);
    }
  }

  /** The connection of this configuration, connected on first use. */
  public static MQQueueManager getQueueManager(WMQAttributes wmq) throws WbifnException
  {
    // Later calls return the cached connection until doneQueueManager clears it.
    if (wmq.queueManager == null)
    {
      if (wmq.getServer() != null)
      {
        MQEnvironment.hostname = wmq.getServer();
        MQEnvironment.port = wmq.getPort();
        MQEnvironment.channel = wmq.getChannel();
      }
      else
      {
        // A null hostname makes the MQ classes connect in bindings mode, and it also drops a host
        // left by an earlier client connection.
        MQEnvironment.hostname = null;
        MQEnvironment.channel = null;
      }
      MQEnvironment.userID = wmq.getUserID();
      MQEnvironment.password = wmq.getPassword();
      try
      {
        wmq.queueManager = new MQQueueManager(wmq.getQmgrName());
      }
      catch (MQException e)
      {
        // The message is filled with the queue manager name, the MQ reason code and the exception
        // text. It is printed to stderr, logged, and thrown with exit code 12.
        String text = Utils.getMessage(res.getString(AdminToolMessages.msg.DNPT0017E.name()),
            wmq.getQmgrName(), e.reasonCode, e.getMessage());
        Utils.displayMessageErr(text);
        logger.logp(Level.WARNING, sourceClass, "getQueueManager", text);
        throw new WbifnException(12, text);
      }
    }
    return wmq.queueManager;
  }

  /** Disconnects the connection of this configuration, if there is one. */
  public static void doneQueueManager(WMQAttributes wmq) throws WbifnException
  {
    // The field is cleared before disconnect, so even a failed disconnect leaves no cached
    // connection, and the next getQueueManager reconnects.
    MQQueueManager qm = wmq.queueManager;
    wmq.queueManager = null;
    if (qm != null)
    {
      try
      {
        qm.disconnect();
      }
      catch (MQException e)
      {
        throw new WbifnException(12, e.getMessage());
      }
    }
  }
}
