package com.ibm.dnq.util.web.taglib;

import com.ibm.dnq.util.web.UrlGenImpl;
import com.ibm.dnq.util.web.UrlGenerator;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * Sets up a {@link UrlGenerator} in the context. This is
 * expected to be used in a page at the last instance before
 * dispatching either to a generateUrl tag or to a
 * sub-page that uses one.
 *
 * <p>
 * A URL generator is Implemented by the {@link UrlGenImpl} class.
 */
public class UrlGeneratorTag extends SimpleTagSupport {

    @SuppressWarnings("nls")
    private static final String COPYRIGHT = "";

    /** the name to store the generator with, null means use lookup key */
    private String gen_name;

    /** the scope name to store the generator with, null or empty means PAGE */
    private String gen_scope;

    /** flag whether to overwrite existing generator, regardless of scope, default false */
    private boolean force_gen;

    /** the base URL used by the generator, null means use ctxt path + servlet path */
    private String base_url;

    /** Default ctor */
    public UrlGeneratorTag() {
        super();
    }

    /**
     * Executes this tag once.
     *
     * @throws JspException     in case of errors in setting up the generator
     * @throws IOException      in case of errors accessing the page output.
     */
    @Override
    public final void doTag() throws JspException, IOException {
        // An empty name is treated like no name, matching the lookup in GenerateUrlTag.
        String name = this.gen_name;
        if (name == null || name.length() < 1) 
            name = UrlGenerator.LOOKUP_KEY;

        UrlGenerator urlgen;
        // Without force, a generator already present under this name in any scope is kept, even if
        // it sits in a different scope than gen_scope; nothing new is stored.
        if (!force_gen) {
            urlgen = (UrlGenerator) getJspContext().findAttribute(name);
            if (urlgen != null) return;
        }

        String base = this.base_url;
        // With no base URL, the default is context path plus servlet path, e.g. "/app" + "/ctl"
        // gives "/app/ctl".
        if (this.base_url == null || this.base_url.length() < 1) {
            // Only a PageContext exposes the request, so any other JspContext throws here.
            if (!(getJspContext() instanceof PageContext)) {
                throw new JspTagException("getPageContext"); //NON-NLS-1$
            }
            HttpServletRequest req = 
                (HttpServletRequest) ((PageContext)getJspContext()).getRequest();
            base = req.getContextPath() + req.getServletPath();
        }

        urlgen = new UrlGenImpl(base);
        // An invalid scope name throws IllegalArgumentException here, after the generator is
        // built, so nothing is stored.
        final int scope = TagHelper.getScopeFromName(this.gen_scope, PageContext.PAGE_SCOPE);
        getJspContext().setAttribute(name, urlgen, scope);
    }

    /**
     * Sets the name for the URL generator for this tag.
     */
    public final void setGenerator(final String name) {
        this.gen_name = name;
    }

    /**
     * Sets the scope name for storing the URL generator for this tag.
     */
    public final void setScope(final String scope) {
        this.gen_scope = scope;
    }

    /**
     * Sets the flag whether to overwrite existing generator,
     * regardless of scope. Defaults to false.
     */
    public final void setForce(final boolean force) {
        this.force_gen = force;
    }

    /**
     * Sets the base URL used by the generator.
     * Defaults to ctxtpath + servletpath.
     */
    public final void setBaseUrl(final String base) {
        this.base_url = base;
    }

}
