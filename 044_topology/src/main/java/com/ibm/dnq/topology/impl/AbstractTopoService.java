/*
 * Adds security filtering on top of the unfiltered topology lookups. Each filtered method first
 * calls the overload of the same name that takes no filter arguments, then passes the result to
 * the given security filter along with the requested actions. List results are copied into a new
 * ArrayList before filtering, because the filter removes entries in place, and the survivors are
 * returned as an unmodifiable view. Single lookups reuse the same list filters by wrapping the one
 * object in a one-element list and returning null when the filter drops it. Null or empty results
 * skip the filter entirely.
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.services.AbstractPermService;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.MessageAddressSecFilter;
import com.ibm.dnq.security.OrgUnitSecFilter;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.topology.Instance;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.Sender;
import com.ibm.dnq.topology.TopologyService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public abstract class AbstractTopoService extends AbstractPermService implements TopologyService

  {
  private static final String COPYRIGHT =
    "Licensed materials - Property of IBM, 5655-FIN, 5724-D96, (C) Copyright IBM Corp. 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";


  /**
   * Returns only the instances that sf allows for the actions in as. A null or empty result from
   * the unfiltered call is returned unchanged, so callers must handle null and may get back the
   * unfiltered call's own list.
   */
  public    List<Instance>      getInstances        (
                                  OrgUnitSecFilter    sf,
                                  EnumSet<Action>     as
                                )                                   throws DnqSecurityException,
                                                                           LocException
    {
    List<Instance>  instances = getInstances ();

    if ((instances != null) && (!instances.isEmpty()))
      {
      // Filtering works on a fresh copy, so filterInstances, which shrinks the list it is given,
      // never edits the list the unfiltered lookup returned.
      instances = new ArrayList<> (getInstances ());
      sf.filterInstances  (instances,as);
      // Wrapping the list stops callers from adding back entries that the filter removed.
      instances = Collections.unmodifiableList (instances);
      }

    return instances;
    }


  /**
   * Uses the same copy, filter and wrap steps as getInstances, scoped to the org units under
   * instid.
   */
  public    List<OrgUnit>       getOrgUnits         (
                                  InstanceID          instid,
                                  OrgUnitSecFilter    sf,
                                  EnumSet<Action>     as
                                )                                   throws DnqSecurityException,
                                                                           LocException
    {
    List<OrgUnit> ous = getOrgUnits (instid);

    if ((ous != null) && (!ous.isEmpty()))
      {
      ous = new ArrayList<> (ous);
      sf.filterOrgUnits   (ous,as);
      ous = Collections.unmodifiableList (ous);
      }

    return ous;
    }


  /**
   * Works like getOrgUnits but starts from the unscoped getAllOrgUnits lookup instead of one
   * instance's list.
   */
  public    List<OrgUnit>       getAllOrgUnits      (
                                  OrgUnitSecFilter    sf,
                                  EnumSet<Action>     as
                                )                                   throws DnqSecurityException,
                                                                           LocException
    {
    List<OrgUnit> ous = getAllOrgUnits ();

    if ((ous != null) && (!ous.isEmpty()))
      {
      ous = new ArrayList<> (getAllOrgUnits ());
      sf.filterOrgUnits   (ous,as);
      ous = Collections.unmodifiableList (ous);
      }

    return ous;
    }


  /**
   * Returns null both when id is not found and when the filter denies it, so callers cannot tell
   * the two cases apart.
   */
  public    Instance            getInstance         (
                                  InstanceID          id,
                                  OrgUnitSecFilter    sf,
                                  EnumSet<Action>     as
                                )                                   throws DnqSecurityException,
                                                                           LocException
    {
    Instance  inst = getInstance (id);

    if (inst != null)
      {
      // A one-element list lets the single lookup share filterInstances' rules. For example, if as
      // contains an action the filter denies for this instance, the list comes back empty and inst
      // becomes null.
      List<Instance> il = new ArrayList<> (1);

      il.add (inst);
      sf.filterInstances  (il,as);
      if (il.isEmpty())
        inst = null;
      }

    return inst;
    }


  /**
   * Filtering is done per org unit. A unit that exists but is denied for any requested action
   * yields null, just like a missing instid or id pair.
   */
  public    OrgUnit             getOrgUnit          (
                                  InstanceID          instid,
                                  OrgUnitID           id,
                                  OrgUnitSecFilter    sf,
                                  EnumSet<Action>     as
                                )                                   throws DnqSecurityException,
                                                                           LocException
    {
    OrgUnit ou = getOrgUnit (instid,id);

    if (ou != null)
      {
      List<OrgUnit> oul = new ArrayList<> (1);

      oul.add (ou);
      sf.filterOrgUnits   (oul,as);
      if (oul.isEmpty())
        ou = null;
      }

    return ou;
    }


  /**
   * Copies, filters and wraps the queues of oumo, using QueueSecFilter instead of the org unit
   * filter.
   */
  public    List<Queue>         getQueues           (
                                  OrgUnitMO           oumo,
                                  QueueSecFilter      sf,
                                  EnumSet<Action>     as
                                )                                   throws DnqSecurityException,
                                                                           LocException
    {
    List<Queue> queues = getQueues (oumo);

    if ((queues != null) && (!queues.isEmpty()))
      {
      queues = new ArrayList<> (queues);
      sf.filterQueues     (queues,as);
      queues = Collections.unmodifiableList (queues);
      }

    return queues;
    }


  /**
   * Wraps the looked-up queue in a one-element list for filterQueues, and returns null if the
   * filter empties that list.
   */
  public    Queue               getQueue            (
                                  OrgUnitMO           oumo,
                                  QueueID             qid,
                                  QueueSecFilter      sf,
                                  EnumSet<Action>     as
                                )                                   throws DnqSecurityException,
                                                                           LocException
    {
    Queue que  = getQueue (oumo,qid);

    if (que != null)
      {
      List<Queue> ql = new ArrayList<> (1);

      ql.add (que);
      sf.filterQueues     (ql,as);
      if (ql.isEmpty())
        que = null;
      }

    return que;
    }


  /**
   * Only senders whose address format is in afs come from the unfiltered lookup, and the filter
   * then narrows them by action. Because this method declares only LocException, filterAddresses
   * can throw no checked DnqSecurityException here.
   */
  public    List<Sender>        getSenders          (
                                  OrgUnitMO           oumo,
                                  MessageDomainMO     mdmo,
                                  EnumSet<AddressFormat> afs,
                                  MessageAddressSecFilter sf,
                                  EnumSet<Action>     as
                                )                                   throws LocException
    {
    List<Sender> senders = getSenders (oumo,mdmo,afs);

    if ((senders != null) && (!senders.isEmpty()))
      {
      senders = new ArrayList<> (senders);
      sf.filterAddresses  (senders,as);
      senders = Collections.unmodifiableList (senders);
      }

    return senders;
    }


  /**
   * key selects a single sender within oumo and mdmo. A sender that filterAddresses removes is
   * reported as null, the same as one that does not exist.
   */
  public    Sender              getSender           (
                                  OrgUnitMO           oumo,
                                  MessageDomainMO     mdmo,
                                  String              key,
                                  MessageAddressSecFilter sf,
                                  EnumSet<Action>     as
                                )                                   throws DnqSecurityException,
                                                                           LocException
    {
    Sender snd = getSender (oumo,mdmo,key);

    if (snd != null)
      {
      List<Sender> sl = new ArrayList<> (1);

      sl.add (snd);
      sf.filterAddresses  (sl,as);
      if (sl.isEmpty())
        snd = null;
      }

    return snd;
    }
  }
