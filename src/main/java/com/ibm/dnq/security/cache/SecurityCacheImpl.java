/*
 * Keeps three size-bounded LRU caches: organization-unit rights and queue rights keyed by the
 * unit's ID, and security roles keyed by a string from computeKey. Each map is created lazily on
 * the first store into it, so any fetch before that store returns null, meaning "not cached". All
 * cache and fetch methods synchronize on this instance, which also covers the reordering that an
 * access-ordered get performs. Stored sets, maps and lists are kept by reference.
 */
package com.ibm.dnq.security.cache;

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

/**
 * A general purpose cache for JAB role information.
 */
public class SecurityCacheImpl<OU,QUE> implements SecurityCache<OU,QUE>
{
   private final static String      CLS    = SecurityCacheImpl.class.getName();
   private final static Logger      LOGGER = Logger.getLogger(CLS);


   // ----------------------------------------------------------------
   
   /**
    * An LRU-type map that flushes its oldest entry when a new entry
    * takes it over the maximum allowed cache size. 
    */
   public static class CacheMap<K, V> extends LinkedHashMap<K, V>
   {
      /**
       * Upper bound on entries, checked after each insertion, so a put can briefly push the size
       * to sizeLimit + 1 before the eldest entry is dropped.
       */
      protected int sizeLimit;
      
      public CacheMap(int initialCapacity, float loadFactor, int limit)
      {
         // The true argument selects access order, so both get and put move an entry to the
         // youngest end and eviction drops the least recently used entry.
         super(initialCapacity, loadFactor, true);
         if (limit < 1)
         {
            throw new IllegalArgumentException("limit " + limit);
         }
         this.sizeLimit = limit;
      } // END CacheMap
      
      /**
       * LinkedHashMap calls this after every put; with limit 3, a fourth distinct key removes
       * whichever key was touched least recently.
       */
      @Override
      protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
      {
         return size() > sizeLimit;
      } // END removeEldestEntry

   } // END CacheMap
   
   
   // ----------------------------------------------------------------
   
   /**
    * A strongly typed bundle of options in limiting the cache sizes.
    */
   public static class Limits
   {
      public final int ouRightsCacheSize;
      public final int queueRightsCacheSize;
      public final int securityRoleCacheSize;
      /**
       * Sizes are not validated here; a size below 1 only fails with IllegalArgumentException when
       * the matching cache is first created, during a cache call.
       */
      public Limits(int ouRightsCacheSize,
                    int queueRightsCacheSize,
                    int securityRoleCacheSize)
      {
         this.ouRightsCacheSize    =    ouRightsCacheSize;
         this.queueRightsCacheSize = queueRightsCacheSize;
         this.securityRoleCacheSize = securityRoleCacheSize;
      }
      
   } // END Limits

   
   // ----------------------------------------------------------------
   
   protected final Limits                                    cacheLimits;
   protected Map<OrgUnitID, Set<OU>>                         ouRightsCache;
   protected Map<OrgUnitID, Map<String, ? extends Set<QUE>>> queueRightsCache;
   protected Map<String,  List< ? extends RoleDefIf > >      securityRoleCache;


   
   /**
    * Builds no maps, so the instance stays cheap until something is cached.
    */
   public SecurityCacheImpl(Limits lim)
   {
      if (lim == null)
      {
         throw new NullPointerException("SecurityCacheImpl.Limits");
      }
      this.cacheLimits = lim;
   }


   
   /**
    * A capacity of half the limit with load factor 2.0 avoids rehashing within the limit: with
    * limit 100, capacity 51 rounds up to 64 buckets, giving a resize threshold of 128, above the
    * peak of 101 entries.
    */
   protected void initOuRightsCache()
   {
      this.ouRightsCache =
            new CacheMap<OrgUnitID, Set<OU>>(cacheLimits.ouRightsCacheSize/2 + 1,
                                             2.0f,
                                             cacheLimits.ouRightsCacheSize);
   } // END initOuRightsCache



   /**
    * Null rights are ignored rather than stored, so a null from fetchOuRights always means "not
    * cached", while an empty set is kept as a real answer.
    */
   public synchronized void cacheOuRights(OrgUnitMO ou, Set<OU> rights)
   {
      if (ou == null || rights == null)
      {
         return;
      }
      
      if (ouRightsCache == null)
      {
         initOuRightsCache();
      }
      // Keyed by the OrgUnitID rather than the OrgUnitMO object, so a lookup hits only through
      // OrgUnitID's equals and hashCode.
      this.ouRightsCache.put(ou.getID(), rights);
   } // END cacheOuRights



   /**
    * Also returns null until the first cacheOuRights call has created the map.
    */
   @Override
   public synchronized Set<OU> fetchOuRights(OrgUnitMO ou)
   {
      if (ou == null)
      {
         return null;
      }
      if (this.ouRightsCache == null)
      {
         return null;
      }
      return this.ouRightsCache.get(ou.getID());
   } // END fetchOuRights



   protected void initQueueRightsCache()
   {
      this.queueRightsCache =
            new CacheMap<OrgUnitID, Map<String, ? extends Set<QUE>>>
               (cacheLimits.queueRightsCacheSize/2 + 1,
                2.0f,
                cacheLimits.queueRightsCacheSize);
   } // END initQueueRightsCache



   /**
    * Same null and lazy-creation rules as cacheOuRights; the map is stored as given, including
    * when it is empty.
    */
   public synchronized void cacheQueueRights(OrgUnitMO ou,
                                             Map<String,? extends Set<QUE>> rights)
   {
      if (ou == null || rights == null)
      {
         return;
      }
      
      if (queueRightsCache == null)
      {
         initQueueRightsCache();
      }
      this.queueRightsCache.put(ou.getID(), rights);
   } // END cacheQueueRights



   @Override
   public synchronized Map<String, ? extends Set<QUE>> fetchQueueRights(OrgUnitMO ou)
   {
      if (ou == null)
      {
         return null;
      }
      if (this.queueRightsCache == null)
      {
         return null;
      }
      return this.queueRightsCache.get(ou.getID());
   } // END fetchQueueRights



   protected void initSecurityRoleCache()
   {
      this.securityRoleCache =
            new CacheMap< String,  List< ? extends RoleDefIf > >
               (cacheLimits.securityRoleCacheSize/2 + 1,
                2.0f,
                cacheLimits.securityRoleCacheSize);
   } // END initSecurityRoleCache





   /**
    * Unsynchronized because it reads no cache state. Example: a null unit with one criterion of
    * type T and name N gives "*:{T:N }".
    */
   public String computeKey(OrgUnitMO effectiveOU,
                            Collection< ? extends COspec > criteria)
   {
      final StringBuilder   sb = new StringBuilder(300);
      if (effectiveOU != null)
      {
         sb.append(effectiveOU.getID().getName());
      }
      else
      { // globals
         sb.append('*');
      }
      sb.append(':');
      // Null and empty criteria both give "{}", so they produce the same key.
      if (criteria == null || criteria.isEmpty())
      {
         sb.append("{}");
      }
      else
      { // assumed a reasonable collection
         sb.append('{');
         // Entries follow the collection's iteration order, so the same criteria in a different
         // order give a different key and miss the cache.
         for (COspec co : criteria)
         {
            sb.append(co.getType())
               .append(':')
               .append(co.getName())
               .append(' ');
         }
         sb.append('}');
      }
      final String  result = sb.toString();
      if (LOGGER.isLoggable(Level.FINE))
      {
         LOGGER.logp(Level.FINE, CLS, "computeKey", result);
      }
      return  result;
   } // END computeKey



   /**
    * A null key or list is ignored, keeping null as the "unknown key" signal for
    * fetchSecurityRoles.
    */
   @Override
   public synchronized
   void cacheSecurityRoles(String key,
                           List< ? extends RoleDefIf > roles)
   {
      if (key == null || roles == null)
      {
         return;
      }
      
      if (securityRoleCache == null)
      {
         initSecurityRoleCache();
      }
      securityRoleCache.put(key, roles);
   } // END cacheSecurityRoles



   /**
    * Returns the stored list instance, not a copy.
    */
   @Override
   public synchronized List< ? extends RoleDefIf > fetchSecurityRoles(String key)
   {
      if (key == null)
      {
         return null;
      }
      if (this.securityRoleCache == null)
      {
         return null;
      }
      return this.securityRoleCache.get(key);
   } // END fetchSecurityRoles
   


   /**
    * Converts the cache info into a printable form.
    * It takes no locks.
    *
    * @return a string containing basic cache statistics, not <code>null</code>
    */
   @Override
   public String toString()
   {
      final StringBuilder sb = new StringBuilder(80);
      
      String     cn = this.getClass().getName();
      // Keeps only the simple class name, e.g. "SecurityCacheImpl(3/100,-,0/50)", where "-" marks
      // a cache not yet created.
      cn = cn.substring(cn.lastIndexOf('.')+1);
      sb.append(cn).append('(');
      if (this.ouRightsCache == null)
      {
         sb.append('-');
      }
      else
      {
         sb.append(this.ouRightsCache.size())
            .append('/')
            .append(this.cacheLimits.ouRightsCacheSize);
      }
      sb.append(',');
      if (this.queueRightsCache == null)
      {
         sb.append('-');
      }
      else
      {
         sb.append(this.queueRightsCache.size())
            .append('/')
            .append(this.cacheLimits.queueRightsCacheSize);
      }
      sb.append(',');
      if (this.securityRoleCache == null)
      {
         sb.append('-');
      }
      else
      {
         sb.append(this.securityRoleCache.size())
            .append('/')
            .append(this.cacheLimits.securityRoleCacheSize);
      }
      sb.append(')');
      
      return sb.toString();
   } // END toString()


} // END SecurityCacheImpl
