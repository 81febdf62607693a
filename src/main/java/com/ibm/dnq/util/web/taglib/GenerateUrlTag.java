package com.ibm.dnq.util.web.taglib;

import com.ibm.dnq.util.web.UrlGenerator;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * Applies the URL generator to get the URL and
 * either prints it or stores it in a variable.
 * <p>
 * This uses, but does not expose, an internal
 * buffer to store result parameter information.
 */
public class GenerateUrlTag extends SimpleTagSupport {

    @SuppressWarnings("nls")
    private static final String COPYRIGHT = "";

    /** the name of the generator to lookup | null means no explicit generator */
    private String gen_name;

    /** the name of the variable for the result | null means print result */
    private String var_name;

    /** the scope name of the variable for the result | null or empty means PAGE */
    private String var_scope;

    /** the list of parameters for the generator */
    private final String[] url_params = new String[10];

    /** Default ctor */
    public GenerateUrlTag() {
        super();
    }

    /**
     * Executes this tag once. Delegates to the generator and either prints out the 
     * generated URL path or stores it in a variable.
     *
     * @throws JspException     in case of errors in generating the URL.
     * @throws IOException      in case of errors accessing the page output.
     */
    @Override
    public final void doTag() throws JspException, IOException {
        // The lookup comes first, so a missing generator throws before anything is printed or
        // stored.
        final UrlGenerator ugen = lookupGenerator();

        // copy the parameters up to the last non-null one to a temporary buffer
        int last; // last valid index in the url_params buffer
        // Only trailing nulls are trimmed; gaps are kept. With only param0 and param2 set, last is
        // 2 and the generator gets three entries, the middle one null.
        for (last = this.url_params.length - 1; last >= 0; last--) {
            if (this.url_params[last] != null) break;
        }
        // If no parameter was set, the generator receives null, not an empty array.
        String[] params = null;
        if (last >= 0) {
            params = new String[last + 1];
            // arrayCopy(src, srcIdx, targ, targIdx, num)
            System.arraycopy(this.url_params,0, params,0, params.length);
        }

        final String url = ugen.generateUrl(params);

        // An empty var name is treated like no name, and the URL is printed.
        if (this.var_name != null && this.var_name.length() > 0) {
            // An unknown scope name throws IllegalArgumentException here, after the URL is built
            // but before it is stored.
            final int scope = TagHelper.getScopeFromName(this.var_scope, PageContext.PAGE_SCOPE);
            getJspContext().setAttribute(this.var_name, url, scope);
        }
        else {
            getJspContext().getOut().print(url);
        }
    }

    /**
     * Looks up the URL generator.
     *
     * @return  the URL generator from a variable in the current scope,
     *          with the name given by {@link #gen_name},
     *          or by {@link com.ibm.dnq.util.web.UrlGenerator#LOOKUP_KEY} if no name is set.
     *
     * @throws JspTagException  in case the lookup fails
     */
    protected UrlGenerator lookupGenerator()
        throws JspTagException {

        // An empty generator name falls back to the default key, the same rule UrlGeneratorTag
        // uses when storing, so the two tags meet under LOOKUP_KEY.
        String key = this.gen_name;
        if (key == null || key.length() < 1) {
            key = UrlGenerator.LOOKUP_KEY;
        }

        // findAttribute searches page, request, session and then application scope, so the first
        // match wins. An attribute of another type under this key causes a ClassCastException
        // rather than a JspTagException.
        final UrlGenerator ugen = (UrlGenerator) getJspContext()
            .findAttribute(key);
        // The exception message is only the key that was searched for.
        if (ugen == null) throw new JspTagException(key);

        return ugen;
    }

    /**
     * Sets the name for the URL generator for this tag.
     */
    public final void setGenerator(final String name) {
        this.gen_name = name;
    }

    /**
     * Sets the name for the variable for the result.
     */
    public final void setVar(final String name) {
        this.var_name = name;
    }

    /**
     * Sets the scope name for the variable for the result.
     * Ignored if {@link #setVar} is not also used for this tag.
     */
    public final void setScope(final String scope) {
        this.var_scope = scope;
    }

    /**
     * Sets the 0. parameter for the URL generator.
     */
    public final void setParam0(final String param) {
        this.url_params[0] = param;
    }
    /**
     * Sets the 1. parameter for the URL generator.
     */
    public final void setParam1(final String param) {
        this.url_params[1] = param;
    }
    /**
     * Sets the 2. parameter for the URL generator.
     */
    public final void setParam2(final String param) {
        this.url_params[2] = param;
    }
    /**
     * Sets the 3. parameter for the URL generator.
     */
    public final void setParam3(final String param) {
        this.url_params[3] = param;
    }
    /**
     * Sets the 4. parameter for the URL generator.
     */
    public final void setParam4(final String param) {
        this.url_params[4] = param;
    }
    /**
     * Sets the 5. parameter for the URL generator.
     */
    public final void setParam5(final String param) {
        this.url_params[5] = param;
    }
    /**
     * Sets the 6. parameter for the URL generator.
     */
    public final void setParam6(final String param) {
        this.url_params[6] = param;
    }
    /**
     * Sets the 7. parameter for the URL generator.
     */
    public final void setParam7(final String param) {
        this.url_params[7] = param;
    }
    /**
     * Sets the 8. parameter for the URL generator.
     */
    public final void setParam8(final String param) {
        this.url_params[8] = param;
    }
    /**
     * Sets the 9. parameter for the URL generator.
     */
    public final void setParam9(final String param) {
        this.url_params[9] = param;
    }
}
