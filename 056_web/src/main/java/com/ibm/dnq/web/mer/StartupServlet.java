package com.ibm.dnq.web.mer;

import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dni.trc.DnigTraceHandler;
import com.ibm.dnp.jab.common.EventData;
import com.ibm.dnp.jab.was.RemoteProviderService;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.queue.EventRecorder;
import com.ibm.dnq.queue.QueueListProvider;
import com.ibm.dnq.queue.QueueService;
import com.ibm.dnq.refdata.RefDataService;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.TopologyService;
import com.ibm.dnq.util.mear.AjapiServletBase;
import com.ibm.dnq.util.mear.EREventUtil;
import com.ibm.dnq.web.msgpres.HistoryScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.sql.DataSource;

/**
 * The StartupServlet is invoked just once by the web container, shortly after
 * the servlet is loaded.  Its purpose is to perform all such related activity
 * so that functionality is in place when the MER UI becomes available.
 */
public final class StartupServlet extends AjapiServletBase {

/** Class name used in trace entries. */
private static final String CLS = StartupServlet.class.getName();

private static final Logger LOGGER = Logger.getLogger(CLS);

//-----------------------------------------------------------------------------
// Data
//-----------------------------------------------------------------------------

protected RemoteProviderService remote_service;

protected TopologyService topology_service;

protected QueueService queue_service;

protected CommonMessageDomainService msgstds_service;

protected RefDataService refdata_service;

/** Set once any problem has been recorded during startup. */
protected boolean startupProblem;

/** The wbifn trace handler added to the root loggers, or null if none. */
private DnigTraceHandler traceHandler;

//-----------------------------------------------------------------------------
// Servlet initialization
//-----------------------------------------------------------------------------

/**
 * <b>Implements:</b>
 * <ul>
 * <li>HTTPServlet.init
 * </ul>
 */
public void init() throws ServletException {
  // Tracing is configured before the entry trace so that this and all later trace output already
  // reaches the wbifn handler.
  final String MTH = "init"; 
  // STEP 0: Configure the wbifn trace handler.
  // No exceptions thrown, problems are just logged.
  initWbifnTracing();

  // STEP 1: Trace entry.
  LOGGER.entering(CLS, MTH);
  
  // STEP 2: Initialize the remote provider service and other services.
  try {
    // If remote_service cannot be created, it stays null. recordEvent's store call then fails
    // inside its catch-all, so only a log message is written.
    remote_service = (RemoteProviderService) initService(RemoteProviderService.class);
    topology_service = (TopologyService) initService(TopologyService.class);
    queue_service = (QueueService) initService(QueueService.class);
    msgstds_service = (CommonMessageDomainService) initService(CommonMessageDomainService.class);
    refdata_service = (RefDataService) initService(RefDataService.class);
  }
  catch (ServletException sx) {
    // Use the root cause as event detail if it is a LocMessage.
    LocMessage lm=null;
    // Only a LocMessage root cause becomes event detail. Otherwise recordEvent gets null and
    // stores just the generic startup-problem event. The exception is rethrown so the container
    // fails the servlet.
    if (sx.getRootCause() instanceof LocMessage) {
      lm = (LocMessage) sx.getRootCause();
    }
    recordEvent(lm, true);
    throw sx;
  }

  // STEP 3: Determine branding and local customizations from JNDI.
  // Store values as Attributes in the ServletContext for use by JSPs.
  initBranding();
  // Both throw ServletException on a failed JNDI lookup, which ends init before any backend
  // configuration is done.
  initHelp();

  // STEP 4: Attempt to make settings to Services as needed.
  // JNDI lookup failures are thrown; other problems are only recorded as events.
  configureBackend();
  // configureRefData never throws. configureBackend and configureHistoryCheck throw only on failed
  // JNDI lookups and record everything else.
  configureRefData();
  configureHistoryCheck();

  // STEP 5: Write event, regardless of whether there was a problem (see above).
  LocMessage lm = new LocMessageImpl(startupProblem ? MerWebMessages.STARTED_WITH_PROBLEMS_0
                                                    : MerWebMessages.STARTED_SUCCESSFULLY_0);
  // Must run after every configure step, because any recordEvent(..., true) above sets
  // startupProblem and so picks the message.
  recordEvent(lm, false);
  LOGGER.exiting(CLS, MTH);
}

/**
 * Discover where the trace directory is (or isn't), and (re)configure trace
 * to use the wbifn trace system.  No exceptions are thrown, but a message is
 * logged if the lookup fails.
 */
protected void initWbifnTracing() {
  final String MTH = "initWbifnTracing";

  // STEP 1: Lookup the trace directory.
  String tracedir = null;
  // The placeholder names the InitialContext in the error if its constructor fails; after that it
  // holds the JNDI name being looked up.
  String jndiname = "<InitialContext>";
  try {
    InitialContext ictxt = new InitialContext();
    jndiname = "java:comp/env/dni/trace/dir";
    tracedir = (String) ictxt.lookup(jndiname);
  }
  catch (NamingException e) {
    LocException lx = new LocException(MerWebMessages.JNDI_LOOKUP_FAILED_1, new Object[]{ jndiname }, e);
    LogUtil.log(LOGGER, CLS, MTH, lx);
    // Returns without throwing, so startup continues with tracing left as it was. No event is
    // recorded because the services are not set up yet.
    return;
  }

  // STEP 2: Configure the WBIF handler if the trace directory is not null.
  if ((tracedir!=null)&&(tracedir.length()>=1)) {
    LOGGER.logp(Level.CONFIG, CLS, MTH, tracedir);

    // Map logger package names to trace component codes.
    Map<String,String> p2cmap = new HashMap<String,String>();
    // Keys are logger package names and values are the component codes handed to DnigTraceHandler.
    p2cmap.put("com.ibm.dnq",        "DNQ");
    p2cmap.put("com.ibm.dnq.topology", "DNQP");
    p2cmap.put("com.ibm.dnq.config", "DNQPC");
    p2cmap.put("com.ibm.dnq.queue",  "DNQD");
    p2cmap.put("com.ibm.dnq.security", "DNQS");
    DnigTraceHandler handler = new DnigTraceHandler(tracedir, p2cmap);
    traceHandler = handler;

    boolean disablewastracing = false;

    // The handler is added to the three root loggers, so loggers in their subpackages reach it
    // through normal parent handler propagation.
    Logger dniLogger = Logger.getLogger("com.ibm.dni");
    dniLogger.addHandler(handler);
    Logger dnpLogger = Logger.getLogger("com.ibm.dnp");
    dnpLogger.addHandler(handler);
    Logger dnqLogger = Logger.getLogger("com.ibm.dnq");
    dnqLogger.addHandler(handler);
  }
  else {
    // If no tracedir is set then the tracing system is never configured.
    LOGGER.logp(Level.FINE, CLS, MTH, "no trace directory configured");
  }
}

/**
 * Detach and close the wbifn trace handler, if one was configured.
 */
public void destroy() {
  if (traceHandler != null) {
    Logger.getLogger("com.ibm.dni").removeHandler(traceHandler);
    Logger.getLogger("com.ibm.dnp").removeHandler(traceHandler);
    Logger.getLogger("com.ibm.dnq").removeHandler(traceHandler);
    traceHandler.close();
    traceHandler = null;
  }
  super.destroy();
}

/**
 * 
 * @param data is a LocMessage or LocException that can be used to populate the
 *  event message.  If null then just a generic message is used.
 */
protected void recordEvent(LocMessage data, boolean problem) {
  final String MTH = "recordEvent";

  // STEP 1: Create an event record to store (everything happens in the SYSOU "org unit").
  EventData ev=null;
  // If no information is provided we will just record whatever problem text we
  // provided as the message.  Otherwise we go ahead and wrap the provided
  // information into the event.
  if (data!=null) {
    ev = EREventUtil.create(data, "WAS");
  }
  // Going to record with the root level event the fact that we experienced a
  // problem, but in the nested event the details of the problem.
  if (problem) {
    // Read by init when it picks the final startup message.
    startupProblem = true;
    LocMessage lm = new LocMessageImpl(MerWebMessages.PROBLEM_ON_STARTUP_0);
    LogUtil.log(LOGGER, CLS, MTH, lm);
    EventData ev2 = EREventUtil.create(lm, "WAS");
    // The generic problem event is the outer event and the supplied details are nested inside it.
    ev2.setNested(ev);
    ev = ev2;
  }
      
  // STEP 2: Write the event.
  // If there is an exception, log a general message instead of throwing.
  try {
    // Exception is caught so that a failed event store, including one caused by a null
    // remote_service, never escapes startup code.
    remote_service.store("SYSOU", ev, false);
  }
  catch (Exception x) {
    LocException nothrow = new LocException(MerWebMessages.WRITE_EVENT_FAILED_1, new Object[]{ String.valueOf(data) }, x);
    LogUtil.log(LOGGER, CLS, MTH, nothrow);
  }
}

/**
 * Define an EventRecorder, first argument identifies the org unit, second argument
 * is the LocMessage.  Write the event to the system org unit if an org unit is
 * not provided.
 */
public static class EventHandler implements EventRecorder {

	protected RemoteProviderService remote_service;
	
	public EventHandler(RemoteProviderService rps) {
		if (rps==null) throw new NullPointerException("RemoteProviderService");
		remote_service = rps;
	}

  public void recordEvent(OrgUnitID ouid, LocMessage event) {
	  // A null event is ignored without any log message.
	  if (event==null) return;
	  // Figure out the OUName.
	  String ouname = (ouid!=null) ? ouid.getName()
			                           : "SYSOU";
	  // Create the event.
    EventData ev = EREventUtil.create(event, "WAS");
    // Write the event.  If there is an exception write a general message.
    try {
    	// Only LocException is caught here; other exceptions from store reach the caller of
    	// recordEvent.
    	remote_service.store(ouname, ev, false);
    }
    catch (LocException lx) {
      LocException nothrow = new LocException(MerWebMessages.WRITE_EVENT_FAILED_1, new Object[]{ ouname + "::" + event }, lx);
      LogUtil.log(LOGGER, CLS, "EventHandler.recordEvent", nothrow);
    }
  }
}

/**
 * Determine branding and local customizations from JNDI.  Store in the
 * ServletContext as attributes for use by JSPs.
 */
protected void initBranding() throws ServletException {
  final String MTH = "initBranding";
  LOGGER.entering(CLS, MTH);

  // STEP 1: Save each resource value as an attribute in the ServletContext.
  // Any failures are fatal, we will record and throw an exception.
  ServletContext sctxt = getServletConfig().getServletContext();

  // Create a list of resources to lookup and include as attributes for JSPs.
  String[] resources = new String[]{ "dniHomeLink",
                                     "dniBrandRes",
                                     "dniProduct",
                                   };
  // Lookup each and set the attribute.
  String jndiname = "<InitialContext>";
  try {
    InitialContext ictxt = new InitialContext();

    for (String res : resources) {
      jndiname = "java:comp/env/" + res;
      String value = (String) ictxt.lookup(jndiname);
      // A missing binding throws and is fatal, but a null or empty value only leaves the attribute
      // unset, so JSPs must allow for its absence.
      if ((value!=null)&&(value.length()>0)) {
        sctxt.setAttribute(res, value);
      }
    }
  }
  catch (NamingException e) {
    LocException lx = new LocException(MerWebMessages.JNDI_LOOKUP_FAILED_1, new Object[]{ jndiname }, e);
    LogUtil.log(LOGGER, CLS, MTH, lx);

    // This level of misconfiguration is likely to be catastrophic to the app.
    recordEvent(lx, true);
    ServletException sx = new ServletException(MTH, lx);
    LOGGER.throwing(CLS, MTH, sx);
    throw sx;
  }

  // STEP 2: Done.
  LOGGER.exiting(CLS, MTH);
}

/**
 * Determine help links from JNDI.  Store in the
 * ServletContext as attributes for use by JSPs.
 */
protected void initHelp() throws ServletException {
  final String MTH = "initHelp";
  LOGGER.entering(CLS, MTH);

  // STEP 1: Save the help value as an attribute in the ServletContext.
  // Any failures are fatal, we will record and throw an exception.
  ServletContext sctxt = getServletConfig().getServletContext();

  // Lookup and set the attribute.
  String jndiname = "<InitialContext>";
  try {
    InitialContext ictxt = new InitialContext();

      jndiname = "java:comp/env/dnqHelpLink";
      String helplink = (String) ictxt.lookup(jndiname);
      // If the help value is empty set the "nohelplink" attribute.
      if ((helplink!=null)&&(helplink.length()>0)) {
        sctxt.setAttribute("helplink", helplink);
      }
      else {
        sctxt.setAttribute("nohelplink", "true");
      }
  }
  catch (NamingException e) {
    LocException lx = new LocException(MerWebMessages.JNDI_LOOKUP_FAILED_1, new Object[]{ jndiname }, e);
    LogUtil.log(LOGGER, CLS, MTH, lx);

    // This level of misconfiguration is likely to be catastrophic to the app.
    recordEvent(lx, true);
    ServletException sx = new ServletException(MTH, lx);
    LOGGER.throwing(CLS, MTH, sx);
    throw sx;
  }

  // STEP 2: Done.
  LOGGER.exiting(CLS, MTH);
}

//-----------------------------------------------------------------------------
// Backend initialization
//-----------------------------------------------------------------------------

/**
 * Setup other basic service settings of the QueueService.
 */
protected void configureBackend() throws ServletException {
  final String MTH = "configureBackend";
  // STEP 1: The QueueService requires an EventRecorder, a DataSource and a QueueListProvider.
  LOGGER.entering(CLS, MTH);

  // STEP 2: Setup the EventRecorder.
  EventRecorder evrec = new EventHandler(remote_service);
  // The EventRecorder is given to the QueueService before provideBackendInfo, so events raised
  // during that call can be written.
  queue_service.provideEventRecorder(evrec);

  // STEP 3: Setup a QueueListProvider.  We get all OrgUnits in the topology
  // provided to MER and get the full list of associated Queues. 
  QueueListProvider qlp = new QueueListProvider() {
    // The topology is read on every call, not once at startup, and each call returns a new list.
    // Queues are added in org-unit order without removing duplicates.
    public List<QueueMO> getQueueList() throws LocException {
      List<QueueMO> queueList = new ArrayList<QueueMO>();
      for (OrgUnit ou : topology_service.getAllOrgUnits()) {
        // Skip org units without queues.
        List<? extends QueueMO> queues = topology_service.getQueues(ou);
        // A null list from getQueues is treated the same as an empty one.
        if (queues!=null && !queues.isEmpty()) {
          queueList.addAll(queues);
        }
      }
      return queueList;
    }
  };

  // STEP 4: Determine database coordinates from JNDI.
  // Any failures are fatal, we will record and throw an exception.
  DataSource ds = null;
  String schema = null;
  // Same placeholder pattern as in initWbifnTracing: the error names whichever lookup failed.
  String jndiname = "<InitialContext>";
  try {
    InitialContext ctxt = new InitialContext();
    jndiname = "java:comp/env/jdbc/dni/dbRR";
    ds = (DataSource) ctxt.lookup(jndiname);
    jndiname = "java:comp/env/dniRuntimeSchemaName";
    schema = (String) ctxt.lookup(jndiname);
  }
  catch (NamingException e) {
    LocException lx = new LocException(MerWebMessages.JNDI_LOOKUP_FAILED_1, new Object[]{ jndiname }, e);
    LogUtil.log(LOGGER, CLS, MTH, lx);

    // This level of misconfiguration is likely to be catastrophic to the app.
    recordEvent(lx, true);
    ServletException sx = new ServletException(MTH, lx);
    LOGGER.throwing(CLS, MTH, sx);
    throw sx;
  }

  // STEP 5: Provide the backend info...
  if (LOGGER.isLoggable(Level.CONFIG)) {
    LOGGER.logp(Level.CONFIG, CLS, MTH, "MER DB: schema " + schema + ", datasource " + ds);
  }
  try {
    // A failure here is recorded but not thrown, so startup goes on with startupProblem set.
    queue_service.provideBackendInfo(ds, schema, qlp);
  }
  catch (LocException lx) {
    // If this "fails" then it's bad.
    recordEvent(lx, true);
  }

  // STEP 6: Done with queue service.
  LOGGER.exiting(CLS, MTH);
}

//-----------------------------------------------------------------------------
// Reference data initialization
//-----------------------------------------------------------------------------

/**
 * Setup other basic service settings of the CommonMessageDomainService using
 * the country and currency tables from the IBM Reference data.
 */
protected void configureRefData() {
  final String MTH = "configureRefData";
  LOGGER.entering(CLS, MTH);

  // STEP 1: Read currency fractions and country codes from the reference data.
  Map<String,Integer> currencyFractions=null;
  HashSet<String> countryCodes=null;
  try {
    // If currencies fail, country codes are not read either. If country codes fail, currencies
    // already read are still applied below.
    currencyFractions = refdata_service.getCurrencyFractions();
    if (LOGGER.isLoggable(Level.FINEST)) {
      LOGGER.logp(Level.FINEST, CLS, MTH, "Currencies=" + currencyFractions);
    }
    countryCodes = new HashSet<String>(refdata_service.getCountryAsString());
    if (LOGGER.isLoggable(Level.FINEST)) {
      LOGGER.logp(Level.FINEST, CLS, MTH, "CountryCodes=" + countryCodes);
    }
  }
  catch (LocException lx) {
    recordEvent(lx, true);
  }

  // STEP 2: Configure the common message standards service.
  // We should be OK if refdata fails, so record an event but proceed.
  if ((currencyFractions!=null) && (currencyFractions.size() > 0)) {
    msgstds_service.setCurrencies(currencyFractions);
  }
  if ((countryCodes!=null) && countryCodes.size() > 0) {
    msgstds_service.setCountryCodes(countryCodes);
  }

  // STEP 3: Done.
  LOGGER.exiting(CLS, MTH);
}

//-----------------------------------------------------------------------------
// History check initialization
//-----------------------------------------------------------------------------

/**
 * Setup options for scanning message history files.
 */
protected void configureHistoryCheck() throws ServletException {
  final String MTH = "configureHistoryCheck";
  LOGGER.entering(CLS, MTH);

  // STEP 1: Determine history scanning setting from JNDI.
  // Any failures are fatal, we will record and throw an exception.
  String scanmode = null;
  String jndiname = "<InitialContext>";
  try {
    InitialContext ctxt = new InitialContext();
    jndiname = "java:comp/env/dnq/historycheck";
    scanmode = (String) ctxt.lookup(jndiname);
  }
  catch (NamingException e) {
    LocException lx = new LocException(MerWebMessages.JNDI_LOOKUP_FAILED_1, new Object[]{ jndiname }, e);
    LogUtil.log(LOGGER, CLS, MTH, lx);

    // This level of misconfiguration is likely to be catastrophic to the app.
    recordEvent(lx, true);
    ServletException sx = new ServletException(MTH, lx);
    LOGGER.throwing(CLS, MTH, sx);
    throw sx;
  }

  // The JNDI variable is used to override the default scan mode in HistoryScanScrutator.
  HistoryScanner.ScanMode sm=null;
  // A null or empty value keeps the default. The value is trimmed and uppercased before matching,
  // so " abc " is looked up as "ABC".
  if ((scanmode!=null)&&(scanmode.length()>0)) {
    try {
      sm = HistoryScanner.ScanMode.valueOf(scanmode.trim().toUpperCase());
    }
    catch (Exception x) {
      LocException lx = new LocException(MerWebMessages.JNDI_INVALID_VALUE_2, new Object[]{ jndiname, scanmode}, x);
      LogUtil.log(LOGGER, CLS, MTH, lx);
      recordEvent(lx, true);
      // We will not throw an exception here, we'll just use the default value instead.
    }
  }
  if (sm!=null) {
    // This is a static setter, so the new default applies to every HistoryScanScrutator use in
    // this class loader, not just one request.
    HistoryScanScrutator.setDefaultScanMode(sm);
    if (LOGGER.isLoggable(Level.CONFIG)) {
      LOGGER.logp(Level.CONFIG, CLS, MTH, sm.getClass().getName() + "=" + sm.name());
    }
  }
}

}
