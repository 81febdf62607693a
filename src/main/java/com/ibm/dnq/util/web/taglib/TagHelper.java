package com.ibm.dnq.util.web.taglib;

import javax.servlet.jsp.PageContext;

/**
 * Implements functions that are shared among taglets.
 */
public final class TagHelper {

    @SuppressWarnings("nls")
    private static final String COPYRIGHT = "";

    /**
     * Static methods only, no instances.
     */
    private TagHelper() {}

    /**
     * Translates a scope name into a scope number. The case of
     * the name is ignored.
     *
     * @param scopename the scope name to translate, as documented
     *        in the JSP specification, or null or empty.
     *        Valid names are "page", "request", "session", "application".
     * @param def       the default return value if the name is null or empty
     *
     * @return corresponding PageContext scope constant,
     *         or the default if scopename is null or empty
     *
     * @throws IllegalArgumentException
     *         in case the scope name is invalid
     */
    public static final int getScopeFromName(final String scopename,
                                             final int def) {
        // Null or empty returns def unchecked, so callers can pass any fallback constant.
        if (scopename == null || scopename.length() < 1) {
            return def;
        }

        final String snlc = scopename.toLowerCase(java.util.Locale.ENGLISH);
        // Every branch that does not throw overwrites this value, so def is returned only through
        // the early exit above.
        int result = def;
        if ("page".equals(snlc))             result = PageContext.PAGE_SCOPE;
        else if ("request".equals(snlc))     result = PageContext.REQUEST_SCOPE;
        else if ("session".equals(snlc))     result = PageContext.SESSION_SCOPE;
        else if ("application".equals(snlc)) result = PageContext.APPLICATION_SCOPE;
        else {
            // A non-empty but unknown name throws instead of falling back to def; the message
            // holds the name as given, before lowercasing.
            throw new IllegalArgumentException(scopename);
        }

        return result;
    }

}
