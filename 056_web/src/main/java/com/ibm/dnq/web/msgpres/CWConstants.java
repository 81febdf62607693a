package com.ibm.dnq.web.msgpres;

/**
 * Constants for support of code word lookup for given fields of displayed forms.
 * <br>
 */
public interface CWConstants {

    /**
     * Name of request attribute holding the looked-up code word options.
     */
    public static final String VAR_CODEWORD_OPTIONS = "cwoptions";
}
