package com.ibm.dnq.topology.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.InstanceMO;
import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageDefSetMO;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.ReportObject;
import com.ibm.dnp.util.model.ReportPO;
import com.ibm.dnp.util.services.misc.Splitter;
import com.ibm.dnq.topology.CustomAction;
import com.ibm.dnq.topology.LocalAddress;
import com.ibm.dnq.topology.OUOptions;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.ViewConfig;
import com.ibm.dnq.util.DeComp;
import com.ibm.dnq.util.DnqException;
import com.ibm.dnq.util.RoutingStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Topology service based on the configuration properties.
 * 
 * The data is read from properties
 * during service init, and cached in unmodifiable structures.
 * 
 */
public class PropertiesTopoSvcImpl
extends TopoSvcImplBase
{
    /****************************************************** STATIC FIELDS ******/
    
    private static final String CLS = PropertiesTopoSvcImpl.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    // related to Instance (a List<OrgUnit> for each instance name)
    public static final String  KEY_INSTANCE_NAMES          = "topology.instance.names";
    /**
     * Instance keys take the instance name as suffix.
     */
    public static final String  KEY_PFXI_DISPLAY_NAME       = "instance.displayName."; 
    public static final String  KEY_PFXI_OU_NAMES           = "instance.ouNames.";
    
    // related to OrgUnit (List<Queue>, List<LocalAddress> for each "instname.ouname") 
    public static final String  KEY_PFXO_DISPLAY_NAME       = "orgunit.displayName.";
    /**
     * OrgUnit keys take the suffix "<instance>.<orgunit>".
     */
    public static final String  KEY_PFXO_LOGICAL_QUEUES     = "orgunit.logicalQueues.";
    public static final String  KEY_PFXO_SENDER_KEYS        = "orgunit.senderKeys."; 
    public static final String  KEY_PFXO_ACTION_KEYS        = "orgunit.customActions.";
    public static final String  KEY_PFXO_REPORT_KEYS        = "orgunit.reportKeys.";
    public static final String  KEY_PFXO_FLAGS              = "orgunit.miscFlags.";
    public static final String  KEY_PFXO_RETYPE_FIELDS      = "orgunit.retypeFieldDefs.";
    /**
     * The OrgUnit flags are matched by substring in the trimmed miscFlags value.
     */
    public static final String  OU_FLAG_TT_BYPASS           = "TTBypass";
    public static final String  OU_FLAG_WRAP_CHAR           = "WrapChar";    
    public static final String  OU_FLAG_REF_F20             = "F20";
    
    // related to Queue (action lists, columns)
    public static final String  KEY_PFXQ_ACTION_LIST = "queue.actionList.";
    public static final String  KEY_PFXQ_ACTION_LIST_RQRO = "queue.actionListRequireOpen.";
    public static final String  KEY_PFXQ_COLUMNS     = "queue.columnStyle.";
    public static final String  KEY_PFXQ_UVIEW       = "queue.unformattedView.";
    public static final String  KEY_PFXQ_FLAGS       = "queue.miscFlags.";
    public static final String  QUEUE_FLAG_VAL_RM    = "ValidateRM";
    public static final String  QUEUE_FLAG_NO_DRAFTS = "NoDrafts";
    public static final String  QUEUE_FLAG_NO_COMMENT= "NoComment";
    
    // other
    public static final String  KEY_PFXS_SENDER_ID    = "sender.identifier.";
    public static final String  KEY_PFXB_ACTION_DEF   = "action.definition.";   
    public static final String  KEY_PFXR_REPORT_DEF  = "report.definition.";    
    public static final String  KEY_PFXM_TEST_MSGDEFSET   = "msgdom.testMsgDefSet.";

    
    /***************************************************** INST FIELDS ********/
    
    /** Map key is InstanceID. */
    private Map<InstanceID, List<OrgUnit>> inst_ou_map;

    /** "flattened" version of inst_ou_map, easier to use. */
    private List<OrgUnit> ou_list;
    
    /** Map key is OrgUnitMO. */
    private Map<OrgUnitMO, List<Queue>>  ou_queue_map;
    
    /** Map key is OrgUnitMO. */
    private Map<OrgUnitMO, List<LocalAddress>> ou_sender_map;
    
    /** Map key is OrgUnitMO. */
    private Map<OrgUnitMO, List<CustomAction>> ou_action_map;
    
    /** Map key is OrgUnit name String */
    private Map<String, List<String>> ou_report_map;



    /******************************************************* OPERATIONS *******/

    
    @Override
    public void init()
    throws LocException
    {
        inst_ou_map = new HashMap<>();
     
        // The org unit list must be in inst_ou_map before getOrgUnits below can read it. Only
        // TOPO_INST is loaded.
        createOrgUnitList(TOPO_INST.getID().getName(), TOPO_INST);

        List<OrgUnit> ous = new ArrayList<>();
        // createOrgUnitList always stores a list for this ID, so this is not null here. The copy
        // is the base for the flat ou_list.
        ous.addAll(getOrgUnits(TOPO_INST.getID()));
        ((ArrayList) ous).trimToSize();
        ou_list = Collections.unmodifiableList(ous);
        
        // The maps must exist before the loop, because every create method puts its result into
        // them.
        ou_queue_map = new HashMap<>();
        ou_sender_map = new HashMap<>();
        ou_action_map = new HashMap<>();
        ou_report_map = new HashMap<>();
        
        // Maps are keyed by the OrgUnit itself, so later OrgUnitMO lookups find an entry only for
        // a key equal to it.
        for (OrgUnit ou : ous)
        {
            createQueueList(ou);
            createLocalAddressList(ou);
            createCustomActionList(ou);
            createReportDescriptorList(ou);
        }
        
        // The maps are wrapped only after all entries are in. A create method called later would
        // fail on put with UnsupportedOperationException.
        ou_queue_map = Collections.unmodifiableMap(ou_queue_map);
        ou_sender_map = Collections.unmodifiableMap(ou_sender_map);
        ou_action_map = Collections.unmodifiableMap(ou_action_map);
        ou_report_map = Collections.unmodifiableMap(ou_report_map);
    }
    

    /** Lists the OrgUnit for the specified Instance in ... configuration property.
     * Imports into the inst_ou_map member field.
     * 
     * @param name          the Instance name
     * @param inst          the Instance meta object
     * @throws LocException on any message/property catalog lookup failure
     */
    protected void createOrgUnitList(String name, InstanceMO inst)
    throws LocException
    {
        if (name == null) throw new NullPointerException("name");
        if (inst == null) throw new NullPointerException("InstanceMO");

        String p = (String) service_config.get(KEY_PFXI_OU_NAMES + name);
        if (p != null) p = p.trim();
        
        String[] ounames = Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);
        
        List<OrgUnit> ous = new ArrayList<>();
        for (int i = 0; ounames != null && i < ounames.length; ++i)
        {
            // Empty names are skipped. Duplicates are not, and each one gives its own OrgUnit.
            if (ounames[i] == null || ounames[i].length() <= 0) continue;
            
            OrgUnit ou = newOrgUnitTO(name, ounames[i], inst);
            ous.add(ou);
        }
        
        // immutable list, copy it in any case
        ((ArrayList) ous).trimToSize();
        ous = Collections.unmodifiableList(ous);
        // A list is always stored, even an empty one, so getOrgUnits returns null only for other
        // instances.
        inst_ou_map.put(inst.getID(), ous);
    }
    
    
    /** Creates an OrgUnit "transfer object" (TO).
     * 
     * 
     * @param instname  Instance name
     * @param name      OrgUnit name
     * @param inst      related InstanceMO object -- MUST NOT be null
     * @return          the new OrgUnit
     * @throws LocException on any message/property catalog lookup failure
     */
    protected OrgUnit newOrgUnitTO(String instname, String name, InstanceMO inst)
    throws LocException
    {
        if (instname == null) throw new NullPointerException("instname");
        if (name == null) throw new NullPointerException("name");
        if (inst == null) throw new NullPointerException("InstanceMO");
        
        // For instance "I1" and OrgUnit "OU1" the key is "orgunit.displayName.I1.OU1". The display
        // name may be null.
        String key = KEY_PFXO_DISPLAY_NAME + instname + '.' + name;
        String dn = (String) service_config.get(key);
        if (dn != null) dn = dn.trim();
        
        // This is not caught here or in the callers, so one invalid OrgUnit name ends init.
        OrgUnitID id = ModelBuilder.SID.getOrgUnitID(name); // may throw IAX
        
        OrgUnit to = new TopoOrgUnitImpl(inst, id, dn);
        
        return to;
    }
    

    /** Create a List of Queue TO's for this OrgUnit.
     * 
     Logs at CONFIG level for any failing element (invalid ID),
     and if no logical queues are defined for this org unit.
     * 
     * @param ou  must not be null
     */
    protected void createQueueList(OrgUnit ou)
    throws LocException
    {
        if (ou == null) throw new NullPointerException("OrgUnit");
        
        String suffix = ou.getInstanceID().getName() + '.' + ou.getID().getName();
        String p = (String) service_config.get(KEY_PFXO_LOGICAL_QUEUES + suffix);
        // With no property, nothing is stored for this OrgUnit, so getQueues returns null and
        // getQueue throws NullPointerException. A present but empty property gives an empty list.
        if (p == null)
        {
            if (LOGGER.isLoggable(Level.CONFIG))
                LOGGER.logp(Level.CONFIG, CLS, "createQueueList",
                    "queue list will be null for " + ou);
            
            return;
        }
        p = p.trim();
        String[] qkeys = Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);

        List<Queue> ql = new ArrayList<>();
        for (int i = 0; qkeys != null && i < qkeys.length; ++i)
        {
            if (qkeys[i] == null || qkeys[i].length() <= 0) continue;
            
            QueueID qid = null;
            // An invalid queue ID is logged and skipped, and the other queues are still built.
            try
            {
                qid = ModelBuilder.SID.getQueueID(qkeys[i]);
            }
            catch (IllegalArgumentException iax)
            {
                if (LOGGER.isLoggable(Level.CONFIG))
                    LOGGER.logp(Level.CONFIG, CLS, "createQueueList",
                        "invalid logical queue " + qkeys[i], iax);
            }
            
            if (qid != null)
                ql.add(newQueue(ou, qid));
        }
        ((ArrayList) ql).trimToSize();
        ql = Collections.unmodifiableList(ql);
        ou_queue_map.put(ou, ql);
    }
    
    /** Creates a Queue Transfer Object (TO) from properties

     Service config queue.actionList may be null (does not allow actions
     on the queue), queue.columnStyle may be null (does not define style).
     * 
     * @param ou    must not be null
     * @param qid   must not be null
     */
    protected TopoQueueImpl newQueue(OrgUnit ou, QueueID qid)
    {
        if (ou == null) throw new NullPointerException("OrgUnit");
        if (qid == null) throw new NullPointerException("QueueID");
        
        // All queue properties are keyed "<instance>.<orgunit>.<queue id string>".
        String suffix = ou.getInstanceID().getName() + '.'
                      + ou.getID().getName() + '.'
                      + qid.toStringID();
        
        // A. get action lists

        List<String> actionlist = null;
        String p = (String) service_config.get(KEY_PFXQ_ACTION_LIST + suffix);
        if (p != null)
        {
            p = p.trim();
            
            String[] ala = Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);
            
            actionlist = new ArrayList<>(ala.length);
            
            for (int i = 0; i < ala.length; ++i)
                if (ala[i] != null && ala[i].length() > 0)
                    actionlist.add(ala[i]);
        }

        // An empty require-open list becomes null, but an empty action list above stays an empty
        // list. Callers may tell "no actions" apart from "not configured" only for the latter.
        List<String> actionblacklist = null;
        p = (String) service_config.get(KEY_PFXQ_ACTION_LIST_RQRO + suffix);
        if (p != null)
        {
            p = p.trim();
            
            String[] abla = Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);
            
            actionblacklist = new ArrayList<>(abla.length);
            
            for (int i = 0; i < abla.length; ++i)
                if (abla[i] != null && abla[i].length() > 0)
                    actionblacklist.add(abla[i]);
            
            if (actionblacklist.isEmpty())
            	actionblacklist = null;
        }

        // B. get column definitions, LEAVE null IF NULL !!!!

        p = (String) service_config.get(KEY_PFXQ_COLUMNS + suffix);
        if (p != null) p = p.trim();
        // A blank column style is treated the same as an absent one.
        if (p != null && p.length() < 1) p = null;
        String colstyle = p;
        
        // C. get unformatted view configuration
        
        p = (String) service_config.get(KEY_PFXQ_UVIEW + suffix);
        if (p != null) p = p.trim();
        // STANDARD is kept when the value is absent, blank or not an enum name. Case is ignored
        // through upper-casing.
        ViewConfig vc = ViewConfig.STANDARD;
        if (p != null && p.length() > 0)
        {
            try
            {
                vc = ViewConfig.valueOf(p.toUpperCase());
            }
            catch (IllegalArgumentException iax)
            {
                if (LOGGER.isLoggable(Level.CONFIG))
                    LOGGER.logp(Level.CONFIG, CLS, "createQueue",
                            "invalid ViewConfig " + p, iax);
            }
        }
        
        // D. get other configurations (ValidateRM, allowDraftGeneration, allowAddingComment)

        p = (String) service_config.get(KEY_PFXQ_FLAGS + suffix);
        // Flags are found by substring search, so no separator is needed and any text containing a
        // flag name sets it. Drafts and comments are allowed unless a flag switches them off.
        if (p == null) p = ""; // may be empty String ...
        boolean valrm =  p.indexOf(QUEUE_FLAG_VAL_RM)    >= 0;
        boolean draft = !(p.indexOf(QUEUE_FLAG_NO_DRAFTS) >= 0);
        boolean cmnt  = !(p.indexOf(QUEUE_FLAG_NO_COMMENT) >= 0);

        return new TopoQueueImpl(ou, qid, actionlist, actionblacklist, valrm, draft, cmnt, 
            colstyle, vc);
    }
    

    /** Lists the LocalAddresses for this OrgUnit.
     */
    protected void createLocalAddressList(OrgUnit ou)
    throws LocException
    {
        if (ou == null) throw new NullPointerException("OrgUnit");
        
        String suffix = ou.getInstanceID().getName() + '.' + ou.getID().getName();
        String p = (String) service_config.get(KEY_PFXO_SENDER_KEYS + suffix);
        if (p == null)
        {
            if (LOGGER.isLoggable(Level.CONFIG))
                LOGGER.logp(Level.CONFIG, CLS, "createLocalAddressList",
                    "local address list will be null for " + ou);
            
            return;
        }
        p = p.trim();    
        String[] sekeys = Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);
        
        List<LocalAddress> sel = new ArrayList<>();
        for (int i = 0; sekeys != null && i < sekeys.length; ++i)
        {
            if (sekeys[i] == null || sekeys[i].length() <= 0) continue;
            
            LocalAddress se = newLocalAddress(suffix, sekeys[i], ou);
            sel.add(se);
        }
        ((ArrayList) sel).trimToSize();
        sel = Collections.unmodifiableList(sel);
        ou_sender_map.put(ou, sel);
    }

    
    /** Creates a LocalAddress details object from properties.
     
     This method determines the value as follows:
     - A propertyvalue is looked up: iouname.service-key --> value
     - the value is used as is, if length > 0, or, for
     - "legacy support", we fall back to using the service-key as value.
     
     * @param   iouname     identifying og unit instance name . name, for
                            service-config lookup
     * @param   key         service-config key; this is also the sender-IDs label
     * @param   ou          must not be null
     */
    protected LocalAddress newLocalAddress(String iouname, String key, OrgUnit ou)
    throws LocException
    {
        if (iouname == null) throw new NullPointerException("iouname");
        if (key == null) throw new NullPointerException("key");
        if (ou == null) throw new NullPointerException("OrgUnit");

        // The key is "sender.identifier.<instance>.<orgunit>.<key>". If it is absent or blank, the
        // key itself is used as the address.
        String idvalue = (String) service_config.get(
                KEY_PFXS_SENDER_ID + iouname + '.' + key);
        if (idvalue != null) idvalue = idvalue.trim();
        // The address format is picked from the value's shape: with a comma it is DN, without one
        // it is LT. An LT value longer than 12 characters leaves the format null, so
        // "ABCDEFGHIJKL" (12) is LT and "ABCDEFGHIJKLM" (13) has no format.
        if (idvalue == null || idvalue.length() < 1) idvalue = key;
        
        // need to determine AddressFormat; simple rule: comma --> AddressFormat.DN
        AddressFormat af = (idvalue.indexOf(',') < 0) ? AddressFormat.LT : AddressFormat.DN;
        // re: no-comma, hmmm, must be LT of max 12 chars length
        if (af == AddressFormat.LT && idvalue.length() > 12)
        {
            // too long for LT, format unknown
            af = null;
        }
        
        String dispname = null;
        if (af == AddressFormat.DN)
        {
            // For this suffix the display name is everything before the first comma, attribute
            // name included: "cn=abc,o=dummy" gives "cn=abc".
            if (idvalue.endsWith("o=dummy"))
            {
                dispname = idvalue.substring(0, idvalue.indexOf(','));
            }
            else // "normal" form
            {
                // Collects each value between an '=' and the next ',' and joins them with dots.
                // For "cn=x,ou=y,o=z" this gives "x.y": the last value has no comma after it and
                // is left out. An empty value such as "cn=,ou=y" ends the loop at once.
                StringBuilder sb = new StringBuilder(idvalue.length());
                int eq = idvalue.indexOf('=');
                int cm = idvalue.indexOf(',', eq + 1);
                while (eq >= 0 && cm >= 0 && cm > (eq + 1)) // make sure there is sth between
                {
                    sb.append(idvalue, eq + 1, cm).append('.');
                    eq = idvalue.indexOf('=', cm);
                    cm = idvalue.indexOf(',', eq + 1);
                }
                
                // remember to delete that last dot ...!
                if (sb.length() > 1)
                {
                    // The buffer is never one character long here, because every append adds a
                    // value plus a dot, so this check means "something was collected". If nothing
                    // was collected, dispname stays null.
                    sb.setLength(sb.length() - 1);
                    dispname = sb.toString();
                }
            }
        }
        
        return new LocalAddressImpl(       
                ModelBuilder.SID.getMessageAddressID(idvalue),  //MessageAddressID sender_id,
                af,                                             //AddressFormat af,
                key,                                            //String service_key,
                dispname);                                      //String real_name
    }

    

    /** Create possibly empty List of CustomAction instances for this OrgUnit.
     
     The list actually will NOT contain default entries such as "Approve" or "Reject".
     
     The list is immutable (unmodifiable), as is safe to call "Collections.unmodifiableList()"
     on any Collection implementation.
     
     Note that the list will be null IF there is NO service config property customActions.<ou> 
     at all!!! 
     
     * @param   ou  must not be null
     */
    protected void createCustomActionList(OrgUnit ou)
    throws LocException
    {
        if (ou == null) throw new NullPointerException("OrgUnit");
        
        String suffix = ou.getInstanceID().getName() + '.' + ou.getID().getName();
        String p = (String) service_config.get(KEY_PFXO_ACTION_KEYS + suffix);
        // With no property, nothing is stored, so getCustomActions returns null. A present
        // property gives a list, which may be empty.
        if (p == null)
        {
            if (LOGGER.isLoggable(Level.CONFIG))
                LOGGER.logp(Level.CONFIG, CLS, "createCustomActionList",
                    "custom action list will be null for " + ou);
            
            return;
        }
        p = p.trim();    
        String[] cakeys = Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);
        
        List<CustomAction> calist = new ArrayList<>();
        if (cakeys != null) for (String key : cakeys)
        {
            if (key == null || key.length() <= 0) continue;
            
            CustomAction ca = newCustomAction(suffix, key, ou);
            calist.add(ca);
        }
        
        ((ArrayList) calist).trimToSize();
        calist = Collections.unmodifiableList(calist);
        ou_action_map.put(ou, calist);
    }


    /** Creates a CustomAction object from the action.definition.<suffix> of the
     * service configuration, or logs and throws an error if the definition is invalid.
     * The definition holds three comma separated values: label, reSubmit and
     * routing status (first character). A key ending in "V" or "VC" sets
     * "validate", a key ending in "C" sets "confirm".
     * 
     * @param iouname       Instance+OrgUnit name, for service-config lookup
     * @param key           Key in service config 
     * @param ou            must not be null
     * @return  CustomAction instance
     * @throws   LocException on an invalid action definition
     */
    protected CustomAction newCustomAction(String iouname, String key, OrgUnit ou)
    throws LocException
    {
        String MTH = "newCustomAction";
        if (iouname == null) throw new NullPointerException("iouname");
        if (key == null) throw new NullPointerException("key");
        if (ou == null) throw new NullPointerException("OrgUnit");
        
        String propkey = KEY_PFXB_ACTION_DEF + iouname + '.' + key;
        String cadef = (String) service_config.get(propkey);
        String[] defvalues = Splitter.split(cadef, Splitter.REGEX_SPLIT_AT_COMMA);
        // Exactly three values are required. A missing definition (cadef null) is reported through
        // the same exception, and any exception thrown here stops init.
        if (defvalues == null || defvalues.length != 3)
        {
            // error !!!
            DnqException dx = new DnqException(TopologyMessages.INVALID_PROPERTY_2,
                                               new Object[] {propkey, cadef});
            LogUtil.log(LOGGER, CLS, MTH, dx);
            throw dx;
        }
        
        String label  = defvalues[0];
        String rua    = defvalues[1];
        // Only the first character of the third value selects the routing status.
        RoutingStatus rs = RoutingStatus.get(defvalues[2].charAt(0));

        // The key's ending sets the flags: "xV" sets validate, "xC" sets confirm, and "xVC" sets
        // both.
        boolean validate = key.endsWith("V") || key.endsWith("VC");
        boolean confirm  = key.endsWith("C");
        
        return new CustomActionImpl(key, label, rua, rs, validate, confirm);
    }


    /** Create possibly empty List of report descriptors for this OrgUnit,
     keyed by the OrgUnit name.
     
     The list is immutable (unmodifiable).
     
     Note that no list is stored IF there is NO or an empty service config property
     reportKeys.<ou>.
     
     * @param   ou  must not be null
     */
    protected void createReportDescriptorList(OrgUnit ou)
    throws LocException
    {
        if (ou == null) throw new NullPointerException("OrgUnit");

        String suffix = ou.getInstanceID().getName() + '.' + ou.getID().getName();
        String p = (String) service_config.get(KEY_PFXO_REPORT_KEYS + suffix);
        if (p != null) p = p.trim();
        // An absent or blank property stores nothing, and getAllReports then adds no reports for
        // this name.
        if (p == null || p.length() < 1) return;    
        String[] repkeys = Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);
        
        List<String> rdl = new ArrayList<>();
        if (repkeys != null) for (String key : repkeys)
        {
            if (key == null || key.length() <= 0) continue;
            
            // descriptor is kept as String, parsed upon getAllReports
            String repdescr = newReportDescriptor(suffix, key, ou);
            rdl.add(repdescr);
        }
        
        ((ArrayList) rdl).trimToSize();
        rdl = Collections.unmodifiableList(rdl);
        // Keyed by the OrgUnit name alone, without the instance name. A later OrgUnit with the
        // same name replaces the earlier list.
        ou_report_map.put(ou.getID().getName(), rdl);
    }
    
    
    /** Creates a report descriptor String from a report definition in properties.
     
     * @param   iouname         identifying og unit instance name . name, for
                                service-config lookup
     * @param   key             service-config key
     * @param   ou              must not be null, OrgUnit name is part of
     *                          the descriptor
     * @throws  LocException    upon invalid service-config entry
     */
    protected String newReportDescriptor(String iouname, String key, OrgUnit ou)
    throws LocException
    {
        String MTH = "newReportDescriptor";

        if (iouname == null) throw new NullPointerException("iouname");
        if (key == null) throw new NullPointerException("key");
        if (ou == null) throw new NullPointerException("OrgUnit");
        
        String propkey = KEY_PFXR_REPORT_DEF + iouname + '.' + key;
        String repdef = (String) service_config.get(propkey); // this may be null
        String[] defvalues = Splitter.split(repdef, Splitter.REGEX_SPLIT_AT_COMMA);
        // Exactly two values are required. They are composed with the key and the OrgUnit name,
        // and getAllReports reads them back in that order as pieces 0 to 3.
        if (defvalues == null || defvalues.length != 2)
        {
            // error !!!
            DnqException dx = new DnqException(TopologyMessages.INVALID_PROPERTY_2,
                                               new Object[] {propkey, repdef});
            LogUtil.log(LOGGER, CLS, MTH, dx);
            throw dx;
        }
        
        // composed here, decomposed again in getAllReports
        String combined = DeComp.compose(defvalues[0], defvalues[1], key, ou.getID().getName());
        return combined;
    }


    
    /***************************************** ACCESSOR OPERATIONS ********/
    

    /** Returns read-only List of OrgUnits for specified Instance, or null if
     *  the InstanceID is not known.
     */
    public List<OrgUnit> getOrgUnits(InstanceID instid)
    {
        // Returns the stored unmodifiable list, or null for an instance not loaded in init.
        return inst_ou_map.get(instid);
    }

    
    /** Returns read-only flat list (one big list) of all OrgUnit instances
        of all InstanceMO objects.  */
    public List<OrgUnit> getAllOrgUnits()
    {
        return ou_list;
    }
    
    
    /** Searches the OrgUnit list for an OrgUnit with an equal id.
     * 
     * @param instid    instance the OrgUnit refers to
     * @param id        must not be null
     */
    @Override
    public OrgUnit getOrgUnit(InstanceID instid, OrgUnitID id)
    throws LocException
    {
        if (instid == null) throw new NullPointerException("InstanceID");
        if (id == null) throw new NullPointerException("OrgUnitID");

        // For an unknown instance the list is null, and getOrgUnitObject throws
        // NullPointerException instead of returning null.
        return getOrgUnitObject(inst_ou_map.get(instid), id);
    }

    
    /** Locates an OrgUnit instance in a list of OrgUnit intances. */
    protected OrgUnit getOrgUnitObject(List<OrgUnit> ous, OrgUnitID id)
    throws LocException
    {
        if (ous == null) throw new NullPointerException("List of OrgUnit");
        if (id == null) throw new NullPointerException("OrgUnitID");
        
        // Linear search: the first OrgUnit with an equal ID wins, and null means none matched.
        OrgUnit orgunit = null;
        for (OrgUnit ou : ous)
            if (id.equals(ou.getID()))
            {
                orgunit = ou;
                break;
            }
        
        return orgunit;
    }
    
    
    /** Returns a read-only list of all queues of the specified OrgUnit. */
    public List<Queue> getQueues(OrgUnitMO oumo)
    throws LocException
    {
        if (oumo == null) throw new NullPointerException("OrgUnitMO");

        return ou_queue_map.get(oumo);
    }
    

    /** Returns a specific Queue instance. */
    public Queue getQueue(OrgUnitMO oumo, QueueID qid)
    throws LocException
    {
        // If no queue list exists for oumo, getQueueObject throws NullPointerException. An unknown
        // qid returns null.
        return getQueueObject(ou_queue_map.get(oumo), qid);
    }
    
    
    /** Locates one specific Queue instance in a list of Queue objects. */
    protected Queue getQueueObject(List<Queue> ql, QueueID id)
    throws LocException
    {
        if (ql == null) throw new NullPointerException("List of Queue");
        if (id == null) throw new NullPointerException("QueueID");
        
        Queue result = null;
        for (Queue que : ql)
            if (id.equals(que.getID()))
            {
                result = que;
                break;
            }
        
        return result;
    }
    
    
    /** Returns a list of LocalAddress objects for this OrgUnit whose
     *  AddressFormat is contained in the EnumSet, or null if no local
     *  addresses are known for this OrgUnit.
     * 
     * @param afs       may be null, and then all LocalAddress objects
     *                  are contained in returned List
     */
    public List<LocalAddress> getLocalAddresses(OrgUnitMO oumo, EnumSet<AddressFormat> afs)
    throws LocException
    {
        if (oumo == null) throw new NullPointerException("OrgUnitMO");
        
        List<LocalAddress> lal = ou_sender_map.get(oumo);
        
        if (lal == null) return null; // no MessageAddresses for this OrgUnit
        
        // Unlike the other accessors, this returns a new, modifiable list on every call.
        List<LocalAddress> result = new ArrayList<>(lal.size());
        for (LocalAddress la : lal)
        {
            // EnumSet.contains(null) is false, so an address whose format is null is returned only
            // when afs is null. An empty set gives an empty list.
            if (afs == null || afs.contains(la.getAddressFormat()))
                result.add(la);
        }
        
        return result;
    }
    

    /** Returns the LocalAddress identifying this OrgUnit, or null if not known.
     */
    public LocalAddress getLocalAddress(OrgUnitMO oumo, String key)
    throws LocException
    {
        if (oumo == null) throw new NullPointerException("OrgUnitMO");
        if (key == null) throw new NullPointerException("key");
        
        List<LocalAddress> lal = ou_sender_map.get(oumo);
        if (lal == null) return null;
        
        LocalAddress laddr = null;
        // With duplicate keys, the first address in property order is returned.
        for (LocalAddress la : lal)
            if (key.equals(la.getKey()))
            {
                laddr = la;
                break;
            }
        
        return laddr;
    }

    
    
    /** Returns list of CustomAction instances, WITHOUT the usual DNQ actions
     * (such as Approve, Reject, Write, ...).
     * MAY return null for the specified key, if NO SUCH KEY known!
     */
    public List<CustomAction> getCustomActions(OrgUnitMO oumo)
    throws LocException
    {
        // Null means the customActions property was absent for this OrgUnit. A null oumo also
        // yields null, since there is no check here.
        return ou_action_map.get(oumo);
    }

    public boolean isTTBypass(OrgUnitMO oumo)
    {
        String flags = getOrgUnitFlags(oumo);
        
        // getOrgUnitFlags never returns null, so no null check is needed.
        return flags.indexOf(OU_FLAG_TT_BYPASS) >= 0;
    }
    
    /**
     * Every option falls back to a default when its flag is absent: no bypass, no line wrap,
     * F108_F20 extraction.
     */
    public OUOptions getOUOptions(OrgUnitMO oumo)
    {
        String flags = getOrgUnitFlags(oumo);
        
        // A. TT Bypass??
        
        boolean ttby = flags.indexOf(OU_FLAG_TT_BYPASS) >= 0;

        // B. Line Wrap mode
        
        OUOptions.LineWrapMode lwm = 
            (flags.indexOf(OU_FLAG_WRAP_CHAR) >= 0 ? 
                OUOptions.LineWrapMode.CHAR : OUOptions.LineWrapMode.NO);
        
        // C. Reference info extract method
        
        OUOptions.FINRefExtract frx = 
            (flags.indexOf(OU_FLAG_REF_F20) >= 0 ?
               OUOptions.FINRefExtract.F20 : OUOptions.FINRefExtract.F108_F20);
        
        // D. retype field definitions path
        
        String crfpath = (String) service_config.get(KEY_PFXO_RETYPE_FIELDS
            + oumo.getInstanceID().getName() + '.' + oumo.getID().getName());
        // The path may be null. A blank value becomes "" rather than null.
        if (crfpath != null) crfpath = crfpath.trim();
        
        return new OUOptionsImpl(ttby, lwm, frx, crfpath);
    }

    /** Returns the string value of the orgunit.miscFlags.<instance>.<ouname>
     * configuration value, or the empty String "".
     */
    protected String getOrgUnitFlags(OrgUnitMO oumo)
    {
        if (oumo == null) throw new NullPointerException("OrgUnitMO");
        
        String p = (String) service_config.get(KEY_PFXO_FLAGS
            + oumo.getInstanceID().getName() + '.' + oumo.getID().getName());
        // An absent property becomes "", so callers can search it directly.
        return (p != null ? p.trim() : "");
    }
    
    /**
     * @param oumo      OrgUnit instance meta object
     * @param mdmo      MessageDomain instance meta object
     * @return          immutable list of MessageDefSetMO to use for test message 
     *                  generation, null if none
     * @throws LocException on any model lookup failure
     */
    public List<MessageDefSetMO> getTestMessageDefSets(OrgUnitMO oumo, MessageDomainMO mdmo)
    throws LocException
    {
        if (oumo == null) throw new NullPointerException("OrgUnitMO");
        if (mdmo == null) throw new NullPointerException("MessageDomainMO");
        
        String p = (String) service_config.get(KEY_PFXM_TEST_MSGDEFSET
            + oumo.getInstanceID().getName() + '.' + oumo.getID().getName() +
            '.' + mdmo.getID().getName());
        if (p != null) p = p.trim();
        // The key is "msgdom.testMsgDefSet.<instance>.<orgunit>.<domain>". It is read on every
        // call, not cached in init, and a blank value returns null like an absent one.
        if (p == null || p.length() < 1) return null; // no message definition sets defined
        String[] mdsnames = Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);
        
        List<MessageDefSetMO> mdsl = new ArrayList<>();
        for (int i = 0; mdsnames != null && i < mdsnames.length; ++i)
        {
            if (mdsnames[i] == null || mdsnames[i].length() <= 0) continue;
            
            MessageDefSetID dsid = ModelBuilder.ID.getMessageDefSetID(mdsnames[i]);
            MessageDefSetMO dsmo = ModelBuilder.MO.getMessageDefSetMO(mdmo, dsid);
            mdsl.add(dsmo);
        }
        ((ArrayList) mdsl).trimToSize();
        mdsl = Collections.unmodifiableList(mdsl);
        
        return mdsl;
    }
    
    
    /** Creates ReportObjects from the report descriptors stored
     * for the specified OrgUnit, and adds them to the specified list.
     * 
     * @param reports   must not be null
     */
    public void getAllReports(String ouName, List<ReportPO> reports)
    throws LocException
    {
        // This looks up by name only, so it finds lists stored by createReportDescriptorList under
        // ou.getID().getName().
        List<String> rdl = ou_report_map.get(ouName);
        if (rdl == null || rdl.isEmpty())
            return;
        
        for (String repdescr : rdl)
        {
            String[] pieces = DeComp.decompose(repdescr);
            ReportObject pr = new ReportObject();
            // The piece order must match the compose call in newReportDescriptor: two definition
            // values, then the report key, then the OrgUnit name.
            pr.setReportInfo(pieces[0],pieces[1],pieces[2],pieces[3],false);
            reports.add(pr);
        }
    }

}
