/*
 * Starts the message center web application: it installs an optional trace handler, resolves its
 * back-end services, copies branding and help settings from JNDI into the servlet context,
 * configures the queue back end, reference data and history scanning, and records a startup event.
 * init runs these steps in a fixed order; a failing JNDI lookup is fatal and ends init with a
 * ServletException, while back-end and reference data errors only set the shared startupProblem
 * flag through recordEvent. That flag chooses between the success and the with-problems event
 * written at the end. destroy undoes the trace handler installation.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dni.trc.DnigTraceHandler;
import com.ibm.dnp.jab.common.EventData;
import com.ibm.dnp.jab.common.TimeoutException;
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

/** Servlet for MESSAGECENTER initialisation
 */
public final class StartupServlet extends AjapiServletBase {
   private static final String CLS = StartupServlet.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLS);

   /**
    * Services resolved in init and used by the later configuration steps; they stay null until
    * init reaches them.
    */
   protected RemoteProviderService remote_service;
   protected TopologyService topology_service;
   protected QueueService queue_service;
   protected CommonMessageDomainService msgstds_service;
   protected RefDataService refdata_service;
   /**
    * Handler installed by initWbifnTracing, kept so destroy can detach it; null when no trace
    * directory is configured.
    */
   private DnigTraceHandler traceHandler;

   @Override
   public void init() throws ServletException { final String MTH = "init";      
      // Tracing is set up before anything else so the rest of init already logs through the trace
      // handler.
      initWbifnTracing();
      
      LOGGER.entering(CLS, MTH); 

      try { // initialise states and interfaces
         remote_service = (RemoteProviderService) initService(RemoteProviderService.class);
         topology_service = (TopologyService) initService(TopologyService.class);
         queue_service = (QueueService) initService(QueueService.class);
         msgstds_service = (CommonMessageDomainService) initService(CommonMessageDomainService.class);
         refdata_service = (RefDataService) initService(RefDataService.class);
      } // initialise states and interfaces end
      catch(ServletException sx) { // record event for failed Servlet start
          LocMessage lm = null;
          // The event carries the root cause only when it is a LocMessage; otherwise a null
          // message is recorded, and recordEvent still writes the generic startup-problem event.
          if (sx.getRootCause() instanceof LocMessage) {
             lm = (LocMessage)sx.getRootCause();
          }
          // If the remote service itself failed to resolve, remote_service is still null here, so
          // the store call inside recordEvent fails and is only logged.
          recordEvent(lm, true);
          throw sx;
      } // record event for failed Servlet start end
      
      // Each of these steps may throw ServletException for a failed JNDI lookup, which skips the
      // remaining steps and the final event.
      initBranding(); 
      initHelp();
      configureBackend(); 
      configureRefData();
      configureHistoryCheck();

      // record event for successful or problematic startup
      LocMessage lm = new LocMessageImpl(
              startupProblem ? MerWebMessages.STARTED_WITH_PROBLEMS_0
                             : MerWebMessages.STARTED_SUCCESSFULLY_0);
      // startupProblem has been set by any earlier recordEvent call made with problem=true, so a
      // non-fatal error in the steps above yields the with-problems message.
      recordEvent(lm, false);
      LOGGER.exiting(CLS, MTH);
      return; 
   }
   
 /** Initialise DNIG tracing.
  * Look up JNDI name java:comp/env/dni/trace/dir. 
  * If a value is specified, install DnigTraceHandler.
  */
    protected void initWbifnTracing() {
    final String MTH = "initWbifnTracing"; 
    // get JNDI resource
        String tracedir = null; 
        // The placeholder names the failing resource when the InitialContext constructor itself
        // throws before any real name is set.
        String jndiname = "<InitialContext>";
        try {
            InitialContext ictxt = new InitialContext();
            jndiname = "java:comp/env/dni/trace/dir";
            tracedir = (String)ictxt.lookup(jndiname);
        }
        catch(NamingException e) {
            LocException lx = new LocException(MerWebMessages.JNDI_LOOKUP_FAILED_1,
                    new Object[] { jndiname }, e);
            LogUtil.log(LOGGER,CLS,MTH,lx);
            // A missing or unreadable trace directory only logs the error; init continues without
            // the trace handler.
            return; // not fatal
        }
    // done with jndi
        if (tracedir!=null && tracedir.length()>=1) { 
            LOGGER.logp(Level.CONFIG, CLS, MTH, tracedir); 
        }
        else { 
            LOGGER.logp(Level.FINE, CLS, MTH, "no trace directory configured");
            return; 
        } 
    // define package to component mappings for DNQ trace
        Map<String,String> p2cmap = new HashMap<String,String>(); 
        // Maps package prefixes to the component names the trace handler uses.
        p2cmap.put("com.ibm.dnq",           "DNQ"); 
        p2cmap.put("com.ibm.dnq.topology",  "DNQP"); 
        p2cmap.put("com.ibm.dnq.config",    "DNQPC");
        p2cmap.put("com.ibm.dnq.queue",     "DNQD"); 
        p2cmap.put("com.ibm.dnq.security",  "DNQS"); 
    // configure DNIG trace handler         
        DnigTraceHandler handler = 
                new DnigTraceHandler(tracedir, p2cmap);
        boolean disablewastracing = false; 
    // bind handler to all relevant root packages 
        Logger logger1 = Logger.getLogger("com.ibm.dni");
        logger1.addHandler(handler); 
        Logger logger2 = Logger.getLogger("com.ibm.dnp");
        logger2.addHandler(handler); 
        Logger logger3 = Logger.getLogger("com.ibm.dnq");
        logger3.addHandler(handler); 
        // Stored only after all three loggers have the handler, so destroy removes exactly what
        // was added.
        traceHandler = handler;
    }

 /** Detach and close the DNIG trace handler, if one was installed.
  */
    @Override
    public void destroy() {
        // The null check makes destroy a no-op when tracing was never installed or destroy already
        // ran, since the field is cleared below.
        if (traceHandler!=null) {
            Logger.getLogger("com.ibm.dni").removeHandler(traceHandler);
            Logger.getLogger("com.ibm.dnp").removeHandler(traceHandler);
            Logger.getLogger("com.ibm.dnq").removeHandler(traceHandler);
            traceHandler.close();
            traceHandler = null;
        }
        super.destroy();
    }
   
    /**
     * Set by recordEvent whenever a problem is recorded; read at the end of init to choose the
     * final startup message.
     */
    protected boolean startupProblem = false;

 /** Store startup message in Event Repository.
  * @param data (LocMessage)
  * @param problem (boolean) true for exceptional, false for normal 
  */
    protected void recordEvent(LocMessage data, boolean problem) 
    {  final String MTH = "recordEvent";
     // construct event 
        EventData ev = null; 
        // With null data the event stays null; for a problem it is nested, possibly null, under
        // the generic startup-problem event.
        if (data!=null)     ev = EREventUtil.create(data, "WAS");
        if (problem) {
            // Sets the shared flag before storing, so the flag is set even if the store below
            // fails.
            startupProblem = true;
            LocMessage lm = new LocMessageImpl(MerWebMessages.PROBLEM_ON_STARTUP_0);
            LogUtil.log(LOGGER, CLS, MTH, lm);            
            EventData ev2 = EREventUtil.create(lm, "WAS");
            ev2.setNested(ev);
            ev = ev2; 
        }
     // write to WAS => EventRepository 
        try {
           // Startup events are stored under the system org unit name SYSOU.
           remote_service.store("SYSOU",ev,false);
        }
        catch (Exception x) {
            // Any store failure, including a null remote_service, is logged and swallowed so event
            // recording never stops startup.
            LocException nothrow = new LocException(MerWebMessages.WRITE_EVENT_FAILED_1, 
                    new Object[]{ String.valueOf(data)}, x); 
            LogUtil.log(LOGGER, CLS, MTH, nothrow);
        }
        return;
    } 
 
/** Event recording service. */
public static class EventHandler implements EventRecorder {
        protected RemoteProviderService remote_service;
        
        public EventHandler(RemoteProviderService rps) {
            // Failing in the constructor keeps recordEvent from hitting a null service later.
            if (rps==null) throw new NullPointerException("RemoteProviderService");
            remote_service = rps;           
        }

        public void recordEvent(OrgUnitID ouid, LocMessage event) { 
            // Null events are ignored rather than stored as empty events.
            if (event==null) return;
            String ouname = (ouid!=null)? ouid.getName(): "SYSOU";
            EventData ev = EREventUtil.create(event, "WAS");
            try {
                remote_service.store(ouname, ev, false);
            }
            catch (LocException lx) {
            // write failed, give up
                LocException nothrow = new LocException(MerWebMessages.WRITE_EVENT_FAILED_1, 
                        new Object[]{ ouname+"::"+event }, lx); 
                LogUtil.log(LOGGER, CLS, "EventHandler.recordEvent", nothrow); 
            }
        }
}
   
  /** Initialize branding.
   * Read Server/JNDI/bindings/environmentEntry/values 
   * and set corresponding ServletContext/setAttribute()/values
   * for resources listed in branding object. 
   */ 
  protected void initBranding() throws ServletException { 
    final String MTH = "initBranding"; 
    LOGGER.entering(CLS, MTH); 
    ServletContext sctxt = getServletConfig().getServletContext();
    // Each name is looked up under java:comp/env; a value is copied into the servlet context only
    // when it is non-empty.
    final String[] BRANDING = new String[] 
        { "dniHomeLink", "dniBrandRes", "dniProduct" };
    String jndiname = "<InitialContext>";
    try { // look in servlet context for JNDI name
        InitialContext ictxt = new InitialContext();
        for (String res : BRANDING) {
            jndiname = "java:comp/env/" + res;
            String value = (String)ictxt.lookup(jndiname);
            if (value!=null && value.length()>0) {
                sctxt.setAttribute(res, value);
            }
        }
    } 
    catch (NamingException e) { // fatal for servlet
       LocException lx = new LocException(MerWebMessages.JNDI_LOOKUP_FAILED_1,
                new Object[] { jndiname }, e);
        LogUtil.log(LOGGER,CLS,MTH,lx);
        // The failed startup is recorded before the ServletException ends init.
        recordEvent(lx, true);
        ServletException sx = new ServletException(MTH, lx);
        LOGGER.throwing(CLS, MTH, sx); 
        throw sx; 
     }
    LOGGER.exiting(CLS, MTH);
    return;
 }

   /** Initialize link to help site. */
   protected void initHelp() throws ServletException {
      final String MTH = "initHelp";
      LOGGER.entering(CLS, MTH);
      ServletContext sctxt = getServletConfig().getServletContext();
      String jndiname = "<InitialContext>";
      try { // determine help site URL (may be null) 
         InitialContext ictxt = new InitialContext();
         jndiname = "java:comp/env/dnqHelpLink";
         String helplink = (String) ictxt.lookup(jndiname);
         // Exactly one of the two attributes is set: helplink with the value, or nohelplink as
         // "true" when the value is null or empty.
         if (helplink != null && helplink.length()>0) {
            sctxt.setAttribute("helplink", helplink);
         } else {
            sctxt.setAttribute("nohelplink", "true");
         }
      } // determine help site URL end 
      catch (NamingException e) { // fatal for servlet
         LocException lx = new LocException(MerWebMessages.JNDI_LOOKUP_FAILED_1, new Object[] { jndiname }, e);
         LogUtil.log(LOGGER, CLS, MTH, lx);
         recordEvent(lx, true);
         ServletException sx = new ServletException(MTH, lx);
         LOGGER.throwing(CLS, MTH, sx);
         throw sx;
      }
      LOGGER.exiting(CLS, MTH);
   }

   /** Initialize back end services. 
     * Read JNDI resources and pass to QueueService. 
     * Install EventRecorder 
     */ 
    protected void configureBackend() throws ServletException 
    { final String MTH = "configureBackend";
      LOGGER.entering(CLS,MTH);
    // install EventRecorder 
      EventRecorder evrec = new EventHandler(remote_service);
      queue_service.provideEventRecorder(evrec);
    // read backend for OUs and their queues
      QueueListProvider qlp = new QueueListProvider()
        {
          // The list is built each time it is called, from every org unit the topology service
          // returns; units with a null or empty queue list add nothing.
          public List<QueueMO> getQueueList() throws LocException
            {
              List<QueueMO> queueList = new ArrayList<QueueMO>();
              for (OrgUnit ou : topology_service.getOrgUnits())
                {
                  List<? extends QueueMO> queues = topology_service.getQueues(ou);
                  if ((queues != null) && !queues.isEmpty())
                    queueList.addAll(queues);
                }
              return queueList;
            }
        };
    // determine topology and configuration: provide paths and data source
      DataSource ds = null; 
      String schema = null; 
      String jndiname = "<InitialContext>";
      try {
          InitialContext ctxt = new InitialContext();
        
          // jndiname is updated before each lookup so the error message names the resource that
          // failed.
          jndiname = "java:comp/env/jdbc/dni/dbRR";
          ds = (DataSource) ctxt.lookup(jndiname);
          
          jndiname = "java:comp/env/" + "dniRuntimeSchemaName";
          schema = (String) ctxt.lookup(jndiname);
      }
      catch (NamingException e) { // fatal for servlet
          LocException lx = new LocException(MerWebMessages.JNDI_LOOKUP_FAILED_1,
                  new Object[] { jndiname }, e);
          LogUtil.log(LOGGER, CLS, MTH, lx);
          recordEvent(lx, true);
          ServletException sx = new ServletException(MTH, lx);
          LOGGER.throwing(CLS, MTH, sx); 
          throw sx; 
      }
    // done with jndi
      if (LOGGER.isLoggable(Level.CONFIG)) { 
          LOGGER.logp(Level.CONFIG, CLS, MTH, 
                      "MER DB: schema "+schema+", datasource "+ds); 
      }
 
    // provide backend info, a TimeoutException is not recorded
      try { 
          queue_service.provideBackendInfo(ds, schema, qlp);
      }
      catch (LocException lx) {
          // Only a timeout cause is left unrecorded; either way the exception is not rethrown and
          // init continues.
          Throwable cause = lx.getCause();
          if (!(cause instanceof TimeoutException)) {
              recordEvent(lx, true);
          }
      }
    // done
      LOGGER.exiting(CLS,MTH);
      return; 
    } 

/** Initialise ref data (countries, currencies). */   
protected void configureRefData() { 
    final String MTH = "configureRefData"; 
    LOGGER.entering(CLS,MTH); 
    Map<String,Integer> currencyFractions = null; 
    HashSet<String> countryCodes = null; 
    // Both reads share one try block, so a failure reading currencies also skips reading country
    // codes.
    try {
    // get currencies and their fraction digits from DB 
        currencyFractions = refdata_service.getCurrencyFractions(); 
        if (LOGGER.isLoggable(Level.FINEST)) { 
            LOGGER.logp(Level.FINEST,CLS,MTH,"Currencies="+currencyFractions);
        }
    // get 2 digit country codes from DB
        countryCodes = new HashSet<String>( refdata_service.getCountryAsString() );
        if (LOGGER.isLoggable(Level.FINEST)) { 
            LOGGER.logp(Level.FINEST,CLS,MTH,"CountryCodes="+countryCodes);
        }
    }
    catch (LocException lx) {
        // A reference data failure is recorded as a startup problem but does not stop init.
        recordEvent(lx, true);
    }
    // Values are handed on only when present and non-empty, so a failed or empty read leaves the
    // message domain service unconfigured for that item.
    if (currencyFractions!=null && currencyFractions.size()>0) {
        msgstds_service.setCurrencies(currencyFractions);
    }
    if (countryCodes!=null && countryCodes.size()>0) {
        msgstds_service.setCountryCodes(countryCodes);
    }
    LOGGER.exiting(CLS,MTH); 
}

    /** Initialise default for history message scanning.
     * Read JNDI name java:comp/env/dnq/historycheck and set as default for history check. 
     */
    protected void configureHistoryCheck() throws ServletException  
    { final String MTH = "configureHistoryCheck"; 
      LOGGER.entering(CLS,MTH);
      String scanmode = null; 
      String jndiname = "<InitialContext>";
      try {
          InitialContext ctxt = new InitialContext();
          jndiname = "java:comp/env/dnq/historycheck";
          scanmode = (String) ctxt.lookup(jndiname);
      }
      catch (NamingException e) { // fatal for servlet
          LocException lx = new LocException(MerWebMessages.JNDI_LOOKUP_FAILED_1,
                  new Object[] { jndiname }, e);
          LogUtil.log(LOGGER, CLS, MTH, lx);
          recordEvent(lx, true);
          ServletException sx = new ServletException(MTH, lx);
          LOGGER.throwing(CLS, MTH, sx); 
          throw sx; 
      }
    // set default scan mode 
      HistoryScanner.ScanMode sm = null;
      if (scanmode!=null && scanmode.length()>0) {
          try {
              // The value is trimmed and upper-cased before matching an enum constant name, so "
              // value " is looked up as "VALUE".
              sm = HistoryScanner.ScanMode.valueOf(scanmode.trim().toUpperCase());
          } 
          catch (Exception x) {
              LocException lx = new LocException(MerWebMessages.JNDI_INVALID_VALUE_2,
                      new Object[] { jndiname, scanmode }, x);
              LogUtil.log(LOGGER, CLS, MTH, lx);
              recordEvent(lx, true);
          }
      }
      if (sm!=null) {
          // The default is set on HistoryScanScrutator only for a valid mode.
          HistoryScanScrutator.setDefaultScanMode(sm); 
          if (LOGGER.isLoggable(Level.CONFIG)) {
              LOGGER.logp(Level.CONFIG, CLS, MTH, sm.getClass().getName()+"="+sm.name());
          }
      }
      return;
    }
}
