/*
 * Starts the application's services when the servlet container initializes it, and records the
 * outcome as events. init attaches an optional trace handler, looks up the remote provider
 * service, brings up the base services, and then configures the queue backend, the reference data
 * and the default history scan mode, in that order. Every step reports through recordEvent, which
 * stores events through the remote service, so that service must be set before any event is
 * recorded. A problem sets startup_problem, and a success event is stored only if no step set it.
 * destroy detaches and closes the trace handler that init attached.
 */
package com.ibm.dnq.web.startup;

import com.ibm.dni.trc.DnigTraceHandler;
import com.ibm.dnp.jab.common.EventData;
import com.ibm.dnp.jab.was.RemoteProviderService;
import com.ibm.dnp.jab.was.RmCheckService;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.weblib.WSInfra;
import com.ibm.dnq.queue.EventRecorder;
import com.ibm.dnq.queue.QueueListProvider;
import com.ibm.dnq.refdata.RefDataService;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.mear.EREventUtil;
import com.ibm.dnq.web.mer.HistoryScanScrutator;
import com.ibm.dnq.web.msgpres.HistoryScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.sql.DataSource;

/**
 * Startup Servlet initializes the internal application services and the runtime
 * components on startup of the application.
 * 
 */
public class StartupServlet extends ERBasicServlet {

  /**
   * Constructor for startup servlet
   */
  public StartupServlet() {
    // MUST have a publicly available constructor with no parms for the servlet container
  }// startup servlet

  private static final String CLS = StartupServlet.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  private static final String JNDI_TRC_DIR = "java:comp/env/dni/trace/dir";

  protected RefDataService refdata_service;

  protected RemoteProviderService remote_service;
  // Any problems during startup will be flagged and the startup event is marked as such
  protected boolean startup_problem;
  // Trace handler attached by initWbifnTracing; detached and closed in destroy
  private DnigTraceHandler trace_handler;
  /**
   * Maps package names to short codes for the trace handler; it is wrapped unmodifiable before
   * being handed to each new handler.
   */
  private static final Map<String, String> P2CMAP;
  static {
    HashMap<String, String> p2cmap = new HashMap<String, String>();
    p2cmap.put("com.ibm.dnq", "DNQ");
    p2cmap.put("com.ibm.dnq.topology", "DNQP");
    p2cmap.put("com.ibm.dnq.config", "DNQPC");
    p2cmap.put("com.ibm.dnq.queue", "DNQD");
    p2cmap.put("com.ibm.dnq.security", "DNQS");
    P2CMAP = Collections.unmodifiableMap(p2cmap);
  }

  /**
   * Steps that throw ServletException abort startup, while configureRefData and
   * configureHistoryCheck only log or record their problems and let startup finish.
   */
  @Override
  public void init() throws ServletException {

    // Attach the WBIFN-formatted trace handler
    this.initWbifnTracing();
    final String MTH = "init";
    LOGGER.entering(CLS, "init");

    // This must succeed first because recordEvent stores through remote_service; if the lookup
    // fails, no event can be stored, so the problem is only flagged and rethrown.
    try {
      this.remote_service = (RemoteProviderService) WSInfra.SERVICE_REGISTRY.getService(RemoteProviderService.class);
    } catch (LocException dx) {
      this.startup_problem = true;
      LOGGER.throwing(CLS, "init", dx);
      throw new ServletException(dx.getLocalizedMessage(), dx);
    }

    try {
      this.initServices(EnumSet.of(BaseServices.TOPOLOGY, BaseServices.MSGDOM, BaseServices.QUEUE));
      this.initService(RmCheckService.class);
    } catch (ServletException sx) {
      // Server will be unavailable
      // Record the problem for later analysis.
      LocMessage lm = null;
      // If the root cause is not a LocMessage, lm stays null and the stored problem event carries
      // no nested event.
      if (sx.getRootCause() instanceof LocMessage) {
        lm = (LocMessage) sx.getRootCause();
      }
      this.recordEvent(lm, true);
      throw sx;
    }

    // When this throws, it has already recorded its own problem event, and init ends at this
    // point.
    this.configureQueueService();

    this.configureRefData();

    // default history scan of the message list actions, as the message presentation reads it
    this.configureHistoryCheck();

    // configureRefData can set startup_problem through recordEvent, and then startup ends without
    // a success event.
    if (!this.startup_problem) {
      LocMessage lm = new LocMessageImpl(StartupMessages.STARTED_SUCCESSFULLY_0);
      this.recordEvent(lm, false);
    }
    LOGGER.exiting(CLS, "init");
  }// init

  @Override
  public void destroy() {
    // The handler is null when no trace directory was configured or the lookup failed, and it is
    // removed from the same three loggers that initWbifnTracing added it to.
    if (this.trace_handler != null) {
      for (String name : new String[] { "com.ibm.dni", "com.ibm.dnp", "com.ibm.dnq" }) {
        java.util.logging.Logger.getLogger(name).removeHandler(this.trace_handler);
      }
      this.trace_handler.close();
      this.trace_handler = null;
    }
    super.destroy();
  }// destroy

  protected void initWbifnTracing() {
    try {
      InitialContext ictx = new InitialContext();
      String dir = (String) ictx.lookup(JNDI_TRC_DIR);
      // A name that is missing altogether throws NamingException and ends up in the WARNING
      // branch, while a present but empty value only logs at CONFIG and attaches nothing.
      if (dir == null || dir.length() < 1) {
        LOGGER.logp(Level.CONFIG, CLS, "initWbifnTracing", "No directory for WBIFN-formatted trace configured. " +
            JNDI_TRC_DIR);
        return;
      }
      DnigTraceHandler handler = new DnigTraceHandler(dir, P2CMAP);
      boolean disablewastracing = false;
      java.util.logging.Logger logger;
      logger = java.util.logging.Logger.getLogger("com.ibm.dni");
      logger.addHandler(handler);
      logger = java.util.logging.Logger.getLogger("com.ibm.dnp");
      logger.addHandler(handler);
      logger = java.util.logging.Logger.getLogger("com.ibm.dnq");
      logger.addHandler(handler);
      // The handler is kept only after all three loggers hold it, so that destroy can detach it
      // from each of them.
      this.trace_handler = handler;
    } catch (NamingException e) {
      LOGGER.logp(Level.WARNING, CLS, "initWbifnTracing", "Failed to lookup trace directory; " + e.toString(), e);
    }
  }// initWbifnTracing

  protected void configureQueueService() throws ServletException {
    final String MTH = "configureQueueService";
    LOGGER.entering(CLS, MTH);
    // Supplies the queues of all org units known to the topology service
    QueueListProvider qlp = new QueueListProvider() {
      @Override
      public List<QueueMO> getQueueList() throws LocException {
        List<QueueMO> queueList = new ArrayList<QueueMO>();
        for (OrgUnit ou : StartupServlet.this.topology_service.getOrgUnits()) {
          List<? extends QueueMO> queues = StartupServlet.this.topology_service.getQueues(ou);
          if (queues != null && !queues.isEmpty()) {
            queueList.addAll(queues);
          }
        }
        return queueList;
      }// getQueueList
    };

    // jndiname always holds the step in progress, so the error message names what failed:
    // "<InitialContext>" if the context cannot be created, or the datasource name if that lookup
    // throws before the schema lookup.
    String jndiname = "<InitialContext>";
    InitialContext ctxt;
    DataSource ds = null;
    String schema = null;
    try {
      ctxt = new InitialContext();
      jndiname = "java:comp/env/jdbc/dni/dbRR";
      ds = (DataSource) ctxt.lookup(jndiname);
      jndiname = "java:comp/env/dniRuntimeSchemaName";
      schema = (String) ctxt.lookup(jndiname);
    } catch (NamingException e) {
      LocException lx = new LocException(StartupMessages.JNDI_LOOKUP_FAILED_1, new Object[] { jndiname }, e);
      LogUtil.log(LOGGER, CLS, MTH, lx);
      this.recordEvent(lx, true);
      ServletException sx = new ServletException(MTH, lx);
      LOGGER.throwing(CLS, MTH, sx);
      throw sx;
    }
    if (LOGGER.isLoggable(Level.CONFIG)) {
      LOGGER.logp(Level.CONFIG, CLS, MTH, "Queue DB: schema " + schema + ", datasource " + ds);
    }
    // events of the queue store (queues and org units of the database the topology lacks) are stored as the others
    this.queue_service.provideEventRecorder(new EventRecorder() {
      @Override
      public void recordEvent(OrgUnitID org, LocMessage msg) {
        StartupServlet.this.recordEvent(msg, false);
      }
    });
    try {
      // A failure here is recorded as a problem and aborts init through the ServletException.
      this.queue_service.provideBackendInfo(ds, schema, qlp);
    } catch (LocException lx) {
      this.recordEvent(lx, true);
      ServletException sx = new ServletException(MTH, lx);
      LOGGER.throwing(CLS, MTH, sx);
      throw sx;
    }

    LOGGER.exiting(CLS, MTH);
  }// configureQueueService

  protected void configureRefData() {
    final String MTH = "configureRefData";
    LOGGER.entering(CLS, MTH);

    // Both start as null, so a failure partway through keeps whatever was already loaded; if
    // getCountryAsString throws, the currency fractions are still passed on and the country codes
    // are not.
    Map<String, Integer> currency_fractions = null;
    HashSet<String> country_codes = null;
    try {
      this.refdata_service = (RefDataService) WSInfra.SERVICE_REGISTRY.getService(RefDataService.class);
      LOGGER.logp(Level.FINE, CLS, MTH, "RefDataService found");
      currency_fractions = this.refdata_service.getCurrencyFractions();

      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.logp(Level.FINEST, CLS, MTH, "Currencies=" + currency_fractions);
      }
      // Copying the list into a HashSet drops duplicate country codes before they reach the
      // message domain service.
      country_codes = new HashSet<String>(this.refdata_service.getCountryAsString());
      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.logp(Level.FINEST, CLS, MTH, "CountryCodes=" + country_codes);
      }
    } catch (LocException lx) {
      this.recordEvent(lx, true);
    }

    // Null or empty results leave the message domain service's current values untouched.
    if (currency_fractions != null && currency_fractions.size() > 0) {
      this.msgdom_service.setCurrencies(currency_fractions);
    }
    if (country_codes != null && country_codes.size() > 0) {
      this.msgdom_service.setCountryCodes(country_codes);
    }

    LOGGER.exiting(CLS, MTH);
  }// configureRefData

  /** JNDI dnq/historycheck (NONE, NORMAL, ELEPHANT) as HistoryScanScrutator's default; a bad value only logs. */
  protected void configureHistoryCheck() {
    try {
      // The value is trimmed and upper-cased before valueOf, so " normal " selects NORMAL, and a
      // blank value leaves the current default in place.
      String sm = (String) new InitialContext().lookup("java:comp/env/dnq/historycheck");
      if (sm != null && sm.trim().length() > 0)
        HistoryScanScrutator.setDefaultScanMode(HistoryScanner.ScanMode.valueOf(sm.trim().toUpperCase()));
    } catch (NamingException | IllegalArgumentException x) {
      LOGGER.logp(Level.WARNING, CLS, "configureHistoryCheck", String.valueOf(x));
    }
  }// configureHistoryCheck

  /**
   * A problem call wraps the given message, or nothing if data is null, in a STARTED_WITH_PROBLEMS
   * event, stores it under SYSOU, and never throws when the store fails.
   */
  protected void recordEvent(LocMessage data, boolean problem) {
    EventData ev = null;
    if (data != null) {
      ev = EREventUtil.create(data, "WAS");
    }
    if (problem) {
      this.startup_problem = true;
      // Each problem call logs and stores its own STARTED_WITH_PROBLEMS event, so two failures
      // give two such events.
      LocMessage lm = new LocMessageImpl(StartupMessages.STARTED_WITH_PROBLEMS_0);
      LogUtil.log(LOGGER, CLS, "recordEvent", lm);
      EventData ev2 = EREventUtil.create(lm, "WAS");
      ev2.setNested(ev);
      ev = ev2;
    }
    try {
      this.remote_service.store("SYSOU", ev, false);
    } catch (LocException lx) {
      // String.valueOf gives the text "null" here when no message was passed, and the failure is
      // only logged, so the caller continues.
      LocException nothrow = new LocException(StartupMessages.WRITE_EVENT_FAILED_1, new Object[] { String.valueOf(data) }, lx);
      LogUtil.log(LOGGER, CLS, "recordEvent", nothrow);
    }
  }// recordEvent
}// StartupServlet
