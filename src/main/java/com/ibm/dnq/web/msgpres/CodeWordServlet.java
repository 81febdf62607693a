package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.mpres.CWItem;
import com.ibm.dnq.mpres.CWOptions;
import com.ibm.dnq.mpres.PresentationMDC;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.web.BasicHttpResult;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A storeless servlet that implements code word lookup.
 */
public final class CodeWordServlet extends ERBasicServlet {
   private static final String CLS = CodeWordServlet.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLS);
   /** Method ID. */
   private static final String MTHini = "init",
                               MTHeva = "evalAction",
                               MTHlcw = "lookupCodeWords";
   /** JSP parameter, codeword configuration timeout flag. */
   private static final String VAR_CODEWORD_TIMEOUT = "cwto";

   
   /**
    * {@inheritDoc}
    * @see com.ibm.dnq.util.mear.ERBasicServlet#initDefaultHeaderJsps()
    */
   @Override
   protected void initDefaultHeaderJsps() {
      // no header JSPs, the output is plain JSON
   }

   /**
    * {@inheritDoc}
    * @see com.ibm.dnq.util.mear.ERBasicServlet#initDefaultFooterJsps()
    */
   protected void initDefaultFooterJsps() {
      // no footer JSPs, the output is plain JSON
   }
   
   /**
    * {@inheritDoc}
    * @see com.ibm.dnq.util.mear.ERBasicServlet#executeActionPhase(com.ibm.dnq.infra.jee.ServletCallContext, com.ibm.dnq.util.web.BasicHttpResult)
    */
   protected void executeActionPhase(ServletCallContext scc, BasicHttpResult bhr) throws LocException {
      // retrieve a state and a session
      MsgPState mps = null;
      HttpSession sess = scc.getRequest().getSession(false);
      if (sess != null) mps = (MsgPState)sess.getAttribute(MsgPState.LOOKUP_KEY);
      // evaluate action
      try { evalAction(scc, mps, bhr, scc.getRequest().getPathInfo()); }
      // in case of exceptions, log the exception and do not fail
      catch (LocException lx) { 
         if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, "executeActionPhase", "failed to process action", lx);
      }
   }
   
   /**
    * {@inheritDoc}
    * @see com.ibm.dnq.util.mear.ERBasicServlet#executeRenderPhase(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.ibm.dnq.util.web.BasicHttpResult)
    */
   protected void executeRenderPhase(HttpServletRequest sreq, HttpServletResponse srsp, BasicHttpResult bhr) throws ServletException, IOException {
      // render JSON message
       srsp.setContentType("text/plain; charset=UTF-8");
       dontCacheResponse(srsp);
       PrintWriter out = srsp.getWriter();
       // did the timeout occur
       Boolean fTimeout = (Boolean)sreq.getAttribute(VAR_CODEWORD_TIMEOUT);
       // append response status
       out.append("{\"rc\":");
       if (fTimeout == null) {
           // and respective content
           CWOptions cwopts = (CWOptions)sreq.getAttribute("cwoptions");
           // is there regular content or an error
           if (cwopts != null) {
               out.append("0,\"cw\":[");
               // iterate the code words
               boolean first = true;
               for (CWItem ci : cwopts.getItems()) {
                   if (!first) out.append(',');
                   out.append("[\"");
                   // append code word
                   out.append(escapeJScript(ci.getCodeWord()));
                   out.append("\"");
                   // append description
                   if (ci.getDescription() != null) {
                       out.append(",\"");
                       out.append(escapeJScript(ci.getDescription()));
                       out.append("\"");
                   }
                   out.append("]");
                   first = false;
               }
               out.append("]");
               // append merge mode
               if (cwopts.getMergeMode().getShortcut() != null) {
                   out.append(",\"m\":\""); out.append(cwopts.getMergeMode().getShortcut()); out.append("\"");
               }
           } else out.append("-100"); // general error
       } else out.append("302"); // means a re-load is required
       // close JSON object
       out.append("}");
       out.close();
   }

   /**
    * Evaluate an action.
    * @param scc servlet call context to use.
    * @param mps message presentation state to use (may be <code>null</code>). 
    * @param bhr HTML result carrying additional context information.
    * @param path path information that specifies the action.
    * @throws LocException on errors.
    */
   protected void evalAction(ServletCallContext scc, MsgPState mps, BasicHttpResult bhr, String path) throws LocException {
      // it is really impossible to generate code word requests if there is no session
      if (mps == null || mps.getMPSession() == null) {
          // the best strategy is responding with a "no session" (result code 302):
          // this always lets the client redirect to check wether the session is still 
          // available in the context of a full request
          scc.getRequest().setAttribute(VAR_CODEWORD_TIMEOUT, Boolean.valueOf(true));
          if (LOGGER.isLoggable(Level.FINE))
              LOGGER.logp(Level.FINE, CLS, MTHeva, "no presentation session, cannot evaluate action");
          return;
      }
      // the path info carries the rendition ID
      String[] fields = null;
      if (path != null && path.length() > 1) fields = path.substring(1).split("/");
      if (fields == null || fields.length < 1) {
          if (LOGGER.isLoggable(Level.FINE))
              LOGGER.logp(Level.FINE, CLS, MTHeva, "empty path, no action: " + path);
          return;
      } else if (fields.length < 2) {
          if (LOGGER.isLoggable(Level.FINE))
              LOGGER.logp(Level.FINE, CLS, MTHeva, "too few arguments in path: " + path);
          return;
      }
      // field[0] = result format
      String resultformat = fields[0];
      // get the reference ID
      String refid = fields[1];
      // get the rendition ID for the event when present
      String renditionid = fields.length > 2 ? fields[2] : "@NOSESSION@";
      // attempt lookup
      CWOptions cwopts = lookupCodeWords(mps, renditionid, refid);
      // set result
      scc.getRequest().setAttribute("cwoptions", cwopts);
   }
   
   
   ///// INTERNAL METHODS /////
   
   /** 
    * Lookup the code words expected at a particular position of the last active
    * swift message form.
    * @param mps message presentation state to use (will not be <code>null</code>). 
    * @param renid rendition ID to use to identify the metadata that contains the triplet.
    * @param refid triplet identifier for which code words are to be retrieved (can never be <code>null</code>).
    * @return the result of the code word lookup (eventually <code>null</code>).
    * @throws LocException on errors.
    */
    protected CWOptions lookupCodeWords(MsgPState mps, String renid, String refid) throws LocException {
        // get the form that was actively rendered
        PresentationMDC mdc = mps.getMPSession().lookupForm(renid);
        if (mdc == null) {
            if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTHlcw, "missing metadata"); 
            return null;
        }
        CWOptions result = mps.getMPSession().getMessageContent()
                .getContentFormed().lookupOptions(mdc, refid);
        if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTHlcw, "result "+result); 
        return result;
    }
    
    /**
     * Convert a possibly hazardous string to a form that is suitable for embedding it into a JavaScript string literal.
     * Notice: the result will not contain the quotes around the target literal.
     * @param str string to embed (may be <code>null</code>).
     * @return the embedded (escaped) string.
     */
    private static String escapeJScript(String str) {
        if (str == null) return(str);
        StringBuffer sb = new StringBuffer(str.length() * 2);
        int n = str.length();
        for (int i=0; i<n; i++) {
            char c = str.charAt(i);
            if (c > 0xFFF) sb.append("\\u" + hex(c));
            else if (c > 0xFF) sb.append("\\u0" + hex(c));
            else if (c > 0x7F) sb.append("\\u00" + hex(c));
            else if (c < 32) {
                switch (c) {
                case '\b': sb.append('\\'); sb.append('b'); break;
                case '\n': sb.append('\\'); sb.append('n'); break;
                case '\t': sb.append('\\'); sb.append('t'); break;
                case '\f': sb.append('\\'); sb.append('f'); break;
                case '\r': sb.append('\\'); sb.append('r'); break;
                default: if (c >0xf) sb.append("\\u00" + hex(c)); else sb.append("\\u000" + hex(c)); break;
                }
            } else {
                switch (c) {
                case '\"': sb.append('\\'); sb.append('\"'); break;
                case '\\': sb.append('\\'); sb.append('\\'); break;
                case '/': sb.append('\\'); sb.append('/'); break;
                case '\'': sb.append('\\'); sb.append('\''); break;
                default: sb.append(c); break;
                }
            }
        }
        return sb.toString();
    }
    
    /** 
     * Convert character to upper-case hex value. 
     * @param ch character to convert.
     * @return the hex value as a string (not padded).
     */
    private static String hex(char ch) {
        return(Integer.toHexString(ch).toUpperCase()); 
    }
   
}
