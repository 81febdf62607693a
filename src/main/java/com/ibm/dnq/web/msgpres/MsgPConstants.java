package com.ibm.dnq.web.msgpres;

import java.util.regex.Pattern;

/**
 * Constants used by message presentation.
 */
public class MsgPConstants {
    
    /**
     * Key name of the current state.
     */
    public static final String VAR_MP_STATE = "mpstate";
    /** Key name of the current action. */
    public static final String VAR_MP_ACTION = "mpaction";
    /** Key name of the current rendering. */
    public static final String VAR_MP_RENDERING = "mprend";
    /** Key name of the print out flag. */
    public static final String VAR_MP_PRINT_OUTPUT = "mpprintout";
    /** Context variable used by JSPs, containing a link for leaving message presentation. */
    public static final String VAR_MP_EXIT_LINK = "exitlink";
    
    /** Pattern used to validate the use of exit links. */
    public static final Pattern PATTERN_EXIT_LINK;
    static {
        // Allows only ASCII letters, digits, dot, hyphen, underscore and slash, at least one
        // character and not starting with two slashes, so links with a scheme, query or host part cannot match.
        try { PATTERN_EXIT_LINK = Pattern.compile("(?!//)[A-Za-z0-9.\\-_/]+"); }
        catch (Exception x) { throw new RuntimeException(x); }
    }
    
    /**
     * Path to CSS: {@value}.
     */
    public static final String PATH_CSS_DNQMER = "/css/dnqmer.css";    
    /** Path to CSS: {@value}. */
    public static final String PATH_CSS_MSGPRES = "/css/msgpres.css";
    /** Path to printout CSS: {@value}. */
    public static final String PATH_CSS_PRINT = "/css/msgpresprt.css";
    /** Path to message presentation servlet: {@value}. */
    public static final String PATH_MP_SERVLET = "/show"; 
    /** Queue list ("queue lineup") servlet. */
    public static final String PATH_QL_SERVLET = "/queues"; 
    
    /**
     * Throwing also blocks instantiation through reflection; the class only holds constants.
     */
    private MsgPConstants() { throw new UnsupportedOperationException("cannot instantiate"); }
    
}
