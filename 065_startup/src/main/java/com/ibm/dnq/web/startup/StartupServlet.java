package com.ibm.dnq.web.startup;

import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dni.trc.DnigTraceHandler;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.infra.jee.WSInfra;
import com.ibm.dnq.queue.DnqQueueManagerInitializingFailedException;
import com.ibm.dnq.queue.service.QueueListProvider;
import com.ibm.dnq.refdata.RefDataService;
import com.ibm.dnq.topology.Instance;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.wil.DnqEvent;
import com.ibm.dnq.wil.DnqEventService;
import com.ibm.dnq.wil.impl.DnqWilException;

import java.util.ArrayList;
import java.util.Date;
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

/**
 * Extends {@link ERBasicServlet} to initialize the application.
 *
 */

public class StartupServlet extends ERBasicServlet {
  private static final long serialVersionUID = 1L;
  private static final String CLS = StartupServlet.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);
  private static final String MTHini = "init";
  private static final String MTHref = "configureRefData";
  private static final String MTHque = "configureQueue";
  private static final String JNDI_TRC_DIR = "dni/trace/dir";
  // --- SERVICE interface impls to use
  protected CommonMessageDomainService msgdom_service;
  protected RefDataService refdata_service;
  protected DnqEventService evt_service;
  private transient DnigTraceHandler traceHandler;

  // --- servlet lifecycle interface impl ...

  @Override
  public void init() throws ServletException {
    try {
      String dir = (String) new InitialContext().lookup(JNDI_TRC_DIR);
      // P2CMAP is declared further down but is filled by the static initializer, which runs before
      // any instance's init().
      DnigTraceHandler handler = new DnigTraceHandler(dir, P2CMAP);
      traceHandler = handler;
      Logger dniLogger = Logger.getLogger("com.ibm.dni");
      dniLogger.addHandler(handler);
      // One handler is shared by all three package loggers; turning off parent handlers stops
      // their records from also reaching the root handlers.
      dniLogger.setUseParentHandlers(false);

      Logger dnpLogger = Logger.getLogger("com.ibm.dnp");
      dnpLogger.addHandler(handler);
      dnpLogger.setUseParentHandlers(false);

      Logger dnqLogger = Logger.getLogger("com.ibm.dnq");
      dnqLogger.addHandler(handler);
      dnqLogger.setUseParentHandlers(false);
    } catch (NamingException e) {
      // Without the JNDI entry, startup continues with the default logging handlers.
      LOGGER.logp(Level.WARNING, CLS, MTHini, "Failed to lookup trace directory; " + e.toString());
    }

    LOGGER.entering(CLS, MTHini);
    try {
      // The event service is fetched first because every later failure path records an event
      // through it.
      evt_service = (DnqEventService) WSInfra.SERVICE_REGISTRY.getService(DnqEventService.class);

    } catch (LocException dx) {
      LOGGER.throwing(CLS, MTHini, dx);
      // No event can be stored here because the event service is not available.
      throw new ServletException(dx.getLocalizedMessage(), dx);
    }


    // added the following so that and # of "possible problems" causes a "FAILED" event to be logged
    try {
      // This runs before configureQueue, which reads topology_service and queue_service.
      initServices(EnumSet.of(BaseServices.TOPOLOGY, BaseServices.MSGDOM, BaseServices.QUEUE));
    } catch (ServletException sx) {
      try {
        // first, if the root cause is a LocException, show the root problem
        if (sx.getRootCause() instanceof LocException) {
          // The root cause event is stored before the general "started with problems" event. If
          // storing either fails, it is only logged, and the original sx is still rethrown.
          evt_service.storeEvent(new DnqEvent((LocException) sx.getRootCause(), new Date()));
        }
        // either way, do the "FAILED" message and rethrow
        evt_service.storeEvent(new DnqEvent(new LocException(StartupMessages.STARTED_WITH_PROBLEMS), new Date()));
      } catch (LocException dx) {
        LOGGER.logp(Level.SEVERE, CLS, MTHini, "Unable to write event for initServices [" + dx.getLocalizedMessage() + "]");
      }
      throw sx;
    }

    try {
      // A queue initialization failure is recorded as an event only, and startup continues.
      configureQueue();
    } catch (DnqQueueManagerInitializingFailedException e) {
      // not sure about rethrowing (aborting initialization) vs logging and making availabilities
      // as it stands .. we log and continue (without rethrow)
      try {
        evt_service.storeEvent(new DnqEvent(e, new Date()));
      } catch (DnqWilException ex) {
        LOGGER.logp(Level.SEVERE, CLS, MTHini, "Unable to write event for configureQueue", ex);
      }
    }
    // On failure this stores its own events and throws, so the success event below is reached only
    // when no earlier step threw.
    configureRefData();
    try {
      // If the success event cannot be stored, startup is aborted.
      evt_service.storeEvent(new DnqEvent( new LocException(StartupMessages.STARTED_SUCCESSFULLY), new Date()));
    } catch (DnqWilException e) {
      LOGGER.throwing(CLS, MTHini, e);
      throw new ServletException(e.getLocalizedMessage(), e);
    }
    LOGGER.exiting(CLS, MTHini);
  }

  @Override
  public void destroy() {
    if (traceHandler != null) {
      for (String name : new String[] {"com.ibm.dni", "com.ibm.dnp", "com.ibm.dnq"}) {
        Logger logger = Logger.getLogger(name);
        logger.removeHandler(traceHandler);
        logger.setUseParentHandlers(true);
      }
      traceHandler.close();
      traceHandler = null;
    }
    super.destroy();
  }

  /**
   * Do "the right thing" to wire Queue support.
   * <p>
   * We also force the check for any "misconfigured" Queue instances.
   * <p>
   * Assume we cannot be disabled, so we ignore that possibility. Any other problems should result in throwing
   * {@link DnqQueueManagerInitializingFailedException}.
   */

  private void configureQueue() throws ServletException, DnqQueueManagerInitializingFailedException {
    LOGGER.entering(CLS, MTHque);

    // provider that collects the queues of all org units each time it's tapped for the list
    QueueListProvider qlp = new QueueListProvider() {
      // The list is rebuilt on every call, so it follows the current topology. It is empty when
      // there are no org units, and queues returned for more than one unit appear more than once.
      public java.util.List<com.ibm.dnp.util.model.QueueMO> getQueueList() throws com.ibm.dnp.nlsutil.LocException {
        List<QueueMO> queueList = new ArrayList<QueueMO>();
        for(OrgUnit ou:StartupServlet.this.topology_service.getAllOrgUnits())
        {
          queueList.addAll(StartupServlet.this.topology_service.getQueues(ou));
        }
        return queueList;
      }
    };
    
    /* better to get logged, not sure if it should be thrown deeper down to abort the queue init. */
 
    OrgUnitMO ouMO = null;
    try {
      List<OrgUnit> ouList = topology_service.getAllOrgUnits();
      if (ouList != null && ouList.size() > 0) {
        // Only the first org unit's instance is used to trigger the check.
        ouMO = (OrgUnitMO) topology_service.getAllOrgUnits().get(0);
      }
    } catch (LocException e) {
      // A lookup failure is logged only; the check then runs with a null instance.
      LOGGER.logp(Level.SEVERE, CLS, MTHque, "Cannot get OU to trigger 'unconfigured' queue checking", e);
    }
    if (ouMO != null) {
      queue_service.initAndCheckQueueList((Instance) ouMO.getInstanceMO(), qlp);
    } else {
      // no org unit available: check the queues without an instance
      queue_service.initAndCheckQueueList(null, qlp);
    }
    LOGGER.exiting(CLS, MTHque);
  }

  
  /**
   * Get references to configured services, to pass their refs to our utility service(s).
   */
  private void configureRefData() throws ServletException {

    Map<String, Integer> currencyFractions = null;
    HashSet<String> countryCodes = null;

    LOGGER.entering(CLS, MTHref);

    /*
     * first, get the ref data service and *copy* the data for capture, setting the refdata service ref
     */
    /*
     * when failing, log event and abort startup
     */

    try {
      refdata_service = (RefDataService) WSInfra.SERVICE_REGISTRY.getService(RefDataService.class);
      LOGGER.logp(Level.FINE, CLS, MTHref, "RefData service avail");

      currencyFractions = refdata_service.getCurrencyFractions();
      // The isLoggable guard avoids building the string when FINEST is off.
      if (LOGGER.isLoggable(Level.FINEST)) LOGGER.logp(Level.FINEST, CLS, MTHref, "CURR=" + currencyFractions);
      // Copying into a HashSet collapses duplicate country codes.
      countryCodes = new HashSet<String>(refdata_service.getCountryAsString());
      if (LOGGER.isLoggable(Level.FINEST)) LOGGER.logp(Level.FINEST, CLS, MTHref, "CTRY=" + countryCodes);
    } catch (LocException dx) {
      try {
        evt_service.storeEvent(new DnqEvent(dx, new Date()));
        evt_service.storeEvent(new DnqEvent( new LocException(StartupMessages.STARTED_WITH_PROBLEMS), new Date()));
      } catch (DnqWilException e) {
        LOGGER.logp(Level.SEVERE, CLS, MTHref, "Cannot write event 'ref data service failed':" + e.getLocalizedMessage());
      }
      LOGGER.throwing(CLS, MTHref, dx);
      throw new ServletException(dx.getLocalizedMessage(), dx);
    }

    /*
     * next, wire that set of data into the message domain service; if this fails, we set the event and abort startup.
     */

    try {
      /* --- locate our DATA VALIDATION service and pass it the above info for utilization */
      msgdom_service = (CommonMessageDomainService) WSInfra.SERVICE_REGISTRY.getService(CommonMessageDomainService.class);
      LOGGER.logp(Level.FINE, CLS, MTHref, "MsgDomain service avail");

      // Null or empty data is not passed on, which leaves the message domain service's existing
      // values in place.
      if (currencyFractions != null && currencyFractions.size() > 0) {
        msgdom_service.setCurrencies(currencyFractions);
      }
      if (countryCodes != null && countryCodes.size() > 0) {
        msgdom_service.setCountryCodes(countryCodes);
      }

    } catch (LocException dx) {
      try {
        evt_service.storeEvent(new DnqEvent(dx, new Date()));
        evt_service.storeEvent(new DnqEvent( new LocException(StartupMessages.STARTED_WITH_PROBLEMS), new Date()));
      } catch (DnqWilException e) {
        LOGGER.logp(Level.SEVERE, CLS, MTHref, "Cannot write event 'msg domain service failed':" + e.getLocalizedMessage());
      }
      LOGGER.throwing(CLS, MTHref, dx);
      throw new ServletException(dx.getLocalizedMessage(), dx);
    }

    LOGGER.exiting(CLS, MTHref);
  }
  
  /**
   * Maps logger package prefixes to the codes given to the trace handler. Two prefixes share the
   * same code.
   */
  private static final Map<String, String> P2CMAP = new HashMap<String, String>();
  static {
    P2CMAP.put("com.ibm.dnq", "DNQ");
    P2CMAP.put("com.ibm.dnq.topology", "DNQP");
    P2CMAP.put("com.ibm.dnq.config", "DNQPC");
    P2CMAP.put("com.ibm.dnq.queue", "DNQD");
    P2CMAP.put("com.ibm.dnq.security", "DNQS");
    P2CMAP.put("com.ibm.dnq.wil", "DNQW");
    P2CMAP.put("com.ibm.dnq.cfgdata", "DNQW");
  }
}
