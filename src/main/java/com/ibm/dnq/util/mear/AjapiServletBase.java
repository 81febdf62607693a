package com.ibm.dnq.util.mear;

import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnp.util.services.PermanentService;
import com.ibm.dnp.weblib.WSInfra;
import com.ibm.dnp.weblib.json.JSONizer;
import com.ibm.dnp.weblib.json.JsonMemberKey;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.infra.jee.WSUserIdentity;
import com.ibm.dnq.util.DnqException;
import com.ibm.dnq.util.Parameters;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract base for AJAPI servlets. Holds the shared steps: service lookup, per-request context
 * setup, helpers for path, parameters and body, and the JSON reply writers.
 */
abstract public class AjapiServletBase extends HttpServlet
{	 
    /**
     * User-visible messages in AJAPI response.
     */
    public enum StatusReplyMK
    implements JsonMemberKey
    {
        /**
         * The constant name is written as the JSON member name, so renaming it changes the reply
         * format seen by clients.
         */
        userMessages;
        
        public final String getMemberName() {
            return name();
        }
    }
    
    /*
     * constants
     */
    
    /** Class Name */
    private static final String CLS = AjapiServletBase.class.getName();
    
    /** Logger for general class events. */
    private static final Logger LOGGER = Logger.getLogger(CLS);
    
    /**
     * Default constructor
     */
	public AjapiServletBase() {
	}
	
    /**
     * Any registry failure is logged and rethrown as a ServletException that carries the localized
     * text, so the caller gets one checked exception type.
     */
    static public <S extends PermanentService> S initService(Class<S> svc) 
    throws ServletException {
        // Checked here because svc.getName() is used when building the failure message.
        if (svc == null) {
            throw new NullPointerException("service interface");
        }
        final String MTH = "initService";
        
        S result = null;
        try {
            result = WSInfra.SERVICE_REGISTRY.getService(svc);
        }
        catch (Exception x) {
            DnqException dx = 
                new DnqException(ERUtilMessages.SERVICE_INITIALIZATION_FAILED_1,
                                 new Object[] {svc.getName()},
                                 x);
            LogUtil.log(LOGGER, CLS, MTH, dx);
            ServletException sx = new ServletException(dx.getLocalizedMessage(), dx);
            LOGGER.throwing(CLS, MTH, sx);
            throw sx;
        }
        return result;
    }    // static initService
    
    protected ServletCallContext setupContext(HttpServletRequest req,
                                              HttpServletResponse rsp)
    throws ServletException {
        if (req == null) {
            throw new NullPointerException("HttpServletRequest");
        }
        if (rsp == null) {
            throw new NullPointerException("HttpServletResponse");
        }
        final String MTH = "setupContext";
        
        ServletCallContext scc = null;
        try {
            // The encoding is set last, but still before any parameter or body access. The servlet
            // API ignores setCharacterEncoding once the request has been read.
            scc = ServletCallContext.create(req, rsp);
            scc.setUserIdentity(WSUserIdentity.getCallerIdentity());
            req.setCharacterEncoding("UTF-8");
        }
        catch (Exception x) {
            // The request URI is the single argument of the message.
            DnqException dx = 
                new DnqException(ERUtilMessages.REQUEST_INITIALIZATION_FAILED_1,
                                 new Object[] {req.getRequestURI()},
                                 x);
            LogUtil.log(LOGGER, CLS, MTH, dx);
            ServletException sx = new ServletException(dx.getLocalizedMessage(), dx);
            LOGGER.throwing(CLS, MTH, sx);
            throw sx;
        }
        
        return scc;
    }    // protected setupContext
    
    
    /*
     * implementation
     */
    
    /**
     * Get REST-like path info as array of strings.
     * 
     * @param req Servlet request, must not be <code>null</code>.
     * @return May return <code>null</code> on all accounts,
     *         or route info array result may be empty.
     */
    public static String[] getPathInfo(final HttpServletRequest req) {
        if (req == null) {
            throw new NullPointerException("HttpServletRequest");
        }
        // Example: "/a/b" gives {"a","b"}, and "/a/" gives {"a"} because split drops trailing
        // empty fields. A null path, or "/" alone, gives null.
        String path = req.getPathInfo();
        // starts with "/", but no more chars
        if ((path == null) || (path.length() < 2)) {
            return null;
        }
        
        String[] fields = 
            path.substring(1).split("/");   // skip leading "/"
        // Reached for a path such as "//": the remaining "/" splits into an empty array.
        if (fields.length < 1) {
            return null;
        }
        
        return fields;
    }    // getPathInfo
    
    /**
     * Get HTTP parameters map.
     * 
     * @param req HTTP servlet request to retrieve parameters of,
     *            must not be <code>null</code>.
     * @return Creates newly allocated parameters object with set of parameters
     *         from the `req` request.
     */
    static public Parameters getParameters(final HttpServletRequest req) {
        if (req == null) {
            throw new NullPointerException("HttpServletRequest");
        }
        return new Parameters.MapOfString(req.getParameterMap());
    }    // getParameters
    
    /**
     * Get HTTP request body.
     * 
     * Assumes string content.
     * 
     * @param req HTTP servlet request to retrieve the body of,
     *            must not be <code>null</code>.
     * @return Returns body as string.
     */
    public String readBody(final HttpServletRequest req) 
    throws IOException {
        if (req == null) {
            throw new NullPointerException("HttpServletRequest");
        }
        Reader r = req.getReader();
        // Decoded with the request's character encoding, which is UTF-8 when setupContext ran
        // first. Reads until read() reports end of stream.
        StringBuilder sb = new StringBuilder(4096);
        char[] buffer = new char[4096];
        int count = 0;
        while((count = r.read(buffer)) > 0) {
            sb.append(buffer, 0, count);
        }
        r.close();
        return sb.toString();
    }
    
    
    /*
     * responses
     */
    
    /**
     * Sends reply with requested content.
     * 
     * @param status Overall result status for the request.
     *               Carries transport level response information -
     *               http status (assumed <code>200</code> if outside the range)
     *               and response handle.
     * @param json Reply body proper.
     */
    public void sendJsonReply(final AjapiStatus status,
                              final String json)
    throws IOException {
        final String MTH = "sendJsonReply";
        
        // Out-of-range codes fall back to 200. This includes the 0 of an AjapiStatus whose HTTP
        // status was never set.
        int sc = status.getHttpStatus();
        if ((sc < 200) || (sc > 599)) { // also ensure range assumed in send block
            sc = HttpServletResponse.SC_OK;
        }
        
        // Headers must be added before flushBuffer commits the response; after the commit they are
        // ignored.
        dontCacheResponse(status);
        HttpServletResponse rsp = status.scc().getResponse();
        
        // Must come before getWriter, or the writer would not use UTF-8.
        rsp.setCharacterEncoding("UTF-8"); // assume UTF-8 for responses
        rsp.setContentType("application/json; charset=UTF-8");
        rsp.setStatus(sc);
        rsp.getWriter().print(json);
        // Commits the response, so later status or header changes have no effect.
        rsp.flushBuffer();
    }
   
    /**
     * Sends failure reply to the request.
     * 
     * @param status Overall result status for the request.
     *               For a failed request, it is expected to have failure
     *               indication (`fail()`) and response with 
     *               http status (`getHttpStatus()`) > 299.
     *               Carries all user visible messages collected for the request,
     *               which are added to the JSON reply as member `userMessages`.
     *               Carries transport level response information -
     *               http status (assumed <code>500</code> if outside the range)
     *               and response handle.
     */
    public void sendFailureReply(final AjapiStatus status)
    throws IOException {
        final String MTH = "sendFailureReply";
        
        // Out-of-range codes fall back to 500. For example, fail() without a code leaves 0, which
        // is sent as 500.
        int sc = status.getHttpStatus();
        if ((sc < 200) || (sc > 599)) { // also ensure range assumed in send block
            sc = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        }
        
        // build body according to the required structure
        final StringBuilder sb = new StringBuilder(240);
        // The failure body is one object whose only member is the user message array.
        sb.append('{');
        appendJsonUserMessages(sb, status);
        sb.append('}');
        final String json = sb.toString();

        // The guard skips the string concatenation when FINE is off.
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(sc) + ' ' + json);
        }
        
        dontCacheResponse(status);
        HttpServletResponse rsp = status.scc().getResponse();
        
        rsp.setStatus(sc);
        rsp.setCharacterEncoding("UTF-8");
        rsp.setContentType("application/json; charset=UTF-8");
        rsp.getWriter().print(json);
        rsp.flushBuffer();
    }    // sendFailureReply
    
    
    /*
     * response builders 
     */
    
    /**
     * Instruct browser to not cache the response.
     * 
     * @param rsp The response, must not be <code>null</code>.
     */
    static public void dontCacheResponse(final HttpServletResponse rsp) { 
        // addHeader appends, so calling this twice on one response sends the header twice.
        rsp.addHeader("Cache-Control", "no-cache, no-store");
    }    // static dontCacheResponse
    
    /**
     * Instruct browser to not cache the response.
     * 
     * @param status The status holding response context.
     */
    static public void dontCacheResponse(final AjapiStatus status) { 
        dontCacheResponse(status.scc().getResponse());
    }    // static dontCacheResponse
    
    /*
     * Generic JSON structure writers.
     */
    
    /**
     * Appends the `userMessages` array with all user messages of the status.
     * 
     * @param sb The builder to collect the data into.
     *           If <code>null</code>, a new builder is allocated.
     * @param status The status object carrying user messages.
     * @return The builder the data was appended to.
     */
    static public StringBuilder appendJsonUserMessages(StringBuilder sb,
                                                       final AjapiStatus status) {
        // A null status yields an empty message array. Because of this check, status is only
        // dereferenced when lmlist is non-null.
        final List<LocMessage> lmlist = 
            (status != null) ? status.getMessages() : null;
        
        // expected capacity: about 100 chars per message
        final int estlen = 32 + ((lmlist != null) ? lmlist.size()*100 : 0);
        
        if (sb == null) {
            sb = new StringBuilder(estlen);
        }
        else {
            // Reserves room for the appended part only, on top of the existing content.
            sb.ensureCapacity(sb.length() + estlen);
        }
        
        JSONizer.appendName(sb, StatusReplyMK.userMessages);
        sb.append('[');
        
        if (lmlist != null) {
            // Messages are formatted in the locale of the client request.
            final Locale loc = status.scc().getRequest().getLocale();
            for (LocMessage lm : lmlist) {
                final String msg = lm.format(MessageConst.CodeType.USER_RSP, loc);
                JSONizer.appendString(sb, msg);
                // A comma follows every element, including the last; the array is then closed by
                // JSONizer.closeArray.
                sb.append(',');
            }
        }
        
        JSONizer.closeArray(sb);
        return sb;
    }    // static appendJsonUserMessages
    
}    // abstract class AjapiServletBase
