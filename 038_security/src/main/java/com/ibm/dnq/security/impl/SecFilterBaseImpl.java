/*
 * Base for security filters that read a user's rights from a remote security provider and keep the
 * results in a cache stored in the user's session. The three-argument init must run first, because
 * the factory and provider getters throw until it has. Each lookup goes through getSecurityRoles,
 * which checks the session cache by a computed key and otherwise asks the provider under the
 * user's broker name. getRightsForOu and getQueueRightsMap turn the roles into read-only enum sets
 * and cache those per org unit, while the role-list methods hand roles back directly.
 */
package com.ibm.dnq.security.impl;

import com.ibm.dnp.jab.common.COKey;
import com.ibm.dnp.jab.common.COspec;
import com.ibm.dnp.jab.common.RemoteSecurityProviderIf;
import com.ibm.dnp.jab.common.RoleDefIf;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.services.AbstractCtxtService;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.SecurityFilter;
import com.ibm.dnq.security.SecurityServiceContext;
import com.ibm.dnq.security.SecurityUserSession;
import com.ibm.dnq.security.UserIdentity;
import com.ibm.dnq.security.cache.SecurityCache;
import com.ibm.dnq.util.MerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SecurityFilter
 */
public abstract class SecFilterBaseImpl
    extends AbstractCtxtService<SecurityServiceContext> implements SecurityFilter
{
  private final static String CLAZZ = SecFilterBaseImpl.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLAZZ);

  /**
   * Both are set only by the three-argument init and stay null until then; the getters below throw
   * IllegalStateException rather than return null.
   */
  private SecFactoryServiceImpl       securityFactory;
  private RemoteSecurityProviderIf    securityProvider;

  // DEFAULT constructor is called ...

  /**
   * Initialisation for service instances.
   * @param context
   * @param factory
   * @param provider
   * @throws LocException
   */
  public void init(SecurityServiceContext context, SecFactoryServiceImpl factory, RemoteSecurityProviderIf provider)
      throws LocException
  {
    // All arguments are checked before any field is assigned, so a null argument leaves the
    // service unchanged and super.init is not reached.
    if (context == null)
      throw new NullPointerException("SecurityServiceContext");
    if (factory == null)
      throw new NullPointerException("SecFactoryServiceImpl");
    if (provider == null)
      throw new NullPointerException("RemoteSecurityProviderIf");
    securityFactory = factory;
    securityProvider = provider;
    // Runs after both fields are set, so the service's collaborators are in place once the context
    // is installed.
    super.init(context);     // Invoke AbstractCtxtService
  }

  /**
   * Initialisation check.
   * @throws IllegalStateException if service is not correctly initialised
   */
  public void init() throws IllegalStateException
  {
    // Only verifies state and sets nothing; it throws if the three-argument init has not run
    // successfully.
    if (securityFactory == null)
      throw new IllegalStateException("SecFactoryServiceImpl is null");
    if (securityProvider == null)
      throw new IllegalStateException("RemoteSecurityProviderIf is null");
  }

  protected final SecFactoryServiceImpl getFactory()
  {
    if (securityFactory == null)
      throw new IllegalStateException("SecFactoryServiceImpl is null");
    return securityFactory;
  }

  protected final RemoteSecurityProviderIf getProvider()
  {
    if (securityProvider == null)
      throw new IllegalStateException("RemoteSecurityProviderIf is null");
    return securityProvider;
  }

  protected final SecurityUserSession getSession()
  {
    // The session returned here holds the security cache as an attribute, so cached rights live as
    // long as that session.
    return ((SecurityServiceContext)service_context).getUserSession(true);
  }

  public final UserIdentity getUserIdentity()
  {
    return ((SecurityServiceContext)service_context).getUserIdentity();
  }

  /**
   * The cache is found under SecurityCache.LOOKUP_KEY; with create false a missing cache comes
   * back as null, and with create true a new cache built with null limits (so its defaults apply)
   * is stored first. The cast fails with ClassCastException if another cache type sits under that
   * key.
   */
  @SuppressWarnings({ "deprecation", "unchecked" })
  protected final SecurityCache<OuRight, QueueRight> getSecurityCache(final boolean create)
  {
    //Do we have it?
    WbifnSecurityCacheImpl cache = (WbifnSecurityCacheImpl)getSession().getAttribute(SecurityCache.LOOKUP_KEY);
    //Nope, do we need it?
    if (cache == null && create)
    {
      //Yep, create it with the default settings
      cache = new WbifnSecurityCacheImpl(null);
      //Set it into the session
      getSession().setAttribute(SecurityCache.LOOKUP_KEY, cache);
    }
    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.logp(Level.FINE, CLAZZ, "getSecurityCache", String.valueOf(cache));
    return cache;
  }

  protected Set<OuRight> getRightsForOu(final OrgUnitMO ou)
      throws DnqSecurityException
  {
    final String METHOD = "getRightsForOu";
    LOGGER.entering(CLAZZ, METHOD, ou);

    final SecurityCache<OuRight, QueueRight> cache = getSecurityCache(true);

    // Null means not yet cached; an empty set is a cached answer and is returned without asking
    // the provider again.
    Set<OuRight> result = cache.fetchOuRights(ou);
    if (result == null)
    {
      final List<COspec> criteria = Collections.singletonList(new COspec("DnqEROURights", "*"));
      // putInCache is false, so the raw role list is not kept; only the derived rights set is
      // cached below.
      final List<? extends RoleDefIf> ouRoleList = getSecurityRoles(ou, criteria, false);
      // Attributes are read under one fixed key per org unit: the OU's name, type DnqEROURights,
      // name ALL.
      final COKey key = new COKey(ou.getID().getName(), "DnqEROURights", "ALL"); // Sources hold name of OU
      final java.util.EnumSet<OuRight> ouRightSet = EnumSet.noneOf(OuRight.class);
      for (final RoleDefIf role : ouRoleList)
      {
        final Map<String, String> attribs = role.getAttributes(key);
        if (attribs != null)
        {
          if (! attribs.isEmpty())
          {
            // A right is granted when any role has an attribute whose key equals the constant's
            // name; the value is ignored, so rights from all roles are unioned.
            for (final OuRight right : OuRight.values())
            {
              if (attribs.containsKey(right.name()))
                ouRightSet.add(right);
            }
          }
        }
      }
      // Read-only so callers cannot alter the set that the cache shares with later lookups.
      result = Collections.unmodifiableSet(ouRightSet);
      cache.cacheOuRights(ou, result);
    }

    LOGGER.exiting(CLAZZ, METHOD, result);
    return result;
  }

  protected Set<QueueRight> getRightsForQueue(final QueueMO queue)
      throws DnqSecurityException
  {
    final String METHOD = "getRightsForQueue";
    LOGGER.entering(CLAZZ, METHOD, queue);

    // Goes through the per-OU map so the provider is asked once per org unit, not once per queue;
    // a queue absent from the map gets an empty set.
    final Map<String, ? extends Set<QueueRight>> rights = getQueueRightsMap(queue.getOrgUnitMO());
    Set<QueueRight> result = rights.get(queue.getID().getName());
    if (result == null)
      result = Collections.emptySet();

    LOGGER.exiting(CLAZZ, METHOD, result);
    return result;
  }

  protected Map<String, ? extends Set<QueueRight>> getQueueRightsMap(final OrgUnitMO ou)
      throws DnqSecurityException
  {
    final String METHOD = "getQueueRightsMap";
    LOGGER.entering(CLAZZ, METHOD, ou);

    final SecurityCache<OuRight, QueueRight> cache = getSecurityCache(true);

    Map<String, ? extends Set<QueueRight>> rights = cache.fetchQueueRights(ou);
    if (rights == null)
    {
      final List<COspec> criteria = Collections.singletonList(new COspec(MerConfig.QueueCT.CT.denom(), "*"));
      final List<? extends RoleDefIf> roleList = getSecurityRoles(ou, criteria, false);
      final Map<String, EnumSet<QueueRight>> rightsMap = new HashMap<>(48, 2);
      for (final RoleDefIf role : roleList)
      {
        for (final COKey co : role.getCOKeys())
        {
          // Roles may also carry keys of other types; only keys of the queue type feed the map.
          if (! MerConfig.QueueCT.CT.denom().equals(co.getType()))
            continue;

          // The entry is created before attributes are checked, so a queue named by any role maps
          // to a set, possibly empty, rather than being absent.
          EnumSet<QueueRight> qr = rightsMap.get(co.getName());
          if (qr == null)
          {
            qr = EnumSet.noneOf(QueueRight.class);
            rightsMap.put(co.getName(), qr);
          }
          final Map<String, String> attribs = role.getAttributes(co);
          if (attribs != null)
          {
            if (! attribs.isEmpty())
            {
              // Only these three attribute keys become rights; any other attribute on the queue
              // key is ignored.
              if (attribs.containsKey(MerConfig.QueueCT.UseRight.denom()))
                qr.add(QueueRight.USE);
              if (attribs.containsKey(MerConfig.QueueCT.TmplAdminRight.denom()))
                qr.add(QueueRight.TEMPLATEADMIN);
              if (attribs.containsKey(MerConfig.QueueCT.ChangeLAddrRight.denom()))
                qr.add(QueueRight.CHANGELOCALADDR);
            }
          }
        }
      }

      // The copy has Set values, so each can be replaced by a read-only wrapper; setValue during
      // iteration is not a structural change, so no ConcurrentModificationException.
      final HashMap<String, Set<QueueRight>> rightsCopy = new HashMap<>(rightsMap);
      // Make each set of rights read-only ...
      for (final Map.Entry<String, Set<QueueRight>> entry : rightsCopy.entrySet())
      {
        entry.setValue(Collections.unmodifiableSet(entry.getValue()));
      }
      rights = Collections.unmodifiableMap(rightsCopy);
      cache.cacheQueueRights(ou, rights);
    }
    LOGGER.exiting(CLAZZ, METHOD, rights);
    return rights;
  }

  protected List<? extends RoleDefIf> getRolesForMessageRights(final QueueMO queue, final MessageDomainMO domain)
      throws DnqSecurityException
  {
    final String METHOD = "getRolesForMessageRights(queue,msgdom)";
    LOGGER.entering(CLAZZ, METHOD, new Object[]{ queue, domain });

    // The null checks come after the entry log, so a rejected call is still traced.
    if (queue == null)
      throw new NullPointerException("QueueMO");
    if (domain == null)
      throw new NullPointerException("MessageDomainMO");

    String mdname = domain.getID().getName();
    // A null or empty domain name becomes UNKNOWN before it is joined to the type; a domain named
    // X gives the type DnqERMessageRightsX.
    if (mdname == null || "".equals(mdname))
      mdname = "UNKNOWN";

    final List<COspec> criteria = Arrays.asList(
        new COspec("DnqERQueue", queue.getID().getName())
      , new COspec("DnqERMessageRights" + mdname, "ALL")
      , new COspec("DnqERLocalAddress", "*")
    );

    // Unlike the rights lookups, the raw role list is cached here, under a key built from the org
    // unit and these criteria.
    final List<? extends RoleDefIf> roleList = getSecurityRoles(queue.getOrgUnitMO(), criteria, true);

    LOGGER.exiting(CLAZZ, METHOD, roleList);
    return roleList;
  }

  protected List<? extends RoleDefIf> getRolesForLocalAddressRights(final QueueMO queue)
      throws DnqSecurityException
  {
    final String METHOD = "getRolesForLocalAddressRights";
    LOGGER.entering(CLAZZ, METHOD, queue);

    final List<COspec> criteria = Arrays.asList
                                  ( new COspec(MerConfig.QueueCT.CT.denom(), "*")
                                  , new COspec(MerConfig.LocalAddressCT.CT.denom(), "*")
                                  );
    // The criteria name no queue, so the same role list serves every queue in the org unit and is
    // then filtered for this queue.
    final List<? extends RoleDefIf> fullRoleList = getSecurityRoles(queue.getOrgUnitMO(), criteria, true);
    // Need to filter down by the relevant queue
    final String ou = queue.getOrgUnitMO().getID().getName();
    final COKey keyForQueue = new COKey(ou, MerConfig.QueueCT.CT.denom(), queue.getID().getName());

    final List<RoleDefIf> roleList = new ArrayList<>(fullRoleList.size());
    for (final RoleDefIf role : fullRoleList)
    {
      final Map<String, String> attribs = role.getAttributes(keyForQueue);
      if (attribs != null)
      {
        if (! attribs.isEmpty())
        {
          // A role is kept only if its attributes for this queue's key include the USE right's
          // name; the attribute value is not checked.
          if (attribs.containsKey(QueueRight.USE.name()))
            roleList.add(role);
        }
      }
    }

    LOGGER.exiting(CLAZZ, METHOD, roleList);
    return roleList;
  }

  private List<? extends RoleDefIf> getSecurityRoles(final OrgUnitMO  ou
                                                   , final Collection<? extends COspec> criteria
                                                   , final boolean putInCache)
                                                     throws DnqSecurityException
  {
    final String METHOD = "getSecurityRoles";
    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.entering(CLAZZ, METHOD, new Object[]{ ou, criteria, Boolean.valueOf(putInCache) });

    final SecurityCache<OuRight, QueueRight> cache = getSecurityCache(true);

    List<? extends RoleDefIf> roles;
    final String oun = ou.getID().getName();
    // Roles are cached under this key, so two calls with the same org unit and criteria share one
    // entry.
    final String key = cache.computeKey(ou, criteria);
    roles = cache.fetchSecurityRoles(key);
    if (roles == null)
    {
      // Reached only on a cache miss, so the identity is read only when the provider must be
      // called.
      final String user = getUserIdentity().getNameForBroker();
      try
      {
        // Call the broker and get back the list of (simple) RoleDefIf objects,
        roles = getProvider().getSecurityRoles(oun, user, criteria);
      }
      catch (final LocException e)
      {
        // Both failure paths log at CONFIG with the user and key, build a DnqSecurityException,
        // log it through LogUtil and throw it; a LocException adds the provider's user-response
        // code, any other runtime error gives only the org unit name.
        if (LOGGER.isLoggable(Level.CONFIG))
          LOGGER.logp(Level.CONFIG, CLAZZ, METHOD, "Failed to retrieve rights for user " + user + ", key " + key, e);
        final DnqSecurityException ex = wrapLocException(oun, e);
        LogUtil.log(LOGGER, CLAZZ, METHOD, ex);
        throw ex;
      }
      catch (final RuntimeException e)
      {
        if (LOGGER.isLoggable(Level.CONFIG))
          LOGGER.logp(Level.CONFIG, CLAZZ, METHOD, "Failed to retrieve rights for user " + user + ", key " + key, e);
        final DnqSecurityException ex = new DnqSecurityException(SecurityMessages.FAILED_TO_RETRIEVE_ACCESS_RIGHTS_INTERNAL_1, new Object[]{ oun }, e);
        LogUtil.log(LOGGER, CLAZZ, METHOD, ex);
        throw ex;
      }
      // With putInCache false a miss is fetched again on the next call; those callers cache their
      // derived rights instead.
      if (putInCache)
        cache.cacheSecurityRoles(key, roles);
    }

    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.exiting(CLAZZ, METHOD, roles);
    return roles;
  }

  private DnqSecurityException wrapLocException(final String ou, final LocException e)
  {
    // The user-response code of the provider's message becomes the second message argument, next
    // to the org unit name.
    final MessageConst mct = e.getMessageConst();
    final MessageCode mc = mct.getMessageCode(MessageConst.CodeType.USER_RSP);
    final DnqSecurityException exception = new DnqSecurityException
               ( SecurityMessages.FAILED_TO_RETRIEVE_ACCESS_RIGHTS_2
               , new Object[]{ ou, mc.getCode() }
               , e);
    return exception;
  }

  protected List<? extends RoleDefIf> getRolesForReports(final OrgUnitMO ou)
      throws DnqSecurityException
  {
    final String METHOD = "getRolesForReports";
    LOGGER.entering(CLAZZ, METHOD, ou);

    // Asks for all DniReport objects in the org unit, and the role list is cached.
    final List<COspec> criteria = Arrays.asList(new COspec("DniReport", "*"));
    final List<? extends RoleDefIf> roleList = getSecurityRoles(ou, criteria, true);

    LOGGER.exiting(CLAZZ, METHOD, roleList);
    return roleList;
  }

}
