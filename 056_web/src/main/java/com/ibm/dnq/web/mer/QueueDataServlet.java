package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.weblib.json.JsonParser;
import com.ibm.dnp.weblib.json.JsonValue;
import com.ibm.dnq.queue.QueueService;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.MessageSecFilter;
import com.ibm.dnq.security.OrgUnitSecFilter;
import com.ibm.dnq.security.SecurityFactoryService;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.TopologyService;
import com.ibm.dnq.util.mear.AjapiServletBase;
import com.ibm.dnq.util.mear.AjapiStatus;
import com.ibm.dnq.web.quemsg.QLState;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Handles requests related to queue data to the multi-message editor.
 * 
 * <p>Calls processed by a "GET":</p>
 * <pre>
 * {servletPath}/moco/{ouid}
 * </pre>
 * 
 * <p>where:</p>
 * 
 * <dl>
 * <dt>{servletPath}</dt>
 * <dd>
 *      the web application relative path to this servlet.
 * </dd>
 *      
 * <dt>{ouid}</dt>
 * <dd>
 *      organization unit ID; see {@link ParameterUtil#determineOU(AjapiStatus, String[], int)}
 *      for details.
 * </dd>
 * 
 * </dl>
 * 
 * <p>Calls processed by a "POST":</p>
 * 
 * <pre>
 * {servletPath}/storefilter/{ouid}
 * </pre>
 * 
 * <p>(see {@link #saveQueueListFilterPattern(AjapiStatus, OrgUnitMO)} for documentation for this method)</p>
 */
public final class QueueDataServlet extends AjapiServletBase {

    /**
     * Logger name and source class for LogUtil and logp calls; both use the fully qualified class
     * name.
     */
    private static final String CLS = QueueDataServlet.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    /** Maximum number of characters in the JSON for a filter pattern. */
    public static final int MAX_JSON_QFILTER_LEN = 60;

    /** Maximum number of characters allowed in JSON for queue filter. */
    public static final int MAX_JSON_FILTER_LEN = 2048;

    protected SecurityFactoryService security_factory;
    protected TopologyService topology_service;
    protected QueueService queue_service;

    public QueueDataServlet() { }



    @Override
    public void init() throws ServletException {
        // Services are looked up once per servlet instance; every handler uses these fields
        // without a null check.
        security_factory = (SecurityFactoryService) initService(SecurityFactoryService.class);
        topology_service = (TopologyService) initService(TopologyService.class);
        queue_service = (QueueService) initService(QueueService.class);
    }


    /**
     * GET is used only to retrieve queues, and the URL decides what kind of queues.
     * 
     * (see class level documentation for servlet design description for URL formats etc)
     */
    @Override
    protected final void doGet(HttpServletRequest req, HttpServletResponse rsp) throws ServletException, IOException {
        // Each request gets its own status, which collects the failure flag, the HTTP code and the
        // localized messages for the reply.
        final AjapiStatus status = new AjapiStatus(setupContext(req, rsp));

        try {
            handleGetRequest(status, req, rsp);
        }
        catch(LocException lx) {
            status.fail();
            status.addMessageWithCause(lx);
        }
        catch(RuntimeException rtx) {
            //
            // the ones that we can predict are locale-sensitive LocExceptions,
            // anything that we missed or surface afterward has only the raw English error
            //
            final LocException lx = new LocException(MerWebMessages.RUNTIME_EXCEPTION_1, new Object[]{String.valueOf(rtx)}, rtx);
            // Runtime exceptions are logged because they were not expected; LocExceptions are not.
            LogUtil.log(LOGGER, CLS, "doGet", lx);
            status.fail();
            status.addMessageWithCause(lx);
        }

        // A successful handler sends its own reply, for example through sendJsonReply, so a reply
        // is only sent here when the status was marked failed.
        if(status.isFail())
            sendFailureReply(status);
    }



    /**
     * Handle one GET request.
     * 
     * <p>(see class level documentation for servlet design description for URL formats etc)</p>
     * 
     * <p>A failure reply is sent by the caller when the status is marked as failed.</p>
     */
    protected void handleGetRequest(final AjapiStatus status, final HttpServletRequest req, final HttpServletResponse rsp) throws LocException, IOException {

        final String[] fields = getPathInfo(status.scc().getRequest());
        // This guarantees at least one path field, so fields[0] can be read below without a bounds
        // check.
        ParameterUtil.assertMinimumFields(status, fields, 1);
        if(status.isFail())
            return;

        // The OU is resolved before the call type is checked, so a bad OU fails the request even
        // for an unknown call type.
        final OrgUnitID ouid = ParameterUtil.determineOU(status, fields, 1);
        if(status.isFail())
            return;

        final String calltype = fields[0];

        // "moco" is the only GET call type; anything else is answered as a bad request.
        if("moco".equals(calltype)) {
            handleFetchTargetQueueList(status, ouid);
        }

        else {
            ParameterUtil.badRequestInfo(status);
            return;
        }
    }



    /**
     * POST is used to execute operations on the queues and messages.
     */
    @Override
    protected final void doPost(HttpServletRequest req, HttpServletResponse rsp) throws ServletException, IOException {
        final AjapiStatus status = new AjapiStatus(setupContext(req, rsp));

        try {
            handlePostRequest(status, req, rsp);
        }
        catch(LocException lx) {
            status.fail();
            status.addMessageWithCause(lx);
        }
        catch(RuntimeException rtx) {
            //
            // the ones that we can predict are locale-sensitive LocExceptions,
            // anything that we missed or surface afterward has only the raw English error
            //
            final LocException lx = new LocException(MerWebMessages.RUNTIME_EXCEPTION_1, new Object[]{String.valueOf(rtx)}, rtx);
            // Same handling as doGet: runtime exceptions are wrapped so the client still gets a
            // message from MerWebMessages.
            LogUtil.log(LOGGER, CLS, "doPost", lx);
            status.fail();
            status.addMessageWithCause(lx);
        }

        if(status.isFail())
            sendFailureReply(status);
    }



    /**
     * Handle one POST request.
     * 
     * <p>See class level documentation for servlet design description for URL formats etc.</p>
     */
    protected void handlePostRequest(final AjapiStatus status, final HttpServletRequest req, final HttpServletResponse rsp) throws LocException, IOException {

        final String[] fields = getPathInfo(status.scc().getRequest());
        ParameterUtil.assertMinimumFields(status, fields, 1);
        if(status.isFail())
            return;

        final OrgUnitID ouid = ParameterUtil.determineOU(status, fields, 1);
        if(status.isFail())
            return;

        // The OU model object is built for the default instance. No security filter is applied
        // here, unlike the GET path.
        final OrgUnitMO ou = ModelBuilder.MO.getOrgUnitMO(ModelBuilder.MO.getInstanceMO(InstanceID.DEFAULT), ouid);

        final String calltype = fields[0];

        // "storefilter" is the only POST call type.
        if("storefilter".equals(calltype)) {
            saveQueueListFilterPattern(status, ou);
        }

        else {
            ParameterUtil.badRequestInfo(status);
            return;
        }
    }



    /** 
     * Saves the filter pattern for the queue list in the queue list state of the HTTP session.
     * @param status The {@link AjapiStatus}
     * @param ou the {@link OrgUnitMO} the filter pattern applies to
     * @throws IOException if we can't read from the input stream
     * @throws LocException if the JSON argument is too long or can't be parsed
     */
    protected void saveQueueListFilterPattern(final AjapiStatus status, final OrgUnitMO ou) throws IOException, LocException {

        final String MTH = "saveQueueListFilterPattern";

        String json = readBody(status.scc().getRequest());
        // A session is created if none exists; the filter state itself must already be stored in
        // it (see the QLState check below).
        final HttpSession sess = status.scc().getRequest().getSession(true); 
        // A missing or empty body fails the request without adding any message.
        if(json == null || json.length() < 1) {
            status.fail();
            return;
        }
        // The limit applies to the whole raw JSON text, not just the pattern. Anything over 60
        // characters is refused before parsing.
        if (json.length() > MAX_JSON_QFILTER_LEN) {
            final LocException lx = new LocException(MerWebMessages.FILTER_TOO_LONG_0);
            LogUtil.log(LOGGER, CLS, "saveQueueListFilterPattern", lx);
            LOGGER.logp(Level.SEVERE, CLS, "saveQueueListFilterPattern", json);
            throw lx;            
        }

        final JsonValue jv;
        try {
            final JsonParser jp = new JsonParser();
            jv = jp.parse(json);
        } 
        catch (ParseException e) {
            final LocException lx = new LocException(MerWebMessages.INVALID_FILTER_SYNTAX_0, e);
            LogUtil.log(LOGGER, CLS, "saveQueueListFilterPattern", lx);
            LOGGER.logp(Level.SEVERE, CLS, "saveQueueListFilterPattern", json);
            throw lx;
        }
        
        if(LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLS, MTH, "Queue list filter pattern"+jv.asString());
        }
        // A body with no "filterPattern" member stores nothing but still ends in the 200 reply
        // below.
        if ( jv.get("filterPattern") != null){
            final String filterPattern = jv.get("filterPattern").asString();
            final QLState qls = (QLState) sess.getAttribute(QLState.LOOKUP_KEY);
            // A session without queue list state counts as a bad request, as does a member that
            // does not yield a string.
            if (qls == null || filterPattern == null || ou == null) {
                status.fail(HttpServletResponse.SC_BAD_REQUEST);
                final LocMessage lm = new LocMessageImpl(MerWebMessages.ORG_UNIT_NOT_ACCESSIBLE_1, ou);
                if (LOGGER.isLoggable(Level.FINE))
                    LOGGER.logp(Level.FINE, CLS, "saveQueueListFilterPattern", lm.format(null));
                status.addMessage(lm);
                return;
            }
            qls.setFilterPattern(filterPattern, ou);
        }
        // The 200 reply is sent by marking the status this way, because doPost replies only when
        // the status is marked failed.
        status.fail(HttpServletResponse.SC_OK);
    }



    /**
     * Return the queue list for the MO/CO action.
     * 
     * <p>Returns a JSON-encoded string with the list of queues.</p>
     * 
     * <p>Failure codes:</p>
     * <ul>
     * <li>If the OU is not visible, return 400</li>
     * <li>If no messages can be moved or copied in the OU, return 403</li>
     * </ul>
     * 
     * <p>see class level documentation for servlet design description for URL formats etc</p>
     */
    protected void handleFetchTargetQueueList(final AjapiStatus status, final OrgUnitID ouid) throws LocException, IOException {

        final String MTH = "handleFetchTargetQueueList";

        final OrgUnitSecFilter ousf = security_factory.getOrgUnitSecFilter(status.scc());
        // This returns null when the OU does not exist or the user lacks VIEW on it. Both cases
        // give 400 with the same message.
        final OrgUnit ou = topology_service.getOrgUnit(InstanceID.DEFAULT, ouid, ousf, EnumSet.of(Action.VIEW));

        // the org unit must be viewable by the user
        //
        if(ou == null) {
            status.fail(HttpServletResponse.SC_BAD_REQUEST);
            final LocMessage lm = new LocMessageImpl(MerWebMessages.ORG_UNIT_NOT_ACCESSIBLE_1, ouid.getName());
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
            status.addMessage(lm);
            return;
        }

        // the org unit is visible, but may messages in it be moved or copied?
        //
        final MessageSecFilter msf = security_factory.getMessageSecFilter(status.scc(), ou);
        // filterActionsInOU is expected to remove the actions the user may not perform from this
        // set. An empty result means neither MOVE nor COPY is allowed, which gives 403.
        final EnumSet<Action> actions = EnumSet.of(Action.MOVE, Action.COPY);
        msf.filterActionsInOU(ou, actions);
        if(actions.isEmpty()) {
            status.fail(HttpServletResponse.SC_FORBIDDEN);
            final LocMessage lm = new LocMessageImpl(MerWebMessages.ORG_UNIT_NOT_ACCESSIBLE_1, ouid.getName());
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
            status.addMessage(lm);
            return;
        }

        List<? extends Queue> queues = topology_service.getQueues(ou);
        // A null from the topology service is turned into an empty list, because convertQueueList
        // throws on null.
        if(queues == null)
            queues = Collections.emptyList();

        // creation queues are not offered as targets
        if(! queues.isEmpty()) {
            final List<Queue> filtered = new ArrayList<Queue>(queues.size());
            for(Queue q : queues) {
                // Queues with purpose CREATE are dropped so they are never offered as move or copy
                // targets.
                if(q.getID().getPurpose() != QueuePurpose.CREATE)
                    filtered.add(q);
            }

            queues = filtered;
        }

        // A null builder makes the converter create one that is sized for the list.
        final StringBuilder sb = QueueJsonConverter.convertQueueList(null, queues);

        final String json = sb.toString();

        sendJsonReply(status, json);
    }
}
