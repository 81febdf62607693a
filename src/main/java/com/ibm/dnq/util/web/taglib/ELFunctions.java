package com.ibm.dnq.util.web.taglib;

import javax.servlet.http.HttpServletRequest;

/**
 * The functions that can be invoked directly within
 * expression language constructs.
 */
public class ELFunctions {

    @SuppressWarnings("nls")
    private static final String COPYRIGHT = "";

    /**
     * No need for external sources to create instances.
     */
    private ELFunctions() {};

    /**
     * Returns whether the user belongs to the supplied role.
     */
    public static final boolean isUserInRole(final HttpServletRequest req,
                                             final String role) {
        if (req == null || role == null) return false;
        if (req.isUserInRole(role)) return true;
        return false;
    }

    /**
     * Returns the user name given a DN, or an empty string if the DN is null or empty.
     */
    public static final String getUserFromDN(final String dn) {
        // A null or empty DN gives "" rather than null, so EL output never shows "null".
        if (dn == null || dn.length() < 1) return "";

        // Takes the text between the first '=' and the first ','. "cn=jdoe,ou=x" gives "jdoe",
        // "cn=jdoe" gives "jdoe", "jdoe,ou=x" gives "jdoe", and "jdoe" with neither is returned
        // whole.
        int equalpos = dn.indexOf('=');
        int commapos = dn.indexOf(',');
        if (equalpos < 0 && commapos < 0) return dn;
        if (commapos < 0) commapos = dn.length();
        else if (equalpos < 0) equalpos = -1;
        else if (equalpos > commapos) equalpos = -1;
        return dn.substring(equalpos + 1, commapos);
    }
}
