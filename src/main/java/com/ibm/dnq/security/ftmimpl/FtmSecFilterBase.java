package com.ibm.dnq.security.ftmimpl;

import com.ibm.dnp.jab.common.COKey;
import com.ibm.dnp.jab.common.COspec;
import com.ibm.dnp.jab.common.RemoteSecurityProviderIf;
import com.ibm.dnp.jab.common.RoleDefIf;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.services.AbstractCtxtService;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.SecurityFilter;
import com.ibm.dnq.security.SecurityServiceContext;
import com.ibm.dnq.security.SecurityUserSession;
import com.ibm.dnq.security.UserIdentity;
import com.ibm.dnq.security.cache.SecurityCache;
import com.ibm.dnq.security.impl.SecurityMessages;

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
 * Base class for all security filters. 
 *
 */
public abstract class FtmSecFilterBase extends AbstractCtxtService<SecurityServiceContext> implements SecurityFilter {

    //== CLASS ==========================================

    private static final String CLS = FtmSecFilterBase.class.getName() ;    
    private static final Logger LOGGER = Logger.getLogger( CLS) ;

    //== INSTANCE =======================================

    protected FtmSecFactorySvcImpl securityFactory ;
    protected RemoteSecurityProviderIf securityProvider ;

    //== SERVICE CONTRACT ===============================

    public FtmSecFilterBase() { }

    public void init( SecurityServiceContext context, FtmSecFactorySvcImpl factory, RemoteSecurityProviderIf provider) throws LocException {
        // All three are required. The no-arg init throws IllegalStateException unless this method
        // has already set the factory and provider.
        if ( context == null) throw new NullPointerException( "SecurityServiceContext") ;
        if ( factory == null) throw new NullPointerException( "FtmSecFactorySvcImpl") ;
        if ( provider == null) throw new NullPointerException( "RemoteSecurityProviderIf") ;
        securityFactory = factory ;
        securityProvider = provider ;
        super.init( context) ;
    }
    
    public void init() throws IllegalStateException {
        if ( securityFactory == null) throw new IllegalStateException( "FtmSecFactorySvcImpl is null") ;
        if ( securityProvider == null) throw new IllegalStateException( "RemoteSecurityProviderIf is null") ;
    }


    //===================================================

    /** Retrieves the current {@link SecurityUserSession}. */ 
    protected final SecurityUserSession getSession() {
        return ( (SecurityServiceContext)service_context).getUserSession( true) ;
    }

    /**
     * Retrieves the user's identity from the service context.
     * @return the user's id to use in all calls to the security provider service
     */
    public final UserIdentity getUserIdentity() { return  ( (SecurityServiceContext)service_context).getUserIdentity() ; }


    //===================================================

    /**
     * Retrieve user's OU rights.<br>
     * Uses cached data, else fetch them and store into cache. 
     * @return all rights user is granted to over the organizational unit
     * @throws LocException if communication failed to retrieve rights
     */
    protected Set<Perm.Party> getPartyRights( OrgUnitMO ou) throws LocException {
        final String MTH = "getPartyRights" ;
        LOGGER.entering( CLS, MTH) ;
        // The cache lives in the user session, so derived rights are shared by all filters of that
        // session.
        SecurityCache<Perm.Party, Perm.Queue> cache = getSecurityCache( true) ;
        Set<Perm.Party> result = cache.fetchOuRights( ou) ;
        if ( result == null) {
            List<COspec> criteria = Collections.singletonList( new COspec( "MER", "Action")) ;
            List<? extends RoleDefIf> roles = getSecurityRoles( ou, criteria, false) ;
            // The key uses the same "MER"/"Action" pair as the criteria, and only attributes under
            // it are read.
            COKey key = new COKey( ou.getID().getName(), "MER", "Action") ;
            EnumSet<Perm.Party> rights = EnumSet.noneOf( Perm.Party.class) ;
            for( RoleDefIf role : roles) {
                Map<String, String> attribs = role.getAttributes( key) ;
                if ( attribs != null && ! attribs.isEmpty()) {
                    for( Perm.Party right : Perm.Party.values()) {
                        // A right is granted when its denom appears as an attribute key, whatever
                        // the value. Rights from all roles are merged.
                        if ( attribs.containsKey( right.denom())) rights.add( right) ; 
                    }
                }
            }
            // The cached set is shared across calls, so it is made read-only.
            result = Collections.unmodifiableSet( rights) ;
            cache.cacheOuRights( ou, result) ;
        }
        LOGGER.exiting( CLS, MTH, result) ;
        return result ;
    }

    /**
     * Retrieve user's queue specific rights.<br>
     * Uses cached data, else fetch them and store into cache. 
     * @param queue target QueueMO
     * @return (empty if no explicit rights OVER THAT QUEUE) queue rights
     * @throws LocException if communication failed to retrieve rights
     */
    protected Set<Perm.Queue> getQueueRights( QueueMO queue) throws LocException {
        final String MTH = "getQueueRights" ;
        LOGGER.entering( CLS, MTH) ;
        Map<String, ? extends Set<Perm.Queue>> rights = getQueueRightsMap( queue.getOrgUnitMO()) ;
        Set<Perm.Queue> result = rights.get( queue.getID().getName()) ;
        // A queue with no entry yields an empty set, never null. Callers treat that as no rights.
        if ( result == null) result = Collections.emptySet() ;
        LOGGER.exiting( CLS, MTH, result) ;
        return result ;
    }

    /**
     * Retrieve user's queue specific rights.<br>
     * Uses cached data, else fetch them and store into cache. 
     * @param ou target organizational unit
     * @return queues rights map (queue name to queue rights)
     * @throws LocException if communication failed to retrieve rights
     */
    protected Map<String, ? extends Set<Perm.Queue>> getQueueRightsMap( OrgUnitMO ou) throws LocException {
        final String MTH = "getQueueRightsMap" ;
        LOGGER.entering( CLS, MTH, ou) ;
        SecurityCache<Perm.Party, Perm.Queue> cache = getSecurityCache( true) ;
        Map<String, ? extends Set<Perm.Queue>> qrm = cache.fetchQueueRights( ou) ;
        if ( qrm == null) {
            final String ct = "MER_QUEUE" ;
            List<COspec> criteria = Collections.singletonList( new COspec( ct, "*")) ;
            List<? extends RoleDefIf> roleList = getSecurityRoles( ou, criteria, false) ;
            // Load factor 2.0 accepts longer bucket chains in exchange for fewer resizes.
            Map<String, EnumSet<Perm.Queue>> rightsMap = new HashMap<String, EnumSet<Perm.Queue>>( 48, 2.0F) ;
            for( RoleDefIf role : roleList) {
                for( COKey co : role.getCOKeys()) {
                    // The provider may return keys of other types, and those must not become queue
                    // entries.
                    if ( ! ct.equals( co.getType())) continue ; //we may have receive some extras!
                    EnumSet<Perm.Queue> rights = rightsMap.get( co.getName()) ;
                    // Any queue named in a role gets an entry, even with no known rights, so it
                    // maps to an empty set.
                    if ( rights == null) {
                        rights = EnumSet.noneOf( Perm.Queue.class) ;
                        rightsMap.put( co.getName(), rights) ;
                    }
                    Map<String, String> attribs = role.getAttributes( co) ;
                    if ( attribs != null && ! attribs.isEmpty()) {
                        for( Perm.Queue right : Perm.Queue.values()) {
                            if ( attribs.containsKey( right.denom())) rights.add( right) ; 
                        } // For
                    }
                } // For
            }
            // The copy lets each value be wrapped read-only. setValue during iteration is not a
            // structural change.
            HashMap<String, Set<Perm.Queue>> rightsCopy = new HashMap<String, Set<Perm.Queue>>( rightsMap) ;
            for(  Map.Entry<String, Set<Perm.Queue>> entry : rightsCopy.entrySet()) {
                entry.setValue( Collections.unmodifiableSet( entry.getValue())) ;
            }
            // Both the map and its sets are read-only before being shared through the cache.
            qrm = Collections.unmodifiableMap( rightsCopy) ;
            cache.cacheQueueRights( ou, qrm) ;
        }
        LOGGER.exiting( CLS, MTH, qrm) ;
        return qrm ;
    }

    //=======================================================================

    /**
     * Retrieves user's security cache (if any).<br>
     * @param create use true to ensure creation of a cache is non-existent
     * @return user's security cache, or null if non-existent
     */
    protected final SecurityCache<Perm.Party, Perm.Queue> getSecurityCache( boolean create) {
        // The session attribute is expected to be an FtmSecurityCacheImpl. Any other type throws
        // ClassCastException.
        FtmSecurityCacheImpl cache = (FtmSecurityCacheImpl)getSession().getAttribute( SecurityCache.LOOKUP_KEY) ;
        // With create false, this may return null.
        if ( cache == null && create) {
            cache = new FtmSecurityCacheImpl( null) ;
            getSession().setAttribute( SecurityCache.LOOKUP_KEY, cache) ;
        }
        if ( LOGGER.isLoggable( Level.FINER)) LOGGER.logp( Level.FINE, CLS, "getSecurityCache", String.valueOf( cache)) ;
        return cache ;
    }
    
    //===================================================

    /**
     * Invoke the security provider service to retrieve, from the source repository, the access rights
     * of the given user within some organizational unit.<br>
     * Uses cached data, else fetch them and store into cache. 
     * @param ou target organizational unit
     * @param criteria set of CO specifications
     * @return user's security roles
     * @throws LocException if operation fails
     */
    private List<? extends RoleDefIf> getSecurityRoles( final OrgUnitMO ou, Collection<? extends COspec> criteria, boolean putInCache ) throws LocException {
        final String MTH = "getSecurityRoles" ;
        if ( LOGGER.isLoggable(Level.FINER)) LOGGER.entering( CLS, MTH, new Object[] { ou, criteria, putInCache }) ;
        SecurityCache<Perm.Party, Perm.Queue> cache = getSecurityCache( true) ;
        String oun = ou.getID().getName() ;
        // Roles are keyed by OU and criteria, so different criteria on one OU do not collide.
        String key = cache.computeKey( ou, criteria) ;
        List<? extends RoleDefIf> roles = cache.fetchSecurityRoles( key) ;
        if ( roles == null) {
            String user = getUserIdentity().getNameForBroker() ;
            if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp( Level.FINE, CLS, MTH, "fetching rights for user " + user + ", key " + key) ;
            try {
                roles = securityProvider.getSecurityRoles( oun, user, criteria ) ;
            }
            catch( RuntimeException e) {
                if ( LOGGER.isLoggable( Level.CONFIG)) LOGGER.logp( Level.CONFIG, CLS, MTH, "Failed to retrieve rights for user " + user+", key "+key, e) ;
                final DnqSecurityException ex = new DnqSecurityException( SecurityMessages.FAILED_TO_RETRIEVE_ACCESS_RIGHTS_INTERNAL_1, new Object[] { oun}, e) ;
                LogUtil.log( LOGGER, CLS, MTH, ex) ;
                throw ex ;
            }
            // The shown callers pass false, so roles are not cached here. Those callers cache the
            // rights they derive instead.
            if ( putInCache) cache.cacheSecurityRoles( key, roles) ;
        }
        if ( LOGGER.isLoggable(Level.FINER)) LOGGER.exiting( CLS, MTH, roles) ;
        return roles ;
    }
}
