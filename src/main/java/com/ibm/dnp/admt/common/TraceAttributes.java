package com.ibm.dnp.admt.common;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to hold trace configuration data.
 *
 */
public class TraceAttributes
{
  public static final String DEF_TRACE_LEVEL = "warning";

  /**
   * Levels are keyed by component name. packageToComponent is static, shared by every instance,
   * and read by TraceUtils.reconfigureTrace.
   */
  public Map<String, String> levels = new HashMap<String, String>();
  public static Map<String, String> packageToComponent = new HashMap<String, String>();

  public String dir;

  /**
   * Initialize the level of a component from the "traceLevel" system property, or the default level.
   * @param component Component whose level is initialized.
   */
  public void initLevel(String component)
  {
    levels.put(component, System.getProperty("traceLevel", DEF_TRACE_LEVEL));
  }

  /**
   * @param component Component whose tracing level is requested.
   * @return String describing level.
   */
  public String getLevel(String component)
  {
    // A component that was never set falls back to the traceLevel system property as it is at call
    // time, then to DEF_TRACE_LEVEL.
    String level = levels.get(component);
    if (level == null)
      level = System.getProperty("traceLevel", DEF_TRACE_LEVEL);

    return level;
  }

  /**
   * @return Directory for trace; if not set, the "traceDir" system property.
   */
  public String getDir()
  {
    return (dir != null ? dir : System.getProperty("traceDir"));
  }
}
