package com.ibm.dnq.security.cache;

import com.ibm.dnp.jab.common.COspec;
import com.ibm.dnp.jab.common.RoleDefIf;
import com.ibm.dnp.util.model.OrgUnitMO;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interface for calls to cache and fetch JAB security information.
 *
 *
 * @param <OU> the type of objects placed in the cache representing rights
 *   granted at the organization unit level.
 * @param <QUE> the type of objects placed in the cache representing rights
 *   granted at the queue level.
 */
public interface SecurityCache<OU, QUE>
{
   /**
    * Lookup key for the cache implementation.
    */
   public static final String LOOKUP_KEY =
         SecurityCache.class.getName();


   /**
    * Caches the OU-level rights for the given organization unit.
    * The set of rights may be empty; it is important to preserve
    * this fact in the cache.
    *
    * @param ou the organization unit associated with the rights
    * @param rights the rights at the organization unit level
    */
   void cacheOuRights(OrgUnitMO ou, Set<OU> rights);

   /**
    * Fetches cached rights at the organization unit level.
    * The existence of rights (even if none are granted) and
    * the absence of rights must be differentiated by this method.
    * If the rights are not present in the cache, then <code>null</code>
    * is returned. If found, a set of rights is returned.
    * The caller promises not to manipulate the references after this method returns.
    *
    * @param ou the organization unit for which is to be looked up
    *
    * @return the cached rights, which may be an empty set;
    *   <code>null</code>, if the query data is missing
    *   from the cache
    */
   Set<OU> fetchOuRights(OrgUnitMO ou);

   /**
    * Caches the rights at the queue level for a given organization unit.
    * The map may be empty, as may be the sets to which the map contains
    * references; it is important to retain the actual map.
    *
    * @param ou the organization unit associated with the rights
    * @param rights a map of queues versus rights
    */
   void cacheQueueRights(OrgUnitMO ou,
                         Map< String,? extends Set<QUE> > rights);

   /**
    * Fetches cached rights at the queue level.
    * The existence of rights (even if none are granted) and
    * the absence of rights must be differentiated by this method.
    * If the rights are not present in the cache, then <code>null</code>
    * is returned. If found, a map of queue rights is returned,
    * though that map may contain no entries at all.
    * The caller promises not to manipulate the references after this method returns.
    *
    * @param ou the organization unit for which is to be looked up
    *
    * @return the mapping of queues versus rights, 
    *   which may be an empty map;
    *   <code>null</code>, if the query data is missing
    *   from the cache
    */
   Map<String,? extends Set<QUE>> fetchQueueRights(OrgUnitMO ou);
   

   /**
    * Computes a key to the cache in various lookups.
    *
    * @param effectiveOU the organization unit, may be null
    * @param criteria may be null implies empty
    *
    * @return a string compound, unique to the above pair of parameters
    */
   String computeKey(OrgUnitMO effectiveOU,
                     Collection<? extends COspec> criteria);
   

   /**
    * Caches the roles for a given key.
    * The roles list may be empty.
    * It is important to retain the instance passed in parameter.
    *
    * @param key the key composite from
    *   {@link #computeKey(com.ibm.dnp.util.model.OrgUnitMO, java.util.Collection) computeKey},
    *   obtained from the context of organization unit and criteria for which the roles are sought.
    * @param roles a list of security roles, sorted into an order or not
    */
   void cacheSecurityRoles(String key,
                           List< ? extends RoleDefIf > roles);
   
   /**
    * Fetches cached roles for a key.
    * If no roles are cached for the given key, then <code>null</code>
    * is returned. If found, roles are returned, though the
    * list may contain no entries at all.
    * The caller promises not to manipulate the references after this method returns.
    *
    * @param key the string composite from
    *   {@link #computeKey(com.ibm.dnp.util.model.OrgUnitMO, java.util.Collection) computeKey}
    *   for which the roles are sought
    *
    * @return the list of roles,
    *   which may be empty;
    *   <code>null</code>, if the key is unknown
    */
   List<? extends RoleDefIf> fetchSecurityRoles(String key);

}
