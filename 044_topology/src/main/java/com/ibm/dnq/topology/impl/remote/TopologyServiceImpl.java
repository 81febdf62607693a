package com.ibm.dnq.topology.impl.remote;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitIdentifier;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueIdentifier;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnp.util.services.misc.Splitter;
import com.ibm.dnq.config.ConfigCacheService;
import com.ibm.dnq.config.ConfigObject;
import com.ibm.dnq.topology.Instance;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.Sender;
import com.ibm.dnq.topology.impl.AbstractTopoService;
import com.ibm.dnq.topology.impl.SenderEntity;
import com.ibm.dnq.topology.impl.SenderImpl;
import com.ibm.dnq.topology.impl.TopoInstImpl;
import com.ibm.dnq.topology.impl.TopoOrgUnitImpl;
import com.ibm.dnq.topology.impl.TopoQueueImpl;
import com.ibm.dnq.topology.impl.TopologyMessages;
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

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * The Implementation Class is responsible for building up the Topology.
 */

public class TopologyServiceImpl extends AbstractTopoService
{
   static final String COPYRIGHT = "(C) Copyright Example Corp. All Rights Reserved.";

   private static final String CLS = TopologyServiceImpl.class.getName();

   private static final Logger LOGGER = Logger.getLogger(CLS);

   /**
    * Default string for name in JNDI to find DataSource Class-Wide Initializer-Pattern
    */
   public final static String JDBC_DATA_SOURCE = "jdbc/dnq/er";

   /**
    * Default string for name in JNDI to find Instance-Schema for the JDBC connection Class-Wide Initializer-Pattern
    */
   public final static String JNDI_JDBC_SCHEMA = "dni/db/schema";

   /**
    * Config Service ReferenceObject for the E&R Config Cache
    * 
    */
   private ConfigCacheService service;

   /**
    * COS for the E&R Queues is statically initialized with this value
    */
   protected static final String ER_COS = "DnqERCos";

   /**
    * CT of the E&R for the E&R Queues is statically initialized with this value
    */
   protected static final String ER_CT_Q = "DnqERQueue";

   /**
    * CT of the E&R for the E&R Senders is statically initialized with this value
    */
   protected static final String ER_CT_LA = "DnqERLocalAddress";

   /**
    * Attribute Name of the E&R Local Address for the Address Type is statically initialized with this value
    */
   protected static final String ER_CT_LA_ADD_TYP = "AddressType";

   /**
    * Attribute Name of the E&R Local Address for the Address is statically initialized with this value
    */
   protected static final String ER_CT_LA_ADD = "Address";

   /**
    * Convenience toString Mapping Class for Purpose mapping of the WBIFN E&R configuration to QueuePurpose objects
    * 
    */
   static final class QueuePurposeMapper
   {
      /**
       * Keys are lower case because getERQueuePurpose lowercases and trims its input before
       * lookup.
       */
      private static final Map<String, QueuePurpose> map = new HashMap<String, QueuePurpose>();
      static
      {
         map.put("create", QueuePurpose.CREATE);
         map.put("edit", QueuePurpose.EDIT);
         map.put("display", QueuePurpose.DISPLAY);
         map.put("authorize", QueuePurpose.AUTHORIZE);
         map.put("dblauthorize", QueuePurpose.DOUBLEAUTH);
         map.put("retype", QueuePurpose.RETYPE);
         map.put("print", QueuePurpose.PRINT);
         map.put("search", QueuePurpose.SEARCH);
         map.put("general", QueuePurpose.APPLICATION);
      }

      public static QueuePurpose getERQueuePurpose(String wbifnPurpose)
      {
         // For example, " DblAuthorize " becomes "dblauthorize" and maps to DOUBLEAUTH. Unknown
         // text returns null, and a null argument throws NullPointerException from toLowerCase.
         String key = wbifnPurpose.toLowerCase().trim();
         return map.get(key);
      }
   }

   /**
    * Instance Name from InstanceID  for the E&R Instance object
    * Class-Wide Initializer-Pattern
    */
   protected final String INSTANCE_NAME = InstanceID.DEFAULT.getName();

   /**
    * Cached field of Instance object, created once when this service object is constructed.
    */
   private final Instance the_instance = newInstanceTO(INSTANCE_NAME);

   /**
    * Default Constructor. Instantiates this object
    * 
    */
   public TopologyServiceImpl() throws LocException
   {
   }

   /**
    * intializes service.
    * 
    */
   public void init() throws LocException
   {
      final String METHOD = "init";
      LOGGER.entering(CLS, METHOD);

      try
      {
         // A failed lookup leaves service null. createOrgUnitList, getQueues, getSender and
         // getSenderList each retry the lookup and throw only then, so init itself never fails on
         // it.
         service = (ConfigCacheService) getRegistry().getService(ConfigCacheService.class);
      }
      catch (LocException e)
      {
         LOGGER.logp(Level.WARNING, CLS, METHOD, "Failed to initialize configuration service", e);
         service = null;
      }

      LOGGER.exiting(CLS, METHOD);
   }

   /**
    * Creates a new TopologieObject of type Instance.
    * 
    * @param instance_Name  the instance name
    * @return Instance from TopDriver
    * @throws LocException
    */
   protected Instance newInstanceTO(String instance_Name) throws LocException
   {
      // Runs from the the_instance field initializer, so it runs once per service object during
      // construction. Field initializers run in declaration order, so INSTANCE_NAME is already set
      // here. Any LocException thrown here makes the constructor throw.
      if (instance_Name == null)
         throw new NullPointerException();
      final String METHOD = "newInstanceTO";
      LOGGER.entering(CLS, METHOD, instance_Name);

      // The data source name is the fixed constant. Only the schema name comes from JNDI.
      String jndi = JDBC_DATA_SOURCE;
      String schema = null;

      try
      {
         // lookup with initial context
         InitialContext ic = new InitialContext();
         try
         {
            schema = (String) ic.lookup(JNDI_JDBC_SCHEMA);
         }
         finally
         {
            try
            {
               ic.close();
            }
            catch (NamingException ce)
            {
               LOGGER.logp(Level.FINE, CLS, METHOD, "Failed to close naming context", ce);
            }
         }

      }
      catch (NamingException e)
      {
         // Only NamingException is translated. The DnqException carries the instance name and the
         // missing JNDI key.
         LOGGER.logp(Level.SEVERE, CLS, METHOD, "Cannot find JNDI string-entry ''{0}''", JNDI_JDBC_SCHEMA);
         DnqException dx = new DnqException(TopologyMessages.MISSING_INSTANCE_ATTRIBUTE_2, new Object[] { instance_Name,
               JNDI_JDBC_SCHEMA });
         LogUtil.log(LOGGER, CLS, METHOD, dx);
         LOGGER.exiting(CLS, METHOD);
         throw dx;
      }

      LOGGER.logp(Level.INFO, CLS, METHOD, "Creating new instance using data source {0} and schema {1}", new Object[] {
            jndi, schema });

      String errorQ = "no error queue";
      String controlQ = "no control queue";
      String secQ = "no security queue";

      InstanceID instance_ID = ModelBuilder.ID.getInstanceID(instance_Name);

      Instance an_Instance = new TopoInstImpl(instance_ID, instance_Name, jndi, schema, errorQ, controlQ, secQ);

      LOGGER.exiting(CLS, METHOD, an_Instance);
      return an_Instance;
   }// End of newInstanceTO Method

   /**
    * Always exactly one element, the instance built at construction. A new list is returned on
    * each call.
    */
   public List<Instance> getInstances() throws LocException
   {
      List<Instance> instance_list = new ArrayList<Instance>();
      instance_list.add(the_instance);
      return instance_list;
   }

   public Instance getInstance(InstanceID inst_id) throws LocException
   {
      if (inst_id == null)
         throw new NullPointerException();
      final String METHOD = "getInstance";
      LOGGER.entering(CLS, METHOD, inst_id);

      Instance instance = null;

      Iterator<Instance> iter = getInstances().iterator();

      // The first instance whose ID equals inst_id wins. Returns null if none matches.
      while (instance == null && iter.hasNext())
      {
         Instance i = iter.next();
         // note that we compare IDs, not display names
         // TODO restrict comparison to right IDs, using
         // InstanceIdentifier.same - requires
         // complete identification of IDs
         if (inst_id.equals(i.getID()))
         {
            instance = i;
         }
      }

      LOGGER.exiting(CLS, METHOD, instance);
      return instance;
   }

   /**
    * Creates and returns OU List.
    * 
    * @return OrgUnitTO List from TopDriver
    * @throws LocException
    */
   protected List<OrgUnit> createOrgUnitList() throws LocException
   {
      final String METHOD = "createOrgUnitList";
      LOGGER.entering(CLS, METHOD);

      // The OU list is rebuilt from the config cache on every call and nothing is cached.
      List<OrgUnit> ouList = new ArrayList<OrgUnit>();

      if (service == null)
      {
         try
         {
            service = (ConfigCacheService) getRegistry().getService(ConfigCacheService.class);
         }
         catch (LocException e)
         {
            LOGGER.logp(Level.WARNING, CLS, METHOD, "Failed to initialize configuration service", e);
            // One level of wrapping is removed when the cause is itself a LocException, so the
            // reported message id is that of the underlying error.
            LocException cause = e;
            if (e.getCause() instanceof LocException)
               cause = (LocException) e.getCause();
            DnqException ex = new DnqException(
                                                TopologyMessages.CONFIG_SERVICE_NOT_AVAILABLE_1,
                                                new Object[] { getMessageId(cause) }, cause);
            LOGGER.throwing(CLS, METHOD, ex);
            throw ex;
         }
      }

      // now try to get the OU list from the E&R Config Cache
      List<String> ouNameList = null;
      try
      {
         ouNameList = service.getAllOUNam();
      }
      catch (LocException e)
      {
         LOGGER.logp(Level.WARNING, CLS, METHOD, "Failed to retrieve OU list from configuration service", e);
         LocException cause = e;
         if (e.getCause() instanceof LocException)
            cause = (LocException) e.getCause();
         DnqException ex = new DnqException(TopologyMessages.MISSING_OU_LIST_1, new Object[] { getMessageId(cause) },
               cause);
         LOGGER.throwing(CLS, METHOD, ex);
         throw ex;
      }

      // A null or empty OU list is an error here, whereas an OU without E&R queues or local
      // addresses only logs a warning.
      if (null == ouNameList || ouNameList.isEmpty())
      {
         LOGGER.logp(Level.WARNING, CLS, METHOD, "Retrieved OU list is empty");
         DnqException ex = new DnqException(TopologyMessages.EMPTY_OU_LIST_0);
         LOGGER.throwing(CLS, METHOD, ex);
         throw ex;
      }
      // Every OU is attached to the single instance.
      String instName = the_instance.getDisplayName();
      for (String ouName : ouNameList)
      {
         ouList.add(newOrgUnitTO(instName, ouName, the_instance));
      }

      // Callers get a read-only view.
      ouList = Collections.unmodifiableList(ouList);
      LOGGER.exiting(CLS, METHOD, ouList);
      return ouList;
   }// End of createOrgUnitList Method

   /**
    * Creates a new TopologieObject of type OrgUnit.
    * 
    * @return the new OrgUnit
    */
   protected OrgUnit newOrgUnitTO(String inst_name, String ou_name, Instance inst) throws LocException
   {
      if (inst_name == null || ou_name == null || inst == null)
         throw new NullPointerException();
      // The OU ID is derived from the OU name alone.
      OrgUnitID ou_id = new OrgUnitIdentifier(ou_name);
      return new TopoOrgUnitImpl(inst, ou_id, ou_name);
   }// End of newOrgUnitTO Method

   public List<OrgUnit> getOrgUnits(InstanceID instid) throws LocException
   {
      // instid is not consulted; all OUs are returned.
      return getAllOrgUnits();
   }

   public List<OrgUnit> getAllOrgUnits() throws LocException
   {
      List<OrgUnit> ou_list = createOrgUnitList();
      return ou_list;
   }

   public OrgUnit getOrgUnit(InstanceID instid, OrgUnitID ou_id) throws LocException
   {
      // instid is not checked and may be null. Returns null when no OU has this ID.
      if (ou_id == null)
         throw new NullPointerException();
      // TODO if InstanceMO is notnull check if the OU is associated with the instance
      List<OrgUnit> ou_list = createOrgUnitList();
      return getOrgUnitObject(ou_list, ou_id);
   }

   /**
    * Returns a OrgUnit TO from the given list.
    * 
    * @param ou_list the org unit list
    * @param ou_id the org unit id
    * @return OrgUnit matching the given org unit id
    * @throws LocException
    */
   protected OrgUnit getOrgUnitObject(List<OrgUnit> ou_list, OrgUnitID ou_id) throws LocException
   {
      if (ou_list == null || ou_id == null)
         throw new NullPointerException();
      final String METHOD = "getOrgUnitObject";
      LOGGER.entering(CLS, METHOD, new Object[] { ou_list, ou_id });

      OrgUnit ou = null;

      Iterator<OrgUnit> iter = ou_list.iterator();
      // The first match by equals wins.
      while (ou == null && iter.hasNext())
      {
         OrgUnit o = iter.next();
         if (ou_id.equals(o.getID()))
         {
            ou = o;
         }
      }

      LOGGER.exiting(CLS, METHOD, ou);
      return ou;
   }

   public List<Queue> getQueues(OrgUnitMO oumo) throws LocException
   {
      if (oumo == null)
         throw new NullPointerException();
      final String METHOD = "getQueues";
      LOGGER.entering(CLS, METHOD, oumo);

      if (service == null)
      {
         try
         {
            service = (ConfigCacheService) getRegistry().getService(ConfigCacheService.class);
         }
         catch (LocException e)
         {
            LOGGER.logp(Level.WARNING, CLS, METHOD, "Failed to initialize configuration service", e);
            LocException cause = e;
            if (e.getCause() instanceof LocException)
               cause = (LocException) e.getCause();
            DnqException ex = new DnqException(
                                                TopologyMessages.CONFIG_SERVICE_NOT_AVAILABLE_1,
                                                new Object[] { getMessageId(cause) }, cause);
            LOGGER.throwing(CLS, METHOD, ex);
            throw ex;
         }
      }

      // create a new OU object. This should refer to the passed OUMO
      // in the very best case
      // TODO find out whether we can take the passed OU instead
      OrgUnitID ouId = oumo.getID();
      String ouName = ouId.getName();

      // The queues are attached to a new OU object built from the passed model's ID, not to the
      // passed model object.
      OrgUnit ou = new TopoOrgUnitImpl(the_instance, ouId, ouName);

      List<Queue> queueList = new ArrayList<Queue>();
      // A null or empty CO list yields an empty queue list, not an exception.
      List<ConfigObject> co_list = service.getConfigObjectList(ouName, ER_COS);

      // The E&R queues are hidden below the ER_COS COS as ER_CT_Q objects
      if (null == co_list || co_list.isEmpty())
      {
         // Well, maybe we have no E&R queues available for this OU 
         LOGGER.logp(Level.WARNING, CLS, METHOD, "No COs for OU ''{0}'' and COS ''{1}'' found", new Object[] { ouName,
               ER_COS });
      }
      else
      {

         // Now iterate all found CO objects in this COS and check whether or not they are E&R queues
         // if they are they have the CT ER_CT_Q
         String quePurpKey = "Purpose";
         String qName = null;
         // Every E&R queue is created with type MAIN.
         QueueType qType = QueueType.MAIN;
         QueuePurpose qPurpose = null;
         for (ConfigObject co_iter : co_list)
         {
            // Only COs whose CT equals DnqERQueue, ignoring case, are queues. Local address COs in
            // the same COS are skipped.
            if (co_iter.getCT().equalsIgnoreCase(ER_CT_Q))
            {

               qName = new String(co_iter.getCO());
               // TODO Namenskonvention : what about Extra Queues
               // TODO recovery queue
               // TODO Suffix like _r_i_o

               // check for the purpose
               Map<String, String> attMap = new HashMap<String, String>();
               // The "Purpose" key is matched with HashMap lookup, so it is case-sensitive.
               attMap = co_iter.getAttNamVals();

               String quePurpValsStr = attMap.get(quePurpKey);
               // One queue without a purpose aborts the whole call, and no partial list is
               // returned.
               if (null == quePurpValsStr)
               {
                  // this queue has no purpose
                  LOGGER.logp(Level.WARNING, CLS, METHOD, "Purpose identifier not set for E&R queue ''{0}''", qName);
                  DnqException ex = new DnqException(TopologyMessages.MISSING_QUEUE_PURPOSE_2, new Object[] { ouName,
                        qName });
                  LOGGER.throwing(CLS, METHOD, ex);
                  throw ex;
               }

               qPurpose = QueuePurposeMapper.getERQueuePurpose(quePurpValsStr);
               if (null == qPurpose)
               {
                  // that's not a valid default purpose identifier for the WBIFN E&R
                  LOGGER.logp(Level.WARNING, CLS, METHOD,
                              "Purpose identifier ''{1}'' for E&R queue ''{0}'' is invalid", new Object[] { qName,
                                    quePurpValsStr });
                  DnqException ex = new DnqException(TopologyMessages.UNKNOWN_QUEUE_PURPOSE_3, new Object[] { ouName,
                        qName, quePurpValsStr });
                  LOGGER.throwing(CLS, METHOD, ex);
                  throw ex;
               }

               QueueID q_ID = ModelBuilder.ID.getQueueID(qName, qType, qPurpose);
               // Queues whose ID cannot be built are silently left out.
               if (null != q_ID)
               {
                  queueList.add(new TopoQueueImpl(ou, q_ID));
               }
            }
         }
      }

      LOGGER.exiting(CLS, METHOD, queueList);
      return queueList;
   }

   public Queue getQueue(OrgUnitMO oumo, QueueID qid) throws LocException
   {
      if (oumo == null || qid == null)
         throw new NullPointerException();
      final String METHOD = "getQueue";
      LOGGER.entering(CLS, METHOD, new Object[] { oumo, qid });

      Queue queue = null;
      // copy the queue list of the given OrgUnit
      List<Queue> queueList = new ArrayList<Queue>(getQueues(oumo));

      Iterator<Queue> iter = queueList.iterator();
      while (queue == null && iter.hasNext())
      {
         Queue q = iter.next();
         // Matching here uses QueueIdentifier.same, whereas getQueueObject uses equals.
         if (QueueIdentifier.same(qid, q.getID()))
         {
            queue = q;
         }
      }

      LOGGER.exiting(CLS, METHOD, queue);
      return queue;
   }

   /**
    * Creates a new QueueTO
    * 
    * @param ou the org unit
    * @param qid the queue ID
    * @return the new Queue
    */
   protected Queue toQueue(OrgUnit ou, QueueID qid)
   {
      return new TopoQueueImpl(ou, qid);
   }

   /**
    * Get the right Queue from the given Queue List.
    * 
    * @param queueList A List of Queues
    * @param id QueueIdentifier
    * @return Queue Object 
    * @throws LocException
    */
   protected Queue getQueueObject(List<Queue> queueList, QueueID id) throws LocException
   {
      if (queueList == null || id == null)
         throw new NullPointerException();
      final String METHOD = "getQueueObject";
      LOGGER.entering(CLS, METHOD, new Object[] { queueList, id });

      Queue queue = null;

      Iterator<Queue> iter = queueList.iterator();
      while (queue == null && iter.hasNext())
      {
         Queue q = iter.next();
         if (id.equals(q.getID()))
         {
            queue = q;
         }
      }

      LOGGER.exiting(CLS, METHOD, queue);
      return queue;
   }

   /**
    * Returns the sender for the first local address CO whose name equals key, ignoring case, or
    * null when none matches.
    */
   public Sender getSender(OrgUnitMO oumo, MessageDomainMO mdmo, String key) throws LocException
   {
      if (oumo == null || mdmo == null || key == null)
         throw new NullPointerException();
      final String METHOD = "getSender";
      LOGGER.entering(CLS, METHOD, new Object[] { oumo, mdmo, key });

      if (service == null)
      {
         try
         {
            service = (ConfigCacheService) getRegistry().getService(ConfigCacheService.class);
         }
         catch (LocException e)
         {
            LOGGER.logp(Level.WARNING, CLS, METHOD, "Failed to initialize configuration service", e);
            // Unlike the OU and queue paths, the cause may be any Throwable, and its message text
            // rather than a message id fills the message parameter.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            DnqException ex = new DnqException(
                                                TopologyMessages.CONFIG_SERVICE_NOT_AVAILABLE_1,
                                                new Object[] { cause.getMessage() }, cause);
            LOGGER.throwing(CLS, METHOD, ex);
            throw ex;
         }
      }

      String ouName = oumo.getID().getName();
      Sender sender = null;

      SenderEntity se = null;
      List<ConfigObject> co_list = service.getConfigObjectList(ouName, ER_COS);

      // The E&R local addresses are kept below the ER_COS COS as ER_CT_LA objects
      if (null == co_list || co_list.isEmpty())
      {
         // Well, maybe we have no E&R local addresses available for this OU 
         LOGGER.logp(Level.WARNING, CLS, METHOD, "No COs for OU {0} and COS {1} found", new Object[] { ouName,
                                                                                                      ER_COS });
      }
      else
      {
         for (ConfigObject co_iter : co_list)
         {
            if (co_iter.getCT().equalsIgnoreCase(ER_CT_LA) && co_iter.getCO().equalsIgnoreCase(key))
            {
               String coName = new String(co_iter.getCO());
               String addFormatStr = (String) co_iter.getAttNamVals().get(ER_CT_LA_ADD_TYP);
               String addNameStr = (String) co_iter.getAttNamVals().get(ER_CT_LA_ADD);

               // convert the addFormatStr to one of the valid AddressFormats
               AddressFormat af = null;
               String[] afStrArr = Splitter.split(addFormatStr, Splitter.REGEX_SPLIT_AT_COMMA);
               boolean includes_LT = false;
               boolean includes_DN = false;
               for (String st : afStrArr)
               {
                  if (st.equalsIgnoreCase(AddressFormat.LT.toString()))
                  {
                     includes_LT = true;
                  }
                  if (st.equalsIgnoreCase(AddressFormat.DN.toString()))
                  {
                     includes_DN = true;
                  }
               }
               if (includes_LT && includes_DN)
               {
                  // an address cannot be both LT and DN
                  LOGGER.logp(Level.SEVERE, CLS, METHOD, "Address format is LT and DN");
                  DnqException dx = new DnqException(TopologyMessages.INVALID_ADDRESS_FORMAT_0, new Object[] {});
                  LogUtil.log(LOGGER, CLS, METHOD, dx);
                  LOGGER.exiting(CLS, METHOD);
                  throw dx;
               }

               if (includes_LT)
               {
                  af = AddressFormat.LT;
               }
               else if (includes_DN)
               {
                  af = AddressFormat.DN;
               }
               else
               {
                  // an address must be either LT or DN
                  LOGGER.logp(Level.SEVERE, CLS, METHOD, "Address format is neither LT nor DN");
                  DnqException dx = new DnqException(TopologyMessages.INVALID_ADDRESS_FORMAT_0, new Object[] {});
                  LogUtil.log(LOGGER, CLS, METHOD, dx);
                  LOGGER.exiting(CLS, METHOD);
                  throw dx;
               }

               LOGGER.logp(Level.FINE, CLS, METHOD, "Creating new sender for OU {0} and address {1}", new Object[] {
                     ouName, addNameStr });
               MessageAddressID msgAdd_ID = ModelBuilder.ID.getMessageAddressID(addNameStr);
               se = newSenderEntity(msgAdd_ID, af, coName, addNameStr);
               // Only the first matching CO is used.
               break;
            }
         }

         if (null != se)
            sender = toSender(mdmo, se);
      }

      LOGGER.exiting(CLS, METHOD, sender);
      return sender;
   }

   /**
    * Creates a Sender Object
    * 
    * @param mdmo the message domain model object
    * @param se the sender entity
    * @return Sender Object
    */
   protected Sender toSender(MessageDomainMO mdmo, SenderEntity se)
   {
      return new SenderImpl(mdmo, se);
   }

   public List<Sender> getSenders(OrgUnitMO oumo, MessageDomainMO mdmo, EnumSet<AddressFormat> afs) throws LocException
   {
      // Read-only view over a list built fresh on each call.
      return Collections.unmodifiableList(getSenderList(oumo, mdmo, afs));
   }

   /**
    * Returns all available Sender object for the given OrgUnit object.
    * The Sender Objects are calculated on every call.
    * 
    * @param oumo the org unit
    * @param mdmo the message domain
    * @param afs enum set of address formats
    * @return Sender List of the given OrgUnit
    * @throws LocException
    */
   protected List<Sender> getSenderList(OrgUnitMO oumo, MessageDomainMO mdmo, EnumSet<AddressFormat> afs)
         throws LocException
   {
      if (oumo == null || mdmo == null)
         throw new NullPointerException();
      final String METHOD = "getSenderList";
      LOGGER.entering(CLS, METHOD, new Object[] { oumo, mdmo, afs });

      if (service == null)
      {
         try
         {
            service = (ConfigCacheService) getRegistry().getService(ConfigCacheService.class);
         }
         catch (LocException e)
         {
            LOGGER.logp(Level.WARNING, CLS, METHOD, "Failed to initialize configuration service", e);
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            DnqException ex = new DnqException(
                                                TopologyMessages.CONFIG_SERVICE_NOT_AVAILABLE_1,
                                                new Object[] { cause.getMessage() }, cause);
            LOGGER.throwing(CLS, METHOD, ex);
            throw ex;
         }
      }

      String ouName = oumo.getID().getName();
      List<Sender> senderList = new ArrayList<Sender>();

      SenderEntity se = null;
      List<ConfigObject> co_list = service.getConfigObjectList(ouName, ER_COS);

      // The E&R local addresses are kept below the ER_COS COS as ER_CT_LA objects
      if (null == co_list || co_list.isEmpty())
      {
         // Well, maybe we have no E&R local addresses available for this OU 
         LOGGER.logp(Level.WARNING, CLS, METHOD, "No COs for OU {0} and COS {1} found", new Object[] { ouName,
                                                                                                      ER_COS });
      }
      else
      {
         for (ConfigObject co_iter : co_list)
         {
            // Each qualifying local address CO yields its own sender, in config order.
            if (co_iter.getCT().equalsIgnoreCase(ER_CT_LA))
            {
               // Now it has to be checked whether the requested AddressFormat matches
               // or not
               // Because the E&R Local Address CT holds the Attributes AddressType 
               // and Address we can assume that every found CT has two Attributes
               // in the required format.

               // if afs is not null, than collect the attributes
               // if afs is null, than all sender objects are collected
               // a null AddressType is not a valid sender object

               boolean isA_Sender = false;
               AddressFormat af = null;

               String coName = new String(co_iter.getCO());
               String addFormatStr = (String) co_iter.getAttNamVals().get(ER_CT_LA_ADD_TYP);

               // AddressFormat.valueOf needs the exact constant name, with no splitting and no
               // case folding as in getSender. A value that is not a constant name throws
               // IllegalArgumentException, which ends the whole call. A missing AddressType only
               // skips this CO.
               if (null != addFormatStr)
               {
                  // convert the addFormatStr to one of the valid AddressFormats
                  af = AddressFormat.valueOf(addFormatStr);
                  // A null afs collects every local address. An empty set collects none.
                  if (null != afs && afs.contains(af))
                  {
                     // need only the limited set of Senders
                     isA_Sender = true;
                  }
                  else if (null == afs)
                  {
                     // hey, there is none limited set, so take all which are found
                     isA_Sender = true;
                  }
               }

               if (isA_Sender)
               {
                  // A missing Address attribute makes newSenderEntity throw NullPointerException.
                  String addNameStr = (String) co_iter.getAttNamVals().get(ER_CT_LA_ADD);
                  MessageAddressID msgAdd_ID = ModelBuilder.ID.getMessageAddressID(addNameStr);
                  se = newSenderEntity(msgAdd_ID, af, coName, addNameStr);
                  senderList.add(toSender(mdmo, se));
               }
            }
         }
      }

      LOGGER.exiting(CLS, METHOD, senderList);
      return senderList;
   }

   /**
    * Creates a Sender Entity object which contains Sender Specific Entities
    * 
    * @param msgAddID
    * @param af
    * @param key
    * @param dispname the display name
    * @return the new SenderEntity
    * @throws LocException 
    */
   protected SenderEntity newSenderEntity(MessageAddressID msgAddID, AddressFormat af, String key, String dispname)
         throws LocException
   {
      if (key == null || af == null || msgAddID == null || dispname == null)
         throw new NullPointerException();
      // The fifth SenderEntity argument is always null here.
      return new SenderEntity(msgAddID, af, key, dispname, null);
   }

   /**
    * Gets the message id from a LocException.
    * 
    * @param exception
    * @return message id
    */
   private String getMessageId(LocException exception)
   {
      // Reads the user-response code of the exception's message constant.
      MessageConst mc = exception.getMessageConst();
      MessageCode code = mc.getMessageCode(MessageConst.CodeType.USER_RSP);
      return code.getCode();
   }
}
