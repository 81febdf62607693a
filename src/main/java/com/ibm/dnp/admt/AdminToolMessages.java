package com.ibm.dnp.admt;

import java.util.ListResourceBundle;

/**
 * List of the administrative command's messages.
 */
public final class AdminToolMessages extends ListResourceBundle {

    /**
     * The Enum msg.
     */
    public static enum msg {

        /** WebSphere BI for FN message administration utility. */
        DNPT0001I,
        /** ''{0}'' command completed successfully. */
        DNPT0002I,

        /** ''{0}'' command completed with return code ''{1}''. */
        DNPT0003E,

        /** ''{0}'' command ended with an exception; reason=''{1}''. */
        DNPT0004E,

        /** Internal error; reason=''{0}''. */
        DNPT0005E,

        /** ''{0}'' command is invalid. */
        DNPT0006E,

        /** Property file ''{0}'' was not found. */
        DNPT0007E,

        /** Property file ''{0}'' cannot be read; reason=''{1}''. */
        DNPT0008E,

        /** Mandatory property ''{0}'' was not specified. */
        DNPT0009E,

        /** Property ''{0}'' has invalid value ''{1}''. */
        DNPT0010E,

        /** Mandatory parameter ''{0}'' was not specified. */
        DNPT0011E,

        /** Parameter ''{0}'' is invalid. */
        DNPT0012E,

        /** Parameter ''{0}'' has invalid value ''{1}''. */
        DNPT0013E,

        /** Parameter ''{0}'' with value ''{1}'' is invalid; the length of the value cannot be less than ''{2}'' or more than ''{3}''. */
        DNPT0014E,

        /** Unable to write to log file ''{0}'' in directory ''{1}''; reason=''{2}''. */
        DNPT0015E,

        /** JDBC driver cannot be found; reason=''{0}''. */
        DNPT0016E,

        /** Connection to queue manager ''{0}'' failed with reason code ''{1}''; reason=''{2}''. */
        DNPT0017E,

        /** The event ''{0}'' cannot be issued; reason=''{1}''. */
        DNPT0018E,

        /** Mandatory environment variable ''{0}'' was not specified. */
        DNPT0019E,

        /** Environment variable ''{0}'' has an invalid value ''{1}''. */
        DNPT0020E,

        /** Command issued: ''{0}''. */
        DNPT0022I,

        /** Error during attempt to write to log file; log message=''{0}''. */
        DNPT0023E,

        /** The database connection was closed. */
        DNPT0024I,

        /** Invalid command syntax; the string ''{0}'' was specified where a parameter was expected. */
        DNPT0021E,

        /** Can not create file ''{0}''. */
        DNPT1000E,

        /** Can not write to file ''{0}''. */
        DNPT1001E,

        /** Missing value for parameter ''{0}''. */
        DNPT0025E,

    }

    /** The bundle name. */
    public static final String BUNDLE_NAME = "com.ibm.dnp.admt.nls.AdminToolMessages";

    private static final ClassLoader CLASS_LOADER = AdminToolMessages.class.getClassLoader();

    /**
     * {@inheritDoc}
     *
     * @see java.util.ListResourceBundle#getContents()
     */
    @Override
    protected Object[][] getContents() {
        // Returns the shared array itself. ListResourceBundle copies it into its lookup table on
        // first use, so later changes to the array are not seen by this bundle.
        return contents;
    }

    /**
     * Rows are keyed by the enum constant names. Every constant needs a row here; otherwise
     * getString on that key throws MissingResourceException. Row order does not matter, because
     * lookup is by key, which is why DNPT0021E may sit in a different place than in the enum. A
     * null key or value makes the first lookup fail with NullPointerException. Each text starts
     * with its own message id, so printed messages carry the id. The texts use MessageFormat
     * syntax: {n} is the n-th argument and '' stands for one literal quote, so a single quote must
     * be written twice. For example, ''{0}'' with "help" prints 'help'. Arguments passed to a text
     * must match its highest placeholder; DNPT0014E expects four, numbered 0 to 3.
     */
    static final Object[][] contents = { { msg.DNPT0001I.name(), "DNPT0001I WebSphere BI for FN message administration utility." },
        { msg.DNPT0002I.name(), "DNPT0002I ''{0}'' command completed successfully." },
        { msg.DNPT0003E.name(), "DNPT0003E ''{0}'' command completed with return code ''{1}''." },
        { msg.DNPT0004E.name(), "DNPT0004E ''{0}'' command ended with an exception; reason=''{1}''." },
        { msg.DNPT0005E.name(), "DNPT0005E Internal error; reason=''{0}''." }, { msg.DNPT0006E.name(), "DNPT0006E ''{0}'' command is invalid." },
        { msg.DNPT0007E.name(), "DNPT0007E Property file ''{0}'' was not found." },
        { msg.DNPT0008E.name(), "DNPT0008E Property file ''{0}'' cannot be read; reason=''{1}''." },
        { msg.DNPT0009E.name(), "DNPT0009E Mandatory property ''{0}'' was not specified." },
        { msg.DNPT0010E.name(), "DNPT0010E Property ''{0}'' has invalid value ''{1}''." },
        { msg.DNPT0011E.name(), "DNPT0011E Mandatory parameter ''{0}'' was not specified." },
        { msg.DNPT0012E.name(), "DNPT0012E Parameter ''{0}'' is invalid." },
        { msg.DNPT0013E.name(), "DNPT0013E Parameter ''{0}'' has invalid value ''{1}''." },
        { msg.DNPT0014E.name(),
            "DNPT0014E Parameter ''{0}'' with value ''{1}'' is invalid; the length of the value cannot be less than ''{2}'' or more than ''{3}''." },
        { msg.DNPT0015E.name(), "DNPT0015E Unable to write to log file ''{0}'' in directory ''{1}''; reason=''{2}''." },
        { msg.DNPT0016E.name(), "DNPT0016E JDBC driver cannot be found; reason=''{0}''." },
        { msg.DNPT0017E.name(),
            "DNPT0017E Connection to queue manager ''{0}'' failed with reason code ''{1}''; reason=''{2}''." },
        { msg.DNPT0018E.name(), "DNPT0018E The event ''{0}'' cannot be issued; reason=''{1}''." },
        { msg.DNPT0019E.name(), "DNPT0019E Mandatory environment variable ''{0}'' was not specified." },
        { msg.DNPT0020E.name(), "DNPT0020E Environment variable ''{0}'' has an invalid value ''{1}''." },
        { msg.DNPT0021E.name(),
            "DNPT0021E Invalid command syntax; the string ''{0}'' was specified where a parameter was expected." },
        { msg.DNPT0022I.name(), "DNPT0022I Command issued: ''{0}''." },
        { msg.DNPT0023E.name(), "DNPT0023E Error during attempt to write to log file; log message=''{0}''." },
        { msg.DNPT0024I.name(), "DNPT0024I The database connection was closed." },
        { msg.DNPT0025E.name(), "DNPT0025E Missing value for parameter ''{0}''." },
        { msg.DNPT1000E.name(), "DNPT1000E Can not create file ''{0}''." },
        { msg.DNPT1001E.name(), "DNPT1001E Can not write to file ''{0}''." }, };

}
