package com.ibm.dnq.topology;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessageList;
import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.MessageDefSetMO;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.ReportPO;
import com.ibm.dnp.util.services.PermanentService;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.MessageAddressSecFilter;
import com.ibm.dnq.security.OrgUnitSecFilter;
import com.ibm.dnq.security.QueueSecFilter;

import java.util.EnumSet;
import java.util.List;

/**
 * Each lookup comes in two forms. One is unfiltered. The other takes a security filter plus the
 * set of actions the caller means to perform, and only that form narrows the result by those
 * actions. The filtered org unit and queue lookups may throw DnqSecurityException as well as
 * LocException. Every local address lookup declares only LocException, so the filtered address
 * forms need no security catch. Org units are keyed by an InstanceID together with an OrgUnitID.
 * Queues, addresses, custom actions, options and test message definition sets are all looked up
 * from an OrgUnitMO. isTTBypass also takes an OrgUnitMO, even though its parameter is named
 * orgUnitID. getAllReports returns nothing and instead adds the reports to the list the caller
 * passes in. It identifies the instance by a plain String rather than an InstanceID. The custom
 * action lookup by names also takes a LocMessageList alongside the names.
 */
public interface TopologyService extends PermanentService
{
  /**
   * Returns a list of Org Units for the instance specified by
   * the der.
   *
   * @param der the Instance of OUMO
   * @return a list of Org Units for this instance.
   * @throws LocException
   */
  public List<OrgUnit> getOrgUnits(InstanceID der) throws LocException; 

  /**
   * Returns a list of Org Units for the instance specified by
   * the der.  Org Units returned meet security criteria.
   *
   * @param der the Instance of OUMO
   * @param secf Filter for testing org units
   * @param actions Actions user wishes to perform in org unit (filters by security parms)
   * @return a list of Org Units for this instance.
   * @throws LocException
   */
  public List<OrgUnit> getOrgUnits(InstanceID der, OrgUnitSecFilter secf, 
      EnumSet<Action> actions) throws DnqSecurityException, LocException; 

  /**
   * Returns a list of Org Units for all instances.
   * Actions filter not applied.
   *
   * @return a list of Org Units.
   * @throws LocException
   */
  public List<OrgUnit> getAllOrgUnits() throws LocException; 

  /**
   * Returns a list of Org Units for all instances.
   *
   * @param secf Filter for testing org units
   * @param actions security actions
   * @return a list of Org Units.
   * @throws LocException
   */
  public List<OrgUnit> getAllOrgUnits(OrgUnitSecFilter secf, 
      EnumSet<Action> actions) throws DnqSecurityException, LocException; 


  /**
   * Returns the Org Unit specified by the der and the ouid.  
   *
   * @param der Instance
   * @param ouid the Org Unit id
   * @return the specified Org Unit (not a list).
   * @throws LocException
   */
  public OrgUnit getOrgUnit(InstanceID der, OrgUnitID ouid) throws LocException; 

  /**
   * Returns the Org Unit specified by the der and the ouid,
   * applying security filters.
   *
   * @param der Instance
   * @param ouid the Org Unit id
   * @param secf security filter
   * @param actions security actions
   * @return the specified Org Unit (not a list).
   * @throws LocException
   * @throws DnqSecurityException 
   */
  public OrgUnit getOrgUnit(InstanceID der, OrgUnitID ouid, 
      OrgUnitSecFilter secf, EnumSet<Action> actions) 
      throws DnqSecurityException, LocException; 

  /**
   * Returns a list of Queue objects configured for a specific Org Unit
   * regardless of security limitations
   *
   * @param orgUnit the Org Unit 
   * @return List of Queue objects for the OU. 
   * @throws LocException
   */
  public List<Queue> getQueues(OrgUnitMO orgUnit) throws LocException; 

  /**
   * Returns a list of Queue objects configured for a specific Org Unit
   * fully secured against security policy
   *
   * @param orgUnit the Org Unit 
   * @param secf Queue security filter
   * @param actions The types of queue operations the user wishes to perform (security filtered)
   * @return List of Queue objects for the OU. 
   * @throws LocException
   */
  public List<Queue> getQueues(OrgUnitMO orgUnit, 
      QueueSecFilter secf, EnumSet<Action> actions) 
      throws DnqSecurityException, LocException; 

  /**
   * Returns the queue with the given identifier in the org unit.
   * @param org the Org Unit 
   * @param queueId the queue's id
   * @return the Queue object.
   * @throws LocException
   */
  public Queue getQueue(OrgUnitMO org, QueueID queueId) 
    throws LocException;

  /**
   * Returns the queue with the given identifier in the org unit.
   * Also applies security.
   * @param org the Org Unit 
   * @param queueId the queue's id
   * @param secf Queue security filter
   * @param actions security actions
   * @return the Queue object.
   * @throws LocException
   */
  public Queue getQueue(OrgUnitMO org, QueueID queueId, 
      QueueSecFilter secf, EnumSet<Action> actions)
      throws DnqSecurityException, LocException;

  /**
   * Return list of local addresses for an org unit in all domains.
   * No security filtering applied.
   */
  public List<LocalAddress> getLocalAddresses(OrgUnitMO orgUnit,
      EnumSet <AddressFormat> afs) throws LocException;
  
  /**
   * Return filtered list of local addresses for an org unit in all domains.
   */
  public List<LocalAddress> getLocalAddresses(OrgUnitMO orgUnit,
      EnumSet <AddressFormat> afs, MessageAddressSecFilter secF, 
      EnumSet<Action> actions) throws LocException;
  
  /**
   * Return filtered list of local addresses for an org unit 
   * in the specified domain.
   */
  public List<LocalAddress> getLocalAddresses(OrgUnitMO orgUnit, 
      MessageDomainMO domain,
      EnumSet <AddressFormat> afs, MessageAddressSecFilter secF,
      EnumSet<Action> actions) throws LocException;
  
  /**
   * Return the requested address in any domain.
   * No security filtering applied.
   */
  public LocalAddress getLocalAddress(OrgUnitMO ou, String address)
      throws LocException;
  
  /**
   * Return the requested address in any domain.
   * Security filtering applied.
   */
  public LocalAddress getLocalAddress(OrgUnitMO orgUnit, String address,
      MessageAddressSecFilter secF, EnumSet<Action> actions)
      throws LocException;

  /**
   * Return the requested address in the specified domain.
   * Security filtering applied.
   */
  public LocalAddress getLocalAddress(OrgUnitMO orgUnit, 
      MessageDomainMO domain, String address, MessageAddressSecFilter secF,
      EnumSet<Action> actions) throws LocException;
  /**
   * Return a list of all the CustomActions that the specified org unit 
   * should process.
   * 
   * @param orgU Organizational unit for which custom action objects are to be returned
   * @return List of CustomAction objects
   * @throws LocException
   */
  public abstract List<CustomAction> getCustomActions(OrgUnitMO orgU)
      throws LocException;

  /**
   * Return a list of custom actions with the specified names.
   * 
   * @param orgU Organizational unit for which custom action objects are to be returned
   * @param fullNames names of the desired actions
   * @param messages message list
   * @return List of CustomAction objects
   * @throws LocException
   */
  public abstract List<CustomAction> getCustomActions(OrgUnitMO orgU,
      List<String> fullNames, LocMessageList messages) throws LocException;
  /**
   * Return OU Options for the organizational unit.
   * @return OUOptions object for this OU.
   * @throws LocException
   */
  public OUOptions getOUOptions(OrgUnitMO orgU) throws LocException;
  /** 
   * Return (true/false) test type bypass option for this ou.
   */
  public boolean isTTBypass(OrgUnitMO orgUnitID)
      throws LocException;

  /**
   * Get test message definition sets for this OU and domain.
   */
  public List<MessageDefSetMO> getTestMessageDefSets(OrgUnitMO ouid,
      MessageDomainMO mdomid)
      throws LocException;
  /**
   * Get reports from a specific instance.
   * @param instanceID instance identifier
   * @param reportList list receiving the reports
   */
  public void getAllReports(String instanceID, List<ReportPO> reportList) throws LocException;
}
