/*
 * Startup servlet that, on init, wires the application's services together and records the outcome
 * as stored events. init first looks up the event service, then runs the inherited initServices
 * for topology, message domain and queue, then configureQueue and configureRefData, in that order.
 * Each failure is recorded as the underlying error plus a STARTED_WITH_PROBLEMS event, then
 * rethrown as a ServletException so the servlet does not start. STARTED_SUCCESSFULLY is written
 * only after every step has returned normally.
 */
package com.ibm.dnq.web.startup;

import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.infra.jee.WSInfra;
import com.ibm.dnq.queue.service.QueueListProvider;
import com.ibm.dnq.refdata.RefDataService;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.wil.DnqEvent;
import com.ibm.dnq.wil.DnqEventService;
import com.ibm.dnq.wil.impl.DnqWilException;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;

public class StartupServlet extends ERBasicServlet
{
  /// Constants///////////////////////////////////////
  private static final long serialVersionUID = 1L;

  /// Static variables ///////////////////////////////
  private static final String CLS = StartupServlet.class.getName();
  /**
   * Method-name constants passed to the entering, exiting, logp and throwing calls, so log records
   * name the method they came from.
   */
  private static final Logger LOGGER = Logger.getLogger(StartupServlet.CLS);
  private static final String MTHini = "init";
  private static final String MTHref = "configureRefData";
  private static final String MTHque = "configureQueue";

  /// Data members ///////////////////////////////////
  protected CommonMessageDomainService msgdom_service;
  /**
   * Both are assigned in configureRefData, which fetches them from the service registry.
   */
  protected RefDataService refdata_service;
  /**
   * Assigned first in init, because every later failure path uses it to record events.
   */
  protected DnqEventService evt_service;

  /// Methods ////////////////////////////////////////
  @Override
  public void init() throws ServletException
  {
    StartupServlet.LOGGER.entering(CLS, MTHini);

    /////////////////////////////////////////////////
    // Enable instrumentation
    /////////////////////////////////////////////////
    try {
      // Runs before initServices so that a failure there can still be recorded. If this lookup
      // fails, nothing has been recorded and init aborts here.
      this.evt_service = (DnqEventService) WSInfra.SERVICE_REGISTRY.getService(DnqEventService.class);
    } catch (LocException dx) {
      StartupServlet.LOGGER.throwing(CLS, MTHini, dx);
      throw new ServletException(dx.getLocalizedMessage(), dx);
    }

    /////////////////////////////////////////////////
    // Call super class
    /////////////////////////////////////////////////
    try {
      this.initServices(EnumSet.of(BaseServices.TOPOLOGY, BaseServices.MSGDOM, BaseServices.QUEUE));
    } catch (ServletException sx) {
      try {
        // Records the root cause only when it is a LocException, because DnqEvent is built from
        // one; any other cause is reflected only by the STARTED_WITH_PROBLEMS event below.
        if (sx.getRootCause() instanceof LocException) {
          this.evt_service.storeEvent(new DnqEvent((LocException) sx.getRootCause(), new Date()));
        }
        this.evt_service.storeEvent(new DnqEvent(new LocException(StartupMessages.STARTED_WITH_PROBLEMS), new Date()));
      } catch (LocException dx) {
        // A failure to write the event is only logged, so the original initServices exception is
        // still the one rethrown.
        StartupServlet.LOGGER.logp(Level.SEVERE, CLS, MTHini, "Unable to write event for initServices [" + dx.getLocalizedMessage() + "]");
      }
      throw sx;
    }

    /////////////////////////////////////////////////
    // Configure queue service
    /////////////////////////////////////////////////
    this.configureQueue();

    /////////////////////////////////////////////////
    // Configure msg service
    /////////////////////////////////////////////////
    this.configureRefData();

    /////////////////////////////////////////////////
    // Write config event
    /////////////////////////////////////////////////
    try {
      // Reached only after configureQueue and configureRefData returned normally, since each of
      // them throws on failure.
      this.evt_service.storeEvent(new DnqEvent(new LocException(StartupMessages.STARTED_SUCCESSFULLY), new Date()));
    } catch (DnqWilException e) {
      StartupServlet.LOGGER.throwing(CLS, MTHini, e);
      throw new ServletException(e.getLocalizedMessage(), e);
    }

    StartupServlet.LOGGER.exiting(CLS, MTHini);
  }

  /**
   * Registers a provider instead of a fixed list, so the queue service gets current topology data
   * each time it asks.
   */
  private void configureQueue() throws ServletException
  {
    StartupServlet.LOGGER.entering(CLS, MTHque);

    // Instruct queue service about queue list source
    this.queue_service.setQueueListProvider(new QueueListProvider()
    {
      public List<QueueMO> getQueueList() throws LocException
      {
        List<QueueMO> queueList = new ArrayList<QueueMO>();
        // Walks every org unit in the order topology_service returns them and concatenates their
        // queues. With no org units the result is an empty list, and a queue returned for two
        // units appears twice.
        for (OrgUnit ou : StartupServlet.this.topology_service.getAllOrgUnits()) {
          queueList.addAll(StartupServlet.this.topology_service.getQueues(ou));
        }
        return queueList;
      }
    });

    StartupServlet.LOGGER.exiting(CLS, MTHque);
  }

  private void configureRefData() throws ServletException
  {
    // Init vars
    Map<String, Integer> currencyFractions = null;
    HashSet<String> countryCodes = null;
    // Reference data is read first because the message domain service below is configured from it;
    // a failure here stops before that service is looked up.
    StartupServlet.LOGGER.entering(CLS, StartupServlet.MTHref);

    // Get ref data service
    try {
      this.refdata_service = (RefDataService) WSInfra.SERVICE_REGISTRY.getService(RefDataService.class);
      StartupServlet.LOGGER.logp(Level.FINE, CLS, StartupServlet.MTHref, "RefData service avail");
      currencyFractions = this.refdata_service.getCurrencyFractions();
      // The level check skips building the possibly large map string unless FINEST is enabled.
      if (StartupServlet.LOGGER.isLoggable(Level.FINEST)) {
        StartupServlet.LOGGER.logp(Level.FINEST, CLS, StartupServlet.MTHref, "CURR=" + currencyFractions);
      }
      // Copying into a HashSet drops duplicate codes, so a list such as DE, DE, FR becomes a set
      // of two.
      countryCodes = new HashSet<String>(this.refdata_service.getCountryAsString());
      if (StartupServlet.LOGGER.isLoggable(Level.FINEST)) {
        StartupServlet.LOGGER.logp(Level.FINEST, CLS, StartupServlet.MTHref, "CTRY=" + countryCodes);
      }
    } catch (LocException dx) {
      try {
        // Records the specific error first, then the general STARTED_WITH_PROBLEMS marker,
        // matching the pattern in init.
        this.evt_service.storeEvent(new DnqEvent(dx, new Date()));
        this.evt_service.storeEvent(new DnqEvent(new LocException(StartupMessages.STARTED_WITH_PROBLEMS), new Date()));
      } catch (DnqWilException e) {
        StartupServlet.LOGGER.logp(Level.SEVERE, CLS, StartupServlet.MTHref, "Cannot write event 'ref data service failed':" + e.getLocalizedMessage());
      }
      StartupServlet.LOGGER.throwing(CLS, StartupServlet.MTHref, dx);
      throw new ServletException(dx.getLocalizedMessage(), dx);
    }

    // Get msg domain service
    try {
      this.msgdom_service = (CommonMessageDomainService) WSInfra.SERVICE_REGISTRY.getService(CommonMessageDomainService.class);
      StartupServlet.LOGGER.logp(Level.FINE, CLS, StartupServlet.MTHref, "MsgDomain service avail");
      // An empty or null result leaves the message domain service's currencies untouched rather
      // than clearing them; the country codes below are handled the same way.
      if (currencyFractions != null && currencyFractions.size() > 0) {
        this.msgdom_service.setCurrencies(currencyFractions);
      }
      if (countryCodes != null && countryCodes.size() > 0) {
        this.msgdom_service.setCountryCodes(countryCodes);
      }
    } catch (LocException dx) {
      try {
        this.evt_service.storeEvent(new DnqEvent(dx, new Date()));
        this.evt_service.storeEvent(new DnqEvent(new LocException(StartupMessages.STARTED_WITH_PROBLEMS), new Date()));
      } catch (DnqWilException e) {
        // As in init, an event-write failure is only logged so that the lookup error is the one
        // rethrown.
        StartupServlet.LOGGER.logp(Level.SEVERE, CLS, StartupServlet.MTHref, "Cannot write event 'msg domain service failed':" + e.getLocalizedMessage());
      }
      StartupServlet.LOGGER.throwing(CLS, StartupServlet.MTHref, dx);
      throw new ServletException(dx.getLocalizedMessage(), dx);
    }

    StartupServlet.LOGGER.exiting(CLS, StartupServlet.MTHref);
  }
}
