/*
 * Reads the resources of the DnqERCos class of service from a ConfigCacheService and turns them
 * into topology objects: one default instance, org units, queues, senders, custom buttons, test
 * message definition sets, reports and financial no-authentication patterns. Most lookups first
 * call ensureConfigService, then fetch the config objects of one OU for this class of service,
 * pick out those whose config type matches ignoring case, and map their attributes onto
 * implementation objects. Nothing is kept between calls apart from the default instance and the
 * service reference, so each query rebuilds its result from the current configuration. init
 * obtains the service early, but a failed lookup there is retried lazily.
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageDefSetMO;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnp.util.model.ReportObject;
import com.ibm.dnp.util.model.ReportPO;
import com.ibm.dnp.util.services.misc.Splitter;
import com.ibm.dnq.config.ConfigCacheService;
import com.ibm.dnq.config.ConfigObject;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <code>RemoteTopoSvcImpl</code> reads the Message Enhancer related resources
 * of the COS DnqERCos from the configuration cache, interprets them and
 * returns topology objects.
 */
public class RemoteTopoSvcImpl extends TopoSvcImplBase {

    // Get the name of this class
    private static final String CLS = RemoteTopoSvcImpl.class.getName();
    
    // Get an logger instance
    private static final Logger LOGGER = Logger.getLogger(CLS);
    
    /**
     * Class-of-service name passed with an OU name to getConfigObjectList in every lookup; only
     * getFinNoAuthPatterns asks for a fixed OU instead of the caller's.
     */
    protected static final String ER_COS              = "DnqERCos";
    
    /**
     * Config type names such as this one are compared with getCT() ignoring case, while the
     * attribute names below are used as keys into getAttNamVals() exactly as written.
     */
    protected static final String ER_CT_Q             = "DnqERQueue";
    protected static final String ER_ATTR_Q_PURPOSE   = "Purpose";
    protected static final String ER_ATTR_Q_FLAT      = "Unformatted";
    protected static final String ER_ATTR_Q_VAL_RM    = "ValidateRM";
    protected static final String ER_ATTR_Q_MP_BTNS   = "UserDefinedButtonsMsg";

    protected static final String ER_CT_LA            = "DnqERLocalAddress";
    protected static final String ER_CT_LA_ADD_TYP    = "AddressType";
    protected static final String ER_CT_LA_ADD        = "Address";
    
    protected static final String ER_CT_MSGD          = "DniMsgDomain";
    protected static final String ER_CT_MSGD_DEFSET   = "TestMsgDefSet";

    protected static final String ER_CT_REPORT        = "DniReport";

    protected static final String ER_CT_FIN           = "DnfExceptMsgAttr";
    protected static final String ER_CT_ATTR_NO_AUTH  = "NoAuthentication";

    protected static final String ER_CT_BUTTON        = "DnqERButton";
    protected static final String ER_ATTR_BTN_LABEL   = "Label";
    protected static final String ER_ATTR_BTN_ATYPE   = "ActionType";
    protected static final String ER_ATTR_BTN_ANAME   = "ActionName";
    protected static final String ER_ATTR_BTN_VALREQ  = "Validate";

    /**
     * Static lookup table from configured purpose words to QueuePurpose. Several words share a
     * purpose: "general" and "application" both give APPLICATION, and "authorize" and "confirm"
     * both give AUTHORIZE.
     */
    static final class QueuePurposeMapper {
    
        private static final Map<String, QueuePurpose> map = new HashMap<String, QueuePurpose>();
        static {
            map.put("create",   QueuePurpose.CREATE);
            map.put("edit",     QueuePurpose.EDIT);
            map.put("display",  QueuePurpose.DISPLAY);
            map.put("authorize",QueuePurpose.AUTHORIZE);
            map.put("dblauthorize",QueuePurpose.DOUBLEAUTH);
            map.put("retype",   QueuePurpose.RETYPE);
            map.put("general",  QueuePurpose.APPLICATION);
            map.put("application",QueuePurpose.APPLICATION);
            map.put("confirm",  QueuePurpose.AUTHORIZE);
        }
    
        /**
         * Maps a configured purpose identifier (case insensitive, trimmed) to a QueuePurpose.
         * 
         * @param wbifnPurpose
         * @return the purpose, or null if the identifier is unknown
         */
        public static QueuePurpose getERQueuePurpose(String wbifnPurpose) {
            // Lower-casing and trimming make the match tolerant of case and padding, for example "
            // DblAuthorize " becomes "dblauthorize" and maps to DOUBLEAUTH; a null argument throws
            // NullPointerException, which getQueues avoids by checking for null first.
            String key = wbifnPurpose.toLowerCase().trim();
            return map.get(key);
        }
    }

    /**
     * The single instance this service exposes; it is the parent of every org unit built here,
     * including the ad hoc org units created in getQueues.
     */
    protected final Instance the_instance = new TopoInstImpl(InstanceID.DEFAULT, null);

    /**
     * Stays null until a registry lookup succeeds in init or ensureConfigService; every method
     * that reads configuration relies on ensureConfigService having set it.
     */
    private ConfigCacheService configService;

    /*
     *********************************************************************
     * 
     * Initialization ...
     * 
     *********************************************************************
     */

    /**
     * Initializes the service.
     * 
     */
	public void init() throws LocException /** initialize service */ {
        final String METHOD = "init";
        LOGGER.entering(CLS, METHOD);

        try {
            // A missing ConfigService is only logged here; ensureConfigService()
            // tries again when the service is really needed.
            this.configService = (ConfigCacheService) getRegistry().getService(ConfigCacheService.class);
        } catch (LocException e) {
            // Only a warning is logged, so init itself never fails because of the configuration
            // service.
            LOGGER.logp(Level.WARNING, CLS, METHOD, 
                "Failed to initialize configuration service", e);
        }

        LOGGER.exiting(CLS, METHOD);
    }


    /**
     * 
     * @throws DnqException
     */
    protected void ensureConfigService() throws LocException {
        // Once the service is known the registry is not asked again, so repeated lookups cost
        // nothing.
        if (this.configService != null) {
            return;
        }
        final String METHOD = "ensureConfigService";

        try {
            this.configService = (ConfigCacheService) getRegistry().getService(ConfigCacheService.class);
        } catch (LocException e) {
            // Unwraps one level: when the registry's exception wraps another LocException, the
            // inner one supplies the message code shown in CONFIG_SERVICE_NOT_AVAILABLE_1, so the
            // user sees the code of the underlying cause.
            LocException cause = e;
            if (e.getCause () instanceof LocException)
                cause = (LocException) e.getCause();
            DnqException ex = new DnqException(TopologyMessages.CONFIG_SERVICE_NOT_AVAILABLE_1, 
                new Object[]{getMessageId(cause)}, cause);
            LOGGER.throwing(CLS, METHOD, ex);
            throw ex;
        }
    }

    /*
     *********************************************************************
     * 
     * Handling of the default instance ...
     * 
     *********************************************************************
     */

    public List<Instance> getInstances() {

        // The local instance is the only instance ...
        List<Instance> instance_list = new ArrayList<Instance>();
        // A new list is built on each call, so a caller that changes it does not alter this
        // service; it always holds exactly the default instance.
        instance_list.add(the_instance);
        return instance_list;

    }

    public Instance getInstance(InstanceID iid) {
        if (iid == null)
            throw new NullPointerException("InstanceID");

        final String METHOD = "getInstance";
        LOGGER.entering(CLS, METHOD, iid);

        // There is only one instance. The other instances cannot be accessed ...
        Instance instance = null;
        // Any ID other than the default instance's gives null rather than an exception.
        if (the_instance.getID().equals(iid)) {
            instance = the_instance;
        }
        LOGGER.exiting(CLS, METHOD, instance);
        return instance;

    }

    /*
     *********************************************************************
     * 
     * Handling of the Organization Units ...
     * 
     *********************************************************************
     */

    /*
     * Creating
     */

    /**
     * This method builds a local OrgUnit List to be cached ...
     * 
     * @return The orgunit list
     * @throws DnqException 
     */
    protected List<OrgUnit> createOrgUnitList() throws LocException {

        final String METHOD = "createOrgUnitList";
        LOGGER.entering(CLS, METHOD);

        // Fails rather than returning an empty list: a failed retrieval throws MISSING_OU_LIST_1
        // and a null or empty name list throws EMPTY_OU_LIST_0. Duplicate names are kept as
        // separate entries.
        List<OrgUnit> ouList = new ArrayList<OrgUnit>();

        ensureConfigService();

        List<String> ouNameList = null;
        try {
            ouNameList = this.configService.getAllOUNam();
        } catch (LocException e) {
            LOGGER.logp(Level.WARNING, CLS, METHOD, 
                "Failed to retrieve OU list from configuration service", e);
            LocException cause = e;
            if (e.getCause () instanceof LocException)
                cause = (LocException) e.getCause();
            // The same one-level unwrapping as in ensureConfigService picks the message code of
            // the wrapped cause.
            DnqException ex = new DnqException(TopologyMessages.MISSING_OU_LIST_1, 
                new Object[]{getMessageId(cause)}, cause);
            LOGGER.throwing(CLS, METHOD, ex);
            throw ex;
        }

        if (ouNameList == null || ouNameList.isEmpty()) {
            LOGGER.logp(Level.WARNING, CLS, METHOD, 
                "Retrieved OU list is empty");
            DnqException ex = new DnqException(TopologyMessages.EMPTY_OU_LIST_0);
            LOGGER.throwing(CLS, METHOD, ex);
            throw ex;
        }

        for (String ouName : ouNameList) {
            // Each OU name becomes a transient org unit under the default instance; no
            // configuration beyond the name is read here.
            ouList.add( newOrgUnitTO(the_instance, ouName));
        }

        // The caller gets a read-only view, so the list cannot be changed after it is built.
        ouList = Collections.unmodifiableList(ouList);
        LOGGER.exiting(CLS, METHOD, ouList);
        return ouList;

    }

    /**
     * Create transient object
     * 
     * @param inst
     * @param ouname
     * @return
     */
    protected OrgUnit newOrgUnitTO(Instance inst, String ouname) {
        OrgUnitID ouid = ModelBuilder.ID.getOrgUnitID(ouname);
        return new TopoOrgUnitImpl(inst , ouid, null);   
    }

    /**
     * The instance ID is not used because all org units belong to the single default instance.
     */
    public List<OrgUnit> getOrgUnits(InstanceID instid) throws LocException {
        return getAllOrgUnits();
    }

    public List<OrgUnit> getAllOrgUnits() throws LocException {
        return createOrgUnitList();
    }

    /**
     * Rebuilds the whole OU list on every call and searches it linearly; an unknown ID gives null,
     * but an empty or unreadable OU list throws instead.
     */
    public OrgUnit getOrgUnit(InstanceID instid, OrgUnitID ouid) throws LocException {
        if (ouid == null)
            throw new NullPointerException("OrgUnitID");

        // instid can be ignored. The service does not have any Instance configured ...
        List<OrgUnit> oulist = createOrgUnitList();
        return getOrgUnitObject(oulist, ouid);
    }

    /*
     * Support functions
     */

    /**
     * Returns the OrgUnit object
     * 
     * @param ou_list
     * @param ou_id
     * @return the OrgUnit
     */
    protected OrgUnit getOrgUnitObject(List<OrgUnit> ou_list, OrgUnitID ou_id) {
        final String METHOD = "getOrgUnitObject";
        LOGGER.entering(CLS, METHOD, new Object[] { ou_list, ou_id });
        OrgUnit ou = null;
        Iterator<OrgUnit> iter = ou_list.iterator();
        // The loop stops at the first match, so with duplicate IDs the earliest entry wins.
        while ((ou == null) && iter.hasNext()) {
            OrgUnit o = iter.next();
            if (ou_id.equals(o.getID()))
                ou = o;
        }
        LOGGER.exiting(CLS, METHOD, ou);
        return ou;
    }

    /*
     *********************************************************************
     * 
     * Handling of the Queues ...
     * 
     *********************************************************************
     */

    /*
     * Queue list
     */

    public List<Queue> getQueues(OrgUnitMO oumo) throws LocException {

        if (oumo == null)
            throw new NullPointerException("OrgUnitMO");

        final String METHOD = "getQueues";
        LOGGER.entering(CLS, METHOD, oumo);

        ensureConfigService();
        String ouName = oumo.getID().getName();
        // The parent org unit is built from the MO's ID rather than looked up in
        // createOrgUnitList, so an OU that is missing from the OU list still gets queues if config
        // objects exist for it.
        OrgUnit ou = new TopoOrgUnitImpl(the_instance , oumo.getID(), null);
        
        List<ConfigObject> co_list = this.configService.getConfigObjectList(ouName, ER_COS);
        // Returns null when the OU has no config objects at all, but an empty list when config
        // objects exist and none is a queue; callers such as getQueue must handle both.
        if (co_list == null || co_list.isEmpty()) {
            LOGGER.logp(Level.CONFIG, CLS, METHOD,
                "No COs for OU ''{0}'' and COS ''{1}'' found", new Object[]{ ouName, ER_COS });
            LOGGER.exiting(CLS, METHOD, null);
            return null;
        }

        List<Queue> queueList = new ArrayList<Queue>();
        // These are declared once for the loop; qType is always MAIN, and vConf and qPurpose are
        // assigned again for every queue before use, so no value carries over from the previous
        // queue.
        String qName = null;
        QueueType qType = QueueType.MAIN;
        QueuePurpose qPurpose = null;
        ViewConfig vConf = null;
        for (ConfigObject co_iter : co_list) {
            if (co_iter.getCT().equalsIgnoreCase(ER_CT_Q)) { 
                // we must have a Message Enhancer queue
                qName = new String(co_iter.getCO());
                //get other attributes like request for individual queue translation
                Map<String,String> attMap = new HashMap<String,String>();
                // The empty map created on the line above is replaced at once; attributes are read
                // straight from the config object's own map.
                attMap = co_iter.getAttNamVals();
                String strQueueViewMode = (String) attMap.get(ER_ATTR_Q_FLAT);
                
                // The Unformatted attribute holds a ViewConfig constant name in any case, for
                // example "standard" becomes STANDARD. If the attribute is absent the view is
                // STANDARD. An unrecognised value is logged, and the view is then STANDARD as
                // well.
                if (strQueueViewMode != null) {
                    try {
                        vConf = ViewConfig.valueOf(strQueueViewMode.toUpperCase());
                    } catch (IllegalArgumentException ill) {
                        LOGGER.logp(Level.WARNING, CLS, METHOD, 
                            "Invalid config. for MER queue=[{0}], value=[{1}]", 
                            new Object[]{ qName, strQueueViewMode });
                        vConf = ViewConfig.STANDARD;
                    }
                } else {
                    vConf = ViewConfig.STANDARD;
                }
                
                List<String> mpButtonList = null; // user defined buttons for the main panel
                String mpbstr = attMap.get(ER_ATTR_Q_MP_BTNS);
                if (mpbstr != null) {
                    // The attribute value is split with Splitter's comma pattern and wrapped
                    // read-only; when the attribute is absent the queue receives null, not an
                    // empty list.
                    mpButtonList = Splitter.toList(Splitter.split(mpbstr, Splitter.REGEX_SPLIT_AT_COMMA));
                    mpButtonList = Collections.unmodifiableList(mpButtonList);
                }

                // ValidateRM is enabled as soon as the attribute is present
                boolean valRm = attMap.containsKey(ER_ATTR_Q_VAL_RM);

                // Only a missing purpose is reported here; unknown values are reported below
                String quePurpValsStr = attMap.get(ER_ATTR_Q_PURPOSE);
                // A queue without a purpose aborts the whole listing with an exception, so one bad
                // queue definition makes getQueues fail for the entire OU instead of returning a
                // partial list.
                if (quePurpValsStr == null) {
                    LOGGER.logp(Level.WARNING, CLS, METHOD, 
                        "Purpose identifier not set for MER queue ''{0}''", qName);
                    DnqException ex = new DnqException(TopologyMessages.MISSING_QUEUE_PURPOSE_2, 
                        new Object[]{ ouName, qName });
                    LOGGER.throwing(CLS, METHOD, ex);
                    throw ex;
                }

                // Examples: "Confirm" gives AUTHORIZE and "general" gives APPLICATION; a word not
                // in the table gives null and throws UNKNOWN_QUEUE_PURPOSE_3, again aborting the
                // whole listing.
                qPurpose = QueuePurposeMapper.getERQueuePurpose(quePurpValsStr);
                if (qPurpose == null) {
                    LOGGER.logp(Level.WARNING, CLS, METHOD, 
                         "Purpose identifier ''{1}'' for MER queue ''{0}'' is invalid",
                         new Object[]{ qName, quePurpValsStr });
                    DnqException ex = new DnqException(TopologyMessages.UNKNOWN_QUEUE_PURPOSE_3, 
                        new Object[]{ ouName, qName, quePurpValsStr });
                    LOGGER.throwing(CLS, METHOD, ex);
                    throw ex;
                }

                // If the model builder returns no ID the queue is skipped without any log entry.
                QueueID qID = ModelBuilder.ID.getQueueID(qName, qType, qPurpose);
                if (qID != null)
                    queueList.add(new TopoQueueImpl(ou, qID, vConf, mpButtonList, valRm));
            }
        }
        
        LOGGER.exiting(CLS, METHOD, queueList);
        return queueList;
    }

    public Queue getQueue(OrgUnitMO oumo, QueueID qid) throws LocException {
        if (oumo == null)
            throw new NullPointerException("OrgUnitMO");
        if (qid == null)
            throw new NullPointerException("QueueID");

       final String METHOD = "getQueue";
       LOGGER.entering(CLS, METHOD, new Object[] { oumo, qid });
       Queue queue = null;

       // Builds the complete queue list for the OU and scans it, so an invalid definition of some
       // other queue in the same OU makes this lookup throw; null comes back when the OU has no
       // config objects or no queue matches.
       List<? extends Queue> queueList = getQueues(oumo);
       if (queueList != null) {
           Iterator<? extends Queue> iter = queueList.iterator();
           while ((queue == null) && iter.hasNext()) {
               Queue q = iter.next();
               if (qid.equals(q.getID()))
                   queue = q;
           }
       }

       LOGGER.exiting(CLS, METHOD, queue);
       return queue;
    }
    
    /*
     * Support functions
     */

    /**
     * The Queue object
     * 
     * @param queueList
     * @param id
     * @return the queue
     */
    protected Queue getQueueObject(List<Queue> queueList, QueueID id) 
    throws LocException {
        // Calling getClass acts as a null check, throwing NullPointerException for a null list or
        // ID before anything is logged.
        queueList.getClass();
        id.getClass();

        final String METHOD = "getQueueObject";
        LOGGER.entering(CLS, METHOD, new Object[] { queueList, id });

        Queue queue = null;
        Iterator<Queue> iter = queueList.iterator();
        // Searches a list the caller already holds, stopping at the first queue with an equal ID;
        // null if none matches.
        while ((queue == null) && iter.hasNext()) {
            Queue q = iter.next();
            if (id.equals(q.getID()))
                queue = q;
        }
        LOGGER.exiting(CLS, METHOD, queue);
        return queue;
    }

    /*
     *********************************************************************
     * 
     * Handling of the Senders (The Senders hangs to the queue) ...
     * 
     *********************************************************************
     */

    /*
     * Senders list
     */

    public Sender getSender(OrgUnitMO oumo, MessageDomainMO mdmo, String key) throws LocException {

        if (oumo == null)
            throw new NullPointerException("OrgUnitMO");

        if (mdmo == null)
            throw new NullPointerException("MessageDomainMO");

        if (key == null)
            throw new NullPointerException("key");

        final String METHOD = "getSender";
        LOGGER.entering(CLS, METHOD, new Object[] { oumo, mdmo, key });

        ensureConfigService();
        String ouName = oumo.getID().getName();

        Sender sender = null;
        SenderEntity se = null;

        // Unlike getQueues, a missing set of config objects is logged at WARNING, and the result
        // is null.
        List<ConfigObject> co_list = this.configService.getConfigObjectList(ouName, ER_COS);
        if (co_list == null || co_list.isEmpty()) {
            LOGGER.logp(Level.WARNING, CLS, METHOD, 
                "No COs for OU {0} and COS {1} found", new Object[]{ ouName, ER_COS });
            LOGGER.exiting(CLS, METHOD, sender);
            return sender;
        }

        // We must have a Message Enhancer address

        for (ConfigObject co_iter : co_list) {
            // Only local-address config objects whose CO name equals the key, ignoring case, are
            // considered; the break below makes the first such object win.
            if (co_iter.getCT().equalsIgnoreCase(ER_CT_LA) && 
                co_iter.getCO().equalsIgnoreCase(key)) {

                String coName = new String(co_iter.getCO());

                // AddressType=<AddressTypeFormat>
                String addFormatStr = (String) co_iter.getAttNamVals().get(ER_CT_LA_ADD_TYP);

                // Address=<AddressName>
                String addNameStr = (String) co_iter.getAttNamVals().get(ER_CT_LA_ADD);

                AddressFormat af = null;
                // AddressType may list several formats separated by commas; each part is compared
                // with the LT and DN names ignoring case. Examples: "lt" gives LT, "DN" gives DN,
                // and "LT,DN" is rejected below.
                String[] afStrArr = Splitter.split(addFormatStr, Splitter.REGEX_SPLIT_AT_COMMA);
                boolean includes_LT = false;
                boolean includes_DN = false;

                for (String st : afStrArr) {
                    if (st.equalsIgnoreCase(AddressFormat.LT.toString())) {
                        includes_LT = true;
                    }
                    if (st.equalsIgnoreCase(AddressFormat.DN.toString())) {
                        includes_DN = true;
                    }
                }
                // Naming both formats at once is treated as a configuration error: it is logged as
                // SEVERE and thrown, ending the lookup without a sender.
                if (includes_LT && includes_DN) {
                    LOGGER.logp(Level.SEVERE, CLS, METHOD, "Address format is LT and DN");
                    DnqException dx = new DnqException (TopologyMessages.INVALID_ADDRESS_FORMAT_0, new Object[0]);
                    LogUtil.log(LOGGER, CLS, METHOD, dx);
                    LOGGER.exiting (CLS, METHOD);
                    throw dx;
                }

                // When AddressType names neither format, af stays null, and newSenderEntity then
                // throws NullPointerException, so getSender fails for such an address.
                if (includes_LT) {
                    af = AddressFormat.LT;
                } else if (includes_DN) {
                    af = AddressFormat.DN;
                }

                LOGGER.logp(Level.FINE, CLS, METHOD,
                    "Creating new sender for OU {0} and address {1}",
                    new Object[]{ ouName, addNameStr });
                // The Address attribute supplies both the message address ID and the display name
                // of the sender; the CO name becomes the entity key.
                MessageAddressID msgAdd_ID = ModelBuilder.ID.getMessageAddressID(addNameStr);
                se = newSenderEntity(msgAdd_ID, af, coName, addNameStr);
                break;
            }
        }

        // se stays null when no local address matched the key, so the method returns null in that
        // case.
        if (se != null) {
            sender = toSender (mdmo, se);
        }
        
        LOGGER.exiting(CLS, METHOD, sender);
        return sender;
    }

    /**
     * 
     * @param mdmo
     * @param se
     * @return
     */
    protected Sender toSender(MessageDomainMO mdmo, SenderEntity se) {
        // The one place where a SenderEntity becomes a Sender; getSender and getSenderList both go
        // through it, so overriding it changes the sender type for both.
        return new SenderImpl(mdmo, se);
    }
    
    public List<Sender> getSenders(OrgUnitMO oumo, MessageDomainMO mdmo, 
        EnumSet<AddressFormat> afs) throws LocException {
        // getSenderList returns a modifiable list; only this public entry point wraps it
        // read-only.
        return Collections.unmodifiableList(getSenderList(oumo, mdmo, afs));
    }

    /**
     * Returns the list of Senders in the scope of the defined Org Unit and the
     * specified Address Formats. If <b>afs</b> is null, then all Senders of that
     * Org Unit which have an Address format will be returned.
     * 
     * @param oumo the orgunit
     * @param mdmo The Message Domain MO
     * @param afs The address formats
     * @return The sender list
     * @throws DnqException 
     */
    protected List<Sender> getSenderList(OrgUnitMO oumo, MessageDomainMO mdmo, 
        EnumSet<AddressFormat> afs)
    throws LocException {

        if (oumo == null)
            throw new NullPointerException("OrgUnitMO");

        if (mdmo == null)
            throw new NullPointerException("MessageDomainMO");

        final String METHOD = "getSenderList";
        LOGGER.entering(CLS, METHOD, new Object[] { oumo, mdmo, afs });

        ensureConfigService();
        String ouName = oumo.getID().getName();

        // Unlike getSender, this returns an empty list rather than null when the OU has no config
        // objects.
        List<Sender> senderList = new ArrayList<Sender>();

        List<ConfigObject> co_list = this.configService.getConfigObjectList(ouName, ER_COS);
        if (co_list == null || co_list.isEmpty()) {
            LOGGER.logp(Level.WARNING, CLS, METHOD, 
                "No COs for OU {0} and COS {1} found", new Object[]{ ouName, ER_COS });
            LOGGER.exiting(CLS, METHOD, senderList);
            return senderList;
        }

        for (ConfigObject co_iter : co_list) {
            if (co_iter.getCT().equalsIgnoreCase(ER_CT_LA)) { // We must have an address
                boolean isA_Sender = false;
                AddressFormat af = null;
                String coName = new String(co_iter.getCO());
                
    
                // AddressType=<AddressTypeFormat>
                String addFormatStr = (String) co_iter.getAttNamVals().get(ER_CT_LA_ADD_TYP);
                if (addFormatStr != null) {
                    // AddressType goes through AddressFormat.valueOf, which needs the exact
                    // constant name: "LT" works, while "lt" or "LT,DN" throw
                    // IllegalArgumentException, which propagates and ends the listing. Addresses
                    // without AddressType are never senders.
                    af = AddressFormat.valueOf(addFormatStr);
                    // A null filter accepts every format, while an empty set accepts none, so
                    // passing an empty EnumSet yields an empty list.
                    if (afs != null && afs.contains(af)) {
                        isA_Sender = true;
                    } else if (afs == null) {
                        // if afs is null then any address format 
                        // is acceptable as sender ...
                        isA_Sender = true;
                    }
                }
    
                if (isA_Sender) {
                    // Address=<AddressName>
                    String addNameStr = (String) co_iter.getAttNamVals().get(ER_CT_LA_ADD);
    
                    MessageAddressID msgAdd_ID = ModelBuilder.ID.getMessageAddressID(addNameStr);
                    SenderEntity se = newSenderEntity(msgAdd_ID, af, coName, addNameStr);
                    senderList.add (toSender(mdmo, se));
                }
            }
        }

        LOGGER.exiting(CLS, METHOD, senderList);
        return senderList;
    }

    /**
     * 
     * @param msgAddID
     * @param af
     * @param key
     * @param dispname
     * @return
     */
    protected SenderEntity newSenderEntity(MessageAddressID msgAddID, 
        AddressFormat af, String key, String dispname) 
    throws LocException {
        // The getClass calls reject any null argument with NullPointerException before the entity
        // is built; the last constructor argument is always null here.
        key.getClass();
        af.getClass();
        msgAddID.getClass();
        dispname.getClass();
        return new SenderEntity(msgAddID, af, key, dispname, null);
    }
    
    /*
     *********************************************************************
     * 
     * Handling of the custom buttons
     * 
     *********************************************************************
     */

    /**
     * Returns the list of Message Enhancer custom buttons for instantiating
     * their underlying user defined message panels. The buttons are returned 
     * as a List of CustomButton objects, or null if no COs are found.
     */

    public List<CustomButton> getCustomButtons(OrgUnitMO oumo)  throws LocException {
        if (oumo == null)
            throw new NullPointerException("OrgUnitMO");

        final String METHOD = "getCustomButtons";
        LOGGER.entering(CLS, METHOD, oumo);

        ensureConfigService();

        List<ConfigObject> colist;
        // Custom buttons are read from the caller's OU; null comes back when it has no config
        // objects, otherwise a read-only list that may be empty.
        colist = configService.getConfigObjectList(oumo.getID().getName(), ER_COS);
        if (colist == null || colist.isEmpty()) {
            LOGGER.logp(Level.CONFIG, CLS, METHOD,
                "No COs for OU ''{0}'' and COS ''{1}'' found",
                new Object[] { oumo.getID().getName(), ER_COS });
            LOGGER.exiting(CLS, METHOD, null);
            return null;
        }

        List<CustomButton> result = new ArrayList<CustomButton>();
        for (ConfigObject co : colist) {
            if (! ER_CT_BUTTON.equalsIgnoreCase(co.getCT()))
                continue;

            Map<String,String> attribs = co.getAttNamVals();
            String ident  = co.getCO();
            String label  = attribs.get(ER_ATTR_BTN_LABEL);
            String atype  = attribs.get(ER_ATTR_BTN_ATYPE);
            String aname  = attribs.get(ER_ATTR_BTN_ANAME);

            // A button missing any of its four values, or with any of them empty, is logged and
            // skipped rather than thrown, so the other buttons are still returned.
            if (null == ident  || ident.length()<1  ||
                null == label  || label.length()<1  || 
                null == atype  || atype.length()<1  ||
                null == aname  || aname.length()<1) {
                // Absent values appear as "null" in the description, for example
                // "DnqERButton=B1,Label=null,ActionType=T,ActionName=N" for a button without a
                // label.
                StringBuilder sb = new StringBuilder();
                sb.append(ER_CT_BUTTON);    sb.append("="); sb.append(ident);   sb.append(",");
                sb.append(ER_ATTR_BTN_LABEL); sb.append("="); sb.append(label); sb.append(",");
                sb.append(ER_ATTR_BTN_ATYPE); sb.append("="); sb.append(atype); sb.append(",");
                sb.append(ER_ATTR_BTN_ANAME); sb.append("="); sb.append(aname);
                String descr = sb.toString();
                LocMessageImpl impl = new LocMessageImpl(TopologyMessages.INVALID_USRDEF_BUTTON_DEFINITION_3, new Object[]{ oumo.getID().getName(), ident, descr });
                LogUtil.log(LOGGER, CLS, METHOD, impl);
            } else {
                // As with ValidateRM, only the presence of the Validate attribute counts; its
                // value is not read.
                boolean valreq = attribs.containsKey(ER_ATTR_BTN_VALREQ);
                CustomButton cb = new TopoButtonImpl(ident, label, atype, aname, valreq);
                // The guard avoids building the button's string form when FINE logging is off.
                if (LOGGER.isLoggable (Level.FINE))
                    LOGGER.logp (Level.FINE, CLS, METHOD, String.valueOf (cb));
                result.add(cb);
            }
        }

        result = Collections.unmodifiableList(result);
        LOGGER.exiting(CLS, METHOD, result);
        return result;
    }

    /*
     *********************************************************************
     * 
     * Handling of the message definitions
     * 
     *********************************************************************
     */

    /**
     *
     * @param oumo
     * @return
     * @throws DnqException 
     */
    public List<MessageDefSetMO> getTestMessageDefSets(OrgUnitMO oumo, MessageDomainMO mdmo) 
    throws LocException {
        if (oumo == null)
            throw new NullPointerException("OrgUnitMO");

        if (mdmo == null)
            throw new NullPointerException("MessageDomainMO");

        String ouName = (String) oumo.getID().getName();
        final String METHOD = "getTestMessageDefSets";

        LOGGER.entering(CLS, METHOD, new Object[] { oumo, mdmo });

        ensureConfigService();

        List<MessageDefSetMO> msgDefList = new ArrayList<MessageDefSetMO>();
        
        List<ConfigObject> co_list = this.configService.getConfigObjectList(ouName, ER_COS);
        if (co_list == null || co_list.isEmpty()) {
            LOGGER.logp(Level.WARNING, CLS, METHOD, 
                "No COs for OU ''{0}'' and COS ''{1}'' found", new Object[] { ouName, ER_COS });
            
        } else {
            
            for (ConfigObject co_iter : co_list) {
                // Each message-domain config object that has both a CO name and a TestMsgDefSet
                // attribute yields one definition set; objects lacking either are skipped
                // silently.
                if (co_iter.getCT().equalsIgnoreCase(ER_CT_MSGD)) { 
                    // We must have a Message Domain
                             
                    String defSet = (String) co_iter.getAttNamVals().get(ER_CT_MSGD_DEFSET);
                    
                    String msgDIdStr = co_iter.getCO();
                    
                    if(defSet != null && msgDIdStr != null){  
                        // generate a MessageDomainID and a MessageDomainMO object for each 
                        // Message Domain that is defined for the specified OU
                        MessageDomainID msgDId = ModelBuilder.ID.getMessageDomainID(msgDIdStr);
                        MessageDomainMO msgDMo = ModelBuilder.MO.getMessageDomainMO(msgDId);
                        
                        //generate a MessageDefSetID and a MessageDefSetMO object 
                        //for the defined TestMsgDefSet
                        MessageDefSetID msgDefSetId = ModelBuilder.ID.getMessageDefSetID(defSet);
                        MessageDefSetMO msgDefSetMO = ModelBuilder.MO.getMessageDefSetMO(msgDMo,msgDefSetId);

                        // return only those definition sets for the test messages
                        // that correspond to the requested Message Domain
                        if (msgDMo.equalsMO(mdmo))
                            msgDefList.add(msgDefSetMO);
                    }
                }
            }
        }
        
        // An empty result becomes null, so null stands for both "no config objects" and "no
        // matching domain".
        if (msgDefList.isEmpty())
            msgDefList = null;

        LOGGER.exiting(CLS, METHOD, msgDefList);
        return msgDefList;
    }

    /*
     *********************************************************************
     * 
     * Handling of the reports
     * 
     *********************************************************************
     */
    /**
     * Collects the defined reports of the specified Org Unit. Invalid report
     * definitions are logged as warnings, reports already contained in the list
     * are skipped.
     * 
     * Note :
     *      The results are appended to the list passed in by the caller, so
     *      the results of several Org Units can be collected in one list.
     *      
     * @param ouName the Org Unit name
     * @param reports The resulting list with the ReportPO objects
     *  
     * @throws DnqException
     */
    public void getAllReports(String ouName, List<ReportPO> reports) 
    throws LocException {
        final String METHOD = "getAllReports";
        LOGGER.entering(CLS, METHOD, new Object[] { ouName });

        List<ConfigObject> co_list;
        
        // ouName and reports are not checked for null; a null reports list fails at the first
        // report found.
        ensureConfigService();
        
        co_list = this.configService.getConfigObjectList(ouName, ER_COS);
        if (co_list != null && !co_list.isEmpty()) { // have COs
            
            for (ConfigObject co_iter : co_list) {
                // Report config objects supply Type and Name attributes; the CO name and the
                // object's OU complete the report description.
                if (co_iter.getCT().equalsIgnoreCase(ER_CT_REPORT)) {
		    	    String type = (String) co_iter.getAttNamVals().get("Type");
                    String name = (String) co_iter.getAttNamVals().get("Name");

                    try {
                        ReportObject report = new ReportObject();
                        if (report != null) {
                            report.setReportInfo(type, name, co_iter.getCO(), co_iter.getOU());
                            // Duplicates are detected with reports.contains, which depends on
                            // ReportObject's equals; this also drops reports already added from
                            // other OUs in the same list.
                            if (!reports.contains(report)) {
                                ((List) reports).add(report);
                            } else {
                                LOGGER.logp(Level.FINEST, CLS, METHOD, 
                                    "already in list OU=''{0}''; Type=''{1}'', Name=''{2}''",
                                    new Object[] { ouName, type, name });
                                report = null;
                            }
                        }
                    } catch (Exception e1) {
                        // Any exception while building one report is logged and that report
                        // skipped, so one bad definition does not stop the remaining ones.
                        LOGGER.logp(Level.WARNING, CLS, METHOD, 
                            "Invalid setting for DniReport in OU=''{0}''; Type=''{1}'', Name=''{2}''",
                            new Object[] { ouName, type, name });
                    }
                }
            }

        } else {
            LOGGER.logp(Level.FINEST, CLS, METHOD,
                "No COs for OU ''{0}'' and COS ''{1}'' found",
                new Object[] { ouName, ER_COS });
        }
        LOGGER.exiting(CLS, METHOD);
    }

    /*
     *********************************************************************
     * 
     * Handling of the Financial objects ...
     * 
     *********************************************************************
     */
    /**
     * 
     * @param oumo
     * @return
     * @throws DnqException
     */
    public List<String> getFinNoAuthPatterns(OrgUnitMO oumo) 
    throws LocException {
        if (oumo == null)
            throw new NullPointerException("OrgUnitMO");

        final String METHOD = "getFinNoAuthPatterns";
        LOGGER.entering(CLS, METHOD, oumo);

        ensureConfigService();

        // The oumo argument is only checked for null; the patterns always come from the SYSOU
        // configuration, and null is returned when SYSOU has no config objects.
        List<ConfigObject> colist = this.configService.getConfigObjectList("SYSOU", ER_COS);
        if (colist == null || colist.isEmpty()) {
            LOGGER.exiting(CLS, METHOD, null);
            return null;
        }

        String value = null;
        for (ConfigObject co : colist) {
            if (co.getCT().equalsIgnoreCase(ER_CT_FIN)) {
                // The first matching resource is taken
                value = (String) co.getAttNamVals().get(ER_CT_ATTR_NO_AUTH);
                break;
            }
        }

        // When no financial config object was found, value is still null; turning the value, null
        // or not, into a pattern list is left to convertFinNoAuth.
        List<String> result = convertFinNoAuth(value);

        LOGGER.exiting(CLS, METHOD, result);
        return result;
    }

    /**
     * Gets error id from LocException and returns code that can be used to find out 
     * more about root cause of the exception.
     * 
     * @param exception LocException to process
     * @return message code
     */
    private String getMessageId (LocException exception) {
        // Takes the code of the USER_RSP type from the exception's message constant; it is used as
        // the argument of the error messages so the user sees the code of the underlying failure.
        MessageConst mc = exception.getMessageConst();
        MessageCode code = mc.getMessageCode(MessageConst.CodeType.USER_RSP);
        return code.getCode();
    }

}
/*********************************************************************
 * END OF FILE: RemoteTopoSvcImpl.java
 *********************************************************************/
