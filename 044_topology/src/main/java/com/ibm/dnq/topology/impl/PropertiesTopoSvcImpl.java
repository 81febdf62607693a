package com.ibm.dnq.topology.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageDefSetMO;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.ReportPO;
import com.ibm.dnp.util.services.misc.Splitter;
import com.ibm.dnq.topology.CustomButton;
import com.ibm.dnq.topology.Instance;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.Sender;
import com.ibm.dnq.topology.ViewConfig;
import com.ibm.dnq.util.DnqException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Topology Service implementation that reads topology data
 * from specially-defined properties of the service configuration.
 * 
 * Defined properties:
 *  KEY_INSTANCE_NAMES
 *	  property contains names of comma-separated instances
 * KEY_PFXI_DISPLAY_NAME
 *	KEY_PFXI_DISPLAY_NAME + instname
 *	  property contains display-name for Instance
 * KEY_PFXI_OU_NAMES
 *  KEY_PFXI_OU_NAMES + instance-name ==> property containing names of comma-separated OrgUnits
 * KEY_PFXO_DISPLAY_NAME
 *  KEY_PFXO_DISPLAY_NAME + instance-name + ou-name ==> property containing display-name
 * KEY_PFXO_LOGICAL_QUEUES
 *  KEY_PFXO_LOGICAL_QUEUES + instance-name + ou-name ==> property containing key-names of comma-separated queues
 * KEY_PFXO_SENDER_KEYS
 *  KEY_PFXO_SENDER_KEYS + instance-name + ou-name ==> property containing key-names of comma-separated Senders
 * KEY_PFXO_BUTTON_IDS
 *  KEY_PFXO_BUTTON_IDS + instance-name + ou-name ==> property containing ids of comma-separated CustomButtons
 * (etc etc etc etc ...)
 * 
 */
public class PropertiesTopoSvcImpl
extends TopoSvcImplBase
{
	/* ----------  Private Class Constants  ---------- */

	private static final String CLS = PropertiesTopoSvcImpl.class.getName();
	/**
	 * Logger and class name are passed together to LogUtil and logp so entries carry the source
	 * class.
	 */
	private static final Logger LOGGER = Logger.getLogger(CLS);

	/* Key for list of instances (value) */
	public static final String KEY_INSTANCE_NAMES = "topology.instance.names";

	/** Property-Prefix for Instance Display Names:  (key suffix is instance-name) */
	public static final String KEY_PFXI_DISPLAY_NAME = "instance.displayName.";

	/** Property-Prefix for Org-Unit Names:  (key suffix is instance-name) */
	public static final String KEY_PFXI_OU_NAMES = "instance.ouNames.";

	/** Property-Prefix for Org-Unit Display Names:  (key suffix is instance-name.ou-name) */
	public static final String KEY_PFXO_DISPLAY_NAME = "orgunit.displayName.";

	/**
	 * Suffix for these OrgUnit prefixes is "instance-name.ou-name", e.g.
	 * "orgunit.logicalQueues.INST1.OU1".
	 */
	public static final String KEY_PFXO_LOGICAL_QUEUES = "orgunit.logicalQueues.";
	public static final String KEY_PFXO_SENDER_KEYS = "orgunit.senderKeys.";
	public static final String KEY_PFXO_BUTTON_IDS = "orgunit.customButtons.";

	/**
	 * Suffix for queue prefixes is "instance-name.ou-name.queue-id", as built in newQueue.
	 */
	public static final String KEY_PFXQ_UVIEW = "queue.unformattedView.";
	public static final String KEY_PFXQ_BUTTONS_MP = "queue.buttonsMsgPres.";
	public static final String KEY_PFXQ_VAL_RM = "queue.validateRM.";

	/**
	 * Suffix for sender prefixes is "instance-name.ou-name.sender-key".
	 */
	public static final String KEY_PFXS_SENDER_ID = "sender.identifier.";
	public static final String KEY_PFXS_DISPLAY_NAME = "sender.displayName.";

	/**
	 * Suffix for button prefixes is "instance-name.ou-name.button-id".
	 */
	public static final String KEY_PFXB_BUTTON_DEF = "button.definition.";
	public static final String KEY_PFXB_BUTTON_PROPS = "button.properties.";
	
	/**
	 * Suffix is "instance-name.ou-name.domain-name"; the FIN no-auth suffix is
	 * "instance-name.ou-name".
	 */
	public static final String KEY_PFXM_TEST_MSGDEFSET = "msgdom.testMsgDefSet.";
	public static final String KEY_PFXO_FIN_NO_AUTH = "orgunit.finNoAuth.";
	
	/* ----------  Private Fields  ---------- */

	/** List of Known Instances (read from Properties) */
	private List<Instance> instance_list;

	/** Map of:    instance ID => List of Known OrgUnits for instance (read from Properties) */
	private Map<InstanceID,List<OrgUnit>> inst_ou_map;

	/** List of all Known OrgUnits (read from Properties) */
	private List<OrgUnit> ou_list;

	/** Map of OrgUnit to List of Queues */
	private Map<OrgUnitMO,List<Queue>> ou_queue_map;

	/** Map of OrgUnit to List of SenderEntities */
	private Map<OrgUnitMO,List<SenderEntity>> ou_sender_map;

	/**
	 * Map of OrgUnit to List of CustomButtons; the value is null for an OrgUnit with no buttons.
	 */
	private Map<OrgUnitMO,List<CustomButton>> ou_button_map;
	

	/** */
	public PropertiesTopoSvcImpl()
	{ }

	/** */
	public void init()
	throws LocException
	{
		///////  Read topology definitions from properties
		//   -- initialize maps:
		//			instance --> ou list
		//			ou --> queue list
		//			ou --> sender list
		///////

		inst_ou_map = new HashMap<>();

		// Read list of instance names from properties:
		String value = (String)service_config.get(KEY_INSTANCE_NAMES);
		// A missing property is caught by the null-or-empty check on the split result below.
		if (value != null)
			value = value.trim();
			// The value is a list of comma-separated instance names.
		String[] instnames = Splitter.split(value, Splitter.REGEX_SPLIT_AT_COMMA);
		// Without at least one instance name, initialization fails here rather than leaving an
		// empty topology.
		if ( (instnames == null) || (instnames.length < 1) )
		{
			DnqException dx = new DnqException(TopologyMessages.MISSING_INSTANCE_LIST_0);
			LogUtil.log(LOGGER, CLS, "init", dx);
			throw dx;
		}

		// Create Instance objects and add names to Instance List.
		// Then create the OrgUnit List for the Instance.
		List<Instance> instances = new java.util.ArrayList<Instance>();
		for (int i = 0; i < instnames.length; i++)
		{
			// Empty entries are skipped, so "A,,B" yields only instances A and B.
			if ( (instnames[i] != null) && (instnames[i].length() > 0) )
			{
				Instance inst = newInstanceTO(instnames[i]);
				instances.add(inst);

				// inst_ou_map must exist before this call, since createOrgUnitList puts into it.
				// If two names give equal InstanceIDs, the later OrgUnit list replaces the earlier
				// one.
				createOrgUnitList(instnames[i], inst);  // create list and map entry for this instance.
			}
		}
		// Covers a value made only of separators, e.g. " , ", where every entry is empty.
		if (instances.isEmpty())
		{
			DnqException dx = new DnqException(TopologyMessages.MISSING_INSTANCE_LIST_0);
			LogUtil.log(LOGGER, CLS, "init", dx);
			throw dx;
		}

		((ArrayList<Instance>)instances).trimToSize();
		instance_list = Collections.unmodifiableList(instances);

		//// OrgUnit list, maps are created in the above code

		// Scan instance ou-lists to create master OU list
		List<OrgUnit> ous = new ArrayList<>();
		for (Instance inst : instances)
		{
			// Reads inst_ou_map, which was filled by createOrgUnitList in the loop above.
			ous.addAll( getOrgUnits(inst.getID()) );
		}
		((ArrayList<OrgUnit>)ous).trimToSize();
		ou_list = Collections.unmodifiableList(ous);

		/////   Initialize the OrgUnit lists and maps

		ou_queue_map = new HashMap<>();
		ou_sender_map = new HashMap<>();
		ou_button_map = new HashMap<>();

		// Create from Properties the various data-objects associated with each OrgUnit in master list
		for (OrgUnit ou : ous)
		{
			// The three maps must be created before this loop and stay modifiable until it ends,
			// because each create method puts into them.
			createQueueList(ou);
			createSenderEntityList(ou);
			createCustomButtonList(ou);
		}

		// Wrapping happens only after all puts; putting into the wrapped maps would throw.
		ou_queue_map = Collections.unmodifiableMap(ou_queue_map);
		ou_sender_map = Collections.unmodifiableMap(ou_sender_map);
		ou_button_map = Collections.unmodifiableMap(ou_button_map);
	}

	/** */
	protected Instance newInstanceTO(String name)
	throws LocException
	{
		if (name == null)
			throw new NullPointerException("name");

		// For instance "INST1" the key is "instance.displayName.INST1". A null display name makes
		// TopoInstImpl fall back to the ID name.
		String dn = (String)service_config.get(KEY_PFXI_DISPLAY_NAME + name);
		if (dn != null)
			dn = dn.trim();
		InstanceID id = ModelBuilder.SID.getInstanceID(name);
		Instance to = new TopoInstImpl(id, dn);
		return to;
	}

	/**
	 * Create Instance OrgUnit list.
	 * Read in the key for this Instance-OrgUnit list.  Parse the key as
	 * a comma-separated list of names (Strings) forming the list.
	 * Read the properties for these OrgUnits and create the OrgUnit
	 * objects.  Add the list to the Instance-to-OrgUnit map.
	 */
	protected void createOrgUnitList(final String name, final Instance inst)
	throws LocException
	{
		if (name == null)
			throw new NullPointerException("name");
		if (inst == null)
			throw new NullPointerException("Instance");

		// Read list of OrgUnit names associated with Instance.
		String value = (String)service_config.get(KEY_PFXI_OU_NAMES + name);
		if (value != null)
			value = value.trim();
			// The value is a list of comma-separated OrgUnit names.
		String[] ounames = Splitter.split(value, Splitter.REGEX_SPLIT_AT_COMMA);

		// Create OrgUnit objects and create list
		List<OrgUnit> ous = new ArrayList<>();
		for (int i = 0; (ounames != null) && (i < ounames.length); i++)
		{
			if ( (ounames[i] != null) && (ounames[i].length() > 0) )
			{
				OrgUnit ou = newOrgUnitTO(name, ounames[i], inst);
				ous.add(ou);
			}
		}
		((ArrayList<OrgUnit>)ous).trimToSize();
		// Unlike the queue, sender and button maps, an instance with no OrgUnits gets an empty
		// list, not null.
		ous = Collections.unmodifiableList(ous);

		// Save the OrgUnit list for instance
		inst_ou_map.put(inst.getID(), ous);
	}

	/** */
	protected OrgUnit newOrgUnitTO(String instname, String name, Instance inst)
	throws LocException
	{
		if (instname == null)
			throw new NullPointerException("instname");
		if (name == null)
			throw new NullPointerException("name");
		if (inst == null)
			throw new NullPointerException("Instance");

		// For instance "INST1" and OrgUnit "OU1" the key is "orgunit.displayName.INST1.OU1".
		String key = KEY_PFXO_DISPLAY_NAME + instname + '.' + name;
		String dn = (String)service_config.get(key);
		if (dn != null)
			dn = dn.trim();
		OrgUnitID id = ModelBuilder.SID.getOrgUnitID(name);
		OrgUnit to = new TopoOrgUnitImpl(inst, id, dn);
		return to;
	}

	/**
	 * Create OrgUnit Queue list.
	 * Read in the key for this OrgUnit Queue list.  Parse the key as
	 * a comma-separated list of names (Strings) forming the list.
	 * Read the properties for these Queues and create the Queue
	 * objects.  Add the list to the OrgUnit-to-Queue map.
	 */
	protected void createQueueList(final OrgUnit ou)
	throws LocException
	{
		if (ou == null)
			throw new NullPointerException("OrgUnit");

		// Read list of queue names (keys) associated with OrgUnit.
		String suffix = ou.getInstanceID().getName() + '.' + ou.getID().getName();
		String value = (String)service_config.get(KEY_PFXO_LOGICAL_QUEUES + suffix);
		if (value != null)
			value = value.trim();
			// The value is a list of comma-separated queue keys.
		String[] qkeys = Splitter.split(value, Splitter.REGEX_SPLIT_AT_COMMA);

		// Create Queue objects and create list
		List<Queue> ql = new ArrayList<>();
		for (int i = 0; (qkeys != null) && (i < qkeys.length); i++)
		{
			if ( (qkeys[i] != null) && (qkeys[i].length() > 0) )
			{
				// Create a QueueID based on key.
				QueueID qid = null;
				// A queue key that cannot form a QueueID is logged at CONFIG and skipped; init
				// does not fail for it.
				try
				{
					qid = ModelBuilder.SID.getQueueID(qkeys[i]);
				}
				catch (IllegalArgumentException iax)
				{
					if (LOGGER.isLoggable(Level.CONFIG))
						LOGGER.logp(Level.CONFIG, CLS, "createQueueList", "invalid logical queue " + qkeys[i],
									iax);
				}

				if (qid != null)
				{
					Queue que = newQueue(ou, qid);
					ql.add(que);
				}
			}
		}
		// If no items in list, just set to null
		if (ql.isEmpty())
			ql = null;
		else
		{
			((ArrayList<Queue>)ql).trimToSize();
			// The stored value is null, not an empty list, when the OrgUnit has no valid queues.
			ql = Collections.unmodifiableList(ql);
		}

		// Save the Queue list for OrgUnit (null if none for this OrgUnit)
		ou_queue_map.put(ou, ql);
	}

	/** */
	protected TopoQueueImpl newQueue(OrgUnit ou, QueueID qid)
	{
		if (ou == null)
			throw new NullPointerException("OrgUnit");
		if (qid == null)
			throw new NullPointerException("QueueID");

		// Create suffix value for this queue.
		String suffix =
				ou.getInstanceID().getName() + '.' +
				ou.getID().getName() + '.' +
				qid.toStringID();

		// Get ViewConfig value string:
		String value = (String)service_config.get(KEY_PFXQ_UVIEW + suffix);
		if (value != null)
			value = value.trim();
		// STANDARD is used when the property is missing, blank or not a ViewConfig name.
		ViewConfig vc = ViewConfig.STANDARD;
		if ( (value != null) && (value.length() > 0) )
		{
			try {
				// valueOf needs the exact constant name, so the value is upper-cased first;
				// "standard" then matches STANDARD.
				vc = ViewConfig.valueOf(value.toUpperCase());
			}
			catch (IllegalArgumentException iax)
			{
				if (LOGGER.isLoggable(Level.CONFIG))
					LOGGER.logp(Level.CONFIG, CLS, "createQueue", "invalid ViewConfig " + value, iax);
			}
		}

		// Get Message Presentation Button IDs
		value = (String)service_config.get(KEY_PFXQ_BUTTONS_MP + suffix);
		// Stays null when the property is absent; empty entries are dropped when it is present.
		List<String> mpbl = null;
		if (value != null)
		{
			value = value.trim();
			// The value is a list of comma-separated button IDs
			String[] mpba = Splitter.split(value, Splitter.REGEX_SPLIT_AT_COMMA);
			mpbl = new ArrayList<String>(mpba.length);
			for (int i = 0; i < mpba.length; i++)
			{
				if ( (mpba[i] != null) && (mpba[i].length() > 0) )
					mpbl.add(mpba[i]);
			}
		}

		// Does Queue Manager validate messages?
		boolean valrm = service_config.containsKey(KEY_PFXQ_VAL_RM + suffix);

		// Create and return Queue object
		return new TopoQueueImpl(ou, qid, vc, mpbl, valrm);
	}

	/**
	 * Read the sender entity data for this OrgUnit.
	 */
	protected void createSenderEntityList(final OrgUnit ou)
	throws LocException
	{
		if (ou == null)
			throw new NullPointerException("OrgUnit");

		// Read list of sender keys associated with OrgUnit.
		String suffix = ou.getInstanceID().getName() + '.' + ou.getID().getName();
		String value = (String)service_config.get(KEY_PFXO_SENDER_KEYS + suffix);
		if (value != null)
			value = value.trim();
			// The value is a list of comma-separated sender keys.
		String[] sekeys = Splitter.split(value, Splitter.REGEX_SPLIT_AT_COMMA);

		// Create Sender objects and create list
		List<SenderEntity> sel = new ArrayList<>();
		for (int i = 0; (sekeys != null) && (i < sekeys.length); i++)
		{
			if ( (sekeys[i] != null) && (sekeys[i].length() > 0) )
			{
				// The suffix "instance-name.ou-name" is passed as iouname to build the sender
				// keys.
				SenderEntity se = newSenderEntity(suffix, sekeys[i], ou);
				sel.add(se);
			}
		}

		// Set Sender List entity
		// If list is empty, just set to null
		if (sel.isEmpty())
			sel = null;
		else
		{
			((ArrayList<SenderEntity>)sel).trimToSize();
			sel = Collections.unmodifiableList(sel);
		}

		// Save the Sender list for OrgUnit (null if none for this OrgUnit)
		ou_sender_map.put(ou, sel);
	}

	/**
	 * Create sender entity from properties.
	 * @param iouname "Instance-name.OrgUnit-name" value.
	 */
	protected SenderEntity newSenderEntity(final String iouname, final String key, final OrgUnit ou)
	throws LocException
	{
		if (iouname == null)
			throw new NullPointerException("iouname");
		if (key == null)
			throw new NullPointerException("key");
		if (ou == null)
			throw new NullPointerException("OrgUnit");

		// If the identifier property is missing or blank, the sender key itself is used as the
		// address.
		String idvalue = (String)service_config.get(KEY_PFXS_SENDER_ID + iouname + '.' + key);
		if (idvalue != null)
			idvalue = idvalue.trim();
		if ( (idvalue == null) || (idvalue.length() < 1) )
			idvalue = key;
		// A comma in the identifier selects DN format, otherwise LT. For example, "cn=a,o=b" gives
		// DN and "ABCD" gives LT.
		AddressFormat af = (idvalue.indexOf(',') < 0) ? AddressFormat.LT : AddressFormat.DN;

		String dispname = (String)service_config.get(KEY_PFXS_DISPLAY_NAME + iouname + '.' + key);
		if (dispname != null)
		{
			dispname = dispname.trim();
			// A blank display name becomes null, so SenderImpl shows the address instead.
			if (dispname.length() < 1)
				dispname = null;
		}

		// The description is always null for senders read from properties.
		return new SenderEntity(ModelBuilder.SID.getMessageAddressID(idvalue),
									af, key, dispname, null);
	}

	/**
	 * Create list of custom buttons for given OrgUnit.
	 * @throws LocException 
	 */
	protected void createCustomButtonList(final OrgUnit ou)
	throws LocException
	{
		if (ou == null)
			throw new NullPointerException("OrgUnit");
		String suffix = ou.getInstanceID().getName() + '.' + ou.getID().getName();
		String value = (String)service_config.get(KEY_PFXO_BUTTON_IDS + suffix);
			if (value != null)
				value = value.trim();
		// Empty IDs are skipped; the stored list is null when no buttons are defined.
		String[] cbids = Splitter.split(value, Splitter.REGEX_SPLIT_AT_COMMA);
		List<CustomButton> cbl = new ArrayList<>();
		if (cbids != null)
		{
			for (String cbid : cbids)
			{
				if ( (cbid != null) && (cbid.length() > 0) )
				{
					CustomButton cb = newCustomButton(suffix, cbid, ou);
					cbl.add(cb);
				}
			}
		}
		if (cbl.isEmpty())
			cbl = null;
		else
		{
			((ArrayList<CustomButton>)cbl).trimToSize();
			cbl = Collections.unmodifiableList(cbl);
		}
		// Save the CB list for OrgUnit (null if none for this OrgUnit)
		ou_button_map.put(ou, cbl);
	}

	/** Create custom button from properties */
	protected CustomButton newCustomButton(final String iouname, final String cbid, final OrgUnit ou)
	throws LocException
	{
		final String MTH = "newCustomButton";
		if (iouname == null)
			throw new NullPointerException("iouname");
		if (cbid == null)
			throw new NullPointerException("cbid");
		if (ou == null)
			throw new NullPointerException("OrgUnit");

		String cbdef = (String)service_config.get(KEY_PFXB_BUTTON_DEF + iouname + '.' + cbid);
		String[] defvalues = Splitter.split(cbdef, Splitter.REGEX_SPLIT_AT_COMMA);
		// The definition must have exactly three comma-separated fields: label, action type,
		// action name. Any other count fails init with the OrgUnit name, button ID and raw value.
		if ( (defvalues == null) || (defvalues.length != 3) )
		{
			DnqException dx = new DnqException(TopologyMessages.INVALID_USRDEF_BUTTON_DEFINITION_3,
							new Object[] {ou.getID().getName(), cbid, cbdef} );
			LogUtil.log(LOGGER, CLS, MTH, dx);
			throw dx;
		}
		// An empty action type becomes null, so the type is optional while label and name are
		// still passed on as given.
		if (defvalues[1] != null && defvalues[1].length() < 1)
			defvalues[1] = null;
		String bname, atype, aname;
		bname = defvalues[0];
		atype = defvalues[1];
		aname = defvalues[2];

		String cbprops = (String)service_config.get(KEY_PFXB_BUTTON_PROPS + iouname + '.' + cbid);
		// A plain substring test: any properties text containing "validate=true" enables
		// validation.
		boolean valreq = ( (cbprops != null) && (cbprops.indexOf("validate=true") >= 0) );

		return new TopoButtonImpl(cbid, bname, atype, aname, valreq);
	}

	/** */
	public List<Instance> getInstances()
	{
		return this.instance_list;
	}

	/** */
	public List<OrgUnit> getOrgUnits(InstanceID instid)
	{
		return inst_ou_map.get(instid);
	}

	/** */
	public List<OrgUnit> getAllOrgUnits()
	{
		return this.ou_list;
	}

	/** */
	public Instance getInstance(InstanceID id)
	throws LocException
	{
		// Throws NullPointerException for a null id; returns null when no instance matches.
		id.getClass();

		Instance inst = null;
		for (Instance in : instance_list)
		{
			if (id.equals(in.getID()))
			{
				inst = in;
				break;
			}
		}

		return inst;
	}

	/** */
	public OrgUnit getOrgUnit(InstanceID instid, OrgUnitID id)
	throws LocException
	{
		id.getClass();

		// instid must name a configured instance. An unknown one gives a null list, which
		// getOrgUnitObject rejects with NullPointerException.
		return getOrgUnitObject(inst_ou_map.get(instid), id);
	}

	/** */
	protected OrgUnit getOrgUnitObject(List<OrgUnit> ous, OrgUnitID id)
	throws LocException
	{
		// Both arguments must be non-null; getClass() throws NullPointerException otherwise.
		ous.getClass();
		id.getClass();

		OrgUnit orgunit = null;
		for (OrgUnit ou : ous)
		{
			if (id.equals(ou.getID()))
			{
				orgunit = ou;
				break;
			}
		}

		return orgunit;
	}

	/** */
	public List<Queue> getQueues(OrgUnitMO oumo)
	throws LocException
	{
		oumo.getClass();
		return ou_queue_map.get(oumo);
	}

	/** */
	public Queue getQueue(OrgUnitMO oumo, QueueID qid)
	throws LocException
	{
		// The list is null for an OrgUnit without queues, and getQueueObject then throws
		// NullPointerException.
		return getQueueObject(ou_queue_map.get(oumo), qid);
	}

	/** */
	protected Queue getQueueObject(List<Queue> ql, QueueID id)
	throws LocException
	{
		// Both arguments must be non-null, which excludes OrgUnits stored with a null queue list.
		ql.getClass();
		id.getClass();

		Queue result = null;
		for (Queue que : ql)
		{
			if (id.equals(que.getID()))
			{
				result = que;
				break;
			}
		}

		return result;
	}

	/** */
	public List<Sender> getSenders(OrgUnitMO oumo, MessageDomainMO mdmo, EnumSet<AddressFormat> afs)
	throws LocException
	{
		// getSenderList builds a new list on each call, so only that copy is wrapped.
		return Collections.unmodifiableList(getSenderList(oumo, mdmo, afs));
	}

	/** */
	protected List<Sender> getSenderList(OrgUnitMO oumo, MessageDomainMO mdmo, EnumSet<AddressFormat> afs)
	throws LocException
	{
		oumo.getClass();
		mdmo.getClass();

		// sel is null for an OrgUnit with no senders; it is then treated as an empty list.
		List<SenderEntity> sel = ou_sender_map.get(oumo);
		if (sel == null)
			sel = Collections.emptyList();
		List<Sender> result;
		result = new ArrayList<Sender>(sel.size());
		for (SenderEntity se : sel)
		{
			// A null afs means no filtering; otherwise only senders whose format is in the set are
			// kept.
			if ( (afs != null) && (!afs.contains(se.getAddressFormat())) )
				continue;
			result.add(toSender(mdmo, se));
		}

		return result;
	}

	@Override
	public Sender getSender(OrgUnitMO oumo, MessageDomainMO mdmo, String key)
	throws LocException
	{
		oumo.getClass();
		mdmo.getClass();
		key.getClass();
		// As in getSenderList, a missing sender list is treated as empty; null is returned when no key
		// matches.
		List<SenderEntity> sel = ou_sender_map.get(oumo);
		if (sel == null)
			return null;
		Sender snd = null;
		for (SenderEntity se : sel)
		{
			if (key.equals(se.getKey()))
			{
				snd = toSender(mdmo, se);
				break;
			}
		}
		return snd;
	}

	/** */
	protected Sender toSender(MessageDomainMO mdmo, SenderEntity se)
	{
		return new SenderImpl(mdmo, se);
	}

	/**
	 * 
	 */
	@Override
	public List<CustomButton> getCustomButtons(OrgUnitMO oumo)
	throws LocException
	{
		// Returns null, not an empty list, for OrgUnits without buttons.
		return ou_button_map.get(oumo);
	}

	/**
	 * 
	 */
	@Override
	public List<MessageDefSetMO> getTestMessageDefSets(OrgUnitMO oumo, MessageDomainMO mdmo)
	throws LocException
	{
		oumo.getClass();
		mdmo.getClass();
		String value = (String)service_config.get(KEY_PFXM_TEST_MSGDEFSET +
											oumo.getInstanceID().getName() + '.' +
											oumo.getID().getName() + '.' +
											mdmo.getID().getName() );
		if (value != null)
			value = value.trim();
		// A missing or blank property gives null rather than an empty list.
		if (value == null || value.length() < 1)
			return null;
		String[] mdsnames = Splitter.split(value, Splitter.REGEX_SPLIT_AT_COMMA);
		List<MessageDefSetMO> mdsl = new ArrayList<MessageDefSetMO>();
		for (int i = 0; (mdsnames != null) && (i < mdsnames.length); i++)
		{
			if ( (mdsnames[i] != null) && (mdsnames[i].length() > 0) )
			{
				MessageDefSetID dsid = ModelBuilder.ID.getMessageDefSetID(mdsnames[i]);
				MessageDefSetMO dsmo = ModelBuilder.MO.getMessageDefSetMO(mdmo, dsid);
				mdsl.add(dsmo);
			}
		}
		((ArrayList<MessageDefSetMO>)mdsl).trimToSize();
		mdsl = Collections.unmodifiableList(mdsl);
		return mdsl;
	}

	/**
	 * Reports are not provided by this implementation;
	 * the given report List is left unchanged.
	 */
	@Override
	public void getAllReports(String ouName, List<ReportPO> reports)
	throws LocException
	{
		// The reports list is not modified.
		return;
	}

	/**
	 * Reads the FIN no-auth patterns configured for the given OrgUnit.
	 */
	@Override
	public List<String> getFinNoAuthPatterns(OrgUnitMO oumo)
	throws LocException
	{
		oumo.getClass();
		String value = (String)service_config.get(KEY_PFXO_FIN_NO_AUTH +
								oumo.getInstanceID().getName() + '.' + oumo.getID().getName() );
		List<String> patl = convertFinNoAuth(value);
		return patl;
	}

}  // PropertiesTopoSvcImpl
