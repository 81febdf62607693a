package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.queue.impl.db2.DbHandler;
import com.ibm.dnq.queue.util.jdbc.SimpleBlob;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.util.DnqException;
import com.ibm.dnq.util.DnqRuntimeException;

import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ClerkBase {

	public static final String LOB_ENCODING = "UTF8"; // $NON-NLS-1$

	/**
	 * Logs and returns the wrapped exception instead of throwing it, so callers write "throw
	 * logDbAccErr(...)".
	 */
	public static final LocException logDbAccErr(Logger log, String cls, String mth, SQLException e)
	{
		DnqException dx = new DnqException( QueueMessages.DATABASE_ACCESS_ERROR_0, e );
		LogUtil.log(log, cls, mth, dx);
		return dx;
	}

	/**
	 * Like logDbAccErr, this returns the logged exception for the caller to throw, with the
	 * encoding name as message argument.
	 */
	public static final LocException logUnEncErr(Logger log, String cls, String mth, String enc, UnsupportedEncodingException e)
	{
		DnqException dx = new DnqException( QueueMessages.UNSUPPORTED_ENCODING_1, new Object[]{enc}, e );
		LogUtil.log(log, cls, mth, dx);
		return dx;
	}
	
	/**
	 * Closes JDBC resources in argument order, so pass a ResultSet before its Statement and the
	 * Statement before its Connection. Null arguments are skipped. An SQLException is logged and
	 * the remaining arguments are still closed. An argument of any other type throws
	 * IllegalArgumentException and leaves the rest unclosed.
	 */
	public static final void cleanup( Object...args ) throws IllegalArgumentException
	{
		if (args == null || args.length < 1) return;
		final String MTH = "cleanup"; //$NON-NLS-1$
		for (int i=0; i<args.length; i++)
		{
			try
			{
				if (args[i] == null)
				{
					// nothing to close
				}
				else if (args[i] instanceof ResultSet)
				{
					ResultSet rs = (ResultSet)args[i];
					rs.close();
				}
				else if (args[i] instanceof Statement)
				{
					Statement st = (Statement)args[i]; 
					st.close();
				}
				else if (args[i] instanceof Connection)
				{
					Connection conn = (Connection)args[i];
					// A Connection that is already closed is left alone.
					if (!conn.isClosed())
						conn.close();
				}
				else
				{
					// programming error: unsupported argument type
					IllegalArgumentException iax = new IllegalArgumentException(args[i].getClass().getName());
					LOGGER.logp( Level.SEVERE, CLS, MTH, "#" + i, iax ); // $NON-NLS-1$
					throw iax;
				}
			}
			catch (SQLException sqlx)
			{
				LOGGER.logp(Level.SEVERE, CLS, MTH, "#" + i + "=" + args[i], sqlx ); // $NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/** converts a string into a BLOB.
	 * The string is encoded into a UTF8 byte array.
	 * @param content the input data.  A null string generates a null BLOB.
	 * @return a BLOB object or null if content was null. 
	 */
	public static Blob str2blob( String content )
	{
		Blob result = null;
		if (content != null)
		{
			try
			{
				byte[] buf = content.getBytes( LOB_ENCODING );
				result = new SimpleBlob( buf );
			}
			catch (UnsupportedEncodingException e)
			{
				// That should never happen because we only use standard encodings
				DnqRuntimeException drx = new DnqRuntimeException( QueueMessages.UNSUPPORTED_ENCODING_1, new Object[]{LOB_ENCODING }, e );
				LogUtil.log(LOGGER, CLS, "str2blob", drx);
				throw drx;
			}
		}
		return result;
	}

	/** converts BLOB data into a string.
	 * The byte array is decoded as UTF8.
	 * @param rawdata the input BLOB data.  Null generates a null string.
	 * @return an Unicode string or null if rawdata was null. 
	 */
	public static String blob2str( byte[] rawdata )
	{
		String result = null;
		if (rawdata != null)
		{
			try
			{
				result = new String( rawdata, LOB_ENCODING );
			}
			catch (UnsupportedEncodingException e)
			{
				// That should never happen because we only use standard encodings
				DnqRuntimeException drx = new DnqRuntimeException( QueueMessages.UNSUPPORTED_ENCODING_1, new Object[]{LOB_ENCODING }, e );
				LogUtil.log(LOGGER, CLS, "blob2str", drx);
				throw drx;
			}
		}
		return result;
	}

	/** the organizational unit of the MER Schema */
	protected final OrgUnitMO organizationalUnit;

	/** This instance provides security filter check functions. */
	protected final QueueSecFilter queSecurityFilter;

	/** The live user identity. */
	protected final QcLiveUserIdent liveUserIdentity;

	/** The relevant schema for SQL statements. */
	protected final String merSchema;
	
	/**
	 * @param oumo	MER schema organizational unit object
	 * @param qsf	queue security filter
	 * @param luid	live user identity
	 */
	public ClerkBase( OrgUnitMO oumo, QueueSecFilter qsf, QcLiveUserIdent luid )
	{
		if (oumo == null)
			throw new NullPointerException( "OrgUnitMO" ); //$NON-NLS-1$
		if (qsf == null)
			throw new NullPointerException( "QueueSecFilter" ); //$NON-NLS-1$
		if (luid == null)
			throw new NullPointerException( "QcLiveUserIdent" ); //$NON-NLS-1$

		// The org unit is stored in normalized form. The schema is read once here, so an instance
		// keeps the schema it was built with.
		this.organizationalUnit = ModelBuilder.MO.normalMO( oumo );
		this.queSecurityFilter = qsf;
		this.liveUserIdentity = luid;
		this.merSchema = DbHandler.getSchema();

	}

	/**
	 * Checks that everything this clerk needs has been provided.
	 * @throws IllegalStateException naming what is missing
	 */
	public abstract void assertReady() throws IllegalStateException;

	/**
	 * Both stay null until provideQueue is called.
	 */
	protected QueueMO queueMO;
	protected QueueID queueID;

	public void provideQueue( QueueMO quemo)
	{
		// queueID is taken from the normalized object, so both fields describe the same queue.
		this.queueMO = ModelBuilder.MO.normalMO( quemo );
		this.queueID = this.queueMO.getID();
	}
	
	private static final String CLS = ClerkBase.class.getName();
	private static final Logger LOGGER = Logger.getLogger( CLS );
}
