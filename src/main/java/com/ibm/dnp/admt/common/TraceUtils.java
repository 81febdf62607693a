package com.ibm.dnp.admt.common;

import com.ibm.dni.trc.DnigTraceManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * This class present some utility functions for trace.
 *
 */
public class TraceUtils
{
  public static final String ISO_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
  public static final String TIMEZONE_ID_UTC = "UTC";

  /**
   * Helper method for configuring trace levels and directory from properties.
   *
   * @param trc Trace attributes to fill in.
   * @param keyPrefix Prefix of the trace property keys.
   * @param props Properties to read.
   * @param level Level that overrides the property values, if not empty.
   */
  public static final void initialize
    (TraceAttributes         trc,
     final String            keyPrefix,
     final Properties        props,
     final String            level)
  {
    // set up tracing based on the incoming prefix
    //
    String levelPrefix = keyPrefix + "level";
    // Every key starting with keyPrefix + "level" sets a level. The component depends only on
    // whether the key starts with "dnq", so in practice the prefix decides it: a prefix beginning
    // with "dnq" gives DNQA, and any other gives DNPT. When several keys map to one component, the
    // last one iterated wins, and Properties does not define that order.
    for (Object keyObj : props.keySet())
    {
      String key = (String)keyObj;
      if (key.startsWith(levelPrefix))
      {
        String component = key.startsWith("dnq") ? "DNQA" : "DNPT";

        // find the level:
        String value = level;   // the level argument always wins
        // A non-empty level argument overrides every property value. An empty property value falls
        // back to the default.
        if (value == null || "".equals(value))
        {
          // if no level argument, use the property value
          value = props.getProperty(key);
          if (value == null || "".equals(value))
            value = TraceAttributes.DEF_TRACE_LEVEL;
        }
        trc.levels.put(component, value);
      }
    }

    String traceDir = props.getProperty(keyPrefix + "dir");
    // An absent dir property leaves any earlier dir in place.
    if (traceDir != null)
      trc.dir = traceDir;
  }

  /**
   * Convenience method for setting a trace level.
   *
   * @param trc Trace attributes to fill in.
   * @param component Component whose level is set.
   * @param level Level to set; the default level if empty.
   */
  public static final void initTraceLevel(TraceAttributes trc, String component, String level)
  {
    String value = level;
    if (value == null || "".equals(value))
    {
      // no level specified, use default
      value = TraceAttributes.DEF_TRACE_LEVEL;
    }
    trc.levels.put(component, value);
  }

  /**
   * Does the actual setting of the trace levels in the DNIG trace manager, for components in a java program.
   * 
   * @param trc Trace attributes we want to use.
   */
  public static final void reconfigureTrace(TraceAttributes trc)
  {
    DnigTraceManager traceManager = DnigTraceManager.getInstance();
  
    // initialize using a placeholder object
    Object objForTraceManager = new Object();
    traceManager.initialize(objForTraceManager, "dnpadm");
  
    // register the packages not yet known to the trace manager
    for (Map.Entry<String, String> pc : TraceAttributes.packageToComponent.entrySet())
      if (! traceManager.isRegistered(pc.getKey()))
        traceManager.registerPackage(pc.getKey(), pc.getValue().toUpperCase());
  
    // reconfigure takes a Hashtable, so the levels are copied into one. Hashtable rejects null
    // keys and values.
    Hashtable<String, String> levels = new Hashtable<String, String>();
    for (Map.Entry<String, String> cl : trc.levels.entrySet())
      levels.put(cl.getKey(), cl.getValue());
  
    // A new SimpleDateFormat is created on each call because instances are not thread-safe. The
    // stamp is in UTC, without milliseconds or a zone suffix.
    DateFormat dateFormat = new SimpleDateFormat(ISO_DATETIME_FORMAT);
    dateFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE_ID_UTC));
    String modTimeStr = dateFormat.format(new Date());
  
    traceManager.reconfigure(modTimeStr, levels);
  }
}
