/*
 * Stores queue messages in the common DNQE_MESSAGES table, plus one optional per-domain table
 * (FIN, FUNDS or ENI) and a description table, and reads them back into DB_Message objects. Each
 * operation builds its SQL text with the configured schema and runs it through a fresh
 * SqlTemplate. The template's StatementCreator binds the parameters and its ResultSetProcessor
 * maps the rows. Storing and updating require a transaction already bound to the current thread,
 * and the ID generated by the common insert keys the domain and description rows. Browse and
 * search map each common row, run one extra query per message for its domain fields, and then let
 * a MessageSecFilter prune the list. Locking reads LOCKUSER first and then runs a conditional
 * update, so only a free lock or one already held by the same user is taken.
 */
package com.ibm.dnq.queue.impl;

import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.queue.DnqDataAccessErrorException;
import com.ibm.dnq.queue.DnqMessageLockingException;
import com.ibm.dnq.queue.Message;
import com.ibm.dnq.queue.QcMessageLock;
import com.ibm.dnq.queue.Queue;
import com.ibm.dnq.queue.QueueMessages;
import com.ibm.dnq.queue.util.jdbc.DB2DnqMessageKeyHolder;
import com.ibm.dnq.queue.util.jdbc.ResultSetProcessor;
import com.ibm.dnq.queue.util.jdbc.SimpleBlob;
import com.ibm.dnq.queue.util.jdbc.SqlKeyHolder;
import com.ibm.dnq.queue.util.jdbc.SqlTemplate;
import com.ibm.dnq.queue.util.jdbc.StatementCreator;
import com.ibm.dnq.queue.util.jdbc.TransactionStrategy;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.MessageSecFilter;
import com.ibm.dnq.util.DnqRuntimeException;
import com.ibm.dnq.util.RoutingStatus;

import lombok.SneakyThrows;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DB_MessageDao extends DBBasicDao
{
	/**
	 * Carried as a public constant; no code in this class reads it.
	 */
	static public final String COPYRIGHT = "Licensed materials - Property of Example Vendor, 5655-FIN, 5724-D96, (C) Copyright Example Vendor 2002, 2009   All Rights Reserved. Use, duplication or disclosure restricted by contract with Example Vendor.";

	/**
	 * Logger name and the class name passed to LogUtil-style tracing both derive from this value.
	 */
	private static final String CLS = DB_MessageDao.class.getName();

	private static final Logger LOGGER = Logger.getLogger(CLS);

	/**
	 * Schema prefix put in front of every table name in the SQL built below, taken once from the
	 * DataBaseInfo at construction.
	 */
	private final String schema;

	/**
	 * SQL fragment appended after CURRENT TIMESTAMP in the insert and update statements; for DB2
	 * it subtracts the server's time zone offset so STORETIME is written in UTC, and for other
	 * dialects it is empty so the local timestamp is stored.
	 */
	private final String CURRENT_TIMEZONE;;

	/**
	 * Charset used to turn the payload string into the PAYLOAD blob and back in
	 * getPayloadAsString; it must match on both sides or text is garbled.
	 */
	public static final String PAYLOAD_ENCODING = "UTF8";

	/**
	 * Charset for the work folder string kept in the COMIBMDNI blob, used when writing and in
	 * mapAsIncompleteMsg when reading.
	 */
	public static final String WORKFOLDER_ENCODING = "UTF8";

	/**
	 * Charset for the MQ header string in the MQHEADER blob; the numeric MQHEADERENC column is
	 * stored separately and is not tied to this value.
	 */
	public static final String HEADER_ENCODING = "UTF8";

	/**
	 * Maps the stored MSGDOMAIN name to the domain whose extra table must be written or read; a
	 * name matching none of the entries yields null, and callers then skip the domain table
	 * entirely.
	 */
	private enum MessageDomain
	{
		FIN("DNIFIN"), FUNDS("DNIFUNDS"), ENI("DNIENI");

		private String[] names;

		/**
		 * Varargs so one domain could answer to several stored names; each entry currently lists
		 * exactly one.
		 */
		MessageDomain(String ... names)
		{
			this.names = names;
		}

		/**
		 * Scans every name of every domain and keeps the last match, so a name listed under two
		 * domains resolves to the later one; a null name matches nothing because equals is called
		 * on the stored names.
		 */
		public static MessageDomain getDomain(String name)
		{
			MessageDomain result = null;

			MessageDomain[] arr = MessageDomain.values();
			for (MessageDomain domain: arr)
			{
				for (String current: domain.names)
				{
					if (current.equals(name))
					{
						result = domain;
					}
				}
			}

			return result;
		}
	}

	/**
	 * Two-way translation between MessageDirection and the one-character DIRECTION column: SEND is
	 * "S", RECEIVE is "R", and UNKNOWN is SQL NULL.
	 */
	static final class DirectionMapper
	{
		/**
		 * Filled once by the static block and only read afterwards, so concurrent lookups see
		 * fixed contents.
		 */
		private  static final Map<MessageDirection, String> mapDirToChar =  new HashMap<MessageDirection, String>();

		/**
		 * Reverse lookup; a HashMap accepts the null key, which is how a NULL column value reads
		 * back as UNKNOWN, while any other unmapped character yields null.
		 */
		private static final Map<String, MessageDirection> mapCharToDir = new HashMap<String, MessageDirection>();

		static
		{
			map(MessageDirection.SEND, 'S');
			map(MessageDirection.RECEIVE, 'R');
			// Passing null cannot match the char overload, so Java picks the Object overload
			// below, which stores the null mapping in both directions.
			map(MessageDirection.UNKNOWN, null);
		}

		private static void map(MessageDirection dir, char id)
		{
			// Concatenating with an empty string turns the char into a one-character String so
			// both maps key on the same text the column holds.
			mapDirToChar.put(dir, "" + id);
			mapCharToDir.put("" + id, dir);
		}

		/**
		 * The second argument is ignored; this overload always maps the direction to and from
		 * null.
		 */
		private static void map(MessageDirection dir, Object nullable)
		{
			mapDirToChar.put(dir, null);
			mapCharToDir.put(null, dir);
		}

		/**
		 * True for UNKNOWN and for any direction not in the map, and callers then bind SQL NULL
		 * rather than a string.
		 */
		public static boolean isNull(MessageDirection dir)
		{
			return (getChar(dir) == null);
		}

		public static String getChar(MessageDirection dir)
		{
			return mapDirToChar.get(dir);
		}

		public static MessageDirection getDirection(String chr)
		{
			return mapCharToDir.get(chr);
		}
	}

	/**
	 * getInt returns 0 for SQL NULL, so wasNull is checked right after it to tell a stored 0 from
	 * a missing value; for example, a NULL SESSION column gives null here rather than 0.
	 */
	private static Integer getNullableInt(ResultSet rst, String column) throws SQLException
	{
		int value = rst.getInt(column);
		return rst.wasNull() ? null : Integer.valueOf(value);
	}

	/**
	 * Captures the schema and picks the timestamp adjustment once, so every statement this DAO
	 * builds shares them.
	 */
	protected DB_MessageDao(DataBaseInfo dbi, QcLiveUserIdent user)
	{
		super(dbi, user);
		this.schema = dbi.getSchema();
		if (dbi.getDialect() == DB_Dialect.DB2)
		{
			CURRENT_TIMEZONE = "- CURRENT TIMEZONE";
		}
		else
		{
			CURRENT_TIMEZONE = "";
		}
	}

	//store method	
	@SneakyThrows
	public MessageID storeMessage(final DB_Message message, final Queue queue)
			throws DnqDataAccessErrorException
	{
		// Column order here fixes the parameter indexes bound below: STORETIME is computed by the
		// database, so EXTERNALID is parameter 1 and MSGDOMAIN is parameter 18.
		final String SQL_INSERT_MSG_COMMON = "INSERT INTO " + schema + ".DNQE_MESSAGES(" + "STORETIME,"
				+ "EXTERNALID,"
				+ "OU,"
				+ "ROUTINGREQ,"
				+ "MQHEADERENC,"
				+ "MQHEADER,"
				+ "COMIBMDNI,"
				+ "PAYLOAD,"
				+ "MSGTYPE,"
				+ "DIRECTION,"
				+ "QUEUETYPE,"
				+ "LOCKTIME,"
				+ "POSSIBLEDUPLICATE,"
				+ "QUEUE,"
				+ "LOCKUSER,"
				+ "LASTCHGUSER,"
				+ "LOCALADDRESS,"
				+ "REMOTEADDRESS,"
				+ "MSGDOMAIN"
				+ ") values (CURRENT TIMESTAMP " + CURRENT_TIMEZONE + ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		// The FIN, FUNDS and ENI rows reuse the ID generated for the common row as their key, so
		// they can only be inserted after that insert has returned its key.
		final String SQL_INSERT_MSG_FIN = "INSERT INTO " + schema + ".DNQE_ME_DNIFIN("
				+ "ID,"
				+ "VALUEDATE,"
				+ "AMOUNT,"
				+ "CURRENCY,"
				+ "PRIORITY,"
				+ "SESSION,"
				+ "ISN,"
				+ "OSN,"
				+ "APPLREFERENCE"
				+ ") values (?,?,?,?,?,?,?,?,?)";

		final String SQL_INSERT_MSG_FUNDS = "INSERT INTO " + schema + ".DNQE_ME_DNIFUNDS("
				+ "ID,"
				+ "VALUEDATE,"
				+ "UNITS,"
				+ "SECURITYID,"
				+ "SECSTANDARD,"
				+ "ORDERREFERENCE"
				+ ") values (?,?,?,?,?,?)";

		final String SQL_INSERT_MSG_ENI = "INSERT INTO " + schema + ".DNQE_ME_DNIENI("
				+ "ID,"
				+ "CASEID,"
				+ "CASECREATOR"
				+ ") values (?,?,?)";

		// The common row, the description and the domain row are written as separate statements,
		// and an existing thread-bound transaction is what keeps them together; without one the
		// call is refused before any SQL runs.
		if (TransactionStrategy.isTransactionExisted() == false)
		{
			throw (DnqDataAccessErrorException) LogUtil.log(new DnqDataAccessErrorException(QueueMessages.ERROR_WHILE_HANDLING_TRANSACTION_1,
					new Object[] { Thread.currentThread().getName() }));
		}

		SqlTemplate sqlCommon = createSqlTemplate();
		sqlCommon.setStatementCreator(new StatementCreator()
			{
				public PreparedStatement createStatement(Connection con) throws Exception
				{
					PreparedStatement ps = con.prepareStatement(SQL_INSERT_MSG_COMMON);
					ps.setBytes(1, message.getExternalId());
					ps.setString(2, queue.getOrgUnitID().getName());
					// Routing status is stored as its one-character code; reads filter on the code
					// of ROUTING_NONE, so a message stored with another status is invisible to
					// browse, get and lock until that column changes.
					ps.setString(3, String.valueOf(message.getRoutingRequired().getRoutingStatusChar()));
					ps.setInt(4, message.getHeaderEncoding());
					if (message.getHeader() != null)
					{
						// Header, work folder and payload strings become byte arrays wrapped in
						// SimpleBlob; a null string is bound as a null Blob, so the column stores
						// NULL rather than an empty value.
						ps.setObject(5, new SimpleBlob(message.getHeader().getBytes(HEADER_ENCODING)));
					}
					else
					{
						ps.setBlob(5, (Blob) null);
					}
					if (message.getWorkFolder() != null)
					{
						// as blob!
						ps.setObject(6, new SimpleBlob(message.getWorkFolder().getBytes(WORKFOLDER_ENCODING)));
					}
					else
					{
						ps.setBlob(6, (Blob) null);
					}
					if (message.getPayload() != null)
					{
						ps.setObject(7, new SimpleBlob(message.getPayload().getBytes(PAYLOAD_ENCODING)));
					}
					else
					{
						ps.setBlob(7, (Blob) null);
					}

					// Values set on the message after construction take precedence; otherwise the
					// type, local address and domain come from the IDs the message was built with.
					String mt = message.getUpdatedMessageType();
					if (mt == null)
					{
						mt = message.getMessageTypeID().getType();
					}
					ps.setString(8, mt);

					if (DirectionMapper.isNull(message.getDirection()))
					{
						ps.setNull(9, Types.VARCHAR);
					}
					else
					{
						ps.setString(9, DirectionMapper.getChar(message.getDirection()));
					}
					ps.setString(10, String.valueOf(queue.getID().getType().getTypeChar()));
					// A newly stored message starts unlocked: LOCKTIME and LOCKUSER are bound as
					// null.
					ps.setTimestamp(11, null);
					// Possible-duplicate flag is stored as "Y" or "N"; on reading, any non-null
					// value other than "N" counts as true.
					ps.setString(12, (message.getPossibleDuplicate()) ? "Y" : "N");
					ps.setString(13, queue.getID().getName());
					ps.setString(14, null);
					ps.setString(15, message.getLastChangingUser());

					String la = message.getUpdatedLocalAddress();
					if (la == null)
					{
						la = message.getLocalAddressID().getAddress();
					}
					ps.setString(16, la);

					ps.setString(17, message.getRemoteAddress());

					String md = message.getUpdatedMessageDomain();
					if (md == null)
					{
						md = message.getMessageDomainID().getName();
					}
					ps.setString(18, md);

					return ps;
				}
			});

		// The DB2-specific key holder receives the identity value generated for the insert; the
		// code below expects it as a BigDecimal.
		SqlKeyHolder kh = new DB2DnqMessageKeyHolder(schema);

		sqlCommon.executeUpdate(kh);
		// Without a generated key no child row can be linked to the message, so the store stops
		// here with an error rather than continuing with an unknown ID.
		if (kh.getRetrievedKey() == null)
		{
			throw (DnqDataAccessErrorException) LogUtil.log(new DnqDataAccessErrorException(QueueMessages.UNABLE_TO_RETRIEVE_GENERATED_ID_FOR_INSERTED_MESSAGE_0));
		}
		final long retrievedId = ((BigDecimal) kh.getRetrievedKey()).longValue();
		MessageID msgId = ModelBuilder.ID.getMessageID(retrievedId);

		// Description is written only now because its row is keyed by the newly generated message
		// ID.
		setDescription(message, msgId);

		// store additional infos
		MessageDomain domain = MessageDomain.getDomain(message.getMessageDomainID().getName());

		if (domain == MessageDomain.FIN)
		{
			SqlTemplate sqlFin = createSqlTemplate();
			sqlFin.setStatementCreator(new StatementCreator()
				{
					public PreparedStatement createStatement(Connection con) throws Exception
					{
						PreparedStatement ps = con.prepareStatement(SQL_INSERT_MSG_FIN);
						// The generated long ID is narrowed to int for the child table key.
						ps.setInt(1, (int) retrievedId);

						// java.util.Date is converted to java.sql.Date, so only the date part is
						// sent as VALUEDATE; a null value date stays null.
						ps.setDate(2, (message.getValueDate() == null) ? null : new Date(message.getValueDate().getTime()));
						ps.setBigDecimal(3, message.getAmount());
						ps.setString(4, message.getCurrency());
						ps.setString(5, message.getPriority());

						// Session, input and output sequence numbers are optional; null is bound
						// as SQL NULL of type INTEGER rather than 0.
						Integer num = message.getSessionId();
						if (num != null)
						{
							ps.setInt(6, num.intValue());
						}
						else
						{
							ps.setNull(6, Types.INTEGER);
						}

						num = message.getInputSequenceNumber();
						if (num != null)
						{
							ps.setInt(7, num.intValue());
						}
						else
						{
							ps.setNull(7, Types.INTEGER);
						}

						num = message.getOutputSequenceNumber();
						if (num != null)
						{
							ps.setInt(8, num.intValue());
						}
						else
						{
							ps.setNull(8, Types.INTEGER);
						}

						ps.setString(9, message.getApplicationReference());
						return ps;
					}
				});
			sqlFin.executeUpdate();
		}

		else if (domain == MessageDomain.FUNDS)
		{
			SqlTemplate sqlFunds = createSqlTemplate();
			sqlFunds.setStatementCreator(new StatementCreator()
				{
					public PreparedStatement createStatement(Connection con) throws Exception
					{
						PreparedStatement ps = con.prepareStatement(SQL_INSERT_MSG_FUNDS);
						ps.setInt(1, (int) retrievedId);

						ps.setDate(2, (message.getValueDate() == null) ? null : new Date(message.getValueDate().getTime()));
						ps.setBigDecimal(3, message.getUnits());

						String secId = message.getSecurityID();
						// Security IDs longer than 35 characters are cut to their first 34
						// characters plus "<": a 40-character ID becomes 34 characters followed by
						// "<", 35 in total, and shorter IDs pass unchanged.
						if ((secId != null) && (secId.length() > 35))
						{
							secId = secId.substring(0, 34) + "<";
						}

						ps.setString(4, secId);
						ps.setString(5, message.getSecurityStandard());
						ps.setString(6, message.getOrderReference());

						return ps;
					}
				});
			sqlFunds.executeUpdate();
		}

		else if (domain == MessageDomain.ENI)
		{
			SqlTemplate sqlEni = createSqlTemplate();
			sqlEni.setStatementCreator(new StatementCreator()
				{
					public PreparedStatement createStatement(Connection con) throws Exception
					{
						PreparedStatement ps = con.prepareStatement(SQL_INSERT_MSG_ENI);
						ps.setInt(1, (int) retrievedId);

						ps.setString(2, message.getCaseId());
						ps.setString(3, message.getCaseCreator());
						return ps;
					}
				});
			sqlEni.executeUpdate();
		}

		return msgId;
	}

	@SneakyThrows
	public void updateMessage(final DB_Message message) throws DnqDataAccessErrorException
	{
		// These flags decide whether MQHEADER and PAYLOAD are part of the UPDATE at all, so blobs
		// that were never set are left untouched in the database.
		boolean shouldUpdateHeader = message.headerSetted;
		boolean shouldUpdatePayload = message.payloadSetted;
		boolean shouldUpdateDesc = message.descSet;

		// The optional header and payload assignments are appended in that order right before the
		// WHERE, which is why their parameter indexes, and the ID's index, shift in the binding
		// code.
		final String SQL_UPDATE_MSG_COMMON = "update " + schema + ".DNQE_MESSAGES set " + "STORETIME=CURRENT TIMESTAMP"
				+ CURRENT_TIMEZONE
				+ "," + "MQHEADERENC=?,"
				+ "COMIBMDNI=?,"
				+ "LOCALADDRESS=?,"
				+ "REMOTEADDRESS=?,"
				+ "MSGDOMAIN=?,"
				+ "MSGTYPE=?,"
				+ "ROUTINGREQ=?,"
				+ "EXTERNALID=?,"
				+ "LASTCHGUSER=?,"
				+ "POSSIBLEDUPLICATE=?,"
				+ "DIRECTION=?" + (shouldUpdateHeader ? ",MQHEADER=?" : "") + (shouldUpdatePayload ? ",PAYLOAD=?" : "")
				+ " where ID=?";

		final String SQL_UPDATE_MSG_FIN = "update " + schema + ".DNQE_ME_DNIFIN set " + "VALUEDATE=?,"
				+ "AMOUNT=?,"
				+ "CURRENCY=?,"
				+ "PRIORITY=?,"
				+ "SESSION=?,"
				+ "ISN=?,"
				+ "OSN=?,"
				+ "APPLREFERENCE=?"
				+ " where ID=?";

		final String SQL_UPDATE_MSG_FUNDS = "update " + schema + ".DNQE_ME_DNIFUNDS set " + "VALUEDATE=?,"
				+ "UNITS=?,"
				+ "SECURITYID=?,"
				+ "SECSTANDARD=?,"
				+ "ORDERREFERENCE=?"
				+ " where ID=?";

		final String SQL_UPDATE_MSG_ENI = "update " + schema + ".DNQE_ME_DNIENI set " + "CASEID=?," + "CASECREATOR=?"
				+ " where ID=?";

		// As with storing, the common row, description and domain row updates rely on a
		// transaction already open on this thread.
		if (TransactionStrategy.isTransactionExisted() == false)
		{
			throw (DnqDataAccessErrorException) LogUtil.log(new DnqDataAccessErrorException(QueueMessages.ERROR_WHILE_HANDLING_TRANSACTION_1,
					new Object[] { Thread.currentThread().getName() }));
		}

		// The ID is bound as a BigDecimal in every WHERE clause of this method.
		final BigDecimal msgId = new BigDecimal(message.getID().getNumeral());

		// A description is written only when the message marks it as set; setDescription then
		// chooses between insert and update.
		if (shouldUpdateDesc)
		{
			setDescription(message, message.getID());
		}

		SqlTemplate sqlCommon = createSqlTemplate();
		sqlCommon.setStatementCreator(new StatementCreator()
			{
				public PreparedStatement createStatement(Connection con) throws Exception
				{
					PreparedStatement ps = con.prepareStatement(SQL_UPDATE_MSG_COMMON);

					ps.setInt(1, message.getHeaderEncoding());
					if (message.getWorkFolder() != null)
					{
						// as blob!
						ps.setObject(2, new SimpleBlob(message.getWorkFolder().getBytes(WORKFOLDER_ENCODING)));
					}
					else
					{
						ps.setBlob(2, (Blob) null);
					}

					String la = message.getUpdatedLocalAddress();
					if (la == null)
					{
						la = message.getLocalAddressID().getAddress();
					}
					ps.setString(3, la);
					ps.setString(4, message.getRemoteAddress());
					String md = message.getUpdatedMessageDomain();
					if (md == null)
					{
						md = message.getMessageDomainID().getName();
					}
					ps.setString(5, md);

					String mt = message.getUpdatedMessageType();
					if (mt == null)
					{
						mt = message.getMessageTypeID().getType();
					}
					ps.setString(6, mt);

					ps.setString(7, String.valueOf(message.getRoutingRequired().getRoutingStatusChar()));
					ps.setBytes(8, message.getExternalId());

					ps.setString(9, message.getLastChangingUser());
					ps.setString(10, (message.getPossibleDuplicate()) ? "Y" : "N");
					if (DirectionMapper.isNull(message.getDirection()))
					{
						ps.setNull(11, Types.VARCHAR);
					}
					else
					{
						ps.setString(11, DirectionMapper.getChar(message.getDirection()));
					}

					// Index 12 is the first slot after the eleven fixed columns. With both blobs
					// set, the header binds at 12, the payload at 13 and the ID at 14; with only
					// the payload set, the payload binds at 12 and the ID at 13; with neither, the
					// ID binds at 12.
					int msgIdIndex = 12;

					// The flags are read again here while the SQL text used the values captured at
					// the start of the method; they must still agree when the statement is
					// created, or the placeholder count and the bindings differ.
					if (message.headerSetted)
					{
						int headerIndex = msgIdIndex++;
						if (message.getHeader() != null)
						{
							ps.setObject(headerIndex, new SimpleBlob(message.getHeader().getBytes(HEADER_ENCODING)));
						}
						else
						{
							ps.setBlob(headerIndex, (Blob) null);
						}
					}

					if (message.payloadSetted)
					{
						int payloadIndex = msgIdIndex++;
						if (message.getPayload() != null)
						{
							ps.setObject(payloadIndex, new SimpleBlob(message.getPayload().getBytes(PAYLOAD_ENCODING)));
						}
						else
						{
							ps.setBlob(payloadIndex, (Blob) null);
						}
					}

					ps.setBigDecimal(msgIdIndex, msgId);

					return ps;
				}
			});

		// Zero updated rows means no message has this ID, and the update stops with an error
		// before any domain row is touched.
		int records = sqlCommon.executeUpdate();
		if (records == 0)
		{
			throw (DnqRuntimeException) LogUtil.log(new DnqRuntimeException(QueueMessages.NO_MESSAGE_FOUND_0));
		}

		MessageDomain domain = MessageDomain.getDomain(message.getMessageDomainID().getName());
		// One template is shared by the three domain branches below; at most one branch sets its
		// creator, and it runs only when the domain is known.
		SqlTemplate sql = createSqlTemplate();

		if (domain == MessageDomain.FIN)
		{
			sql.setStatementCreator(new StatementCreator()
				{
					public PreparedStatement createStatement(Connection con) throws Exception
					{
						PreparedStatement ps = con.prepareStatement(SQL_UPDATE_MSG_FIN);
						Date date = (message.getValueDate() == null) ? null : new Date(message.getValueDate().getTime());
						ps.setDate(1, date);
						ps.setBigDecimal(2, message.getAmount());
						ps.setString(3, message.getCurrency());
						ps.setString(4, message.getPriority());

						Integer num = message.getSessionId();
						if (num != null)
						{
							ps.setInt(5, num.intValue());
						}
						else
						{
							ps.setNull(5, Types.INTEGER);
						}

						num = message.getInputSequenceNumber();
						if (num != null)
						{
							ps.setInt(6, num.intValue());
						}
						else
						{
							ps.setNull(6, Types.INTEGER);
						}

						num = message.getOutputSequenceNumber();
						if (num != null)
						{
							ps.setInt(7, num.intValue());
						}
						else
						{
							ps.setNull(7, Types.INTEGER);
						}

						ps.setString(8, message.getApplicationReference());
						ps.setBigDecimal(9, msgId);
						return ps;
					}
				});
		}

		if (domain == MessageDomain.FUNDS)
		{
			sql.setStatementCreator(new StatementCreator()
				{
					public PreparedStatement createStatement(Connection con) throws Exception
					{
						PreparedStatement ps = con.prepareStatement(SQL_UPDATE_MSG_FUNDS);
						Date date = (message.getValueDate() == null) ? null : new Date(message.getValueDate().getTime());
						ps.setDate(1, date);
						ps.setBigDecimal(2, message.getUnits());
						// Applies the same 34-characters-plus-"<" cut as storeMessage so that an
						// updated security ID matches the stored form.
						ps.setString(3, ((message.getSecurityID() != null) && (message.getSecurityID().length() > 35)) ? message.getSecurityID().substring(0, 34) + "<" : message.getSecurityID());
						ps.setString(4, message.getSecurityStandard());
						ps.setString(5, message.getOrderReference());
						ps.setBigDecimal(6, msgId);
						return ps;
					}
				});
		}

		if (domain == MessageDomain.ENI)
		{
			sql.setStatementCreator(new StatementCreator()
				{
					public PreparedStatement createStatement(Connection con) throws Exception
					{
						PreparedStatement ps = con.prepareStatement(SQL_UPDATE_MSG_ENI);
						ps.setString(1, message.getCaseId());
						ps.setString(2, message.getCaseCreator());
						ps.setBigDecimal(3, msgId);
						return ps;
					}
				});
		}

		// Messages of an unrecognised domain have no child row, so only the common update runs;
		// for a known domain, a missing child row is reported as no message found.
		if (domain != null)
		{
			records = sql.executeUpdate();
			if (records == 0)
			{
				throw (DnqRuntimeException) LogUtil.log(new DnqRuntimeException(QueueMessages.NO_MESSAGE_FOUND_0));
			}
		}
	}

	@SneakyThrows
	private void setDescription(final DB_Message message, final MessageID msgId) throws DnqDataAccessErrorException
	{
		// A null description is skipped, so clearing the description this way leaves any existing
		// row in DNQE_MSGDESC unchanged.
		if (message.getDescription() == null)
		{
			if (LOGGER.isLoggable(Level.FINEST))
			{
				LOGGER.logp(Level.FINEST, getClass().getName(), "setDescription", "Message desc is null");
			}
			return;
		}
		String SQL_DESCRIPTION;
		// The lookup reads DNQE_MSGDESC by message ID; a missing row leads to an INSERT, an
		// existing one to an UPDATE, so each message keeps at most one description row written
		// through this method.
		boolean descriptionNotFound = getDescription(message) == null;
		if (descriptionNotFound)
		{
			SQL_DESCRIPTION = "INSERT INTO " + schema + ".DNQE_MSGDESC(" + " DESCRIPTION, MSGID " + ") VALUES (?, ?)";
		}
		else
		{
			SQL_DESCRIPTION = "UPDATE " + schema + ".DNQE_MSGDESC SET " + "DESCRIPTION = ?" + "WHERE MSGID = ?";
		}

		SqlTemplate sql = createSqlTemplate();

		sql.setStatementCreator(new StatementCreator()
			{
				public PreparedStatement createStatement(Connection con) throws Exception
				{
					PreparedStatement ps = con.prepareStatement(SQL_DESCRIPTION);

					// The description is stored as UTF-8 bytes and decoded with the same charset
					// in getDescription.
					ps.setBytes(1, message.getDescription().getBytes("UTF-8"));
					ps.setLong(2, msgId.getNumeral());

					return ps;
				}
			});

		sql.executeUpdate();
	}

	@SneakyThrows
	protected String getDescription(DB_Message msg) throws DnqDataAccessErrorException
	{
		final String SQL_SELECT_DESCRIPTION = "SELECT DESCRIPTION FROM " + schema + ".DNQE_MSGDESC " + "WHERE MSGID = ?";

		// Unstored messages have no numeric ID to query with, so the method logs a warning and
		// returns before building any SQL.
		if (!msg.isMessageStored())
		{
			LOGGER.warning("Cannot update description of a message which is not yet stored.");
			return null;
		}

		final BigDecimal seq = new BigDecimal(msg.getID().getNumeral());
		SqlTemplate sql = createSqlTemplate();
		sql.setStatementCreator(new StatementCreator()
			{
				public PreparedStatement createStatement(Connection con) throws Exception
				{
					PreparedStatement ps = con.prepareStatement(SQL_SELECT_DESCRIPTION);
					ps.setBigDecimal(1, seq);
					return ps;
				}
			});

		sql.setResultSetProcessor(new ResultSetProcessor()
			{
				public Object process(ResultSet rst) throws Exception
				{
					if (rst.next())
					{
						return new String(rst.getBytes(1), "UTF-8");
					}

					return null;
				}
			});

		return (String) sql.executeQuery();
	}

	@SneakyThrows
	protected String getPayloadAsString(DB_Message msg) throws DnqDataAccessErrorException
	{
		final String SQL_SELECT_PAYLOAD = "SELECT PAYLOAD FROM " + schema + ".DNQE_MESSAGES " + "WHERE ID=?";

		if (!msg.isMessageStored())
		{
			LOGGER.warning("Cannot get payload of a message which is not yet stored.");
			return null;
		}

		final BigDecimal seq = new BigDecimal(msg.getID().getNumeral());
		SqlTemplate sql = createSqlTemplate();
		sql.setStatementCreator(new StatementCreator()
			{
				public PreparedStatement createStatement(Connection con) throws Exception
				{
					PreparedStatement ps = con.prepareStatement(SQL_SELECT_PAYLOAD);
					ps.setBigDecimal(1, seq);
					return ps;
				}
			});

		sql.setResultSetProcessor(new ResultSetProcessor()
			{
				public Object process(ResultSet rst) throws Exception
				{
					if (rst.next())
					{
						return rst.getBytes(1);
					}
					// Reached only when no row has this ID; the ID is placed in the error message.
					throw (DnqRuntimeException) LogUtil.log(new DnqRuntimeException(QueueMessages.PAYLOAD_NOT_FOUND_BY_ID_1,
							new Object[] { seq }));
				}
			});

		byte[] bb = (byte[]) sql.executeQuery();
		if (bb != null)
		{
			try {
				return new String(bb, PAYLOAD_ENCODING);
			} catch (UnsupportedEncodingException e) {
				throw (DnqRuntimeException) LogUtil.log(new DnqRuntimeException(QueueMessages.INTERNAL_ERROR_0, e));
			}
		}
		return null;
	}

	@SneakyThrows
	protected String getHeaderAsString(DB_Message msg) throws DnqDataAccessErrorException
	{
		final String SQL_SELECT_HEADER = "SELECT MQHEADER FROM " + schema + ".DNQE_MESSAGES " + "WHERE ID=?";

		if (!msg.isMessageStored())
		{
			LOGGER.warning("Cannot get header of a message which is not yet stored.");
			return null;
		}

		final BigDecimal seq = new BigDecimal(msg.getID().getNumeral());
		SqlTemplate sql = createSqlTemplate();
		sql.setStatementCreator(new StatementCreator()
			{
				public PreparedStatement createStatement(Connection con) throws Exception
				{
					PreparedStatement ps = con.prepareStatement(SQL_SELECT_HEADER);
					ps.setBigDecimal(1, seq);
					return ps;
				}
			});

		sql.setResultSetProcessor(new ResultSetProcessor()
			{
				public Object process(ResultSet rst) throws Exception
				{
					if (rst.next())
					{
						return rst.getBytes(1);
					}
					throw (DnqRuntimeException) LogUtil.log(new DnqRuntimeException(QueueMessages.HEADER_NOT_FOUND_BY_ID_1,
							new Object[] { seq }));
				}
			});

		byte[] bb = (byte[]) sql.executeQuery();
		if (bb != null)
		{
			try {
				return new String(bb, HEADER_ENCODING);
			} catch (UnsupportedEncodingException e) {
				throw (DnqRuntimeException) LogUtil.log(new DnqRuntimeException(QueueMessages.INTERNAL_ERROR_0, e));
			}
		}
		return null;
	}

	@SneakyThrows
	public DB_Message getMessageByIdWithSpecifiedQueue(final OrgUnitMO orgUnitMO, final QueueID queid,
			final long msgId) throws DnqDataAccessErrorException
	{
		final String SQL_SELECT_MESSAGE = "SELECT * FROM " + schema + ".DNQE_MESSAGES " + "WHERE ID=? " + "AND ROUTINGREQ='"
				+ RoutingStatus.ROUTING_NONE.getRoutingStatusChar()
				+ "' "
				+ "AND QUEUE=? "
				+ "AND QUEUETYPE=?";

		SqlTemplate sql = createSqlTemplate();
		sql.setStatementCreator(new StatementCreator()
			{
				public PreparedStatement createStatement(Connection con) throws Exception
				{
					PreparedStatement ps = con.prepareStatement(SQL_SELECT_MESSAGE);
					ps.setBigDecimal(1, new BigDecimal(msgId));
					ps.setString(2, queid.getName());
					ps.setString(3, String.valueOf(queid.getType().getTypeChar()));
					return ps;
				}
			});

		sql.setResultSetProcessor(new ResultSetProcessor()
			{
				public Object process(ResultSet rst) throws Exception
				{
					if (rst.next() == false)
					{
						return null;
					}

					rst.getString("OU");
					String queue = rst.getString("QUEUE");
					String queueType = rst.getString("QUEUETYPE");
					String domain = rst.getString("MSGDOMAIN");
					String msgType = rst.getString("MSGTYPE");
					String sender = rst.getString("LOCALADDRESS");

					// Queue name is trimmed of surrounding blanks, and the queue type is decoded
					// from the first character of QUEUETYPE.
					QueueID qi = ModelBuilder.ID.getQueueID(queue.trim(), QueueType.get(queueType.charAt(0)),
							queid.getPurpose());
					QueueMO queueMO = ModelBuilder.MO.getQueueMO(orgUnitMO, qi);

					MessageDomainID msgDId = ModelBuilder.ID.getMessageDomainID(domain);
					MessageDomainMO msgDomainMO = ModelBuilder.MO.getMessageDomainMO(msgDId);

					// The message ID is rebuilt from the requested number, which equals the row's
					// ID because the query filters on it.
					MessageID mid = ModelBuilder.ID.getMessageID(msgId);
					// A NULL MSGTYPE becomes an empty type rather than a null one.
					String mt = (msgType == null) ? "" : msgType.trim();
					DB_Message msg = new DB_Message(queueMO, mid, msgDomainMO, ModelBuilder.ID.getMessageTypeID(mt),
						ModelBuilder.ID.getMessageAddressID(sender), DB_MessageDao.this);

					// Fills the remaining common fields from this row and then loads the
					// domain-specific fields with a second query.
					mapAsIncompleteMsg(rst, msg);

					return msg;
				}
			});

		return (DB_Message) sql.executeQuery();
	}

	/**
	 * Completes a DB_Message in place: common columns come from the caller's current row, then a
	 * separate query on the matching domain table fills the domain fields. The return value is the
	 * message when a domain row was found, or null for an unknown domain or a missing row; the
	 * callers shown ignore it and use the message they passed in.
	 */
	private DB_Message mapAsIncompleteMsg(final ResultSet rst, final DB_Message msg) throws DnqDataAccessErrorException
	{

		DB_Message result = null;
		boolean selectAdditionalFields = false;

		// Only a warning; mapping continues and the domain query below still uses the message's
		// ID.
		if (!msg.isMessageStored())
		{
			LOGGER.warning("Cannot map a message which is not yet stored.");
		}

		final String SQL_SELECT_MESSAGE_FIN = "SELECT * FROM " + schema + ".DNQE_ME_DNIFIN " + "WHERE ID=? ";

		final String SQL_SELECT_MESSAGE_FUNDS = "SELECT * FROM " + schema + ".DNQE_ME_DNIFUNDS " + "WHERE ID=? ";

		final String SQL_SELECT_MESSAGE_ENI = "SELECT * FROM " + schema + ".DNQE_ME_DNIENI " + "WHERE ID=? ";

		try
		{

			// STORETIME serves as the message's sequence number, which is also the order used when
			// browsing a queue.
			msg.setSeqNum(rst.getTimestamp("STORETIME"));
			msg.setExternalId(rst.getBytes("EXTERNALID"));
			msg.setHeaderEncoding(rst.getInt("MQHEADERENC"));
			msg.setRemoteAddress(rst.getString("REMOTEADDRESS"));
			msg.setDirection(DirectionMapper.getDirection(rst.getString("DIRECTION")));
			// Lock owner and lock time are copied as stored; a message that is not locked has both
			// null.
			msg.updateLock(QcUserIdent.from(rst.getString("LOCKUSER")), rst.getTimestamp("LOCKTIME"));
			// Only the first character of ROUTINGREQ is decoded.
			msg.setRoutingRequired(RoutingStatus.get(rst.getString("ROUTINGREQ").charAt(0)));
			msg.setLastChangingUser(QcUserIdent.from(rst.getString("LASTCHGUSER")));
			String duplicate = rst.getString("POSSIBLEDUPLICATE");
			msg.setPossibleDuplicate((duplicate != null) && (!duplicate.equals("N")));

			byte[] comibmdni = rst.getBytes("COMIBMDNI");
			if (comibmdni != null)
			{
				msg.setWorkFolder(new String(comibmdni, WORKFOLDER_ENCODING));
			}

			// The domain query runs on its own statement while the caller's result set stays open,
			// so the caller's cursor position is unaffected.
			final BigDecimal msgId = new BigDecimal(msg.getID().getNumeral());

			MessageDomain domain = MessageDomain.getDomain(msg.getMessageDomainID().getName());

			SqlTemplate sql = createSqlTemplate();
			if (domain == MessageDomain.FIN)
			{
				selectAdditionalFields = true;
				sql.setStatementCreator(new StatementCreator()
					{
						public PreparedStatement createStatement(Connection con) throws SQLException
						{
							PreparedStatement ps = con.prepareStatement(SQL_SELECT_MESSAGE_FIN);
							ps.setBigDecimal(1, msgId);
							return ps;
						}
					});
				sql.setResultSetProcessor(new ResultSetProcessor()
					{
						public Object process(ResultSet rst) throws Exception
						{
							if (rst.next() == false)
							{
								LOGGER.warning("Fin message part not found.");
								return null;
							}

							Date valueDate = rst.getDate("VALUEDATE");
							msg.setValueDate((valueDate == null) ? null : new java.util.Date(valueDate.getTime()));
							msg.setAmount(rst.getBigDecimal("AMOUNT"));

							String currency = rst.getString("CURRENCY");
							// Currency and priority are trimmed, and NULL becomes an empty string,
							// while the amount and the value date stay null when the column is
							// NULL.
							msg.setCurrency((currency == null) ? "" : currency.trim());

							String priority = rst.getString("PRIORITY");
							msg.setPriority((priority == null) ? "" : priority.trim());

							msg.setSessionId(getNullableInt(rst, "SESSION"));

							msg.setInputSequenceNumber(getNullableInt(rst, "ISN"));
							msg.setOutputSequenceNumber(getNullableInt(rst, "OSN"));
							msg.setApplicationReference(rst.getString("APPLREFERENCE"));

							return msg;
						}
					});
			}

			if (domain == MessageDomain.FUNDS)
			{
				selectAdditionalFields = true;
				sql.setStatementCreator(new StatementCreator()
					{
						public PreparedStatement createStatement(Connection con) throws SQLException
						{
							PreparedStatement ps = con.prepareStatement(SQL_SELECT_MESSAGE_FUNDS);
							ps.setBigDecimal(1, msgId);
							return ps;
						}
					});
				sql.setResultSetProcessor(new ResultSetProcessor()
					{
						public Object process(ResultSet rst) throws Exception
						{
							if (rst.next() == false)
							{
								LOGGER.warning("Funds message part not found.");
								return null;
							}
							Date valueDate = rst.getDate("VALUEDATE");
							msg.setValueDate((valueDate == null) ? null : new java.util.Date(valueDate.getTime()));

							msg.setUnits(rst.getBigDecimal("UNITS"));

							String serurityId = rst.getString("SECURITYID");
							msg.setSecurityID((serurityId == null) ? "" : serurityId.trim());

							String securityStandard = rst.getString("SECSTANDARD");
							msg.setSecurityStandard((securityStandard == null) ? "" : securityStandard.trim());

							String orderReference = rst.getString("ORDERREFERENCE");
							orderReference = (orderReference == null) ? "" : orderReference.trim();
							msg.setOrderReference(orderReference);

							// For FUNDS messages the order reference also becomes the application
							// reference, so both read the same on a loaded message.
							msg.setApplicationReference(orderReference);
							return msg;
						}
					});
			}

			if (domain == MessageDomain.ENI)
			{
				selectAdditionalFields = true;
				sql.setStatementCreator(new StatementCreator()
					{
						public PreparedStatement createStatement(Connection con) throws SQLException
						{
							PreparedStatement ps = con.prepareStatement(SQL_SELECT_MESSAGE_ENI);
							ps.setBigDecimal(1, msgId);
							return ps;
						}
					});
				sql.setResultSetProcessor(new ResultSetProcessor()
					{
						public Object process(ResultSet rst) throws Exception
						{
							if (rst.next() == false)
							{
								LOGGER.warning("EnI message part not found.");
								return null;
							}
							String caseId = rst.getString("CASEID");
							msg.setCaseId((caseId == null) ? "" : caseId.trim());
							String caseCreator = rst.getString("CASECREATOR");
							msg.setCaseCreator((caseCreator == null) ? "" : caseCreator.trim());
							return msg;
						}
					});
			}

			// For an unknown domain, no query is set up and the method returns null with only the
			// common fields mapped.
			if (selectAdditionalFields)
			{
				result = (DB_Message) sql.executeQuery();
			}

			return result;
		}
		catch (SQLException e)
		{
			throw (DnqDataAccessErrorException) LogUtil.log(new DnqDataAccessErrorException(QueueMessages.DATABASE_ACCESS_ERROR_0, e));
		} catch (UnsupportedEncodingException e)
		{
			throw (DnqRuntimeException) LogUtil.log(new DnqRuntimeException(QueueMessages.INTERNAL_ERROR_0, e));
		}
	}

	@SneakyThrows
	public List<Message> getMessagesOnQueue(final OrgUnitMO orgUnitMO, final QueueID queid, final int startIndex,
			final int endIndex, final MessageSecFilter msf, final EnumSet<Action> actions)
			throws DnqDataAccessErrorException
	{
		// WITH UR reads under DB2's uncommitted-read isolation, so the browse neither waits on nor
		// blocks writers and may see changes not yet committed.
		final String SQL_SELECT_MESSAGES = "SELECT * FROM " + schema + ".DNQE_MESSAGES "
				+ "WHERE OU=? and QUEUE=? and QUEUETYPE =? and ROUTINGREQ='"
				+ RoutingStatus.ROUTING_NONE.getRoutingStatusChar()
				+ "' "
				+ "ORDER BY STORETIME ASC"
				+ " FOR READ ONLY WITH UR";

		if (LOGGER.isLoggable(Level.FINEST))
		{
			LOGGER.logp(Level.FINEST, getClass().getName(), "getMessagesOnQueue",
					"user:" + user_identity + " request to browse messages:" + startIndex + ","
							+ endIndex
							+ " of queue:"
							+ queid
							+ " [Thread:"
							+ Thread.currentThread().getName()
							+ "]");
		}

		SqlTemplate sql = createSqlTemplate();

		sql.setStatementCreator(new StatementCreator()
			{
				public PreparedStatement createStatement(Connection con) throws Exception
				{
					PreparedStatement ps = con.prepareStatement(SQL_SELECT_MESSAGES);
					ps.setString(1, orgUnitMO.getID().getName());
					ps.setString(2, queid.getName());
					ps.setString(3, String.valueOf(queid.getType().getTypeChar()));
					return ps;
				}
			});

		sql.setResultSetProcessor(new ResultSetProcessor()
			{
				public Object process(ResultSet rst) throws Exception
				{
					ArrayList<DB_Message> result = new ArrayList<DB_Message>();

					// A queue with no rows is an error unless all rows were asked for with
					// endIndex -1.
					if (rst.next() == false)
					{
						// an empty queue is not an error when no end index is requested
						if (endIndex == -1)
						{
							return result;
						}
						throw (DnqRuntimeException) LogUtil.log(new DnqRuntimeException(QueueMessages.NO_MESSAGE_AT_STARTINDEX_ERROR_1,
								new Object[] { new Integer(startIndex) }));
					}

					int count = 0;
					int row = 0;
					do
					{
						// row++ counts every row read, including the ones skipped before
						// startIndex. With startIndex 2 and endIndex 5, rows 2, 3 and 4 are taken,
						// and then endIndex - startIndex - count reaches 0, so row 5 onward is
						// read but skipped.
						if ((row++ >= startIndex) && ((endIndex == -1) || (endIndex - startIndex - count > 0)))
						{
							String mt = (rst.getString("MSGTYPE") == null) ? "" : rst.getString("MSGTYPE").trim();

							QueueID qi = ModelBuilder.ID.getQueueID(rst.getString("QUEUE").trim(),
									QueueType.get(rst.getString("QUEUETYPE").charAt(0)), queid.getPurpose());
							QueueMO queueMO = ModelBuilder.MO.getQueueMO(orgUnitMO, qi);

							MessageDomainID msgDId = ModelBuilder.ID.getMessageDomainID(rst.getString("MSGDOMAIN"));
							MessageDomainMO msgDomainMO = ModelBuilder.MO.getMessageDomainMO(msgDId);

							MessageID msgId = ModelBuilder.ID.getMessageID(rst.getBigDecimal("ID").longValue());

							String snd = rst.getString("LOCALADDRESS");
							DB_Message msg = new DB_Message(queueMO, msgId, msgDomainMO, ModelBuilder.ID.getMessageTypeID(mt),
								ModelBuilder.ID.getMessageAddressID(snd), DB_MessageDao.this);

							// Each selected row triggers one extra domain query, so a page of n
							// messages costs up to n + 1 statements.
							mapAsIncompleteMsg(rst, msg);

							result.add(msg);
							count++;
						}
					}
					while (rst.next());

					// Fewer rows than the requested range is an error: for start 2 and end 5 on a
					// four-row queue, only rows 2 and 3 are taken, and count 2 < 3 raises it. With
					// endIndex -1 the right side is negative, so this never fires.
					if (count < (endIndex - startIndex))
					{
						throw (DnqRuntimeException) LogUtil.log(new DnqRuntimeException(QueueMessages.NO_MESSAGE_AT_ENDINDEX_ERROR_1,
								new Object[] { new Integer(endIndex) }));
					}

					// The filter works on the already-mapped list using the requested actions,
					// after the range check has passed.
					msf.filterMessages(result, actions);
					return result;
				}
			});

		return (List) sql.executeQuery();
	}

	//find message from queue
	@SneakyThrows
	public List<Message> findMessageWhereOnQueue(final OrgUnitMO orgUnitMO, final QueueID queid,
			final String whereClause, final List<Object> params, final MessageSecFilter msf, final EnumSet<Action> actions)
			throws DnqDataAccessErrorException
	{
		final String SQL_SELECT_MESSAGES = "SELECT * FROM " + schema + ".DNQE_MESSAGES " + "WHERE OU=? "
				+ "AND QUEUE=? "
				+ "AND QUEUETYPE=? "
				+ "AND ("
				+ whereClause
				+ ") "
				+ "AND ROUTINGREQ='"
				+ RoutingStatus.ROUTING_NONE.getRoutingStatusChar()
				+ "' "
				+ "ORDER BY STORETIME ASC";

		SqlTemplate sql = createSqlTemplate();
		sql.setStatementCreator(new StatementCreator()
			{
				public PreparedStatement createStatement(Connection con) throws Exception
				{
					PreparedStatement ps = con.prepareStatement(SQL_SELECT_MESSAGES);
					ps.setString(1, orgUnitMO.getID().getName());
					ps.setString(2, queid.getName());
					ps.setString(3, String.valueOf(queid.getType().getTypeChar()));
					int j = 0;

					// Parameters are bound in list order starting at index 4; any null element
					// aborts before the query runs, and a null or empty list binds nothing, so the
					// clause must then contain no placeholders.
					if ((params != null) && (params.size() > 0))
					{
						Iterator<Object> itr = params.iterator();

						for (; itr.hasNext(); j++)
						{
							// The null check uses the position j while the bound value comes from
							// the iterator, so both advance together through the same list.
							if (params.get(j) == null)
							{
								throw (DnqRuntimeException) LogUtil.log(new DnqRuntimeException(QueueMessages.PARAMETERLIST_CAN_NOT_HAVE_NULL_VALUE_0));
							}

							// the first three placeholders are OU, QUEUE and QUEUETYPE
							ps.setObject(j + 4, itr.next());

						}
					}
					return ps;
				}
			});

		sql.setResultSetProcessor(new ResultSetProcessor()
			{
				public Object process(ResultSet rst) throws Exception
				{
					ArrayList<DB_Message> msgs = new ArrayList<DB_Message>();

					// An empty result is not an error here; the method returns an empty list.
					while (rst.next())
					{
						String mt = (rst.getString("MSGTYPE") == null) ? "" : rst.getString("MSGTYPE").trim();

						QueueID qi = ModelBuilder.ID.getQueueID(rst.getString("QUEUE").trim(),
								QueueType.get(rst.getString("QUEUETYPE").charAt(0)), queid.getPurpose());
						QueueMO queueMO = ModelBuilder.MO.getQueueMO(orgUnitMO, qi);

						MessageDomainID msgDId = ModelBuilder.ID.getMessageDomainID(rst.getString("MSGDOMAIN"));
						MessageDomainMO msgDomainMO = ModelBuilder.MO.getMessageDomainMO(msgDId);

						MessageID msgId = ModelBuilder.ID.getMessageID(rst.getBigDecimal("ID").longValue());
						String snd = rst.getString("LOCALADDRESS");
						DB_Message msg = new DB_Message(queueMO, msgId, msgDomainMO, ModelBuilder.ID.getMessageTypeID(mt),
							ModelBuilder.ID.getMessageAddressID(snd), DB_MessageDao.this);

						mapAsIncompleteMsg(rst, msg);
						msgs.add(msg);
					}

					msf.filterMessages(msgs, actions);
					return msgs;
				}
			});

		List<Message> msgs = (List) sql.executeQuery();
		return msgs;
	}
	//get lock method	
	@SneakyThrows
	public QcMessageLock getMessageLock(final MessageID msgid) throws DnqDataAccessErrorException
	{
		final String SQL_SELECT_LOCK = "SELECT LOCKTIME,LOCKUSER FROM " + schema + ".DNQE_MESSAGES " + "WHERE ID=? ";

		SqlTemplate sql = createSqlTemplate();
		sql.setStatementCreator(new StatementCreator()
			{
				public PreparedStatement createStatement(Connection con) throws Exception
				{
					PreparedStatement ps = con.prepareStatement(SQL_SELECT_LOCK);
					ps.setBigDecimal(1, new BigDecimal(msgid.getNumeral()));
					return ps;
				}
			});

		sql.setResultSetProcessor(new ResultSetProcessor()
			{
				public Object process(ResultSet rst) throws Exception
				{
					if (rst.next() == false)
					{
						throw (DnqDataAccessErrorException) LogUtil.log(new DnqDataAccessErrorException(QueueMessages.NO_MESSAGE_FOUND_0));
					}
					if (rst.getTimestamp("LOCKTIME") == null)
					{
						return null;
					}
					java.util.Date ts = rst.getTimestamp("LOCKTIME");
					QcUserIdent uid = QcUserIdent.from(rst.getString("LOCKUSER"));
					boolean me = user_identity.isSameUser(uid);

					MessageLockImpl lock = new MessageLockImpl(msgid, uid, ts, me);
					return lock;
				}
			});

		QcMessageLock lock = (QcMessageLock) sql.executeQuery();
		return lock;
	}

	//unlock method
	@SneakyThrows
	public void unlockMessage(DB_Message message) throws DnqDataAccessErrorException
	{
		final String SQL_UPDATE_MESSAGE = "UPDATE " + schema + ".DNQE_MESSAGES " + "SET LOCKTIME=null,LOCKUSER=null "
				+ "WHERE ID=?";

		if (!message.isMessageStored())
		{
			LOGGER.warning("Cannot unlock a message which is not yet stored.");
		}
		final long msgId = message.getID().getNumeral();
		SqlTemplate sql = createSqlTemplate();
		sql.setStatementCreator(new StatementCreator()
			{
				public PreparedStatement createStatement(Connection con) throws Exception
				{
					PreparedStatement ps = con.prepareStatement(SQL_UPDATE_MESSAGE);
					ps.setBigDecimal(1, new BigDecimal(msgId));
					return ps;
				}
			});

		sql.executeUpdate();
	}

	//unlock method
	@SneakyThrows
	public void unlockMessage(final MessageID msgid) throws DnqDataAccessErrorException
	{
		final String SQL_UPDATE_MESSAGE = "UPDATE " + schema + ".DNQE_MESSAGES " + "SET LOCKTIME=null,LOCKUSER=null "
				+ "WHERE ID=?";

		SqlTemplate sql = createSqlTemplate();
		sql.setStatementCreator(new StatementCreator()
			{
				public PreparedStatement createStatement(Connection con) throws Exception
				{
					PreparedStatement ps = con.prepareStatement(SQL_UPDATE_MESSAGE);
					ps.setBigDecimal(1, new BigDecimal(msgid.getNumeral()));
					return ps;
				}
			});

		sql.executeUpdate();
	}

	//find message method
	public List<Message> findMessageWhere(final OrgUnitMO orgUnitMO, final String whereClause, final List params,
			final MessageSecFilter msf, final EnumSet<Action> actions) throws DnqSecurityException,
			DnqDataAccessErrorException
	{

		throw new RuntimeException("findMessageWhere(...): search functionality currently de-activated!");
	}

	/**
	 * Locks by ID alone, without any queue or queue type condition.
	 */
	public java.util.Date lockMessage(DB_Message msg) throws DnqMessageLockingException
	{
		return lockMessageByID(null, msg.getID());
	}

	public java.util.Date lockMessageWithSpecifiedQueue(QueueID queueId, DB_Message msg)
			throws DnqMessageLockingException
	{
		// Calling getClass forces a NullPointerException for a null queue ID, so this variant
		// always requires a queue.
		queueId.getClass();
		return lockMessageByID(queueId, msg.getID());
	}

	/**
	 * Takes the lock in two steps: read the current LOCKUSER, then update LOCKTIME and LOCKUSER
	 * only if the lock is free or already this user's. The WHERE on LOCKUSER in the update makes
	 * the second step fail if another user locked the row in between, and zero updated rows is
	 * reported as a lock failure.
	 */
	private java.util.Date lockMessageByID(final QueueID queueId, MessageID msgId) throws DnqMessageLockingException
	{
		final long midnum = msgId.getNumeral();

		//if queue id is not specified, it will not take queue or queue type into consideration
		final boolean queueFilter = (queueId != null) && (queueId.getType().getTypeChar() != -1);
		String queueInfoStr = "";
		if (queueFilter)
		{
			queueInfoStr = " and QUEUE=? and QUEUETYPE=?";
		}
		// Only messages with routing status none can be locked; any other status reads as no
		// message found.
		final String sqlString0 = "SELECT LOCKTIME,LOCKUSER FROM " + schema + ".DNQE_MESSAGES where ID = ? and ROUTINGREQ='"
				+ RoutingStatus.ROUTING_NONE.getRoutingStatusChar() + "'" + queueInfoStr;

		final String sqlString1 = "update " + schema + ".DNQE_MESSAGES set LOCKTIME=?,LOCKUSER=? where ID=? and (LOCKUSER is null or LOCKUSER=?)";

		// The normalized user ID is what gets stored in LOCKUSER and what the update compares
		// against.
		final String _user = user_identity.getNormalizedUID();

		if (LOGGER.isLoggable(Level.FINEST))
		{
			LOGGER.logp(Level.FINEST, getClass().getName(), "lockMessageWithSpecifiedQueue", "user:" + _user
					+ " is trying to lock message:" + midnum);
		}

		try
		{
			//get temp lock user
			SqlTemplate sql = createSqlTemplate();

			sql.setStatementCreator(new StatementCreator()
				{
					public PreparedStatement createStatement(Connection con) throws Exception
					{
						PreparedStatement ps = con.prepareStatement(sqlString0);
						ps.setBigDecimal(1, new BigDecimal(midnum));
						if (queueFilter)
						{
							ps.setString(2, queueId.getName());
							ps.setString(3, String.valueOf(queueId.getType().getTypeChar()));
						}
						return ps;
					}
				});

			sql.setResultSetProcessor(new ResultSetProcessor()
				{
					public Object process(ResultSet rst) throws Exception
					{
						if (rst.next())
						{
							return QcUserIdent.from(rst.getString("LOCKUSER"));
						}
						throw (DnqRuntimeException) LogUtil.log(new DnqRuntimeException(QueueMessages.NO_MESSAGE_FOUND_0));
					}
				});

			QcUserIdent lockingUser = (QcUserIdent) sql.executeQuery();

			if (LOGGER.isLoggable(Level.FINEST))
			{
				LOGGER.logp(Level.FINEST, getClass().getName(), "lockMessageWithSpecifiedQueue", "message:" + midnum
						+ " is currently locked by " + lockingUser);
			}

			// No current owner, or the same user, lets the lock proceed; re-locking by the owner
			// simply refreshes LOCKTIME.
			if ((lockingUser == null) || user_identity.isSameUser(lockingUser))
			{
				// The lock time is the current instant taken once, written to LOCKTIME and also
				// returned, so the caller holds the exact stored value.
				final java.sql.Timestamp lockTime = new java.sql.Timestamp(Calendar.getInstance(TimeZone.getTimeZone("GMT"))
						.getTimeInMillis());
				sql = createSqlTemplate();
				sql.setStatementCreator(new StatementCreator()
					{
						public PreparedStatement createStatement(Connection con) throws Exception
						{
							PreparedStatement ps = con.prepareStatement(sqlString1);
							ps.setTimestamp(1, lockTime);
							ps.setString(2, _user);
							ps.setBigDecimal(3, new BigDecimal(midnum));
							ps.setString(4, _user);
							return ps;
						}
					});

				// Zero updated rows means the row changed between the read and the update,
				// typically because another user locked it first.
				if (sql.executeUpdate() == 0)
				{
					throw (DnqMessageLockingException) LogUtil.log(new DnqMessageLockingException(QueueMessages.MESSAGE_LOCK_FAILED_1, new Object[] { new Long(
							midnum) }));
				}
				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.logp(Level.FINEST, getClass().getName(), "lockMessageWithSpecifiedQueue", "user:" + _user
							+ " successfully locked message:" + midnum);
				return lockTime;
			}
			else
			{
				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.logp(Level.FINEST, getClass().getName(), "lockMessageWithSpecifiedQueue", "user:" + _user
							+ " failed to lock message:" + midnum + " (locked by " + lockingUser + ")");

				// The refusal names the message and the normalized ID of the user holding the
				// lock.
				throw (DnqMessageLockingException) LogUtil.log(new DnqMessageLockingException(QueueMessages.MESSAGE_LOCKED_BY_OTHER_USER_2, new Object[] {
						String.valueOf(midnum), lockingUser.getNormalizedUID() }));
			}
		}
		catch (DnqMessageLockingException exe)
		{
			throw exe;
		}
		catch (Exception e)
		{
			throw (DnqMessageLockingException) LogUtil.log(new DnqMessageLockingException(QueueMessages.MESSAGE_LOCK_FAILED_1, new Object[] { new Long(
					midnum) }, e));
		}
	}
}
