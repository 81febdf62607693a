package com.ibm.dnq.sdf;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

//--------------------------------------------------------------
// Processes Option List for NSF2MQ Controller.
//--------------------------------------------------------------

public class Options
{
    private static final String CLS = Options.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    // String contants for tracing and messages in this class
    private static final String mthISFLAGVALIDSET = "isFlagValidSet";

    private static final String INSTANCE = "instance";
    private static final String VERBOSE = "verbose";

    private boolean fHelp = false; // whether the user has requested help

    /**
     * Set from the environment in readEnvVars, then replaced by each -import or -export on the
     * command line, so the last one seen wins. getFilename reads its value.
     */
    private SDFKeywords kwdCurrentOperation;
    private String strOS;
    private String strCustomerFileHandlerName = null; // Customer File-Handler Name

    // These hold all the aliases
    private static final Hashtable<String, String> optionAliases = new Hashtable<String, String>();

    //--------------------------------------------------------------
    // helper to compute mandatory options
    //--------------------------------------------------------------
    private static final ArrayList<SDFKeywords> mandImport;
    /**
     * Holds the same keywords as mandImport. checkMandatoryOptions picks one list by
     * kwdCurrentOperation.
     */
    private static final ArrayList<SDFKeywords> mandExport;
    /**
     * Static and shared by all instances. It is allocated only when an Options is built with
     * FINEST on, and isOption writes it only under FINEST.
     */
    private static Object[] logDetails;

    private Level logLvl;

    /**
     * Alias keys are looked up before upper-casing, so they match case-sensitively: "-i" resolves
     * to instance, while "-I" does not.
     */
    static
    {
        // common ones which will 'resolve' to 'instance' if encountered 
        optionAliases.put("i", "instance");
        optionAliases.put("in", "instance");
        optionAliases.put("inst", "instance");

        // alias for replacing a file
        optionAliases.put("repl", "replace");

        // common ones which will 'resolve' to 'verbose' if encountered 
        optionAliases.put("v0", "verbose");
        // The digit after the v becomes the verbose level in parseCmdLine, so "-v3" sets "3"; a
        // bare "-v" takes the level from the next argument.
        optionAliases.put("v1", "verbose");
        optionAliases.put("v2", "verbose");
        optionAliases.put("v3", "verbose");
        optionAliases.put("v4", "verbose");
        optionAliases.put("v", "verbose");

        mandImport = new ArrayList<SDFKeywords>();
        mandImport.add(SDFKeywords.INSTANCE);
        mandImport.add(SDFKeywords.OU);
        mandImport.add(SDFKeywords.QMGR);
        mandImport.add(SDFKeywords.CNTRL);
        mandImport.add(SDFKeywords.QUEUE);

        // the same choices for export as import
        mandExport = new ArrayList<SDFKeywords>();
        mandExport.add(SDFKeywords.INSTANCE);
        mandExport.add(SDFKeywords.OU);
        mandExport.add(SDFKeywords.QMGR);
        mandExport.add(SDFKeywords.CNTRL);
        mandExport.add(SDFKeywords.QUEUE);
    }

    /**
     * os is compared with "z/OS" to allow ALLOC and to upper-case the OU.
     */
    public Options(String os)
    {
        fHelp = false;
        strOS = os;

        if (LOGGER.isLoggable(Level.FINEST))
        {
            TraceHelper.traceEntry(LOGGER, CLS, os);
            // isOption fills this array only while FINEST is loggable.
            logDetails = new Object[3];
        }
    }

    //--------------------------------------------------------------
    // Reads all environment Vars
    //--------------------------------------------------------------
    public void readEnvVars()
    {
        String envVal = null;

        TraceHelper.traceEntry(LOGGER, CLS);

        // probe all the keyword enum values and see if they are set as environment vars
        for (SDFKeywords kw : SDFKeywords.values())
        {
            String envName = kw.getEnvVarName();

            if (envName != null)
            {
                // get the value and set as is using the Env var as the 'source'
                envVal = System.getenv(envName);
                // Source 0 marks an environment value; command line values are set with source 1.
                kw.setValue(envVal, 0);

                // does this env var set the current operation
                if (envVal != null && (kw == SDFKeywords.IMPORT || kw == SDFKeywords.EXPORT))
                {
                    kwdCurrentOperation = kw;
                }
            }
        }

        if (LOGGER.isLoggable(Level.FINER))
        {
            // get the effective level for __THIS__ package or class 
            Logger parentLogger = LOGGER;

            // Walks up to the nearest ancestor with an explicit level, since getLevel() returns
            // null for a logger that only inherits.
            while (parentLogger.getLevel() == null)
            {
                parentLogger = parentLogger.getParent();
            }

            // and dump the current values
            logLvl = parentLogger.getLevel();
            // The level found is FINER or finer, so the keyword dump is logged at the level the
            // package is configured for.
            LOGGER.logp(logLvl, CLS, "KeyWords", SDFKeywords.logInformation(logLvl));
        }

    } // readEnvVars

    //--------------------------------------------------------------
    /**
     * Parses the Command Line.
     * 
     * A SDFOptionError returned indicates an issue
     * 
     * @param args (command line arguments)
     */
    //--------------------------------------------------------------
    public SDFOptionError parseCmdLine(String[] args)
    {
        DnqcbSdfRes.msg errKwd = null; // error code from SDFError
        String opt = null;
        String envVal = null;
        int idx = 0;

        // A null result means success. Errors from FORMAT and BGRP values do not stop the loop, so
        // a later error replaces soe.
        SDFOptionError soe = null; // possible option error to report

        TraceHelper.traceEntry(LOGGER, CLS);

        // A null or empty argument array is reported as DNQB2005E.
        if (args != null && args.length > 0)
        {
            if (LOGGER.isLoggable(Level.FINER))
            {
                StringBuilder traceData = new StringBuilder();
                int zi = 0;

                while (zi < args.length)
                {
                    traceData.append(">");
                    traceData.append(args[zi++]);
                    traceData.append("<");
                }

                LOGGER.log(Level.FINER, traceData.toString());
            }
            try
            {
                SDFKeywords kwd;

                while (idx < args.length)
                {
                    // if the first word is *not* an option forget it
                    if (isOption(args[idx], true))
                    {
                        // Strips the leading "-" or "/", so "-qmgr" gives "qmgr" and "/?" gives
                        // "?".
                        opt = args[idx].substring(1);

                        // note: call to set value of a keyword MUST check validity of a string value
                        //       if it is used as a int value - use the getIntValue() variant on the way out
                        if (opt.equals("?"))
                        {
                            fHelp = true;
                        }
                        else
                        {
                            // For example "-inst" resolves to "instance" and then "INSTANCE", and
                            // "-QMgr" becomes "QMGR". An unknown name makes valueOf throw
                            // IllegalArgumentException, which is reported as DNQB2002E.
                            String kwdName = resolveAlias(opt).toUpperCase();

                            LOGGER.finest(kwdName);
                            kwd = SDFKeywords.valueOf(kwdName);

                            switch (kwd)
                            {
                                case HELP:
                                    fHelp = true;
                                    break;

                                case IMPORT:
                                case EXPORT:
                                    kwdCurrentOperation = kwd;
                                    // and get the value provided by the operator
                                    try
                                    {
                                        // Reading past the array end throws
                                        // ArrayIndexOutOfBoundsException, which is an
                                        // IndexOutOfBoundsException and lands in the catch below.
                                        idx++;

                                        // Passing false lets a file name starting with "/" count
                                        // as a value; only a "-" prefix marks the next option.
                                        if (!isOption(args[idx], false))
                                        {
                                            kwd.setValue(args[idx], 1);
                                        }
                                        else
                                        {
                                            throw new IndexOutOfBoundsException();
                                        }
                                    }
                                    // if there is no argument then lets check the environment
                                    catch (IndexOutOfBoundsException e)
                                    {
                                        // This is the fallback to the environment variable. idx is
                                        // stepped back so that the idx++ at the loop end lands on
                                        // the next option, or on args.length when the array ran
                                        // out.
                                        boolean fBad = true;

                                        // kwdCurrentOperation was just set to kwd, so this tests
                                        // which of the two options was given.
                                        if (kwdCurrentOperation == SDFKeywords.IMPORT)
                                        {
                                            envVal = System.getenv(SDFKeywords.IMPORT.getEnvVarName());

                                            if (envVal != null)
                                            {
                                                fBad = false;
                                                // set this (likely) override version of the value
                                                kwd.setValue(envVal, 1);
                                                // back count again because there was clearly no value override
                                                idx--;
                                            }
                                        }
                                        else
                                        {
                                            envVal = System.getenv(SDFKeywords.EXPORT.getEnvVarName());

                                            if (envVal != null)
                                            {
                                                fBad = false;
                                                // set this (likely) override version of the value
                                                kwd.setValue(envVal, 1);
                                                // back count again because there was clearly no value override
                                                idx--;
                                            }
                                        }

                                        if (fBad)
                                        {
                                            // With no command line or environment value, this ends
                                            // parsing as DNQB2004E naming this option.
                                            throw new IndexOutOfBoundsException(); // this is what we started with
                                        }
                                    }
                                    break;

                                case ALLOC:
                                    // only supported on z/OS - elsewhere stop processing the rest
                                    if ("z/OS".equals(strOS))
                                    {
                                        idx++;

                                        if (!isOption(args[idx], true))
                                        {
                                            kwd.setValue(args[idx], 1);
                                        }
                                        else
                                        {
                                            throw new IndexOutOfBoundsException();
                                        }
                                    }
                                    else
                                    {
                                        errKwd = DnqcbSdfRes.msg.DNQB0038E;
                                        soe = new SDFOptionError(errKwd, kwd.name(), null, null);
                                        // Sets idx to args.length and then breaks out of the
                                        // switch; the idx++ below makes it args.length + 1, which
                                        // also ends the loop.
                                        idx = args.length; // terminate the loop
                                        break;
                                    }
                                    break;

                                case FORMAT:
                                    idx++;

                                    if (!isOption(args[idx], true))
                                    {
                                        try
                                        {
                                            FileFormats format;

                                            if (args[idx].startsWith("ext://"))
                                            {
                                                // so takes on the form "ext://my.custom.handler
                                                strCustomerFileHandlerName = args[idx].substring(6);
                                                format = FileFormats._EXT;
                                            }
                                            else
                                            {
                                                // This must match a FileFormats constant name
                                                // exactly, case included; otherwise DNQB2001E is
                                                // recorded and parsing goes on.
                                                format = FileFormats.valueOf(args[idx]);
                                            }

                                            kwd.setValue(format, 1);
                                        }
                                        catch (java.lang.IllegalArgumentException iae)
                                        {
                                            errKwd = DnqcbSdfRes.msg.DNQB2001E;
                                            soe = new SDFOptionError(errKwd, kwd.name(), args[idx], null);
                                        }
                                    }
                                    else
                                    {
                                        throw new IndexOutOfBoundsException();
                                    }
                                    break;

                                case TEMPLATE:
                                    idx++;

                                    // As for import and export, a template path may start with
                                    // "/".
                                    if (!isOption(args[idx], false))
                                    {
                                        kwd.setValue(new TemplateInfo(args[idx]), 1);
                                    }
                                    else
                                    {
                                        throw new IndexOutOfBoundsException();
                                    }
                                    break;

                                // flag options without a value
                                case VERSION:
                                case KEEP:
                                case REPLACE:
                                case VALID:
                                case NEW:
                                case PROGRESS:
                                    // for these 'boolean' options assign 1 to say yes.
                                    kwd.setValue("1", 1);
                                    break;

                                case VERBOSE:
                                    // opt is the option as typed, before alias resolution, so only
                                    // a bare "-v" or the full name reads its level from the next
                                    // argument.
                                    if (opt.equals("v") || opt.equalsIgnoreCase(VERBOSE))
                                    {
                                        idx++;

                                        if (!isOption(args[idx], true))
                                        {
                                            kwd.setValue(args[idx], 1);
                                        }
                                        else
                                        {
                                            throw new IndexOutOfBoundsException();
                                        }
                                    }
                                    else
                                    {
                                        // level taken from the option itself, e.g. -v2
                                        kwd.setValue(opt.substring(1), 1);
                                    }
                                    break;

                                case BGRP:
                                    idx++;

                                    if (!isOption(args[idx], true))
                                    {
                                        try
                                        {
                                            // An IllegalArgumentException from BusinessGroupID is
                                            // recorded as DNQB2001E and parsing continues.
                                            kwd.setValue(new BusinessGroupID(args[idx]), 1);
                                        }
                                        catch (java.lang.IllegalArgumentException iae)
                                        {
                                            errKwd = DnqcbSdfRes.msg.DNQB2001E;
                                            soe = new SDFOptionError(errKwd, kwd.name(), args[idx], null);
                                        }
                                    }
                                    else
                                    {
                                        throw new IndexOutOfBoundsException();
                                    }
                                    break;

                                default:
                                    idx++;

                                    // Every other keyword takes exactly one value. A following
                                    // argument starting with "-" or "/" counts as a missing value.
                                    if (!isOption(args[idx], true))
                                    {
                                        kwd.setValue(args[idx], 1);
                                    }
                                    else
                                    {
                                        throw new IndexOutOfBoundsException();
                                    }
                                    break;

                            }
                        } // not -?

                    }
                    else
                    // if not an option we are stuffed!
                    {
                        // The first argument that is not an option stops parsing, and the error
                        // names that argument.
                        errKwd = DnqcbSdfRes.msg.DNQB2002E;
                        soe = new SDFOptionError(errKwd, args[idx], null, null);

                        break;
                    }

                    // Steps past the option, or past its value, since cases that take a value have
                    // already advanced idx.
                    idx++;
                } // while

                // DNQ_CB_MQO is consulted only for export, and only when no queue was set by then.
                if (kwdCurrentOperation == SDFKeywords.EXPORT)
                {
                    // pick up queue name if it has been overridden on the environment
                    envVal = System.getenv("DNQ_CB_MQO");

                    // if overridden and not already set, set to env override value
                    if (envVal != null && SDFKeywords.QUEUE.getValue() == null)
                    {
                        SDFKeywords.QUEUE.setValue(envVal, 0);
                    }
                }
            }
            catch (IndexOutOfBoundsException e)
            {
                // thrown when an option is missing its value
                // Indicates incorrect command line.

                errKwd = DnqcbSdfRes.msg.DNQB2004E;
                // opt is the option being parsed when the value was missing. The message is null
                // for the exceptions thrown explicitly above.
                soe = new SDFOptionError(errKwd, opt, null, e.getMessage());
            }
            catch (IllegalArgumentException e)
            {
                // Reached, for instance, when SDFKeywords.valueOf rejects an option name. FORMAT
                // and BGRP catch their own and do not get here.
                LOGGER.finer(e.toString());

                errKwd = DnqcbSdfRes.msg.DNQB2002E;
                soe = new SDFOptionError(errKwd, opt, null, e.getMessage());
            }
        } // if any args

        else
        {
            errKwd = DnqcbSdfRes.msg.DNQB2005E;
            soe = new SDFOptionError(errKwd, null, null, null);
        }

        TraceHelper.traceExit(LOGGER, CLS, soe);

        return soe;
    } // parseCmdLine

    //--------------------------------------------------------------
    // getOperation() Returns the Requested SDFKeywords operation
    // (Import/Export)
    //--------------------------------------------------------------
    public SDFKeywords getOperation()
    {
        SDFKeywords kwd = null;

        // IMPORT is checked first, so it wins when both are set. This can differ from
        // kwdCurrentOperation, which follows the last one seen.
        if (SDFKeywords.IMPORT.isSet())
        {
            kwd = SDFKeywords.IMPORT;
        }
        else if (SDFKeywords.EXPORT.isSet())
        {
            kwd = SDFKeywords.EXPORT;
        }

        return kwd;
    }

    //--------------------------------------------------------------
    // getters for Command Line Options
    //--------------------------------------------------------------

    // wanted Organization Unit (OU)
    public String getOU()
    {
        // Upper-cased only when the constructor was given "z/OS".
        String ou = SDFKeywords.OU.getValue();

        // upper case on z/OS
        if ("z/OS".equals(strOS) && ou != null)
        {
            ou = ou.toUpperCase();
        }

        return ou;
    }

    // wanted File Name (-import or -export value)
    public String getFilename()
    {
        String strFilename = null;

        // Stays null when neither import nor export came from the environment or the command line.
        if (kwdCurrentOperation != null)
        {
            strFilename = kwdCurrentOperation.getValue();
        }

        return strFilename;
    }

    // wanted File Name with forward slashes replacing backslashes (-import or -export value)
    public String getFilenameNormalized()
    {
        String strFilename = null;

        if (kwdCurrentOperation != null)
        {
            strFilename = kwdCurrentOperation.getValue();

            if (strFilename != null)
            {
                // For example "C:\data\in.xml" becomes "C:/data/in.xml".
                strFilename = strFilename.replace('\\', '/');
            }
        }

        return strFilename;
    }

    // wanted Queue name (option or environment value)
    public String getQueueName()
    {
        return SDFKeywords.QUEUE.getValue();
    }

    // wanted Queue Manager name (-qmgr value)
    public String getPrimaryQueueManager()
    {
        return SDFKeywords.QMGR.getValue();
    }

    // whether the version was requested
    public boolean wantVersion()
    {
        return SDFKeywords.VERSION.isSet();
    }

    // Is valid flag set? 
    public boolean isFlagValidSet()
    {
        String validFlag = null;
        boolean valBool = false;

        validFlag = SDFKeywords.VALID.getValue();

        // Only the exact value "1" counts as set.
        if (validFlag != null && validFlag.equals("1"))
        {
            valBool = true;
        }

        LOGGER.exiting(CLS, mthISFLAGVALIDSET, valBool);
        return valBool;
    }

    // get Target Queue Manager name (-tqmgr value or primary if not set)
    public String getTargetQueueManager()
    {
        String qm = SDFKeywords.TQMGR.getValue();

        // Falls back to the primary queue manager, and is null when both are unset.
        if (qm == null)
        {
            qm = SDFKeywords.QMGR.getValue();
        }

        return qm;
    }

    // get Reply To Queue Manager name (-rqmgr value or primary if not set)
    public String getReplyToQueueManager()
    {
        String qm = SDFKeywords.RQMGR.getValue();

        if (qm == null)
        {
            qm = SDFKeywords.QMGR.getValue();
        }

        return qm;
    }

    // get Reply To Queue name (-reply value if set)
    public String getReplyToQueue()
    {
        return SDFKeywords.REPLY.getValue();
    }

    public int getVerboseLevel()
    {
        return SDFKeywords.VERBOSE.getIntValue();
    }

    // returns whether help (-?) required 
    public boolean wantHelp()
    {
        return fHelp;
    }

    //--------------------------------------------------------------
    // DOES CROSS CHECKING BETWEEN PARAMETERS AND ALLOWABLE VALUES
    //--------------------------------------------------------------
    public SDFOptionError CrossCheckErrors()
    {
        // Checks run in order and each failing one overwrites errKwd, so the last failing check
        // decides the message while lhsList collects names from several checks.
        String rhs = null;

        StringBuilder lhsList = new StringBuilder();
        DnqcbSdfRes.msg errKwd = null; // error code from SDFError
        SDFOptionError err = null;

        // is the host name option specified and needed?
        String os = System.getProperty("os.name");

        // Off z/OS, a channel connection needs a host.
        if (!"z/OS".equals(os) && SDFKeywords.CHANNEL.getValue() != null)
        {
            if (SDFKeywords.HOST.getValue() == null)
            {
                errKwd = DnqcbSdfRes.msg.DNQB2006E;
                lhsList.append(SDFKeywords.HOST.name());
            }
        }

        // only import OR export may be chosen
        if (SDFKeywords.IMPORT.getValue() != null && SDFKeywords.EXPORT.getValue() != null)
        {
            // This tests getValue() != null, while getOperation and the later checks use isSet().
            errKwd = DnqcbSdfRes.msg.DNQB0024E;
        }

        // OU ALL is not allowed for IMPORT
        if (SDFKeywords.OU.getValue() != null && SDFKeywords.OU.getValue().equalsIgnoreCase("all"))
        {
            if (SDFKeywords.IMPORT.isSet())
            {
                errKwd = DnqcbSdfRes.msg.DNQB0023E;
                lhsList.append(SDFKeywords.OU.name());
            }
        }

        //////////////////////////////////////////////////////////////////////////
        // need to cross check the type of format that is required
        if (SDFKeywords.FORMAT.getObjValue() != null)
        {
            // The cast relies on parseCmdLine or the default below storing a FileFormats.
            FileFormats requestedFormat = (FileFormats) SDFKeywords.FORMAT.getObjValue();

            if (SDFKeywords.IMPORT.isSet())
            {
                if (!requestedFormat.isValidFor(FileFormats.operationType.IMPORT))
                {
                    errKwd = DnqcbSdfRes.msg.DNQB0030E;
                    lhsList.append(requestedFormat.name());
                    rhs = SDFKeywords.IMPORT.name();
                }
            }
            else if (SDFKeywords.EXPORT.isSet())
            {
                if (!requestedFormat.isValidFor(FileFormats.operationType.EXPORT))
                {
                    errKwd = DnqcbSdfRes.msg.DNQB0030E;
                    lhsList.append(requestedFormat.name());
                    rhs = SDFKeywords.EXPORT.name();
                }
            }
        }
        else
        {
            // no format requested - use the default
            FileFormats def = FileFormats.valueOf("__DEF__");
            // Side effect: when no format is given, the default is stored here, so this must run
            // before FORMAT is read elsewhere. valueOf throws IllegalArgumentException if no
            // __DEF__ constant exists.
            SDFKeywords.FORMAT.setValue(def, 1);
        }

        // A null return means no cross-check failed.
        if (errKwd != null)
        {
            err = new SDFOptionError(errKwd, lhsList.toString(), rhs, null);
        }

        return err;
    }

    //--------------------------------------------------------------
    // Checks that all the mandatory options are indeed set
    //--------------------------------------------------------------
    public SDFOptionError checkMandatoryOptions()
    {
        SDFOptionError err = null;
        StringBuilder missingList = new StringBuilder();

        // When no operation was chosen, nothing is checked and null is returned.
        ArrayList<SDFKeywords> check = mandImport;

        if (kwdCurrentOperation != null)
        {
            if (kwdCurrentOperation == SDFKeywords.EXPORT)
            {
                check = mandExport;
            }

            for (SDFKeywords kwd : check)
            {
                if (!kwd.isSet())
                {
                    if (missingList.length() > 0)
                    {
                        missingList.append(", ");
                    }
                    // Names are joined lower case, e.g. "ou, qmgr".
                    missingList.append(kwd.name().toLowerCase());
                }
            }

            if (missingList.length() > 0)
            {
                err = new SDFOptionError(DnqcbSdfRes.msg.DNQB0003E, kwdCurrentOperation.name(), missingList.toString(), null);
            }
        }

        return err;
    }

    //--------------------------------------------------------------
    // resolves an alias name to a proper name
    //--------------------------------------------------------------
    private String resolveAlias(String opt)
    {
        // The lookup is case-sensitive. An unknown name passes through unchanged and is then
        // checked by SDFKeywords.valueOf.
        String allie = optionAliases.get(opt);

        if (allie == null)
        {
            allie = opt;
        }

        return allie;
    }

    //--------------------------------------------------------------
    // checks if an option was specified with / or -.
    // if the second parm is FALSE the forward slash is not considered
    // valid
    //--------------------------------------------------------------    
    private static boolean isOption(String arg, boolean fchk)
    {
        boolean fOpt = false;
        boolean fOpt2 = false;

        // A null argument is never an option.
        if (arg != null)
        {
            fOpt = arg.startsWith("-");

            if (fchk)
            {
                // When fchk is true, "/tmp/x" counts as an option, so values read with true cannot
                // start with "/".
                fOpt2 = arg.startsWith("/");
            }

            if (LOGGER.isLoggable(Level.FINEST))
            {
                logDetails[0] = arg;
                logDetails[1] = fOpt;
                logDetails[2] = fOpt2;
                LOGGER.log(Level.FINEST, "[{0}] -={1} /={2}", logDetails);
            }

            // The non-short-circuit OR evaluates both flags, with the same result as ||.
            fOpt = fOpt | fOpt2;
        }

        return fOpt;
    }

    //--------------------------------------------------------------
    // Does user want to connect using a Client Connection?
    // TRUE if they are       
    //--------------------------------------------------------------    
    public boolean isChannelConnection()
    {
        boolean channelConnection = false;

        if (SDFKeywords.CHANNEL.isSet())
        {
            channelConnection = true;
        }

        return channelConnection;
    }

    // Gets the Channel name (passed on -channel parm/env)
    public String getChannel()
    {
        return SDFKeywords.CHANNEL.getValue();
    }

    // Gets the IP Address/hostname (passed on -host parm/env)
    public String getHost()
    {
        return SDFKeywords.HOST.getValue();
    }

    // gets the port number to connect on (-port #)
    public int getPort()
    {
        return SDFKeywords.PORT.getIntValue();
    }

    // Gets the instance (passed on -instance parm/env)
    public String getInstance()
    {
        return SDFKeywords.INSTANCE.getValue();
    }

    // Gets the Queue Name associated with the Control Queue (passed on -cntrl parm/env)
    public String getControlQueue()
    {
        return SDFKeywords.CNTRL.getValue();
    }

    // TRUE if we are expected to be running as RSVC
    public boolean isRemoteSVCAvailable()
    {
        return SDFKeywords.RSVC.getBooleanValue();
    }

    // returns the number of messages sent before each commit()
    public int getCommitCount()
    {
        return SDFKeywords.COMMIT_CNT.getIntValue();
    }

    // Gets the priority to use on MQMD
    public int getPriority()
    {
        return SDFKeywords.PRIORITY.getIntValue();
    }

    //--------------------------------------------------------------
    // Application and user names
    //--------------------------------------------------------------
    public String getAppName()
    {
        return SDFKeywords.APPL.getValue();
    }

    public String getUserName()
    {
        return SDFKeywords.USER.getValue();
    }

    // whether this request should be considered new (-new)
    public boolean isNewRequest()
    {
        boolean req = false;
        String strNew = SDFKeywords.NEW.getValue();

        if (strNew != null && strNew.equals("1"))
        {
            req = true;
        }

        return req;
    }

    // returns whether an existing file may be replaced
    public boolean isFileReplaceAllowed()
    {
        boolean valBool = false;

        // True only when -replace stored "1", or an environment value parsing to 1.
        if (SDFKeywords.REPLACE.getIntValue() == 1)
        {
            valBool = true;
        }

        return valBool;
    }

    // returns the defined MCD or null if none was set
    public String getMCD()
    {
        return SDFKeywords.MSD.getValue();
    }

    // returns optional requirement to use a codePage run time override
    public String getCharSet()
    {
        return SDFKeywords.CHARSET.getValue();
    }

    //--------------------------------------------------------------
    // Builds an AllocInfo Object from the ALLOC option, or null if
    // it is not set
    //--------------------------------------------------------------
    public AllocInfo getAllocInfo(int lvl) throws OptionException
    {
        String allocKeys = SDFKeywords.ALLOC.getValue();
        AllocInfo ai = null;

        if (allocKeys != null)
        {
            // AllocInfo may throw OptionException for bad ALLOC text, and that propagates to the
            // caller.
            ai = new AllocInfo(lvl, allocKeys);
        }
        return ai;
    }

    //--------------------------------------------------------------
    // Indicates whether messages should be kept (-keep)
    //--------------------------------------------------------------
    public boolean isKeepMessages()
    {
        boolean valBool = false;

        if (SDFKeywords.KEEP.getIntValue() == 1)
        {
            valBool = true;
        }

        return valBool;
    }

    //--------------------------------------------------------------
    // Custom Handler name given as -format ext://name, or null
    //--------------------------------------------------------------
    public String getCustomHandler()
    {
        return strCustomerFileHandlerName;
    }

    //--------------------------------------------------------------
    // Returns the TemplateInfo Object built according to the 
    // definition file passed in via -template
    //--------------------------------------------------------------
    public TemplateInfo getTemplateInfo()
    {
        // The cast relies on parseCmdLine storing a TemplateInfo for -template.
        return (TemplateInfo) SDFKeywords.TEMPLATE.getObjValue();
    }

    //--------------------------------------------------------------
    // Returns whether the progess of an long export job should be output
    //--------------------------------------------------------------
    public boolean showProgress()
    {
        boolean valBool = false;

        if (SDFKeywords.PROGRESS.getIntValue() == 1)
        {
            valBool = true;
        }

        return valBool;
    }

    //--------------------------------------------------------------
    // Returns the name of the definition set - or null if not set
    //--------------------------------------------------------------
    public String getDefinitionSet()
    {
        return SDFKeywords.DEFSET.getValue();
    }

    //--------------------------------------------------------------
    // Returns the object that defines what constitutes a business 
    // grouping
    //--------------------------------------------------------------
    public BusinessGroupID getBusinessGrp()
    {
        return (BusinessGroupID) SDFKeywords.BGRP.getObjValue();
    }

}
