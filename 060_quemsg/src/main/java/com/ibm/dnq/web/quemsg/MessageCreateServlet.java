/*
 * Runs a multi-step wizard that leads a user from a queue to a message type or template, then
 * redirects to the link that creates the message. The wizard state is an MCState kept in the HTTP
 * session under MCState.LOOKUP_KEY, so each request continues where the last one stopped. In the
 * action phase the path info is parsed into an Event, and a handler either changes the state or
 * sets a redirect. In the render phase one JSP is picked from how far the selection chain has got.
 * That chain runs queue, message domain, sender, definition set, then catalog, and
 * prepareSelectables loads each list only once the selections it depends on exist. The template
 * list is loaded with the domain list whenever a queue is chosen, so switching between the two
 * modes needs no reload.
 */
package com.ibm.dnq.web.quemsg;

import com.ibm.dni.msgstds.ibmapi.MessageDefSetSO;
import com.ibm.dni.msgstds.ibmapi.MessageDomainSO;
import com.ibm.dni.msgstds.ibmapi.MtcCatalog;
import com.ibm.dni.msgstds.ibmapi.MtcCatalogFilter;
import com.ibm.dni.msgstds.ibmapi.MtcMessageType;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.util.model.MessageAddressMO;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.queue.Message;
import com.ibm.dnq.queue.QcQueue;
import com.ibm.dnq.queue.QueueManager;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.MessageAddressSecFilter;
import com.ibm.dnq.security.MessageDomainSecFilter;
import com.ibm.dnq.security.MessageTypeSecFilter;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.topology.Sender;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.web.BasicHttpResult;
import com.ibm.dnq.util.web.CustomPageProperties;
import com.ibm.dnq.util.web.Msg2Jsp;
import com.ibm.dnq.util.web.UrlGenImpl;
import com.ibm.dnq.util.web.UrlGenerator;
import com.ibm.dnq.util.web.WebUtilMessages;
import com.ibm.dnq.web.quemsg.MCAction.Event;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet implements a "wizard" that guides the user through the steps
 * required to determine what kind of message to create. Given the queue
 * determined from the context, users are asked to determine the message domain
 * and sender before actually choosing the message type. In addition to this, the
 * user is also presented with the list of available message templates for the
 * chosen queue. Having chosen a message type or template, the user is
 * redirected to the queue access link that creates the actual message.
 * <p>
 * This wizard takes the following actions:
 * <ul>
 * <li>Refresh active queue</li>
 * <li>Change queue (implies leaving the MessageCreate dialog)</li>
 * <li>Switch to via-templates</li>
 * <li>Switch to via-message-types</li>
 * </ul>
 */
public final class MessageCreateServlet extends ERBasicServlet {

    /**
     * Passed as the source class to every logp call in this servlet.
     */
    private static final String CLS = MessageCreateServlet.class.getName();

    private static final Logger LOGGER = Logger.getLogger(CLS);

    /**
     * These method-name constants are passed to logp, so FINE records name the handler that wrote
     * them.
     */
    private static final String MTHini = "init";

    private static final String MTHeva = "evalAction";

    private static final String MTHsmd = "handleSubmitMsgDomain";

    private static final String MTHssd = "handleSubmitSender";

    private static final String MTHsds = "handleSubmitMsgDefSet";

    private static final String MTHdeq = "determineQueue";

    /** name of the JSP showing the user messages */
    public static final String JSP_USER_MESSAGES = "/WEB-INF/jsp/user-messages.jsp";

    /**
     * Shown by chooseJsp when not in template mode and no message domain is selected yet.
     */
    public static final String JSP_MSG_DOMAINS = "/WEB-INF/jsp/MsgCrtMsgDomain.jsp";

    /**
     * Shown once a domain is selected but no sender is.
     */
    public static final String JSP_SENDERS = "/WEB-INF/jsp/MsgCrtSender.jsp";

    /**
     * Shown once a sender is selected but no definition set is.
     */
    public static final String JSP_MSG_DEF_SETS = "/WEB-INF/jsp/MsgCrtMsgDefSet.jsp";

    /**
     * Shown once a definition set is selected, which is the last step before a message type is
     * chosen.
     */
    public static final String JSP_MSG_TYPES = "/WEB-INF/jsp/MsgCrtMsgType.jsp";

    /**
     * Shown whenever the state is in template mode, whatever has been selected on the message-type
     * path.
     */
    public static final String JSP_TEMPLATES = "/WEB-INF/jsp/MsgCrtTemplates.jsp";

    /**
     * Built once in the static block and set on each request as "pageprops" in executeRenderPhase.
     */
    private static final CustomPageProperties PAGE_PROPERTIES = new CustomPageProperties();

    static {
        PAGE_PROPERTIES.setTitle("Create Message - Entry & Repair");

        PAGE_PROPERTIES.addStylesheets(new String[] { "/quemsg/css/styles.css" });

        // The same script runs on load and on resize, so the body is adjusted when first shown and
        // again after each resize.
        PAGE_PROPERTIES.setBodyHandler("onresize", "adjustMBody();");
        PAGE_PROPERTIES.setBodyHandler("onload", "adjustMBody();");
    }

    /** Enum of selectable items in this servlet */
    protected static enum Selectable {
        /**
         * One constant per list that prepareSelectables can load, declared in the order in which
         * the lists depend on one another.
         */
        MSGDOMAIN, SENDER, MSGDEFSET, MSGTYPE, TEMPLATE
    }

    
    /**
     * Requests the security, topology, message-domain and queue base services before any request
     * is served.
     */
    public void init() throws ServletException {
        initServices(EnumSet.of(BaseServices.SECURITY, BaseServices.TOPOLOGY, BaseServices.MSGDOM,
                BaseServices.QUEUE));
    }

    /**
     * Registers the default jsps for this servlet.
     */
    protected void initDefaultHeaderJsps() {
        // The base list is filled first, so the user-messages JSP comes after the inherited header
        // JSPs when they are included in order.
        super.initDefaultHeaderJsps();
        default_header_jsps.add(JSP_USER_MESSAGES);
    }

    protected void executeActionPhase(final ServletCallContext scc, final BasicHttpResult bhr) throws LocException {
        // The session is created if it is absent, because the wizard state must last across
        // requests.
        HttpSession sess = scc.getRequest().getSession(true);
        MCState mcs = (MCState) sess.getAttribute(MCState.LOOKUP_KEY);
        // The first request of a session gets a state with columns but no queue; a queue is set
        // only by an ACCESS_QUEUE event.
        if (mcs == null) {
            mcs = createState(scc);
            sess.setAttribute(MCState.LOOKUP_KEY, mcs);
        }

        // The path info encodes the wizard action; evalAction parses it and dispatches it.
        evalAction(scc, mcs, bhr, scc.getRequest().getPathInfo());
    }

    protected void executeRenderPhase(final HttpServletRequest sreq, final HttpServletResponse srsp,
            final BasicHttpResult bhr) throws ServletException, IOException {
        sreq.setAttribute("pageprops", PAGE_PROPERTIES);

        // The state is read again because handleAccessQueue may have replaced the session
        // attribute during the action phase.
        MCState mcs = (MCState) sreq.getSession(true).getAttribute(MCState.LOOKUP_KEY);

        // chooseJsp adds a step page only if the action phase left the result's JSP list empty.
        chooseJsp(mcs, bhr);
        // The generator's base is the context path plus the servlet path, so links built by
        // MCAction point back to this servlet.
        UrlGenerator urlgen = new UrlGenImpl(sreq.getContextPath() + sreq.getServletPath());
        sreq.setAttribute("mcaction", new MCAction(mcs, urlgen));
        sreq.setAttribute("mcstate", mcs);

        // Assemble the jsp list. obtain the header and footer jsps that are
        // specific to this servlet.
        ArrayList<String> jsps = new ArrayList<String>();
        // JSPs are included in this order: default headers, then the page held by the result, then
        // default footers.
        jsps.addAll(default_header_jsps);
        jsps.addAll(bhr.getJspList(true));
        jsps.addAll(default_footer_jsps);
        includeAll(sreq, srsp, jsps);
    }

    protected void evalAction(final ServletCallContext scc, final MCState mcs, final BasicHttpResult bhr,
            final String path) throws LocException {
        // A path that cannot be parsed adds an invalid-URL message for the user and leaves the
        // event null, so the state stays unchanged and the current step is shown again.
        Event event = null;
        try {
            event = MCAction.parseAction(path);
        } catch (RuntimeException rtx) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTHeva, path, rtx);
            }
            LocMessage lm = new LocMessageImpl(WebUtilMessages.INVALID_URL_PATH_1, new Object[] { String.valueOf(rtx) });
            Msg2Jsp.addMessage(scc.getRequest(), lm);
        }
        if (event == null) {
            return;
        }

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLS, MTHeva, String.valueOf(event));
        }

        // Event types with no case here are ignored, and the page for the current state is
        // rendered.
        switch (event.getType()) {
        case ACCESS_QUEUE:
            handleAccessQueue(scc, mcs, bhr, event);
            break;
        case CHANGE_QUEUE:
            // Leaving the dialog only redirects to the queue list; the session state is not
            // touched.
            bhr.setRedirect(CrossLinks.linkQueueList(scc.getRequest().getContextPath()));
            break;
        case VIA_TEMPLATES:
            handleViaTemplates(scc, mcs, bhr, event);
            break;
        case VIA_MSGTYPES:
            handleViaMsgTypes(scc, mcs, bhr, event);
            break;
        case SUBMIT_MSG_DOMAIN:
            handleSubmitMsgDomain(scc, mcs, bhr, event);
            break;
        case CHANGE_MSG_DOMAIN:
            handleChangeMsgDomain(scc, mcs, bhr, event);
            break;
        case SUBMIT_SENDER:
            handleSubmitSender(scc, mcs, bhr, event);
            break;
        case CHANGE_SENDER:
            handleChangeSender(scc, mcs, bhr, event);
            break;
        case SUBMIT_MSG_DEF_SET:
            handleSubmitMsgDefSet(scc, mcs, bhr, event);
            break;
        case CHANGE_MSG_DEF_SET:
            handleChangeMsgDefSet(scc, mcs, bhr, event);
            break;
        case SELECT_MESSAGE_TYPE:
            handleSelectMessageType(scc, mcs, bhr, event);
            break;
        case SELECT_TEMPLATE:
            handleSelectTemplate(scc, mcs, bhr, event);
            break;
        default:
            break;
        }
    }

    /**
     * Picks the step page from the session state. Later selections override earlier ones: with a
     * domain and sender selected but no definition set, the page ends up as JSP_MSG_DEF_SETS.
     */
    protected void chooseJsp(MCState mcs, BasicHttpResult bhr) {
        List<String> jsplist = bhr.getJspList(true);
        // A JSP already in the result wins, so a handler that set its own page is never
        // overridden.
        if (!jsplist.isEmpty()) {
            return;
        }

        String jsp = null;
        // Template mode takes priority over any progress made on the message-type path.
        if (mcs.isViaTemplates()) {
            jsp = JSP_TEMPLATES;
        } else {
            jsp = JSP_MSG_DOMAINS;
            if (mcs.getSelectedMessageDomain() != null) {
                jsp = JSP_SENDERS;
            }
            if (mcs.getSelectedSender() != null) {
                jsp = JSP_MSG_DEF_SETS;
            }
            if (mcs.getSelectedMessageDefSet() != null) {
                jsp = JSP_MSG_TYPES;
            }
        }

        jsplist.add(jsp);
    }

    protected void handleAccessQueue(final ServletCallContext scc, MCState mcs, final BasicHttpResult bhr, final Event ev)
            throws LocException {
        // refreshQueueSelection may return a new state object, so it must be stored back in the
        // session, or the next request would see the old one.
        QueueMO quemo = determineQueue(scc, ev);
        mcs = refreshQueueSelection(scc, mcs, quemo);
        scc.getRequest().getSession(true).setAttribute(MCState.LOOKUP_KEY, mcs);
    }

    protected void handleViaTemplates(final ServletCallContext scc, final MCState mcs, final BasicHttpResult bhr,
            final Event ev) throws LocException {
        // Only the flag changes; the template list was already loaded when the queue was chosen.
        mcs.setViaTemplates(true);
    }

    protected void handleViaMsgTypes(final ServletCallContext scc, final MCState mcs, final BasicHttpResult bhr,
            final Event ev) throws LocException {
        mcs.setViaTemplates(false);
    }

    /**
     * Handles the posted "msgdom" parameter. The domain list is loaded only if absent (replace
     * false), and this fails with a missing-data message when no queue is set. An empty or absent
     * parameter returns silently with nothing changed. An unknown name adds an unknown-selection
     * message.
     */
    protected void handleSubmitMsgDomain(ServletCallContext scc, MCState mcs, BasicHttpResult bhr, Event ev)
            throws LocException {
        if (!prepareSelectables(scc, mcs, EnumSet.of(Selectable.MSGDOMAIN), false)) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTHsmd, "prepareSelectables failed for " + ev);
            }
            LocMessage lm = new LocMessageImpl(QueMsgMessages.MISSING_SELECTION_DATA_0);
            Msg2Jsp.addMessage(scc.getRequest(), lm);
            return;
        }

        List<? extends MessageDomainSO> mdl = mcs.getMessageDomainList();

        String mdname = scc.getRequest().getParameter("msgdom");
        if ((mdname == null) || (mdname.length() < 1)) {
            return;
        }

        MessageDomainSO md = null;
        Iterator<? extends MessageDomainSO> iter = mdl.iterator();
        // The search stops at the first domain whose ID name matches, so if names repeat, the
        // earliest entry in the list wins.
        while ((md == null) && iter.hasNext()) {
            MessageDomainSO candidate = iter.next();
            if (mdname.equals(candidate.getID().getName())) {
                md = candidate;
            }
        }

        if (md == null) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTHsmd, "unknown selection " + mdname);
            }
            LocMessage lm = new LocMessageImpl(QueMsgMessages.UNKNOWN_SELECTION_1, new Object[] { mdname });
            Msg2Jsp.addMessage(scc.getRequest(), lm);
            return;
        }

        mcs.setSelectedMessageDomain(md);

        // The sender list depends on the domain, so it is reloaded with replace true instead of
        // keeping a list built for an earlier domain.
        prepareSelectables(scc, mcs, EnumSet.of(Selectable.SENDER), true);
    }

    /**
     * Clears the domain and every selection below it, so chooseJsp falls back to the domain page.
     */
    protected void handleChangeMsgDomain(final ServletCallContext scc, final MCState mcs, final BasicHttpResult bhr,
            final Event ev) throws LocException {
        mcs.setSelectedMessageDomain(null);
        mcs.setSelectedSender(null);
        mcs.setSelectedMessageDefSet(null);
        // The domain list depends only on the queue, so it is loaded only if it is not there yet.
        prepareSelectables(scc, mcs, EnumSet.of(Selectable.MSGDOMAIN), false);
    }

    /**
     * Same pattern as the domain step, matching the "sender" parameter against each sender's key,
     * and it needs a selected domain for the sender list to load.
     */
    protected void handleSubmitSender(ServletCallContext scc, MCState mcs, BasicHttpResult bhr, Event ev)
            throws LocException {
        if (!prepareSelectables(scc, mcs, EnumSet.of(Selectable.SENDER), false)) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTHssd, "prepareSelectables failed for " + ev);
            }
            LocMessage lm = new LocMessageImpl(QueMsgMessages.MISSING_SELECTION_DATA_0);
            Msg2Jsp.addMessage(scc.getRequest(), lm);
            return;
        }

        List<? extends Sender> sl = mcs.getSenderList();

        String sndkey = scc.getRequest().getParameter("sender");
        if ((sndkey == null) || (sndkey.length() < 1)) {
            return;
        }

        Sender sender = null;
        Iterator<? extends Sender> iter = sl.iterator();
        // The first sender with a matching key is taken.
        while ((sender == null) && iter.hasNext()) {
            Sender candidate = iter.next();
            if (sndkey.equals(candidate.getKey())) {
                sender = candidate;
            }
        }

        if (sender == null) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTHssd, "unknown selection " + sndkey);
            }
            LocMessage lm = new LocMessageImpl(QueMsgMessages.UNKNOWN_SELECTION_1, new Object[] { sndkey });
            Msg2Jsp.addMessage(scc.getRequest(), lm);
            return;
        }

        mcs.setSelectedSender(sender);

        // A successful choice forces a fresh load of the definition-set list.
        prepareSelectables(scc, mcs, EnumSet.of(Selectable.MSGDEFSET), true);
    }

    /**
     * Keeps the domain but drops the sender and the definition set, so the sender page is shown
     * again.
     */
    protected void handleChangeSender(final ServletCallContext scc, final MCState mcs, final BasicHttpResult bhr,
            final Event ev) throws LocException {
        mcs.setSelectedSender(null);
        mcs.setSelectedMessageDefSet(null);
        prepareSelectables(scc, mcs, EnumSet.of(Selectable.SENDER), false);
    }

    /**
     * Matches the "msgdefset" parameter against the ID names of the loaded definition sets. The
     * list only loads with a queue, domain and sender all selected.
     */
    protected void handleSubmitMsgDefSet(final ServletCallContext scc, final MCState mcs, final BasicHttpResult bhr,
            final Event ev) throws LocException {
        if (!prepareSelectables(scc, mcs, EnumSet.of(Selectable.MSGDEFSET), false)) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTHsds, "prepareSelectables failed for " + ev);
            }
            LocMessage lm = new LocMessageImpl(QueMsgMessages.MISSING_SELECTION_DATA_0);
            Msg2Jsp.addMessage(scc.getRequest(), lm);
            return;
        }

        List<? extends MessageDefSetSO> dsl = mcs.getMessageDefSetList();

        String dsname = scc.getRequest().getParameter("msgdefset");
        if ((dsname == null) || (dsname.length() < 1)) {
            return;
        }

        MessageDefSetSO ds = null;
        Iterator<? extends MessageDefSetSO> iter = dsl.iterator();
        while ((ds == null) && iter.hasNext()) {
            MessageDefSetSO candidate = iter.next();
            if (dsname.equals(candidate.getID().getName())) {
                ds = candidate;
            }
        }

        if (ds == null) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTHsds, "unknown selection " + dsname);
            }
            LocMessage lm = new LocMessageImpl(QueMsgMessages.UNKNOWN_SELECTION_1, new Object[] { dsname });
            Msg2Jsp.addMessage(scc.getRequest(), lm);
            return;
        }

        mcs.setSelectedMessageDefSet(ds);

        // The catalog of message types is rebuilt for the definition set just chosen.
        prepareSelectables(scc, mcs, EnumSet.of(Selectable.MSGTYPE), true);
    }

    /**
     * Drops only the definition set, so the definition-set page is shown again with its list kept.
     */
    protected void handleChangeMsgDefSet(final ServletCallContext scc, final MCState mcs, final BasicHttpResult bhr,
            final Event ev) throws LocException {
        mcs.setSelectedMessageDefSet(null);
        prepareSelectables(scc, mcs, EnumSet.of(Selectable.MSGDEFSET), false);
    }

    /**
     * The redirect target is built from the definition set, sender key and variant carried in the
     * event, not from the session selections. The queue is resolved and checked again from the
     * event's IDs.
     */
    protected void handleSelectMessageType(final ServletCallContext scc, final MCState mcs, final BasicHttpResult bhr,
            final Event ev) throws LocException {
        QueueMO quemo = determineQueue(scc, ev);
        String target = CrossLinks.linkQueueAccess(quemo, ev.getMsgDefSetID(), ev.getSenderKey(), ev.getMTVariant());
        bhr.setRedirect(target);
    }

    /**
     * Like message-type selection, but the redirect to queue access is built from the template ID
     * in the event.
     */
    protected void handleSelectTemplate(final ServletCallContext scc, final MCState mcs, final BasicHttpResult bhr,
            final Event ev) throws LocException {
        QueueMO quemo = determineQueue(scc, ev);
        String target = CrossLinks.linkQueueAccess(quemo, ev.getTemplateID());
        bhr.setRedirect(target);
    }

    /**
     * Resolves the org unit from the instance and org-unit IDs in the event, builds the queue
     * model from the event's queue ID, and requires USE permission on it. It returns null, after
     * logging at FINE, when either step is denied, and adds no user message.
     */
    protected QueueMO determineQueue(final ServletCallContext scc, final Event ev) throws LocException {
        OrgUnitMO oumo = lookupOrgUnit(scc, ev.getInstanceID(), ev.getOrgUnitID());

        if (oumo == null) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTHdeq, "instance or OU not accessible: " + ev);
            }
            return null;
        }

        QueueMO qmo = ModelBuilder.MO.getQueueMO(oumo, ev.getQueueID());

        QueueSecFilter qsf = security_factory.getQueueSecFilter(scc, oumo);
        if (!qsf.isAllowed(qmo, EnumSet.of(Action.USE))) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTHdeq, "queue not accessible: " + qmo);
            }
            qmo = null;
        }

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLS, MTHdeq, "determined queue " + qmo);
        }

        return qmo;
    }

    /**
     * Builds a fresh state with only its columns set. Queue and selections stay unset until a
     * queue is accessed.
     */
    protected MCState createState(final ServletCallContext scc) throws LocException {
        MCState mcs = new MCState();
        initColumns(scc, mcs);
        return mcs;
    }

    protected void initColumns(final ServletCallContext scc, final MCState mcs) throws LocException {
        // The column-id string is handed as is to MLColumn.getColumns, which turns it into the
        // column list.
        String colids = "DTSCI";
        mcs.setColumns(MLColumn.getColumns(colids));
    }

    /** Performs necessary effects when a (new) queue is used for message creation. */
    protected MCState refreshQueueSelection(ServletCallContext scc, MCState mcs, QueueMO quemo) throws LocException {
        // The given state is reused only while it has no queue, as with the one just made in
        // executeActionPhase. Otherwise a new state is made, so no selection or list from an
        // earlier queue carries over.
        if ((mcs == null) || (mcs.getQueue() != null)) {
            mcs = createState(scc);
        }
        mcs.setQueue(quemo);
        mcs.setViaTemplates(false);
        // Both lists that depend only on the queue are loaded with replace true, so the choice
        // between modes works without another load.
        prepareSelectables(scc, mcs, EnumSet.of(Selectable.MSGDOMAIN, Selectable.TEMPLATE), true);
        return mcs;
    }

    /**
     * Loads the requested selectables into the particular variables and returns true if all selectables could be initialized for the requested target.
     * Each requested selectable whose selection dependencies are not satisfied is skipped and makes the result false.
     * 
     * @param mcs
     *            the wizard state that holds the lists of selectables
     * @param what
     *            the list of selectables that need to be loaded.
     * @param replace
     *            whether an already retrieved content for a selectable needs to be replaced by a fresh retrieval
     * @return true if all selectables have been initialized or replaced
     * @throws LocException
     *             to reveal any problems.
     */
    protected boolean prepareSelectables(final ServletCallContext scc, final MCState mcs, final EnumSet<Selectable> what,
            final boolean replace) throws LocException {
        // Forces a NullPointerException for a null set before any list is loaded.
        what.getClass(); // get NPE

        boolean success = true;

        // Each block runs only if its selectable was requested and either replace is set or its
        // list is not loaded yet. When its prerequisites are missing it is skipped and the result
        // turns false, but the other blocks still run. Example: {MSGDOMAIN, TEMPLATE} with replace
        // true and no queue skips both and returns false.
        if (what.contains(Selectable.MSGDOMAIN) && (replace || (mcs.getMessageDomainList() == null))) {
            if (mcs.getQueue() != null) {
                initMsgDomains(scc, mcs);
            } else {
                success = false;
            }
        }
        if (what.contains(Selectable.SENDER) && (replace || (mcs.getSenderList() == null))) {
            if ((mcs.getQueue() != null) && (mcs.getSelectedMessageDomain() != null)) {
                initSenders(scc, mcs);
            } else {
                success = false;
            }
        }

        if (what.contains(Selectable.MSGDEFSET) && (replace || (mcs.getMessageDefSetList() == null))) {
            if ((mcs.getQueue() != null) && (mcs.getSelectedMessageDomain() != null) && (mcs.getSelectedSender() != null)) {
                initMsgDefSets(scc, mcs);
            } else {
                success = false;
            }
        }

        // For message types the loaded catalog is what marks the list as present.
        if (what.contains(Selectable.MSGTYPE) && (replace || (mcs.getCatalog() == null))) {
            if ((mcs.getQueue() != null) && (mcs.getSelectedMessageDomain() != null) && (mcs.getSelectedSender() != null)
                    && (mcs.getSelectedMessageDefSet() != null)) {
                initCatalog(scc, mcs);
            } else {
                success = false;
            }
        }

        if (what.contains(Selectable.TEMPLATE) && (replace || (mcs.getTemplateList() == null))) {
            if (mcs.getQueue() != null) {
                initTemplates(scc, mcs);
            } else {
                success = false;
            }
        }
        return success;
    }

    /**
     * Loads all message domains from the service and keeps those that the queue's domain security
     * filter allows for USE.
     */
    protected void initMsgDomains(final ServletCallContext scc, final MCState mcs) throws LocException {
        MessageDomainSecFilter mdsf = security_factory.getMessageDomainSecFilter(scc, mcs.getQueue());

        List<? extends MessageDomainSO> mdl = msgdom_service.getMessageDomainSOs();
        // The service's list is copied, so the filter works on a list owned by this state.
        mdl = new ArrayList<MessageDomainSO>(mdl);
        mdsf.filterMessageDomains(mdl, EnumSet.of(Action.USE));

        mcs.setMessageDomainList(mdl);
    }

    /**
     * Asks the topology service for senders of the queue's org unit in the selected domain and its
     * address formats. The local-address filter for USE is applied, and prepareSelectables has
     * already made sure a domain is selected.
     */
    protected void initSenders(final ServletCallContext scc, final MCState mcs) throws LocException {
        MessageAddressSecFilter mssf = security_factory.getLocalAddressSecFilter(scc, mcs.getQueue());

        MessageDomainSO mdso = mcs.getSelectedMessageDomain();
        List<? extends Sender> senders = topology_service.getSenders(mcs.getQueue().getOrgUnitMO(), mdso, mdso.getAddressFormats(), mssf, EnumSet
                .of(Action.USE));

        mcs.setSenderList(senders);
    }

    protected void initMsgDefSets(final ServletCallContext scc, final MCState mcs) throws LocException {
        // Definition sets of the selected domain are kept only if they are active now.
        List<? extends MessageDefSetSO> fdsl = msgdom_service.getMessageDefSetSOs(mcs.getSelectedMessageDomain().getID());

        Date now = new Date();
        List<MessageDefSetSO> adsl = new ArrayList<MessageDefSetSO>();
        for (MessageDefSetSO ds : fdsl) {
            Date ad = ds.getActivationDate();
            Date dd = null;

            boolean ok = true;
            // A null activation date counts as active; otherwise the set is kept when now is not
            // before it. An activation date one day ahead is dropped, and one equal to now is
            // kept.
            ok = ok && ((ad == null) || !now.before(ad));
            ok = ok && ((dd == null) || dd.after(now));
            if (ok) {
                adsl.add(ds);
            }
        }

        mcs.setMessageDefSetList(adsl);
    }

    /**
     * Gets the catalog of the selected definition set through a filter that passes each
     * message-type collection to the message-type security filter. The selected sender and USE are
     * given with it, and the definition-set argument is ignored.
     */
    protected void initCatalog(final ServletCallContext scc, final MCState mcs) throws LocException {
        final MessageTypeSecFilter mtsf = security_factory.getMessageTypeSecFilter(scc, mcs.getQueue());
        final MessageAddressMO sender = mcs.getSelectedSender();

        MtcCatalogFilter filter = new MtcCatalogFilter.Adapter() {
            public void filterMessageTypes(MessageDefSetSO ignore, Collection<? extends MtcMessageType> mtc) throws LocException {
                mtsf.filterMessageTypes(mtc, sender, EnumSet.of(Action.USE));
            }
        };

        MtcCatalog catalog = msgdom_service.getCatalog(mcs.getSelectedMessageDefSet(), filter);

        mcs.setCatalog(catalog);
    }

    /**
     * Lists the messages of the template queue that goes with the active queue and stores them as
     * MInfo entries. It works out which queue holds the templates and what permission listing them
     * needs before opening the queue for VIEW.
     */
    protected void initTemplates(final ServletCallContext scc, final MCState mcs) throws LocException {
        QueueMO qmo = mcs.getQueue();

        OrgUnitMO oumo = lookupOrgUnit(scc, qmo.getInstanceID(), qmo.getOrgUnitID());

        QueueSecFilter qsf = security_factory.getQueueSecFilter(scc, oumo);
        QueueManager qm = queue_service.getQueueManager(qsf, oumo);

        EnumSet<Action> taction = null;
        if (QueueType.TEMPLATE.equals(qmo.getID().getType())) {
            // A queue of type QueueType.TEMPLATE points actually to the
            // "normal" queue.
            // adjust the queue object to indicate the "normal" queue directly
            // and adjust the required client permissions accordingly.
            qmo = ModelBuilder.MO.normalMO(qmo);
            taction = EnumSet.of(Action.VIEW);
        } else {
            // For a normal queue, the template queue has the same name and purpose but the
            // TEMPLATE type, and listing its messages needs USE.
            QueueID tqid = ModelBuilder.ID.getQueueID(qmo.getID().getName(), QueueType.TEMPLATE, qmo.getID().getPurpose());
            qmo = ModelBuilder.MO.getQueueMO(qmo.getOrgUnitMO(), tqid);
            taction = EnumSet.of(Action.USE);
        }

        QcQueue que = qm.getQueue(qmo, Action.VIEW);

        List<Message> msgs = que.listMessages(0, -1, taction);
        List<MInfo> milist = new ArrayList<MInfo>(msgs.size());
        EnumSet<MAction> noma = EnumSet.noneOf(MAction.class);
        for (Message msg : msgs) {
            // Each entry is built against the adjusted queue model with an empty action set.
            milist.add(InfoHelper.toMInfo(qmo, msg, noma, false, true, null));
        }

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLS, "initTemplates", String.valueOf(milist));
        }

        mcs.setTemplateList(milist);
    }
}
