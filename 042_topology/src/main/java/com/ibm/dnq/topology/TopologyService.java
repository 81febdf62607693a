package com.ibm.dnq.topology;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessageList;
import com.ibm.dnp.util.model.AddressFormat;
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

/** Support for server topology related tasks: retrieves data about OUs, queues, local addresses, etc.
  * An implementation may be configure-able via a config service.
*/
public interface TopologyService extends PermanentService
{
  //================
  // Org Units
  //================

  /** Returns an unsorted list of all free OUs.
    * @return never {@code null}
    */
  public List<OrgUnit> getOrgUnits() throws LocException;

  /** Returns an unsorted list of filter-matching authorized for all (including empty!) required actions free OUs.
    * @param filter if {@code null}, return all OUs matching any other args
    * @param actions if {@code null}, return the union of the query context's security actions
    * @return never {@code null}
    * @throws DnqSecurityException on error testing subject's authorizations
    */
  public List<OrgUnit> getOrgUnits( OrgUnitSecFilter filter, EnumSet<Action> actions ) throws DnqSecurityException, LocException;

  /** Returns the specified OU, or {@code null} if not defined. */
  public OrgUnit getOrgUnit( OrgUnitID id ) throws LocException;

  /** Returns the authorized for all (incl. empty!) specified required actions specified OU, or {@code null} if not defined/authorized.
    * @param actions if {@code null}, return the union of the query context's security actions
    * @throws DnqSecurityException on error testing subject's authorizations
    */
  public OrgUnit getOrgUnit( OrgUnitID id, OrgUnitSecFilter filter, EnumSet<Action> actions ) throws DnqSecurityException, LocException;

  //================
  // Queues
  //================

  /** Returns an unsorted list of all queues for ouid.
    * @return an empty if none found
    */
  public List<Queue> getQueues( OrgUnitMO ouid ) throws LocException;

  /** Returns an unsorted list of filter-matching authorized for all (including empty!) required actions queues.
    * @param ouid if {@code null}, return all queues matching other args
    * @param filter qualifiers if {@code null}, return all queues matching other args
    * @param actions if {@code null}, return the union of the query context's security actions
    * @return an empty if none found
    * @throws DnqSecurityException on error testing subject's authorizations
    */
  public List<Queue> getQueues( OrgUnitMO ouid, QueueSecFilter filter, EnumSet<Action> actions ) throws DnqSecurityException, LocException;

  /** Returns the specified queue for the specified OU, or {@code null} if not found. */
  public Queue getQueue( OrgUnitMO ouid, QueueID qid ) throws LocException;

  /** Returns the authorized for all (incl. empty!) specified required action queue for the specified OU, or {@code null} if not found.
    * @param ouid if {@code null}, return the queue from any OU (by uniqueness)
    * @param actions if {@code null}, return the union of the query context's security actions
    * @throws DnqSecurityException on error testing subject's authorizations
    */
  public Queue getQueue( OrgUnitMO ouid, QueueID qid, QueueSecFilter filter, EnumSet<Action> actions ) throws DnqSecurityException, LocException;

  //================
  // Local Addresses
  //================

  /** Returns a list of all local addresses for the specified OU and address formats.
    * @param ouid required
    * @param addrFormats union of ISO/ANSI/TRP formats
    * @return never {@code null}
    */
  public List<LocalAddress> getLocalAddresses( OrgUnitMO ouid, EnumSet<AddressFormat> addrFormats ) throws LocException;

  /** Returns a list of all local addresses for the specified OU, address formats, and filter.
    * @param ouid required
    * @param addrFormats union of ISO/ANSI/TRP formats
    * @param filter if {@code null}, return all addresses matching address format
    * @return never {@code null}
    */
  public List<LocalAddress> getLocalAddresses( OrgUnitMO ouid, EnumSet<AddressFormat> addrFormats, MessageAddressSecFilter filter, EnumSet<Action> actions ) throws LocException;

  /** Returns a list of all local addresses for all domains for the specified OU and address formats.
    * @param ouid required
    * @param domain all local addresses if {@code null}, otherwise only those linked with specified domain
    * @param addrFormats union of ISO/ANSI/TRP formats
    * @param filter if {@code null}, return all addresses matching address format
    * @return never {@code null}
    */
  public List<LocalAddress> getLocalAddresses( OrgUnitMO ouid, MessageDomainMO domain, EnumSet<AddressFormat> addrFormats, MessageAddressSecFilter filter, EnumSet<Action> actions ) throws LocException;

  /** Returns the specified local address, or {@code null} if not found. */
  public LocalAddress getLocalAddress( OrgUnitMO ouid, String addrKey ) throws LocException;

  /** Returns the unique specified local address, or {@code null} if not found.
    * The result must match the filter and actions parameters.
    * @param ouid required
    * @param addrKey if {@code null}, return {@code null}
    * @param filter if {@code null}, no filtering
    * @param actions if {@code null}, return the union of the query context's security actions
    */
  public LocalAddress getLocalAddress( OrgUnitMO ouid, String addrKey, MessageAddressSecFilter filter, EnumSet<Action> actions ) throws LocException;

  /** Returns the unique specified local address for the specified domain or via any domain, or {@code null} if not found.
    * The result must match the filter and actions parameters.
    * @param ouid required
    * @param domain if {@code null}, look for address via any domain by uniqueness
    * @param addrKey if {@code null}, return {@code null}
    * @param filter if {@code null}, no filtering
    * @param actions if {@code null}, return the union of the query context's security actions
    */
  public LocalAddress getLocalAddress( OrgUnitMO ouid, MessageDomainMO domain, String addrKey, MessageAddressSecFilter filter, EnumSet<Action> actions ) throws LocException;

  //================
  // Encoders
  //================

  /** Returns an unsorted list of all custom action configs.
    * @param ouid if {@code null}, return the configurations for all OUs
    * @return an empty if none found
    */
  public List<CustomAction> getCustomActions( OrgUnitMO ouid ) throws LocException;

  /** Returns an unsorted list of custom action configs matching the specified input/output kinds.
    * @param ouid if {@code null}, return the configurations for all OUs
    * @param errors receives problems found
    * @return an empty if none found
    */
  public List<CustomAction> getCustomActions( OrgUnitMO ouid, List<String> ioKinds, LocMessageList errors ) throws LocException;

  //================
  // OU Options
  //================

  /** Returns the {@link com.ibm.dnq.topology.OUOptions} of the specified OU.
    */
  public OUOptions getOUOptions( OrgUnitMO ouid ) throws LocException;

  /** Determines whether translation tables are bypassed for the specified OU.
    * @return the resolved setting of this OU
    */
  public boolean isTTBypass( OrgUnitMO ouid ) throws LocException;

  //================
  // message defs
  //================

  public List<MessageDefSetMO> getTestMessageDefSets( OrgUnitMO ouid, MessageDomainMO domain ) throws LocException;

  /** Accesses the set reports for the current server instance,
    * or all reports if {@code serverName} is {@code null}.
    * @param serverName name of server to restrict selection to
    *                   same-named server group; or {@code null}
    * @param dest list to receive report meta-objects
    */
  public void getAllReports( String serverName, List<ReportPO> dest ) throws LocException;
}
