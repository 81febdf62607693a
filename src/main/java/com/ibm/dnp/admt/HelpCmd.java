/*
 * Implements the help command. execute counts the commands the environment describes, discounting
 * one when the dnp.adm.help.filterOutHelp property is Yes. If exactly one remains, it prints that
 * command's own usage; otherwise it prints the general text at /txt/help.txt through the inherited
 * printUsage. It reads env and props, so initialize must have run first.
 */
package com.ibm.dnp.admt;

import com.ibm.dnp.admt.common.ArgumentDesc;
import com.ibm.dnp.admt.common.CLIArguments;
import com.ibm.dnp.admt.common.Utils;
import com.ibm.dnp.admt.common.WbifnException;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HelpCmd extends AdmToolCmdBase {

    static Locale loc = new Locale("en", "US");
    /**
     * Loaded once at class initialization for the en-US locale, and used only to format the
     * internal-error message in execute.
     */
    static ResourceBundle res = ResourceBundle.getBundle("com.ibm.dnp.admt.AdminToolMessages", loc);

    // trace parameters
    private static final String sourceClass = HelpCmd.class.getName();
    private static final Logger logger = Logger.getLogger(sourceClass);

    /** Command name. */
    public static final String NAME = "help";

    /** property keys. */
    protected static final String KEY_PREFIX = AdmToolCmdEnv.DNP_PROPERTY_PREFIX + NAME + '.';

    /**
     * Gets the trace component.
     *
     * @return the trace component
     */
    @Override
    public String getTraceComponent() {
        return null;
    }

    /**
     * Return the help file path.
     *
     * @return the path in the form of "/txt/help.txt"
     */
    @Override
    protected String getHelpFilePath() {
        return "/txt/help.txt";
    }

    /**
     * @see com.ibm.dnp.admt.AdmToolCmd#validateArguments(com.ibm.dnp.admt.common.CLIArguments, java.util.Map)
     */
    @Override
    public void validateArguments(CLIArguments args, Map<String, ArgumentDesc> argDescMap)
        throws WbifnException {

        env.validateArguments(args, argDescMap);

        // no additional validation required
    }

    /**
     * @see com.ibm.dnp.admt.AdmToolCmd#getArgDescMap()
     */
    @Override
    public Map<String, ArgumentDesc> getArgDescMap() {
        // Declares no arguments and returns null rather than an empty map.
        return null;
    }

    /**
     * @see com.ibm.dnp.admt.AdmToolCmd#execute(com.ibm.dnp.admt.common.CLIArguments)
     */
    @Override
    public int execute(CLIArguments args)
        throws Exception {

        final String sourceMethod = "execute";

        logger.entering(sourceClass, sourceMethod, new Object[] { args });
        try {

            // calculate the number of commands in the list
            Map<String, AdmToolCmdDesc> cmdDescMap = env.getCmdDescMap();
            int cmdCount = cmdDescMap.size();

            // help flag
            boolean filterOutHelp =
                "Yes".equalsIgnoreCase(props.getProperty(KEY_PREFIX + "filterOutHelp"));

            if (filterOutHelp) {
                cmdCount--;
            }

            // Example: entries help and q.list with filtering on give 2 minus 1 = 1, so only
            // q.list's usage is shown; with filtering off the count stays 2 and the general help
            // is printed.
            if (cmdCount == 1) {
                for (AdmToolCmdDesc cmdDesc : cmdDescMap.values()) {
                    // When filtering, this skips the bare help entry with no component and
                    // delegates to the first other entry found.
                    if (!filterOutHelp || !cmdDesc.name.equals(NAME) || cmdDesc.component != null) {
                        AdmToolCmd cmd = env.getCmd(cmdDesc);
                        cmd.printUsage();
                        break;
                    }
                }
            }
            else {
                printUsage();
            }
        }
        catch (Exception e) {
            // The error is logged without the exception, echoed to standard error and rethrown, so
            // the exiting trace is skipped on failure.
            String msgTxt = Utils.getMessage(res.getString(AdminToolMessages.msg.DNPT0005E.name()), e.toString());

            if (logger.isLoggable(Level.SEVERE)) {
                logger.logp(
                    Level.SEVERE, sourceClass, sourceMethod, msgTxt);
            }
            System.err.println(msgTxt);
            throw e;
        }
        logger.exiting(sourceClass, sourceMethod);
        // Returns 0 on success; an error reported above is rethrown to the caller.
        return 0;
    }

}
