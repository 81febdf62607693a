/*
 * Exposes a small maintenance endpoint that, only when a marker resource is visible to the context
 * class loader, serves a JSP page on GET and clears the configuration cache and the cached queue
 * list on POST. A static initializer fixes the enable flag once per class load, and init looks up
 * the two backend services only when it is set. Both doGet and doPost check the flag first and
 * answer 403 when it is off. POST control runs doPost, then handlePostRequest, then
 * handleClearConfigCache, with one AjapiStatus collecting failures and messages: doPost sends
 * failure replies, while the clear handler sends its own JSON success reply.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnq.config.ConfigCacheService;
import com.ibm.dnq.infra.jee.WSInfra;
import com.ibm.dnq.queue.QueueService;
import com.ibm.dnq.util.mear.AjapiServletBase;
import com.ibm.dnq.util.mear.AjapiStatus;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Special-purpose servlet to "zap" (clear) caches in MER backend.
 * Only the few necessary entry points are available here.
 *
 * The servlet is only enabled when the resource
 * "com.ibm.dnq.web.mer.zapmode" is found by the context class loader;
 * otherwise all requests are answered with 403.
 */

public final class ZapServlet extends AjapiServletBase {

    /**
     * Used as the source-class argument in every logp call and in LogUtil.log.
     */
    private final static String CLS = ZapServlet.class.getName() ;

    private static final Logger LOGGER = Logger.getLogger(CLS);


    /** Our JSP page for AJAX interaction. */
    public static final String JSP_PATH = "/WEB-INF/jsp/Zap.jsp" ;


    // State: exposure flag and injected backend services
    protected final static boolean zapEnabled ;
    /**
     * Both services stay null when the feature is disabled, because init returns early; they are
     * only reached after the zapEnabled checks in the request handlers.
     */
    protected ConfigCacheService config_service ;
    protected QueueService queue_service ;


    // Determine exposure flag on every servlet (re)load --------------------

    static {
        // Only whether this resource exists matters; its content is never read.
        final String rpath = "com.ibm.dnq.web.mer.zapmode" ;

        boolean enabled = false ;
        try {
            java.io.InputStream is = Thread.currentThread().
                  getContextClassLoader().
                      getResourceAsStream(rpath) ;

            if (is != null) {
                enabled = true ;
                // The stream is closed at once because only its existence was tested; a close
                // failure is ignored since the flag is already set.
                try { is.close() ; } catch(java.io.IOException ignore) {}
            }
        } catch(Exception ignore) {
              // Any failure while probing, such as a missing context class loader, is logged and
              // leaves the feature disabled.
              LOGGER.logp(Level.SEVERE, CLS, "static", "exception", ignore) ;
        }

        // Assigned exactly once after the try block, as a final static field requires.
        zapEnabled = enabled ;
        if (enabled) LOGGER.logp(Level.CONFIG, CLS, "static", "zapEnabled") ;
    }



    // Initialization -----------------------------------------------------

    public void init() throws ServletException {

        // When disabled, no service lookup happens, so the services need not be available.
        if (!zapEnabled) return ;

        config_service = (ConfigCacheService) initService(ConfigCacheService.class) ;
        queue_service = (QueueService) initService(QueueService.class) ;
    }


    // Request Processing -------------------------------------------------


    /** GET requests deliver our JSP user interface. */

    @Override
    protected void doGet(final HttpServletRequest req,  final HttpServletResponse rsp)
        throws ServletException, IOException {

        if (!zapEnabled) {
            rsp.sendError(HttpServletResponse.SC_FORBIDDEN) ;
            return ;
        }

        final String MTH = "processRequest" ;
        // Missing path info gets a 400 before any action is read.
        final String[] pi = AjapiServletBase.getPathInfo(req) ;
        if (pi == null) {
            rsp.sendError(HttpServletResponse.SC_BAD_REQUEST) ;
            return ;
        }

        // Only the first path segment selects the action; for example, a request path ending in
        // /ui includes the JSP.
        final String action = pi[0] ;
        if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, action) ;

        // Set before any content is written so the response headers can still be changed.
        dontCacheResponse(rsp) ;

        boolean ok = false ;
        try {
            // Any action other than "ui" leaves ok false and gets a 400.
            if ("ui".equals(action)) { // show our JSP UI page
                rsp.setContentType("text/html; charset=UTF-8") ;
                final RequestDispatcher rd = req.getRequestDispatcher(JSP_PATH) ;
                rd.include(req, rsp) ;
                ok = true ;
            }

        } catch (final RuntimeException rtx) { // unexpected
            // A runtime failure during the include is logged with the request URI and turned into
            // a 400.
            log(req.getRequestURI(), rtx) ;
            ok = false ;
        }
        if (!ok) {
            rsp.sendError(HttpServletResponse.SC_BAD_REQUEST) ;
            return ;
        }
    }


    /** POST requests implement the various actions a user can take */

    @Override
    protected final void doPost(final HttpServletRequest req,  final HttpServletResponse rsp)
        throws ServletException, IOException {

        if (!zapEnabled) {
            rsp.sendError(HttpServletResponse.SC_FORBIDDEN) ;
            return ;
        }

        // Status/messaging class for AJAX.

        final AjapiStatus status = new AjapiStatus(setupContext(req, rsp)) ;

        try {

            // handlePostRequest may mark the status failed without throwing, which the isFail
            // check below also covers.
            handlePostRequest(status, req, rsp) ;

        } catch (final LocException lx) {

            status.fail() ;
            status.addMessageWithCause(lx) ;

        } catch (final RuntimeException rtx) {

            // Wraps the unexpected exception in a localized message whose argument is its string
            // form, so the client sees a message like a handled error.
            final LocException lx = new LocException
                (MerWebMessages.RUNTIME_EXCEPTION_1,
                 new Object[] { String.valueOf(rtx) }, rtx) ;
            LogUtil.log(LOGGER, CLS, "doPost", lx) ;

            status.fail() ;
            status.addMessageWithCause(lx) ;
        }

        // Only failures are replied here; the success reply is already sent by the action handler.
        if (status.isFail()) sendFailureReply(status) ;
    }



    /** Handle basic setup and dispatch depending on user-supplied action. */

    protected void handlePostRequest(final AjapiStatus status,
                                     final HttpServletRequest req,
                                     final HttpServletResponse rsp)
        throws LocException, IOException {

        final String MTH = "handlePostRequest";


        // --- level 0 action ---

        final String[] fields = getPathInfo(status.scc().getRequest()) ;
        // Fewer than one path field marks the status failed, and the method returns without
        // dispatching.
        ParameterUtil.assertMinimumFields(status, fields, 1) ;
        if (status.isFail()) return ;

        final String action = fields[0] ;
        if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, action) ;

        dontCacheResponse(rsp) ;

        if ("clearconfig".equals(action)) {
            handleClearConfigCache(status) ;

        } else {
            // Unknown actions are recorded as a bad request on the status, which doPost then
            // reports.
            ParameterUtil.badRequestInfo(status) ;
        }
    }



    protected void handleClearConfigCache(final AjapiStatus status)
        throws LocException, IOException {
        final String MTH = "handleClearConfigCache" ;

        // Config cache first, then the queue list; both services are non-null here because init
        // ran with zapEnabled true.
        config_service.clearCache() ;

        // Drop the cached queue list as well
        queue_service.clearCachedQueueList() ;

        // The reply names the server that handled the request, since the clear applies to this
        // server's caches.
        LocMessage lm = new LocMessageImpl(MerWebMessages.WAS_SERVER_NAME_1,
                                           new Object[] { WSInfra.getServerName() }) ;
        status.addMessage(lm) ;

        lm = new LocMessageImpl(MerWebMessages.ZAPPED_CONFIG_CACHE_0) ;
        LogUtil.log(LOGGER, CLS, MTH, lm) ; // save it
        status.addMessage(lm) ;             // display it on the Zap.jsp page too


        // Builds a JSON object holding only the status messages, so the reply is "{" plus the
        // appended messages plus "}".
        final StringBuilder sb = new StringBuilder(500) ;
        sb.append('{') ;
        appendJsonUserMessages(sb, status) ;
        sb.append('}') ;
        final String json = sb.toString() ;

        sendJsonReply(status, json) ;
    }

}
