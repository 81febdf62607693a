/*
 * Supplies the shared behaviour of the administration commands. initialize stores the command
 * description and environment and caches the environment's properties in props, so it must run
 * before any subclass code reads env or props. getFlags requests no components unless overridden.
 * printUsage copies the classpath resource named by the subclass's getHelpFilePath to standard
 * output line by line, and reports any failure instead of throwing it.
 */
package com.ibm.dnp.admt;

import com.ibm.dnp.admt.common.CLIArguments;
import com.ibm.dnp.admt.common.ComponentFlags;
import com.ibm.dnp.admt.common.Reporting;
import com.ibm.dnp.admt.common.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.EnumSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Class AdmToolCmdBase.
 */
public abstract class AdmToolCmdBase implements AdmToolCmd {

    private static final String CLASS = AdmToolCmdBase.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS);

    /** name of the property containing organization unit (OU). */
    public final static String OU_PROPERTY = "dnp.adm.ou";

    /** The Command description. */
    protected AdmToolCmdDesc commandDescription;

    /** The environment. */
    protected AdmToolCmdEnv env;

    /** command line tool file logger. */
    protected Reporting fileLogger = null;

    /** properties. */
    protected Properties props;

    /**
     * @see com.ibm.dnp.admt.AdmToolCmd#initialize(com.ibm.dnp.admt.AdmToolCmdDesc, com.ibm.dnp.admt.AdmToolCmdEnv)
     */
    @Override
    public void initialize(AdmToolCmdDesc cmdDesc, AdmToolCmdEnv env) {
        this.commandDescription = cmdDesc;
        this.env = env;
        // Subclasses read their settings from props, so calling them before initialize leaves it
        // null.
        this.props = env.getProperties();
        return;
    }

    /**
     * @see com.ibm.dnp.admt.AdmToolCmd#getFlags(com.ibm.dnp.admt.common.CLIArguments)
     */
    @Override
    public EnumSet<ComponentFlags> getFlags(CLIArguments args) {
        return EnumSet.noneOf(ComponentFlags.class);
    }

    /**
     * Return the help file path.
     *
     * @return the path in the form of "/txt/help.txt"
     */
    protected abstract String getHelpFilePath();

    /**
     * @see com.ibm.dnp.admt.AdmToolCmd#printUsage()
     */
    @Override
    public void printUsage() {
        final String METHOD = "printUsage";

        LOGGER.entering(CLASS, METHOD);

        try {
            // The path is resolved on the classpath relative to the concrete subclass, where a
            // leading slash makes it absolute; a missing resource gives null, which makes the
            // reader construction below fail and lands in the catch block.
            InputStream is = this.getClass().getResourceAsStream(getHelpFilePath());

            // Closing the reader also closes the underlying stream; text is decoded as UTF-8.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(is, "utf-8"))) {

                String line;
                while (null != (line = in.readLine())) {
                    System.out.println(line);
                }
            }
        } catch (Exception e) {
            // internal error
            String msgTxt =
                Utils.getMessage(AdminToolMessages.msg.DNPT0005E.name(), e.toString());
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.logp(Level.SEVERE, CLASS, METHOD, msgTxt, e);
            }
            // The message also goes to standard error; nothing is rethrown, so callers cannot tell
            // that usage was not printed.
            System.err.println(msgTxt);
        }

        LOGGER.exiting(CLASS, METHOD);
    }

}
