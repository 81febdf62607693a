/*
 * Builds a read-only topology of instances, their org units, and each org unit's logical queues
 * and senders from flat keys in service_config, then answers lookups against it. init must run
 * first: it reads the comma-separated instance names, builds each Instance and its org unit list,
 * flattens all org units, then fills the queue and sender maps per org unit. Per-instance keys end
 * in the instance name; org unit and sender keys end in "instance.orgunit", e.g.
 * "orgunit.logicalQueues.A.OU1". After init every list and map is wrapped unmodifiable, and
 * lookups only scan or read them.
 */
package com.ibm.dnq.topology.impl.xmlprp;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.services.misc.Splitter;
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
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TopologyServiceImpl extends AbstractTopoService {
    private static final String COPYRIGHT =
            "Licensed materials - Property of Example"+
            ", 5655-FIN"+
            ", 5724-D96"+
            ", (C) Copyright Example Corp. 2002, 2009 "+
            "  All Rights Reserved. "+
            "US Government Users Restricted Rights - Use, duplication or disclosure "+
                "restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * CLS and the MTH names are passed to LogUtil and the logger so that records show this class
     * and method.
     */
    private static final String CLS=TopologyServiceImpl.class.getName();
    private static final Logger LOGGER=Logger.getLogger(CLS);
    private static final String MTHini="init";
    private static final String MTHnin="newInstanceTO";

    /**
     * Value is a comma-separated list of instance names; each name becomes the suffix for the
     * KEY_PFXI_ keys below.
     */
    public static final String KEY_INSTANCE_NAMES="topology.instance.names";

    public static final String KEY_PFXI_DISPLAY_NAME="instance.displayName.";
    public static final String KEY_PFXI_DATABASE_JNDI="instance.dbJndi.";
    public static final String KEY_PFXI_DATABASE_SCHEMA="instance.dbSchema.";
    public static final String KEY_PFXI_EVENT_QUEUE="instance.eventQueue.";
    public static final String KEY_PFXI_CONFIG_QUEUE="instance.configQueue.";
    public static final String KEY_PFXI_SECURITY_QUEUE="instance.securityQueue.";
    public static final String KEY_PFXI_OU_NAMES="instance.ouNames.";

    /**
     * Org unit keys add "instance.orgunit" to the prefix, since the same org unit name may appear
     * under several instances.
     */
    public static final String KEY_PFXO_DISPLAY_NAME="orgunit.displayName.";
    public static final String KEY_PFXO_LOGICAL_QUEUES="orgunit.logicalQueues.";
    public static final String KEY_PFXO_SENDER_KEYS="orgunit.senderKeys.";

    /**
     * Sender keys add "instance.orgunit.senderKey" to the prefix; see newSenderEntity.
     */
    public static final String KEY_PFXS_SENDER_ID="sender.identifier.";
    public static final String KEY_PFXS_DISPLAY_NAME="sender.displayName.";

    /**
     * All five fields are null until init fills them, and unmodifiable afterwards.
     */
    private List<Instance> instance_list;
    /**
     * One list per instance; an instance with no org unit names still maps to an empty list, never
     * to null.
     */
    private Map<InstanceID, List<OrgUnit>> inst_ou_map;
    private List<OrgUnit> ou_list;
    /**
     * Keyed by the OrgUnit objects from ou_list, so lookups need an OrgUnitMO that equals one of
     * them.
     */
    private Map<OrgUnitMO, List<Queue>> ou_queue_map;
    private Map<OrgUnitMO, List<SenderEntity>> ou_sender_map;

    public void init() throws LocException {
        // The map must exist before the loop, because createOrgUnitList writes into it for each
        // instance.
        inst_ou_map=new HashMap<InstanceID, List<OrgUnit>>();

        String p=(String)service_config.get(KEY_INSTANCE_NAMES);
        if (p!=null) p=p.trim();
        String[] instnames=Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);
        // A missing or empty name list fails init with MISSING_INSTANCE_LIST_0, logged before it
        // is thrown.
        if (instnames==null||instnames.length<1) {
            DnqException dx=new DnqException(TopologyMessages.MISSING_INSTANCE_LIST_0);
            LogUtil.log(LOGGER, CLS, MTHini, dx); throw dx;
        }
        List<Instance> instances=new ArrayList<Instance>();
        for (int i=0; i<instnames.length; i++) {
            // Empty entries, as from "A,,B", are skipped rather than treated as errors.
            if (instnames[i]==null||instnames[i].length()<=0) continue;
            Instance inst=newInstanceTO(instnames[i]); instances.add(inst);
            // If two names give equal InstanceIDs, the later put replaces the earlier org unit
            // list.
            createOrgUnitList(instnames[i], inst); // already recorded in inst_ou_map
        }
        // Also fails when every entry was empty, so at least one instance is always present after
        // init.
        if (instances.isEmpty()) {
            DnqException dx=new DnqException(TopologyMessages.MISSING_INSTANCE_LIST_0);
            LogUtil.log(LOGGER, CLS, MTHini, dx); throw dx;
        }
        ((ArrayList)instances).trimToSize();
        instance_list=Collections.unmodifiableList(instances);

        List<OrgUnit> ous=new ArrayList<OrgUnit>();
        // ou_list keeps instance order, then the configured org unit order within each instance.
        for (Instance inst : instances) {
            List<OrgUnit> iou=getOrgUnits(inst.getID()); ous.addAll(iou);
        }
        ((ArrayList)ous).trimToSize();
        ou_list=Collections.unmodifiableList(ous);

        // now initialize queues and senders
        ou_queue_map=new HashMap<OrgUnitMO, List<Queue>>();
        ou_sender_map=new HashMap<OrgUnitMO, List<SenderEntity>>();
        for (OrgUnit ou : ous) {
            // Each call puts the org unit's list into the matching map field, so the unmodifiable
            // wrapping below must come after this loop.
            createQueueList(ou); createSenderEntityList(ou);
        }

        ou_queue_map=Collections.unmodifiableMap(ou_queue_map);
        ou_sender_map=Collections.unmodifiableMap(ou_sender_map);
    }

    /**
     * Display name and the three queue names are optional and passed on as null when absent;
     * dbJndi and dbSchema are required. For instance "A", "instance.dbJndi.A" must hold a
     * non-blank value after trimming, else MISSING_INSTANCE_ATTRIBUTE_2 is logged and thrown with
     * the instance name and the key prefix.
     */
    protected Instance newInstanceTO(String name) throws LocException {
        if (name==null) throw new NullPointerException("null name");
        String dn=(String)service_config.get(KEY_PFXI_DISPLAY_NAME+name);
        if (dn!=null) dn=dn.trim();
        String dj=(String)service_config.get(KEY_PFXI_DATABASE_JNDI+name);
        if (dj!=null) dj=dj.trim();
        if (dj==null||dj.length()<1) {
            DnqException dx=new DnqException(TopologyMessages.MISSING_INSTANCE_ATTRIBUTE_2, new Object[]{name, KEY_PFXI_DATABASE_JNDI});
            LogUtil.log(LOGGER, CLS, MTHnin, dx); throw dx;
        }
        String ds=(String)service_config.get(KEY_PFXI_DATABASE_SCHEMA+name);
        if (ds!=null) ds=ds.trim();
        if (ds==null||ds.length()<1) {
            DnqException dx=new DnqException(TopologyMessages.MISSING_INSTANCE_ATTRIBUTE_2, new Object[]{name, KEY_PFXI_DATABASE_SCHEMA});
            LogUtil.log(LOGGER, CLS, MTHnin, dx); throw dx;
        }
        String eq=(String)service_config.get(KEY_PFXI_EVENT_QUEUE+name);
        if (eq!=null) eq=eq.trim();
        String cq=(String)service_config.get(KEY_PFXI_CONFIG_QUEUE+name);
        if (cq!=null) cq=cq.trim();
        String sq=(String)service_config.get(KEY_PFXI_SECURITY_QUEUE+name);
        if (sq!=null) sq=sq.trim();

        InstanceID id=ModelBuilder.SID.getInstanceID(name);
        Instance to=new TopoInstImpl(id, dn, dj, ds, eq, cq, sq);
        return to;
    }

    /**
     * An absent "instance.ouNames.<name>" key leaves ounames possibly null; the loop guard then
     * stores an empty list for the instance.
     */
    protected void createOrgUnitList(String name, Instance inst) throws LocException {
        if (inst==null) throw new NullPointerException("null inst");
        // use config ou names to create a list
        String p=(String)service_config.get(KEY_PFXI_OU_NAMES+name);
        if (p!=null) p=p.trim();
        String[] ounames=Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);
        List<OrgUnit> ous=new ArrayList<OrgUnit>();
        for (int i=0; ounames!=null&&i<ounames.length; i++) {
            if (ounames[i]==null||ounames[i].length()<=0) continue;
            OrgUnit ou=this.newOrgUnitTO(name, ounames[i], inst); ous.add(ou);
        }
        ((ArrayList)ous).trimToSize();
        ous=Collections.unmodifiableList(ous);

        inst_ou_map.put(inst.getID(), ous);
    }

    /**
     * Reads the optional display name from "orgunit.displayName.<instname>.<name>"; a missing key
     * leaves dn null.
     */
    protected OrgUnit newOrgUnitTO(String instname, String name, Instance inst) throws LocException {
        if (instname==null) throw new NullPointerException("null instname");
        if (name==null) throw new NullPointerException("null name");
        if (inst==null) throw new NullPointerException("null instance");

        String key=KEY_PFXO_DISPLAY_NAME+instname+"."+name;
        String dn=(String)service_config.get(key);
        if (dn!=null) dn=dn.trim();

        OrgUnitID id=ModelBuilder.SID.getOrgUnitID(name);
        OrgUnit to=new TopoOrgUnitImpl(inst, id, dn);
        return to;
    }

    /**
     * For instance "A" and org unit "OU1" the keys come from "orgunit.logicalQueues.A.OU1". A key
     * that getQueueID rejects with IllegalArgumentException is logged at CONFIG level and left
     * out, so one bad entry does not fail init.
     */
    protected void createQueueList(OrgUnit ou) throws LocException {
        String iouname=ou.getInstanceID().getName()+"."+ou.getID().getName();
        String p=(String)service_config.get(KEY_PFXO_LOGICAL_QUEUES+iouname);
        if (p!=null) p=p.trim();
        String[] qkeys=Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);
        List<Queue> ql=new ArrayList<Queue>();
        for (int i=0; qkeys!=null&&i<qkeys.length; i++) {
            if (qkeys[i]==null||qkeys[i].length()<=0) continue;
            QueueID qid=null; try { qid=ModelBuilder.SID.getQueueID(qkeys[i]); }
            catch (IllegalArgumentException iax) { if (LOGGER.isLoggable(Level.CONFIG)) LOGGER.logp(Level.CONFIG, CLS, "createQueueList", "invalid logical queue "+qkeys[i], iax); }
            if (qid!=null) ql.add(new TopoQueueImpl(ou, qid));
        }
        ((ArrayList)ql).trimToSize();
        ql=Collections.unmodifiableList(ql);
        ou_queue_map.put(ou, ql);
    }

    /**
     * Reads sender keys from "orgunit.senderKeys.<instance>.<orgunit>"; empty entries are skipped
     * and an absent key yields an empty list.
     */
    protected void createSenderEntityList(OrgUnit ou) throws LocException {
        String iouname=ou.getInstanceID().getName()+"."+ou.getID().getName();
        String p=(String)service_config.get(KEY_PFXO_SENDER_KEYS+iouname);
        if (p!=null) p=p.trim();
        String[] sekeys=Splitter.split(p, Splitter.REGEX_SPLIT_AT_COMMA);
        List<SenderEntity> sel=new ArrayList<SenderEntity>();
        for (int i=0; sekeys!=null&&i<sekeys.length; i++) {
            if (sekeys[i]==null||sekeys[i].length()<=0) continue;
            SenderEntity se=newSenderEntity(iouname, sekeys[i], ou); sel.add(se);
        }
        ((ArrayList)sel).trimToSize();
        sel=Collections.unmodifiableList(sel);
        ou_sender_map.put(ou, sel);
    }

    /**
     * Builds one sender from "sender.identifier.<iouname>.<key>" and
     * "sender.displayName.<iouname>.<key>".
     */
    protected SenderEntity newSenderEntity(String iouname, String key, OrgUnit ou) throws LocException {
        if (iouname==null) throw new NullPointerException("null iouname");
        if (key==null) throw new NullPointerException("null key");
        if (ou==null) throw new NullPointerException("null ou");
        System.out.println("@@@ TSI.nSE: "+iouname+"::"+key);
        String idvalue=(String)service_config.get(KEY_PFXS_SENDER_ID+iouname+"."+key);
        if (idvalue!=null) idvalue=idvalue.trim();
        // A missing or blank identifier falls back to the sender key itself.
        if (idvalue==null||idvalue.length()<1) idvalue=key;
        // Any comma marks a distinguished name: "cn=x,o=y" gives DN, while "ABC" gives LT.
        // getSenderList filters on this format.
        AddressFormat af=idvalue.indexOf(',')<0?AddressFormat.LT:AddressFormat.DN;
        String dispname=(String)service_config.get(KEY_PFXS_DISPLAY_NAME+iouname+"."+key);
        // A blank display name becomes null, the same as an absent one.
        if (dispname!=null) {
            dispname=dispname.trim(); if (dispname.length()<1) dispname=null;
        }
        return new SenderEntity(ModelBuilder.SID.getMessageAddressID(idvalue), af, key, dispname, null);
    }

    /**
     * Returns the unmodifiable list built by init, or null before init has run.
     */
    public List<Instance> getInstances() {
        return instance_list;
    }

    /**
     * Returns null for an InstanceID that init did not record.
     */
    public List<OrgUnit> getOrgUnits(InstanceID instid) {
        return inst_ou_map.get(instid);
    }

    public List<OrgUnit> getAllOrgUnits() {
        return ou_list;
    }

    /**
     * Linear scan by equals on the ID; returns null when no instance matches.
     */
    public Instance getInstance(InstanceID id) throws LocException {
        if (id==null) throw new NullPointerException("null id");
        Instance inst=null;
        for (Instance in : instance_list)  if (id.equals(in.getID())) { inst=in; break; }
        return inst;
    }

    public OrgUnit getOrgUnit(InstanceID instid, OrgUnitID id) throws LocException {
        if (id==null) throw new NullPointerException("null id");
        // For an unknown instid the map yields null, and getOrgUnitObject then throws
        // NullPointerException ("null ous") rather than returning null.
        return getOrgUnitObject(inst_ou_map.get(instid), id);
    }

    /**
     * Returns the first org unit whose ID equals id, or null if none does.
     */
    protected OrgUnit getOrgUnitObject(List<OrgUnit> ous, OrgUnitID id) throws LocException {
        if (ous==null) throw new NullPointerException("null ous");
        if (id==null) throw new NullPointerException("null id");
        OrgUnit orgunit=null;
        for (OrgUnit ou : ous) if (id.equals(ou.getID())) { orgunit=ou; break; }
        return orgunit;
    }

    public List<Queue> getQueues(OrgUnitMO oumo) throws LocException {
        if (oumo==null) throw new NullPointerException("null oumo");
        // Returns null for an org unit that init did not record.
        return ou_queue_map.get(oumo);
    }

    public Queue getQueue(OrgUnitMO oumo, QueueID qid) throws LocException {
        // An org unit that init did not record gives a null list, which getQueueObject rejects
        // with NullPointerException; a known org unit with no matching queue gives null.
        return getQueueObject(ou_queue_map.get(oumo), qid);
    }

    protected Queue getQueueObject(List<Queue> ql, QueueID id) throws LocException {
        if (ql==null) throw new NullPointerException("null ql");
        if (id==null) throw new NullPointerException("null id");
        Queue result=null;
        for (Queue que : ql) if (id.equals(que.getID())) { result=que; break; }
        return result;
    }

    /**
     * The caller gets a fresh, unmodifiable list on each call.
     */
    public List<Sender> getSenders(OrgUnitMO oumo, MessageDomainMO mdmo, EnumSet<AddressFormat> afs) throws LocException {
        return Collections.unmodifiableList(getSenderList(oumo, mdmo, afs));
    }

    /**
     * oumo must be an org unit that init recorded, since its sender list is read without a null
     * check. A null afs keeps every sender. With afs = {DN}, only senders whose identifier
     * contains a comma remain.
     */
    protected List<Sender> getSenderList(OrgUnitMO oumo, MessageDomainMO mdmo, EnumSet<AddressFormat> afs) throws LocException {
        if (oumo==null) throw new NullPointerException("null oumo");
        if (mdmo==null) throw new NullPointerException("null mdmo");

        List<SenderEntity> sel=ou_sender_map.get(oumo);
        List<Sender> result=new ArrayList<Sender>(sel.size());
        for (SenderEntity se : sel) {
            if (afs!=null&&!afs.contains(se.getAddressFormat())) continue; // filter
            result.add(toSender(mdmo, se));
        }
        return result;
    }

    /**
     * Finds the first sender whose configured key equals key and converts only that one; returns
     * null when none matches. oumo must be an org unit that init recorded.
     */
    public Sender getSender(OrgUnitMO oumo, MessageDomainMO mdmo, String key) throws LocException {
        if (oumo==null) throw new NullPointerException("null oumo");
        if (mdmo==null) throw new NullPointerException("null mdmo");
        if (key==null) throw new NullPointerException("null key");

        List<SenderEntity> sel=ou_sender_map.get(oumo);
        Sender snd=null;
        for (SenderEntity se : sel) if (key.equals(se.getKey())) { snd=toSender(mdmo, se); break; }
        return snd;
    }

    /**
     * Each call wraps the stored SenderEntity in a new SenderImpl bound to the given message
     * domain. Subclasses can override it to return another Sender type.
     */
    protected Sender toSender(MessageDomainMO mdmo, SenderEntity se) {
        return new SenderImpl(mdmo, se);
    }

}
