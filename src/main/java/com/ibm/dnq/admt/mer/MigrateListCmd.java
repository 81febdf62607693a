/*
 * Lists stored messages and templates whose definition set still needs migration, writing one CSV
 * row for each match. When a help option is given, execute skips all work and prints usage.
 * Otherwise initConfig resolves the output file and loads the XML domain configuration, and
 * getConnection opens a read-only connection with autocommit off. buildSqlStatements then prepares
 * the paged query on that connection, and performMigrateList walks the pages and writes the CSV.
 * The steps must run in this order because the query is prepared on the con field and the domain
 * lookup is built from mapInternalConfig, which initConfig fills; failures set exitCode, 8 for a
 * missing output file and 12 for most others.
 */
package com.ibm.dnq.admt.mer;

import com.ibm.dnp.admt.AdmToolCmdBase;
import com.ibm.dnp.admt.AdmToolCmdDesc;
import com.ibm.dnp.admt.AdmToolCmdEnv;
import com.ibm.dnp.admt.common.ArgumentDesc;
import com.ibm.dnp.admt.common.CLIArguments;
import com.ibm.dnp.admt.common.CSVWriter;
import com.ibm.dnp.admt.common.CommonUtils;
import com.ibm.dnp.admt.common.ComponentFlags;
import com.ibm.dnp.admt.common.Domain;
import com.ibm.dnp.admt.common.DomainLookupImpl;
import com.ibm.dnp.admt.common.JDBCUtils;
import com.ibm.dnp.admt.common.StatementBuilder;
import com.ibm.dnp.admt.common.Utils;
import com.ibm.dnp.admt.common.WBIFNAttributes;
import com.ibm.dnp.admt.common.WbifnException;
import com.ibm.dnp.admt.common.XmlConfigParser;
import com.ibm.dnp.admt.msg.ComIbmDniFolderHandler;
import com.ibm.dnp.nlsutil.LocException;

import java.io.IOException;
import java.io.InputStream;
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
 * This Migrate list command lists the messages pending migration to new format 
 * 
 */
public class MigrateListCmd extends AdmToolCmdBase 
{ 
    
    /**
     * Messages are read from the bundle in the fixed en_US locale, whatever the platform default
     * is.
     */
    static Locale loc = new Locale( "en", "US");
    static ResourceBundle res = ResourceBundle.getBundle("com.ibm.dnq.admt.mer.AdmMerToolMessages", loc);
    public static final String BUNDLE_NAME = "com.ibm.dnq.admt.mer.nls.AdminMerMessages";

    private static final ClassLoader CLASS_LOADER = AdmMerToolMessages.class.getClassLoader();

    private static final String    CLASS         = MigrateListCmd.class.getName();
    private static final Logger    LOGGER        = Logger.getLogger( CLASS);
    /**
     * Prefix for this command's own properties: the two debug switches and the output file set by
     * initConfig.
     */
    private static final String    DNQ_LIST_PROPERTY_PREFIX     = "dnq.adm.mer.migratelist.";
    /**
     * Prefix handed to MerUtils.initialize together with props and the raw environment properties.
     */
    private static final String    DNQ_MER_PROPERTY_PREFIX     = "dnq.adm.mer.";
    /**
     * Read from the run/data directory under the DNQ_PATH environment variable, and checked
     * against the schema below before it is parsed.
     */
    private static final String    MER_INTERNAL_CONFIG_FILE   = "DnqAdmUtilityConfig.xml";
    /**
     * Loaded as a classpath resource from the root, hence the leading slash.
     */
    private static final String    MER_INTERNAL_CONFIG_FILE_XSD   = "/dnpadm_cfg.xsd";
    /**
     * Long and short option names are both registered; initConfig prefers outputfile over of when
     * both are given.
     */
    private static final  Map<String,ArgumentDesc> MLC_ARG_DESC_MAP  = new HashMap<String,ArgumentDesc>();
    /**
     * Set in execute and then used by buildSqlStatements, which prepares the query on it, and by
     * performMigrateList.
     */
    Connection con = null;
    /**
     * Domain entries parsed from the XML config; null until initConfig succeeds, then passed to
     * DomainLookupImpl.
     */
    private List<Domain> mapInternalConfig = null;
    /**
     * Page size: it is fixed into the SQL text when the statement is built, so each query returns
     * at most this many rows.
     */
    int commitcount = 50;
    
    XmlConfigParser xmlParser = new XmlConfigParser();
    /**
     * True only until the first pass of the paging loop finishes; cleared at the end of every
     * pass.
     */
    boolean firsttime = true;
    static 
    {
        MLC_ARG_DESC_MAP.put( "outputfile",      ArgumentDesc.O_STRING);
        MLC_ARG_DESC_MAP.put( "of",      ArgumentDesc.O_STRING);
        MLC_ARG_DESC_MAP.put( "tracelevel",      ArgumentDesc.O_STRING);
        MLC_ARG_DESC_MAP.put( "tl",      ArgumentDesc.O_STRING);
    }

    /**
     * Components needed for a normal run: JDBC for the message tables and WBIFN for the attributes
     * read in initialize.
     */
    protected final static EnumSet<ComponentFlags> FLAGS;
    static
    {
        FLAGS = EnumSet.noneOf( ComponentFlags.class);
        FLAGS.add( ComponentFlags.JDBC);
        FLAGS.add( ComponentFlags.WBIFN);
    }

    /**
     * Trace component identifier.
     * 
     * @return trace component
     * 
     */
    @Override
    public String getTraceComponent() { return "DNQA"; }
    @Override
    protected String getHelpFilePath() { return "/txt/mer.migratelist.txt"; }

    /**
     * Get additional component flags. This method is responsible for specifying the component flags
     * required by the command. The flags are determined by the presence or absence of help arguments.
     * 
     * @return component flags
     */
    @Override
    public EnumSet<ComponentFlags> getFlags( CLIArguments args)
    {
        // Help requests need neither database nor WBIFN setup, so -h, -help or -? yields an empty
        // set.
        return args.containsKey( "h") || (args.containsKey( "help") || args.containsKey( "?")) ? EnumSet.noneOf( ComponentFlags.class) : FLAGS;
    }

    /**
     * Get known command arguments and argument attributes. This method is responsible for
     * specifying the command arguments to be validated.
     * 
     * @return command arguments descriptor map
     */
    @Override
    public Map<String,ArgumentDesc> getArgDescMap()
    {
        return MLC_ARG_DESC_MAP;
    }

    /**
     * Validate command arguments. This method is responsible for validating the existence and
     * format of the arguments.
     * 
     * @throws WbifnException argument is missing, is unexpected, or has an invalid value
     */
    @Override
    public void validateArguments( CLIArguments args, Map<String,ArgumentDesc> argDescMap)
        throws WbifnException
    {
        // check if user just wants help
        if (args.get( "h") == null && (args.get( "help") == null && args.get( "?") == null))
        {   // no, then check the args as normal
            // Merges the command options into the caller's map before the environment validates
            // the whole set.
            argDescMap.putAll(MLC_ARG_DESC_MAP); // the common options are valid too
            env.validateArguments(args, argDescMap);
            
        }
    }

    /**
     * Initialize.
     */
    @Override
    public void initialize( AdmToolCmdDesc cmdDesc, AdmToolCmdEnv env)
    {
        super.initialize( cmdDesc, env);
        wbifn = env.getWBIFNAttributes();
    }


    /**
     * Execute.
     * 
     * @throws Exception failed to execute
     */
    @Override
    public int execute( CLIArguments args)
        throws Exception
    {
        final String METHOD = "execute";
        LOGGER.entering( CLASS, METHOD, new Object[] {args});
        try {
        // Same help test as in getFlags and validateArguments; a help run only prints usage and
        // returns exit code 0.
        if (args.get( "h") == null && (args.get( "help") == null && args.get( "?") == null))
            {
                initConfig( args);
            
                DataSource    ds  = JDBCUtils.getDataSource2( env.getJDBCAttributes());
                // true makes the connection read-only; getConnection also turns autocommit off, so
                // locks taken by the query last until rollback or close.
                con = getConnection( true, ds);
                CSVWriter csvw;
                try
                {
                    buildSqlStatements();
                    // Installed once the statement is prepared; the hook stays idle until
                    // performMigrateList sets perform.
                    installShutdownHook( con);
                    csvw  = new CSVWriter();
                    csvw.createCSVWriter(mer.getOutputFile());
                }
                catch(Exception e)
                {
                    // Setup failed before listing began, so the connection and any prepared
                    // statement are released here; on the normal path performMigrateList's finally
                    // block does this.
                    JDBCUtils.jdbcCleanup( con, null, sqlListMigrateMsgs);
                    throw e;
                }
                performMigrateList(con, csvw);
                }
          else
                printUsage();
        }
        catch(LocException lx)
        {
            // Raises the exit code to 12 unless an earlier step set a higher one; for example, 8
            // for a missing output file stays 8.
            if(exitCode<=4)
                exitCode=12;
            System.out.println(lx.format(null));
        }
        LOGGER.exiting( CLASS, METHOD, exitCode);
        
        return exitCode;
    }
    
    /**
     * Initialize internal command configuration.
     * 
     * @throws WbifnException
     */
    protected void initConfig( CLIArguments args)
        throws WbifnException
    {   
        final String METHOD = "initConfig";
        LOGGER.entering( CLASS, METHOD);
        // Each debug switch is false unless its property is present and parses as true.
        String val = props.getProperty( DNQ_LIST_PROPERTY_PREFIX + "debug");
        debug = val != null && Boolean.parseBoolean( val);
        val = props.getProperty( DNQ_LIST_PROPERTY_PREFIX + "debug.noEvents");
        debugNoEvents = val != null && Boolean.parseBoolean( val);
        // Example: with -of out.csv and no -outputfile, out.csv is stored under
        // dnq.adm.mer.migratelist.outputFile before MerUtils.initialize receives props.
        String outputfile = args.get( "outputfile");
        if(outputfile == null)
        {
            outputfile = args.get( "of");
        }
        if(outputfile != null)
        {
            props.put( DNQ_LIST_PROPERTY_PREFIX+"outputFile",  outputfile);
        }
        MerUtils.initialize( mer, DNQ_MER_PROPERTY_PREFIX, props, env.getRawProperties());
        // Exit code 8 marks a missing output file and is set before failMissingArgument is called.
        if(mer.getOutputFile() == null)
        {
            exitCode=8;
            CommonUtils.failMissingArgument ("outputfile");
        }
        else
        {   
            // Directory holding the XML domain configuration, taken from the DNQ_PATH environment
            // variable.
            String configpath = System.getenv("DNQ_PATH") + "/run/data/";
            try (InputStream is = this.getClass().getResourceAsStream(MER_INTERNAL_CONFIG_FILE_XSD))
            {
                // The file is parsed only if it passes the schema. Otherwise the run ends with
                // exit code 12.
                if(xmlParser.validateXMLSchema(is, configpath+MER_INTERNAL_CONFIG_FILE))
                {
                    // The parsed domain list later drives the definition-set checks in
                    // performMigrateList.
                    mapInternalConfig = xmlParser.parse(configpath+MER_INTERNAL_CONFIG_FILE);
                }
                else
                {
                    exitCode = 12;
                    // This exception is caught by the handler below, so a schema failure is also
                    // reported with DNQA1000E before it is thrown again.
                    throw new WbifnException(exitCode);
                }
            }
            catch(Exception e) 
            {
                // Config errors are reported and logged, and end the run with exit code 12.
                Utils.displayMessage( res.getString( AdmMerToolMessages.msg.DNQA1000E.name()), configpath + MER_INTERNAL_CONFIG_FILE, e.getMessage());
                String messg1 = Utils.getMessage(res.getString( AdmMerToolMessages.msg.DNQA1000E.name()), configpath + MER_INTERNAL_CONFIG_FILE, e.getMessage());
                LOGGER.logp(Level.SEVERE, CLASS, METHOD , messg1);
                exitCode = 12;
                throw new WbifnException(exitCode);
            }
        }
        LOGGER.exiting( CLASS, METHOD );
    }
    
    protected void installShutdownHook( final Connection con)
    {
       // The hook runs when the JVM shuts down. It acts only while perform is set and the
       // connection is still open, and then rolls back so held locks and uncommitted work are
       // released before closing.
       Runtime.getRuntime().addShutdownHook(new Thread() 
        {
            @Override
            public void run() 
            {
                final String METHOD = "<ShutdownHook>";
                if (con != null && perform) 
                {
                    try 
                    {
                        if ( con.isClosed() == false) 
                        {
                            con.rollback();
                            Utils.displayMessage( res.getString( AdmMerToolMessages.msg.DNQA0026I.name()), "migratelist");
                            if(LOGGER.isLoggable(Level.INFO))
                                LOGGER.logp(Level.INFO, CLASS, METHOD, Utils.getMessage(res.getString(AdmMerToolMessages.msg.DNQA0026I.name()),"migratelist"));
                            con.close();
                        }
                    } 
                    catch (SQLException e) 
                    {
                        // A rollback or close failure is only reported, because a shutdown hook
                        // has no caller to pass it to.
                        Utils.displayMessageErr(res.getString(AdmMerToolMessages.msg.DNQA1003E.name()));
                        LOGGER.logp(Level.SEVERE, CLASS, METHOD, Utils.getMessage(res.getString(AdmMerToolMessages.msg.DNQA1003E.name())));
                    }
                }
            }
        });

    }
    
 protected void buildSqlStatements()
        throws WbifnException
    {
        final String METHOD = "buildSqlStatements";
 
        StatementBuilder    stmt = new StatementBuilder();
        // Calendar from the statement builder, kept for converting timestamps in UTC.
        this.utcCalendar = stmt.getCalendar();
        
        StringBuilder sb;
        // select the next page of routed messages above the last seen message id
        sb = stmt.sql();
        // The LEFT OUTER JOIN keeps messages with no MSGDESC row; their DESCRIPTION column is then
        // null.
        sb.append( "SELECT M.ID, M.STORETIME, M.OU, M.MSGDOMAIN, M.QUEUETYPE, M.MSGTYPE, M.COMIBMDNI, M.PAYLOAD, M.QUEUE, D.DESCRIPTION")
            .append( " FROM ").append( mer.getMsgTableSchema()).append( ".").append( MerDB.Table.MESSAGES.denom()).append( " AS M ")
            .append( " LEFT OUTER JOIN ").append( mer.getMsgTableSchema()).append( ".").append( MerDB.Table.MSGDESC.denom()).append( " AS D ")
            .append( " ON M.").append( MerDB.Messages.ID.denom()).append( " = ")
            .append( " D.").append( MerDB.MsgDesc.MSGID.denom())
            .append( " WHERE ")
            .append( " M.ID > ?");
            // Only messages with routing flag 'A' are listed, and messages typed DNIUNPARSABLE are
            // excluded.
            sb.append(" AND ")
            .append(" M.").append( MerDB.Messages.Routing.denom()).append("='A'")
            .append( " AND ").append( MerDB.Messages.MsgType.denom()).append( " NOT IN('DNIUNPARSABLE')");
            // Ascending ID order plus the M.ID > ? bound gives keyset paging, where each page
            // starts after the last ID seen; with commitcount 50 this appends FETCH FIRST 50 ROWS
            // ONLY.
            sb.append( " ORDER BY M.ID ASC ").append("FETCH FIRST "+commitcount+" ROWS ONLY");
            // Db2 isolation clause: read stability, keeping update locks on the rows read until
            // the transaction ends.
            sb.append( " WITH RS");
            sb.append( " USE AND KEEP UPDATE LOCKS");
		try {
           if (LOGGER.isLoggable( Level.FINE)) 
                LOGGER.logp( Level.FINE, CLASS, METHOD, "[sqlListMigrateMsgs] " + sb.toString());
                // Needs the con field set by execute; prepared once here and reused for every
                // page.
                this.sqlListMigrateMsgs = con.prepareStatement( sb.toString());
                }
		catch(SQLException e) 
             {
                  Utils.displayMessageErr(res.getString( AdmMerToolMessages.msg.DNQA0025E.name()), JDBCUtils.sqlExceptionToHint(e));
                  LOGGER.logp(Level.SEVERE, CLASS, METHOD, Utils.getMessage(res.getString( AdmMerToolMessages.msg.DNQA0025E.name()), JDBCUtils.sqlExceptionToHint(e)));
	          exitCode = 12;
                  throw new WbifnException(exitCode);
			 
             }
        
    }

    /**
     * Get JDBC connection.
     * 
     * @param readOnly true to set connection read-only, otherwise false
     * @param ds the data source
     * @return the connection
     * 
     * @throws WbifnException failed to get connection
     */
    protected Connection getConnection( boolean readOnly, DataSource ds)
        throws WbifnException
    {
        final String METHOD = "getConnection";

        if(LOGGER.isLoggable( Level.FINE))
            LOGGER.logp( Level.FINE, CLASS, METHOD, "data source " + ds);

        try
        {
            // Local variable that shadows the field; execute assigns the returned connection to
            // the field.
            Connection    con = ds.getConnection();

            // Autocommit off keeps the whole listing in one transaction, which the shutdown hook
            // can roll back.
            con.setAutoCommit( false);
            if (readOnly)
            {
                con.setReadOnly( true);
            }

            return con;
        }
        catch(SQLException sqlx)
        {
            Utils.displayMessageErr(res.getString( AdmMerToolMessages.msg.DNQA0025E.name()), JDBCUtils.sqlExceptionToHint(sqlx));
            LOGGER.logp(Level.SEVERE, CLASS, METHOD, Utils.getMessage(res.getString( AdmMerToolMessages.msg.DNQA0025E.name()), JDBCUtils.sqlExceptionToHint(sqlx)));
            exitCode = 12;
            // The thrown exception carries the same text that was displayed and logged.
            WbifnException wbifnex = new WbifnException(exitCode , Utils.getMessage(res.getString( AdmMerToolMessages.msg.DNQA0025E.name()), JDBCUtils.sqlExceptionToHint(sqlx)));
               throw wbifnex;
        }
    }

    /**
     * List the messages and templates pending migration into the CSV output.
     * 
     * @throws WbifnException failed to read the messages
     * @throws LocException 
     */
    @SuppressWarnings("unused")
    protected int performMigrateList( Connection con, CSVWriter csvw)
        throws WbifnException, LocException
    {
        final String METHOD = "performMigrateList";
        LOGGER.entering(CLASS, METHOD);
        int        committed  = 0;
        int        messagecount = 0;
        int        minID = 0;
        int        rowcount = 0;
        int        templatecount = 0;
        // Built once per run, so a single lookup object serves every page.
        DomainLookupImpl dl = new DomainLookupImpl(mapInternalConfig);
        ResultSet rs = null;
        try    
        {   
            // Header is written and flushed before any query, so an empty result still leaves a
            // file containing the header.
            csvw.createHeaderListOutput();
            csvw.flush();
            // From here on, the shutdown hook rolls back and closes the connection if the JVM
            // exits.
            this.perform = true;                     
            while(true)
            {
                // The statement and the current minID go through
                // MerUtils.replacePreparedStatement, and the field takes its result, so the
                // finally cleanup handles the statement actually used. minID starts at 0.
                this.sqlListMigrateMsgs = MerUtils.replacePreparedStatement( this.sqlListMigrateMsgs, minID);
                rs = this.sqlListMigrateMsgs.executeQuery();
                if(rs.next())
                {
                    do
                    {
                        int msgid = rs.getInt(MerDB.Messages.ID.denom());
                        // minID advances on every fetched row, whether it is listed or not; for
                        // example, a page ending at ID 1234 makes the next query ask for IDs above
                        // 1234.
                        minID = msgid;
                        byte[] comibmdni = rs.getBytes(MerDB.Messages.ComIbmDni.denom());
                        String msgdom =  rs.getString(MerDB.Messages.MsgDomain.denom());
                        String olddefset  = dl.lookupActualDefSet(comibmdni);
                        // Only rows whose message domain and definition set, taken from the
                        // ComIbmDni bytes, match an old set in the config are written and counted.
                        if(dl.containsOldDefSetwithCaching(msgdom,olddefset))
                        {
                            rowcount++;
                            Timestamp tst = rs.getTimestamp(MerDB.Messages.StoreTime.denom());
                            String ou = rs.getString(MerDB.Messages.OrgUnit.denom());
                            String queuetype = rs.getString(MerDB.Messages.QueueType.denom());
                            String queue = rs.getString(MerDB.Messages.Queue.denom());
                            String msgtype = rs.getString(MerDB.Messages.MsgType.denom());
                            byte[] desc = rs.getBytes(MerDB.MsgDesc.Description.denom());
                            String description="";
                            // Queue type 'T' marks templates. Messages take their comment from the
                            // ComIbmDni header, while templates take the MSGDESC description,
                            // which stays empty when no MSGDESC row was joined.
                            if(!queuetype.equals("T"))
                            {
                                description= ComIbmDniFolderHandler.lookupCommentInComIbmDniHeader(comibmdni);
                            }
                            else if(desc!=null)
                            {
                                description = Utils.convertHexToString(Utils.getHex(desc));
                            }
                            // Caps the text at 50 characters: a 60-character description becomes
                            // its first 47 characters plus "...", 50 in total.
                            if(description.length()> 50)
                            {   
                                description = description.substring(0,47);
                                description = description +"...";
                            }
                            LOGGER.logp(Level.FINE, CLASS, METHOD, "Description ["+description+"]");
                            if(queuetype.equals("T"))
                            {
                                templatecount++;
                            }
                            else
                            {
                                messagecount++;
                            }
                            // Flushed after every row, so rows written before a failure remain in
                            // the file.
                            csvw.appendListOutput(msgid, ou, queue, queuetype, msgdom, msgtype, Utils.convertsTimestamp(tst), olddefset, description);
                            csvw.flush();
                        }
                    }while(rs.next());
                }
                else
                {
                    // rowcount is reset to 0 after each page, so whenever a query returns no rows
                    // this test holds and the loop ends; apart from an exception, this is the only
                    // way out.
                    if((rowcount == 0 && firsttime ) || rowcount <= commitcount)
                    {
                        // The counts cover only rows written, so DNQA1100I means no message needed
                        // migration.
                        if(messagecount <= 0 && templatecount <= 0 )
                        {
                            Utils.displayMessage( res.getString( AdmMerToolMessages.msg.DNQA1100I.name()));
                        }
                        else
                        {
                            Utils.displayMessage( res.getString( AdmMerToolMessages.msg.DNQA1101I.name()), messagecount);
                            Utils.displayMessage( res.getString( AdmMerToolMessages.msg.DNQA1202I.name()), templatecount);   
                        } 
                        if(LOGGER.isLoggable( Level.INFO))LOGGER.logp(Level.INFO, CLASS, METHOD, Utils.getMessage(res.getString( AdmMerToolMessages.msg.DNQA1101I.name()), messagecount)); 
                        Utils.displayMessage( res.getString( AdmMerToolMessages.msg.DNQA1002I.name()), mer.getOutputFile());
                        String messg = Utils.getMessage(res.getString(AdmMerToolMessages.msg.DNQA1002I.name()),mer.getOutputFile());
                        LOGGER.logp(Level.INFO, CLASS, METHOD, messg);
                        csvw.close();
                        break;
                    }
                }
                firsttime = false;
                // rowcount counts only the matching rows of one page and is cleared before the
                // next query.
                rowcount=0;
            }
        }
        catch(SQLException sqlx)
        {
            Utils.displayMessageErr(res.getString( AdmMerToolMessages.msg.DNQA1004E.name()),"migratelist", String.valueOf(sqlx) );
               String messg = Utils.getMessage(res.getString(AdmMerToolMessages.msg.DNQA1004E.name()), "migratelist", String.valueOf(sqlx));
               LOGGER.logp(Level.INFO, CLASS, METHOD, messg);
            Utils.displayMessageErr(res.getString( AdmMerToolMessages.msg.DNQA0025E.name()), JDBCUtils.sqlExceptionToHint(sqlx));
            LOGGER.logp(Level.SEVERE, CLASS, METHOD, Utils.getMessage(res.getString( AdmMerToolMessages.msg.DNQA0025E.name()), JDBCUtils.sqlExceptionToHint(sqlx)));
            exitCode = 12;
               // SQL errors leave as WbifnException after cleanup, whereas IO errors below only
               // set the exit code and the method returns normally.
               throw new WbifnException(exitCode);

        }
        catch(IOException e)
        {
            Utils.displayMessageErr( res.getString( AdmMerToolMessages.msg.DNQA1001E.name()), mer.getOutputFile(), e.getMessage());
               String messg = Utils.getMessage(res.getString( AdmMerToolMessages.msg.DNQA1001E.name()), mer.getOutputFile(), e.getMessage());
               LOGGER.logp(Level.INFO, CLASS, METHOD, messg);
            exitCode = 12;
        } 
        finally
        {
            // Releases the connection, the last result set and the statement on every path,
            // including the normal end of the loop.
            JDBCUtils.jdbcCleanup( con, rs, sqlListMigrateMsgs);
            // The CSV file is closed on the error paths too; a second close does nothing.
            try
            {
                csvw.close();
            }
            catch(IOException e)
            {
                LOGGER.logp(Level.FINE, CLASS, METHOD, String.valueOf(e));
            }
        }
        LOGGER.exiting(CLASS, METHOD);
        return committed;

    }

    /**
     * Lets a different parser be supplied; it must be set before initConfig, which is where
     * xmlParser is used.
     */
    protected void setXmlParser(XmlConfigParser xmlParser) 
    {
        this.xmlParser = xmlParser;
    }
    
	/*wbifn configuration properties*/
    protected WBIFNAttributes wbifn;

    /** List configuration properties */
    protected MerMigrateListAttributes       mer  = new MerMigrateListAttributes();

    /** debug mode */
    protected boolean                 debug;

    /** no-event debug mode */
    protected boolean                 debugNoEvents;

    /** listing in progress; the shutdown hook rolls back only then */
    protected boolean                 perform = false;

    /** command exit code */
    protected int                     exitCode = 0;

     /** calendar for converting timestamps to UTC */
    protected Calendar                utcCalendar;

    /** SQL:  SQL select prepared statement */
    protected PreparedStatement       sqlListMigrateMsgs;
    
}
