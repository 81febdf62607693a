package com.ibm.dnq.topology;

import com.ibm.dnp.nlsutil.LocException;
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
 * Each lookup comes in two forms. One is scoped to the calling principal. The other also applies a
 * security filter and a set of requested actions. Only the filtered forms declare
 * DnqSecurityException, so callers of the plain forms handle only LocException. The filter type
 * follows the object: OrgUnitSecFilter for instances and org units, QueueSecFilter for queues, and
 * MessageAddressSecFilter for senders.
 */
public interface TopologyService extends PermanentService {

	/**
	 * @return DNQ instances
	 * @throws LocException
	 */
	public List<Instance> getInstances() throws LocException;

	/**
	 * @param secFilter
	 * @param requestActions
	 * @return Instances allowed by the filter and for which the actions apply
	 * @throws DnqSecurityException
	 * @throws LocException
	 */
	public List<Instance> getInstances(OrgUnitSecFilter secFilter,
			EnumSet<Action> requestActions) throws DnqSecurityException,
			LocException;

	/**
	 * @param instId
	 * @return The instance, including OrgUnits for the calling principal
	 * @throws LocException
	 */
	public Instance getInstance(InstanceID instId) throws LocException;

	/**
	 * @param instId
	 * @param secFilter
	 * @param requestActions
	 * @return The instance, including OrgUnits for which has one of the actions(if
	 *         any), allowed by the filter
	 * @throws DnqSecurityException
	 * @throws LocException
	 */
	public Instance getInstance(InstanceID instId, OrgUnitSecFilter secFilter,
			EnumSet<Action> requestActions) throws DnqSecurityException,
			LocException;

	/**
	 * @param instId
	 * @return OrgUnits of an instance for the calling principal
	 * @throws LocException
	 */
	public List<OrgUnit> getOrgUnits(InstanceID instId) throws LocException;

	/**
	 * @param instId
	 * @param secFilter
	 * @param requestActions
	 * @return The OrgUnits of an instance, allowed by the filter and for which
	 *         the request actions apply
	 * @throws DnqSecurityException
	 * @throws LocException
	 */
	public List<OrgUnit> getOrgUnits(InstanceID instId,
			OrgUnitSecFilter secFilter, EnumSet<Action> requestActions)
			throws DnqSecurityException, LocException;

    /**
     * @return  OrgUnits across all Instances for the calling principal
     * @throws LocException
     */
    public List<OrgUnit> getAllOrgUnits() throws LocException;

    /**
     * @param secFilter
     * @param requestActions
     * @return  The OrgUnits across all instances, allowed by the filter
     *          and for which the request actions apply
     * @throws LocException
     */
    public List<OrgUnit> getAllOrgUnits(OrgUnitSecFilter secFilter,
                                        EnumSet<Action> requestActions)
    throws DnqSecurityException, LocException;

    /**
	 * @param instId
	 * @param unitId
	 * @return OrgUnit for calling principal, null is not allowed
	 * @throws LocException
	 */
	public OrgUnit getOrgUnit(InstanceID instId, OrgUnitID unitId)
			throws LocException;

	/**
	 * @param instId
	 * @param unitId
	 * @param secFilter
	 * @param requestActions
	 * @return OrgUnit allowed by the filter for which the actions apply
	 * @throws DnqSecurityException
	 * @throws LocException
	 */
	public OrgUnit getOrgUnit(InstanceID instId, OrgUnitID unitId,
			OrgUnitSecFilter secFilter, EnumSet<Action> requestActions)
			throws DnqSecurityException, LocException;

	/**
	 * @param unit
	 * @return Queues of an OrgUnit for the principal
	 * @throws LocException
	 */
	public List<Queue> getQueues(OrgUnitMO unit) throws LocException;

	/**
	 * @param unit
	 * @param secFilter
	 * @param requestActions
	 * @return Queues of an OrgUnit allowed by the filter and for which there is
	 *         the request actions
	 * @throws DnqSecurityException
	 * @throws LocException
	 */
	public List<Queue> getQueues(OrgUnitMO unit, QueueSecFilter secFilter,
			EnumSet<Action> requestActions) throws DnqSecurityException,
			LocException;

	/**
	 * @param unit
	 * @param qId
	 * @return Queue for a principal, null is not allowed
	 * @throws LocException
	 */
	public Queue getQueue(OrgUnitMO unit, QueueID qId) throws LocException;

	/**
	 * @param unit
	 * @param qId
	 * @param secFilter
	 * @param requestActions
	 * @return Queue allowed by the filter for which there is the request actions
	 * @throws DnqSecurityException
	 * @throws LocException
	 */
	public Queue getQueue(OrgUnitMO unit, QueueID qId,
			QueueSecFilter secFilter, EnumSet<Action> requestActions)
			throws DnqSecurityException, LocException;

	/**
	 * @param unit
	 * @param domain
	 * @param formats
	 * @return Senders of an OrgUnit and domain, in the address formats, for the principal
	 * @throws LocException
	 */
	public List<Sender> getSenders(OrgUnitMO unit, MessageDomainMO domain,
			EnumSet<AddressFormat> formats) throws LocException;

	/**
	 * @param unit
	 * @param domain
	 * @param formats
	 * @param secFilter
	 * @param requestActions
	 * @return Senders allowed by the filter and for which there is the request actions
	 * @throws DnqSecurityException
	 * @throws LocException
	 */
	public List<Sender> getSenders(OrgUnitMO unit, MessageDomainMO domain,
			EnumSet<AddressFormat> formats, MessageAddressSecFilter secFilter,
			EnumSet<Action> requestActions) throws DnqSecurityException,
			LocException;
	
	/**
	 * @param unit
	 * @param domain
	 * @param address
	 * @return Sender, null is not allowed
	 * @throws LocException
	 */
	public Sender getSender(OrgUnitMO unit, MessageDomainMO domain,
			String address) throws LocException;

	/**
	 * @param unit
	 * @param domain
	 * @param address
	 * @param secFilter
	 * @param requestActions
	 * @return Sender allowed by the filter and for which there is the request actions
	 * @throws DnqSecurityException
	 * @throws LocException
	 */
	public Sender getSender(OrgUnitMO unit, MessageDomainMO domain,
			String address, MessageAddressSecFilter secFilter,
			EnumSet<Action> requestActions) throws DnqSecurityException,
			LocException;	
	
	/**
	 * Unlike the lookups above, the button methods take no security filter or action set, so they
	 * never declare DnqSecurityException.
	 */
	public List<CustomButton> getCustomButtons(OrgUnitMO orgUnit)
	throws LocException;
	
	/**
	 * Restricts the result to the listed IDs. Queue.getButtonIDsForMsgPres() supplies a list of
	 * this type.
	 */
	public List<CustomButton> getCustomButtons(OrgUnitMO orgUnit, List<String> buttonIds)
	throws LocException;	
	
	/**
	 * Scoped by both the OrgUnit and the message domain, the same pair getSenders uses.
	 */
	public List<MessageDefSetMO> getTestMessageDefSets(OrgUnitMO orgUnit,
			                                           MessageDomainMO domain)
	throws LocException;	
	
	/**
	 * Returns plain strings for the OrgUnit. No filter or action set narrows them.
	 */
	public List<String> getFinNoAuthPatterns(OrgUnitMO orgUnit)
	throws LocException;	
	
    /**
     * Unlike the other methods, this takes the OrgUnit as a String ID and returns nothing. Results
     * reach the caller only through the given list, so pass one that accepts additions.
     */
    public void getAllReports(String orgUnitId,
			                  List<ReportPO> result)
    throws LocException;   
    
}
