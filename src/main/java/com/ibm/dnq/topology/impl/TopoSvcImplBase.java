/*
 * Adds security filtering on top of the unfiltered topology lookups. Each filtered query fetches
 * org units, queues or local addresses through the matching unfiltered overload. It copies the
 * result into a mutable list, lets the security filter remove entries in place, and returns a
 * read-only list. Single-object queries wrap the object in a one-element list so the same filters
 * apply, and return null when the filter removes it. Custom actions are resolved key by key into a
 * list aligned with the requested keys.
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LocMessageList;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.services.AbstractPermService;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.MessageAddressSecFilter;
import com.ibm.dnq.security.OrgUnitSecFilter;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.topology.CustomAction;
import com.ibm.dnq.topology.LocalAddress;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.TopologyService;
import com.ibm.dnq.util.DnqException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the query methods of {@link TopologyService}.
 */
public abstract class TopoSvcImplBase extends AbstractPermService implements TopologyService
{
    private static final String CLS = TopoSvcImplBase.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    /*
     * OrgUnit Queries
     */

    @Override
    public List<OrgUnit> getOrgUnits(final OrgUnitSecFilter sf, final EnumSet<Action> as) throws LocException
    {
        // Null or empty results are returned as they came. Only a non-empty list is copied,
        // because the filter removes entries from the list it is given and the source list must
        // not change.
        List<OrgUnit> ous = this.getOrgUnits();
        if (ous!=null && !ous.isEmpty()) {
            ous = new ArrayList<OrgUnit>(ous);
            sf.filterOrgUnits(ous,as);
            ous = Collections.unmodifiableList(ous);
        }
        return ous;
    }

    @Override
    public OrgUnit getOrgUnit(final OrgUnitID id, final OrgUnitSecFilter sf, final EnumSet<Action> as) throws LocException
    {
        OrgUnit ou = this.getOrgUnit(id);
        if (ou!=null) { // to filter we convert to a list
            final List<OrgUnit> oul = new ArrayList<OrgUnit>(1);
            oul.add(ou);
            sf.filterOrgUnits(oul,as);
            // The filter denies access by removing the single entry, so a denied org unit yields
            // null, the same result as an unknown ID.
            if (oul.isEmpty()) ou = null;
        }
        return ou;
    }


    /*
     * Queue queries
     */

    @Override
    public List<Queue> getQueues(final OrgUnitMO ou, final QueueSecFilter sf, final EnumSet<Action> as) throws LocException
    {
        List<Queue> queues = this.getQueues(ou);
        if (queues!=null && !queues.isEmpty()) {
            // This uses the same copy, filter and wrap steps as getOrgUnits, with the queue
            // filter.
            queues = new ArrayList<Queue>(queues);
            sf.filterQueues(queues,as);
            queues = Collections.unmodifiableList(queues);
        }
        return queues;
    }

    @Override
    public Queue getQueue(final OrgUnitMO ou, final QueueID qid, final QueueSecFilter sf, final EnumSet<Action> as) throws LocException
    {
        Queue que = this.getQueue(ou,qid);
        if (que!=null) { // to filter we convert to a list
            final List<Queue> ql = new ArrayList<Queue>(1);
            ql.add(que);
            sf.filterQueues(ql,as);
            if (ql.isEmpty()) que = null;
        }
        return que;
    }


    /*
     * LocalAddress queries
     */

    @Override
    public List<LocalAddress> getLocalAddresses(final OrgUnitMO ou, final EnumSet<AddressFormat> afs, final MessageAddressSecFilter sf, final EnumSet<Action> as) throws LocException
    {
        // These arguments are checked before the lookup, so a missing one fails even when the org
        // unit has no addresses. afs is not checked and is passed on as given.
        if (ou==null) throw new NullPointerException("OrgUnitMO");
        if (sf==null) throw new NullPointerException("MessageAddressSecFilter");
        if (as==null) throw new NullPointerException("EnumSet of security.Action");

        List<LocalAddress> laddresses = this.getLocalAddresses(ou,afs);
        if (laddresses!=null && !laddresses.isEmpty()) {
            laddresses = new ArrayList<LocalAddress>(laddresses);
            sf.filterAddresses(laddresses,as);
            laddresses = Collections.unmodifiableList(laddresses);
        }

        return laddresses;
    }

    @Override
    public List<LocalAddress> getLocalAddresses(final OrgUnitMO ou, final MessageDomainMO domain, final EnumSet<AddressFormat> afs, final MessageAddressSecFilter sf, final EnumSet<Action> as) throws LocException
    {
        if (ou==null) throw new NullPointerException("OrgUnitMO");
        if (domain==null) throw new NullPointerException("MessageDomainMO");
        if (sf==null) throw new NullPointerException("MessageAddressSecFilter");
        if (as==null) throw new NullPointerException("EnumSet of security.Action");

        // The lookup uses only the org unit and the formats, and the domain is passed only to the
        // filter.
        List<LocalAddress> laddresses = this.getLocalAddresses(ou,afs);
        if (laddresses!=null && !laddresses.isEmpty()) {
            laddresses = new ArrayList<LocalAddress>(laddresses);
            sf.filterAddresses(laddresses,domain,as);
            laddresses = Collections.unmodifiableList(laddresses);
        }

        return laddresses;
    }

    @Override
    public LocalAddress getLocalAddress(final OrgUnitMO ou, final String key, final MessageAddressSecFilter sf, final EnumSet<Action> as) throws LocException
    {
        LocalAddress laddr = this.getLocalAddress(ou,key);
        if (laddr!=null) { // to filter we convert to a list
            final List<LocalAddress> lal = new ArrayList<LocalAddress>(1);
            lal.add(laddr);
            sf.filterAddresses(lal,as);
            if (lal.isEmpty()) laddr = null;
        }
        return laddr;
    }

    @Override
    public LocalAddress getLocalAddress(final OrgUnitMO ou, final MessageDomainMO domain, final String key, final MessageAddressSecFilter sf, final EnumSet<Action> as) throws LocException
    {
        // The address is looked up by key alone, and the domain takes part only in the filtering
        // step.
        LocalAddress laddr = this.getLocalAddress(ou,key);
        if (laddr!=null) { // to filter we convert to a list
            final List<LocalAddress> lal = new ArrayList<LocalAddress>(1);
            lal.add(laddr);
            sf.filterAddresses(lal,domain,as);
            if (lal.isEmpty()) laddr = null;
        }
        return laddr;
    }


    /*
     * Custom actions
     */

    @Override
    public List<CustomAction> getCustomActions(final OrgUnitMO ou, final List<String> keys, final LocMessageList locmsgs) throws LocException
    {
        final String METHOD = "getCustomActions";

        if (ou==null) throw new NullPointerException("OrgUnitMO");
        if (keys==null) throw new NullPointerException("keys");

        // A null list, unlike an empty one, means the org unit is unknown, so the error is logged
        // and then thrown.
        final List<CustomAction> allactions = this.getCustomActions(ou);
        if (allactions==null) {
            final DnqException dx = new DnqException(TopologyMessages.UNKNOWN_OU_1, new Object[] {ou.getID().getName()});
            LogUtil.log(LOGGER,CLS,METHOD,dx);
            throw dx;
        }

        // The list is sized to keys because exactly one entry ends up added per key.
        final List<CustomAction> result = new ArrayList<CustomAction>(keys.size());
        for (int i=0; i<keys.size(); ++i) {
            final String id = keys.get(i);
            // Null keys and keys with the "dnq." prefix are not looked up and produce no message.
            if (id!=null && !id.startsWith("dnq.")) {
                CustomAction ca = null;
                // This is a linear scan, so if several actions share a key, the first one in the
                // list wins.
                for (CustomAction candidate: allactions) {
                    if (id.equals(candidate.getKey())) { ca=candidate; break; }
                }
                if (ca!=null) {
                    result.add( ca );
                } else {
                    final LocMessage lm = new LocMessageImpl(
                        TopologyMessages.UNKNOWN_CUSTOM_ACTION_2,
                        new Object[] {ou.getID().getName(),id}
                    );
                    // An unresolved key is not an error. It is logged at FINE and, when the caller
                    // passed a message list, reported there.
                    if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE,CLS,METHOD,lm.format(null));
                    if (locmsgs!=null) locmsgs.addMessage(lm);
                }
            }
            // keep the result aligned with keys: unresolved or built-in keys get null
            if (result.size()<=i) result.add(null);
        }
        return result;
    }

}
