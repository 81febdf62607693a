/*
 * Serves code-word lookups as JSON in two phases run by ERBasicServlet, and the action phase must
 * come before the render phase. The action phase reads MsgPState from an existing session and
 * splits the path info into result format, reference id and optional rendition id. It then asks
 * the presentation session for form metadata and for the options of that reference, and stores the
 * CWOptions as a request attribute. The render phase reads that attribute back and writes a
 * ResultSet array with one code word, description and merge mode per item. A missing state, a
 * short path, missing metadata or a failed lookup each lead to an empty array.
 */
package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.mpres.CWItem;
import com.ibm.dnq.mpres.CWOptions;
import com.ibm.dnq.mpres.PresentationMDC;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.web.BasicHttpResult;
import com.ibm.dnq.util.web.String2JSON;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet for code-word look-ups, answering with a JSON result set.
 * Path: /[resultformat]/[refid]/[renditionid], where the rendition id is optional.
 */
public final class CodeWordServlet extends ERBasicServlet {
	
	private static final String CLS = CodeWordServlet.class.getName();
	private static final Logger LOGGER = Logger.getLogger (CLS);
	
	private static final String MTHini = "init";
	private static final String MTHeva = "evalAction";
	private static final String MTHlcw = "lookupCodeWords";

    /**
     * The header and footer JSP hooks are overridden as no-ops, because the response is plain JSON
     * text written in executeRenderPhase.
     */
    @Override
    protected void initDefaultHeaderJsps() {
		// unused
	}
	
    @Override
    protected void initDefaultFooterJsps() {
		// unused
	}
    
	@Override
	protected void executeActionPhase(ServletCallContext scc, BasicHttpResult bhr) throws LocException {
		
		MsgPState mps = null;
		// getSession(false) does not create a session. Without one, mps stays null and evalAction
		// returns before any lookup.
		HttpSession sess = scc.getRequest().getSession(false);
		if (sess != null) mps = (MsgPState)sess.getAttribute(MsgPState.LOOKUP_KEY);
		
		try {
			evalAction(scc, mps, bhr, scc.getRequest().getPathInfo());  
		} catch (LocException lx) {
			// a failed lookup is only logged, the render phase still runs
			if (LOGGER.isLoggable(Level.FINE))
				LOGGER.logp ( Level.FINE, CLS, "executeActionPhase", "failed to process action", lx );
		}
	}
	
	@Override
	protected void executeRenderPhase(HttpServletRequest sreq, HttpServletResponse srsp, BasicHttpResult bhr) throws ServletException, IOException {
		// Set by evalAction during the action phase. It is absent or null when that phase stopped
		// early.
		CWOptions cwopts = (CWOptions)sreq.getAttribute(CWConstants.VAR_CODEWORD_OPTIONS);
		
		StringBuilder sb = new StringBuilder(1024);
		sb.append("{\"").append(CWConstants.JSON_RESULTSET_KEY).append("\":[");
		
		if (cwopts != null){
			boolean first = true;
			// The merge mode belongs to the whole option set, so it is read once and repeated in
			// every item.
			String merge = cwopts.getMergeMode().getShortcut();
			for (CWItem ci : cwopts.getItems()) {
				// A comma goes before every item except the first, for example "[{..},{..}]".
				if (!first) sb.append(',');
				sb.append("{").append(String2JSON.createNameValueJSON(CWConstants.JSON_NAME_KEY, ci.getCodeWord())).append(',');
				sb.append(String2JSON.createNameValueJSON(CWConstants.JSON_DESC_KEY, ci.getDescription())).append(',');
				sb.append(String2JSON.createNameValueJSON(CWConstants.JSON_MERGE_MODE_KEY, merge)).append("}");
				first = false;
			}
		}
		sb.append("]}");
		
		srsp.setContentType("text/plain; charset=UTF-8");
		// no-cache asks clients not to reuse an earlier lookup answer.
		srsp.addHeader("Cache-Control", "no-cache");

		PrintWriter out = srsp.getWriter();
		out.print(sb.toString());
		// Closing the writer ends the response body.
		out.close();
	}
	
    /**
     * Evaluates servlet action.
     */
	protected void evalAction(ServletCallContext scc, MsgPState mps, BasicHttpResult bhr, String path) throws LocException {
    	// obtain the presentation session
    	if (mps == null || mps.getMPSession() == null) {
			if (LOGGER.isLoggable(Level.FINE))
				LOGGER.logp( Level.FINE, CLS, MTHeva, "no presentation session, cannot evaluate action" );
			return;
		}
    	
    	// obtain the raw action from the path
		String[] fields = null;
		// Drops the leading slash and splits on "/", so "/json/F20/R1" gives ["json","F20","R1"].
		// A null path or the bare "/" leaves fields null.
		if (path != null && path.length() > 1) fields = path.substring(1).split("/");

		if ( fields == null || fields.length < 1 ) {
			if (LOGGER.isLoggable(Level.FINE))
				LOGGER.logp( Level.FINE, CLS, MTHeva, "empty path, no action: " + path );
			return;
		}
        
        // At least a result format and a reference id are needed; "/json" gives one field and
        // stops here.
        if (fields.length < 2) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CLS, MTHeva, "too few arguments in path: " + path);
            return;
        }

		String resultformat = fields[0];
		String refid = fields[1];
		// Without a third element, the literal "@NOSESSION@" is passed to lookupForm as the
		// rendition id.
		String renditionid = (fields.length > 2)? fields[2] : "@NOSESSION@";
		
		CWOptions cwopts = lookupCodeWords(mps, renditionid, refid);
		scc.getRequest().setAttribute(CWConstants.VAR_CODEWORD_OPTIONS, cwopts);
    }

    /**
     * Looks up the code words for given reference identifier and renderer identifier.
     * 
     * @param mps Message presentation state
     * @param renid Renderer identifier
     * @param refid Reference identifier
     * 
     * @return Code word options, or null if the form metadata is missing
     * @throws LocException 
     */
	protected CWOptions lookupCodeWords(MsgPState mps, String renid, String refid) throws LocException {
		// evalAction has already checked that mps and its presentation session are non-null.
		PresentationMDC mdc = mps.getMPSession().lookupForm(renid);
		if (mdc == null) {
			if (LOGGER.isLoggable(Level.FINE))
				LOGGER.logp(Level.FINE, CLS, MTHlcw, "missing metadata");
			return null;
		}
		
		// The options come from the formed message content, selected by the form metadata and the
		// reference id.
		CWOptions result = mps.getMPSession().getMessageContent().getContentFormed().lookupOptions(mdc, refid);
		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.logp(Level.FINE, CLS, MTHlcw, "result " + result);
		
		return result;
	}
	
}
