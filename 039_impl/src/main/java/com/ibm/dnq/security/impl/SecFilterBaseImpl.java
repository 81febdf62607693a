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
import com.ibm.dnq.util.MerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract class to keep all common parts for an implementation of a SecurityFilterSPI.
 * Keeps a reference to the <code>SecFactoryServiceImpl</code>.
 */
public abstract class SecFilterBaseImpl extends AbstractCtxtService<SecurityServiceContext> implements SecurityFilter {

    // ===============================================================================
    // Private data.
    // ===============================================================================

    private static final String CLAZZ = SecFilterBaseImpl.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLAZZ);

    private SecFactoryServiceImpl securityFactory;
    private RemoteSecurityProviderIf securityProvider;
    private SecurityUserSession securitySession;
    
    // ===============================================================================
    // Interface methods.
    // ===============================================================================

    public void init(SecurityServiceContext context, SecFactoryServiceImpl factory, RemoteSecurityProviderIf provider) throws LocException {
    	// Validate params to avoid delayed NPEs.
    	if (context==null)
    		throw new NullPointerException("SecurityServiceContext");
    	// All three checks run before any field is assigned, so a rejected call leaves the filter
    	// unchanged.
    	if (factory==null)
    		throw new NullPointerException("SecFactoryServiceImpl");
    	if (provider==null)
    		throw new NullPointerException("RemoteSecurityProviderIf");
    	
        this.securityFactory = factory;
        this.securityProvider = provider;
        // Fields are set before super.init, so they stay set even if the base init throws.
        super.init(context);
    }

    /**
     * Checks only the two collaborators set by init(context, factory, provider); the context is
     * not checked.
     */
    public void init() throws IllegalStateException {
        // Validate that all of the services have been set.
        if ( securityFactory == null ) {
            throw new IllegalStateException("SecFactoryServiceImpl is null");
        }
        if ( securityProvider == null ) {
            throw new IllegalStateException("RemoteSecurityProviderIf is null");
        }
    }

    // ===============================================================================
    // Protected methods.
    // ===============================================================================

    final protected SecFactoryServiceImpl getFactory() {
        // Guards use before init(context, factory, provider).
        if ( securityFactory == null ) {
            throw new IllegalStateException("SecFactoryServiceImpl is null");
        }
        return securityFactory;
    }

    final protected RemoteSecurityProviderIf getProvider() {
        if ( securityProvider == null ) {
            throw new IllegalStateException("RemoteSecurityProviderIf is null");
        }
        return securityProvider;
    }

    final protected SecurityUserSession getSession() {
        return service_context.getUserSession(true);
    }

	@Override
	final public UserIdentity getUserIdentity() {
		return service_context.getUserIdentity();
	}

    /**
     * Get rights/authorities this filter defines for user for this organization
     * 
     * @param ou organization to query. 
     * @return rights granted for this organization and user.
     * @throws DnqSecurityException if the roles can't be retrieved.
     */
    protected EnumSet<OuRight> getRightsForOu(OrgUnitMO ou) throws DnqSecurityException {
        final String METHOD = "getRightsForOu";

        LOGGER.entering(CLAZZ, METHOD, ou);

        // Define filter to get ALL roles of type DnqEROURights.
        List<COspec> criteria = Collections.singletonList( new COspec("DnqEROURights", "*"));
        List<? extends RoleDefIf> ouRoleList = getSecurityRoles(ou, criteria);

        // Now scan result.
        COKey key = new COKey(ou.getID().getName(), "DnqEROURights", "ALL");
        EnumSet<OuRight> ouRightSet = EnumSet.noneOf(OuRight.class);
        for ( RoleDefIf role: ouRoleList) {
            // Check attributes.
            Map<String, String> attribs = role.getAttributes(key);
            if ( attribs == null || attribs.isEmpty() ) {
                continue;
            }
            // Collect all enabled rights.
            for ( OuRight right: OuRight.values()) {
                // Presence of the attribute name is enough; its value is ignored. Rights are
                // unioned over all roles, and an empty role list gives an empty set.
                if ( attribs.containsKey(right.name()) ) {
                    // Authority is enabled.
                    ouRightSet.add(right);
                }
            }
        }

        LOGGER.exiting(CLAZZ, METHOD, ouRightSet);
        return ouRightSet;
    }

    /**
     * Get rights for a queue.
     * 
     * @param queue queue to get rights for.
     * @return rights user has for queue.
     * @throws DnqSecurityException if the roles can't be retrieved.
     */
    protected EnumSet<QueueRight> getRightsForQueue(QueueMO queue) throws DnqSecurityException {
        final String METHOD = "getRightsForQueue";

        LOGGER.entering(CLAZZ, METHOD, queue);


        // Uses the same criteria as getRolesForQueueRights, so both share one cached entry per org
        // unit.
        List<? extends RoleDefIf> queuesRoleList = getRolesForQueueRights(queue.getOrgUnitMO());

        COKey key = new COKey(queue.getOrgUnitMO().getID().getName(), "DnqERQueue", queue.getID().getName());
        EnumSet<QueueRight> queueRightSet = EnumSet.noneOf(QueueRight.class);
        // Example: attributes {USE="0", OTHER="1"} add only USE. Names other than TEMPLATEADMIN
        // and USE are ignored, even if QueueRight has them.
        for ( RoleDefIf role: queuesRoleList) {
            // Check attributes.
            Map<String, String> attribs = role.getAttributes(key);
            if ( attribs == null || attribs.isEmpty() ) {
                continue;
            }
            // Collect all enabled rights.
            if ( attribs.containsKey(QueueRight.TEMPLATEADMIN.name()) ) {
                // Authority is enabled.
                queueRightSet.add(QueueRight.TEMPLATEADMIN);
            }
            if ( attribs.containsKey(QueueRight.USE.name()) ) {
                // Authority is enabled.
                queueRightSet.add(QueueRight.USE);
            }
        }

        LOGGER.exiting(CLAZZ, METHOD, queueRightSet);
        return queueRightSet;
    }

    /**
     * Get the roles granting rights on queues of an organization.
     * 
     * @param ou organization unit to query in
     * @return list of roles of type DnqERQueue
     * @throws DnqSecurityException if the roles can't be retrieved.
     */
    protected List<? extends RoleDefIf> getRolesForQueueRights(OrgUnitMO ou) throws DnqSecurityException {

        // Define filter to get ALL roles of type DnqERQueue.
        List<COspec> criteria = Collections.singletonList( new COspec("DnqERQueue", "*"));
        return getSecurityRoles(ou, criteria);
    }


    /**
     * Query for rights/authorities defined for message domain for queue for user.
     * @param ou organization unit to query in
     * @param domain message domain
     * @return list of roles that have access to these messages (everywhere)
     * @throws DnqSecurityException if the roles can't be retrieved.
     */
    protected List<? extends RoleDefIf> getRolesForMessagesRights(OrgUnitMO ou, MessageDomainMO domain) throws DnqSecurityException {
        final String METHOD = "getRolesForMessageRights";

        LOGGER.entering(CLAZZ, METHOD, new Object[] {ou, domain});

        // Define filter to query for queues and local addresses, too.
        String mdname = domain.getID().getName();
        // A null or empty name becomes "UNKNOWN", giving the type "DnqERMessageRightsUNKNOWN"
        // instead of the bare prefix.
        if ( mdname == null || "".equals(mdname)) {
            mdname = "UNKNOWN";
        }
        // computeKey follows list order, so these criteria must keep this order to hit the same
        // cache entry. With ou "OU1" and domain "D" the key is "OU1:{DnqERQueue:*
        // DnqERMessageRightsD:ALL DnqERLocalAddress:* }".
        List<COspec> criteria = Arrays.asList(
                new COspec("DnqERQueue", "*"),
                new COspec("DnqERMessageRights" + mdname, "ALL"),
                new COspec("DnqERLocalAddress", "*"));

        List<? extends RoleDefIf> roleList = getSecurityRoles(ou, criteria);
        LOGGER.exiting(CLAZZ, METHOD, roleList);
        return roleList;
    }

    /**
     * Query for rights/authorities defined for message domain for queue for user. 
     * 
     * @param queue queue to query for
     * @param domain message domain
     * @return list of roles that grant rights to these messages on this queue
     * @throws DnqSecurityException if the roles can't be retrieved.
     */
    protected List<? extends RoleDefIf> getRolesForMessagesRights(QueueMO queue, MessageDomainMO domain) throws DnqSecurityException {
        final String METHOD = "getRolesForMessageRights(queue,msgdom)";

        LOGGER.entering(CLAZZ, METHOD, new Object[] {queue, domain});

        // Validate paramters.
        if ( queue == null ) {
            // Checked explicitly because the ou overload dereferences its arguments without a
            // check.
            throw new NullPointerException("QueueMO");
        }
        if ( domain == null ) {
            throw new NullPointerException("MessageDomainMO");
        }

        // Get rights for all queues and domains.
        List<? extends RoleDefIf> fullRoleList = getRolesForMessagesRights(queue.getOrgUnitMO(), domain);

        // Remove all rights that refer to other queues or domain than the one given in parameters.
        String ouname = queue.getOrgUnitMO().getID().getName();
        String mdname = domain.getID().getName();
        if ( mdname == null || "".equals(mdname)) {
            mdname = "UNKNOWN";
        }
        String mctname = "DnqERMessageRights" + mdname;
        COKey keyForQueue = new COKey(ouname, MerConfig.QueueCT.CT.denom(), queue.getID().getName());
        COKey keyForDomain = new COKey(ouname, mctname, "ALL");
        // The result is copied into a new list so that the cached list stored in the session is
        // never modified.
        List<RoleDefIf> roleList = new ArrayList<RoleDefIf>(fullRoleList.size());
        for ( RoleDefIf role: fullRoleList ) {
            // A role is kept only if it holds both keys. A role granting this domain on another
            // queue, or this queue for another domain, is dropped.
            if ( role.getCOKeys().contains(keyForQueue) && role.getCOKeys().contains(keyForDomain) ) {
                // Role refers to rights for this queue and domain - use it.
                roleList.add(role);
            }
        }

        LOGGER.exiting(CLAZZ, METHOD, roleList);
        return roleList;
    }

    /**
     * Query for rights/authorities defined for local address for queue for user.
     * 
     * @param queue queue to query for
     * @return list of roles that have access to addresses on this queue
     * @throws DnqSecurityException if the roles can't be retrieved.
     */
    protected List<? extends RoleDefIf> getRolesForLocalAddressRights(QueueMO queue) throws DnqSecurityException {
        final String METHOD = "getRolesForLocalAddressRights";

        LOGGER.entering(CLAZZ, METHOD, queue);

        // Define filter to query for queues and local addresses, too.
        List<COspec> criteria = Arrays.asList(
                new COspec(MerConfig.QueueCT.CT.denom(), "*"),
                new COspec(MerConfig.LocalAddressCT.CT.denom(), "*"));

        List<? extends RoleDefIf> fullRoleList = getSecurityRoles(queue.getOrgUnitMO(), criteria);

        // Remove all rights that refer to other queues than the one given in parameters.
        String ou = queue.getOrgUnitMO().getID().getName();
        COKey keyForQueue = new COKey(ou, MerConfig.QueueCT.CT.denom(), queue.getID().getName());
        List<RoleDefIf> roleList = new ArrayList<RoleDefIf>(fullRoleList.size());
        for ( RoleDefIf role: fullRoleList ) {
        	// A role with USE authority on the queue allows access to all local addresses of that queue. 
        	Map<String, String> attribs = role.getAttributes(keyForQueue);
        	// Only USE on the queue key counts: TEMPLATEADMIN alone does not qualify, and local
        	// address keys are not inspected.
        	if(attribs != null && !attribs.isEmpty() && attribs.containsKey(QueueRight.USE.name())) {
        		roleList.add(role);
        	}
        }

        LOGGER.exiting(CLAZZ, METHOD, roleList);
        return roleList;
    }

    /* ================================================
     * Private methods. 
     * ================================================ */

    /**
     * Help routine to compute key from criteria. This is used to cache different results.
     * 
     * @param ou organization unit, may be null
     * @param criteria query criteria, may be null
     * @return cache key
     */
    private String computeKey(OrgUnitMO ou, Collection<? extends COspec> criteria) {
        StringBuilder sb = new StringBuilder(300);
        if ( ou != null ) {
            sb.append(ou.getID().getName());
        } else {
            // getSecurityRoles dereferences ou before calling here, so from that caller this
            // branch is never taken.
            sb.append('*');
        }
        sb.append(':');
        if ( criteria != null && !criteria.isEmpty()) {
            sb.append('{');
            for ( COspec co: criteria) {
                // Every criterion ends with a space. [DniReport:*] in "OU1" gives
                // "OU1:{DniReport:* }"; null or empty criteria give "OU1:{}".
                sb.append(co.getType()).append(':').append(co.getName()).append(' ');
            }
            sb.append('}');
        } else {
            sb.append("{}");
        }
        String result = sb.toString();
        if ( LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLAZZ, "computeKey", result);
        }
        return result;
    }

    /**
     * Really do the call to the security provider.
     * Caches data in user session.
     * 
     * @param ou organization unit.
     * @param criteria query criteria
     * @return list of RoleDefIf
     */
    private List<? extends RoleDefIf> getSecurityRoles(OrgUnitMO ou, Collection<? extends COspec> criteria) throws DnqSecurityException {
        final String METHOD = "getSecurityRoles";

        if ( LOGGER.isLoggable(Level.FINE)) {
            LOGGER.entering(CLAZZ, METHOD, new Object[] {ou, criteria});
        }

        String oun = ou.getID().getName();
        // Compute key and look up cached list in session.
        final String key = computeKey(ou, criteria);
        // Session cache keyed only by computeKey (ou name plus criteria). Nothing in this class
        // removes an entry, so rights changed later are not seen by a session that has already
        // cached them.
        List<? extends RoleDefIf> roles = (List<? extends RoleDefIf>)getSession().getAttribute(key);
        if ( roles == null ) {
            // The user name is not part of the cache key, so the cache relies on each session
            // belonging to one user.
            String user = getUserIdentity().getNameForBroker();
            try {
                // Failures leave without reaching setAttribute, so an error is never cached and
                // the next call asks the provider again. A null result also reads as a miss next
                // time.
                roles = getProvider().getSecurityRoles(oun, user, criteria);
            } catch ( LocException e ) {
                if ( LOGGER.isLoggable(Level.CONFIG)) {
                    LOGGER.logp(Level.CONFIG, CLAZZ, METHOD, "Failed to retrieve rights for user "+user+", key "+key, e);
                }
                // A LocException maps to the two-parameter message (ou, user response code); any
                // RuntimeException maps below to the one-parameter internal message. Both are
                // logged and then thrown.
                DnqSecurityException ex = wrapLocException(oun, e);
                LogUtil.log(LOGGER, CLAZZ, METHOD, ex);
                throw ex;
            } catch ( RuntimeException e) {
                if ( LOGGER.isLoggable(Level.CONFIG)) {
                    LOGGER.logp(Level.CONFIG, CLAZZ, METHOD, "Failed to retrieve rights for user "+user+", key "+key, e);
                }
                DnqSecurityException ex = new DnqSecurityException(SecurityMessages.FAILED_TO_RETRIEVE_ACCESS_RIGHTS_INTERNAL_1, new Object[] {oun}, e);
                LogUtil.log(LOGGER, CLAZZ, METHOD, ex);
                throw ex;
            }
            // Store new roles in session. 
            getSession().setAttribute(key, roles);
        }

        if ( LOGGER.isLoggable(Level.FINE)) {
            LOGGER.exiting(CLAZZ, METHOD, roles);
        }
        return roles;
    }

    /**
     * Wrap LocException to DnqSecurityException.
     * 
     * @param ou name of organization unit
     * @param e exception to wrap
     * @return DnqSecurityException to throw.
     */
    private DnqSecurityException wrapLocException(String ou, LocException e) {
        // Pass the user response code of the original error into the message.
        MessageConst mct = e.getMessageConst();
        // If getMessageConst or getMessageCode returns null, a NullPointerException escapes in
        // place of the DnqSecurityException.
        MessageCode mc = mct.getMessageCode(MessageConst.CodeType.USER_RSP);
        DnqSecurityException exception = new DnqSecurityException(SecurityMessages.FAILED_TO_RETRIEVE_ACCESS_RIGHTS_2, new Object[]{ou, mc.getCode()}, e);
        return exception;
    }

    /**
     * Get rights for reports in an organization. These rights aren't specific for a single
     * report instance, but rather the rights to do actions on reports in general (e.g. creation).
     * 
     * @param ou org unit to get rights for.
     * @return list of roles that have access to reports
     * @throws DnqSecurityException if the roles can't be retrieved.
     */
	protected List<? extends RoleDefIf> getRolesForReports(OrgUnitMO ou) throws DnqSecurityException {
        final String METHOD = "getRolesForReports";

        LOGGER.entering(CLAZZ, METHOD, ou);

        // Define filter to get all reports rights.
        List<COspec> criteria = Arrays.asList(
                new COspec("DniReport", "*"));
        List<? extends RoleDefIf> roleList = getSecurityRoles(ou, criteria);

        LOGGER.exiting(CLAZZ, METHOD, roleList);
        return roleList;
	}

}
