/*
 * Serves HTML screens by building a ScreenContext from the request path and including a JSP that
 * reads it from the request attribute screenContext. GET and POST both go to processRequest, which
 * dispatches on the first path field. "ml" resolves an org unit and queue for a message list and,
 * given a message number, rewrites the list state held by MsgListStateAccess so that message is
 * shown. "ql" resolves an optional org unit and queue for the queue-list JSP. Each evaluator
 * returns a Status that decides whether the JSP is included, a 400 is sent, or nothing more is
 * written because a redirect was already sent.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueIdentifier;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.queue.QueueService;
import com.ibm.dnq.util.mear.AjapiServletBase;
import com.ibm.dnq.web.quemsg.CrossLinks;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class DojoSetupServlet extends HttpServlet
{
    private static final String CLS = DojoSetupServlet.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    /**
     * Default JSP for every screen unless an evaluator replaces it, as evalQueueListContext does.
     */
    public static final String JSP_PATH = "/WEB-INF/jsp/MER.jsp";

    /**
     * Request-scoped bean handed to the JSP. getOuName and getQueueID return null until an org
     * unit or queue is set, so a screen can render with neither.
     */
    public static class ScreenContext
    {
        /**
         * processRequest stores the context under this attribute name, so the JSP must use the
         * same name to find it.
         */
        public static final String EL_VAR_NAME = "screenContext";

        protected String jspPath = JSP_PATH;
        protected String screenName;
        protected OrgUnitMO orgUnitMO;
        protected QueueMO queueMO;

        public final String getJspPath() { return jspPath; }
        public final void setJspPath(String jsp) { jspPath = jsp; }

        public final String getScreen() { return screenName; }
        public final void setScreen(String scr) { screenName = scr; }

        public final OrgUnitMO getOrgUnit() { return orgUnitMO; }
        public final void setOrgUnit(OrgUnitMO oumo) { orgUnitMO = oumo; }
        public final String getOuName() { return orgUnitMO != null ? orgUnitMO.getID().getName() : null; }

        public final QueueMO getQueue() { return queueMO; }
        public final void setQueue(QueueMO qmo) { queueMO = qmo; }
        public final String getQueueID() { return queueMO != null ? queueMO.getID().toStringID() : null; }

        /**
         * Appends only the parts that are set; for screen "ql" with no org unit or queue the
         * result is just "ScreenContext::ql".
         */
        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder(80);
            sb.append("ScreenContext::").append(screenName);
            if (orgUnitMO != null)
                sb.append('/').append(orgUnitMO.getID().getName());
            if (queueMO != null)
                sb.append('/').append(queueMO.getID().toStringID());
            return sb.toString();
        }
    }

    /**
     * OK includes the JSP, ERROR sends 400, and REDIRECTED writes nothing further because
     * sendRedirect has already produced the response.
     */
    public static enum Status
    {
        OK,
        ERROR,
        REDIRECTED;
    }

    // SubServices...
    protected QueueService queue_service;

    @Override
    public void init()
        throws ServletException
    {
        // The queue service is needed later by evalMsgListContext to compose the list cursor.
        queue_service = (QueueService) AjapiServletBase.initService(QueueService.class);
    }

    @Override
    protected void doGet(HttpServletRequest sreq, HttpServletResponse srsp)
        throws ServletException, IOException
    {
        processRequest(sreq, srsp);
    }

    @Override
    protected void doPost(HttpServletRequest sreq, HttpServletResponse srsp)
        throws ServletException, IOException
    {
        processRequest(sreq, srsp);
    }

    protected final void processRequest(HttpServletRequest req, HttpServletResponse rsp)
        throws ServletException, IOException
    {
        // Without path info no screen can be chosen, so a 400 is sent before any context is built.
        String[] pi = AjapiServletBase.getPathInfo(req);
        if (pi == null)
        {
            rsp.sendError(HttpServletResponse.SC_BAD_REQUEST); // 400
            return;
        }

        Status stat = Status.OK;
        ScreenContext screenctxt = new ScreenContext();
        // The screen name is stored even when it matches neither branch below.
        screenctxt.setScreen(pi[0]);
        try
        {
            // An unknown screen name leaves stat at OK, so the default JSP is still included with
            // only the screen name set.
            if ("ml".equals(pi[0]))
                stat = evalMsgListContext(req, rsp, pi, screenctxt);
            else if ("ql".equals(pi[0]))
            	stat = evalQueueListContext(req, rsp, pi, screenctxt);
        }
        catch(RuntimeException rtx)
        {
            // Any runtime failure from lookups or parsing is logged with the URI and becomes a 400
            // instead of a servlet error page. This includes a NumberFormatException from a bad
            // message number.
            this.log(req.getRequestURI(), rtx);
            stat = Status.ERROR;
        }

        switch (stat)
        {
        case ERROR:
            rsp.sendError(HttpServletResponse.SC_BAD_REQUEST); // 400
            break;
        case OK:
            // The attribute must be set before the include so the JSP can see it; caching is
            // turned off because the page depends on this request's context.
            req.setAttribute(ScreenContext.EL_VAR_NAME, screenctxt);
            AjapiServletBase.dontCacheResponse(rsp);
            rsp.setContentType("text/html; charset=UTF-8");
            // Uses the context's path, so the "ql" screen gets the JSP set by
            // evalQueueListContext.
            RequestDispatcher rd = req.getRequestDispatcher(screenctxt.getJspPath());
            rd.include(req, rsp);
            break;
        case REDIRECTED:
        default:
            // no more processing needed
            break;
        } // eoswitch
    } // eomethod

    /**
     * Expects fields {ml, orgUnit, queueId[, messageNumber]}; with fewer than three fields it
     * returns ERROR without touching the context.
     */
    protected Status evalMsgListContext(HttpServletRequest req, HttpServletResponse rsp, String[] fields, ScreenContext screenctxt)
        throws IOException
    {
        if (fields.length < 3)
            return Status.ERROR;

        OrgUnitMO oumo = ModelBuilder.MO.getOrgUnitMO(ModelBuilder.ID.getOrgUnitID(fields[1]));
        QueueMO qmo = ModelBuilder.MO.getQueueMO(oumo, QueueIdentifier.fromStringID(fields[2])); // TODO handle exception?
        // check special queues and redirect accordingly
        if (qmo.getID().getPurpose() == QueuePurpose.CREATE && qmo.getID().getType() == QueueType.MAIN)
        {
            // redirect to create message
            String path = CrossLinks.linkCreateMessage(req.getContextPath(), qmo);
            // A queue whose ID has purpose CREATE and type MAIN is not shown as a list: the
            // browser goes to the create-message link and the context is left empty.
            rsp.sendRedirect(path);
            return Status.REDIRECTED;
        }
        //-- else continue
        screenctxt.setOrgUnit(oumo);
        screenctxt.setQueue(qmo);

        // A fourth field names a message to position the list on; for ml/OU/Q/42 the numeral 42 is
        // parsed in base 10.
        if (fields.length > 3)
        {
            long numeral = Long.parseLong(fields[3], 10); // TODO handle exception
            MsgListStateAccess mlsa = new MsgListStateAccess(); // TODO use SessionFactory
            // - set boundary cursor to selected message
            MsgListState mlstate = mlsa.get(req, qmo, MsgListStateAccess.LookupMode.CREATE);
            // - reset prev UI state -- keeping it could result in selected message not in msglist
            mlstate.setFilter(null);
            // Sorting is forced to message-ID order before the cursor is built, because the
            // boundary is composed from this sorting's criteria.
            mlstate.setSorting(MsgListSortingConverter.getSortingByMessageID());
            // - (over-)write the cursor/boundary
            String cursor = null;
            // Checked exceptions from building the ID or composing the boundary are rethrown
            // unchecked, so processRequest turns them into a 400.
            try
            {
                MessageID mid = ModelBuilder.ID.getMessageID(numeral);
                cursor = queue_service.getUtility().composeBoundary(mlstate.getSorting().getCriteria(), mid);
            }
            catch(Exception noway)
            {
                // should never happen -- but it can ;-(
                throw new RuntimeException(noway);
            }
            mlstate.setCursor(cursor);
            // - create and set a page position
            MsgListPagePosition pagepos = new MsgListPagePosition();
            // The page size comes from user preferences only when they exist with a positive size;
            // otherwise the page position keeps its own default.
            UserPreferences prefs = UserPrefsHelper.lookup(req, false);
            if (prefs != null && prefs.getMsgListPageSize() > 0) // TODO MAX
                pagepos.setPageSize(prefs.getMsgListPageSize());
            // The boundary is the same cursor and is inclusive, so the chosen message itself falls
            // on the recent page.
            pagepos.setBoundary(cursor);
            pagepos.setInclusive(true);
            pagepos.setCurrentPage(-1); // invalid value!
            mlstate.setRecentPage(pagepos);
            // - tadaa, store the result
            mlsa.update(req, mlstate);
        }
        // Reached both with and without a message number; without one the list state is left as it
        // was.
        return Status.OK;
    }

    /**
     * Every field after the first is optional and the result is always OK, so a bad queue ID still
     * shows the queue-list JSP.
     */
    protected Status evalQueueListContext(HttpServletRequest req, HttpServletResponse rsp, String[] fields, ScreenContext screenctxt)
    {
        final String MTH = "evalQueueListContext";
        screenctxt.setJspPath("/WEB-INF/jsp/DQL.jsp"); // TODO JSP_PATH

        if (fields.length > 1) // org unit
        {
            OrgUnitMO oumo = ModelBuilder.MO.getOrgUnitMO(ModelBuilder.ID.getOrgUnitID(fields[1]));
            screenctxt.setOrgUnit(oumo);
        }
        if (fields.length > 2) // queue (ID)
        {
            try
            {
                // Looks the queue up under the org unit set just above, which is always present
                // here because more than two fields also means more than one.
                QueueMO qmo = ModelBuilder.MO.getQueueMO(screenctxt.getOrgUnit(), QueueIdentifier.fromStringID(fields[2]));
              screenctxt.setQueue(qmo);
            }
            catch(RuntimeException rtx)
            {
                // An invalid queue ID is only traced at FINER and leaves the context's queue
                // unset.
                if (LOGGER.isLoggable(Level.FINER))
                    LOGGER.logp(Level.FINER, CLS, MTH,
                        "invalid queue '" + fields[2] + "'", rtx);
            }
        }
        return Status.OK;
    }
}
