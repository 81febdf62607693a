/*
 * Keeps three bounded caches that evict the least recently used entry: OU rights and queue rights,
 * both keyed by org unit ID, and security role lists, keyed by a string that computeKey builds.
 * Each map is created on its first store, so a fetch made before any store returns null and
 * creates nothing. The cache and fetch methods are synchronized on the instance, which serializes
 * access to the shared maps. computeKey reads no cache state.
 */
package com.ibm.dnq.security.impl;

import com.ibm.dnp.jab.common.COspec;
import com.ibm.dnp.jab.common.RoleDefIf;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitMO;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SecurityCacheImpl implements SecurityCache {
  private static final String CLS =
      SecurityCacheImpl.class.getName();
  private static final Logger LOGGER =
      Logger.getLogger(CLS);

  protected final Limits cacheLimits;

  /**
   * Per-cache entry limits; a limit below 1 is only rejected later, when the first store builds
   * the CacheMap.
   */
  public static class Limits
  {
    public final static int OU_RIGHTS_CACHE_SIZE_LIMIT = 100;

    public final static int QUEUE_RIGHTS_CACHE_SIZE_LIMIT = 2;

    public final static int SECURITY_ROLE_CACHE_SIZE_LIMIT = 50;

    public static final Limits DEFAULT =
        new Limits(OU_RIGHTS_CACHE_SIZE_LIMIT, QUEUE_RIGHTS_CACHE_SIZE_LIMIT, SECURITY_ROLE_CACHE_SIZE_LIMIT);

    public final int ouRightsCacheSize;
    public final int queueRightsCacheSize;
    public final int securityRoleCacheSize;

    public Limits(int orcs, int qrcs, int srcs)
    {
      ouRightsCacheSize = orcs;
      queueRightsCacheSize = qrcs;
      securityRoleCacheSize = srcs;
    }
  }

  /**
   * Access order (the true passed to super) makes get and put move an entry to the newest end, so
   * eviction drops the least recently used. Example with limit 2: put A, put B, get A, put C; size
   * 3 exceeds 2, so B is evicted.
   */
  static public class CacheMap<K, V> extends LinkedHashMap<K, V>
  {
    protected int sizeLimit;

    public CacheMap(int inicap, float lfactor, int limit)
    {
      // With load factor 2.0 and capacity limit/2+1, limit 100 gives capacity 51, which HashMap
      // rounds to 64, with a resize threshold of 128, so the table does not grow before eviction.
      super(inicap, lfactor, true);
      if(limit < 1)
        throw new IllegalArgumentException("limit " + limit);
      sizeLimit = limit;
    }

    @Override
    protected boolean removeEldestEntry(java.util.Map.Entry<K, V> eldest)
    {
      return size() > sizeLimit;
    }
  }

  protected Map<OrgUnitID, Set<OuRight>> ouRightsCache;
  protected Map<OrgUnitID, Map<String, ? extends Set<QueueRight>>> queueRightsCache;
  protected Map<String, List<? extends RoleDefIf>> securityRoleCache;

  public SecurityCacheImpl(Limits lim)
  {
    // A null argument falls back to DEFAULT, that is, 100, 2 and 50 entries.
    cacheLimits = (lim != null) ? lim : Limits.DEFAULT;
  }

  protected void initOuRightsCache()
  {
    ouRightsCache = new CacheMap<OrgUnitID, Set<OuRight>>
        (cacheLimits.ouRightsCacheSize/2+1, 2.0f, cacheLimits.ouRightsCacheSize);
  }

  @Override
  public synchronized void cacheOuRights(OrgUnitMO ou, Set<OuRight> rights)
  {
    // Null inputs are ignored, so no value is ever null and a null fetch result means a miss.
    if(ou == null || rights == null)
      return;
    if(ouRightsCache == null)
      initOuRightsCache();
    // Keyed by ID, so org units with equal IDs share one entry, and a later put replaces the
    // earlier rights.
    ouRightsCache.put(ou.getID(), rights);
  }

  @Override
  public synchronized Set<OuRight> fetchOuRights(OrgUnitMO ou)
  {
    if(ou == null)
      return null;
    // No store yet means nothing is cached, and the map stays uncreated.
    if(ouRightsCache == null)
      return null;
    // The get counts as an access and protects this entry from the next eviction.
    return ouRightsCache.get(ou.getID());
  }

  protected void initQueueRightsCache()
  {
    queueRightsCache = new CacheMap<OrgUnitID, Map<String, ? extends Set<QueueRight>>>
        (cacheLimits.queueRightsCacheSize/2+1, 2.0f, cacheLimits.queueRightsCacheSize);
  }

  @Override
  public synchronized void cacheQueueRights(OrgUnitMO ou, Map<String, ? extends Set<QueueRight>> rights)
  {
    if(ou == null || rights == null)
      return;
    // The default limit of 2 keeps queue rights for only the two most recently used org units.
    if(queueRightsCache == null)
      initQueueRightsCache();
    queueRightsCache.put(ou.getID(), rights);
  }

  @Override
  public synchronized Map<String, ? extends Set<QueueRight>> fetchQueueRights(OrgUnitMO ou)
  {
    if(ou == null)
      return null;
    if(queueRightsCache == null)
      return null;
    return queueRightsCache.get(ou.getID());
  }

  protected void initSecurityRoleCache()
  {
    securityRoleCache = new CacheMap<String, List<? extends RoleDefIf>>
        (cacheLimits.securityRoleCacheSize/2+1, 2.0f, cacheLimits.securityRoleCacheSize);
  }

  @Override
  public String computeKey(OrgUnitMO ou, Collection<? extends COspec> criteria) 
  {
    // A null ou with null or empty criteria gives "*:{}"; an ou named N with one criterion of type
    // T and name S gives "N:{T:S }". Entries follow iteration order, so the same criteria in a
    // different order give a different key.
    StringBuilder sb = new StringBuilder(300);
    if( ou != null )
      sb.append(ou.getID().getName());
    else
      sb.append('*');
    sb.append(':');
    if( criteria != null && !criteria.isEmpty() )
    {
      sb.append('{');
      for(COspec co : criteria)
        sb.append(co.getType()).append(':').append(co.getName()).append(' ');
      sb.append('}');
    }
    else
      sb.append("{}");
    String result = sb.toString();
    // The guard skips the logging call when FINE logging is disabled.
    if(LOGGER.isLoggable(Level.FINE))
      LOGGER.logp(Level.FINE, CLS, "computeKey", result);
    return result;
  }

  @Override
  public synchronized void cacheSecurityRoles(String key, List<? extends RoleDefIf> roles)
  {
    if(key == null || roles == null)
      return;
    if(securityRoleCache == null)
      initSecurityRoleCache();
    securityRoleCache.put(key, roles);
  }

  @Override
  public synchronized List<? extends RoleDefIf> fetchSecurityRoles(String key)
  {
    if(key == null)
      return null;
    if(securityRoleCache == null)
      return null;
    return securityRoleCache.get(key);
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(80);
    String cn = getClass().getName();
    // Keeps the simple class name, so a subclass shows its own name.
    cn = cn.substring( cn.lastIndexOf('.')+1 );
    sb.append(cn).append('(');
    // A '-' marks a cache not yet created; otherwise size/limit is shown, for example
    // "SecurityCacheImpl(3/100,-,1/50)".
    if(ouRightsCache == null)
      sb.append('-');
    else
      sb.append(ouRightsCache.size()).append('/').append(cacheLimits.ouRightsCacheSize);
    sb.append(',');
    if(queueRightsCache == null)
      sb.append('-');
    else
      sb.append(queueRightsCache.size()).append('/').append(cacheLimits.queueRightsCacheSize);
    sb.append(',');
    if(securityRoleCache == null)
      sb.append('-');
    else
      sb.append(securityRoleCache.size()).append('/').append(cacheLimits.securityRoleCacheSize);
    sb.append(')');
    return sb.toString();
  }
}
