package com.ibm.dnp.admt.common;

import com.ibm.db2.jcc.DB2SimpleDataSource;
import com.ibm.dnp.admt.AdminToolMessages;
import com.ibm.dnp.nlsutil.LocException;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * JDBC-related utilities.<br>
 * 
 */

public class JDBCUtils
{
    static Locale loc = new Locale("en", "US");
    /**
     * The bundle is always looked up for en_US and is loaded once at class initialization, so a
     * missing bundle fails class loading.
     */
    static ResourceBundle res = ResourceBundle.getBundle("com.ibm.dnp.admt.AdminToolMessages", loc);
    private static final String sourceClass = JDBCUtils.class.getName();    
    private static final Logger logger = Logger.getLogger(sourceClass);    
    /**
     * Holds one cached connection per thread, which stays open until doneDBConnection is called on
     * that same thread.
     */
    private static final ThreadLocal<Connection> connections = new ThreadLocal<Connection>();    
    private static DataSource junitDataSource;
    private static Reporting fileLogger; // optional reporter that also receives the connection cleanup messages
    
    private JDBCUtils()
    {
    }
    
    /**
     * Converts a {@code SQLException} into a common user experience for
     * the text displayed for that exception.  The resulting value
     * can be logged or thrown.
     * 
     * @param sqlEx
     * 		the exception.
     * @return
     * 		the message to use for {@code sqlEx}.
     */
    public static final String sqlExceptionToHint(SQLException sqlEx)
    {
    	StringBuilder sb = new StringBuilder();
    	String msg;
    	
    	msg = sqlEx.getMessage();
    	if (msg == null)
    		msg = sqlEx.getClass().getName();
    	
    	sb.append(msg);
    	// The code and state are added only when the message lacks them. For example, "Table not
    	// found" with -204 and "42704" becomes "Table not found; SQLCODE=-204; SQLSTATE=42704".
    	if (!msg.contains("SQLCODE"))
    	{
    		sb.append("; SQLCODE=");
    		sb.append(sqlEx.getErrorCode());
    	}
    	
    	if (!msg.contains("SQLSTATE"))
    	{
    		sb.append("; SQLSTATE=");
    		sb.append(sqlEx.getSQLState());
    	}
    	
    	// Only the immediate cause is added; deeper causes are not walked.
    	Throwable cause = sqlEx.getCause();
    	if (cause != null)
    	{
    		msg = cause.getMessage();
    		if (msg == null)
    			msg = cause.getClass().getName();
    		
    		sb.append("; Cause=");
    		sb.append(msg);
    	}
      
    	return sb.toString();
    }

    /**
     * JDBC configuration file initialization method.
     * 
     */
    public static final void initialize(JDBCAttributes jdbc, String keyPrefix, Properties props, Properties rawProps) throws WbifnException
    {
        String sourceMethod = "initialize";
    	logger.entering(sourceClass, sourceMethod);
        // key and value track the last numeric property read, so the catch block can name the one
        // that failed to parse.
        String key = null;
        String value = null;
    	try
        {
        	jdbc.setDriverClassName(props.getProperty(keyPrefix + "driverClass"));
        	jdbc.setServer(props.getProperty(keyPrefix + "server"));
        	key = keyPrefix + "port";
        	value = props.getProperty(key);
			// -1 marks the port as unset, and validate relies on it to demand a port when a server
			// is given.
			jdbc.setPort(value, -1);
        	jdbc.setDatabase(props.getProperty(keyPrefix + "database"));
        	jdbc.setSsid(props.getProperty(keyPrefix + "ssid"));
        	jdbc.setAuthorization(props.getProperty(keyPrefix + "authorization"), true);
        	jdbc.setUserID(props.getProperty(keyPrefix + "userID"));
        	// The password is only read when a user ID is configured. Without one, the password
        	// keeps its previous value.
        	if (jdbc.getUserID() != null)
        		jdbc.setPassword(props.getProperty(keyPrefix + "password"));
        	key = keyPrefix + "driverType";
        	value = props.getProperty(key);
			jdbc.setDriverType(value, 4);
        	key = keyPrefix + "loginTimeout";
        	value = props.getProperty(key);
			// -1 for login timeout and trace level means the data source default is kept, because
			// createDataSource skips negative values.
			jdbc.setLoginTimeout(value, -1);
        	jdbc.setSubprotocol(props.getProperty(keyPrefix + "subprotocol"));
        	jdbc.setDescription(props.getProperty(keyPrefix + "description"));
        	key = keyPrefix + "trace.level";
        	value = props.getProperty(key);
			jdbc.setTraceLevel(value, -1);
        	jdbc.setTraceFilePath(props.getProperty(keyPrefix + "trace.filePath"));
        } 
    	catch (NumberFormatException exception)
        {			
			CommonUtils.failInvalidProperty(key, value, rawProps);
		}
        finally
        {
            logger.exiting(sourceClass, sourceMethod);
        }
    }    

    /**
     * JDBC configuration file validation method.
     * 
     * @param rawProps
     * 		the {@code Properties} for which the fault should refer.
     */
    public static final void validate(JDBCAttributes jdbc, String keyPrefix, Properties rawProps) throws WbifnException
    {    	
    	// Must run after initialize, since it tests the -1 port sentinel set there. A port is
    	// required only when a server is named, and driver type 2 needs an ssid only when os.arch
    	// reports os390.
    	if (jdbc.getServer() != null && jdbc.getPort() == -1)
    	{
    		System.out.println("server=["+jdbc.getServer() + "]");
    		System.out.println("port=["+jdbc.getPort() + "]");            
    		CommonUtils.failMissingProperty(keyPrefix + "port", rawProps);
    	}    
    	
    	if (jdbc.getDatabase() == null)
    		CommonUtils.failMissingProperty(keyPrefix + "database", rawProps);
    	
    	if ((jdbc.getDriverType() == 2) && (jdbc.getSsid() == null) && "os390".equals(System.getProperty("os.arch")))
    		CommonUtils.failMissingProperty(keyPrefix + "ssid", rawProps);
    }

    /**
     * Obtains a database connection for the current thread.
     * 
     * @param jdbc
     * 		the {@code JDBCAttributes} that define how to connect
     * 		to the database.
     * @return
     * 		the connection to use for the current thread.
     */
    public static final Connection getDBConnection(JDBCAttributes jdbc) throws Exception
	{
        String sourceMethod = "initDB2Connection";
    	logger.entering(sourceClass, sourceMethod);
        // A connection already cached for this thread is returned as is, whatever jdbc now holds.
        Connection con = connections.get();        
        Properties prop = new Properties();
        prop.setProperty("db2.jcc.sendCharInputsUTF8", "1");
        if (con == null)
        {
        	try
            {
                Class.forName(jdbc.getDriverClassName());
				boolean fAutoCommit = true;
            
                // Without a subprotocol the connection comes from a DB2 data source; with one, a
                // JDBC URL is built for DriverManager.
                if (jdbc.getSubprotocol() == null)
                {
                	DataSource ds = DB2.createDataSource(jdbc);
                	if (jdbc.isAuthorization())
                		con = ds.getConnection(jdbc.getUserID(), jdbc.getPassword());
                	else
                		con = ds.getConnection();
                }
                else
                {
	                String fullDatabaseName;
	                if (jdbc.getServer() != null)
	                	fullDatabaseName = "//" + jdbc.getServer() + ":" + Integer.toString(jdbc.getPort()) + "/" + jdbc.getDatabase();
	                else
	                	fullDatabaseName = jdbc.getDatabase();
	            
	                String url = "jdbc:" + jdbc.getSubprotocol() + ":" + fullDatabaseName;
	                Driver driver = DriverManager.getDriver(url);
	                logger.log(Level.INFO, "[db]DbConnection driver: " + driver.toString()
		                                   + " (Version "
		                                   + driver.getMajorVersion()
		                                   + "."
		                                   + driver.getMinorVersion()
		                                   + ")");
	                logger.log(Level.INFO, "[db]DbConnection URL: " + url);
					if (jdbc.isAuthorization())
						con = DriverManager.getConnection(url, jdbc.getUserID(), jdbc.getPassword());
					else
						con = DriverManager.getConnection(url, prop);
				}
                
                logger.log(Level.FINER, "Auto commit=" + Boolean.toString(fAutoCommit));
                
                con.setAutoCommit(fAutoCommit);
                                
                // The connection is cached only after auto-commit is set, so a connection whose
                // setup threw is never reused.
                connections.set(con);
            }
            catch (SQLException sqlException)
            {
            	throw sqlException;
            }
            catch (ClassNotFoundException cnfException)
            {
                throw cnfException;
            }
        }
        
        logger.exiting(sourceClass, sourceMethod);
        return con;
	}
	
    /**
     * Closes the connection obtained through getDBConnection
     * for the current thread (if any).
     * 
     * @param jdbc
     * 		the {@code JDBCAttributes} that define the configuration.
     */
	public static final void doneDBConnection(JDBCAttributes jdbc) throws LocException
	{
        Connection con = connections.get();        
        if (con != null)
        {
            try
            {
            	con.close();
            }
            catch (SQLException sqlx)
            {
				logger.log(Level.WARNING, "[db]SQL exception when closing the connection: " + sqlx.toString());
            }            
        }       
        // Runs even when close failed, so the next getDBConnection on this thread opens a new
        // connection.
        connections.remove();
	}

    /**
     * Get data source object from the configuration file attributes.
     * 
     * @param   jdbc        JDBCAttributes object initialized from a configuration file.
     * @return              a DataSource object
     */
    public static final DataSource getDataSource(JDBCAttributes jdbc) throws WbifnException
    {
        DataSource ds = null;
        
        try
        { 
        	// NoClassDefFoundError arises here when DB2SimpleDataSource cannot be loaded. It is
        	// reported and then turned into a WbifnException.
        	ds = DB2.createDataSource(jdbc);
        	return ds;
        }
        catch(NoClassDefFoundError ncdfe)
        {
            WbifnException wbifnex = new WbifnException();
            
            Utils.displayMessageErr(res.getString(AdminToolMessages.msg.DNPT0016E.name()), ncdfe.toString());
            logger.logp(Level.WARNING, sourceClass, "getDataSource", Utils.getMessage(res.getString(AdminToolMessages.msg.DNPT0016E.name()), ncdfe.toString()));
           
            throw wbifnex;
        }
    }
    
    /**
     * Data source utility functions that are only needed by the {@code DB2}
     * methods in this class.
     * 
     */
    private static final class DB2
    {
    	/**
    	 * Creates a {@code DataSource} implementing the
    	 * attributes defined by {@code jdbc}.
    	 * 
    	 * @param jdbc
    	 * 		the JDBC configuration.
    	 * @return
    	 * 		a {@code DataSource} implementing
    	 * 		the JDBC configuration.
    	 */
        public static final DataSource createDataSource(JDBCAttributes jdbc) 
        {
            DB2SimpleDataSource ds = new DB2SimpleDataSource();
            
            if (jdbc.getServer() != null)
            {
            	ds.setServerName(jdbc.getServer());
            	// WARNING! the port number is on the data source not the server name
            	ds.setPortNumber(jdbc.getPort());
            }
            
            ds.setDatabaseName(jdbc.getDatabase());
            
            if (jdbc.getSsid() != null)
            	ds.setSsid(jdbc.getSsid());                

            // Non-positive driver types, and the -1 sentinels below, leave the DB2SimpleDataSource
            // defaults in place.
            if (jdbc.getDriverType() > 0)
                ds.setDriverType(jdbc.getDriverType());
            
            if (jdbc.getUserID() != null)
            	ds.setUser(jdbc.getUserID());
            
            if (jdbc.getPassword() != null)
            	ds.setPassword(jdbc.getPassword());

            if (jdbc.getLoginTimeout() >= 0)
                ds.setLoginTimeout(jdbc.getLoginTimeout());

            if (jdbc.getDescription() != null)
                ds.setDescription(jdbc.getDescription());
            
            if (jdbc.getTraceLevel() >= 0)
            {
            	// The trace file is set before the level, and only when tracing is enabled by a
            	// non-negative level.
            	if (jdbc.getTraceFilePath() != null)
                    ds.setTraceFile(jdbc.getTraceFilePath());               	
                ds.setTraceLevel(jdbc.getTraceLevel());
            }
			return ds;
        }
    }

    /**
     * Get data source object from the configuration file attributes.
     * Prompt for user and password if necessary.
     * 
     * @param   jdbc			JDBCAttributes object initialized from a configuration file.
     * @return              a DataSource object
     */
    public static final DataSource getDataSource2(JDBCAttributes jdbc) throws WbifnException
    {
    	// A data source installed for unit tests bypasses the configuration and all prompting.
    	if (junitDataSource != null)
    		return junitDataSource;
    	
    	try
    	{
    		if (jdbc.isAuthorization())
    		{
    			// Prompts only for what is missing. The answers are stored back into jdbc, so
    			// later calls do not prompt again unless an entry was empty and stored as null.
    			if ((jdbc.getUserID() == null) || (jdbc.getPassword() == null))
    			{
            		if (jdbc.getUserID() == null)
            		{            			
            			// prompt user to enter UserID
            			jdbc.setUserID(ConsoleUtils.readUser("DB2 user: "));
            		}
            		
            		if (jdbc.getPassword() == null)
            		{
            			// prompt user to enter Password
            			jdbc.setPassword(new String(ConsoleUtils.readPassword("DB2 password: "))); 
            		}
    			}
    		}

    		DataSource ds = getDataSource(jdbc);
    		return ds;
    	}
    	catch(WbifnException wbifnex)
    	{
    		throw wbifnex;
    	}
    }
    
    public static final void jdbcCleanup(Object... args) throws IllegalArgumentException
    {
    	// Null or empty argument lists do nothing, and null elements are skipped.
    	if (args == null || args.length < 1)
    		return;
    	
    	final String MTH = "jdbcCleanup";
    	
    	// Arguments are closed in the order given, so result sets and statements should come
    	// before their connection.
    	for (int i = 0; i < args.length; ++i)
    		try
    		{    			
    			if (args[i] != null)
    			{
    				if (args[i] instanceof ResultSet)
    					((ResultSet)args[i]).close();	    					
    				else if (args[i] instanceof Statement)
    					((Statement)args[i]).close();
    				else if (args[i] instanceof Connection)
    				{
    					Connection conn = (Connection)args[i];
    					if (conn != null && !conn.isClosed())
    					{
	    					// Uncommitted work is rolled back before close when auto-commit is
	    					// off.
	    					if (!conn.getAutoCommit())
    							conn.rollback();	    						
	    					conn.close();
	    				}
    					
    					// This message is logged even when the connection was already closed.
    					logger.logp(Level.INFO, sourceClass, MTH, Utils.getMessage(AdminToolMessages.msg.DNPT0024I.name() + " " + res.getString(AdminToolMessages.msg.DNPT0024I.name())));
		    			if (fileLogger != null)
		    				fileLogger.log(Utils.getMessage(AdminToolMessages.msg.DNPT0024I.name() + " " + res.getString(AdminToolMessages.msg.DNPT0024I.name())));
    				}
    				else
    				{
    					// An unsupported type stops the loop, so later arguments are not closed. A
    					// SQLException, by contrast, is logged and the loop goes on.
    					IllegalArgumentException iax = new IllegalArgumentException(args[i].getClass().getName());
    					logger.logp(Level.SEVERE, sourceClass, MTH, "#" + i, iax);
    					throw iax;
    				}
    			}
	    	}
	    	catch (SQLException sqlx)
	    	{
	    		logger.logp(Level.SEVERE, sourceClass, MTH, "#" + i + "=" + args[i], sqlx);
	    		if (fileLogger != null)
    				fileLogger.log(Reporting.RLevel.DEFAULT, "#" + i + "=" + args[i], sqlx);    				    			
	    	}
   	}
    
    /**
     * Sets the file reporting object.<br>
     * 
     * @param logger
     * 		the file reporting object.
     */
    public static void setFileLogger(Reporting logger)
    {
    	// Null turns off the extra reporting in jdbcCleanup.
    	fileLogger = logger;
    }
    
    /**
     * Use the {@code DataSource} from unit testing as our {@code DataSource}.
     * 
     * @param ds
     * 		the requested {@code DataSource}.
     */
    public static final void junitSetDataSource(DataSource ds)
    {
    	// Static, so this data source applies to all threads until it is set back to null.
    	JDBCUtils.junitDataSource = ds;
    }

    /**
     * Returns whether we should use the JUnit {@code DataSource}.
     * 
     * @return
     * 		{@code true} if the JUnit {@code DataSource} should be used;
     * 		otherwise {@code false}.
     */
    public static final boolean isJUnitDataSource()
    {
    	return (junitDataSource != null);
    }    
}
