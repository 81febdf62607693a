/*
 * Redirects any HTTP request whose directory lies below an nls directory, such as
 * /app/nls/fr/foo.js, to the same file name directly under the last /nls (/app/nls/foo.js), and
 * passes every other request down the filter chain unchanged.
 */
package com.ibm.dnp.weblib.impl;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Filter for resources requested below an nls directory. A request for
 * &#47;...&#47;nls&#47;&lang;tag&rang;&#47;foo&#46;bar is redirected to &#47;...&#47;nls&#47;foo&#46;bar.
 */
public class MissingResourceFilter implements Filter
{
    private static final String CLS = MissingResourceFilter.class.getName();

    private static final Logger LOGGER = Logger.getLogger(CLS);

    public void init(final FilterConfig config)
    {
        if (LOGGER.isLoggable(Level.CONFIG))
            LOGGER.logp(Level.CONFIG, CLS, "init", "");
    }

    public void destroy()
    {
    }

    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException
    {
        final String s = ((HttpServletRequest) request).getRequestURI();
        final int slashIdx = s.lastIndexOf('/');
        final String dir = s.substring(0, slashIdx);
        // The file part keeps its leading slash, so /app/nls/fr/foo.js splits into /app/nls/fr and
        // /foo.js, and the two join again without adding a separator.
        final String file = s.substring(slashIdx);
        // A file directly in an nls directory fails the endsWith test and is served as requested,
        // which keeps the redirect target itself from being redirected again.
        if (dir.indexOf("/nls/") >= 0 && !dir.endsWith("/nls"))
        {
            // Drop everything after the last /nls and redirect to the file directly below it
            final String tgt = dir.substring(0, dir.lastIndexOf("/nls") + 4) + file;
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CLS, "doFilter", "redirecting " + s + " to " + tgt);
            ((HttpServletResponse) response).sendRedirect(tgt);
        }
        else
            chain.doFilter(request, response);
    }
}
