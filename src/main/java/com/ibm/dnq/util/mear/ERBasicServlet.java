package com.ibm.dnq.util.mear;

import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.services.PermanentService;
import com.ibm.dnp.weblib.WSInfra;
import com.ibm.dnq.comibmdniheader.HeaderSerializationService;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.queue.QueueService;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.OrgUnitSecFilter;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.security.SecurityFactoryService;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.TopologyService;
import com.ibm.dnq.util.DnqException;
import com.ibm.dnq.util.web.BasicHttpServlet;

import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;

/**
 * Basic methods and services all EndpointReplicator servlets are supposed to have.
 */
public abstract class ERBasicServlet
extends BasicHttpServlet
{
    /**
     * Services that can be initialized by initServices().
     */
    protected static enum BaseServices {
        /**
         * Each constant maps to one of the service fields below.
         */
        SECURITY, 
        TOPOLOGY,
        MSGDOM,
        QUEUE,
        HEADER
        ;
    }
    
    /** Class Name */
    @SuppressWarnings("hiding")
    private static final String CLS = ERBasicServlet.class.getName();
    
    /** Logger for general class events. */
    private static final Logger LOGGER = Logger.getLogger(CLS);
    
    /** method name for initServices() */
    private static final String MTHsvs = "initServices";
    
    /** method name for initService() */
    private static final String MTHisv = "initService";
    
    /**
     * These stay null unless initServices requested them. lookupOrgUnit and lookupQueue need both
     * SECURITY and TOPOLOGY.
     */
    protected SecurityFactoryService security_factory;
    protected TopologyService topology_service;
    protected CommonMessageDomainService msgdom_service;
    protected QueueService queue_service;
    protected HeaderSerializationService header_service;
    
    protected void initServices(EnumSet<BaseServices> services)
    throws ServletException {
        // Logs the argument as passed, so a null set shows as null even though every service is
        // then initialized.
        LOGGER.entering(CLS, MTHsvs, services);
  
        if (services == null) {
            // Null means all services.
            services = EnumSet.allOf(BaseServices.class);
        }
        
        // initialize services one by one
        if (services.contains(BaseServices.SECURITY)) {
            // Services are fetched in order. The first failure throws, leaving earlier fields set
            // and later ones null.
            security_factory = initService(SecurityFactoryService.class);
        }
        if (services.contains(BaseServices.TOPOLOGY)) {
            topology_service = initService(TopologyService.class);
        }
        if (services.contains(BaseServices.MSGDOM)) {
            msgdom_service = initService(CommonMessageDomainService.class);
        }
        if (services.contains(BaseServices.QUEUE)) {
            queue_service = initService(QueueService.class);
        }
        if (services.contains(BaseServices.HEADER)) {
            header_service = initService(HeaderSerializationService.class);
        }
        
        LOGGER.exiting(CLS, MTHsvs);
    }    // protected initServices
    
    /**
     * Same registry lookup as AjapiServletBase.initService, but svc is not null-checked here, and
     * the message argument is the Class object rather than its name.
     */
    protected <S extends PermanentService> S initService(Class<S> svc) 
    throws ServletException  {
        S result = null;
        try {
            result = WSInfra.SERVICE_REGISTRY.getService(svc);
        }
        catch (Exception x) {
            DnqException dx = 
                new DnqException(ERUtilMessages.SERVICE_INITIALIZATION_FAILED_1,
                                 new Object[] {svc},
                                 x);
            LogUtil.log(LOGGER, CLS, MTHisv, dx);
            ServletException sx = new ServletException(dx.getLocalizedMessage(), dx);
            LOGGER.throwing(CLS, MTHisv, sx);
            throw sx;
        }
        return result;
    }    // protected initService
    
    
    /**
     * Get an OU according to security.
     * 
     * Also sets the result as the current OU for the request
     * in the servlet call context.
     * 
     * The returned OU is checked for the VIEW action.
     * 
     * @return <code>null</code> if the OU is not found or not accessible
     *         due to permission check.
     */
    protected OrgUnit lookupOrgUnit(final ServletCallContext scc,
                                    final OrgUnitID ouid)
    throws DnqSecurityException, LocException {
        // The filter is derived from the call context, so the permission check reflects the
        // calling user.
        OrgUnitSecFilter ousf = 
            security_factory.getOrgUnitSecFilter(scc);
        // Only VIEW is required for the OU, whatever actions the caller later checks on a queue.
        OrgUnit ou = topology_service.getOrgUnit(ouid, 
                                                 ousf,
                                                 EnumSet.of(Action.VIEW));
        // Stored even when null, replacing any OU recorded earlier for this request.
        setContextOU(scc, ou);
        if ((ou == null) && LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLS, "lookupOrgUnit", 
                        "OU " + ouid + " unknown or not accessible");
        }
        return ou;
    }    // protected lookupOrgUnit
    
    /**
     * Get a queue according to security.
     * 
     * If the OU is found, also sets the resulting queue as the queue
     * for the request in the servlet call context.
     * 
     * @return <code>null</code> if the queue is not found or not accessible
     *         due to permission check.
     */
    protected Queue lookupQueue(final ServletCallContext scc,
                                final OrgUnitID ouid, final QueueID qid,
                                final EnumSet<Action> as)
    throws DnqSecurityException, LocException {
        // Records the OU in the context as a side effect, even if the queue lookup below yields
        // null.
        OrgUnit ou = lookupOrgUnit(scc, ouid);
        if (ou == null) {
            // On this early return the context queue is left as it was; it is not cleared.
            return null;
        }
        
        QueueSecFilter qsf = 
            security_factory.getQueueSecFilter(scc, ou);
        // The actions in as apply to the queue only; the OU needed just VIEW.
        Queue que = topology_service.getQueue(ou, qid, qsf, as);
        // A null result overwrites any queue recorded earlier for this request.
        setContextQueue(scc, que);
        if ((que == null) && LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLS, "lookupQueue", 
                        "queue " + qid + " unknown or not accessible in " + ou);
        }
        return que;
    }
    
    /*
     * Context access
     */
    
    /**
     * Sets current OU for the current request.
     * 
     * @param scc Servlet call context carrying request's attributes.
     *            Must not be <code>null</code>.
     * @param ou may be <code>null</code>.
     */
    protected final void setContextOU(final ServletCallContext scc,
                                      final OrgUnit ou) {
        // Keyed by class, so the context holds at most one OU.
        setContextObject(scc, OrgUnit.class, ou);
    }    // protected setContextOU
    
    /**
     * Current OU for the current request.
     * 
     * @param scc Servlet call context carrying request's attributes.
     *            Must not be <code>null</code>.
     * @return May return <code>null</code>,
     *         it means either no OU set or an error.
     */
    protected final OrgUnit getContextOU(final ServletCallContext scc) {
        return  (OrgUnit) getContextObject(scc, OrgUnit.class);
    }    // protected getContextOU
    
    /**
     * Sets current queue for the current request.
     * 
     * @param scc Servlet call context carrying request's attributes.
     *            Must not be <code>null</code>.
     * @param que may be <code>null</code>.
     */
    protected final void setContextQueue(final ServletCallContext scc,
                                         final Queue que) {
        // Keyed by class, so the context holds at most one queue.
        setContextObject(scc, Queue.class, que);
    }    // protected setContextQueue
    
    /**
     * Current queue for the current request.
     * 
     * @param scc Servlet call context carrying request's attributes.
     *            Must not be <code>null</code>.
     * @return May return <code>null</code>,
     *         it means either no queue set or an error.
     */
    protected final Queue getContextQueue(final ServletCallContext scc) {
        return (Queue) getContextObject(scc, Queue.class);
    }    // protected getContextQueue


}    // abstract class ERBasicServlet
