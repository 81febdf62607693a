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
 * Servlet which delivers sets of code words for a form field upon request.
 * <br>
 */
public final class CodeWordServlet
extends ERBasicServlet {
    private static final String CLS = CodeWordServlet.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    private static final String MTHini = "init";
    private static final String MTHeva = "evalAction";
    private static final String MTHlcw = "lookupCodeWords";

    private static final String VAR_CODEWORD_TIMEOUT = "cwto";

    /**
     * Default since not used.
     */
    @Override
    protected void initDefaultHeaderJsps() {
        // NOP;
    }

    /**
     * Default since not used.
     */
    protected void initDefaultFooterJsps() {
        // NOP;
    }

    /**
     * @see ERBasicServlet#executeActionPhase(ServletCallContext scc, BasicHttpResult bhr)
     */
    protected void executeActionPhase(ServletCallContext scc, BasicHttpResult bhr)
    throws LocException {
        
        MsgPState mps = null;
        HttpSession sess = scc.getRequest().getSession(false);
        if (sess != null) {
            mps = (MsgPState) sess.getAttribute(MsgPState.LOOKUP_KEY);
        }

        // Abusage of LocException to register soft failure:
        try {
            evalAction(scc, mps, bhr, scc.getRequest().getPathInfo());
        }
        catch (LocException lx) {
            
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, "executeActionPhase", "failed to process action", lx);
            }
        }
    }

    /**
     * Writes the code word lookup result as JSON.
     */
    protected void executeRenderPhase(HttpServletRequest sreq, HttpServletResponse srsp, BasicHttpResult bhr)
    throws ServletException, IOException {
        
        srsp.setContentType("text/plain; charset=UTF-8");
        srsp.addHeader("Cache-Control", "no-cache");
        
        final PrintWriter out = srsp.getWriter();
        Boolean fTimeout = (Boolean) sreq.getAttribute(VAR_CODEWORD_TIMEOUT);
        
        out.append("{\"rc\":");
        if (fTimeout == null) {

            CWOptions cwopts = (CWOptions) sreq.getAttribute(CWConstants.VAR_CODEWORD_OPTIONS);
            
            if (cwopts == null) {
            
                out.append("-100");
            }
            else {
                
                out.append("0,\"cw\":[");
                
                boolean first = true;
                for (CWItem ci : cwopts.getItems()) {
                    
                    if (!first) {
                        out.append(',');
                    }
                    
                    out.append("[\"");
                    out.append(escapeJScript(ci.getCodeWord())); out.append("\"");
                    if (ci.getDescription() != null) {

                        out.append(",\""); out.append(escapeJScript(ci.getDescription())); out.append("\"");
                    }
                    out.append("]"); 
                    
                    first = false;
                }
                
                out.append("]");
                
                if (cwopts.getMergeMode().getShortcut() != null) {
                    out.append(',');
                    out.append("\"m\":\"");
                        out.append(cwopts.getMergeMode().getShortcut());
                        out.append("\"");
                }
            }
        }
        else {
            // session timeout.
            out.append("302");
        }

        out.append('}');
        out.close();
    }

    protected void evalAction(ServletCallContext scc, MsgPState mps, BasicHttpResult bhr, String path)
    throws LocException {

        if (mps == null || mps.getMPSession() == null) {
            
            scc.getRequest().setAttribute(VAR_CODEWORD_TIMEOUT, true);
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, "evalAction", "no presentation session, cannot evaluate action");
            }
            return;
        }

        String[] fields = null;
        if (path != null && path.length() > 1) {
            // switch off leading slash:
            fields = path.substring(1).split("/");
        }

        if (fields == null || fields.length < 1) {
            
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, "evalAction", "empty path, no action: " + path);
            }
            return;
        }

        if (fields.length >= 2) {

            final String resultformat = fields[0]; // currently unused

            final String refid = fields[1]; // mandatory refid
            final String renditionid = (fields.length > 2) ? fields[2] : "@NOSESSION@";

            // Request for field code word lookups:
            CWOptions cwopts = lookupCodeWords(mps, renditionid, refid);
            scc.getRequest().setAttribute(CWConstants.VAR_CODEWORD_OPTIONS, cwopts);
            
        }
        else {
            
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, "evalAction", "too few arguments in path: " + path);
            }
            return;
        }
    }

    protected CWOptions lookupCodeWords(MsgPState mps, String renid, String refid)
    throws LocException {
        
        final PresentationMDC mdc = mps.getMPSession().lookupForm(renid);
        if (mdc == null) {
            
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, "lookupCodeWords", "missing metadata");
            }
            return null;
        }

        CWOptions result = mps.getMPSession().getMessageContent().getContentFormed().lookupOptions(mdc, refid);
        
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLS, "lookupCodeWords", "result " + result);
        }
        return result;
    }

    private static String escapeJScript(String str) {
        
        if (str == null) {
            return(str);
        }
    
        StringBuffer sb = new StringBuffer(str.length() * 2);
        int n = str.length(); 
        for(int i = 0; i<n; i++)
        {
            char c = str.charAt(i);
            if ((int)c > 0xfff){
                sb.append("\\u" + hex(c));
            } 
            else if ((int)c > 0xff) {
                sb.append("\\u0" + hex(c));
            } 
            else if ((int)c > 0x7f){
                sb.append("\\u00" + hex(c));
            }
            else if (c < 32){
                switch (c) {
                    case '\b':  
                        sb.append('\\'); sb.append('b');
                        break;
                        
                    case '\n':  
                        sb.append('\\'); sb.append('n');
                        break;
 
                    case '\t':  
                        sb.append('\\'); sb.append('t');
                        break;
                            
                    case '\f':  
                        sb.append('\\'); sb.append('f');
                        break;

                    case '\r':  
                        sb.append('\\'); sb.append('r');
                        break;
                            
                    default: 
                        if (c >0xf) {
                            sb.append("\\u00" + hex(c));
                        } 
                        else {
                            sb.append("\\u000" + hex(c));
                        }
                }
            } 
            else {
        
                switch (c) {
                    case '"':
                        sb.append('\\'); sb.append('"');
                        break;
                            
                    case '\\':  
                        sb.append('\\'); sb.append('\\');
                        break;
                            
                    case '\'': 
                        sb.append('\\'); sb.append('\'');
                        break;
                            
                    case '/':  
                        sb.append('\\'); sb.append('/');
                        break;
                            
                    default: 
                        sb.append(c);
                }
            }
        }
        
        return(sb.toString());
    }

    private static String hex(char ch) {
        return(Integer.toHexString(ch).toUpperCase());
    }
}
