/*
 * Builds an in-memory topology of org units with their queues, sender addresses, custom actions
 * and report descriptors from flat key/value service configuration, and answers lookups against
 * it. init reads the comma-separated org unit names, creates one org unit per name, then fills the
 * per-unit maps from keys shaped as prefix + "INST." + unit name, optionally followed by "." +
 * item key, and finally wraps the maps read-only. The lookup methods depend on init having run,
 * because the list and maps are null until then. Flags, options and test message definition sets
 * are not cached: they are read from the configuration on each call.
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.AddressFormat;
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

public class PropertiesTopoSvcImpl extends TopoSvcImplBase {
   private static final String  CLS     = PropertiesTopoSvcImpl.class.getName();
   private static final Logger  LOGGER  = Logger.getLogger(CLS);

   /**
    * Fixed instance segment placed after the prefix in every configuration key, so the org unit
    * names come from "instance.ouNames.INST".
    */
   private final static String  INSTNAME                   = "INST";

   public final static String   KEY_PFXI_DISPLAY_NAME      = "instance.displayName.";
   public final static String   KEY_PFXI_OU_NAMES          = "instance.ouNames.";
   public final static String   KEY_PFXO_DISPLAY_NAME      = "orgunit.displayName.";
   public final static String   KEY_PFXO_LOGICAL_QUEUES    = "orgunit.logicalQueues.";
   public final static String   KEY_PFXO_SENDER_KEYS       = "orgunit.senderKeys.";
   public final static String   KEY_PFXO_ACTION_KEYS       = "orgunit.customActions.";
   public final static String   KEY_PFXO_REPORT_KEYS       = "orgunit.reportKeys.";
   public final static String   KEY_PFXO_FLAGS             = "orgunit.miscFlags.";
   public final static String   KEY_PFXO_RETYPE_FIELDS     = "orgunit.retypeFieldDefs.";

   /**
    * Org unit flags are matched as substrings of the trimmed miscFlags value, so separators
    * between flags don't matter and any text containing a flag name sets it.
    */
   public final static String   OU_FLAG_TT_BYPASS          = "TTBypass";
   public final static String   OU_FLAG_WRAP_CHAR          = "WrapChar";
   public final static String   OU_FLAG_ALL_UPPER_MT       = "AllUpperMT";
   public final static String   OU_FLAG_REF_F20            = "F20";

   public final static String   KEY_PFXQ_ACTION_LIST       = "queue.actionList.";
   public final static String   KEY_PFXQ_ACTION_LIST_RQRO  = "queue.actionListRequireOpen.";
   public final static String   KEY_PFXQ_COLUMNS           = "queue.columnStyle.";
   public final static String   KEY_PFXQ_UVIEW             = "queue.unformattedView.";
   public final static String   KEY_PFXQ_FLAGS             = "queue.miscFlags.";

   /**
    * Also matched as substrings: ValidateRM switches validation on, while NoDrafts and NoComment
    * switch off features that a queue otherwise allows.
    */
   public final static String   QUEUE_FLAG_VAL_RM          = "ValidateRM";
   public final static String   QUEUE_FLAG_NO_DRAFTS       = "NoDrafts";
   public final static String   QUEUE_FLAG_NO_COMMENT      = "NoComment";

   public final static String   KEY_PFXS_SENDER_ID         = "sender.identifier.";
   public final static String   KEY_PFXB_ACTION_DEF        = "action.definition.";
   public final static String   KEY_PFXR_REPORT_DEF        = "report.definition.";

   public final static String   KEY_PFXM_TEST_MSGDEFSET    = "msgdom.testMsgDefSet.";

   /**
    * Kept in configuration order; duplicate names are not removed.
    */
   private List<OrgUnit>        ou_list;
   /**
    * Keyed by the org unit objects built in init, so a lookup finds a list only for an OrgUnitMO
    * equal to one of those keys.
    */
   private Map<OrgUnitMO, List<Queue>>        ou_queue_map;
   private Map<OrgUnitMO, List<LocalAddress>> ou_sender_map;
   private Map<OrgUnitMO, List<CustomAction>> ou_action_map;
   /**
    * Keyed by the org unit name string rather than the object, because getAllReports receives only
    * a name.
    */
   private Map<String, List<String>> ou_report_map;

   @Override
   public void init() throws LocException {
      // Must run first: the loop below iterates ou_list, and the create methods put into these
      // maps, so the maps must exist before the loop.
      createOrgUnitList();
      ou_queue_map  = new HashMap<OrgUnitMO, List<Queue>>();
      ou_sender_map = new HashMap<OrgUnitMO, List<LocalAddress>>();
      ou_action_map = new HashMap<OrgUnitMO, List<CustomAction>>();
      ou_report_map = new HashMap<String, List<String>>();
      // An org unit whose list property is absent gets no map entry, so the getters return null
      // for it instead of an empty list.
      for (OrgUnit ou : ou_list) {
         createQueueList(ou);
         createLocalAddressList(ou);
         createCustomActionList(ou);
         createReportDescriptorList(ou);
      }
      // Wrapped only after all units are filled, since the create methods need mutable maps;
      // afterwards callers cannot change them.
      ou_queue_map  = Collections.unmodifiableMap(ou_queue_map);
      ou_sender_map = Collections.unmodifiableMap(ou_sender_map);
      ou_action_map = Collections.unmodifiableMap(ou_action_map);
      ou_report_map = Collections.unmodifiableMap(ou_report_map);
   }

   protected void createOrgUnitList() throws LocException {
      // If the property is absent, a null is passed on to Splitter, and the loop guards against a
      // null array.
      String p = (String) service_config.get(KEY_PFXI_OU_NAMES + INSTNAME);
      if (p != null) {
         p = p.trim();
      }
      String[] ounames = Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);
      List<OrgUnit> ous = new ArrayList<OrgUnit>();
      // Null or empty entries are skipped and the remaining names are kept; for example "A,A"
      // produces two org units with the same ID.
      for (int i = 0; ounames != null && i < ounames.length; i++) {
         if (ounames[i] == null || ounames[i].length() <= 0) {
            continue;
         }
         OrgUnit ou = newOrgUnitTO(ounames[i]);
         ous.add(ou);
      }
      ((ArrayList<OrgUnit>) ous).trimToSize();
      // The list is trimmed and then made read-only, so getOrgUnits hands out the same list, which
      // callers cannot modify.
      ou_list = Collections.unmodifiableList(ous);
   }

   protected OrgUnit newOrgUnitTO(String name) throws LocException {
      if (name == null) {
         throw new NullPointerException("name");
      }
      // retrieve display name from property file:
      String key = KEY_PFXO_DISPLAY_NAME + INSTNAME + "." + name;
      // For name "EU" the key is "orgunit.displayName.INST.EU"; a missing value leaves dn null,
      // and the org unit then shows its ID name as its display name.
      String dn  = (String) service_config.get(key);
      if (dn != null) {
         dn = dn.trim();
      }
      OrgUnitID id = ModelBuilder.SID.getOrgUnitID(name);
      OrgUnit   to = new TopoOrgUnitImpl(id, dn);
      return to;
   }

   protected void createQueueList(OrgUnit ou) throws LocException {
      if (ou == null) {
         throw new NullPointerException("OrgUnit");
      }
      // Suffix "INST.<name>", for example "INST.EU", which gives the key
      // "orgunit.logicalQueues.INST.EU".
      String suffix = INSTNAME + "." + ou.getID().getName();
      String p = (String) service_config.get(KEY_PFXO_LOGICAL_QUEUES + suffix);
      // A missing property adds no map entry, but a present value with no usable names stores an
      // empty list.
      if (p == null) {
         if (LOGGER.isLoggable(Level.CONFIG)) {
            LOGGER.logp(Level.CONFIG, CLS, "createQueueList", "queue list will be null for " + ou);
         }
         return;
      }
      p = p.trim();
      String[] qkeys = Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);
      List<Queue> ql = new ArrayList<Queue>();
      for (int i = 0; qkeys != null && i < qkeys.length; i++) {
         if (qkeys[i] == null || qkeys[i].length() <= 0) {
            continue;
         }
         QueueID qid = null;
         // An unparseable queue name is logged at CONFIG and skipped, so one bad entry does not
         // stop init.
         try {
            qid = ModelBuilder.SID.getQueueID(qkeys[i]);
         } catch (IllegalArgumentException iax) {
            if (LOGGER.isLoggable(Level.CONFIG)) {
               LOGGER.logp(Level.CONFIG, CLS, "createQueueList", "invalid logical queue " + qkeys[i], iax);
            }
         }
         if (qid == null) {
            continue;
         }
         // Each queue reads its own per-queue properties through newQueue.
         ql.add(newQueue(ou, qid));
      }
      ((ArrayList<Queue>) ql).trimToSize();
      // read-only view of the list:
      ql = Collections.unmodifiableList(ql);
      ou_queue_map.put(ou, ql);
   }

   protected TopoQueueImpl newQueue(OrgUnit ou, QueueID qid) {
      if (ou == null) {
         throw new NullPointerException("OrgUnit");
      }
      if (qid == null) {
         throw new NullPointerException("QueueID");
      }
      // Per-queue suffix: org unit "EU" with queue ID string "Q1" gives keys like
      // "queue.actionList.INST.EU.Q1".
      String suffix = INSTNAME + "." + ou.getID().getName() + "." + qid.toStringID();
      String p = (String) service_config.get(KEY_PFXQ_ACTION_LIST + suffix);
      List<String> actionlist = null;
      // The action list is null when the key is absent, but an empty list when the key is present
      // with no entries. The require-open list below is reset to null instead.
      if (p != null) {
         p = p.trim();
         String[] ala = Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);
         actionlist = new ArrayList<String>(ala.length);
         for (int i = 0; i < ala.length; i++) {
            if (ala[i] != null && ala[i].length() > 0) {
               actionlist.add(ala[i]);
            }
         }
      }
      p = (String) service_config.get(KEY_PFXQ_ACTION_LIST_RQRO + suffix);
      List<String> actionblacklist = null;
      if (p != null) {
         p = p.trim();
         String[] abla = Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);
         actionblacklist = new ArrayList<String>(abla.length);
         for (int i = 0; i < abla.length; i++) {
            if (abla[i] != null && abla[i].length() > 0) {
               actionblacklist.add(abla[i]);
            }
         }
         // An empty require-open list is turned into null, so the queue sees "none configured" the
         // same way whether the key is absent or blank.
         if (actionblacklist.isEmpty()) {
            actionblacklist = null;
         }
      }
      p = (String) service_config.get(KEY_PFXQ_COLUMNS + suffix);
      if (p != null) {
         p = p.trim();
      }
      // A blank column style becomes null, so only non-empty values reach the queue.
      if (p != null && p.length() < 1) {
         p = null;
      }
      String colstyle = p;
      p = (String) service_config.get(KEY_PFXQ_UVIEW + suffix);
      if (p != null) {
         p = p.trim();
      }
      // Defaults to STANDARD. The value is uppercased before the enum lookup, so "standard" also
      // matches; an unknown name is logged and STANDARD is kept.
      ViewConfig vc = ViewConfig.STANDARD;
      if (p != null && p.length() > 0) {
         try {
            vc = ViewConfig.valueOf(p.toUpperCase());
         } catch (IllegalArgumentException iax) {
            if (LOGGER.isLoggable(Level.CONFIG)) {
               LOGGER.logp(Level.CONFIG, CLS, "createQueue", "invalid ViewConfig " + p, iax);
            }
         }
      }
      // Absent flags are treated as an empty string, which yields valrm false, draft true and cmnt
      // true.
      p = (String) service_config.get(KEY_PFXQ_FLAGS + suffix);
      if (p == null) {
         p = "";
      }
      boolean valrm = p.indexOf(QUEUE_FLAG_VAL_RM) >= 0;
      boolean draft = p.indexOf(QUEUE_FLAG_NO_DRAFTS) < 0;
      boolean cmnt  = p.indexOf(QUEUE_FLAG_NO_COMMENT) < 0;
      return new TopoQueueImpl(ou, qid, actionlist, actionblacklist,
                               valrm, draft, cmnt, colstyle, vc);
   }

   protected void createLocalAddressList(OrgUnit ou) throws LocException {
      if (ou == null) {
         throw new NullPointerException("OrgUnit");
      }
      // This "INST.<name>" suffix is what newLocalAddress receives as its ouname argument, not the
      // bare org unit name.
      String suffix = INSTNAME + "." + ou.getID().getName();
      String p = (String) service_config.get(KEY_PFXO_SENDER_KEYS + suffix);
      // As with queues, only a missing property leaves the org unit without a map entry.
      if (p == null) {
         if (LOGGER.isLoggable(Level.CONFIG)) {
            LOGGER.logp(Level.CONFIG, CLS, "createLocalAddressList",
                  "local address list will be null for " + ou);
         }
         return;
      }
      p = p.trim();
      String[] sekeys = Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);
      List<LocalAddress> sel = new ArrayList<LocalAddress>();
      for (int i = 0; sekeys != null && i < sekeys.length; i++) {
         if (sekeys[i] != null && sekeys[i].length() > 0) {
            LocalAddress se = newLocalAddress(suffix, sekeys[i], ou);
            sel.add(se);
         }
      }
      ((ArrayList<LocalAddress>) sel).trimToSize();
      sel = Collections.unmodifiableList(sel);
      ou_sender_map.put(ou, sel);
   }

   protected LocalAddress newLocalAddress(String ouname, String key, OrgUnit ou)
   throws LocException {
      if (ouname == null) {
         throw new NullPointerException("ouname");
      }
      if (key == null) {
         throw new NullPointerException("key");
      }
      if (ou == null) {
         throw new NullPointerException("OrgUnit");
      }
      // For suffix "INST.EU" and key "S1" the key is "sender.identifier.INST.EU.S1"; a missing or
      // blank value makes the key itself the address.
      String idvalue = (String) service_config.get(KEY_PFXS_SENDER_ID + ouname + "." + key);
      if (idvalue != null) {
         idvalue = idvalue.trim();
      }
      if (idvalue == null || idvalue.length() < 1) {
         idvalue = key;
      }
      // A comma in the value selects DN, otherwise LT. An LT value longer than 12 characters gets
      // a null format, and an address with a null format is returned by getLocalAddresses only
      // when no filter is given.
      AddressFormat af = idvalue.indexOf(',') < 0 ? AddressFormat.LT : AddressFormat.DN;
      if (af == AddressFormat.LT && idvalue.length() > 12) {
         af = null;  // too long for an LT address
      }
      String dispname = null;
      if (af == AddressFormat.DN) {
         // For values ending in "o=dummy", the text before the first comma becomes the display
         // name, for example "cn=abc,o=dummy" gives "cn=abc".
         if (idvalue.endsWith("o=dummy")) {
            dispname = idvalue.substring(0, idvalue.indexOf(','));
         }
         else {
            // Otherwise the value of each attribute that is followed by a comma is joined with
            // dots. For "ou=a,o=b,c=x" this appends "a." and "b.", then stops because no comma
            // follows "c=x", so the display name is "a.b".
            StringBuilder sb = new StringBuilder(idvalue.length());
            int eq = idvalue.indexOf('=');
            int cm = idvalue.indexOf(',', eq+1);
            // The loop stops at an empty attribute value such as "ou=,o=b", because then cm is not
            // beyond eq+1.
            while (eq >= 0 && cm >= 0 && cm > eq+1) {
               sb.append(idvalue, eq+1, cm).append('.');
               eq = idvalue.indexOf('=', cm);
               cm = idvalue.indexOf(',', eq+1);
            }
            // Drops the trailing dot; if nothing was appended, dispname stays null.
            if (sb.length() > 1) {
               sb.setLength(sb.length() - 1);
               dispname = sb.toString();
            }
         }
      }
      return new LocalAddressImpl(
            ModelBuilder.SID.getMessageAddressID(idvalue),
            af, key, dispname);
   } 

   protected void createCustomActionList(OrgUnit ou) throws LocException {
      if (ou == null) {
         throw new NullPointerException("OrgUnit");
      }
      String suffix = INSTNAME + "." + ou.getID().getName();
      String p = (String) service_config.get(KEY_PFXO_ACTION_KEYS + suffix);
      if (p == null) {
         if (LOGGER.isLoggable(Level.CONFIG)) {
            LOGGER.logp(Level.CONFIG, CLS, "createCustomActionList",
                  "custom action list will be null for " + ou);
         }
         return;
      }
      p = p.trim();
      // Each key names a definition read by newCustomAction, which receives the same "INST.<name>"
      // suffix.
      String[] cakeys = Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);
      List<CustomAction> calist = new ArrayList<CustomAction>();
      if (cakeys != null) {
         for (String key : cakeys) {
            if (key != null && key.length() > 0) {
               CustomAction ca = newCustomAction(suffix, key, ou);
               calist.add(ca);
            }
         }
      }
      // make immutable list once all items are added:
      ((ArrayList<CustomAction>) calist).trimToSize();
      calist = Collections.unmodifiableList(calist);
      ou_action_map.put(ou, calist);
   }

   protected CustomAction newCustomAction(String ouname, String key, OrgUnit ou)
   throws LocException {
      final String MTH = "newCustomAction";
      if (ouname == null) {
         throw new NullPointerException("ouname");
      }
      if (key == null) {
         throw new NullPointerException("key");
      }
      if (ou == null) {
         throw new NullPointerException("OrgUnit");
      }
      // For suffix "INST.EU" and key "K" the definition is read from
      // "action.definition.INST.EU.K".
      String propkey = KEY_PFXB_ACTION_DEF + ouname + "." + key;
      String cadef   = (String) service_config.get(propkey);
      // The definition must split into exactly three values (label, rua and a routing status
      // code); otherwise a logged DnqException is thrown, which aborts the whole list and so init.
      String[] defvalues = Splitter.split(cadef, Splitter.REGEX_SPLIT_AT_COMMA);
      if (defvalues == null || defvalues.length != 3) {
         DnqException dx = new DnqException(TopologyMessages.INVALID_PROPERTY_2,
               new Object[] {propkey, cadef});
         LogUtil.log(LOGGER, CLS, MTH, dx);
         throw dx;
      }
      String label = defvalues[0];
      String rua = defvalues[1];
      // Only the first character of the third value selects the routing status.
      RoutingStatus rs = RoutingStatus.get(defvalues[2].charAt(0));
      // Derived from the key's ending: "XV" validates without confirming, "XVC" validates and
      // confirms, and "XC" confirms without validating.
      boolean validate = key.endsWith("V") || key.endsWith("VC");
      boolean confirm  = key.endsWith("C");
      return new CustomActionImpl(key, label, rua, rs, validate, confirm);
   }

   protected void createReportDescriptorList(OrgUnit ou) throws LocException {
      if (ou == null) {
         throw new NullPointerException("OrgUnit");
      }
      String suffix = INSTNAME + "." + ou.getID().getName();
      String p = (String) service_config.get(KEY_PFXO_REPORT_KEYS + suffix);
      if (p != null) {
         p = p.trim();
      }
      // A missing or blank property adds no entry; unlike the other lists, no empty list is
      // stored.
      if (p == null || p.length() < 1) {
         return;
      }
      String[] repkeys = Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);
      List<String> rdl = new ArrayList<String>();
      if (repkeys != null) {
         for (String key : repkeys) {
            if (key != null && key.length() > 0) {
               String repdescr = newReportDescriptor(suffix, key, ou);
               rdl.add(repdescr);
            }
         }
      }
      ((ArrayList<String>) rdl).trimToSize();
      rdl = Collections.unmodifiableList(rdl);
      // Stored under the bare org unit name, matching the ouName that getAllReports looks up.
      ou_report_map.put(ou.getID().getName(), rdl);
   }

   protected String newReportDescriptor(String ouname, String key, OrgUnit ou)
   throws LocException {
      final String MTH = "newReportDescriptor";
      if (ouname == null) {
         throw new NullPointerException("ouname");
      }
      if (key == null) {
         throw new NullPointerException("key");
      }
      if (ou == null) {
         throw new NullPointerException("OrgUnit");
      }
      // For suffix "INST.EU" and key "R" the definition is read from
      // "report.definition.INST.EU.R".
      String propkey = KEY_PFXR_REPORT_DEF + ouname + "." + key;
      String repdef = (String) service_config.get(propkey);
      String[] defvalues = Splitter.split(repdef, Splitter.REGEX_SPLIT_AT_COMMA);
      // Exactly two comma-separated values are required; any other count throws a logged
      // DnqException that aborts init.
      if (defvalues == null || defvalues.length != 2) {
         DnqException dx = new DnqException(TopologyMessages.INVALID_PROPERTY_2,
               new Object[] {propkey, repdef});
         LogUtil.log(LOGGER, CLS, MTH, dx);
         throw dx;
      }
      // Packs both definition values, the report key and the org unit name into one string;
      // getAllReports decomposes it and reads four pieces back.
      String combined = DeComp.compose(defvalues[0], defvalues[1], key, ou.getID().getName());
      return combined;
   }

   /**
    * Returns a list of org unit objects as specified by the system properties
    * file. This is an unmodifiable list.
    */
   @Override
   public List<OrgUnit> getOrgUnits() {
      return ou_list;
   }

   /**
    * Returns the {@link OrgUnit} object that was created for the argument ID,
    * or null if the ID was not found.
    */
   @Override
   public OrgUnit getOrgUnit(OrgUnitID id) throws LocException {
      if (id == null) {
         throw new NullPointerException("OrgUnitID");
      }
      // Linear search of the configured list; the first org unit with an equal ID wins.
      return getOrgUnitObject(ou_list, id);
   }

   /**
    * Returns the {@link OrgUnit} object for the argument ID from the given
    * list, or null if it is not in the list.
    */
   protected OrgUnit getOrgUnitObject(List<OrgUnit> ous, OrgUnitID id)
   throws LocException {
      if (ous == null) {
         throw new NullPointerException("List of OrgUnit");
      }
      if (id == null) {
         throw new NullPointerException("OrgUnitID");
      }
      OrgUnit orgunit = null;
      for (OrgUnit ou : ous) {
         if (id.equals(ou.getID())) {
            orgunit = ou;
            break;
         }
      }
      return orgunit;
   }

   @Override
   public List<Queue> getQueues(OrgUnitMO oumo) throws LocException {
      if (oumo == null) {
         throw new NullPointerException("OrgUnitMO");
      }
      // Null when the org unit is unknown or had no logicalQueues property.
      return ou_queue_map.get(oumo);
   }

   /**
    * Returns the {@link Queue} object that was created for the argument ID and
    * OrgUnit, or null if the ID was not found.
    */
   @Override
   public Queue getQueue(OrgUnitMO oumo, QueueID qid)
   throws LocException {
      // An org unit without a queue list makes getQueueObject throw NullPointerException instead
      // of returning null.
      return getQueueObject(ou_queue_map.get(oumo), qid);
   }

   protected Queue getQueueObject(List<Queue> ql, QueueID id) throws LocException {
      if (ql == null) {
         throw new NullPointerException("List of Queue");
      }
      if (id == null) {
         throw new NullPointerException("QueueID");
      }
      Queue result = null;
      for (Queue que : ql) {
         // Linear search; if queue IDs repeat, the first match is returned.
         if (id.equals(que.getID())) {
            result = que;
            break;
         }
      }
      return result;
   }

   /**
    * <p>Get a list of local addresses for the selected OrgUnit that satisfy
    * the address format filter.
    */
   @Override
   public List<LocalAddress> getLocalAddresses(OrgUnitMO oumo, EnumSet<AddressFormat> afs)
   throws LocException {
      if (oumo == null) {
         throw new NullPointerException("OrgUnitMO");
      }
      // Null signals that no sender list is configured, which is distinct from an empty filtered
      // result.
      List<LocalAddress> lal = ou_sender_map.get(oumo);
      if (lal == null) {
         return null;
      }
      // Returns a fresh, modifiable list, so callers' changes do not affect the stored read-only
      // list.
      List<LocalAddress> result = new ArrayList<LocalAddress>(lal.size());
      for (LocalAddress la : lal) {
         // A null filter returns every address; EnumSet.contains is false for a null format, so LT
         // addresses that were too long are dropped whenever a filter is given.
         if (afs == null || afs.contains(la.getAddressFormat())) {
            result.add(la);
         }
      }
      return result;
   }

   /**
    * Get the sender-specific address with the argument key for the specified
    * org unit.
    */
   @Override
   public LocalAddress getLocalAddress(OrgUnitMO oumo, String key)
   throws LocException {
      if (oumo == null) {
         throw new NullPointerException("OrgUnitMO");
      }
      if (key == null) {
         throw new NullPointerException("key");
      }
      List<LocalAddress> lal = ou_sender_map.get(oumo);
      if (lal == null) {
         return null;
      }
      LocalAddress laddr = null;
      // Matches on the configured key, not on the address value; the first equal key wins.
      for (LocalAddress la : lal) {
         if (key.equals(la.getKey())) {
            laddr = la;
            break;
         }
      }
      return laddr;
   }

   /**
    * Returns a list of custom actions bound to that OrgUnit object.
    */
   @Override
   public List<CustomAction> getCustomActions(OrgUnitMO oumo)
   throws LocException {
      // Null when the org unit had no customActions property.
      return ou_action_map.get(oumo);
   }

   /**
    * True if the TTBypass flag is set for the OrgUnit.
    */
   @Override
   public boolean isTTBypass(OrgUnitMO oumo) {
      // Reads the configuration on every call rather than using values cached by init.
      String flags = getOrgUnitFlags(oumo);
      return (flags.indexOf(OU_FLAG_TT_BYPASS) >= 0);
   }

   /**
    * <p>Returns a single object that holds all flags for the argument OrgUnit. These flags
    * can toggle some behavior of the DnQ application at runtime. 
    */
   @Override
   public OUOptions getOUOptions(OrgUnitMO oumo) {
      String flags  = getOrgUnitFlags(oumo);
      boolean ttby  = (flags.indexOf(OU_FLAG_TT_BYPASS) >= 0);
      // WrapChar selects CHAR wrapping, otherwise NO. Below, the F20 flag selects F20 extraction,
      // otherwise F108_F20; both use substring matches.
      OUOptions.LineWrapMode lwm = (flags.indexOf(OU_FLAG_WRAP_CHAR) >= 0)
                                 ? OUOptions.LineWrapMode.CHAR : OUOptions.LineWrapMode.NO;
      boolean mtup  = (flags.indexOf(OU_FLAG_ALL_UPPER_MT) >= 0);
      OUOptions.FINRefExtract frx = (flags.indexOf(OU_FLAG_REF_F20) >= 0)
                                  ? OUOptions.FINRefExtract.F20
                                  : OUOptions.FINRefExtract.F108_F20;
      // Note: the retype field definitions property might be omitted.
      String crfpath = (String) service_config.get(KEY_PFXO_RETYPE_FIELDS + INSTNAME + "." + oumo.getID().getName());
      // The path is trimmed but not blank-checked, so a blank value reaches the options as an
      // empty string, not null.
      if (crfpath != null) {
         crfpath = crfpath.trim();
      }
      return new OUOptionsImpl(ttby, lwm, mtup, frx, crfpath);
   }

   /**
    * Get all miscellaneous flags as a string for that OrgUnit object.
    * @param oumo external org unit object
    * @return string value of flags or an empty string if none are configured
    */
   protected String getOrgUnitFlags(OrgUnitMO oumo) {
      if (oumo == null) {
         throw new NullPointerException("OrgUnitMO");
      }
      // For org unit "EU" the key is "orgunit.miscFlags.INST.EU".
      String p = (String) service_config.get(KEY_PFXO_FLAGS
            + INSTNAME + "." + oumo.getID().getName());
      return (p != null) ? p.trim() : "";
   }

   /**
    * <p>List of test Message Definition Sets configured for the argument message domain
    * and OrgUnit, or null if none are configured.
    * @param oumo external organizational unit model object
    * @param mdmo external message domain
    */
   @Override
   public List<MessageDefSetMO> getTestMessageDefSets(OrgUnitMO oumo, MessageDomainMO mdmo)
   throws LocException {
      if (oumo == null) {
         throw new NullPointerException("OrgUnitMO");
      }
      if (mdmo == null) {
         throw new NullPointerException("MessageDomainMO");
      }
      // The key adds the message domain name after the org unit name, for example
      // "msgdom.testMsgDefSet.INST.EU.<domain>".
      String p = (String) service_config.get(KEY_PFXM_TEST_MSGDEFSET
            + INSTNAME + "." + oumo.getID().getName() + "." + mdmo.getID().getName());
      if (p != null) {
         p = p.trim();
      }
      if (p == null || p.length() < 1) {
         return null;
      }
      String[] mdsnames = Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);
      // Built anew on each call from the current configuration; null and empty names are skipped.
      List<MessageDefSetMO> mdsl = new ArrayList<MessageDefSetMO>();
      for (int i = 0; mdsnames != null && i < mdsnames.length; i++) {
         if (mdsnames[i] == null || mdsnames[i].length() <= 0) {
            continue;
         }
         MessageDefSetID dsid = ModelBuilder.ID.getMessageDefSetID(mdsnames[i]);
         MessageDefSetMO dsmo = ModelBuilder.MO.getMessageDefSetMO(mdmo, dsid);
         mdsl.add(dsmo);
      }
      ((ArrayList<MessageDefSetMO>) mdsl).trimToSize();
      mdsl = Collections.unmodifiableList(mdsl);
      return mdsl;
   }

   /**
    * Get all the reports for a given org unit.
    * @param ouName org unit name
    * @param reports list of report objects
    */
   @Override
   public void getAllReports(String ouName, List<ReportPO> reports)
   throws LocException {
      // Nothing is added when the name is unknown or has no descriptors; otherwise reports are
      // appended to the caller's list in configuration order.
      List<String> rdl = ou_report_map.get(ouName);
      if (rdl == null || rdl.isEmpty()) {
         return;
      }
      for (String repdescr : rdl) {
         String[] pieces = DeComp.decompose(repdescr);
         ReportObject report = new ReportObject();
         report.setReportInfo(pieces[0], pieces[1], pieces[2], pieces[3], false);
         reports.add(report);
      }
   }

}
