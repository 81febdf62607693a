/*
 * Turns the sort-key values of one result row into a single text and back again, so the row's
 * position under a sort criterion can be carried as a string and later rebuilt as typed SQL
 * parameters. composeBoundary reads the current row of a ResultSet and writes the criterion key,
 * one kind letter per sort column, and then one field per column, all joined by ';'. parseBoundary
 * splits such a text, checks the key, the element count and the kind-letter count, and rebuilds
 * each field as a SqlParam held in a Part with its column and direction. CRITERION_TO_COLUMNS
 * fixes the column list for each criterion, and both methods must walk that list in the same
 * order. String fields pass through escape and unescape so that data can never contain a bare ';'.
 * Any rejected text is reported as an invalid page selection.
 */
package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.use.SafeDateFormat;
import com.ibm.dnq.queue.ListMessagesSortCriteria;
import com.ibm.dnq.queue.ListMessagesSortCriteria.Criterion;
import com.ibm.dnq.queue.ListMessagesSortCriteria.Order;
import com.ibm.dnq.queue.impl.StatementBuilder.SqlParam;
import com.ibm.dnq.util.DnqException;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An instance holds the parsed parts of one boundary, in the order of the criterion's sort
 * columns.
 */
public final class Boundary
{
	private static final String CLS = Boundary.class.getName();
	private static final Logger LOGGER = Logger.getLogger( CLS );

	/**
	 * Each constant pairs a result-set column label with its JDBC type, a kind letter and a
	 * nullable flag. Kind 'N' columns write a null as an empty field, and kind 'S' columns write
	 * it as NULL_ESCAPE. The four OTHER_ constants all read the column SORTKEY and differ only in
	 * type.
	 */
	public static enum SortColumn
	{
		MSGID(	//
						ListMessagesClerk.MainColumns.ID.name(), Types.INTEGER, 'N', false	//
		),
		MSGDOM(	//
						ListMessagesClerk.MainColumns.MSGDOMAIN.name(), Types.VARCHAR, 'S', false	//
		),
		MSGTYPE(	//
							ListMessagesClerk.MainColumns.MSGTYPE.name(), Types.CHAR, 'S', false	//
		),
		LOCADDR(	//
						ListMessagesClerk.MainColumns.LOCALADDRESS.name(), Types.VARCHAR, 'S', false	//
		),
		REMADDR(	//
						ListMessagesClerk.MainColumns.REMOTEADDRESS.name(), Types.VARCHAR, 'S', true	//
		),
		STORETIME(	//
							ListMessagesClerk.MainColumns.STORETIME.name(), Types.TIMESTAMP, 'S', false	//
		),
		OTHER_INTEGER(	//
									"SORTKEY", //
									Types.INTEGER, 'N', true	//
		),
		OTHER_DECIMAL(	//
									"SORTKEY", //
									Types.DECIMAL, 'N', true	//
		),
		OTHER_VARCHAR(	//
									"SORTKEY", //
									Types.VARCHAR, 'S', true	//
		),
		OTHER_DATE(	//
								"SORTKEY", //
									Types.DATE, 'S', true	//
		);

		private final String name;
		private final int sqlt;
		private final char kind;
		private final boolean nulls;

		private SortColumn( String n, int t, char k, boolean z )
		{
			this.name = n;
			this.sqlt = t;
			this.kind = k;
			this.nulls = z;
		}

		public final String getSqlName()
		{
			return this.name;
		}

		public final int getSqlType()
		{
			return this.sqlt;
		}

		public final char getKind()
		{
			return this.kind;
		}

		public final boolean isNullable()
		{
			return this.nulls;
		}
	}

	/**
	 * One decoded field of a boundary: its column, a typed parameter whose value may be null, and
	 * the sort direction taken from the case of its kind letter; the constructor rejects null for
	 * any of the three.
	 */
	public static final class Part
	{
		private final SortColumn sortCol;
		private final SqlParam sqlParam;
		private final Order sortDir;

		public Part( SortColumn col, SqlParam param, Order dir )
		{
			if (col == null)
				throw new NullPointerException( "SortColumn" );
			if (param == null)
				throw new NullPointerException( "SqlParam" );
			if (dir == null)
				throw new NullPointerException( "ListMessagesSortCriteria.Order" );
			this.sortCol = col;
			this.sqlParam = param;
			this.sortDir = dir;
		}

		public final SortColumn getColumn()
		{
			return this.sortCol;
		}

		public final String getColumnName()
		{
			return this.sortCol.getSqlName();
		}

		public final SqlParam getParam()
		{
			return this.sqlParam;
		}

		public final ListMessagesSortCriteria.Order getOrder()
		{
			return this.sortDir;
		}

		/**
		 * parseBoundary builds a null-valued param for an empty 'N' field or a NULL_ESCAPE 'S'
		 * field.
		 */
		public final boolean isNull()
		{
			return ((this.sqlParam.getValue() == null));
		}
	}

	/**
	 * Every list starts with the criterion's own column or columns and ends with MSGID, so rows
	 * that tie on the leading columns still get a fixed order. ISN and OSN share one list, as do
	 * SESSION and AMOUNT. The lists and the map are unmodifiable.
	 */
	public static final Map<Criterion, List<SortColumn>> CRITERION_TO_COLUMNS;
	static
	{
		Map<Criterion, List<SortColumn>> c2c = new EnumMap<Criterion, List<SortColumn>>( Criterion.class );

		Criterion crit = Criterion.MESSAGE_ID;
		List<SortColumn> cols = new ArrayList<SortColumn>( 1 );
		cols.add( SortColumn.MSGID );
		c2c.put( crit, Collections.unmodifiableList( cols ) );

		crit = Criterion.MESSAGE_DOMAIN;
		cols = new ArrayList<SortColumn>( 4 );
		cols.add( SortColumn.MSGDOM );
		cols.add( SortColumn.MSGTYPE );
		cols.add( SortColumn.STORETIME );
		cols.add( SortColumn.MSGID );
		c2c.put( crit, Collections.unmodifiableList( cols ) );

		crit = Criterion.MESSAGE_TYPE;
		cols = new ArrayList<SortColumn>( 3 );
		cols.add( SortColumn.MSGTYPE );
		cols.add( SortColumn.STORETIME );
		cols.add( SortColumn.MSGID );
		c2c.put( crit, Collections.unmodifiableList( cols ) );

		crit = Criterion.LOCAL_ADDRESS;
		cols = new ArrayList<SortColumn>( 4 );
		cols.add( SortColumn.LOCADDR );
		cols.add( SortColumn.REMADDR );
		cols.add( SortColumn.STORETIME );
		cols.add( SortColumn.MSGID );
		c2c.put( crit, Collections.unmodifiableList( cols ) );

		crit = Criterion.REMOTE_ADDRESS;
		cols = new ArrayList<SortColumn>( 4 );
		cols.add( SortColumn.REMADDR );
		cols.add( SortColumn.LOCADDR );
		cols.add( SortColumn.STORETIME );
		cols.add( SortColumn.MSGID );
		c2c.put( crit, Collections.unmodifiableList( cols ) );

		crit = Criterion.STORE_TIME;
		cols = new ArrayList<SortColumn>( 2 );
		cols.add( SortColumn.STORETIME );
		cols.add( SortColumn.MSGID );
		c2c.put( crit, Collections.unmodifiableList( cols ) );

		crit = Criterion.SESSION;
		cols = new ArrayList<SortColumn>( 3 );
		cols.add( SortColumn.OTHER_DECIMAL );
		cols.add( SortColumn.STORETIME );
		cols.add( SortColumn.MSGID );
		c2c.put( crit, Collections.unmodifiableList( cols ) );

		crit = Criterion.ISN;
		cols = new ArrayList<SortColumn>( 3 );
		cols.add( SortColumn.OTHER_INTEGER );
		cols.add( SortColumn.STORETIME );
		cols.add( SortColumn.MSGID );
		c2c.put( crit, Collections.unmodifiableList( cols ) );

		crit = Criterion.OSN;
		cols = new ArrayList<SortColumn>( 3 );
		cols.add( SortColumn.OTHER_INTEGER );
		cols.add( SortColumn.STORETIME );
		cols.add( SortColumn.MSGID );
		c2c.put( crit, Collections.unmodifiableList( cols ) );

		crit = Criterion.AMOUNT;
		cols = new ArrayList<SortColumn>( 3 );
		cols.add( SortColumn.OTHER_DECIMAL );
		cols.add( SortColumn.STORETIME );
		cols.add( SortColumn.MSGID );
		c2c.put( crit, Collections.unmodifiableList( cols ) );

		crit = Criterion.VALUE_DATE;
		cols = new ArrayList<SortColumn>( 3 );
		cols.add( SortColumn.OTHER_DATE );
		cols.add( SortColumn.STORETIME );
		cols.add( SortColumn.MSGID );
		c2c.put( crit, Collections.unmodifiableList( cols ) );

		crit = Criterion.REFERENCE;
		cols = new ArrayList<SortColumn>( 3 );
		cols.add( SortColumn.OTHER_VARCHAR );
		cols.add( SortColumn.STORETIME );
		cols.add( SortColumn.MSGID );
		c2c.put( crit, Collections.unmodifiableList( cols ) );

		CRITERION_TO_COLUMNS = Collections.unmodifiableMap( c2c );
	}

	/**
	 * Returns null for a criterion with no entry; composeBoundary turns that case into an
	 * IllegalStateException.
	 */
	public static final List<SortColumn> getSortColumns( Criterion crit )
	{
		return CRITERION_TO_COLUMNS.get( crit );
	}

	private static final SafeDateFormat DATE_FORMAT;
	static
	{
		try
		{
			// This pattern matches the text java.sql.Date.toString writes in composeBoundary, so
			// DATE fields round-trip. A failure here surfaces as a RuntimeException during class
			// initialization.
			DATE_FORMAT = new SafeDateFormat( "yyyy-MM-dd" );
		}
		catch (Exception x)
		{
			throw new RuntimeException( x );
		}
	}

	private static final Pattern PART_SEPARATOR = Pattern.compile( ";" );
	/**
	 * escape maps '%' to "%%" and ';' to "%,". Escaped text therefore holds no ';', so
	 * PART_SEPARATOR splits only at field borders. Escaped text also never holds "%0", which
	 * leaves that sequence free to mark null.
	 */
	private static final Pattern NEEDS_ESCAPING = Pattern.compile( "[%;]" );
	// marks a null value of a string-like column
	private static final String NULL_ESCAPE = "%0";

	/**
	 * The ResultSet must be positioned on a row that has every column named by the criterion's
	 * sort columns. For example, STORE_TIME ascending yields key;SN;2011-12-13 01:23:45.600;42,
	 * and the same criterion descending yields key;sn;… with the same fields.
	 */
	public static final String composeBoundary( ListMessagesSortCriteria sort, ResultSet rs, Calendar cal )
			throws LocException, SQLException
	{
		if (sort == null)
			throw new NullPointerException( "ListMessagesSortCriteria" );
		if (rs == null)
			throw new NullPointerException( "ResultSet" );
		if (cal == null)
			throw new NullPointerException( "Calendar" );
		Criterion crit = sort.getCriterion();
		boolean desc = (sort.getOrder() == Order.DESCENDING);
		StringBuilder sb = new StringBuilder( 120 );
		sb.append( crit.getKey() ).append( ';' );
		List<SortColumn> cols = getSortColumns( crit );
		if (cols == null)
			throw new IllegalStateException( "unknown criterion " + crit );
		for (SortColumn col : cols)
		{
			char kind = col.getKind();
			// Lower case marks descending; parseBoundary reads the direction back from each letter
			// with isUpperCase.
			if (desc)
				kind = Character.toLowerCase( kind );
			sb.append( kind );
		}
		for (SortColumn col : cols)
		{
			sb.append( ';' );
			int t = col.getSqlType();
			if (t == Types.INTEGER)
			{
				Integer i = rs.getInt( col.getSqlName() );
				// getInt returns 0 for SQL NULL, so wasNull decides. A null leaves the field
				// empty, which parseBoundary reads back as null for an 'N' column.
				if (!rs.wasNull())
					sb.append( i );
			}
			else if (t == Types.DECIMAL)
			{
				BigDecimal d = rs.getBigDecimal( col.getSqlName() );
				if (!rs.wasNull())
				{
					// Stripping zeros makes 12.500 and 12.5 give the same text. Stripping 1200
					// gives 1.2E+3, whose scale is -2, so setScale(0) restores 1200 and toString
					// prints no exponent.
					d = d.stripTrailingZeros();
					if (d.scale() < 0)
						d = d.setScale( 0 );
					sb.append( d );
				}
			}
			else if ((t == Types.CHAR) || (t == Types.VARCHAR))
			{
				String s = rs.getString( col.getSqlName() );
				if (!rs.wasNull())
					sb.append( escape( s ) );
				else
					sb.append( NULL_ESCAPE );
			}
			else if (t == Types.TIMESTAMP)
			{
				Timestamp ts = rs.getTimestamp( col.getSqlName(), cal );
				if (!rs.wasNull())
				{
					// Timestamp.toString drops trailing fraction zeros: 01:23:45.6 is 21
					// characters long, and padding it to the 23-character sample gives
					// 01:23:45.600. A longer text with finer fractions is left unpadded.
					int fulllength = sb.length() + "2011-12-13 01:23:45.678".length(); // $NON-NLS-1$
					sb.append( ts.toString() );
					while (sb.length() < fulllength)
						sb.append( '0' );
				}
				else
					sb.append( NULL_ESCAPE );
			}
			else if (t == Types.DATE)
			{
				Date d = rs.getDate( col.getSqlName(), cal );
				if (!rs.wasNull())
				{
					sb.append( d.toString() );
				}
				else
					sb.append( NULL_ESCAPE );
			}
			else
				throw new IllegalStateException( "unsupported SQL type for column " + col );
		}
		return sb.toString();
	}

	/**
	 * A null text yields null rather than an error. With -1, split keeps trailing empty fields, so
	 * a null numeric column at the end still counts. A criterion with n columns needs n + 2
	 * elements and n kind letters; for example, STORE_TIME needs 4 elements.
	 */
	public static final Boundary parseBoundary( Criterion crit, String bspec ) throws LocException
	{
		if (bspec == null)
			return null;
		if (crit == null)
			throw new NullPointerException( "Criterion" );
		String[] elements = PART_SEPARATOR.split( bspec, -1 );
		if (elements.length < 2)
			throw badBoundary( "less than 2 elements", null, crit, bspec ); //$NON-NLS-1$
		if (!crit.getKey().equals( elements[0] ))
			throw badBoundary( "wrong criterion key '" + elements[0] + "', expected '" + crit.getKey() + "'", null, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					crit, bspec );
		List<SortColumn> cols = getSortColumns( crit );
		if (elements.length != 2 + cols.size())
			throw badBoundary( "wrong number of elements, found " + elements.length + ", expected " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ (2 + cols.size()), null, crit, bspec );
		if (elements[1].length() != cols.size())
			throw badBoundary( "wrong length of kinds '" + elements[1] + "', expected " + cols.size() + " chars", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					null, crit, bspec );

		List<Part> parts = new ArrayList<Part>( cols.size() );
		// pos is incremented before use, so the first column reads its value from elements[2] and
		// its kind letter from index pos - 2 = 0 of elements[1].
		int pos = 1;
		for (SortColumn col : cols)
		{
			pos++;
			// Any character that is not upper case means descending; the letter is not compared
			// with the column's kind.
			Order dir = Character.isUpperCase( elements[1].charAt( pos - 2 ) ) ? Order.ASCENDING : Order.DESCENDING;
			String val = elements[pos];
			SqlParam param = null;
			// An empty 'S' field is not null and becomes an empty string. A NULL_ESCAPE value in
			// an 'N' field is not treated as null and fails the number parse.
			if ((col.getKind() == 'N' && "".equals( val )) || (col.getKind() == 'S' && NULL_ESCAPE.equals( val ))) // $NON-NLS-1$
			{
				param = new SqlParam( null, col.getSqlType() );
			}
			else
			{
				int t = col.getSqlType();
				if (t == Types.INTEGER)
				{
					try
					{
						// Accepts an optional sign; values outside the int range throw
						// NumberFormatException.
						Integer i = new Integer( val );
						param = new SqlParam( i );
					}
					catch (NumberFormatException nfx)
					{
						throw badBoundary( "bad integer value '" + val + "' for column " + col, nfx, crit, bspec ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
				else if (t == Types.DECIMAL)
				{
					try
					{
						BigDecimal d = new BigDecimal( val );
						param = new SqlParam( d );
					}
					catch (NumberFormatException nfx)
					{
						throw badBoundary( "bad decimal value '" + val + "' for column " + col, nfx, crit, bspec ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
				else if ((t == Types.CHAR) || (t == Types.VARCHAR))
				{
					try
					{
						String s = unescape( val );
						param = new SqlParam( s, t );
					}
					catch (RuntimeException rtx)
					{
						throw badBoundary( "bad string '" + val + "' for column " + col, rtx, crit, bspec ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
				else if (t == Types.TIMESTAMP)
				{
					try
					{
						// Timestamp.valueOf expects the yyyy-mm-dd hh:mm:ss[.f…] form that
						// composeBoundary writes, and it throws IllegalArgumentException on
						// anything else.
						Timestamp ts = Timestamp.valueOf( val );
						param = SqlParam.forTimestamp( ts );
					}
					catch (RuntimeException rtx)
					{
						throw badBoundary( "bad timestamp '" + val + "' for column " + col, rtx, crit, bspec ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
				else if (t == Types.DATE)
				{
					try
					{
						java.util.Date d = DATE_FORMAT.parse( val );
						Date sd = StatementBuilder.convertToDate( d );
						param = SqlParam.forDate( sd );
					}
					catch (ParseException px)
					{
						throw badBoundary( "bad date '" + val + "' for column " + col, px, crit, bspec ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
				else
					throw new IllegalStateException( "unsupported SQL type for column " + col );
			}
			Part part = new Part( col, param, dir );
			parts.add( part );
		}
		return new Boundary( crit, parts );
	}

	/**
	 * Logs the detail text at FINE, logs the exception, and logs the criterion with the full text
	 * at SEVERE. It returns the exception instead of throwing it, so callers write throw
	 * badBoundary(…) and the compiler sees each branch end. The exception itself carries only the
	 * generic message and the cause.
	 */
	private static final DnqException badBoundary( String tracetext, Throwable cause, Criterion crit, String bspec )
	{
		final String MTH = "badBoundary"; //$NON-NLS-1$
		if (tracetext != null && LOGGER.isLoggable( Level.FINE ))
			LOGGER.logp( Level.FINE, CLS, MTH, tracetext );
		DnqException dx = new DnqException( QueueMessages.INVALID_PAGE_SELECTION_0, cause );
		LogUtil.log( LOGGER, CLS, MTH, dx );
		LOGGER.logp( Level.SEVERE, CLS, MTH, String.valueOf( crit ) + " \"" + bspec + "\"" ); // $NON-NLS-1$ //$NON-NLS-2$
		return dx;
	}

	/**
	 * For example, "a;b%c" becomes "a%,b%%c". An empty string, or one without '%' or ';', is
	 * returned as the same instance.
	 */
	public static final String escape( String value ) throws NullPointerException, IllegalArgumentException
	{
		if (value == null)
			throw new NullPointerException( "value" );
		if (value.length() < 1)
			return value;
		Matcher m = NEEDS_ESCAPING.matcher( value );
		if (!m.find())
			return value; // no character with special meaning found
		StringBuilder sb = new StringBuilder( value.length() + 20 );
		int pos = 0;
		do
		{
			// Copies the plain text between the previous match and this one; each match is a
			// single character, so pos then steps past it.
			if (m.start() > pos)
			{
				sb.append( value, pos, m.start() );
				pos = m.start();
			}
			switch (value.charAt( pos ))
			{
				case '%':
					sb.append( "%%" ); //$NON-NLS-1$
					break;
				case ';':
					sb.append( "%," ); //$NON-NLS-1$
					break;
				default:
					throw new IllegalStateException( "invalid character matched: '" + value.charAt( m.start() ) + "'" ); // $NON-NLS-1$ //$NON-NLS-2$
			}
			pos++;
		}
		while (m.find());
		if (pos < value.length())
			sb.append( value, pos, value.length() );
		return sb.toString();
	}

	/**
	 * Reverses escape: "a%,b%%c" becomes "a;b%c". A trailing '%' or a '%' followed by any
	 * character other than '%' or ',' throws, and parseBoundary wraps that throw as a bad
	 * boundary. parseBoundary checks for NULL_ESCAPE before calling this method.
	 */
	public static final String unescape( String value ) throws NullPointerException, IllegalArgumentException
	{
		if (value == null)
			throw new NullPointerException( "value" );
		int pos = value.indexOf( '%' );
		if (pos < 0)
			return value; // no escape character found
		StringBuilder result = new StringBuilder( value.length() );
		if (pos > 0) // copy and skip leading part without % 
			result.append( value, 0, pos );
		for (; pos < value.length(); pos++)
		{
			char c = value.charAt( pos );
			if (c != '%')
			{
				result.append( c );
			}
			else
			{
				if (pos + 1 >= value.length())
					throw new IllegalArgumentException( "ends with escape character: '" + value + "'" ); // $NON-NLS-1$ //$NON-NLS-2$
				switch (value.charAt( pos + 1 ))
				{
					case '%':
						result.append( '%' );
						break;
					case ',':
						result.append( ';' );
						break;
					default:
						throw new IllegalArgumentException( "invalid escape sequence '%" + value.charAt( pos + 1 ) //$NON-NLS-1$
								+ "' in: '" + value + "'" ); //$NON-NLS-1$ //$NON-NLS-2$ 
				}
				pos++; // skip character after %
			}
		}
		return result.toString();
	}

	protected Criterion sortCriterion;
	protected List<Part> boundaryParts;

	/**
	 * Rejects a null or empty list and any null element. The list is stored without copying;
	 * parseBoundary passes in a fresh list of its own.
	 */
	protected Boundary( Criterion crit, List<Part> parts )
	{
		if (crit == null)
			throw new NullPointerException( "Criterion" );
		if (parts == null)
			throw new NullPointerException( "List of Part" );
		if (parts.isEmpty())
			throw new IllegalArgumentException( "empty List of Part" );
		for (int i = 0; i < parts.size(); i++)
			if (parts.get( i ) == null)
				throw new NullPointerException( "Part[" + i + "]" );
		this.sortCriterion = crit;
		this.boundaryParts = parts;
	}

	public final Criterion getCriterion()
	{
		return this.sortCriterion;
	}

	public final int size()
	{
		return this.boundaryParts.size();
	}

	/**
	 * Index i matches position i in getSortColumns of the criterion; an index out of range throws
	 * from the list.
	 */
	public final Part getPart( int i )
	{
		return this.boundaryParts.get( i );
	}
}
