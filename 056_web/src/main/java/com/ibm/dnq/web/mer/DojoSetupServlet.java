package com.ibm.dnq.web.mer;

import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueIdentifier;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.util.mear.AjapiServletBase;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that assembles the screen context for the MER Dojo pages.
 * <ul>
 * <li>The {@code ScreenContext} instance is set as the request attribute "screenContext"</li>
 * <li>The request is then dispatched to the JSP "/WEB-INF/jsp/MER.jsp"</li>
 * </ul>
 */
public final class DojoSetupServlet extends HttpServlet 
{
    private static final String CLS = DojoSetupServlet.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    /**
     * Included after the screen context attribute has been set, so the page can read it.
     */
    public static final String JSP_PATH = "/WEB-INF/jsp/MER.jsp";

    /**
     * Context data for Javascript evaluation.
     */
    public static class ScreenContext
    {
        /**
         * Request attribute name under which processRequest stores the context for the page.
         */
        public static final String EL_VAR_NAME = "screenContext";

        protected String screenName;
        protected OrgUnitMO orgUnitMO;
        protected QueueMO queueMO;

        public ScreenContext() { }

        /** Returns the screen name, the first path info element. */
        public final String getScreen() { return screenName; }
        public final void setScreen(String scr) { screenName = scr; }

        public final OrgUnitMO getOrgUnit() { return orgUnitMO; }
        public final void setOrgUnit(OrgUnitMO oumo) { orgUnitMO = oumo; }

        /**
         * Null when no org unit was resolved, which is the case for every screen except "ml".
         */
        public final String getOuName()
        {
            return (orgUnitMO != null) ? orgUnitMO.getID().getName() : null;
        }

        public final QueueMO getQueue() { return queueMO; }
        public final void setQueue(QueueMO qmo) { queueMO = qmo; }

        public final String getQueueID()
        {
            return (queueMO != null) ? queueMO.getID().toStringID() : null;
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder(80);
            sb.append("ScreenContext::").append(screenName);
            if (orgUnitMO != null)  sb.append('/').append(orgUnitMO.getID().getName());
            if (queueMO != null)  sb.append('/').append(queueMO.getID().toStringID());

            return sb.toString();
        }
    }

    public void init() throws ServletException
    {
        // Nothing so far...
    }

    /**
     * GET and POST are handled identically.
     */
    protected void doGet(HttpServletRequest sreq, HttpServletResponse srsp) 
    throws ServletException, IOException
    {
        processRequest(sreq, srsp);
    }

    protected void doPost(HttpServletRequest sreq, HttpServletResponse srsp) 
    throws ServletException, IOException
    {
        processRequest(sreq, srsp);
    }

    protected final void processRequest(HttpServletRequest req, HttpServletResponse rsp)
    throws ServletException, IOException
    {
        // A null path info is answered with 400 before any context is built.
        String[] pi = AjapiServletBase.getPathInfo(req);
        if (pi == null)  // Something's wrong
        {
            rsp.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        // Stays false for any screen other than "ml", so an unknown screen name also ends in a
        // 400.
        boolean ok = false;

        ScreenContext screenctxt = new ScreenContext();
        screenctxt.setScreen(pi[0]);

        try { // Assemble context data for Javascript evaluation

            if ("ml".equals(pi[0])) {  // Message List screen
                ok = evalMsgListContext(req, pi, screenctxt);
            }

        } catch (RuntimeException rtx) { 
            // OU or queue lookup failures arrive here as RuntimeException. They are logged with
            // the request URI and answered with 400 instead of a page.
            this.log(req.getRequestURI(), rtx);
            ok = false;
        }

        if (!ok) {  // Something's wrong
            rsp.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        // Must be set before the include, or the page finds no context.
        req.setAttribute(ScreenContext.EL_VAR_NAME, screenctxt);

        // An included resource cannot set response headers, so the no-cache headers go out here
        // before dispatching.
        AjapiServletBase.dontCacheResponse(rsp);

        // Dispatch to page
        RequestDispatcher rd = req.getRequestDispatcher(JSP_PATH);
        rd.include(req, rsp);
    }

    // Specific methods for the various screens going here...

    // Evaluate context data for the Message List screen
    protected boolean evalMsgListContext(HttpServletRequest req, String[] pi, ScreenContext scrctx)
    {
        // Expects pi = {"ml", OU name, queue ID string}; further elements are ignored.
        final int ARGNR = 3; // "ml" + OUname + QID
        if (pi.length < ARGNR) { // Something's wrong
            return false;
        }

        // Resolve OU; a retrieval failure throws a RuntimeException,
        // which has to be caught by the caller

        OrgUnitMO oumo = ModelBuilder.MO.getOrgUnitMO(ModelBuilder.MO.getInstanceMO(InstanceID.DEFAULT), 
                                                      ModelBuilder.ID.getOrgUnitID(pi[1]));

        // Resolve queue; a retrieval failure throws a RuntimeException,
        // which has to be caught by the caller

        QueueMO qmo = ModelBuilder.MO.getQueueMO(oumo, QueueIdentifier.fromStringID(pi[2]));

        // The context is filled only after both lookups succeeded; a failed lookup leaves it
        // without OU and queue.
        scrctx.setOrgUnit(oumo);
        scrctx.setQueue(qmo);

        return true;
    }
}
