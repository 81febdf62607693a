/*
 * Runs a command-line administration tool that picks a command by its first argument, creates that
 * command's class by reflection and runs it with merged properties, validated arguments, tracing,
 * an optional log file and connection settings. run() drives the whole sequence: it loads internal
 * properties, registers every command found under "dnp.adm.*.class" keys, resolves the user's
 * command, and loads command and user property files. It then re-parses and validates the
 * arguments, sets trace levels and opens the log file, and initializes and validates the JDBC, WMQ
 * and WBIFN settings that the command's flags ask for. Only after that does it execute the
 * command. The instance also serves as the environment handed to each command, sharing its
 * properties, attributes, logger, event handler and the exit code that every failure path sets
 * before throwing.
 */
package com.ibm.dnp.admt;

import com.ibm.dnp.admt.common.ArgumentDesc;
import com.ibm.dnp.admt.common.CLIArguments;
import com.ibm.dnp.admt.common.CommonUtils;
import com.ibm.dnp.admt.common.ComponentFlags;
import com.ibm.dnp.admt.common.ConsoleUtils;
import com.ibm.dnp.admt.common.EventHandler;
import com.ibm.dnp.admt.common.JDBCAttributes;
import com.ibm.dnp.admt.common.JDBCUtils;
import com.ibm.dnp.admt.common.Reporting;
import com.ibm.dnp.admt.common.TraceAttributes;
import com.ibm.dnp.admt.common.TraceUtils;
import com.ibm.dnp.admt.common.Utils;
import com.ibm.dnp.admt.common.WBIFNAttributes;
import com.ibm.dnp.admt.common.WBIFNUtils;
import com.ibm.dnp.admt.common.WMQAttributes;
import com.ibm.dnp.admt.common.WMQUtils;
import com.ibm.dnp.admt.common.WbifnException;
import com.ibm.dnp.jab.common.EventHandlerIf;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.MessageCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AdmTool implements AdmToolCmdEnv {

    /**
     * The message bundle is always loaded for the en_US locale, whatever the JVM default locale
     * is.
     */
    static Locale loc = new Locale("en", "US");
    static ResourceBundle res = ResourceBundle.getBundle(
            "com.ibm.dnp.admt.AdminToolMessages", loc);
    private static final String CLASS = AdmTool.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS);

    static {
        // Runs once on class load and records trace component codes for this package and one other
        // package in the shared static map that the trace setup reads.
        TraceAttributes.packageToComponent.put(AdmTool.class.getPackage()
                .getName(), "DNPT");
        TraceAttributes.packageToComponent.put("com.ibm.dnq.admt", "DNQA");
    }

    private static final String ADMT_ROOT_COMPONENT_NAME = "DNPT";

    private Reporting fileLogger;
    private EventHandlerIf eventHandler;

    /**
     * rawProps is empty until run() copies the merged but unresolved properties into it. Because
     * props uses rawProps as its defaults, getProperty on props falls back to rawProps for keys
     * props lacks, while iterating props.keySet() sees only props' own keys.
     */
    private Properties rawProps = new Properties();
    private Properties props = new Properties(rawProps);

    /**
     * Describes the global options accepted by every command; it is filled by the static block at
     * the end of the class, and run() hands each command a copy of it.
     */
    private static final Map<String, ArgumentDesc> ARG_DESC_MAP;

    /**
     * Command descriptors keyed by qualified name, filled by run() from the internal properties
     * before any lookup by getCmdDesc.
     */
    private Map<String, AdmToolCmdDesc> cmdDescMap =
            new HashMap<String, AdmToolCmdDesc>();
    /**
     * Cache of created command instances keyed by qualified name, so getCmd builds each command
     * class at most once per tool instance.
     */
    private Map<String, AdmToolCmd> cmdMap = new HashMap<String, AdmToolCmd>();
    /**
     * One attribute set shared with the command and the JDBC, WMQ and WBIFN helpers; its trc array
     * is indexed 0 for the tool trace and 1 for the command trace in run().
     */
    private WBIFNAttributes wbifn = new WBIFNAttributes();

    /**
     * Holds the most recent code set by a failing step or by the command; run() returns it and
     * main() passes it to System.exit.
     */
    private int exitCode = 0;

    public AdmTool() {
        // Every trace attribute starts at the level configured for the root component, before
        // run() narrows trc[1] to the user's chosen level.
        for (TraceAttributes trc : wbifn.trc) {
            trc.initLevel(ADMT_ROOT_COMPONENT_NAME);
        }
    }

    public Reporting getFileLogger(boolean mandatory) {
        Reporting fl;
        // Until initLogFile succeeds, fileLogger is null and callers get the default reporting
        // object instead of a null.
        if (fileLogger == null) {
            fl = Reporting.DefaultReporting.DEFAULT;
            if (mandatory) {
                // The exception is thrown and caught only to capture the caller's stack, so the
                // warning shows which code tried to log before the file was open; passing false
                // skips this warning.
                try {
                    throw new Exception();
                } catch (Exception e) {
                    LOGGER.logp(Level.WARNING, CLASS, "getFileLogger",
                            "Trying to write to log file but this is not open (yet).",
                            CommonUtils.getStackTraceAsString(e));
                }
            }
        } else {
            fl = fileLogger;
        }
        return fl;
    }

    @Override
    public Reporting getFileLogger() {
        return getFileLogger(true);
    }

    @Override
    public EventHandlerIf getEventHandler() {
        return eventHandler;
    }

    @Override
    public Properties getProperties() {
        return props;
    }

    @Override
    public Properties getRawProperties() {
        return rawProps;
    }

    @Override
    public JDBCAttributes getJDBCAttributes() {
        return wbifn.jdbc;
    }

    @Override
    public WMQAttributes getWMQAttributes() {
        return wbifn.wmq;
    }

    @Override
    public WBIFNAttributes getWBIFNAttributes() {
        return wbifn;
    }

    @Override
    public void validateArguments(CLIArguments args,
            Map<String, ArgumentDesc> argDescMap) throws WbifnException,
            WbifnException {
        final String METHOD = "validateArguments";
        LOGGER.entering(CLASS, METHOD);
        try {
            // Checks each supplied argument against its descriptor and throws on the first bad one
            // with exit code 8, after printing and logging the message.
            for (Map.Entry<String, String> arg : args.entrySet()) {
                String key = arg.getKey();
                ArgumentDesc argDesc = argDescMap.get(key);
                if (argDesc == null) {
                    // An unknown key ending in a digit is retried without that one digit, so
                    // numbered repeats such as "props2" are checked against the "props"
                    // descriptor; the stripped key is what any error message then shows.
                    if (Character.isDigit(key.charAt(key.length() - 1))) {
                        key = key.substring(0, key.length() - 1);
                        argDesc = argDescMap.get(key);
                    }
                    if (argDesc == null) {
                        exitCode = 8;
                        WbifnException wbifnex = new WbifnException(exitCode);
                        Utils.displayMessageErr(
                                res.getString(AdminToolMessages.msg.DNPT0012E
                                        .name()), key);
                        LOGGER.logp(
                                Level.WARNING,
                                CLASS,
                                METHOD,
                                Utils.getMessage(
                                        res.getString(AdminToolMessages.msg.DNPT0012E
                                                .name()), key));
                        throw wbifnex;
                    }
                }
                String value = arg.getValue();
                // Value types without a case here pass with no check, because the switch has no
                // default branch.
                switch (argDesc.valueType) {
                case none:
                    // Options of type none are flags and must appear with an empty value.
                    if (!"".equals(value)) {
                        exitCode = 8;
                        WbifnException wbifnex = new WbifnException(exitCode);
                        Utils.displayMessageErr(
                                res.getString(AdminToolMessages.msg.DNPT0013E
                                        .name()), key, value);
                        LOGGER.logp(
                                Level.WARNING,
                                CLASS,
                                METHOD,
                                Utils.getMessage(
                                        res.getString(AdminToolMessages.msg.DNPT0013E
                                                .name()), key, value));
                        throw wbifnex;
                    }
                    break;
                case yes_no:
                    // For yes_no, string and integer options an empty value is reported first with
                    // DNPT0025E, before any format or range check.
                    if (value.length() == 0) {
                        exitCode = 8;
                        WbifnException wbifnex = new WbifnException(exitCode);
                        Utils.displayMessageErr(res.getString(AdminToolMessages.msg.DNPT0025E
                                .name()), key);
                        LOGGER.logp(
                                Level.WARNING,
                                CLASS,
                                METHOD,
                                Utils.getMessage(
                                        res.getString(AdminToolMessages.msg.DNPT0025E
                                                .name()), key));
                        throw wbifnex;
                    }
                    // The comparison ignores case, so "YES" and "No" are accepted and anything
                    // else is rejected with DNPT0013E.
                    if (!"yes".equalsIgnoreCase(value)
                            && !"no".equalsIgnoreCase(value)) {
                        exitCode = 8;
                        WbifnException wbifnex = new WbifnException(exitCode);
                        Utils.displayMessageErr(res.getString(AdminToolMessages.msg.DNPT0013E
                                .name()), key, value);
                        LOGGER.logp(
                                Level.WARNING,
                                CLASS,
                                METHOD,
                                Utils.getMessage(
                                        res.getString(AdminToolMessages.msg.DNPT0013E
                                                .name()), key, value));
                        throw wbifnex;
                    }
                    break;
                case string:
                    if (value.length() == 0) {
                        exitCode = 8;
                        WbifnException wbifnex = new WbifnException(exitCode);
                        Utils.displayMessageErr(
                                res.getString(AdminToolMessages.msg.DNPT0025E
                                        .name()), key);
                        LOGGER.logp(
                                Level.WARNING,
                                CLASS,
                                METHOD,
                                Utils.getMessage(
                                        res.getString(AdminToolMessages.msg.DNPT0025E
                                                .name()), key));
                        throw wbifnex;
                    }
                    // For strings minValue and maxValue bound the length: with a range of 1 to 8,
                    // "ABCDEFGHI" has length 9 and fails with DNPT0014E.
                    if (value.length() < argDesc.minValue
                            || value.length() > argDesc.maxValue) {
                        exitCode = 8;
                        WbifnException wbifnex = new WbifnException(exitCode);
                        Utils.displayMessageErr(
                                res.getString(AdminToolMessages.msg.DNPT0014E
                                        .name()), key, value,
                                argDesc.minValue, argDesc.maxValue);
                        LOGGER.logp(
                                Level.WARNING,
                                CLASS,
                                METHOD,
                                Utils.getMessage(
                                        res.getString(AdminToolMessages.msg.DNPT0014E
                                                .name()), key, value,
                                        argDesc.minValue, argDesc.maxValue));
                        throw wbifnex;
                    }
                    break;
                case integer:
                    if (value.length() == 0) {
                        exitCode = 8;
                        WbifnException wbifnex = new WbifnException(exitCode);
                        Utils.displayMessageErr(
                                res.getString(AdminToolMessages.msg.DNPT0025E
                                        .name()), key);
                        LOGGER.logp(
                                Level.WARNING,
                                CLASS,
                                METHOD,
                                Utils.getMessage(
                                        res.getString(AdminToolMessages.msg.DNPT0025E
                                                .name()), key));
                        throw wbifnex;
                    }
                    try {
                        // A value that does not parse, such as "12a", lands in the
                        // NumberFormatException branch and gives the same DNPT0013E message as a
                        // number outside minValue to maxValue.
                        int val = Integer.parseInt(value);
                        if (val < argDesc.minValue || val > argDesc.maxValue) {
                            exitCode = 8;
                            WbifnException wbifnex = new WbifnException(exitCode);
                            Utils.displayMessageErr(
                                    res.getString(AdminToolMessages.msg.DNPT0013E
                                            .name()), key, value);
                            LOGGER.logp(
                                    Level.WARNING,
                                    CLASS,
                                    METHOD,
                                    Utils.getMessage(
                                            res.getString(AdminToolMessages.msg.DNPT0013E
                                                    .name()), key, value));
                            throw wbifnex;
                        }
                    } catch (NumberFormatException nfe) {
                        exitCode = 8;
                        WbifnException wbifnex = new WbifnException(exitCode);
                        Utils.displayMessageErr(
                                res.getString(AdminToolMessages.msg.DNPT0013E
                                        .name()), key, value);
                        LOGGER.logp(
                                Level.WARNING,
                                CLASS,
                                METHOD,
                                Utils.getMessage(
                                        res.getString(AdminToolMessages.msg.DNPT0013E
                                                .name()), key, value));
                        throw wbifnex;
                    }
                    break;
                }
            }
            // The second pass checks the descriptors rather than the supplied arguments, so a
            // required option (minInstances of 1 or more) that is absent and has no default is
            // reported as missing, with exit code 8 set first.
            for (Map.Entry<String, ArgumentDesc> argDescEntry : argDescMap
                    .entrySet()) {
                String key = argDescEntry.getKey();
                ArgumentDesc argDesc = argDescEntry.getValue();
                if (argDesc.minInstances >= 1) {
                    if (args.get(key) == null && !argDesc.hasDefaultValue()) {
                        exitCode = 8;
                        CommonUtils.failMissingArgument(key);
                    }
                }
            }
        } finally {
            LOGGER.exiting(CLASS, METHOD);
        }
    }

    @Override
    public Map<String, AdmToolCmdDesc> getCmdDescMap() throws WbifnException {
        return cmdDescMap;
    }

    public Map<String, ArgumentDesc> getArgDescMap() {
        return ARG_DESC_MAP;
    }

    @Override
    public AdmToolCmd getCmd(AdmToolCmdDesc cmdDesc) throws WbifnException {
        final String METHOD = "getCmd";
        LOGGER.entering(CLASS, METHOD);
        // A cached instance is returned as is; otherwise the class named in the descriptor is
        // created through its no-argument constructor.
        AdmToolCmd cmd = cmdMap.get(cmdDesc.qname);
        if (cmd == null) {
            try {
                cmd = (AdmToolCmd) Class.forName(cmdDesc.className).newInstance();
            } catch (Exception e) {
                exitCode = 16;
                WbifnException wbifnex = new WbifnException(exitCode);
                Utils.displayMessageErr(
                        res.getString(AdminToolMessages.msg.DNPT0005E.name()),
                        e.toString());
                LOGGER.logp(
                        Level.WARNING,
                        CLASS,
                        METHOD,
                        Utils.getMessage(
                                res.getString(AdminToolMessages.msg.DNPT0005E
                                        .name()), e.toString()));
                throw wbifnex;
            } finally {
                LOGGER.exiting("getCmd", METHOD);
            }
        }
        // Stores the instance under the qualified name so later calls for the same descriptor
        // reuse it.
        cmdMap.put(cmdDesc.qname, cmd);

        return cmd;
    }

    public void readInternalProperties(String propsFileName)
            throws WbifnException {
        final String METHOD = "readInternalProperties";
        LOGGER.entering(CLASS, METHOD);
        try {
            // The name is resolved as a class-path resource relative to this class, so names
            // starting with "/" are looked up from the class-path root; loaded keys overwrite any
            // earlier value of the same key in props.
            try (InputStream in = getClass().getResourceAsStream(propsFileName)) {
                props.load(in);
            }
        } catch (IOException iox) {
            // A read failure on an internal file is treated as an installation problem and gets
            // exit code 16, not the 8 used for user input.
            exitCode = 16;
            WbifnException wbifnex = new WbifnException(exitCode);
            Utils.displayMessageErr(
                    res.getString(AdminToolMessages.msg.DNPT0005E.name()),
                    "An internal property file is not accessable. Hint: "
                            + iox.toString());
            LOGGER.logp(
                    Level.WARNING,
                    CLASS,
                    METHOD,
                    Utils.getMessage(
                            res.getString(AdminToolMessages.msg.DNPT0005E
                                    .name()),
                            "An internal property file is not accessable. Hint: "
                                    + iox.toString()));
            throw wbifnex;
        }
        LOGGER.exiting(CLASS, METHOD, new Integer(exitCode));
    } // readInternalProperties()

    public void readPropertiesFromFile(String[] propsFileNameArrays)
            throws WbifnException {
        final String METHOD = "readPropertiesFromFile";
        LOGGER.entering(CLASS, METHOD, propsFileNameArrays);
        // A null array means no "props" option was given, and the loop is skipped.
        if (propsFileNameArrays != null) {
            for (int i = 0; i < propsFileNameArrays.length; i++) {
                // Each option value may list several files joined by the platform path separator;
                // for example "a.properties:b.properties" on a system whose separator is ":" loads
                // a, then b, so b's values win for keys defined in both.
                String[] propsFileNameArray = propsFileNameArrays[i]
                        .split(System.getProperty("path.separator"));
                for (int j = 0; j < propsFileNameArray.length; j++) {
                    try (FileInputStream in = new FileInputStream(propsFileNameArray[j])) {
                        props.load(in);
                    } catch (FileNotFoundException fnfx) {
                        // A missing file and an unreadable file both end the run with exit code 8,
                        // with DNPT0007E and DNPT0008E respectively, and no later file is read.
                        exitCode = 8;
                        WbifnException wbifnex = new WbifnException(exitCode);
                        Utils.displayMessageErr(
                                res.getString(AdminToolMessages.msg.DNPT0007E
                                        .name()), propsFileNameArray[j]);
                        LOGGER.logp(Level.WARNING, CLASS, METHOD,
                                "Property file not found",
                                propsFileNameArray[j]);
                        throw wbifnex;
                    } catch (IOException iox) {
                        exitCode = 8;
                        WbifnException wbifnex = new WbifnException(exitCode);
                        Utils.displayMessageErr(
                                res.getString(AdminToolMessages.msg.DNPT0008E
                                        .name()), propsFileNameArray[j],
                                iox.toString());
                        LOGGER.logp(
                                Level.WARNING,
                                CLASS,
                                METHOD,
                                Utils.getMessage(
                                        res.getString(AdminToolMessages.msg.DNPT0008E
                                                .name()),
                                        propsFileNameArray[j], iox.toString()));
                        throw wbifnex;
                    }
                }
            }
        }
        // remove passwords from props before writing these to the log
        if (LOGGER.isLoggable(Level.INFO)) {
            LOGGER.logp(
                    Level.INFO,
                    CLASS,
                    "readPropertiesFromFile",
                    "Properties evaluated",
                    CommonUtils.propsToString(props, "password",
                            "pwd"));
        }
        LOGGER.exiting(METHOD, METHOD, new Integer(exitCode));
    } // readPropertiesFromFile()

    /**
     * Create and open the file logger. The resulting logger is assigned to
     * the field 'fileLogger'.
     * 
     * @throws WbifnException
     *             if the log mode is invalid or the log file cannot be opened
     */
    protected void initLogFile() throws WbifnException {
        final String METHOD = "initLogFile";
        LOGGER.entering(CLASS, METHOD);
        //
        // The log file name is taken from 'dnp.adm.log.file' (set by run()
        // from the queue name or 'error.log'), otherwise from the system
        // property 'dnpadm.log'.
        String fileName = props.getProperty("dnp.adm.log.file");
        if (fileName == null) {
            fileName = System.getProperty("dnpadm.log");
        }
        // Without a configured path the log goes to the current working directory.
        String dirName = props.getProperty("dnp.adm.log.path");
        if (dirName == null) {
            dirName = System.getProperty("user.dir");
        }
        boolean append = true;
        // The mode defaults to "append"; only "append" or "replace" are accepted, in any case, and
        // any other value fails with exit code 8 before a file is touched.
        String logmode = props.getProperty("dnp.adm.log.mode", "append");
        if (!logmode.equalsIgnoreCase("append")
                && !logmode.equalsIgnoreCase("replace")) {
            exitCode = 8;
            WbifnException wbifnex = new WbifnException(exitCode);
            Utils.displayMessageErr(
                    res.getString(AdminToolMessages.msg.DNPT0013E.name()),
                    "logmode", logmode);
            LOGGER.logp(
                    Level.WARNING,
                    CLASS,
                    METHOD,
                    Utils.getMessage(
                            res.getString(AdminToolMessages.msg.DNPT0013E
                                    .name()), "logmode", logmode));
            throw wbifnex;
        }
        // Any accepted value other than "append" means replace, so an existing log file is
        // overwritten instead of extended.
        append = "append".equalsIgnoreCase(logmode);
        File logDir = new File(dirName);
        File logFile = new File(logDir, fileName);
        try {
            // Opening can fail, for example when the directory does not exist or is not writable,
            // which gives exit code 12 with DNPT0015E and leaves fileLogger null.
            fileLogger = new Reporting.FileReporting(logFile, append);
        } catch (IOException ioe) {
            exitCode = 12;
            WbifnException wbifnex = new WbifnException(exitCode);
            Utils.displayMessageErr(
                    res.getString(AdminToolMessages.msg.DNPT0015E.name()),
                    fileName, dirName, ioe.toString());
            LOGGER.logp(
                    Level.WARNING,
                    CLASS,
                    METHOD,
                    Utils.getMessage(
                            res.getString(AdminToolMessages.msg.DNPT0015E
                                    .name()), fileName, dirName,
                            ioe.toString()));
            throw wbifnex;
        }
        LOGGER.exiting(CLASS, METHOD, new Integer(exitCode));
    } // initLogFile()

    @Override
    public void logProperties() {
        // Uses the field directly, so it needs initLogFile to have succeeded first; each property
        // goes on its own key=value line between two separator lines.
        Map<String, String> allprops = CommonUtils.getPropertiesMap(props);
        fileLogger.log("--------");
        StringBuilder sb = new StringBuilder(120);
        for (Map.Entry<String, String> entry : allprops.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Empty values are skipped, and values of keys ending in "password" or "pwd" are
            // written as eight asterisks.
            if (value == null || value.length() < 1) {
                continue;
            }
            if (key.endsWith("password") || key.endsWith("pwd")) {
                value = "********";
            }
            sb.setLength(0);
            sb.append(key).append('=').append(value);
            fileLogger.log(sb.toString());
        }
        fileLogger.log("--------");
    }

    public AdmToolCmdDesc getCmdDesc(AdmToolCmdDesc usrCmdDesc)
            throws WbifnException {
        final String METHOD = "getCmdDesc";
        LOGGER.entering(CLASS, METHOD);
        try {
            // A lookup by qualified name is tried first; only if that fails are all descriptors
            // scanned for the same short name.
            AdmToolCmdDesc cmd = cmdDescMap.get(usrCmdDesc.qname);
            if (cmd == null) {
                for (AdmToolCmdDesc cmd1 : cmdDescMap.values()) {
                    if (usrCmdDesc.name.equals(cmd1.name)) {
                        // The scan goes through the whole map, so a short name shared by two
                        // registered commands fails with exit code 16 instead of silently taking
                        // the first one.
                        if (cmd == null) {
                            cmd = cmd1;
                        } else {
                            exitCode = 16;
                            WbifnException wbifnex = new WbifnException(exitCode);
                            Utils.displayMessageErr(res.getString(AdminToolMessages.msg.DNPT0005E
                                    .name()), "Two commands found with name "
                                    + usrCmdDesc.name + ".");
                            LOGGER.logp(
                                    Level.WARNING,
                                    CLASS,
                                    METHOD,
                                    Utils.getMessage(
                                            res.getString(AdminToolMessages.msg.DNPT0005E
                                                    .name()),
                                            "Two commands found with name "
                                                    + usrCmdDesc.name + "."));
                            throw wbifnex;
                        }
                    }
                }
                // No match by either name means an unknown command, which is user input and gets
                // exit code 8 with DNPT0006E.
                if (cmd == null) {
                    exitCode = 8;
                    WbifnException wbifnex = new WbifnException(exitCode);
                    Utils.displayMessageErr(
                            res.getString(AdminToolMessages.msg.DNPT0006E.name()),
                            usrCmdDesc.name);
                    LOGGER.logp(
                            Level.WARNING,
                            CLASS,
                            METHOD,
                            Utils.getMessage(
                                    res.getString(AdminToolMessages.msg.DNPT0006E
                                            .name()), usrCmdDesc.name));
                    throw wbifnex;
                }
            }
            return cmd;
        } finally {
            LOGGER.exiting(CLASS, METHOD);
        }
    }

    public int run(String[] args) throws WbifnException {
        // The tool trace in trc[0] is applied at once with the levels set in the constructor, so
        // setup steps are traced before any command exists.
        TraceUtils.reconfigureTrace(wbifn.trc[0]);
        final String METHOD = "run";
        LOGGER.entering(CLASS, METHOD, args);
        Utils.displayMessage(res.getString(AdminToolMessages.msg.DNPT0001I
                .name()));
        String preValidationResult = null;
        AdmToolCmdDesc usrCmdDesc;
        CLIArguments arguments = new CLIArguments();
        // No arguments, or a first argument that is an option such as "-x", selects the help
        // command; otherwise the first argument is the command name, as in "export -q Q1".
        if (args.length == 0 || args[0].startsWith("-")) {
            usrCmdDesc = new AdmToolCmdDesc("help", null);
        } else {
            // This first parse has no descriptor map and only serves to read the "c" option for
            // the descriptor; it is redone after the command is known.
            preValidationResult = arguments.add(args, 1);
            usrCmdDesc = new AdmToolCmdDesc(args[0], arguments.get("c"));
        }
        if (LOGGER.isLoggable(Level.INFO)) {
            LOGGER.logp(Level.INFO, CLASS, METHOD,
                    "Command line arguments evaluated",
                    arguments.toStringArray());
        }

        try {
            try {
                readInternalProperties("/dnpctadm.int.properties");
                //
                // Retrieve the available commands from dnpctadm.int.properties.
                //
                String keyPrefix = "dnp.adm.";
                String keyClassSuffix = ".class";
                String keyPropertiesSuffix = ".properties";
                String keyDescriptionSuffix = ".description";
                for (Object keyObj : props.keySet()) {
                    String key = (String) keyObj;
                    // A key such as "dnp.adm.foo.class" registers a command named "foo", whose
                    // optional "dnp.adm.foo.properties" and "dnp.adm.foo.description" entries are
                    // read using the descriptor's qualified name.
                    if (key.startsWith(keyPrefix) && key.endsWith(keyClassSuffix)) {
                        AdmToolCmdDesc cmdDesc = new AdmToolCmdDesc(
                                key.substring(keyPrefix.length(), key.length()
                                        - keyClassSuffix.length()));
                        cmdDesc.className = props.getProperty(key);
                        cmdDesc.properties = props.getProperty(keyPrefix
                                + cmdDesc.qname + keyPropertiesSuffix);
                        cmdDesc.description = props.getProperty(keyPrefix
                                + cmdDesc.qname + keyDescriptionSuffix);
                        cmdDescMap.put(cmdDesc.qname, cmdDesc);
                    }
                }
                //
                // Retrieve the command description for the user command.
                //
                AdmToolCmdDesc cmdDesc = getCmdDesc(usrCmdDesc);
                //
                // Read the command specific property files and the properties
                // file specified on the command line.
                //
                if (cmdDesc.properties != null)
                    readInternalProperties(cmdDesc.properties);
                // User property files are read after the internal ones, so their values override
                // the shipped defaults for the same keys.
                readPropertiesFromFile(arguments.getAll("props"));
                // keep a copy of the unresolved properties; it is passed to
                // JDBCUtils, WMQUtils and WBIFNUtils.
                rawProps.putAll(props);
                // resolve all ${...} variables in the properties
                CommonUtils.resolveProperties(props);
                //
                // Evaluate command line arguments.
                //
                AdmToolCmd cmd = getCmd(cmdDesc);
                // The arguments are parsed again with the command's own descriptor map; a non-null
                // result reports a syntax problem.
                arguments = new CLIArguments();
                preValidationResult = arguments.add(args, 1, cmd.getArgDescMap());
                //
                // Set up command specific parts.
                //
                cmd.initialize(usrCmdDesc, this);
                //
                // Validate command line arguments.
                //
                if (preValidationResult != null) {
                    // The syntax failure is raised only after the command has been initialized, so
                    // the command is set up even when its arguments are malformed.
                    CommonUtils.failInvalidSyntax(preValidationResult);
                }
                // A fresh copy of the global option map is passed, so whatever the command does
                // with it leaves ARG_DESC_MAP unchanged for later runs.
                cmd.validateArguments(arguments, new HashMap<String, ArgumentDesc>(ARG_DESC_MAP));

                String trcLevelKey = "tl";

                // The long form "tracelevel" wins when both it and "tl" are given, and trcLevelKey
                // records which one was used so the error message names it.
                String trcLevel = arguments.get("tracelevel");
                if (trcLevel == null) {
                    trcLevel = arguments.get("tl");
                } else {
                    trcLevelKey = "tracelevel";
                }
                // Short and long forms are matched without regard to case and turned into
                // upper-case level names: "w" or "Warning" becomes "WARNING", "d" becomes "DEBUG",
                // and an unknown value such as "x" fails with exit code 8.
                if ("e".equalsIgnoreCase(trcLevel)
                        || "error".equalsIgnoreCase(trcLevel)) {
                    trcLevel = "ERROR";
                } else if ("w".equalsIgnoreCase(trcLevel)
                        || "warning".equalsIgnoreCase(trcLevel)) {
                    trcLevel = "WARNING";
                } else if ("i".equalsIgnoreCase(trcLevel)
                        || "informational".equalsIgnoreCase(trcLevel)) {
                    trcLevel = "INFORMATIONAL";
                } else if ("d".equalsIgnoreCase(trcLevel)
                        || "debug".equalsIgnoreCase(trcLevel)) {
                    trcLevel = "DEBUG";
                } else if (trcLevel != null) {
                    exitCode = 8;
                    Utils.displayMessageErr(
                            res.getString(AdminToolMessages.msg.DNPT0013E.name()),
                            trcLevelKey, trcLevel);
                    String messg = Utils.getMessage(res.getString(AdminToolMessages.msg.DNPT0013E
                            .name()), trcLevelKey, trcLevel);
                    WbifnException wbifnex = new WbifnException(exitCode, messg);
                    LOGGER.logp(
                            Level.WARNING,
                            CLASS,
                            METHOD,
                            Utils.getMessage(
                                    res.getString(AdminToolMessages.msg.DNPT0013E
                                            .name()), trcLevelKey, trcLevel));
                    throw wbifnex;
                }
                //
                // if there was no specification, assume warning
                //
                if (trcLevel == null) {
                    // The default is set in lower case and passed on without the mapping above.
                    trcLevel = "warning";
                }
                //
                // Initialize the command trace with the selected level.
                //
                TraceUtils.initialize(wbifn.trc[1], "dnp.adm.trace.", props, trcLevel);
                //
                // Setup WBIFN Trace
                //
                if (cmd.getTraceComponent() != null) {
                    TraceUtils.initTraceLevel(wbifn.trc[1],
                            cmd.getTraceComponent(), trcLevel);
                }
                TraceUtils.reconfigureTrace(wbifn.trc[1]);
                //
                // Create evaluation log file.
                //
                if (cmd.getFlags(arguments)
                        .contains(ComponentFlags.LOGGING)) {
                    String queueName = arguments.get("q");
                    // The log file is named after the queue option, so "-q ORDERS" writes
                    // "ORDERS.log"; without a queue it is "error.log".
                    String logFile = (queueName != null) ? queueName + ".log"
                            : "error.log";
                    props.put("dnp.adm.log.file", logFile);
                    // Long option names win over short ones, and only values that are given are
                    // copied into props, so the property file settings stay in force otherwise.
                    String logPath = arguments.get("logpath");
                    if (logPath == null) {
                        logPath = arguments.get("lp");
                    }
                    if (logPath != null) {
                        props.put("dnp.adm.log.path", logPath);
                    }
                    String logMode = arguments.get("logmode");
                    if (logMode == null) {
                        logMode = arguments.get("lm");
                    }
                    if (logMode != null) {
                        props.put("dnp.adm.log.mode", logMode);
                    }
                    initLogFile();
                }
                //
                // Initialize the command for running.
                //
                try {
                    if (cmd.getFlags(arguments)
                            .contains(ComponentFlags.JDBC)) {
                        // Each component is set up only if the command's flags ask for it, from
                        // the resolved props plus the unresolved rawProps.
                        JDBCUtils.initialize(wbifn.jdbc, keyPrefix + "jdbc.",
                                props, rawProps);
                    }
                    if (cmd.getFlags(arguments)
                            .contains(ComponentFlags.WMQ)) {
                        //
                        // Get command line options for WMQ.
                        //
                        String host = arguments.get("host");
                        if (host == null) {
                            host = arguments.get("ho");
                        }
                        if (host != null) {
                            // The host, port and channel options are put into props after rawProps
                            // was copied, so they override the resolved values while rawProps
                            // keeps the file values.
                            props.put("dnp.adm.wmq.server", host);
                        }
                        String port = arguments.get("port");
                        if (port == null) {
                            port = arguments.get("po");
                        }
                        if (port != null) {
                            props.put("dnp.adm.wmq.port", port);
                        }
                        String channel = arguments.get("channel");
                        if (channel == null) {
                            channel = arguments.get("ch");
                        }
                        if (channel != null) {
                            props.put("dnp.adm.wmq.channel", channel);
                        }
                        WMQUtils.initialize(wbifn.wmq, keyPrefix + "wmq.", props,
                                rawProps);
                    }
                    if (cmd.getFlags(arguments).contains(
                            ComponentFlags.WBIFN)) {
                        // The "ou" option is applied after WBIFNUtils.initialize, so it overrides
                        // whatever value that initialization produced.
                        WBIFNUtils.initialize(wbifn, keyPrefix, props, rawProps);
                        String ou = arguments.get("ou");
                        if (ou != null) {
                            wbifn.setOu(ou);
                        }
                    }
                    if (LOGGER.isLoggable(Level.INFO)) {
                        LOGGER.logp(Level.INFO, CLASS, METHOD,
                                "Configuration initialized successfully");
                    }
                    //
                    // Validate the configuration.
                    //
                    if (cmd.getFlags(arguments).contains(
                            ComponentFlags.JDBC)) {
                        // When authorization is required, missing credentials are read from the
                        // console; a prompted user also clears the stored password, so a
                        // configured password is never paired with a typed user.
                        if (wbifn.jdbc.isAuthorization()) {
                            if (wbifn.jdbc.getUserID() == null) {
                                wbifn.jdbc.setUserID(ConsoleUtils
                                        .readUser("DB2 user: "));
                                wbifn.jdbc.setPassword(null);
                            }
                            if (wbifn.jdbc.getPassword() == null) {
                                wbifn.jdbc.setPassword(new String(ConsoleUtils
                                        .readPassword("DB2 password: ")));
                            }
                        }
                        JDBCUtils.validate(wbifn.jdbc, keyPrefix + "jdbc.", rawProps);
                    }
                    if (cmd.getFlags(arguments).contains(
                            ComponentFlags.WMQ)) {
                        // The same prompting rule as for the database applies to the WMQ
                        // connection, before WMQUtils validates the settings.
                        if (wbifn.wmq.isAuthorization()) {
                            if (wbifn.wmq.getUserID() == null) {
                                wbifn.wmq.setUserID(ConsoleUtils
                                        .readUser("WebSphere MQ user: "));
                                wbifn.wmq.setPassword(null);
                            }
                            if (wbifn.wmq.getPassword() == null) {
                                wbifn.wmq.setPassword(new String(ConsoleUtils
                                        .readPassword("WebSphere MQ password: ")));
                            }
                        }
                        WMQUtils.validate(wbifn.wmq, keyPrefix + "wmq.", rawProps);
                    }
                    if (cmd.getFlags(arguments).contains(
                            ComponentFlags.WBIFN)) {
                        // An event handler is created only when the command asks for both WBIFN
                        // and EVENT; otherwise getEventHandler returns null.
                        if (cmd.getFlags(arguments).contains(
                                ComponentFlags.EVENT)) {
                            eventHandler = new EventHandler(wbifn);
                        }
                        WBIFNUtils.validate(wbifn, keyPrefix, cmd.getFlags(arguments), rawProps);
                    }
                    if (LOGGER.isLoggable(Level.INFO)) {
                        LOGGER.logp(Level.INFO, CLASS, METHOD,
                                "Configuration validated successfully");
                    }
                    if (cmd.getFlags(arguments).contains(
                            ComponentFlags.LOGGING)) {
                        fileLogger
                                .log("============================================================");
                        fileLogger.log(String.valueOf(new Date()));
                        //
                        // Log command line arguments.
                        //
                        int i = 0;
                        // Joins all original arguments with single spaces, so {"export", "-q",
                        // "Q1"} is logged as "export -q Q1".
                        String argStr = "";
                        while (i < args.length) {
                            argStr = argStr + args[i++] + " ";
                        }
                        argStr = argStr.trim();
                        fileLogger.log(Utils
                                .getMessage(
                                        res.getString(AdminToolMessages.msg.DNPT0022I
                                                .name()), argStr));
                    }
                } catch (WbifnException lx) {
                    // Any WbifnException from setting up or validating the configuration ends the
                    // run with exit code 8, whatever code it carried.
                    exitCode = 8;
                    throw lx;
                }
                String messg = "";
                //
                // Execute the command.
                //
                try {
                    // The command's return value becomes the tool's exit code; 0 prints and logs
                    // DNPT0002I.
                    exitCode = cmd.execute(arguments);
                    if (exitCode == 0) {
                        if (LOGGER.isLoggable(Level.INFO)) {
                            LOGGER.logp(Level.INFO, CLASS, METHOD,
                                    "Command completed successfully.",
                                    usrCmdDesc.name);
                        }
                        Utils.displayMessage(res
                                .getString(AdminToolMessages.msg.DNPT0002I
                                        .name()), usrCmdDesc.name);
                        messg = Utils.getMessage(res
                                .getString(AdminToolMessages.msg.DNPT0002I
                                        .name()), usrCmdDesc.name);
                    } else {
                        if (LOGGER.isLoggable(Level.WARNING)) {
                            LOGGER.logp(
                                    Level.WARNING,
                                    CLASS,
                                    METHOD,
                                    "Command completed with return code.",
                                    new String[] { usrCmdDesc.name,
                                            Integer.toString(exitCode) });
                        }
                        // A return code of 8 prints no DNPT0003E message, so messg stays empty and
                        // an empty line is written to the log.
                        if (exitCode != 8) {
                            Utils.displayMessage(res
                                    .getString(AdminToolMessages.msg.DNPT0003E
                                            .name()), usrCmdDesc.name, ""
                                    + exitCode);
                            messg = Utils.getMessage(res
                                    .getString(AdminToolMessages.msg.DNPT0003E
                                            .name()), usrCmdDesc.name, ""
                                    + exitCode);
                        }
                    }
                    // Passing false avoids the warning when no log file was opened, and the
                    // message then goes to the default reporting object.
                    getFileLogger(false).log(messg);
                } catch (Exception e) {
                    if (LOGGER.isLoggable(Level.WARNING)) {
                        LOGGER.logp(Level.WARNING, CLASS, METHOD,
                                "Command ended with exception", new Object[] {
                                        usrCmdDesc.name,
                                        CommonUtils.getStackTraceAsString(e) });
                    }
                    if (e instanceof LocException) {
                        LocException lx = (LocException) e;
                        MessageCode code = lx.getMessageConst()
                                .getMessageCode(null);
                        if (code != null) {
                            // A message code ending in "I" marks an informational message, so the
                            // exit code is 0; any other code, or none, gives 12.
                            exitCode = (code.getCode().endsWith("I") ? 0 : 12);
                        } else {
                            exitCode = 12;
                        }
                        messg = Utils
                                .getMessage(
                                        res.getString(AdminToolMessages.msg.DNPT0003E
                                                .name()), usrCmdDesc.name,
                                        "" + exitCode);
                        // The wrapped exception is caught by the outer WbifnException handler,
                        // which takes its exit code, so run still returns normally.
                        WbifnException wbifnex = new WbifnException(exitCode, messg);
                        getFileLogger(false).log(messg);
                        throw wbifnex;
                    } else {
                        // Any other exception from the command is wrapped with DNPT0004E and code
                        // 16; a WbifnException keeps the exit code it carries.
                        exitCode = (e instanceof WbifnException) ? ((WbifnException) e).getExitCode() : 16;
                        WbifnException wbifnex = new WbifnException(exitCode,
                                Utils.getMessage(
                                        res.getString(AdminToolMessages.msg.DNPT0004E
                                                .name()), usrCmdDesc.name,
                                        e.toString()));
                        throw wbifnex;
                    }
                }
            } // main try block
            catch (LocException lx) {
                exitCode = 12;
                if (LOGGER.isLoggable(Level.WARNING)) {
                    LOGGER.logp(Level.WARNING, CLASS, METHOD,
                            "Locale exception caught", new Object[] {
                                    usrCmdDesc.name,
                                    CommonUtils.getStackTraceAsString(lx) });
                }

                // A LocException raised during setup is printed with its formatted text on
                // standard output and written to the log or default reporting, and the run returns
                // exit code 12.
                System.out.println(lx.format(null));
                getFileLogger(false).log(lx);
            } catch (WbifnException e) {
                // Takes the code carried by the exception, including those built in the command
                // execution block, and logs it without rethrowing, so run returns that code.
                exitCode = e.getExitCode();
                LOGGER.logp(
                        Level.WARNING,
                        CLASS,
                        METHOD,
                        Utils.getMessage(
                                res.getString(AdminToolMessages.msg.DNPT0004E
                                        .name()), usrCmdDesc.name, e.toString()));
            }
        } finally {
            // in any case release the queue manager and the database connection
            try {
                // Both releases run after success and after every failure, and each failure is
                // only logged, so a problem with one does not skip the other or replace the exit
                // code.
                WMQUtils.doneQueueManager(wbifn.wmq);
            } catch (WbifnException e) {
                LOGGER.logp(Level.WARNING, CLASS, METHOD, e.toString());
            }
            try {
                JDBCUtils.doneDBConnection(wbifn.jdbc);
            } catch (LocException lx) {
                LOGGER.logp(Level.WARNING, CLASS, METHOD, lx.format(null));
            }
        }

        LOGGER.exiting(METHOD, METHOD, new Integer(exitCode));
        // Failures caught above show up only through this value; only exceptions outside the two
        // caught types leave run and reach main.
        return exitCode;
    }

    public static void main(String[] args) {
        int exitCode;
        try {
            // A fresh tool instance is used for a single run, so its maps, properties and exit
            // code start empty.
            AdmTool tool = new AdmTool();
            exitCode = tool.run(args);
        } catch (Exception e) {
            // Exceptions escaping run, such as runtime errors, print their stack trace and end the
            // process with exit code 16.
            e.printStackTrace(System.err);
            exitCode = 16;
        }
        System.exit(exitCode);
    }

    static {
        // This static block runs after the ones above, in source order; it registers the global
        // options as long and short pairs, with both port forms checked as integers and all others
        // as strings.
        ARG_DESC_MAP = new HashMap<String, ArgumentDesc>();
        ARG_DESC_MAP.put("c", ArgumentDesc.O_STRING);
        ARG_DESC_MAP.put("props", ArgumentDesc.O_STRING);
        ARG_DESC_MAP.put("ou", ArgumentDesc.O_STRING);
        ARG_DESC_MAP.put("logpath", ArgumentDesc.O_STRING);
        ARG_DESC_MAP.put("lp", ArgumentDesc.O_STRING);
        ARG_DESC_MAP.put("logmode", ArgumentDesc.O_STRING);
        ARG_DESC_MAP.put("lm", ArgumentDesc.O_STRING);
        ARG_DESC_MAP.put("host", ArgumentDesc.O_STRING);
        ARG_DESC_MAP.put("ho", ArgumentDesc.O_STRING);
        ARG_DESC_MAP.put("port", ArgumentDesc.O_INTEGER);
        ARG_DESC_MAP.put("po", ArgumentDesc.O_INTEGER);
        ARG_DESC_MAP.put("channel", ArgumentDesc.O_STRING);
        ARG_DESC_MAP.put("ch", ArgumentDesc.O_STRING);
        ARG_DESC_MAP.put("tracelevel", ArgumentDesc.O_STRING);
        ARG_DESC_MAP.put("tl", ArgumentDesc.O_STRING);
    }
}
