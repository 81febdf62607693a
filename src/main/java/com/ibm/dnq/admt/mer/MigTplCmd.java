/*
 * Reads message rows from the MER messages table in batches and migrates qualifying rows to a new
 * message definition set, recording each outcome in a CSV file. A row qualifies when its current
 * definition set is configured as an old set for its domain in the internal XML configuration.
 * execute drives the run: initConfig merges command-line options into properties and loads that
 * configuration, getConnection opens a non-auto-commit connection, and buildSqlStatements prepares
 * the batch select and per-row update on the field con. performMigTpl then loops over the batches.
 * Successful rows get the new definition set in their header, failed migrations are rewritten as
 * unparsable, and in rehearse mode only the CSV is written. Commits happen at commit-count
 * boundaries and once at the end, and a shutdown hook rolls back uncommitted work if the JVM stops
 * mid-run.
 */
package com.ibm.dnq.admt.mer;

import com.ibm.dnp.admt.AdmToolCmdBase;
import com.ibm.dnp.admt.AdmToolCmdDesc;
import com.ibm.dnp.admt.AdmToolCmdEnv;
import com.ibm.dnp.admt.AdminToolMessages;
import com.ibm.dnp.admt.common.ArgumentDesc;
import com.ibm.dnp.admt.common.CLIArguments;
import com.ibm.dnp.admt.common.CSVWriter;
import com.ibm.dnp.admt.common.CommonUtils;
import com.ibm.dnp.admt.common.ComponentFlags;
import com.ibm.dnp.admt.common.Domain;
import com.ibm.dnp.admt.common.DomainLookupImpl;
import com.ibm.dnp.admt.common.JDBCUtils;
import com.ibm.dnp.admt.common.Utils;
import com.ibm.dnp.admt.common.WBIFNAttributes;
import com.ibm.dnp.admt.common.WbifnException;
import com.ibm.dnp.admt.common.XmlConfigParser;
import com.ibm.dnp.admt.msg.ComIbmDniFolderHandler;
import com.ibm.dnp.admt.msg.MessageMigrateService;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.admt.mer.AdmMerToolMessages.msg;
import com.ibm.dnq.admt.mer.MerDB.Messages;
import com.ibm.dnq.admt.mer.MerDB.MsgDesc;
import com.ibm.dnq.admt.mer.MerDB.Table;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Extends the admin tool command base, which supplies the env and props used below. exitCode
 * collects the run's result: 8 for bad or missing arguments, and 12 for configuration, database,
 * file or header-update failures.
 */
public class MigTplCmd extends AdmToolCmdBase {

    /**
     * Messages are looked up in fixed en_US bundles, so console and log text does not follow the
     * JVM's default locale.
     */
    static Locale loc = new Locale("en", "US");
    static ResourceBundle res =
        ResourceBundle.getBundle("com.ibm.dnq.admt.mer.AdmMerToolMessages", loc);
    static ResourceBundle res2 =
        ResourceBundle.getBundle("com.ibm.dnp.admt.AdminToolMessages", loc);

    // Constants
    public static final String BUNDLE_NAME = "com.ibm.dnq.admt.mer.nls.AdminMerMessages";

    private static final ClassLoader CLASS_LOADER = AdmMerToolMessages.class.getClassLoader();

    private static final String CLASS =
        com.ibm.dnq.admt.mer.MigTplCmd.class.getName();
    private static final Logger
             LOGGER =
             Logger.getLogger(CLASS);

    // Property prefix to look for migtpl specific properties
    private static final String DNQ_MIGRATE_PROPERTY_PREFIX = "dnq.adm.mer.migtpl.";

    // Property prefix to look for MER properties
    private static final String DNQ_MER_PROPERTY_PREFIX = "dnq.adm.mer.";

    /**
     * One charset decodes stored payloads and descriptions into strings and encodes migrated text
     * back to bytes, so the round trip stays in a single encoding.
     */
    private static final String DATABASE_ENCODING = "UTF-8";

    /**
     * Maps each accepted option to its value kind; validateArguments merges it into the common
     * descriptors and getArgDescMap returns it.
     */
    private static final Map<String, ArgumentDesc> MTC_ARG_DESC_MAP = new HashMap<String, ArgumentDesc>();

    static {
        // Each option appears under a long and a short name; initConfig reads the long name first
        // and falls back to the short one, so the long name wins when both are given.
        MTC_ARG_DESC_MAP.put("outputfile", ArgumentDesc.O_STRING);
        MTC_ARG_DESC_MAP.put("of", ArgumentDesc.O_STRING);
        MTC_ARG_DESC_MAP.put("tracelevel", ArgumentDesc.O_STRING);
        MTC_ARG_DESC_MAP.put("tl", ArgumentDesc.O_STRING);
        MTC_ARG_DESC_MAP.put("commitcount", ArgumentDesc.O_INTEGER);
        MTC_ARG_DESC_MAP.put("cc", ArgumentDesc.O_INTEGER);
        // Flag option: initConfig only checks that it is present, and any value turns on rehearse
        // mode.
        MTC_ARG_DESC_MAP.put("rehearse", ArgumentDesc.O_FLAG);
        MTC_ARG_DESC_MAP.put("r", ArgumentDesc.O_FLAG);
    }

    // The service used to migrate a message between definition sets
    private MessageMigrateService messageMigrateService = new MessageMigrateService();
    /**
     * Migration calls go through this factory so setMigFactory can swap in another implementation;
     * the default delegates to messageMigrateService.
     */
    private MigrateFactory migFactory = new MigrateFactory();

    // The FIN message format of the last failed migration
    private static String finMessage = "";

    /**
     * Returns the static finMessage, which every instance shares. It holds the FIN text from the
     * most recent DNIFIN failure handled in performMigTpl, or empty if there was none.
     */
    public String getFinMessageFormat() {
        return finMessage;
    }

    /** xml parser reference */
    XmlConfigParser xmlParser = new XmlConfigParser();

    /**
     * Opened in execute; buildSqlStatements prepares its statements on this field, so it must be
     * set before that call.
     */
    Connection con = null;

    // internal config constants
    private static final String MER_INTERNAL_CONFIG_FILE = "DnqAdmUtilityConfig.xml";
    private static final String MER_INTERNAL_CONFIG_FILE_XSD = "/dnpadm_cfg.xsd";
    /**
     * Domain list parsed from the internal config in initConfig. performMigTpl wraps it in a
     * DomainLookupImpl to map a header's definition set to old and new sets per domain.
     */
    private List<Domain> mapInternalConfig;

    /**
     * Set to false after each batch that returned rows; the final commit block after the batch
     * loop depends on it.
     */
    boolean firsttime = true;

    /**
     * Written as message type and local address of rows whose migration failed. The select
     * excludes this message type, so such rows are not picked up again.
     */
    private static final String DNIUNPARSABLE = "DNIUNPARSABLE";

    // Migration result options
    private static String okResult = "Ok"; // replace DefSet and write CSV with 'Y'
    /**
     * okResult and partialOk are compared with the second element of the migration result to
     * choose the header change, the message type and the CSV flag.
     */
    private static String partialOk = "PartialOk"; // mark message unparsable and write CSV with
                                                    // 'N'

    // Flags
    protected static final EnumSet<ComponentFlags> FLAGS = EnumSet.noneOf(ComponentFlags.class);
    static {
        // Both JDBC and WBIFN resources are requested for normal runs; getFlags returns an empty
        // set for help requests.
        FLAGS.add(ComponentFlags.JDBC);
        FLAGS.add(ComponentFlags.WBIFN);
    }

    /** WBIFN attribute container */
    protected WBIFNAttributes wbifn;
    /** MER attribute container */
    protected MerMigTplAttributes mer = new MerMigTplAttributes();

    /** Debug mode flag. */
    protected boolean debug;
    /** Debug mode flag without events. */
    protected boolean debugNoEvents;
    /** Indication of (eventual) actual table updates. */
    protected boolean perform = false;
    protected Timestamp listStartTime;
    protected Timestamp listPeriodCutoff;
    protected int exitCode = 0; // default is to return 0
    /** Contains a calendar instance for dates/time in UTC format */
    protected Calendar utcCalendar;
    /**
     * Prepared in buildSqlStatements and rebound per batch or per row through MerUtils. Both are
     * released in performMigTpl's finally block, or in execute when setup fails.
     */
    protected PreparedStatement sqlUpdateMessageTemplates;
    protected PreparedStatement sqlSelectMessageTemplates;

    /** @see com.ibm.dnp.admt.AdmToolCmd#getTraceComponent() */
    @Override
    public String getTraceComponent() {
        return "DNQA";
    }

    /**
     * @see com.ibm.dnp.admt.AdmToolCmdBase#getHelpFilePath()
     */
    @Override
    protected String getHelpFilePath() {
        return "/txt/mer.migtpl.txt";
    }

    /**
     * @see AdmToolCmd#getFlags(CLIArguments)
     */
    @Override
    public EnumSet<ComponentFlags> getFlags(CLIArguments args) {
        // !!! --> We want to prevent the initialization of any resources if
        // we are dealing with a 'help' request; that's why we short-circuit this here.
        return (!args.containsKey("h")
                && !args.containsKey("help") && !args
                .containsKey("?")) ? FLAGS : EnumSet
                .noneOf(ComponentFlags.class);
    }

    /** Subclass override. */
    @Override
    public Map<String, ArgumentDesc> getArgDescMap() {
        // Returns the static map itself, so a caller that modifies it changes the descriptors seen
        // by every instance.
        return MTC_ARG_DESC_MAP;
    }

    /**
     * This variation of validation is overridden to cover argument combinations only possible for
     * the MER tool
     * 
     * @see com.ibm.dnp.admt.AdmToolCmdEnv#validateArguments(CLIArguments, Map)
     */
    @Override
    public void validateArguments(CLIArguments args, Map<String, ArgumentDesc> argDescMap)
        throws WbifnException {

        // Validate only if no help option is supplied at cmd line
        if (args.get("h") == null && args.get("help") == null
            && args.get("?") == null)

        {
            // Adds this command's options into the caller's map in place before delegating, so the
            // environment checks common and migtpl options together; help requests skip validation
            // entirely.
            argDescMap.putAll(MTC_ARG_DESC_MAP); // the common options are valid too
            env.validateArguments(args, argDescMap);
        }
    }

    /** Overridden to be able to set some additional attributes. */
    @Override
    public void initialize(AdmToolCmdDesc cmdDesc, AdmToolCmdEnv env) {
        // Runs the base initialization before reading the WBIFN attributes from the supplied
        // environment.
        super.initialize(cmdDesc, env);
        wbifn = env.getWBIFNAttributes();
    }

    /** @see com.ibm.dnp.admt.AdmToolCmd#execute(CLIArguments) */
    @Override
    public int execute(CLIArguments args) throws Exception {
        final String METHOD = "execute";
        LOGGER.entering(CLASS, METHOD, new Object[] {
            args
        });
        try {

            // !!! --> We need to bypass the initialization of any resources
            // if we are dealing with a 'help' request.
            if (args.get("h") == null
                && args.get("help") == null
                && args.get("?") == null) {

                // Must run first. It sets rehearse, commit count and output file and loads the
                // domain config, and getConnection, buildSqlStatements and performMigTpl all read
                // these.
                initConfig(args);

                // Get access to JDBC DataSource
                DataSource ds = JDBCUtils.getDataSource2(env.getJDBCAttributes());

                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, CLASS, METHOD, 
                                "data source " + ds);
                }

                // In rehearse mode the connection is opened read-only, matching that performMigTpl
                // issues no updates or commits then.
                con = getConnection(mer.isRehearse(), ds);

                CSVWriter csvw = new CSVWriter();
                // If statement preparation, hook installation or CSV creation fails, the
                // connection and any prepared statements are cleaned up here before rethrowing.
                // Once performMigTpl starts, its finally block does that cleanup.
                try {
                    // create prepared SQL statements
                    buildSqlStatements();

                    // Registered before any row is touched; the hook stays idle until
                    // performMigTpl sets perform.
                    installShutdownHook(con);

                    // The file name comes from mer, filled by initConfig, and the file is opened
                    // before any row is read.
                    csvw.createCSVWriter(mer.getOutputFile());
                }
                catch (Exception e) {
                    JDBCUtils.jdbcCleanup(con, null, sqlSelectMessageTemplates,
                                          sqlUpdateMessageTemplates);
                    throw e;
                }

                // The returned count of migrated rows is not used here; the caller sees the
                // outcome only through exitCode.
                performMigTpl(con, csvw);

            }
            // Help is requested.
            else {
                // A help request prints usage and returns 0 without reading config or opening a
                // connection.
                printUsage();
            }
        }
        catch (LocException lx) {
            // Sets 12 for a localized error but keeps any code above 4, so an 8 already set for a
            // bad argument is not overwritten.
            if (exitCode <= 4) {
                exitCode = 12;
            }
            System.out.println(lx.format(null));
        }

        LOGGER.exiting(CLASS, METHOD, Integer.valueOf(exitCode));
        // Stays 0 unless some step set exitCode.
        return this.exitCode;
    }

    /** Apply defaults to MER properties, override with values from arguments if present */
    protected void initConfig(CLIArguments args)
        throws WbifnException {
        final String METHOD = "initConfig";
        LOGGER.entering(CLASS, METHOD);
        String outputfile = null;
        String batchCommitCount = null;
        // Read MER properties with appropriate overrides from specific
        // properties with more
        // weight

        // outputfile default is null, so no need to force it

        outputfile = args.get("outputfile");
        // Long option name first, then the short alias.
        if (outputfile == null) {
            outputfile = args.get("of");
        }
        if (outputfile != null) {
            // Command-line values are stored under the migtpl-specific property keys so they are
            // in place when MerUtils.initialize fills mer.
            props.put(DNQ_MIGRATE_PROPERTY_PREFIX + "outputFile", outputfile);
        }

        batchCommitCount = args.get("commitcount");
        if (batchCommitCount == null) {
            batchCommitCount = args.get("cc");
        }
        if (batchCommitCount != null) {
            props.put(DNQ_MIGRATE_PROPERTY_PREFIX + "batchCommitCount",
                batchCommitCount);
        }

        // Fills the mer attribute container from props and the environment's raw properties under
        // the MER prefix. Rehearse, commit count and output file are read from mer after this
        // point.
        MerUtils.initialize(mer, DNQ_MER_PROPERTY_PREFIX, props, env.getRawProperties());
        // A commit count below 1 is rejected with exit code 8. The select fetches commitCount rows
        // per batch and performMigTpl takes rowcount modulo it, which would fail for zero.
        if (mer.getCommitCount() < 1) {
            exitCode = 8;
            CommonUtils.failInvalidArgument("commitcount", batchCommitCount);
        }
        String value = args.get("rehearse");

        if (value == null) {
            value = args.get("r");
        }

        if (value != null) {
            // Only the presence of the flag matters; its value is not examined.
            mer.setRehearse(true);

            // Announces rehearse mode on the console and in the log.
            Utils.displayMessage(res.getString(msg.DNQA1200I.name()));

            String messg10 = Utils.getMessage(res.getString(msg.DNQA1200I.name()));
            LOGGER.logp(Level.INFO, CLASS, METHOD, messg10);

        }
        
        // The output file is required; without it the run ends with exit code 8 before the
        // internal config is read.
        if (mer.getOutputFile() == null) {
            exitCode = 8;
            CommonUtils.failMissingArgument("outputfile");
        }

        else { 
            // The config directory is built from the DNQ_PATH environment variable plus run/data,
            // while the schema is read from the classpath root.
            String configpath = System.getenv("DNQ_PATH") + "/run/data/";
            try (InputStream is = this.getClass().getResourceAsStream(MER_INTERNAL_CONFIG_FILE_XSD)) {
                // The internal config is parsed only if it validates against the schema loaded
                // from the classpath. A failure is reported and ends the run with exit code 12.

                if (xmlParser.validateXMLSchema(is, configpath + MER_INTERNAL_CONFIG_FILE)) {
                    // Parsed only after schema validation succeeds; the result feeds
                    // DomainLookupImpl in performMigTpl.
                    mapInternalConfig = xmlParser.parse(configpath + MER_INTERNAL_CONFIG_FILE);
                }
                else {
                    exitCode = 12;
                    // This exception is caught by the catch below, so a failed validation also
                    // prints DNQA1000E with the config path before the exit-12 exception is
                    // rethrown.
                    throw new WbifnException(exitCode);
                }

            }
            catch (Exception e) {

                // Reports the config path and the cause on the console and as a SEVERE log entry.
                Utils.displayMessage(res.getString(msg.DNQA1000E.name()), configpath + MER_INTERNAL_CONFIG_FILE, e.getMessage());

                String messg10 = Utils.getMessage(res.getString(msg.DNQA1000E.name()), configpath
                + MER_INTERNAL_CONFIG_FILE, e.getMessage());

                LOGGER.logp(Level.SEVERE, CLASS, METHOD, messg10);
                exitCode = 12;
                throw new WbifnException(exitCode);
            }
        }

        LOGGER.exiting(CLASS, METHOD);

    }

    /**
     * Registers a JVM shutdown hook that captures the given connection. It rolls back and closes
     * the connection only if performMigTpl has started and the connection is still open.
     */
    protected void installShutdownHook(final Connection con) {
        // Install a shutdown hook to perform any pending rollback operations
        // in the event of a shutdown.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                final String METHOD = "<ShutdownHook>";
                // Before performMigTpl sets perform, no row has been changed, so there is nothing
                // to roll back.
                if (con == null || !perform) {
                    return;
                }
                try {
                    // A connection already closed by cleanup is left alone.
                    if (!con.isClosed()) {
                        // rollback the transaction
                        con.rollback();
                        Utils.displayMessage(res.getString(msg.DNQA0026I.name()), "migtpl");

                        if (LOGGER.isLoggable(Level.INFO)) {
                            LOGGER.logp(Level.INFO, CLASS, METHOD, Utils.getMessage(res
                            .getString(msg.DNQA0026I.name()), "migtpl"));
                        }
                        con.close();
                    }
                }
                catch (SQLException e) {
                    // A failing rollback or close is reported rather than thrown, since the JVM is
                    // already shutting down.
                    Utils.displayMessageErr(res.getString(msg.DNQA1003E.name()));
                    LOGGER.logp(Level.SEVERE, CLASS, METHOD, 
                                Utils.getMessage(res.getString(msg.DNQA1003E.name())));
                }
            }
        });
    }

    /**
     * Builds two statements: a select that returns the next batch of candidate rows with an ID
     * above a bound parameter, and an update that rewrites one row by ID.
     */
    protected void buildSqlStatements()
        throws WbifnException {
        final String METHOD = "buildSqlStatements";        

        try {
            // Build the select statement
            StringBuilder sb = new StringBuilder();
            // performMigTpl reads these columns back through the Messages and MsgDesc
            // denominations, so the two must stay in step.
            sb.append("SELECT M.ID, M.STORETIME, M.OU, M.MSGDOMAIN, M.QUEUETYPE, M.MSGTYPE, M.COMIBMDNI, M.PAYLOAD, M.QUEUE, M.LOCALADDRESS, D.DESCRIPTION");
               // The left outer join on the message ID keeps rows that have no description; their
               // DESCRIPTION column is then null.
               sb.append(" FROM ").append(mer.getMsgTableSchema()).append(".").append(
                Table.MESSAGES.denom()).append(" AS M ").append(" LEFT OUTER JOIN ")
                .append(mer.getMsgTableSchema()).append(".").append(Table.MSGDESC.denom()).append(
                                " AS D ").append(" ON M.").append(Messages.ID.denom()).append(
                                " = ").append(" D.").append(MsgDesc.MSGID.denom()).append(
                                " WHERE ").append(" M.ID > ?");


        // Restrict the selection to template messages not marked unparsable.
        sb.append(" AND ");
        // Only rows with routing 'A', a message type other than DNIUNPARSABLE and queue type 'T'
        // are candidates. Rows come in ascending ID order, at most commitCount per batch.
        sb.append(" M.").append(Messages.Routing.denom()).append("='A'");
        sb.append(" AND ");
        // Uses the literal rather than the DNIUNPARSABLE constant. Both must name the same value
        // so that rows marked unparsable drop out of later batches.
        sb.append(Messages.MsgType.denom()).append(" NOT IN('DNIUNPARSABLE')");
        sb.append(" AND M.").append(Messages.QueueType.denom()).append("='T'");
        // Order By and Fetch first clause.
        sb.append(" ORDER BY M.ID ASC ").append("FETCH FIRST " + mer.getCommitCount() + " ROWS ONLY");
        // Read stability isolation.
        sb.append(" WITH RS");
        // Hint to isolate the access to records and enable future updates on those rows.
        sb.append(" USE AND KEEP UPDATE LOCKS");
        
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS, METHOD, 
                        "[sqlSelectMessageTemplates] " + sb.toString());
        }
        // Prepared once on con. The batch size is written into the SQL from the commit count, so
        // the count must be final before this call.
        this.sqlSelectMessageTemplates = con.prepareStatement(sb.toString());

            StringBuilder sb2 = new StringBuilder();
            // Parameter order is payload, header, store time, last-change user, message type,
            // local address, then ID. MerUtils.replacePreparedStatementUpdate is called with its
            // arguments in that order.
            sb2.append("UPDATE ").append(mer.getMsgTableSchema()).append(".").append(
                            Table.MESSAGES.denom()).append(" SET ").append(
                            "PAYLOAD").append("=?").append(", COMIBMDNI").append("=?").append(
                            ", STORETIME").append("=?").append(", LASTCHGUSER").append("=?").append(
                            ", MSGTYPE").append("=?").append(", LOCALADDRESS").append("=?").append(
                            " WHERE ").append(
                            Messages.ID.denom()).append("=?");

            // Read stability isolation.
            sb2.append(" WITH RS");
            
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLASS, METHOD, 
                            "[sqlUpdateMessageTemplates] " + sb2.toString());
            }
            this.sqlUpdateMessageTemplates = con.prepareStatement(sb2.toString());
        } 
        catch (SQLException e) {
            Utils.displayMessageErr(res.getString(msg.DNQA0025E.name()), JDBCUtils
                .sqlExceptionToHint(e));
            LOGGER.logp(Level.SEVERE, CLASS, METHOD, 
                        Utils.getMessage(res.getString(msg.DNQA0025E.name()), JDBCUtils.
                        sqlExceptionToHint(e)));
            // A preparation failure ends the run with exit code 12 after printing the SQL hint.
            exitCode = 12;
            WbifnException wbifnex = new WbifnException(exitCode);
            throw wbifnex;
        }
    }

    /**
     * Creates a {@link Connection} from the given data source.
     * 
     * @param readOnly
     *            Whether the JDBC connection is set read-only.
     * @param ds
     *            The data source to connect with.
     * @return Established {@link Connection}
     * @throws WbifnException
     *             When no connection was established.
     */
    protected Connection getConnection(boolean readOnly, DataSource ds)
        throws WbifnException {
        final String METHOD = "getConnection";
       
        try {
            // Auto-commit is off so performMigTpl sets transaction boundaries through explicit
            // commits, and the shutdown hook can roll back whatever is uncommitted.
            Connection con1 = ds.getConnection();
            con1.setAutoCommit(false);
            if (readOnly) {
                con1.setReadOnly(true);
            }
            return con1;
        } 
        catch (SQLException sqlx) {
            Utils.displayMessageErr(res.getString(msg.DNQA0025E.name()), JDBCUtils
                .sqlExceptionToHint(sqlx));
            LOGGER.logp(Level.SEVERE, CLASS, METHOD, Utils.getMessage(res.getString(msg.DNQA0025E.name()),
                JDBCUtils.sqlExceptionToHint(sqlx)));
            // A failure to connect ends the run with exit code 12.
            exitCode = 12;
            WbifnException wbifnex = new WbifnException(exitCode);
            throw wbifnex;
        }
        
    }

    /**
     * Processes batches until the select returns nothing and returns the number of rows migrated
     * with Ok. counter counts every matched row, committed the Ok ones and unparsable the
     * partialOk ones; a row whose migration returned null counts in counter only.
     */
    protected int performMigTpl(Connection con, CSVWriter csvw)
        throws WbifnException, LocException {
        final String METHOD = "performMigtpl";
        int counter = 0;
        int committed = 0;
        int unparsable = 0;
        // Built once per run, so its cached lookups are shared across all batches.
        DomainLookupImpl dl = new DomainLookupImpl(mapInternalConfig);
        ResultSet rs = null;

        try {
            // The header is written and flushed before the first row, so a run with no matches
            // still leaves a file with a header.
            csvw.createHeaderMigrateOutput(); // create CSV header
            csvw.flush();

            // Bound the Min ID for the Select statement.
            int minID = 0;
            // update the counter
            int rowcount = 0;
            // parseException and args carry the last LocException's message and arguments into the
            // unparsable header update for the same row.
            String parseException = "";
            Object[] args = null;

            // From here on, the shutdown hook rolls back on JVM exit.
            this.perform = true;
            // Paging works like this: each round selects up to commitCount rows with an ID above
            // minID, and minID moves to the last ID read. Example with commit count 2 and IDs 5,
            // 7, 9: the first round reads 5 and 7, the second starts after 7 and reads 9, and the
            // third returns nothing and ends the loop.
            do {
                // Bind the new min ID for the next round of select.
                sqlSelectMessageTemplates = MerUtils.replacePreparedStatement(
                    sqlSelectMessageTemplates, minID);


                rs = sqlSelectMessageTemplates.executeQuery();

            // An empty batch ends the outer loop; apart from exceptions this is its only exit.
            if(!rs.next()) {
                break;
            }
                do {
                    // Read the current record from the result set.
                    int msgid = rs.getInt(Messages.ID.denom());
                    // minID advances for every row read, including rows skipped below, so skipped
                    // rows are not fetched again.
                    minID = msgid;
                    byte[] comibmdni = rs.getBytes(Messages.ComIbmDni.denom());

                    String msgdom = rs.getString(Messages.MsgDomain.denom());

                    // The current definition set is taken from the row's header bytes, not from a
                    // column.
                    String olddefset = dl.lookupActualDefSet(comibmdni);

                    // Rows whose domain and current set are not configured as an old set are
                    // skipped without a CSV line.
                    if (dl.containsOldDefSetwithCaching(msgdom, olddefset)) {

                        // rowcount counts matched rows of the current batch only and drives the
                        // commit checks; counter counts across the whole run.
                        rowcount++; // update the counter
                        counter++; // update the total counter

                        // retrieve all the data from the template
                        java.sql.Timestamp tst = rs.getTimestamp(Messages.StoreTime.denom());
                        String ou = rs.getString(Messages.OrgUnit.denom());
                        String queuetype = rs.getString(Messages.QueueType.denom());
                        String queue = rs.getString(Messages.Queue.denom());
                        String msgtype = rs.getString(Messages.MsgType.denom());
                        String localaddress = rs.getString(Messages.LocAddr.denom());
                        byte[] payload = rs.getBytes(Messages.Payload.denom());
                        byte[] desc = rs.getBytes(MsgDesc.Description.denom());
                        String description = "";


                        // Non-template queue types take the description from the header comment,
                        // others from the joined description column. A null column leaves the
                        // description empty.
                        if (!queuetype.equals("T")) {
                            // take the comment from the comibmdni header
                            description = ComIbmDniFolderHandler.lookupCommentInComIbmDniHeader(comibmdni);
                        } 
                        else if(desc != null) {
                            // Decoded with the same UTF-8 charset as the payload.
                            description = new String(desc, DATABASE_ENCODING);

                        }
                        // Long descriptions are cut to 47 characters plus "...", 50 in all. A
                        // 60-character text becomes its first 47 characters and the dots, while a
                        // text of exactly 50 characters is kept whole.
                        if (description.length() > 50) {
                            description = description.substring(0, 47);
                            description = description + "...";
                        }
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.logp(Level.FINE, CLASS, METHOD, 
                                        "Description [" + description + "]");
                        }

                        // /////////////////////////////////////////////////////////////////////////////
                        // perform the migrate
                        // /////////////////////////////////////////////////////////////////////////////

                        String newdefset = dl.lookupNewDefSets(msgdom);
                        
                        if (LOGGER.isLoggable(Level.INFO)) {
                            LOGGER.logp(Level.INFO, CLASS, METHOD, 
                                        "ID = " + msgid + ", MsgDomain = " + msgdom 
                                        + ", MsgType = " + msgtype + ", OldDefSet = " + olddefset
                                        + ", NewDefSet = " + newdefset);
                        }
                        
                        // result[0] holds the migrated text and result[1] the outcome, either
                        // okResult or partialOk.
                        String[] result = new String[2];
                        String message = new String(payload, DATABASE_ENCODING);
                        // A LocException does not skip the row. The template's text is wrapped as
                        // CDATA and marked partialOk, so the row is still rewritten with an
                        // unparsable header and reported with 'N'.
                        try {
                            // Passes both the old set read from the header and the new set looked
                            // up for the domain.
                            result = migFactory.doMigrate(msgid, message, msgdom, olddefset,
                                newdefset);

                        } 
                        catch (LocException locex) {
                            // For the DNIFIN domain, when this template was read under the old
                            // set (only the new set failed), the stored text is its FIN format
                            // from messageMigrateService, also kept in the static finMessage
                            // returned by getFinMessageFormat; else it keeps its own text.
                            if (msgdom.equals("DNIFIN")
                                && !messageMigrateService.getFinMessageFormat().isEmpty()) {
                                message = messageMigrateService.getFinMessageFormat();
                                finMessage = message;
                            }
                            result[0] = XmlConfigParser.createCData(message);
                            result[1] = partialOk;
                            LOGGER.logp(Level.SEVERE, CLASS, METHOD, Utils.getMessage
                            (res.getString(msg.DNQA1205E.name()), msgid, locex.getMessage()));
                            // Kept for the header update below, which records the failure reason
                            // and arguments in the unparsable header.
                            parseException = locex.getMessage();
                            args = locex.getArguments();
                            if (args != null) {
                                // Each argument of the exception is logged on its own line at
                                // SEVERE.
                                for (Object o : args) {
                                    LOGGER.logp(Level.SEVERE, CLASS, METHOD, o.toString());
                                }
                            }
                        }

                        // A null result skips the update and the CSV line, though counter and
                        // rowcount were already incremented for the row.
                        if (result != null) {

                            byte[] newpayload, newComibmdni = null;
                            newpayload = result[0].getBytes(DATABASE_ENCODING);
                            
                            // In a real run one timestamp feeds the header history, the STORETIME
                            // column and the CSV, so all three agree.
                            java.sql.Timestamp now = Utils.getCurrentTimestamp();
                            // The OS user from the user.name system property is recorded as the
                            // history user and in LASTCHGUSER.
                            String user = System.getProperty("user.name");
                            
                            // Header changes are built only for real runs; in rehearse mode
                            // newComibmdni stays null and no update is issued.
                            if (!mer.isRehearse()) {
                                try {
                                    // A history entry with user, UTC time, queue and outcome is
                                    // appended first. The outcome-specific change is then applied
                                    // to the header that results.
                                    newComibmdni =
                                        ComIbmDniFolderHandler.appendHistoryComIbmDniHeader(
                                            comibmdni, user, Utils.convertsTimestampUTC(now),
                                            queuetype, queue, "DNQ",
                                            "ER",
                                            "MGTPLUP", result[1]);

                                    // Ok replaces the definition set with the new one; partialOk
                                    // instead marks the header unparsable with the failure text
                                    // and arguments.
                                    if (result[1].equals(okResult)) {
                                        newComibmdni =
                                            ComIbmDniFolderHandler.replaceDefinitionSet(
                                                                                newComibmdni,
                                                                                newdefset);
                                    } 
                                    else if (result[1].equals(partialOk)) {
                                        newComibmdni =
                                            ComIbmDniFolderHandler.updateComIbmDniHeaderUnparsable(
                                                                                newComibmdni,
                                                                                msgdom,
                                                                                parseException,args);
                                    }
                                    // Logs the final header of each migrated row at INFO.
                                    LOGGER.logp(Level.INFO, CLASS, METHOD,
                                                new String(newComibmdni, DATABASE_ENCODING));
                                } 
                                catch (Exception e) {
                                    // Any header failure ends the run with exit code 12. The
                                    // result set is closed here and the finally block releases the
                                    // rest. No commit is issued on this path, so rows updated
                                    // since the last commit stay uncommitted.
                                    Utils.displayMessage(res.getString(msg.DNQA1209E.name()), 
                                                         e.getMessage());
                                    if(newComibmdni != null) {
                                    LOGGER.logp(Level.SEVERE, CLASS, METHOD,e.getMessage(),
                                                new String(newComibmdni, DATABASE_ENCODING));
                                    }
                                    this.exitCode = 12;
                                    rs.close();
                                    throw new WbifnException(exitCode);
                                }
                            }
                            // write the update statement
                            if (!mer.isRehearse()) {

                                final String newmsgtype;
                                
                                // A failed migration stores DNIUNPARSABLE as both message type and
                                // local address, which also keeps the row out of later batches. Ok
                                // keeps the original type and local address.
                                if (result[1].equals(partialOk)) {
                                    newmsgtype = DNIUNPARSABLE;
                                    localaddress = DNIUNPARSABLE;
                                } 
                                else {
                                    newmsgtype = msgtype;
                                }
                                
                                // Rebinds the update with this row's new payload, header,
                                // timestamp, user, type and local address, then updates the row
                                // inside the open transaction.
                                sqlUpdateMessageTemplates = MerUtils.replacePreparedStatementUpdate(
                                    sqlUpdateMessageTemplates, newpayload, newComibmdni,
                                    now, user, newmsgtype, localaddress, msgid);
                                sqlUpdateMessageTemplates.executeUpdate();
                            }

                            // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
                            // write the csv outputFile
                            // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

                            if (result[1].equals(okResult)) {
                                // The time column differs by mode: real runs write the new UTC
                                // time, rehearsals the row's original store time. The flag is Y
                                // for Ok and N for partialOk.
                                if (!mer.isRehearse()) {
                                    csvw.appendMigrateOutput(msgid, ou, queue, queuetype, msgdom,
                                        msgtype, Utils.convertsTimestampUTC(now), olddefset,
                                        newdefset, description, "Y");
                                } 
                                else {
                                    csvw.appendMigrateOutput(msgid, ou, queue, queuetype, msgdom,
                                        msgtype, Utils.convertsTimestamp(tst), olddefset, newdefset, 
                                        description, "Y");
                                }
                                // committed counts Ok rows in rehearse mode too, even though
                                // nothing is written to the database.
                                committed++;
                            } 
                            else if (result[1].equals(partialOk)) {
                                if (!mer.isRehearse()) {
                                    csvw.appendMigrateOutput(msgid, ou, queue, queuetype, msgdom,
                                        msgtype, Utils.convertsTimestampUTC(now), olddefset,
                                        newdefset, description, "N");
                                } 
                                else {
                                    csvw.appendMigrateOutput(msgid, ou, queue, queuetype, msgdom,
                                        msgtype, Utils.convertsTimestamp(tst), olddefset, newdefset, 
                                        description, "N");
                                }
                                unparsable++;
                            }

                            // write the output if the rowcount is with in the consecutive
                            // commitCount numbers
                            if ((rowcount % mer.getCommitCount() == 0) && 
                                            (!mer.isRehearse())) {
                                // Commits and flushes when rowcount reaches a multiple of the
                                // commit count; rehearse only flushes. A batch holds at most
                                // commitCount rows and rowcount restarts each batch, so this fires
                                // only when every row of a full batch matched. For example, with a
                                // commit count of 100, a commit follows the 100th matched row.
                                con.commit();
                                csvw.flush();
                            } 
                            else if ((rowcount % mer.getCommitCount() == 0) 
                                             && mer.isRehearse()) {
                                csvw.flush();
                            }
                        }

                    }

                } 
                while (rs.next());
                // Reset after each batch that had rows, before the next select.
                firsttime = false;
                rowcount = 0;
            } 
            while (true); // loop until the select returns no more rows


            // When the loop ends rowcount is already zero, so this block runs exactly when at
            // least one batch returned rows. It commits the updates left over from batches that
            // did not hit a commit boundary.
            if ((rowcount != 0) || !firsttime) {

                // A commit happens only when some row matched; rehearse flushes the CSV instead.
                if ((counter > 0) && (!mer.isRehearse())) {
                    con.commit();
                    csvw.flush();
                } 
                else if (mer.isRehearse()) {
                    csvw.flush();
                }
            }

            // final message.
            if (counter > 0) {

                // Real runs and rehearsals report their totals with different message keys; when
                // no row matched, only DNQA1201I is shown.
                if (!mer.isRehearse()) {

                    Utils.displayMessage(res.getString(msg.DNQA1202I.name()), counter);

                    Utils.displayMessage(res.getString(msg.DNQA1203I.name()), committed);

                    Utils.displayMessage(res.getString(msg.DNQA1204I.name()), unparsable);

                } 
                else {

                    Utils.displayMessage(res.getString(msg.DNQA1202I.name()), counter);

                    Utils.displayMessage(res.getString(msg.DNQA1208I.name()), committed);

                    Utils.displayMessage(res.getString(msg.DNQA1207I.name()), unparsable);

                }
            } 
            else {

                Utils.displayMessage(res.getString(msg.DNQA1201I.name()));

            }

            // Names the CSV file on the console and in the log.
            Utils.displayMessage(res.getString(msg.DNQA1002I.name()), mer.getOutputFile());

            String messg = Utils.getMessage( res.getString(msg.DNQA1002I.name()),
                mer.getOutputFile());

            LOGGER.logp(Level.INFO, CLASS, METHOD, messg);

            // Closed here on success; the finally block closes it again.
            csvw.close();

            return committed;

        } 
        catch (UnsupportedEncodingException e) {
            // Must precede the IOException catch because UnsupportedEncodingException is its
            // subclass. Unlike the other failures, this one sets exit code 12 and returns the
            // count instead of throwing.
            Utils.displayMessageErr(res2.getString(AdminToolMessages.msg.DNPT0005E.name()), 
                                    e.getMessage());
            
            String messg = Utils.getMessage(res2.getString(AdminToolMessages.msg.DNPT0005E.name()), 
                                            e.getMessage());
            LOGGER.logp(Level.INFO, CLASS, METHOD, messg);
            exitCode = 12;
            
            return committed;
        } 
        catch (IOException e) {
            
            // A failure writing the output file ends the run with exit code 12.
            Utils.displayMessageErr(res.getString(msg.DNQA1001E.name()), mer.getOutputFile(), 
                                    e.getMessage());
            
            String messg = Utils.getMessage(res.getString(msg.DNQA1001E.name()), 
                                            mer.getOutputFile(), e.getMessage());
            LOGGER.logp(Level.INFO, CLASS, METHOD, messg);
            
            exitCode = 12;
            throw new WbifnException(exitCode);
        } 
        catch (SQLException sqlx) {
            // SQL errors print a generic migtpl error and the SQL hint, then end the run with exit
            // code 12. No commit is issued on this path.
            Utils.displayMessageErr(res.getString(msg.DNQA1004E.name()), "migtpl", 
                                     String.valueOf(sqlx));
            
            String messg = Utils.getMessage(res.getString(msg.DNQA1004E.name()), "migtpl", 
                                            String.valueOf(sqlx));
            
            LOGGER.logp(Level.INFO, CLASS, METHOD, messg);
            Utils.displayMessageErr(res.getString(msg.DNQA0025E.name()), 
                                    JDBCUtils.sqlExceptionToHint(sqlx));
            
            LOGGER.logp(Level.SEVERE, CLASS, METHOD, Utils.getMessage(
                        res.getString(msg.DNQA0025E.name()), JDBCUtils.sqlExceptionToHint(sqlx)));
            
            exitCode = 12;
            throw new WbifnException(exitCode);
        } 
        finally {
            // Runs on every exit from the method and releases the result set, statements and
            // connection through JDBCUtils.
            JDBCUtils.jdbcCleanup(con, rs, sqlSelectMessageTemplates,
                                  sqlUpdateMessageTemplates);
            // The CSV file is closed on the error paths too; a second close does nothing.
            try {
                csvw.close();
            }
            catch (IOException e) {
                // A close failure here is only logged at FINE, so it cannot mask the method's
                // result or exception.
                LOGGER.logp(Level.FINE, CLASS, METHOD, String.valueOf(e));
            }
        }

    }

    // Allows the Factory to be set (for unit testing)
    public void setMigFactory(MigrateFactory migFactory) {
        // Replaces the migration factory, for example with a stub in unit tests.
        this.migFactory = migFactory;
    }

    /*
     * Factory class for calling MessageMigrateService methods, this object can be overridden when
     * unit testing MigTplCmd.
     */
    protected class MigrateFactory {
        /**
         * A non-static inner class, so it reaches the enclosing command's messageMigrateService;
         * subclasses can override doMigrate to return canned results.
         */
        protected String[] doMigrate(int msgid, String message, String msgdomain,
            String oldMsgDefSet, String newMsgDefSet)
            throws WbifnException, LocException {
            
            return
                messageMigrateService.migrateMsg(msgid, message, msgdomain, 
                                                 oldMsgDefSet, newMsgDefSet);
        }
    }

    // Allows the XmlConfigParser to be set (for unit testing)
    protected void setXmlParser(XmlConfigParser xmlParser) {
        // Replaces the parser that initConfig uses for schema validation and parsing.
        this.xmlParser = xmlParser;
    }

}
