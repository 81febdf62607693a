/*
 * Base topology service that adds security filtering on top of the unfiltered lookups of the same
 * names. Each filtered list method copies the unfiltered list into an ArrayList, lets the filter
 * drop entries for the requested actions, and returns the result read-only; a null or empty list
 * is returned unchanged. Each single-object method puts the object in a one-element list, filters
 * that list, and returns null if the object was removed, the same as when it does not exist. The
 * class also resolves custom buttons by ID and turns a comma-separated setting into regex
 * patterns.
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.services.AbstractPermService;
import com.ibm.dnp.util.services.misc.Splitter;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.MessageAddressSecFilter;
import com.ibm.dnq.security.OrgUnitSecFilter;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.topology.CustomButton;
import com.ibm.dnq.topology.Instance;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.Sender;
import com.ibm.dnq.topology.TopologyService;
import com.ibm.dnq.util.DnqException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Logger;

public abstract class TopoSvcImplBase
  extends         AbstractPermService
  implements      TopologyService
{
  private static final String CLS    = TopoSvcImplBase.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);
  
  /*** Public API *********************************************************/

  /** All operations with Security Filters **********************************/
  
  public List<Instance> getInstances(OrgUnitSecFilter sf, EnumSet<Action> as)
    throws LocException
  {
    // The filter receives the list and returns nothing, so it removes entries from the list in
    // place; that is why a private copy is made before filtering.
    List<Instance> instances = getInstances();
    
    if (instances != null && !instances.isEmpty())
    {
      instances = new ArrayList<Instance>(getInstances());
      sf.filterInstances(instances, as);
      instances = Collections.unmodifiableList(instances);
    }
    
    return instances;
  }

  public List<OrgUnit> getOrgUnits(InstanceID instid, OrgUnitSecFilter sf, EnumSet<Action> as)
    throws LocException
  {
    List<OrgUnit> ous = getOrgUnits(instid);
    
    if (ous != null && !ous.isEmpty())
    {
      ous = new ArrayList<OrgUnit>(ous);
      sf.filterOrgUnits(ous, as);
      ous = Collections.unmodifiableList(ous);
    }
    
    return ous;
  }

  public List<OrgUnit> getAllOrgUnits(OrgUnitSecFilter sf, EnumSet<Action> as)
    throws LocException
  {
    List<OrgUnit> ous = getAllOrgUnits();
    
    if (ous != null && !ous.isEmpty())
    {
      ous = new ArrayList<OrgUnit>(getAllOrgUnits());
      sf.filterOrgUnits(ous, as);
      ous = Collections.unmodifiableList(ous);
    }
    
    return ous;
  }

  public Instance getInstance(InstanceID id, OrgUnitSecFilter sf, EnumSet<Action> as)
    throws LocException
  {
    Instance inst = getInstance(id);
    
    if  (inst != null)
    {
      // A single object goes through the same list-based filter, and an empty list afterwards
      // means access was denied for the given actions.
      List<Instance> il = new ArrayList<Instance>(1);
      il.add(inst);
      sf.filterInstances(il, as);
      if (il.isEmpty())
      {
        inst = null;
      }
    }
    
    return inst;
  }

  public OrgUnit getOrgUnit(InstanceID instid, OrgUnitID id, OrgUnitSecFilter sf, EnumSet<Action> as)
    throws LocException
  {
    OrgUnit ou = getOrgUnit(instid, id);
    
    if  (ou != null)
    {
      List<OrgUnit> oul = new ArrayList<OrgUnit>(1);
      oul.add(ou);
      sf.filterOrgUnits(oul, as);
      if (oul.isEmpty())
      {
        ou = null;
      }
    }
    
    return ou;
  }
  
  public List<Queue> getQueues(OrgUnitMO oumo, QueueSecFilter sf, EnumSet<Action> as)
    throws LocException
  {
    List<Queue> queues = getQueues(oumo);
    
    if  (queues != null && !queues.isEmpty())
    {
      queues = new ArrayList<Queue>(queues);
      sf.filterQueues(queues, as);
      queues = Collections.unmodifiableList(queues);
    }
    
    return queues;
  }
  
  public Queue getQueue(OrgUnitMO oumo, QueueID qid, QueueSecFilter sf, EnumSet<Action> as)
    throws LocException
  {
    Queue que = getQueue(oumo, qid);

    if  (que != null)
    {
      List<Queue> ql = new ArrayList<Queue>(1);
      ql.add(que);
      sf.filterQueues(ql, as);
      if (ql.isEmpty())
      {
        que = null;
      }
    }
    
    return que;
  }
  
  public List<Sender> getSenders(OrgUnitMO oumo, MessageDomainMO mdmo, EnumSet<AddressFormat> afs, MessageAddressSecFilter sf, EnumSet<Action> as)
    throws LocException
  {
    List<Sender> senders = getSenders(oumo, mdmo, afs);

    if  (senders != null && !senders.isEmpty())
    {
      senders = new ArrayList<Sender>(senders);
      sf.filterAddresses(senders, as);
      senders = Collections.unmodifiableList(senders);
    }
 
    return senders;
  }
  
  public Sender getSender(OrgUnitMO oumo, MessageDomainMO mdmo, String key, MessageAddressSecFilter sf, EnumSet<Action> as)
    throws LocException
  {
    Sender snd = getSender(oumo, mdmo, key);
 
    if  (snd != null)
    {
      List<Sender> sl = new ArrayList<Sender>(1);
      sl.add(snd);
      sf.filterAddresses(sl, as);
      if (sl.isEmpty())
      {
        snd = null;
      }
    }
    
    return snd;
  }
  
  /**
   * Maps each requested ID to the button of this org unit with that identifier, keeping the
   * requested order and size, so result index i matches idlist index i. A null ID gives a null
   * entry and no error, while an ID with no match makes the whole call fail.
   */
  public List<CustomButton> getCustomButtons(OrgUnitMO oumo, List<String> idlist)
    throws LocException
  {
    final String METHOD = "getCustomButtons";
    
    if (oumo == null)   { throw new NullPointerException("OrgUnitMO"); }
    if (idlist == null) { throw new NullPointerException("List of String"); }
    
    // Get all custom buttons defined for given OrgUnitMO.
    // If there are none, the OrgUnit is unknown.
    List<CustomButton> allbuttons = getCustomButtons(oumo);
    // Only a null list means an unknown org unit; an empty list passes here, and then every
    // non-null ID goes unmatched.
    if (allbuttons == null)
    {
      DnqException dx = new DnqException(TopologyMessages.UNKNOWN_OU_1, new Object[]{oumo.getID().getName()});
      LogUtil.log(LOGGER, CLS, METHOD, dx);
      throw dx;
    }

    // Loop over given list of iDs to determine the corresponding
    // CustomButton.
    List<CustomButton> result = new ArrayList<CustomButton>(idlist.size());
    // Unmatched IDs are joined with commas for the error message; for example, if "a" and then "b"
    // are missing, this becomes "a,b".
    String             notfound = null; 
    for (int i=0; i<idlist.size(); i++)
    {
      String id = idlist.get(i);
      if (id != null)
      {
        CustomButton cb = null; // Prepare to find CustomButton for current iD
        // If several buttons share an identifier, the first one in the list is used.
        for (CustomButton candidate : allbuttons)
        {
          if (id.equals(candidate.getButtonIdentifier()))
          {
            cb = candidate;
            break;
          }
        }
        if (cb != null) { result.add(cb); } // Found one!
        else { if (notfound == null) {  notfound = id; }
               else                  { notfound = notfound+","+id; }
             }
      }
      // After each pass the result holds exactly i+1 entries; when nothing was added for index i,
      // the null placeholder keeps later positions aligned, so idlist [x, null] gives [buttonX,
      // null].
      if (result.size() <= i)
      {
        // Add a null entry if we have an empty iD or if a button was not found
        result.add(null);
      }
    }
    
    // Lastly, if some IDs were not found, we report an error...
    if (notfound != null)
    {
      // The error is raised only after the whole list has been scanned, so it names every missing
      // ID at once.
      DnqException dx = new DnqException(TopologyMessages.UNKNOWN_USRDEF_BUTTON_2, new Object[]{oumo.getID().getName(), notfound});
      LogUtil.log(LOGGER, CLS, METHOD, dx);
      throw dx;
    }
    
    return result;
  }
  
  /*** Static helpers ***************************************************/

  public static final List<String> convertFinNoAuth(String value)
  {
    // Turns a comma-separated setting into a read-only list of regex patterns, and returns null
    // for null or blank input.
    if (value != null) { value = value.trim(); }
    
    if (value == null || value.length() < 1) { return null; }

    String[] patterns = Splitter.split(value, Splitter.REGEX_SPLIT_AT_COMMA);
    
    List<String> patl = new ArrayList<String>();
    // Empty pieces, for example from ",," in the setting, are skipped.
    for (int i=0; patterns!=null && i<patterns.length; i++)
    {
      if (patterns[i] != null && patterns[i].length()>0)
      {
        // Each underscore becomes the regex digit class, for example "12_4" becomes "12\d4"; every
        // other character is kept as it is, so regex metacharacters in the setting keep their
        // regex meaning.
        String pat = patterns[i].replace("_", "\\d"); 
        patl.add(pat); // "_" means "any digit"
      }
    }
    ((ArrayList<String>)patl).trimToSize();
    // A setting made up only of separators yields null rather than an empty list, the same result
    // as blank input.
    patl = patl.isEmpty()? null : Collections.unmodifiableList(patl);
    
    return patl;
  }
}
