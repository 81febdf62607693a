/*
 * Decides once per JVM whether reporting is available, from a system property read on the first
 * call to getSingleton. The result is cached, so later changes to the property are not seen. A
 * property that is missing or blank after trimming means not set up, with an empty engine name;
 * otherwise the trimmed value is the engine.
 */
package com.ibm.dnq.web.report;

/**
 * Checks if the report engine system property
 * is specified.
 *
 */
public final class ReportingSetup
{
  private static final String SYSPROP_REPORT_ENGINE = "com.ibm.dni.report_engine";

  private final boolean reportingAvailable;
  private final String reportingEngine;
  
  private static ReportingSetup SINGLETON = null;

  public static synchronized ReportingSetup getSingleton()
  {
    if( SINGLETON == null )
    {
      try
      {
        SINGLETON = new ReportingSetup();
      } catch( Exception x )
      {
        x.printStackTrace();
        // If the normal constructor throws, this fallback instance reports not set up.
        SINGLETON = new ReportingSetup( null );
      }
    }
    return SINGLETON;
  }

  private ReportingSetup() throws Exception
  {
    String re = System.getProperty( SYSPROP_REPORT_ENGINE );
    if( re != null )
    {
      re = re.trim();
    }
    if( re == null || re.length() < 1 )
    {
      reportingAvailable = false;
      reportingEngine = "";
    } else
    {
      reportingAvailable = true;
      reportingEngine = re;
    }
  }
  
  private ReportingSetup(Object dummy)
  {
    reportingAvailable = false;
    reportingEngine = "";
  }

  public final boolean isSetUp()
  {
    return reportingAvailable;
  }

  public final String getEngine()
  {
    return reportingEngine;
  }
}
