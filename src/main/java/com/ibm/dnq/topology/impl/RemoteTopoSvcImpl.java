/*
 * Reads the organisational-unit topology from a configuration source and turns configuration
 * objects into model objects: org units, queues, queue tips, create restrictions, local addresses,
 * custom actions, OU options, test message definition sets and reports. Each public lookup first
 * calls ensureConfigService, which fetches the configuration source from the registry once and
 * keeps it in configService. Most lookups then read the OU's "DnqERCos" object list through
 * getCOList and filter it by config type (compared case-insensitively) and by object name
 * (compared exactly). Bad entries are logged as localized messages and are then skipped, replaced
 * with a default, or only reported.
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageDefSetMO;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnp.util.model.ReportObject;
import com.ibm.dnp.util.model.ReportPO;
import com.ibm.dnp.util.services.misc.Splitter;
import com.ibm.dnq.config.ConfigCacheService;
import com.ibm.dnq.config.ConfigObject;
import com.ibm.dnq.config.ConfigSource;
import com.ibm.dnq.topology.CreateRestrictions;
import com.ibm.dnq.topology.CustomAction;
import com.ibm.dnq.topology.LocalAddress;
import com.ibm.dnq.topology.OUOptions;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.QueueTip;
import com.ibm.dnq.topology.ViewConfig;
import com.ibm.dnq.util.DnqException;
import com.ibm.dnq.util.MerConfig;
import com.ibm.dnq.util.MerUtil;
import com.ibm.dnq.util.RoutingStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * configService is the only mutable instance state. It stays null until ensureConfigService
 * succeeds, so every method that reads it must call ensureConfigService first.
 */
public class RemoteTopoSvcImpl extends TopoSvcImplBase {

	/**
	 * Class name for logging.
	 */
	private static final String CLS = RemoteTopoSvcImpl.class.getName();

	/**
	 * Logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(CLS);

	/**
	 * Dequeue allowed characters
	 */
	protected static final Pattern PATTERN_CO_Q_NAME;

	/**
	 * Dequeue allowed characters
	 */
	protected static final Pattern PATTERN_CO_LA_NAME;

	/**
	 * Dequeue allowed characters for custom actions' routing users IDs.
	 */
	protected static final Pattern PATTERN_ATTR_CA_ROU_UA;
	static {
		// If compiling a pattern fails, the exception is wrapped in a RuntimeException, so class
		// initialisation fails instead of leaving a final pattern unset.
		try {
			// The whole name must consist of letters, digits, dot, hyphen or underscore. For
			// example "Q-1.a_b" matches, while "Q 1" does not because of the space.
			PATTERN_CO_Q_NAME = Pattern.compile("[A-Za-z0-9.\\-_]+");
			PATTERN_CO_LA_NAME = Pattern.compile("[A-Za-z0-9.\\-_]+");
			// The same character set as the name patterns, limited to 1 to 30 characters, so a
			// 31-character user action is rejected.
			PATTERN_ATTR_CA_ROU_UA = Pattern.compile("[A-Za-z0-9.\\-_]{1,30}");
		} catch(Exception x) {
			throw new RuntimeException(x);
		}
	}

	/**
	 * Configuration attribute message domain property.
	 */
	protected static final String ER_CT_MSGD = "DniMsgDomain";

	/**
	 * Configuration attribute name where the name of the test message definition
	 * set is stored.
	 */
	protected static final String ER_ATTR_MD_DEFSET = "TestMsgDefSet";

	/**
	 * Reports Config Object type
	 */
	protected static final String ER_CT_REPORT = "DniReport";
	
	/**
	 * Configuration services.
	 */
	protected ConfigSource configService;

	/**
	 * Maps the purpose text of a queue configuration object to a QueuePurpose. Several spellings
	 * map to one purpose, e.g. "general" and "application" both give APPLICATION, and "confirm"
	 * gives AUTHORIZE.
	 */
	static final class QueuePurposeMapper {

		private static final Map<String, QueuePurpose> map = new HashMap<String, QueuePurpose>();
		static {
			map.put("create", QueuePurpose.CREATE);
			map.put("edit", QueuePurpose.EDIT);
			map.put("display", QueuePurpose.DISPLAY);
			map.put("authorize", QueuePurpose.AUTHORIZE);
			map.put("dblauthorize", QueuePurpose.DOUBLEAUTH);
			map.put("retype", QueuePurpose.RETYPE);
			map.put("general", QueuePurpose.APPLICATION);
			// synonyms:
			map.put("general", QueuePurpose.APPLICATION);
			map.put("application", QueuePurpose.APPLICATION);
			map.put("confirm", QueuePurpose.AUTHORIZE);
			map.put("authorize2", QueuePurpose.DOUBLEAUTH);
		}

		/**
		 * The input is lower-cased and then trimmed, so " Confirm " becomes "confirm" and maps to
		 * AUTHORIZE. Unknown text returns null, and a null argument throws NullPointerException
		 * from toLowerCase.
		 */
		public static QueuePurpose getERQueuePurpose(final String wbifnPurpose) {
			final String key = wbifnPurpose.toLowerCase().trim();
			return map.get(key);
		}

	}

	public RemoteTopoSvcImpl() {
	}

	/**
	 * A failure here is only logged as a warning. configService then stays null, and the next
	 * lookup retries through ensureConfigService.
	 */
	public void init() throws LocException {
		final String METHOD = "init";
		LOGGER.entering(CLS, METHOD);
		try {
			ensureConfigService();
		} catch(LocException e) {
			LOGGER.logp(Level.WARNING, CLS, METHOD, "Failed to initialize configuration service", e);
		}
		LOGGER.exiting(CLS, METHOD);
	}

	/**
	 * Returns at once once the service is set, so it is cheap to call at the start of every
	 * lookup.
	 */
	protected void ensureConfigService() throws LocException {
		if (configService != null)
			return;
		final String METHOD = "ensureConfigService";
		try {
			configService = (ConfigSource) getRegistry().getService(ConfigCacheService.class);
		} catch(LocException e) {
			// If the registry wrapped a LocException, the inner one is used so that the reported
			// message id and cause belong to the original failure.
			LocException cause = e;
			if(e.getCause() instanceof LocException)
				cause = (LocException)e.getCause();
			// The failure is logged and rethrown as a DnqException. The message carries the
			// user-response code taken from the cause by getMessageId.
			DnqException ex = new DnqException(TopologyMessages.CONFIG_SERVICE_NOT_AVAILABLE_1, new Object[] {
					getMessageId(cause) }, cause);
			LogUtil.log(LOGGER, CLS, METHOD, ex);
			throw ex;
		}
	}

	/**
	 * Requires configService to be set; every caller in this class calls ensureConfigService
	 * first. An empty list is turned into null, so callers only need a null check.
	 */
	protected List<ConfigObject> getCOList(final String ouname) throws LocException {
		final String METHOD = "getCOList";
		List<ConfigObject> colist = configService.getConfigObjectList(ouname, "DnqERCos");
		if (colist == null || colist.isEmpty()) {
			colist = null;
			// A missing list is normal for the two system OUs, so it is logged only at FINER for
			// them. For any other OU it is logged as a localized message.
			if(!"SYSOU".equals(ouname) && !"DNFSYSOU".equals(ouname)) {
				LocMessage lm = new LocMessageImpl(TopologyMessages.NO_CO_IN_COS_2, new Object[] { ouname, "DnqERCos" });
				LogUtil.log(LOGGER, CLS, METHOD, lm);
			} else if(LOGGER.isLoggable(Level.FINER)) {
				LOGGER.logp(Level.FINER, CLS, METHOD, "no CO in "+ouname);
			}
		}
		return colist;
	}

	/**
	 * Returns null for a null object or for any config type other than "DniOU", compared
	 * case-insensitively. This lets callers pass mixed lists unfiltered.
	 */
	protected final OrgUnit convertCOtoOrgUnit(final ConfigObject co) {
		if( co == null || ! "DniOU".equalsIgnoreCase(co.getCT()) )
			return null;
		final String METHOD = "convertCOtoOrgUnit";
		final String ouname = co.getCO();
		// A display name that is blank after trimming, such as "   ", becomes null, so an empty
		// label is never stored.
		String dispname = (String) co.getAttNamVals().get("DisplayName");
		if(dispname != null) {
			dispname = dispname.trim();
			if(dispname.length() < 1)
				dispname = null;
		}
		final OrgUnitID ouid = ModelBuilder.ID.getOrgUnitID(ouname);
		final OrgUnit ou = new TopoOrgUnitImpl(ouid, dispname);
		return ou;
	}

	/**
	 * Unlike the queue lookups, this reads the source's org unit list rather than an OU's
	 * "DnqERCos" list. Non-OU entries are dropped.
	 */
	public List<OrgUnit> getOrgUnits() throws LocException {
		final String METHOD = "getOrgUnits";
		LOGGER.entering(CLS, METHOD);
		ensureConfigService();
		final List<ConfigObject> colist = configService.getOrgUnitList();
		// A null list from the source yields null. A list without any OU entries yields an empty
		// list instead.
		if (colist == null) {
			LOGGER.exiting(CLS, METHOD, null);
			return null;
		}
		List<OrgUnit> oulist = new ArrayList<OrgUnit>(colist.size());
		for(ConfigObject co :  colist) {
			final OrgUnit ou = convertCOtoOrgUnit(co);
			if(ou != null)
				oulist.add(ou);
			//---
		}
		// The caller gets a read-only view, so adding to the result throws
		// UnsupportedOperationException.
		oulist = Collections.unmodifiableList(oulist);
		//---
		LOGGER.exiting(CLS, METHOD, oulist);
		return oulist;
	}

	/**
	 * The first entry whose type is "DniOU" (any case) and whose name equals the ID's name exactly
	 * wins. The method returns null when nothing matches.
	 */
	public OrgUnit getOrgUnit(final OrgUnitID ouid) throws LocException {
		if (ouid == null)
			throw new NullPointerException("OrgUnitID");
		final String METHOD = "getOrgUnit";
		LOGGER.entering(CLS, METHOD, ouid );
		ensureConfigService();
		final List<ConfigObject> colist = configService.getOrgUnitList();
		if (colist == null) {
			LOGGER.exiting(CLS, METHOD, null);
			return null;
		}
		OrgUnit ou = null;
		for(ConfigObject co :  colist) {
			if ("DniOU".equalsIgnoreCase(co.getCT()) && ouid.getName().equals(co.getCO())) {
				ou = convertCOtoOrgUnit(co);
				break;
			}
		}
		//---
		LOGGER.exiting(CLS, METHOD, ou);
		return ou;
	}

	/**
	 * Converts a CO to a Queue, which has Draft support.
	 * Does not check OU acc.
	 */
	protected final Queue convertCOtoQueue(final OrgUnitMO oumo, final ConfigObject co) {
		// The OU is required because every queue built here refers to it.
		if (oumo == null)
			throw new NullPointerException("OrgUnitMO");
		// Anything other than a queue-type object is ignored by returning null, so getQueues can
		// pass the whole list through.
		if (co == null || !MerConfig.ConfigType.Queue.denom().equalsIgnoreCase(co.getCT()) )
			return null;
		final String METHOD = "convertCOtoQueue";
		final String ouName = oumo.getID().getName();
		final String qName = co.getCO();
		final Map<String, String> attribs = co.getAttNamVals();
		// ok tracks errors that make the queue unusable: a missing or unknown purpose. Other bad
		// attributes are only logged, or are replaced with defaults.
		boolean ok = true;
		//	--- check queue name
		if (!PATTERN_CO_Q_NAME.matcher(qName).matches()) {
			// An invalid queue name is only reported; the queue is still built.
			LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_CO_NAME_3, new Object[] { ouName, MerConfig.ConfigType.Queue.denom(), qName });
			// just log
			LogUtil.log(LOGGER, CLS, METHOD, lm);
		}
		//  ---
		QueuePurpose qPurpose = null;
		// The purpose is the one required attribute. Without a known purpose the queue ID cannot
		// be formed, so ok becomes false.
		final String qpstr = attribs.get(MerConfig.QueueCT.Purpose.denom());
		if (qpstr == null) {
			ok = false;
			LocMessage lm = new LocMessageImpl(TopologyMessages.MISSING_QUEUE_PURPOSE_2, new Object[] { ouName, qName });
			LogUtil.log(LOGGER, CLS, METHOD, lm);
		} else {
			qPurpose = QueuePurposeMapper.getERQueuePurpose(qpstr);
			if (qPurpose == null) {
				ok = false;
				LocMessage lm = new LocMessageImpl(TopologyMessages.UNKNOWN_QUEUE_PURPOSE_3, new Object[] { ouName,
						qName, qpstr });
				LogUtil.log(LOGGER, CLS, METHOD, lm);
			}
		}
		List<String> actionList = null;
		//	---
		final String alstr = attribs.get(MerConfig.QueueCT.ActionList.denom());
		if ( alstr != null) {
			// Comma-separated action names are split into a list. An absent attribute leaves the
			// list null.
			actionList = Splitter.toList(Splitter.split(alstr, Splitter.REGEX_SPLIT_AT_COMMA));
		}
		List<String> browserPrintActionList = null;
		final String brprtalstr = attribs.get(MerConfig.QueueCT.BrowserPrintActionList.denom());
		//  ---
		if ( brprtalstr != null) {
			browserPrintActionList = Splitter.toList(Splitter.split(brprtalstr, Splitter.REGEX_SPLIT_AT_COMMA));
		}
		List<String> actionListRqrOpen = null;
		//	---
		final String alrostr = attribs.get(MerConfig.QueueCT.ActionListRqrOpen.denom());
		// Unlike the other action lists, an empty required-open list is stored as null, so later
		// code can test for null only.
		if ( alrostr != null) {
			actionListRqrOpen = Splitter.toList(Splitter.split(alrostr, Splitter.REGEX_SPLIT_AT_COMMA));
			if (actionListRqrOpen.isEmpty())
				actionListRqrOpen = null;
		}
		// Only the presence of this attribute counts. Its value, even "false", is not read.
		boolean valRm = attribs.containsKey(MerConfig.QueueCT.ValidateRM.denom());
		// Drafts default to whatever the purpose allows for editing. An AllowDrafts value
		// overrides that default.
		boolean drafts = MerUtil.allowsEdit(qPurpose);
		//	---
		final String draftstr = attribs.get(MerConfig.QueueCT.AllowDrafts.denom());
		// Boolean.valueOf accepts "true" in any case and treats anything else as false. A value
		// such as "yes" therefore disables drafts and is also logged as invalid.
		if (draftstr != null && draftstr.length() > 0) {
				drafts = Boolean.valueOf(draftstr);
				if (!drafts)
					if (!"false".equalsIgnoreCase(draftstr)) {
						LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_CO_ATTR_5, new Object[] { ouName,
							MerConfig.ConfigType.Queue.denom(), qName, MerConfig.QueueCT.AllowDrafts.denom(), draftstr });
						LogUtil.log(LOGGER, CLS, METHOD, lm);
					}
		}
		// The log fires when drafts are on but the known purpose does not allow editing. With the
		// default this cannot happen, so it only fires for an explicit "true". Drafts still stay
		// enabled.
		if (drafts) {
			if (qPurpose != null && !MerUtil.allowsEdit(qPurpose)) {
				LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_CO_ATTR_5, new Object[] { ouName,
						MerConfig.ConfigType.Queue.denom(), qName, MerConfig.QueueCT.AllowDrafts.denom(), draftstr });
				LogUtil.log(LOGGER, CLS, METHOD, lm);
			}
		}
		//	---
		boolean comments = true;
		final String cmntstr = attribs.get(MerConfig.QueueCT.AllowComments.denom());
		if (cmntstr != null && cmntstr.length() > 0) {
			comments = Boolean.valueOf(cmntstr);
			if (!comments)
				if (!"false".equalsIgnoreCase(cmntstr)) {
					LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_CO_ATTR_5,
							new Object[] { ouName, MerConfig.ConfigType.Queue.denom(), qName,
									MerConfig.QueueCT.AllowComments.denom(), cmntstr });
					LogUtil.log(LOGGER, CLS, METHOD, lm);
				}
		}
		//	---
		String colStyle = attribs.get(MerConfig.QueueCT.ColumnStyle.denom());
		// An empty column style is stored as null, the same as an absent one.
		if (colStyle != null && colStyle.length() < 1)
			colStyle = null;
		ViewConfig vConf = ViewConfig.STANDARD;
		final String vconfstr = attribs.get(MerConfig.QueueCT.UnformattedStyle.denom());
		if (vconfstr != null && vconfstr.length() > 0) {
			try {
				// The value is upper-cased before the enum lookup, so "standard" resolves to
				// STANDARD.
				vConf = ViewConfig.valueOf(vconfstr.toUpperCase());
			} catch (IllegalArgumentException ill) {
				// An unrecognised view style turns the unformatted view off (DISABLE) instead of
				// falling back to STANDARD.
				vConf = ViewConfig.DISABLE;
				final LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_CO_ATTR_5, new Object[] { ouName,
						MerConfig.ConfigType.Queue.denom(), qName, MerConfig.QueueCT.UnformattedStyle.denom(),
						vconfstr });
				LogUtil.log(LOGGER, CLS, METHOD, lm);
			}
		}
		// All attribute messages are logged before this summary message. The caller receives null
		// and skips the queue.
		if (!ok) {
			final LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_QUEUE_DEFINITION_2, new Object[] { ouName,
					qName });
			LogUtil.log(LOGGER, CLS, METHOD, lm);
			return null;
		}
		// Configured queues are MAIN queues, identified by name and purpose.
		final QueueID qid = ModelBuilder.ID.getQueueID(qName, QueueType.MAIN, qPurpose);
		final Queue queue = new TopoQueueImpl(oumo, qid, actionList, actionListRqrOpen, valRm, drafts, comments,
				colStyle, vConf, browserPrintActionList);
		return queue;
	}

	/**
	 * Converts a CO to a QueueTip, containing the minimum set of attributes.
	 * Only a simple parser without semantic checks.
	 */
	protected final QueueTip convertCOtoQueueTip(final OrgUnitMO oumo, final ConfigObject co) {
		if (oumo == null)
			throw new NullPointerException("OrgUnitMO");
		if (co == null || !MerConfig.ConfigType.Queue.denom().equalsIgnoreCase(co.getCT()) )
			return null;
		final String METHOD = "convertCOtoQueueTip";
		final String ouName = oumo.getID().getName();
		final String qName = co.getCO();
		final Map<String, String> attribs = co.getAttNamVals();
		boolean ok = true;
		//	--- check queue name
		if (!PATTERN_CO_Q_NAME.matcher(qName).matches()) {
			LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_CO_NAME_3, new Object[] { ouName, MerConfig.ConfigType.Queue.denom(), qName });
			// just log
			LogUtil.log(LOGGER, CLS, METHOD, lm);
		}
		//  ---
		QueuePurpose qPurpose = null;
		// Applies the same purpose rules as convertCOtoQueue. No other attribute is parsed, so the
		// tip can be built even when those attributes are invalid.
		final String qpstr = attribs.get(MerConfig.QueueCT.Purpose.denom());
		if (qpstr == null) {
			ok = false;
			LocMessage lm = new LocMessageImpl(TopologyMessages.MISSING_QUEUE_PURPOSE_2, new Object[] { ouName, qName });
			LogUtil.log(LOGGER, CLS, METHOD, lm);
		} else {
			qPurpose = QueuePurposeMapper.getERQueuePurpose(qpstr);
			if (qPurpose == null) {
				ok = false;
				LocMessage lm = new LocMessageImpl(TopologyMessages.UNKNOWN_QUEUE_PURPOSE_3, new Object[] { ouName,
						qName, qpstr });
				LogUtil.log(LOGGER, CLS, METHOD, lm);
			}
		}
		//	---
		if (!ok) {
			final LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_QUEUE_DEFINITION_2, new Object[] { ouName,
					qName });
			LogUtil.log(LOGGER, CLS, METHOD, lm);
			return null;
		}
		// The resulting ID equals the one convertCOtoQueue would build for the same object.
		// getCreateRestrictions relies on this when matching IDs.
		final QueueID qid = ModelBuilder.ID.getQueueID(qName, QueueType.MAIN, qPurpose);
		final QueueTip qtip = new QueueTipImpl(oumo, qid);
		return qtip;
	}

	public List<Queue> getQueues(final OrgUnitMO oumo) throws LocException {
		if (oumo == null)
			throw new NullPointerException("OrgUnitMO");
		final String METHOD = "getQueues";
		LOGGER.entering(CLS, METHOD, oumo );
		ensureConfigService();
		// A null list, which means no configuration objects for this OU, gives a null result
		// rather than an empty list.
		final List<ConfigObject> colist = getCOList(oumo.getID().getName());
		if(colist == null) {
			LOGGER.exiting(CLS, METHOD, null);
			return null;
		}
		// The OU is normalised once and shared by all queues built from this list.
		final OrgUnitMO ou = ModelBuilder.MO.normalMO(oumo);
		List<Queue> queueList = new ArrayList<Queue>(colist.size());
		for(ConfigObject co :  colist) {
			// Non-queue entries and invalid queue definitions both come back null and are left
			// out. The list returned is not wrapped as unmodifiable.
			final Queue queue = convertCOtoQueue(ou, co);
			if(queue != null) {
				queueList.add(queue);
			}
			//---
		}
		LOGGER.exiting(CLS, METHOD, queueList);
		return queueList;
	}

	public Queue getQueue(final OrgUnitMO oumo, final QueueID qid) throws LocException {
		if (oumo == null)
			throw new NullPointerException("OrgUnitMO");
		if (qid == null)
			throw new NullPointerException("QueueID");
		final String METHOD = "getQueue";
		LOGGER.entering(CLS, METHOD, new Object[] { oumo, qid });
		ensureConfigService();
		final List<ConfigObject> colist = getCOList(oumo.getID().getName());
		if (colist == null) {
			LOGGER.exiting(CLS, METHOD, null);
			return null;
		}
		Queue queue = null;
		// Only the first entry with the matching name is converted. If that entry is invalid the
		// method returns null, even if a later entry has the same name.
		for(ConfigObject co :  colist) {
			if (MerConfig.ConfigType.Queue.denom().equalsIgnoreCase(co.getCT()) && qid.getName().equals(co.getCO())) {
				final OrgUnitMO ou = ModelBuilder.MO.normalMO(oumo);
				queue = convertCOtoQueue(ou, co);
				break;
			}
		}
		LOGGER.exiting(CLS, METHOD, queue);
		return queue;
	}

	public CreateRestrictions getCreateRestrictions(final QueueMO qmo) throws LocException {
		if (qmo == null)
			throw new NullPointerException("QueueMO");
		// Restrictions exist only for CREATE queues. Other purposes return null before the
		// configuration service is touched.
		if (QueuePurpose.CREATE != qmo.getID().getPurpose())
			return null;
		final String METHOD = "getCreateRestrictions";
		LOGGER.entering(CLS, METHOD, qmo );
		ensureConfigService();
		final List<ConfigObject> colist = getCOList(qmo.getOrgUnitID().getName());
		if (colist == null) {
			LOGGER.exiting(CLS, METHOD, null);
			return null;
		}
		// The configured object describes the MAIN queue, so the given ID is mapped to its main
		// form before matching.
		final QueueID mqid = ModelBuilder.ID.getQueueIDMain(qmo.getID());
		ConfigObject qco = null;
		// There is no break, so every same-named entry is checked and the last one whose parsed
		// tip ID equals mqid wins. A same-named entry with a different purpose is passed over.
		for(ConfigObject co :  colist) {
			if (MerConfig.ConfigType.Queue.denom().equalsIgnoreCase(co.getCT()) && mqid.getName().equals(co.getCO())) {
				//	will create a temp qtip
				final QueueTip qtip = convertCOtoQueueTip(qmo.getOrgUnitMO(), co);
				if(qtip != null && ((Object) mqid).equals(qtip.getID()))
					qco = co;
			}
		}
		if(qco == null) {
			LOGGER.exiting(CLS, METHOD, "queue not found");
			return null;
		}
		final Map<String, String> attribs = qco.getAttNamVals();
		// Each set is null when its attribute is absent. With "A,B" configured the set holds A and
		// B, and only those values are allowed.
		final Set<String> domains = splitToSet(attribs.get(MerConfig.QueueCT.CreateDomains.denom()));
		final Set<String> laddrs = splitToSet(attribs.get(MerConfig.QueueCT.CreateLAddrs.denom()));
		final Set<String> mtypes = splitToSet(attribs.get(MerConfig.QueueCT.CreateMsgTypes.denom()));
		final CreateRestrictions crest = new CreateRestrImpl(domains, laddrs, mtypes);
		LOGGER.exiting(CLS, METHOD, crest);
		return crest;
	}

	/**
	 * Splits the specified comma-separated list into a set of individual strings.
	 */
	public static final Set<String> splitToSet(final String csl) {
		// A null list means no restriction, so null is returned rather than an empty set.
		if (csl == null)
			return null;
		final String[] values = Splitter.split(csl, Splitter.REGEX_SPLIT_AT_COMMA);
		if (values == null || values.length < 1)
			return null;
		//---
		final Set<String> result = new HashSet<String>();
		for (String v : values) {
			if (v != null && v.length() > 0)
				result.add(v);
		}
		return result;
	}

	/**
	 * A null format set means no filtering. Otherwise only addresses whose format is in the set
	 * are returned.
	 */
	public List<LocalAddress> getLocalAddresses(final OrgUnitMO oumo, final EnumSet<AddressFormat> afs) throws LocException {
		if (oumo == null)
			throw new NullPointerException("OrgUnitMO");
		final String METHOD = "getLocalAddressList";
		LOGGER.entering(CLS, METHOD, new Object[] { oumo, afs });
		ensureConfigService();
		final String ouName = oumo.getID().getName();
		final List<ConfigObject> colist = getCOList(ouName);
		if (colist == null) {
			LOGGER.exiting(CLS, METHOD, null);
			return null;
		}
		//	value is the local address
		Map<MessageAddressID, LocalAddress> dupcheckmap = new HashMap<MessageAddressID, LocalAddress>();
		final String ct = MerConfig.ConfigType.LocalAddress.denom();
		List<LocalAddress> result = new ArrayList<LocalAddress>();
		for(ConfigObject co :  colist) {
			if (co.getCT().equalsIgnoreCase(ct)) {
				try {
					// A failing definition has already been logged inside createLocalAddress, so
					// it is skipped here and the rest of the list is still read.
					final LocalAddress la = createLocalAddress(co, oumo.getID());
					if (dupcheckmap.containsKey(la.getID())) {
						LocalAddress original = dupcheckmap.get(la.getID());
						LocMessage msg = new LocMessageImpl(TopologyMessages.DUPLICATE_LOCAL_ADDRESS_DEFINITION_4,
								new Object[] { ouName, la.getKey(), original.getKey(), original.getID().getAddress() });
						LogUtil.log(LOGGER, CLS, METHOD, msg);
					} else {
						// The duplicate check runs before the format filter. A first definition in
						// an excluded format still causes later duplicates to be rejected.
						dupcheckmap.put(la.getID(), la);
						//	filter the configured LocalAddresses by the specified address formats
						if (afs == null || afs.contains(la.getAddressFormat()))
							result.add(la);
					}
				} catch (LocException lx) {
					//	already logged - do nothing
				}
			}
		}
		// Only lists with more than one entry are sorted and wrapped as read-only. Lists of zero
		// or one entry are returned as they are.
		if (result != null && result.size() > 1) {
			java.util.Collections.sort(result, LocalAddressImpl.COMPARATOR);
			//  make result immutable
			result = Collections.unmodifiableList(result);
		}
		LOGGER.exiting(CLS, METHOD, result);
		return result;
	}

	/**
	 * Returns null when the OU has no configuration objects or no local address has exactly this
	 * key.
	 */
	public LocalAddress getLocalAddress(final OrgUnitMO oumo, final String key) throws LocException {
		if (oumo == null)
			throw new NullPointerException("OrgUnitMO");
		if (key == null)
			throw new NullPointerException("key");
		//	---
		final String METHOD = "getLocalAddress";
		LOGGER.entering(CLS, METHOD, new Object[] { oumo, key });
		ensureConfigService();
		LocalAddress laddr = null;
		//	---
		List<ConfigObject> coList = getCOList(oumo.getID().getName());
		if (coList != null) {
			for (final ConfigObject co : coList) {
				if (co.getCT().equalsIgnoreCase(MerConfig.ConfigType.LocalAddress.denom()) && co.getCO().equals(key)) {
					// Unlike getLocalAddresses, a LocException for a bad definition propagates to
					// the caller here.
					laddr = createLocalAddress(co, oumo.getID());
					break;
				}
			}
		}
		LOGGER.exiting(CLS, METHOD, laddr);
		return laddr;
	}

	/**
	 * ConfigObject to Local Address
	 * @param co Configuration Object - must have CT='LocalAddress'
	 * @param ouid - OrgUnit ID
	 */
	protected LocalAddress createLocalAddress(final ConfigObject co, final OrgUnitID ouid) throws LocException {
		if (co == null)
			throw new NullPointerException("ConfigObject");
		if (ouid == null)
			throw new NullPointerException("OrgUnitID");
		// This type check is case-insensitive, like the getters' selection of local
		// addresses.
		if (!MerConfig.ConfigType.LocalAddress.denom().equalsIgnoreCase(co.getCT()))
			throw new IllegalArgumentException("ConfigObject.CT=" + co.getCT());
		//	---
		final String METHOD = "createLocalAddress";
		// The address format stays null when the AddressType attribute is absent. A present value
		// must exactly match an AddressFormat constant name, case included.
		AddressFormat af = null;
        String attrvalue = co.getAttNamVals().get(MerConfig.LocalAddressCT.AddressType.denom());
		if (attrvalue != null) {
			try {
				af = AddressFormat.valueOf(attrvalue);
			} catch (IllegalArgumentException iax) {
				// The problem is logged before the exception is thrown, which is why
				// getLocalAddresses can drop the exception silently.
				final LocException lx = new LocException(TopologyMessages.INVALID_CO_ATTR_5, new Object[] { ouid.getName(),
						MerConfig.ConfigType.LocalAddress.denom(), co.getCO(), MerConfig.LocalAddressCT.AddressType.denom(), attrvalue });
				LogUtil.log(LOGGER, CLS, METHOD, lx);
				throw lx;
			}
		}
		// The address itself is mandatory; without it the object cannot be identified.
		attrvalue = co.getAttNamVals().get(MerConfig.LocalAddressCT.Address.denom());
		if (attrvalue == null) {
			final LocException lx = new LocException(TopologyMessages.MISSING_CO_ATTR_4, new Object[] { ouid.getName(),
					MerConfig.ConfigType.LocalAddress.denom(), co.getCO(), MerConfig.LocalAddressCT.Address.denom() });
			LogUtil.log(LOGGER, CLS, METHOD, lx);
			throw lx;
		}
		final MessageAddressID laid = ModelBuilder.ID.getMessageAddressID(attrvalue);
		final String key = co.getCO();
		//	--- check local address name
		if (!PATTERN_CO_LA_NAME.matcher(key).matches()) {
			// A bad key is only reported; the local address is still built.
			LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_CO_NAME_3, new Object[] { ouid.getName(), MerConfig.ConfigType.LocalAddress.denom(), key });
			// just log
			LogUtil.log(LOGGER, CLS, METHOD, lm);
		}
		//  ---
		attrvalue = co.getAttNamVals().get(MerConfig.LocalAddressCT.DispName.denom());
		// A display name that is blank after trimming becomes null.
		if(attrvalue != null) {
			attrvalue = attrvalue.trim();
			if(attrvalue.length() < 1)
				attrvalue = null;
		}
		final String dispname = attrvalue;
		final LocalAddress result = new LocalAddressImpl(laid, af, key, dispname);
		if(LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLS, METHOD, String.valueOf(result) );
		}
		return result;
	}

	/**
	 * Every attribute of each custom action is checked before deciding, so all of its problems are
	 * logged at once. Invalid actions are skipped and do not stop the scan.
	 */
	public List<CustomAction> getCustomActions(OrgUnitMO oumo) throws LocException {
		if (oumo == null)
			throw new NullPointerException("OrgUnitMO");
		final String METHOD = "getCustomActions";
		LOGGER.entering(CLS, METHOD, oumo );
		ensureConfigService();
		final List<ConfigObject> colist = getCOList(oumo.getID().getName());
		if (colist == null) {
			LOGGER.exiting(CLS, METHOD, null);
			return null;
		}
		List<CustomAction> result = new ArrayList<CustomAction>();
		for(ConfigObject co :  colist) {
			if (!MerConfig.ConfigType.CustomAction.denom().equalsIgnoreCase(co.getCT()))
				continue;
			//  ---
			final Map<String, String> attribs = co.getAttNamVals();
			final String key = co.getCO();
			final String label = attribs.get(MerConfig.CustomActionCT.Label.denom());
			final String ruact = attribs.get(MerConfig.CustomActionCT.UserAction.denom());
			final String routy = attribs.get(MerConfig.CustomActionCT.RoutingType.denom());
			final String valid = attribs.get(MerConfig.CustomActionCT.FlagValidate.denom());
			final String confirm = attribs.get(MerConfig.CustomActionCT.FlagUserConf.denom());
			boolean ok = true;
			//  ---
			if (key.startsWith("dnq.")) {
				ok = false;
				LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_CO_NAME_3, new Object[] {
						oumo.getID().getName(), MerConfig.ConfigType.CustomAction.denom(), key });
				LogUtil.log(LOGGER, CLS, METHOD, lm);
			}
			// A missing label and an empty label give different messages (missing versus invalid),
			// but both invalidate the action.
			if (label == null) {
				ok = false;
				LocMessage lm = new LocMessageImpl(TopologyMessages.MISSING_CO_ATTR_4, new Object[] {
						oumo.getID().getName(), MerConfig.ConfigType.CustomAction.denom(), key,
						MerConfig.CustomActionCT.Label.denom() });
				LogUtil.log(LOGGER, CLS, METHOD, lm);
			} else if (label.length() < 1) {
				ok = false;
				LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_CO_ATTR_5, new Object[] {
						oumo.getID().getName(), MerConfig.ConfigType.CustomAction.denom(), key,
						MerConfig.CustomActionCT.Label.denom(), label });
				LogUtil.log(LOGGER, CLS, METHOD, lm);
			}
			// The user action must match PATTERN_ATTR_CA_ROU_UA, which allows 1 to 30 name
			// characters.
			if (ruact == null) {
				ok = false;
				LocMessage lm = new LocMessageImpl(TopologyMessages.MISSING_CO_ATTR_4, new Object[] {
						oumo.getID().getName(), MerConfig.ConfigType.CustomAction.denom(), key,
						MerConfig.CustomActionCT.UserAction.denom() });
				LogUtil.log(LOGGER, CLS, METHOD, lm);
			} else if (ruact.length() < 1 || !PATTERN_ATTR_CA_ROU_UA.matcher(ruact).matches()) {
				ok = false;
				LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_CO_ATTR_5, new Object[] {
						oumo.getID().getName(), MerConfig.ConfigType.CustomAction.denom(), key,
						MerConfig.CustomActionCT.UserAction.denom(), ruact });
				LogUtil.log(LOGGER, CLS, METHOD, lm);
			}
			// Only "B" and "U" are accepted, and the case must match. An absent or empty value
			// defaults to BUSINESS.
			RoutingStatus rs = null;
			if ("B".equals(routy))
				rs = RoutingStatus.BUSINESS;
			else if ("U".equals(routy))
				rs = RoutingStatus.USER_ACTION;
			else if (routy == null || routy.length() < 1)
				// default = B
				rs = RoutingStatus.BUSINESS;
			// rs is null only for any other non-empty text, such as "b" or "X", which makes the
			// action invalid.
			if (rs == null) {
				ok = false;
				if (routy == null) {
					LocMessage lm = new LocMessageImpl(TopologyMessages.MISSING_CO_ATTR_4, new Object[] {
							oumo.getID().getName(), MerConfig.ConfigType.CustomAction.denom(), key,
							MerConfig.CustomActionCT.RoutingType.denom() });
					LogUtil.log(LOGGER, CLS, METHOD, lm);
				} else {
					LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_CO_ATTR_5, new Object[] {
							oumo.getID().getName(), MerConfig.ConfigType.CustomAction.denom(), key,
							MerConfig.CustomActionCT.RoutingType.denom(), routy });
					LogUtil.log(LOGGER, CLS, METHOD, lm);
				}
			}
			// Only "true" or "false" (any case) are accepted. Unlike the queue flags, a value such
			// as "yes" invalidates the whole action.
			boolean valreq = false;
			if (valid != null && valid.length() > 0) {
				valreq = Boolean.valueOf(valid);
				if (!valreq)
					if (!"false".equalsIgnoreCase(valid)) {
						ok = false;
						LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_CO_ATTR_5, new Object[] {
								oumo.getID().getName(), MerConfig.ConfigType.CustomAction.denom(), key,
								MerConfig.CustomActionCT.FlagValidate.denom(), valid });
						LogUtil.log(LOGGER, CLS, METHOD, lm);
					}
			}
			boolean confreq = false;
			if (confirm != null && confirm.length() > 0) {
				confreq = Boolean.valueOf(confirm);
				if (!confreq)
					if (!"false".equalsIgnoreCase(confirm)) {
						ok = false;
						LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_CO_ATTR_5, new Object[] {
								oumo.getID().getName(), MerConfig.ConfigType.CustomAction.denom(), key,
								MerConfig.CustomActionCT.FlagUserConf.denom(), confirm });
						LogUtil.log(LOGGER, CLS, METHOD, lm);
					}
			}
			// The summary message comes after the per-attribute messages, and the action is left
			// out.
			if (!ok) {
				LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_CUSTOM_ACTION_DEFINITION_2, new Object[] {
						oumo.getID().getName(), key });
				LogUtil.log(LOGGER, CLS, METHOD, lm);
				continue;
			}
			//  ---
			final CustomAction ca = new CustomActionImpl(key, label, ruact, rs, valreq, confreq);
			if(LOGGER.isLoggable(Level.FINE))
				LOGGER.logp(Level.FINE, CLS, METHOD, String.valueOf(ca));
			result.add(ca);
		}
		//	make result immutable
		result = Collections.unmodifiableList(result);
		LOGGER.exiting(CLS, METHOD, result);
		return result;
	}

	/**
	 * Builds the full options object, so the same defaults apply when nothing is configured.
	 */
	public boolean isTTBypass(OrgUnitMO oumo) throws LocException {
		return getOUOptions(oumo).isTTBypass();
	}

	/**
	 * Never returns null. Without a "DnqEROUOptions" object every option keeps the default set
	 * below.
	 */
	public OUOptions getOUOptions(OrgUnitMO oumo) throws LocException {
		if(oumo == null)
			throw new NullPointerException("OrgUnitMO");
		//	---
		final String METHOD = "getOUOptions";
		LOGGER.entering(CLS, METHOD, oumo);
		ensureConfigService();
		ConfigObject options = null;
		//	---
		List<ConfigObject> colist = getCOList(oumo.getID().getName());
		if (colist != null) {
			for (final ConfigObject co : colist) {
				if (co.getCT().equalsIgnoreCase(MerConfig.ConfigType.OUOptions.denom()) && co.getCO().equals("DnqEROUOptions")) {
					options = co;
					if(LOGGER.isLoggable(Level.FINER))
						LOGGER.logp(Level.FINER, CLS, METHOD, String.valueOf(co));
					break;
				}
			}
		}
		//	---
		boolean ttby = false;
		OUOptions.LineWrapMode lwm = OUOptions.LineWrapMode.NO;
		boolean mtup = false;
		OUOptions.FINRefExtract frx = OUOptions.FINRefExtract.F108_F20;
		String crfpath = null;
		if(options != null) {
			//  ---
			String value = options.getAttNamVals().get(MerConfig.OUOptionsCT.BypassTT.denom());
			if ( value != null && value.length() > 0) {
				// Not validated: anything other than "true" (any case) gives false.
				ttby = Boolean.valueOf(value);
			}
			//  ---
			value = options.getAttNamVals().get(MerConfig.OUOptionsCT.WrapLines.denom());
			if ( value != null && value.length() > 0) {
				// Only "No" and "Char" are accepted, in any case. Other values fall back to NO and
				// are logged.
				if ( "No".equalsIgnoreCase(value) )
					lwm = OUOptions.LineWrapMode.NO;
				else if ( "Char".equalsIgnoreCase(value) )
					lwm = OUOptions.LineWrapMode.CHAR;
				else {
					lwm = OUOptions.LineWrapMode.NO;
					LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_CO_ATTR_5, new Object[] {
							oumo.getID().getName(), MerConfig.ConfigType.OUOptions.denom(), options.getCO(),
							MerConfig.OUOptionsCT.WrapLines.denom(), value });
					LogUtil.log(LOGGER, CLS, METHOD, lm);
				}
			}
			//  ---
			value = options.getAttNamVals().get(MerConfig.OUOptionsCT.FieldsUppercase.denom());
			if ( value != null && value.length() > 0) {
				// "FIN" turns upper-casing on and "NO" turns it off. Other values leave it off and
				// are logged.
				if ( "NO".equalsIgnoreCase(value) )
					mtup = false;
				else if ( "FIN".equalsIgnoreCase(value) )
					mtup = true;
				else {
					mtup = false;
					LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_CO_ATTR_5, new Object[] {
							oumo.getID().getName(), MerConfig.ConfigType.OUOptions.denom(), options.getCO(),
							MerConfig.OUOptionsCT.FieldsUppercase.denom(), value });
					LogUtil.log(LOGGER, CLS, METHOD, lm);
				}
			}
			//  ---
			value = options.getAttNamVals().get(MerConfig.OUOptionsCT.FINRefExtract.denom());
			if ( value != null && value.length() > 0) {
				// The match is exact, so "108, 20" with a space is invalid and falls back to
				// F108_F20.
				if ( "108,20".equals(value) )
					frx = OUOptions.FINRefExtract.F108_F20;
				else if ( "20".equals(value) )
					frx = OUOptions.FINRefExtract.F20;
				else {
					frx = OUOptions.FINRefExtract.F108_F20;
					LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_CO_ATTR_5, new Object[] {
							oumo.getID().getName(), MerConfig.ConfigType.OUOptions.denom(), options.getCO(),
							MerConfig.OUOptionsCT.FINRefExtract.denom(), value });
					LogUtil.log(LOGGER, CLS, METHOD, lm);
				}
			}
			//  ---
			value = options.getAttNamVals().get(MerConfig.OUOptionsCT.RetypeFieldsPath.denom());
			if ( value != null && value.length() > 0) {
				// The path is kept even when it lacks the "dnq/mer/" prefix; the mismatch is only
				// logged.
				crfpath = value;
				if ( !value.startsWith("dnq/mer/") ) {
					LocMessage lm = new LocMessageImpl(TopologyMessages.INVALID_CO_ATTR_5, new Object[] {
							oumo.getID().getName(), MerConfig.ConfigType.OUOptions.denom(), options.getCO(),
							MerConfig.OUOptionsCT.RetypeFieldsPath.denom(), value });
					LogUtil.log(LOGGER, CLS, METHOD, lm);
				}
			}
			//	---
		}
		//	---
		OUOptions result = new OUOptionsImpl(ttby, lwm, mtup, frx, crfpath);
		LOGGER.exiting(CLS, METHOD, result);
		return result;
	}

	public List<MessageDefSetMO> getTestMessageDefSets(OrgUnitMO oumo, MessageDomainMO mdmo) throws LocException {
		if (oumo == null)
			throw new NullPointerException("OrgUnitMO");
		if (mdmo == null)
			throw new NullPointerException("MessageDomainMO");
		//	---
		final String METHOD = "getTestMessageDefSets";
		LOGGER.entering(CLS, METHOD, new Object[] { oumo, mdmo });
		ensureConfigService();
		List<ConfigObject> colist = getCOList(oumo.getID().getName());
		if (colist == null) {
			LOGGER.exiting(CLS, METHOD, null);
			return null;
		}
		//	---
		List<MessageDefSetMO> result = new ArrayList<MessageDefSetMO>();
		for (final ConfigObject co : colist) {
			// Several domain objects with the same name can each add a set. A set equal to one
			// already found is logged at FINE and not added again.
			if (co.getCT().equalsIgnoreCase(ER_CT_MSGD) && co.getCO().equals(mdmo.getID().getName())) {
				String defSetName = co.getAttNamVals().get(ER_ATTR_MD_DEFSET);
				if (defSetName != null && defSetName.length() > 0) {
					final MessageDefSetID defSetID = ModelBuilder.ID.getMessageDefSetID(defSetName);
					final MessageDefSetMO defSetMO = ModelBuilder.MO.getMessageDefSetMO(mdmo, defSetID);
					if (!result.contains(defSetMO))
						result.add(defSetMO);
					else if(LOGGER.isLoggable(Level.FINE))
						LOGGER.logp(Level.FINE, CLS, METHOD, "duplicate definition of test msgdefset "+defSetMO);
				}
			}
		}
		//  after all domains checked
		if (result.isEmpty())
			result = null;
		//  ---
		LOGGER.exiting(CLS, METHOD, result);
		return result;
	}

	/**
	 * Get all the DniReport Config Object to the specified ou into list.
	 *    
	 *  @param  ouName  Name or the OU.
	 *  @param  reports The referenced List object to insert all
	 *                  Configuration Objets into.
	 */
	public void getAllReports(String ouName, List<ReportPO> reports) throws LocException {
		// Adds the results to the caller's list instead of returning them. With no configuration
		// objects the list is left unchanged.
		final String METHOD = "getAllReports";
		LOGGER.entering(CLS, METHOD, new Object[] { ouName });
		ensureConfigService();
		List<ConfigObject> co_list = getCOList(ouName);
		//  ---
		if ( co_list != null ) {
			for ( ConfigObject co_iter: co_list ) {
				// Get this report's config object
				if (co_iter.getCT().equalsIgnoreCase(ER_CT_REPORT)) {
					final String type = (String) co_iter.getAttNamVals().get("Type");
					final String name = (String) co_iter.getAttNamVals().get("Name");
					String desc = (String) co_iter.getAttNamVals().get("Description");
					final boolean toolbar;
					// The toolbar flag depends only on whether the attribute exists, not on its
					// value.
					if (co_iter.getAttNamVals().get("Toolbar") != null) {
						toolbar = true;
					} else {
						toolbar = false;
					}
					// Any exception while filling a report is logged as a warning with its type
					// and name, and that report is skipped.
					try {
						ReportObject report = new ReportObject();
						if ( report != null ) {
							report.setReportInfo(type,name,co_iter.getCO(),co_iter.getOU(),toolbar);
							if (desc != null) {
								report.setDisplayName(desc);
							}
							// ReportObject equality decides duplicates. A report already in the
							// list, even one added before this call, is not added again.
							if (reports.contains(report) == false) {
						    	((List) reports).add((Object) report);
							} else {
								LOGGER.logp(Level.FINEST, CLS, METHOD,
										"already in list OU=''{0}''; Type=''{1}'', Name=''{2}''",
										new Object[] { ouName, type, name });
								report = null;
							}
						}
					} catch (Exception e) {
						LOGGER.logp(Level.WARNING, CLS, METHOD,
								"Invalid setting for DniReport in OU=''{0}''; Type=''{1}'', Name=''{2}''",
								new Object[] { ouName, type, name });
					}
				}
			}
		}
		LOGGER.exiting(CLS, METHOD);
	}

	/* ------------------------- */

	private String getMessageId(LocException exception) {
		// Reads the user-response code of the exception's message constant. ensureConfigService
		// uses it as the argument of its service-not-available message.
		MessageConst mc = exception.getMessageConst();
		MessageCode code = mc.getMessageCode(MessageConst.CodeType.USER_RSP);
		return code.getCode();
	}

}
