package com.ibm.dnq.topology;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessageList;
import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.MessageDefSetMO;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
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
 * Specification of a service that provides configuration data,
 * such as queue lists.
 */
public interface TopologyService extends PermanentService
{
    /**
     * Unfiltered form; see the overload below for the variant taking a security filter.
     */
    public List<OrgUnit> getOrgUnits()
             throws LocException;
    
    /**
     * Filtered overload taking a security filter and the set of Actions to check; unlike the
     * unfiltered form it declares DnqSecurityException.
     */
    public List<OrgUnit> getOrgUnits(OrgUnitSecFilter orgUnitSecFilter, EnumSet<Action> actions)
     throws DnqSecurityException,
            LocException;

    /**
     * Unfiltered lookup of a single org unit by its ID.
     */
    public OrgUnit getOrgUnit(OrgUnitID orgUnitID)
             throws LocException;
    
    /**
     * Filtered form of the single lookup; also declares DnqSecurityException.
     */
    public OrgUnit getOrgUnit(OrgUnitID orgUnitID, OrgUnitSecFilter orgUnitSecFilter, EnumSet<Action> actions)
     throws DnqSecurityException,
            LocException;
    
/**
 * Return all the queues belonging to the specified organizational unit.
 * @param orgunit
 * @return the appropriate list of queues
 * @throws LocException
 */
    public List<Queue> getQueues(OrgUnitMO orgunit)
             throws LocException;

    /**
     * Filtered form of getQueues(OrgUnitMO), with a queue filter and the Actions to check;
     * declares DnqSecurityException.
     */
    public List<Queue> getQueues(OrgUnitMO orgunit, QueueSecFilter queueSecFilter, EnumSet<Action> actions)
     throws DnqSecurityException,
            LocException;

    /**
     * Look up the properties of a queue associated with the given organizational unit.
     */
    public Queue getQueue(OrgUnitMO orgunit, QueueID queueID)
             throws LocException;

    /**
     * Filtered form of getQueue; declares DnqSecurityException like the other queue and org-unit
     * filters.
     */
    public Queue getQueue(OrgUnitMO orgunit, QueueID queueID, QueueSecFilter queueSecFilter, EnumSet<Action> actions)
     throws DnqSecurityException,
            LocException;
    
    /**
     * @return the applicable {@link CreateRestrictions}
     */
    public CreateRestrictions getCreateRestrictions(QueueMO queue)
             throws LocException;
    
/**
 * Return all the local addresses associated with the specified organizational unit.
 * @return a list of local addresses
 * @throws LocException
 */
    public List<LocalAddress> getLocalAddresses(OrgUnitMO orgunit, EnumSet<AddressFormat> list_format)
             throws LocException;

    /**
     * Unlike the org-unit and queue filters, the local-address filters declare only LocException.
     */
    public List<LocalAddress> getLocalAddresses(OrgUnitMO orgunit, EnumSet<AddressFormat> list_format, MessageAddressSecFilter messageSecFilter, EnumSet<Action> actions)
     throws LocException;
    
    /**
     * Same as the overload above, with a message domain as an additional argument.
     */
    public List<LocalAddress> getLocalAddresses(OrgUnitMO orgunit, MessageDomainMO messageDomain, EnumSet<AddressFormat> list_format, MessageAddressSecFilter messageSecFilter, EnumSet<Action> actions)
     throws LocException;

    /**
     * Look up the properties of a local address associated with the given organizational unit.
     */
    public LocalAddress getLocalAddress(OrgUnitMO orgunit, String LocalAddress)
             throws LocException;

    /**
     * Filtered form of the single local-address lookup; declares only LocException.
     */
    public LocalAddress getLocalAddress(OrgUnitMO orgunit, String LocalAddress, MessageAddressSecFilter messageSecFilter, EnumSet<Action> actions)
     throws LocException;
    
    /**
     * Same as the overload above, with a message domain as an additional argument.
     */
    public LocalAddress getLocalAddress(OrgUnitMO orgunit, MessageDomainMO messageDomain, String LocalAddress, MessageAddressSecFilter messageSecFilter, EnumSet<Action> actions)
     throws LocException;

/**
 * Return the custom actions.
 */
    public List<CustomAction> getCustomActions(OrgUnitMO orgunit)
         throws LocException;

    /**
     * Overload taking a front-panel list and a LocMessageList in addition to the org unit.
     */
    public List<CustomAction> getCustomActions(OrgUnitMO orgunit, List<String> frontpanel, LocMessageList messageDropList)
         throws LocException;
    
    
    /**
     * OU Options.
     * @param orgunit
     * @return the options of the OU
     * @throws LocException
     * @see OUOptions
     */
    public OUOptions getOUOptions(OrgUnitMO orgunit)
         throws LocException;
  
    /**
     * Does the OU support TT bypass
     * for queues regarding the {@link Queue#isValidateRM ValidateRM} flag?
     * 
     * @param orgunit the OU
     * @return true if bypass supported
     */
    public boolean isTTBypass(OrgUnitMO orgunit)
         throws LocException;

    /**
     * Return the set of message definitions for test purposes.
     * @param orgunit
     * @param md a specific domain
     * @return A list of the test definitions that apply to the given domain.
     * @throws LocException
     */
    public List<MessageDefSetMO> getTestMessageDefSets(OrgUnitMO orgunit, MessageDomainMO md)
         throws LocException;
    
    /**
     * Returns nothing, so any result can only reach the caller through the given reports list.
     */
    public void getAllReports(String user,List<ReportPO> reports) throws LocException;
}
