package com.ibm.dnq.security.impl;

import com.ibm.dnp.jab.common.COspec;
import com.ibm.dnp.jab.common.RoleDefIf;
import com.ibm.dnp.util.model.OrgUnitMO;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interface to cache implementation for security data stored in the user session.
 * <p>
 * This interface abstracts the various values to cache temporarily:
 *  <ul>
 *  <li>Rights for an org unit</li>
 *  <li>Rights for all queues of an org unit</li>
 *  <li>Security roles as found in ToolAB</li>
 *  </ul>
 * 
 * @see SecurityServiceContext
 * @see SecFactoryServiceImpl
 */
public interface SecurityCache
{
	/** key to store the security cache in the user session. */
	String LOOKUP_KEY = SecurityCache.class.getName();
	
	/**
	 * Caches org unit rights.
	 * 
	 * @param _ou org unit
	 * @param _rights set with OuRights for the org unit.
	 */
	void cacheOuRights(OrgUnitMO _ou, Set<OuRight> _rights);
	
	/**
	 * Retrieves org unit rights from cache.
	 * 
	 * @param _ou org unit
	 * @return null when data does not exist in cache
	 * @see #cacheOuRights(OrgUnitMO, Set)
	 */
	Set<OuRight> fetchOuRights(OrgUnitMO _ou);
	
	/**
	 * Caches rights of all queues in an org unit;
	 * 
	 * <pre>
	 * _rights.values() expected to be any combination of Use/TemplateAdmin/ChangeLocalAddr for
	 * the queues in the org unit. Not all entries have a full set of all three rights.
	 * Non-existing rights must be assumed as <i>none</i> right.
	 * </pre>
	 * 
	 * @param _ou org unit
	 * @param _rights map with QueueRights for all queues of the org unit.
	 */
	void cacheQueueRights(OrgUnitMO _ou, Map<String, ? extends Set<QueueRight>> _rights);
	
	/**
	 * Returns queue rights from cache
	 * @param _ou org unit
	 * @return null, when they don't exist, otherwise the cached map of queue rights
	 * @see #cacheQueueRights(OrgUnitMO, Map)
	 */
	Map<String, ? extends Set<QueueRight>> fetchQueueRights(OrgUnitMO _ou);
	
	/**
	 * Returns key to look up in cache.
	 * 
	 * @param _ou org unit
	 * @param _cospecs list of CO specs
	 * @return key
	 */
	String computeKey(OrgUnitMO _ou, Collection<? extends COspec> _cospecs);

	/**
	 * Caches a List of security roles.
	 * @param _key result of computeKey for same parameters
	 * @param _roles list of security roles
	 */
	void cacheSecurityRoles(String _key, List<? extends RoleDefIf> _roles);
	
	/**
	 * Fetches cached security role list
	 * @param _key result of computeKey for same parameters
	 * @return the cached list of roles
	 */
	List<? extends RoleDefIf> fetchSecurityRoles(String _key);
}
