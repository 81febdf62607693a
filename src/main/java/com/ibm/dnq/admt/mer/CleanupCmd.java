/*
 * Removes the outdated messages of one MER queue from the messages table, together with their rows
 * in domain-specific extra tables, and can optionally mark the matching MWH entries as disposed.
 * execute drives a run in a fixed order. initConfig turns the arguments and properties into the
 * runtime members and the cutoff timestamp. buildSqlStatements renders the SQL from those members,
 * countMessages summarizes the queue, and performCleanup deletes through an updatable cursor with
 * batch commits. The runtime members, the prepared SQL texts and the one connection are shared
 * between these steps, so the calls must happen in that order, and a rehearsal uses a read-only
 * connection and only lists what it would delete.
 */
package com.ibm.dnq.admt.mer;

import com.ibm.dnp.admt.AdmToolCmdBase;
import com.ibm.dnp.admt.AdmToolCmdDesc;
import com.ibm.dnp.admt.AdmToolCmdEnv;
import com.ibm.dnp.admt.AdminToolMessages;
import com.ibm.dnp.admt.common.ArgumentDesc;
import com.ibm.dnp.admt.common.CLIArguments;
import com.ibm.dnp.admt.common.CommonUtils;
import com.ibm.dnp.admt.common.ComponentFlags;
import com.ibm.dnp.admt.common.JDBCUtils;
import com.ibm.dnp.admt.common.Reporting;
import com.ibm.dnp.admt.common.StatementBuilder;
import com.ibm.dnp.admt.common.Utils;
import com.ibm.dnp.admt.common.WBIFNAttributes;
import com.ibm.dnp.admt.common.WbifnException;
import com.ibm.dnp.jab.common.EventData;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnp.use.SafeDateFormat;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.admt.mer.MerDB.Messages;
import com.ibm.dnq.admt.mer.MerDB.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Implements the administrative cleanup of the MER messages table and its
 * related tables.
 * <p>
 * Outdated messages of a queue are selected with an updatable statement and
 * deleted together with their rows in the extra tables of their domain.
 * <p>
 * In addition, the MWH entry of a deleted message can be updated to state
 * disposed.
 * <p>
 * Optional tracking of numbers of deleted rows.
 * Batch commit after a specified number of deletions.
 */

public class CleanupCmd extends AdmToolCmdBase {

	/**
	 * Message texts are always looked up in the en_US bundle, whatever the default locale of the
	 * JVM is.
	 */
	static Locale loc = new Locale("en", "US");
	static ResourceBundle res = ResourceBundle.getBundle(
			"com.ibm.dnq.admt.mer.AdmMerToolMessages", loc);

	// for resource bundle reference in dnpt
	static ResourceBundle restool = ResourceBundle.getBundle(
			"com.ibm.dnp.admt.AdminToolMessages", loc);

	/**
	 * Bundle name passed to MessageCode in newEventData, so stored events name their message ids
	 * against this bundle rather than against res.
	 */
	public static final String BUNDLE_NAME = "com.ibm.dnq.admt.mer.nls.AdminMerMessages";
	/**
	 * Class loader that newEventData hands to MessageCode together with BUNDLE_NAME.
	 */
	private static final ClassLoader CLASS_LOADER = AdmMerToolMessages.class
			.getClassLoader();
	private static final String CLASS = CleanupCmd.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS);

	/**
	 * Formats the cutoff timestamp for the DNQA0003I message in initConfig, down to milliseconds.
	 */
	private static final SafeDateFormat TIMESTAMP_FORMAT = new SafeDateFormat(
			"yyyy-MM-dd' 'HH:mm:ss.SSS");

	// property prefixes
	private static final String DNQ_MER_PROPERTY_PREFIX = "dnq.adm.mer.";
	/**
	 * initConfig writes command-line overrides under this prefix into props before
	 * MerUtils.initialize reads them, so an argument wins over a configured property of the same
	 * name.
	 */
	private static final String DNQ_CLEANUP_PROPERTY_PREFIX = "dnq.adm.mer.cleanup.";

	/*
	 * internal constants
	 */
	public static final String MWH_VIEW_PREFIX = "DNIV_MWH_";
	/**
	 * Only MWH entries whose MWH_EXT_IDENTIFIER equals this value are updated; in performCleanup
	 * an entry with a different owner is reported with DNQA0015I instead.
	 */
	public static final String MWH_OWNER_MER = "ComIbmDnqER";
	/**
	 * Status written by the MWH update; entries already in this status are excluded from the
	 * update and reported with DNQA0016I.
	 */
	public static final String MWH_STATUS_DISPOSED = "Disposed";

	/**
	 * Components requested by getFlags for a real run; the static block below fills it once and
	 * getFlags returns this same instance.
	 */
	protected static final EnumSet<ComponentFlags> FLAGS = EnumSet
			.noneOf(ComponentFlags.class);

	static {
		FLAGS.add(ComponentFlags.WMQ);
		FLAGS.add(ComponentFlags.JDBC);
		FLAGS.add(ComponentFlags.LOGGING);
		FLAGS.add(ComponentFlags.WBIFN);
		FLAGS.add(ComponentFlags.EVENT);
		FLAGS.add(ComponentFlags.MWH);
	}

	/**
	 * Accepted options: q and ou are mandatory strings, the rest optional; several come as long
	 * and short aliases (commitcount/cc, trackingcount/tc, rehearse/r, logpath/lp, logmode/lm,
	 * tracelevel/tl), and initConfig reads the long name first for the ones it uses.
	 */
	private static final Map<String, ArgumentDesc> CC_ARG_DESC_MAP;

	static {
		CC_ARG_DESC_MAP = new HashMap<String, ArgumentDesc>();
		CC_ARG_DESC_MAP.put("q", ArgumentDesc.M_STRING);
		CC_ARG_DESC_MAP.put("qt", ArgumentDesc.O_STRING);
		CC_ARG_DESC_MAP.put("ou", ArgumentDesc.M_STRING);
		CC_ARG_DESC_MAP.put("mwh", ArgumentDesc.O_YES_NO);
		CC_ARG_DESC_MAP.put("period", ArgumentDesc.O_STRING);
		CC_ARG_DESC_MAP.put("trackingcount", ArgumentDesc.O_INTEGER);
		CC_ARG_DESC_MAP.put("tc", ArgumentDesc.O_INTEGER);
		CC_ARG_DESC_MAP.put("tracelevel", ArgumentDesc.O_STRING);
		CC_ARG_DESC_MAP.put("tl", ArgumentDesc.O_STRING);
		CC_ARG_DESC_MAP.put("commitcount", ArgumentDesc.O_INTEGER);
		CC_ARG_DESC_MAP.put("cc", ArgumentDesc.O_INTEGER);
		CC_ARG_DESC_MAP.put("rehearse", ArgumentDesc.O_FLAG);
		CC_ARG_DESC_MAP.put("r", ArgumentDesc.O_FLAG);
		CC_ARG_DESC_MAP.put("logpath", ArgumentDesc.O_STRING);
		CC_ARG_DESC_MAP.put("lp", ArgumentDesc.O_STRING);
		CC_ARG_DESC_MAP.put("logmode", ArgumentDesc.O_STRING);
		CC_ARG_DESC_MAP.put("lm", ArgumentDesc.O_STRING);
	}

	/*
	 * test members
	 */
	boolean testmode = false;

	/*
	 * runtime members
	 */
	protected WBIFNAttributes wbifn;

	/**
	 * Holds queue name and type, period, commit and tracking counts, and the rehearse and
	 * MWH-update switches; filled by initConfig and read by every later step.
	 */
	protected MerCleanupAttributes mer = new MerCleanupAttributes();

	/**
	 * Set from the cleanup property with suffix debug; when true, SQL texts, counts and per-row
	 * details also go to the file logger at DEBUG level.
	 */
	protected boolean debug;
	/**
	 * Set from the cleanup property with suffix debug.noEvents; when true, storeEvent drops every
	 * event.
	 */
	protected boolean debugNoEvents;

	/**
	 * Clock reading taken in initConfig; also written to GMT_TMSTMP of each MWH entry marked
	 * disposed.
	 */
	protected Timestamp cleanupStartTime;
	/**
	 * Messages whose store time is strictly before this value count as outdated; it is bound as
	 * the last parameter of the outdated-count and select statements.
	 */
	protected Timestamp cleanupPeriodCutoff;
	/**
	 * Starts at 0; set to 8 for an invalid argument and 12 for a database failure, and raised to
	 * 12 in execute for a LocException that leaves it at 4 or lower.
	 */
	protected int exitCode;

	/*
	 * operational objects
	 */
	protected Calendar utcCalendar;
	/**
	 * Counts routing-state 'A' messages of the queue regardless of age; its parameters are OU,
	 * queue name and queue type character, in placeholder order.
	 */
	protected StatementBuilder sqlCountMsgsTotal;
	/**
	 * Counts messages older than the cutoff, grouped by routing state and lock user so
	 * countMessages can split them into categories.
	 */
	protected StatementBuilder sqlCountMsgsOutdated;
	/**
	 * Selects ID, external id and domain of the deletable messages for the updatable cursor in
	 * performCleanup.
	 */
	protected StatementBuilder sqlSelectMessages;
	/**
	 * DELETE text per extra table, bound with the message ID; MESSAGES is never a key, and MSGDESC
	 * is a key only for template queues.
	 */
	protected EnumMap<Table, String> sqlDeleteExtra_1;
	/**
	 * MWH update text with two parameters, timestamp then message id; stays null unless MWH update
	 * is enabled.
	 */
	protected String sqlUpdateMwhEntry_2;
	/**
	 * MWH lookup by message id, run only after the update touched no row, to report why.
	 */
	protected String sqlSelectMwhEntry_1;

	/*
	 * display and logging
	 */

	protected Tracker statistics;

	/**
	 * Basic statistics for deleted rows.
	 */
	protected static class Tracker {
		/**
		 * Incremented for every selected row, including rows only listed during a rehearsal.
		 */
		public int deletions;
		/**
		 * Incremented only when the MWH update changed at least one row.
		 */
		public int updates;
		/**
		 * Incremented for each batch commit and for the final commit after the loop.
		 */
		public int commits;

		public void trackDeletion() {
			deletions++;
		}

		public void trackUpdate() {
			updates++;
		}

		public void trackCommit() {
			commits++;
		}
	}

	@Override
	public String getTraceComponent() {
		return "DNQA";
	}

	@Override
	protected String getHelpFilePath() {
		return "/txt/mer.cleanup.txt";
	}

	@Override
	public EnumSet<ComponentFlags> getFlags(CLIArguments args) {
		// Any help option returns an empty set, so help requests none of the components a cleanup
		// run declares.
		if (args.containsKey("h") || args.containsKey("help")
				|| args.containsKey("?")) {
			return EnumSet.noneOf(ComponentFlags.class);
		}

		return CleanupCmd.FLAGS;
	}

	@Override
	public Map<String, ArgumentDesc> getArgDescMap() {
		return CC_ARG_DESC_MAP;
	}

	@Override
	public void validateArguments(CLIArguments args,
			Map<String, ArgumentDesc> argDescMap) throws WbifnException {

		// Validation is skipped for help, so the mandatory q and ou need not accompany it.
		if (args.get("h") == null && args.get("help") == null
				&& args.get("?") == null) {
			argDescMap.putAll(CleanupCmd.CC_ARG_DESC_MAP); // the common options are valid too
			env.validateArguments(args, argDescMap);
		}
	}

	@Override
	public void initialize(AdmToolCmdDesc cmdDesc, AdmToolCmdEnv env) {
		super.initialize(cmdDesc, env);
		// Cached because initConfig, the SQL builders and the event helpers all read the OU and
		// the MWH schema from it.
		this.wbifn = env.getWBIFNAttributes();
	}

	/**
	 * Uses the file logger provided by the environment.
	 */
	protected void initFileLogger() {
		// Must run before initConfig, which already writes to fileLogger.
		this.fileLogger = this.env.getFileLogger();
	}

	/**
	 * The entry-point. Control flow is determined mainly by the current values
	 * of the runtime members pre-filled by {@link #initConfig(CLIArguments)}.
	 * <p>
	 * Returns the value of {@link #exitCode}.
	 */
	@Override
	public int execute(CLIArguments args) throws Exception {

		final String METHOD = "execute";
		LOGGER.entering(CLASS, METHOD, new Object[] { args });
		try {

			// suppress all output if asking for help:
			if (args.get("h") == null && args.get("help") == null
					&& args.get("?") == null) {

				// The file logger is set first because initConfig and every later step log through
				// it.
				initFileLogger();

				// initConfig must come before buildSqlStatements: the statements embed the queue
				// type and the cutoff computed there.
				initConfig(args);

				this.env.logProperties();

				buildSqlStatements();

				// A rehearsal gets a read-only connection; performCleanup then only lists the rows
				// it would delete.
				Connection con = getConnection(mer.isRehearse());
				MessageCounts counts = null;
				try {
					counts = countMessages(con);
				} finally {
					// performCleanup closes the connection only when it runs.
					if (counts == null || counts.outdated == 0) {
						// When countMessages throws, counts stays null, the connection is released
						// here and the exception propagates without reaching the reports below.
						JDBCUtils.jdbcCleanup(con);
					}
				}
				// With zero outdated rows only the routing-state 'A' total is reported
				// (DNQA0017I); otherwise the total, the outdated count, the cleanup itself and the
				// number of processed rows follow in that order.
				if (counts.outdated == 0) {
					// The following lines are for text output.
					Utils.displayMessage(
							AdmMerToolMessages.msg.DNQA0017I.name()
									+ " "
									+ res.getString(AdmMerToolMessages.msg.DNQA0017I
											.name()),
							mer.getMerQueueName(), wbifn.getOu(),
							String.valueOf(counts.total));

					// The following lines are for event logging.
					String mg = Utils
							.getMessage(
									AdmMerToolMessages.msg.DNQA0017I.name()
											+ " "
											+ res
													.getString(AdmMerToolMessages.msg.DNQA0017I
															.name()),
									mer.getMerQueueName(), wbifn.getOu(),
									String.valueOf(counts.total));
					LOGGER.logp(Level.INFO, CLASS, METHOD, mg);

					// The following two lines are for file logging.
					fileLogger.log(mg);
					// The event receives the message id and the same arguments as the displayed
					// text.
					storeEvent(this.newEventData(mg, AdmMerToolMessages.msg.DNQA0017I.name(), mer.getMerQueueName(), wbifn.getOu(), String.valueOf(counts.total)));
				} else {
					Utils.displayMessage(
							AdmMerToolMessages.msg.DNQA0018I.name()
									+ " "
									+ res.getString(AdmMerToolMessages.msg.DNQA0018I
											.name()),
							mer.getMerQueueName(), wbifn.getOu(),
							String.valueOf(counts.total));

					// For event logging.
					String mg = Utils
							.getMessage(
									AdmMerToolMessages.msg.DNQA0018I.name()
											+ " "
											+ res
													.getString(AdmMerToolMessages.msg.DNQA0018I
															.name()),
									mer.getMerQueueName(), wbifn.getOu(),
									String.valueOf(counts.total));
					LOGGER.logp(Level.INFO, CLASS, METHOD, mg);

					// for file logging
					fileLogger.log(mg);
					storeEvent(this.newEventData(mg, AdmMerToolMessages.msg.DNQA0018I.name(), mer.getMerQueueName(), wbifn.getOu(), String.valueOf(counts.total)));

					Utils.displayMessage(
							AdmMerToolMessages.msg.DNQA0019I.name()
									+ " "
									+ res.getString(AdmMerToolMessages.msg.DNQA0019I
											.name()),
							String.valueOf(counts.outdated));

					// For event logging
					String mg1 = Utils
							.getMessage(
									AdmMerToolMessages.msg.DNQA0019I.name()
											+ " "
											+ res
													.getString(AdmMerToolMessages.msg.DNQA0019I
															.name()),
									String.valueOf(counts.outdated));
					LOGGER.logp(Level.INFO, CLASS, METHOD, mg1);

					// for file logging
					fileLogger.log(mg1);

					// something to delete
					installShutdownHook(con);

					// The hook installed just before this call rolls back uncommitted work if the
					// JVM shuts down while the connection is still open; the returned count is the
					// number of rows read by the cursor.
					int count = performCleanup(con);

					Utils.displayMessage(
							AdmMerToolMessages.msg.DNQA0020I.name()
									+ " "
									+ res.getString(AdmMerToolMessages.msg.DNQA0020I
											.name()),
							mer.getMerQueueName(), wbifn.getOu(),
							String.valueOf(count));

					// For event logging
					String mg2 = Utils
							.getMessage(
									AdmMerToolMessages.msg.DNQA0020I.name()
											+ " "
											+ res
													.getString(AdmMerToolMessages.msg.DNQA0020I
															.name()),
									mer.getMerQueueName(), wbifn.getOu(),
									String.valueOf(count));
					LOGGER.logp(Level.INFO, CLASS, METHOD, mg2);

					// for file logging
					fileLogger.log(mg2);
					storeEvent(this.newEventData(mg2, AdmMerToolMessages.msg.DNQA0020I.name(), mer.getMerQueueName(), wbifn.getOu(), String.valueOf(count)));
				}

				// Outdated messages skipped for their routing state or a lock are reported whether
				// or not anything was deleted.
				if (counts.routing > 0) {
					Utils.displayMessage(
							AdmMerToolMessages.msg.DNQA0021I.name()
									+ " "
									+ res.getString(AdmMerToolMessages.msg.DNQA0021I
											.name()),
							String.valueOf(counts.routing));

					// For event logging
					String mg = Utils
							.getMessage(
									AdmMerToolMessages.msg.DNQA0021I.name()
											+ " "
											+ res
													.getString(AdmMerToolMessages.msg.DNQA0021I
															.name()),
									String.valueOf(counts.routing));
					LOGGER.logp(Level.INFO, CLASS, METHOD, mg);

					// for file logging
					fileLogger.log(mg);
					storeEvent(this.newEventData(mg, AdmMerToolMessages.msg.DNQA0021I.name(), String.valueOf(counts.routing)));
				}
				if (counts.locked > 0) {
					Utils.displayMessage(
							AdmMerToolMessages.msg.DNQA0022I.name()
									+ " "
									+ res.getString(AdmMerToolMessages.msg.DNQA0022I
											.name()),
							String.valueOf(counts.locked));

					// For event logging
					String mg = Utils
							.getMessage(
									AdmMerToolMessages.msg.DNQA0022I.name()
											+ " "
											+ res
													.getString(AdmMerToolMessages.msg.DNQA0022I
															.name()),
									String.valueOf(counts.locked));
					LOGGER.logp(Level.INFO, CLASS, METHOD, mg);

					// for file logging
					fileLogger.log(mg);
					storeEvent(this.newEventData(mg, AdmMerToolMessages.msg.DNQA0022I.name(), String.valueOf(counts.locked)));
				}

			} else {
				// Help prints usage only; no logger, configuration or connection is set up.
				printUsage();
			}

		} catch (LocException lx) {
			// A higher code already set, such as 8 or 12, is kept; anything at 4 or below becomes
			// 12.
			if (this.exitCode <= 4)
				this.exitCode = 12;
			System.out.println(lx.format(null));
			fileLogger.log(lx, lx);
		}
		LOGGER.exiting(CLASS, METHOD, this.exitCode);
		return this.exitCode;
	}

	// Creates EventData instance from LocMessage.
	protected EventData newEventData(LocMessage lm) {
		// One instant serves as both event date and log date.
		Date d = new Date();
		EventData eventData = new EventData();

		eventData.setComponent("DNQA");
		eventData.setDate(d);
		eventData.setLogDate(d);
		eventData.setOu(this.wbifn.getOu());
		eventData.setSearchKey("admt");
		eventData.setService("admt");

		// Non-null lm instance indicates data generated from a LocException.
		if (lm != null) {
			// Only a non-null LocMessage gives the event an id and parameters; with null the event
			// carries component, dates, OU, search key and service only.
			eventData.setEventId(lm.getMessageConst());
			eventData.setParameters(lm.getArguments());
		}

		return eventData;
	}

	// Creates EventData instance from msg and parameters
	protected EventData newEventData(String msg, String msgid, Object... args) {
		Date d = new Date();
		EventData eventData = new EventData();

		eventData.setComponent("DNQA");
		eventData.setDate(d);
		eventData.setLogDate(d);
		eventData.setOu(this.wbifn.getOu());
		eventData.setSearchKey("admt");
		eventData.setService("admt");

		// The message id is passed twice, together with BUNDLE_NAME and CLASS_LOADER, to build the
		// event id.
		MessageCode msgcode = new MessageCode(msgid, BUNDLE_NAME, msgid, CLASS_LOADER, false, null);
		MessageConst eventid = new MessageConst(msgcode, null, "MSG_CONST");

		// Non-null msg indicates data.
		if (msg != null) {
			// With a null msg the event id and parameters stay unset even though eventid was built
			// above.
			eventData.setEventId(eventid);
			eventData.setParameters(args);
		}

		return eventData;
	}

	// Stores EventData instance.
	protected void storeEvent(EventData eventData) throws LocException {
		final String METHOD = "storeEvent";

		// Events go to the environment's handler under the current OU unless the debug.noEvents
		// property disabled them.
		if (!this.debugNoEvents)
			this.env.getEventHandler().store(wbifn.getOu(), eventData, false);
	}

	/**
	 * Fill the runtime-members with computed configuration values. Compute the
	 * "{@link #cleanupPeriodCutoff}" value.
	 * 
	 * @param args
	 *            value of program arguments
	 * @throws WbifnException
	 *             indicates <em>{@link #exitCode}=8</em>
	 * 
	 * @see #exitCode
	 */
	protected void initConfig(CLIArguments args) throws WbifnException {

		final String METHOD = "initConfig";
		LOGGER.entering(CLASS, METHOD);

		// Startup...
		String val;
		// period and mwh have no short alias.
		val = args.get("period");
		if (val != null) {
			props.put(DNQ_CLEANUP_PROPERTY_PREFIX + "cleanupPeriod", val);
		}
		val = args.get("mwh");
		if (val != null) {
			props.put(DNQ_CLEANUP_PROPERTY_PREFIX + "mwhTable.update", val);
		}
		// The long option wins when both commitcount and cc are given.
		String batchCommitCount = args.get("commitcount");
		if (batchCommitCount == null)
			batchCommitCount = args.get("cc");
		if (batchCommitCount != null) {
			props.put(DNQ_CLEANUP_PROPERTY_PREFIX + "batchCommitCount",
					batchCommitCount);
		}
		String batchTrackingCount = args.get("trackingcount");
		if (batchTrackingCount == null)
			batchTrackingCount = args.get("tc");
		if (batchTrackingCount != null) {
			props.put(DNQ_CLEANUP_PROPERTY_PREFIX + "batchTrackingCount",
					batchTrackingCount);
		}

		// Fills mer from the merged props, now holding the overrides above, together with the raw
		// environment properties.
		MerUtils.initialize(mer, DNQ_MER_PROPERTY_PREFIX, props,
				this.env.getRawProperties());

		// A commit count below 1 is rejected with exit code 8, since performCleanup commits
		// whenever counter minus committed reaches it.
		if (mer.getCommitCount() < 1) {
			this.exitCode = 8;
			CommonUtils.failInvalidArgument("commitcount", batchCommitCount);
		}

		String val2 = (props.getProperty(DNQ_CLEANUP_PROPERTY_PREFIX + "debug"));
		// A missing value or anything but "true" in any letter case leaves debug off.
		this.debug = (val2 != null && Boolean.parseBoolean(val2));
		val2 = (props.getProperty(DNQ_CLEANUP_PROPERTY_PREFIX
				+ "debug.noEvents"));
		this.debugNoEvents = (val2 != null && Boolean.parseBoolean(val2));

		// process cutoff period for cleanup:
		String value = mer.getPeriod();
		long periodms = 0L;
		try {
			// Any failure converting the period to milliseconds is logged at CONFIG and in the
			// file, then reported as an invalid period with exit code 8.
			periodms = CommonUtils.periodToMillis(value);
		} catch (Exception x) {
			LOGGER.logp(Level.CONFIG, CLASS, METHOD, "period", x);
			fileLogger.log(Reporting.RLevel.DEFAULT, "period", x);
			this.exitCode = 8;
			CommonUtils.failInvalidArgument("period", value);
		}

		// Start time and cutoff share one clock reading; for example a period of 86400000 ms puts
		// the cutoff exactly one day before cleanupStartTime.
		long now = System.currentTimeMillis();
		this.cleanupStartTime = new Timestamp(now);
		this.cleanupPeriodCutoff = new Timestamp(now - periodms);

		String messg1 = Utils
				.getMessage(res.getString(AdmMerToolMessages.msg.DNQA0003I.name()), TIMESTAMP_FORMAT.format(this.cleanupPeriodCutoff));
		LOGGER.logp(Level.INFO, CLASS, METHOD, messg1);
		fileLogger.log(messg1);

		// Determine properties of the MER queue

		mer.setMerQueueName(args.get("q"));
		// A one-character qt is looked up as an upper-case type character, so 'x' becomes 'X'; a
		// longer value is matched upper-cased against the QueueType constant names.
		value = args.get("qt");
		if (value != null) {
			if (value.length() == 1) {
				mer.setMerQueueType(
						QueueType
								.get(Character.toUpperCase(value.charAt(0))));
			}

			else {

				try {
					mer.setMerQueueType(QueueType.valueOf(value.toUpperCase()));
				} catch (RuntimeException rtx) {
					// An unknown name makes valueOf throw; mapping it to null lets the shared
					// check below report it.
					mer.setMerQueueType(null);
				}
			}
			// A null type from either branch fails with exit code 8.
			if (mer.getMerQueueType() == null) {
				this.exitCode = 8;
				CommonUtils.failInvalidArgument("qt", value);
			}
		}

		String messg = Utils
				.getMessage(res.getString(AdmMerToolMessages.msg.DNQA0004I.name()),
						wbifn.getOu(), mer.getMerQueueName(), mer.getMerQueueType().name());
		LOGGER.logp(Level.INFO, CLASS, METHOD, messg);
		fileLogger.log(messg);

		// Are we rehearsing?

		value = args.get("rehearse");
		// Only the presence of either alias matters for a rehearsal.
		if (value == null) {
			value = args.get("r");
		}
		if (value != null) {
			mer.setRehearse(true);
			Utils.displayMessage(
					res.getString(AdmMerToolMessages.msg.DNQA0005I.name()),
					wbifn.getOu(), mer.getMerQueueName(), mer
							.getMerQueueType().name());

			// The following lines are for event logging
			String messg11 = Utils
					.getMessage(res.getString(AdmMerToolMessages.msg.DNQA0005I.name()),
							wbifn.getOu(), mer.getMerQueueName(), mer.getMerQueueType().name());
			LOGGER.logp(Level.INFO, CLASS, METHOD, messg11);
			// for file logging
			fileLogger.log(messg11);
		}

		LOGGER.exiting(CLASS, METHOD);
	}

	/**
	 * Perform a rollback upon shutdown unless the cleanup operation completed
	 * successfully.
	 * 
	 * @param con
	 *            the connection used for the cleanup
	 */
	protected void installShutdownHook(final Connection con) {
		// Runs in its own thread at JVM shutdown and acts only while the connection is still open.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				final String METHOD = "<ShutdownHook>";
				if (con != null) {
					try {
						if (!con.isClosed()) {
							// Undoes deletions since the last batch commit, then closes the
							// connection so nothing else runs on it.
							con.rollback();
							Utils.displayMessage(
									AdmMerToolMessages.msg.DNQA0026I.name()
											+ " "
											+ res.getString(AdmMerToolMessages.msg.DNQA0026I
													.name()),
									"cleanup");

							// For event logging
							LOGGER.logp(
									Level.INFO,
									CLASS,
									METHOD,
									Utils.getMessage(
											AdmMerToolMessages.msg.DNQA0026I.name()
													+ " "
													+ res.getString(AdmMerToolMessages.msg.DNQA0026I
															.name()),
											"cleanup"));

							// for file logging
							fileLogger.log(Utils.getMessage(
									res.getString(AdmMerToolMessages.msg.DNQA0026I
											.name()),
									"cleanup"));
							con.close();
						}

					} catch (SQLException e) {
						// A failure during rollback or close is only reported; shutdown continues.
						Utils.displayMessageErr(res
								.getString(AdmMerToolMessages.msg.DNQA0024E
										.name()));

						// For event logging
						LOGGER
								.logp(Level.SEVERE, CLASS, METHOD, Utils
										.getMessage(res
												.getString(AdmMerToolMessages.msg.DNQA0024E
														.name())));

						// For file logging
						fileLogger
								.log(Utils.getMessage(res
										.getString(AdmMerToolMessages.msg.DNQA0024E
												.name())));
					}
				}
			}
		});
	}

	/**
	 * Prepare all parameterizable statements.
	 */
	protected void buildSqlStatements() {

		final String METHOD = "buildSqlStatements";
		StatementBuilder stmt;
		StringBuilder sb;
		String sql;

		stmt = new StatementBuilder();
		// The calendar from the first builder is kept for binding cleanupStartTime in the MWH
		// update.
		utcCalendar = stmt.getCalendar();// the calendar
		sb = stmt.sql();
		// Yields select count(*) from the messages table filtered by OU, queue, queue type and
		// routing 'A', read with the uncommitted-read clause so it takes no row locks.
		sb
				.append("select count(*)")
				.append(" from ")
				.append(mer.getMsgTableSchema())
				.append(".")
				.append(Table.MESSAGES.denom())
				.append(" where ")
				.append(Messages.OrgUnit.denom())
				.append("=? and ")
				.append(Messages.Queue.denom())
				.append("=? and ")
				.append(Messages.QueueType.denom())
				.append("=? and ")
				.append(Messages.Routing.denom())
				.append("='A'")
				.append(" with UR");

		// Placeholder order: OU, queue name, then the queue type character as a one-character
		// string.
		stmt.add(new StatementBuilder.SqlParam(wbifn.getOu()));
		stmt.add(new StatementBuilder.SqlParam(mer.getMerQueueName()));
		stmt.add(new StatementBuilder.SqlParam(String.valueOf(mer
				.getMerQueueType().getTypeChar())));

		sqlCountMsgsTotal = stmt;
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS, METHOD, "[sqlCountMsgsTotal] "
					+ sqlCountMsgsTotal);
		}
		if (this.debug) {
			fileLogger.log(Reporting.RLevel.DEBUG, "[sqlCountMsgsTotal] " + sqlCountMsgsTotal);
		}

		// ---------------------------------------------------------------------------------

		stmt = new StatementBuilder();
		sb = stmt.sql();
		// Grouping by routing state and lock user lets one query split the outdated rows into
		// deletable, non-'A' and locked counts.
		sb
				.append("select count(*),")
				.append(Messages.Routing.denom())
				.append(",")
				.append(Messages.LockUser.denom())
				.append(" from ")
				.append(mer.getMsgTableSchema())
				.append(".")
				.append(Table.MESSAGES.denom())
				.append(" where ")
				.append(Messages.OrgUnit.denom())
				.append("=? and ")
				.append(Messages.Queue.denom())
				.append("=? and ")
				.append(Messages.QueueType.denom())
				.append("=? and ")
				.append(Messages.StoreTime.denom())
				.append("<?")
				.append(" group by ")
				.append(Messages.Routing.denom())
				.append(",")
				.append(Messages.LockUser.denom())
				.append(" with UR");

		stmt.add(new StatementBuilder.SqlParam(wbifn.getOu()));
		stmt.add(new StatementBuilder.SqlParam(mer.getMerQueueName()));
		stmt.add(new StatementBuilder.SqlParam(String.valueOf(mer
				.getMerQueueType().getTypeChar())));
		// The cutoff fills the fourth placeholder, the store-time comparison.
		stmt.add(StatementBuilder.SqlParam
				.forTimestamp(this.cleanupPeriodCutoff));

		sqlCountMsgsOutdated = stmt;
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS, METHOD, "[sqlCountMsgsOutdated] "
					+ sqlCountMsgsOutdated);
		}
		if (this.debug) {
			fileLogger.log(Reporting.RLevel.DEBUG, "[sqlCountMsgsOutdated] "
					+ sqlCountMsgsOutdated);
		}

		// ---------------------------------------------------------------------------------

		stmt = new StatementBuilder();
		sb = stmt.sql();
		// The filter is the one countMessages counts as outdated: routing 'A', no lock user, and
		// store time before the cutoff.
		sb.append("select ").append(Messages.ID.denom()).append(",").append(
				Messages.ExternalID.denom()).append(",").append(
				Messages.MsgDomain.denom()).append(" from ").append(
				mer.getMsgTableSchema()).append(".").append(
				Table.MESSAGES.denom()).append(" where ").append(
				Messages.OrgUnit.denom()).append("=? and ").append(
				Messages.Queue.denom()).append("=? and ").append(
				Messages.QueueType.denom()).append("=? and ").append(
				Messages.Routing.denom()).append("='A'").append(
				" and ").append(Messages.LockUser.denom()).append(
				" is null and ").append(Messages.StoreTime.denom()).append(
				"<?");

		stmt.add(new StatementBuilder.SqlParam(wbifn.getOu()));
		stmt.add(new StatementBuilder.SqlParam(mer.getMerQueueName()));
		stmt.add(new StatementBuilder.SqlParam(String.valueOf(mer
				.getMerQueueType().getTypeChar())));
		stmt.add(StatementBuilder.SqlParam
				.forTimestamp(this.cleanupPeriodCutoff));

		// for update is added only outside a rehearsal, where the connection is read-only and no
		// row is deleted.
		if (!mer.isRehearse()) {
			sb.append(" for update");
		}

		// Outside testmode the select adds read-stability isolation and keeps update locks on the
		// selected rows.
		if (!testmode) {
			sb.append(" with RS");
			sb.append(" USE AND KEEP UPDATE LOCKS");
		}

		sqlSelectMessages = stmt;
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS, METHOD, "[sqlSelectMessages] "
					+ sqlSelectMessages);
		}
		if (this.debug) {
			fileLogger.log(Reporting.RLevel.DEBUG, "[sqlSelectMessages] " + sqlSelectMessages);
		}

		// ---------------------------------------------------------------------------------

		sqlDeleteExtra_1 = new EnumMap<Table, String>(Table.class);
		// One buffer is reused for every table and reset with setLength(0).
		sb = new StringBuilder(120);
		for (Table table : Table.values()) {
			if (table == Table.MESSAGES) {
				continue;
			}
			// MSGDESC gets a statement only for template queues; performCleanup adds MSGDESC to
			// its extra set under the same condition, so each table it looks up has a statement
			// here.
			if (table == Table.MSGDESC
					&& mer.getMerQueueType() != QueueType.TEMPLATE) {
				continue;
			}
			sb.setLength(0);
			sb.append("DELETE FROM ").append(mer.getMsgTableSchema()).append(
					".").append(table.denom()).append(" where ").append(
					table.getIDColumnName()).append("=?");
			if (!testmode) {
				sb.append(" WITH RS");
			}
			sql = sb.toString();
			sqlDeleteExtra_1.put(table, sql);
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.logp(Level.FINE, CLASS, METHOD, "[sqlDeleteExtra_1] "
						+ sql);
			}
			if (this.debug) {
				fileLogger.log(Reporting.RLevel.DEBUG, "[sqlDeleteExtra_1] " + sql);
			}
		}

		// MWH Table update
		if (!this.mer.isMwhUpdate()) {
			return;
		}
		stmt = new StatementBuilder();
		sb = stmt.sql();
		// The view name is MWH_VIEW_PREFIX plus the OU, for example DNIV_MWH_XY for OU XY; only
		// entries owned by MER and not yet disposed match, so zero updated rows leaves the reason
		// to the lookup below.
		sb.append("update ").append(wbifn.getMwhTableSchema()).append(".")
				.append(MWH_VIEW_PREFIX).append(wbifn.getOu()).append(
						" set MWH_MSG_STATUS='").append(MWH_STATUS_DISPOSED)
				.append("', GMT_TMSTMP=?").append(" where MWH_WMQI_MSG_ID=?")
				.append(" and MWH_EXT_IDENTIFIER='").append(MWH_OWNER_MER)
				.append("'").append(" and MWH_MSG_STATUS<>'").append(
						MWH_STATUS_DISPOSED).append("'");
		sqlUpdateMwhEntry_2 = sb.toString();
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS, METHOD, "[sqlUpdateMwhEntry_2] "
					+ sqlUpdateMwhEntry_2);
		}
		if (this.debug) {
			fileLogger.log(Reporting.RLevel.DEBUG, "[sqlUpdateMwhEntry_2] " + sqlUpdateMwhEntry_2);
		}

		stmt = new StatementBuilder();
		sb = stmt.sql();
		// Reads owner and status with no filter on either, so performCleanup can tell a foreign
		// owner from an entry already disposed.
		sb.append("select MWH_EXT_IDENTIFIER,MWH_MSG_STATUS").append(" from ")
				.append(wbifn.getMwhTableSchema()).append(".").append(
						MWH_VIEW_PREFIX).append(wbifn.getOu()).append(
						" where MWH_WMQI_MSG_ID=?");
		sqlSelectMwhEntry_1 = sb.toString();
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS, METHOD, "[sqlSelectMwhEntry_1] "
					+ sqlSelectMwhEntry_1);
		}
		if (this.debug) {
			fileLogger.log(Reporting.RLevel.DEBUG, "[sqlSelectMwhEntry_1] " + sqlSelectMwhEntry_1);
		}
	}

	/**
	 * Get the appropriate connection.
	 * 
	 * @param readOnly
	 *            whether the connection is set read-only
	 * @return an connection ready for use
	 * @throws WbifnException
	 *             indicates <em>{@link #exitCode}=12</em>
	 */
	protected Connection getConnection(boolean readOnly) throws WbifnException {

		final String METHOD = "getConnection";

		DataSource ds;
		Connection con;

		ds = JDBCUtils.getDataSource2(this.env.getJDBCAttributes());
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS, METHOD, "data source " + ds);
		}
		if (this.debug) {
			fileLogger.log(Reporting.RLevel.DEBUG, "data source " + ds);
		}
		try {
			// Auto-commit is switched off so deletions stay pending until performCleanup commits a
			// batch, and the shutdown hook can still roll them back.
			con = ds.getConnection();

			// ensures transaction needs to be committed
			con.setAutoCommit(false);

			if (readOnly) {
				// Used for rehearsals, where no statement changes data.
				con.setReadOnly(true);
			}

		} catch (SQLException sqlx) {
			// Any failure opening or configuring the connection ends with exit code 12.
			WbifnException wbifnex = new WbifnException(12);
			Utils.displayMessageErr(res
					.getString(AdmMerToolMessages.msg.DNQA0024E.name()),
					JDBCUtils.sqlExceptionToHint(sqlx));

			// For event logging
			LOGGER
					.logp(Level.SEVERE, CLASS, METHOD, Utils
							.getMessage(
									res
											.getString(AdmMerToolMessages.msg.DNQA0024E
													.name()), JDBCUtils
											.sqlExceptionToHint(sqlx)));

			this.exitCode = 12;
			throw wbifnex;
		}

		return con;
	}

	/**
	 * Contains a summary of numbers related to existing messages on the queue.
	 */
	public static class MessageCounts {
		/**
		 * The number of entries on the queue with routing state 'A'.
		 */
		public int total;

		/**
		 * The number of entries eligible for removal.
		 */
		public int outdated;

		/**
		 * The number of outdated entries not in routing state 'A'.
		 */
		public int routing;

		/**
		 * The number of outdated entries currently being locked by some user.
		 */
		public int locked;

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(120);
			String cn = this.getClass().getName();
			// getName of this nested class ends in CleanupCmd$MessageCounts after the last dot, so
			// a result reads CleanupCmd$MessageCounts(total:7,outdated:5,routing:3,locked:2).
			cn = cn.substring(cn.lastIndexOf('.') + 1);
			sb.append(cn).append("(").append("total:").append(total).append(
					",").append("outdated:").append(outdated).append(",")
					.append("routing:").append(routing).append(",").append(
							"locked:").append(locked).append(")");
			return sb.toString();
		}
	}

	/**
	 * Determine several numbers about data contained on the queue.
	 * <p>
	 * This is called once upon start-up.
	 * 
	 * @param con
	 *            ready-to-use connection
	 * 
	 * @return a {@link MessageCounts} object with the summary
	 * @throws WbifnException
	 *             indicates <em>{@link #exitCode}=12</em>
	 */

	protected MessageCounts countMessages(Connection con)
			throws WbifnException {

		final String METHOD = "countMessages";
		MessageCounts result = new MessageCounts();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = con.prepareStatement(sqlCountMsgsTotal.sql().toString());
			sqlCountMsgsTotal.provideParams(ps);

			rs = ps.executeQuery();
			// count(*) gives one row, read once here.
			if (rs.next()) {
				result.total = rs.getInt(1);
			}

			rs.close();
			ps.close();
			// Each count ends with a commit so no transaction stays open between the two reads.
			con.commit();

			ps = con.prepareStatement(sqlCountMsgsOutdated.sql().toString());
			sqlCountMsgsOutdated.provideParams(ps);

			rs = ps.executeQuery();
			// Example: groups (5,'A',null), (2,'A','U1') and (3,'R',null) give outdated 5, locked
			// 2 and routing 3; routing is tested first, so a locked row outside state 'A' counts
			// only under routing.
			while (rs.next()) {
				int count = rs.getInt(1);
				String routing = rs.getString(2);
				String lockuser = rs.getString(3);
				if (!"A".equals(routing)) {
					result.routing += count;
				} else {
					if (lockuser != null) {
						result.locked += count;
					} else {
						result.outdated += count;
					}
				}
			}
			rs.close();
			ps.close();
			con.commit();

		} catch (SQLException sqlx) {
			Utils.displayMessageErr(res
					.getString(AdmMerToolMessages.msg.DNQA0024E.name()),
					JDBCUtils.sqlExceptionToHint(sqlx));

			// For event logging
			LOGGER
					.logp(Level.SEVERE, CLASS, METHOD, Utils
							.getMessage(
									res
											.getString(AdmMerToolMessages.msg.DNQA0024E
													.name()), JDBCUtils
											.sqlExceptionToHint(sqlx)));

			// Exit code 12 is set before throwing; the finally block still releases statement and
			// result set.
			this.exitCode = 12;
			WbifnException wbifnex = new WbifnException(this.exitCode);
			throw wbifnex;
		} finally {
			// The connection itself is left for the caller to release.
			JDBCUtils.jdbcCleanup(ps, rs);
		}

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.logp(Level.FINER, CLASS, METHOD, String.valueOf(result));
		}
		if (this.debug) {
			fileLogger.log(Reporting.RLevel.DEBUG, String.valueOf(result));
		}

		return result;
	}

	/**
	 * Execute the main loop.
	 * 
	 * @return number of processed rows
	 * 
	 * @throws WbifnException
	 *             indicates <em>{@link #exitCode}=12</em>
	 */
	protected int performCleanup(Connection con) throws WbifnException,
			LocException {

		final String METHOD = "performCleanup";
		PreparedStatement psmer = null;
		PreparedStatement psmwhu = null;
		PreparedStatement psmwhs = null;
		ResultSet rs = null;
		long msgid;
		byte[] mwhid;
		String msgdom;
		String messag;
		EnumMap<Table, PreparedStatement> psx = new EnumMap<Table, PreparedStatement>(
				Table.class);
		PreparedStatement ps2;
		int counter = 0;
		int committed = 0;

		try {
			// Updatable so deleteRow can remove the current row, and held over commit so the
			// cursor keeps going after each batch commit.
			psmer = con.prepareStatement(sqlSelectMessages.sql().toString(),
					ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_UPDATABLE, ResultSet.HOLD_CURSORS_OVER_COMMIT);
			sqlSelectMessages.provideParams(psmer);

			if (this.mer.isMwhUpdate()) {
				if (!mer.isRehearse()) {
					// No update statement is prepared in a rehearsal; psmwhs is prepared anyway,
					// but is only used after an update.
					psmwhu = con.prepareStatement(this.sqlUpdateMwhEntry_2);
				}
				psmwhs = con.prepareStatement(this.sqlSelectMwhEntry_1);
			}

			this.statistics = new Tracker();

			rs = psmer.executeQuery();
			while (rs.next()) {

				// Progress is reported before a row is processed when the rows already handled
				// form a positive multiple of trackingCount: with 100, reports of 100 and 200
				// appear at the start of rows 101 and 201; zero or less disables it.
				if (this.mer.getTrackingCount() > 0
						&& counter % this.mer.getTrackingCount() == 0
						&& counter > 0) {
					Utils.displayMessageErr(res
							.getString(AdmMerToolMessages.msg.DNQA0009I.name()),
							String.valueOf(counter));

					// for event logging
					LOGGER
							.logp(Level.INFO, CLASS, METHOD, Utils
									.getMessage(res
											.getString(AdmMerToolMessages.msg.DNQA0009I
													.name()), String
											.valueOf(counter)));

					// For file logging
					fileLogger.log(Utils.getMessage(res
							.getString(AdmMerToolMessages.msg.DNQA0009I
									.name()), String.valueOf(counter)));
				}
				counter++;

				msgid = rs.getLong(1);
				// The external id is the MWH message id as raw bytes and may be null.
				mwhid = rs.getBytes(2);
				msgdom = rs.getString(3);
				this.statistics.trackDeletion();

				// The continue skips the commit check at the end of the loop body, so a rehearsal
				// only reaches the final commit after the loop.
				if (this.mer.isRehearse()) {
					Utils.displayMessage(res
							.getString(AdmMerToolMessages.msg.DNQA0007I.name()),
							String.valueOf(msgid));

					// for event logging
					messag = Utils
							.getMessage(res
									.getString(AdmMerToolMessages.msg.DNQA0007I
											.name()), String.valueOf(msgid));
					LOGGER.logp(Level.FINER, CLASS, METHOD, messag);

					// for file logging
					fileLogger.log(Reporting.RLevel.DEFAULT, messag);
					// nothing is deleted or committed while rehearsing
					continue;
				} else {
					// for event logging
					messag = Utils.getMessage(res
							.getString(AdmMerToolMessages.msg.DNQA0006I.name()),
							String.valueOf(msgid));
					LOGGER.logp(Level.FINER, CLASS, METHOD, messag);

					// for file logging
					fileLogger.log(
							Reporting.RLevel.DEFAULT,
							messag);

					// Extra tables depend on the queue type and on the message domain; a domain
					// other than the three below adds no domain table.
					EnumSet<Table> extra = EnumSet.noneOf(Table.class);

					if (this.mer.getMerQueueType() == QueueType.TEMPLATE) {
						extra.add(Table.MSGDESC);
					}

					if ("DNIFIN".equals(msgdom)) {
						extra.add(Table.DNIFIN);
					} else if ("DNIFUNDS".equals(msgdom)) {
						extra.add(Table.DNIFUNDS);
					} else if ("DNIENI".equals(msgdom)) {
						extra.add(Table.DNIENI);
					}
					if (!extra.isEmpty()) {
						if (LOGGER.isLoggable(Level.FINER)) {
							LOGGER.logp(Level.FINER, CLASS, METHOD, "domain "
									+ msgdom + ", extra tables: " + extra);
						}
						if (this.debug) {
							fileLogger.log(Reporting.RLevel.DEBUG, "domain " + msgdom + ", extra tables: "
									+ extra);
						}
					}

					// The message row goes through the cursor before its extra rows; all of them
					// join the same uncommitted transaction.
					rs.deleteRow();

					for (Table table : extra) {
						// Delete statements are prepared lazily, once per table, and reused for
						// later messages through psx.
						ps2 = psx.get(table);
						if (ps2 == null) {
							String sql = sqlDeleteExtra_1.get(table);
							if (LOGGER.isLoggable(Level.FINE)) {
								LOGGER.logp(Level.FINE, CLASS, METHOD,
										"preparing statement: " + sql);
							}
							if (this.debug) {
								fileLogger.log(Reporting.RLevel.DEBUG, "preparing statement: " + sql);
							}

							ps2 = con.prepareStatement(sql);
							psx.put(table, ps2);
						}

						ps2.clearParameters();
						// Every extra table is keyed by the numeric message ID from the first
						// cursor column.
						ps2.setLong(1, msgid);
						// Zero deleted rows is not an error; the count is only logged.
						int rows = ps2.executeUpdate();
						if (LOGGER.isLoggable(Level.FINER)) {

							LOGGER.logp(Level.FINE, CLASS, METHOD, "deleted "
									+ rows + " from " + table);
						}
						if (this.debug) {
							fileLogger.log(Reporting.RLevel.DEBUG, "deleted " + rows + " from " + table);
						}
					}

					String message = "";
					// The rehearse test repeats the outer condition; only real deletions reach
					// this point.
					if (mer.isMwhUpdate() && !mer.isRehearse()) {

						// Without an external id there is no MWH entry to update, and DNQA0012I
						// reports the message ID instead.
						if (mwhid == null) {
							message = Utils
									.getMessage(
											res
													.getString(AdmMerToolMessages.msg.DNQA0012I
															.name()), String
													.valueOf(msgid));
						} else {
							// The hex form is only for messages; the raw bytes are bound.
							String mwhidhex = CommonUtils.bytes2hex(mwhid);
							psmwhu.clearParameters();
							// cleanupStartTime is bound with utcCalendar from buildSqlStatements.
							psmwhu.setTimestamp(1, this.cleanupStartTime,
									this.utcCalendar);
							psmwhu.setBytes(2, mwhid);
							int update = psmwhu.executeUpdate();

							if (update > 0) {
								this.statistics.trackUpdate();
								message = Utils
										.getMessage(
												res
														.getString(AdmMerToolMessages.msg.DNQA0011I
																.name()),
												mwhidhex);
							} else {
								// No row updated: the lookup tells apart a foreign owner
								// (DNQA0015I), an entry already disposed (DNQA0016I), an entry
								// owned by MER in another status (DNQA0014E) and no entry at all
								// (DNQA0013I).
								psmwhs.clearParameters();
								psmwhs.setBytes(1, mwhid);
								ResultSet rs2 = psmwhs.executeQuery();
								if (rs2.next()) {
									String owner = rs2.getString(1);
									String status = rs2.getString(2);

									if (!MWH_OWNER_MER.equals(owner)) {
										message = Utils
												.getMessage(
														res
																.getString(AdmMerToolMessages.msg.DNQA0015I
																		.name()),
														mwhidhex, owner);
									} else {
										if (MWH_STATUS_DISPOSED.equals(status)) {
											message = Utils
													.getMessage(
															res
																	.getString(AdmMerToolMessages.msg.DNQA0016I
																			.name()),
															mwhidhex,
															MWH_STATUS_DISPOSED);
										} else {
											message = Utils
													.getMessage(
															res
																	.getString(AdmMerToolMessages.msg.DNQA0014E
																			.name()),
															mwhidhex);
										}
									}
								} else {
									message = Utils
											.getMessage(res
													.getString(AdmMerToolMessages.msg.DNQA0013I
															.name()), mwhidhex);
								}
								rs2.close();
							}
						}
						if (message.equals(""))
							Utils.displayMessage(restool
									.getString(AdminToolMessages.msg.DNPT0005E
											.name()),
									"No success indication for MWH update.");

						// for event logging
						LOGGER.logp(Level.INFO, CLASS, METHOD, message);

						// for file logging
						fileLogger.log(
								Reporting.RLevel.DEFAULT,
								message);
					}
				}
				// Batch commits: with commitCount 50, commits follow rows 50, 100 and so on, and
				// committed then equals counter; the cursor stays open across them because it is
				// held over commit.
				if (counter - committed >= this.mer.getCommitCount()) {
					this.statistics.trackCommit();
					con.commit();
					committed = counter;

					Utils.displayMessage(res
							.getString(AdmMerToolMessages.msg.DNQA0008I.name()),
							String.valueOf(committed));

					// for event logging
					messag = Utils
							.getMessage(res
									.getString(AdmMerToolMessages.msg.DNQA0008I
											.name()), String.valueOf(committed));
					LOGGER.logp(Level.INFO, CLASS, METHOD, messag);

					// for file logging
					fileLogger.log(Reporting.RLevel.DEFAULT,
							messag);
				}
			}

			// The final commit covers the remainder, for example 120 rows with commitCount 50
			// gives batch commits at 50 and 100 and this one at 120; it runs even when nothing is
			// left or in a rehearsal.
			this.statistics.trackCommit();
			con.commit();
			// committed now equals every row read, rehearsed ones included, and becomes the return
			// value.
			committed = counter;

			Utils.displayMessage(res
					.getString(AdmMerToolMessages.msg.DNQA0008I.name()),
					String.valueOf(committed));

			// for event logging
			messag = Utils.getMessage(res
					.getString(AdmMerToolMessages.msg.DNQA0008I.name()), String
					.valueOf(committed));
			LOGGER.logp(Level.INFO, CLASS, METHOD, messag);

			// for file logging
			fileLogger.log(
					Reporting.RLevel.DEFAULT,
					messag);

			Utils.displayMessage(res
					.getString(AdmMerToolMessages.msg.DNQA0010I.name()),
					String.valueOf(committed));

			// for event logging
			String mesag1 = Utils
					.getMessage(res
							.getString(AdmMerToolMessages.msg.DNQA0010I.name()),
							String.valueOf(committed));
			LOGGER.logp(Level.INFO, CLASS, METHOD, mesag1);

			// for file logging
			fileLogger.log(mesag1);

		} catch (SQLException sqlx) {
			// committed holds the count at the last successful commit, so the message tells how
			// far the cleanup got before the failure.
			Utils.displayMessage(AdmMerToolMessages.msg.DNQA0023E.name() + " "
					+ res.getString(AdmMerToolMessages.msg.DNQA0023E.name()),
					mer.getMerQueueName(), wbifn.getOu(), committed,
					String.valueOf(sqlx));

			// For event logging
			String mesag1 = Utils.getMessage(
					AdmMerToolMessages.msg.DNQA0023E.name() + " "
							+ res.getString(
									AdmMerToolMessages.msg.DNQA0023E.name()),
					mer.getMerQueueName(), wbifn.getOu(), committed,
					String.valueOf(sqlx));
			LOGGER.logp(Level.INFO, CLASS, METHOD, mesag1);

			// For file logging
			fileLogger.log(mesag1);

			// for event
			storeEvent(newEventData(mesag1, AdmMerToolMessages.msg.DNQA0023E.name(), mer.getMerQueueName(), wbifn.getOu(), Integer.valueOf(committed),
					String.valueOf(sqlx)));

			Utils.displayMessage(AdmMerToolMessages.msg.DNQA0024E.name() + " "
					+ res.getString(AdmMerToolMessages.msg.DNQA0024E.name()),
					JDBCUtils.sqlExceptionToHint(sqlx));

			// For event logging
			mesag1 = Utils.getMessage(AdmMerToolMessages.msg.DNQA0024E.name()
					+ " " + res.getString(AdmMerToolMessages.msg.DNQA0024E
					.name()), JDBCUtils.sqlExceptionToHint(sqlx));
			LOGGER.logp(Level.SEVERE, CLASS, METHOD, mesag1);

			// For file logging
			fileLogger.log(mesag1);

			this.exitCode = 12;
			throw new WbifnException(this.exitCode);
		} finally {
			JDBCUtils.setFileLogger(fileLogger);
			// Cached extra-table statements are released first, then the cursor, the three main
			// statements and the connection, on success and failure alike; execute relies on this
			// for the connection once cleanup has run.
			for (PreparedStatement ps : psx.values()) {
				JDBCUtils.jdbcCleanup(ps);
			}
			JDBCUtils.jdbcCleanup(rs, psmer, psmwhu, psmwhs, con);
		}

		return committed;
	}

}
