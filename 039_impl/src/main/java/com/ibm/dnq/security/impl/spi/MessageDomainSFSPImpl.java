/*
 * Filters a collection of message domains in place for one target queue, removing each domain for
 * which none of the requested actions is allowed. filterMessageDomains throws on null arguments,
 * returns on empty input, clears everything when neither VIEW nor USE is requested, and passes
 * everything when VIEW is requested and the queue's OU grants VIEW. Otherwise it asks
 * isAllowedActionForDomain per domain and action. That method admits template administrators of
 * CREATE-purpose TEMPLATE queues and otherwise defers to hasPermissionOnMessageDomain, which needs
 * one role holding both USE on the queue and attributes on the domain's message-rights key. The
 * queue given at construction is the only shared state.
 */
package com.ibm.dnq.security.impl.spi;

import com.ibm.dnp.jab.common.COKey;
import com.ibm.dnp.jab.common.RoleDefIf;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.impl.OuRight;
import com.ibm.dnq.security.impl.QueueRight;
import com.ibm.dnq.security.impl.SecFilterBaseImpl;
import com.ibm.dnq.security.spi.MessageDomainSFSPI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default implementation of the message domain security filter SPI.
 *
*/
public class MessageDomainSFSPImpl extends SecFilterBaseImpl implements MessageDomainSFSPI {
    private static final String CLAZZ = MessageDomainSFSPImpl.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLAZZ);
    
    private final QueueMO queue;
    
    /**
     * Creates a new message domain security filter for the given queue.
     * @param queue Target queue for authorization checks.
     */
    public MessageDomainSFSPImpl(final QueueMO queue) {
        this.queue = queue;
    }

    /**
     * Identify Message Domain Managed Objects which are accessible based on the current subject and the {@link Action
     * input actions}.
     * 
     * @param domains the list of message domain MOs in scope.
     * @param actions the actions being requested by the current subject.
     * @throws DnqSecurityException if an internal error occurred while managing the security checks.
     * @throws NullPointerException if any parameter is {@code null}.
     */
    public void filterMessageDomains(final Collection<? extends MessageDomainMO> domains, final EnumSet<Action> actions)
            throws DnqSecurityException {
    	final String METHOD = "filterMessageDomains";
        LOGGER.entering(CLAZZ, METHOD, new Object[] { domains, actions });
        if (domains == null) throw new NullPointerException("Collection of MessageDomainMO");
        if (actions == null) throw new NullPointerException("EnumSet of security.Action");
        
        if (domains.isEmpty()) return;  // nothing to do

        // A request with neither VIEW nor USE can never pass the checks below, so all domains are
        // removed; the collection must support clear().
        if (!actions.contains(Action.VIEW) && !actions.contains(Action.USE)) { // no supported right
            domains.clear();
            if (LOGGER.isLoggable(Level.FINE))
            	LOGGER.exiting(CLAZZ, METHOD, "no supported action, removed all domains");
            return;
        }
        
        // The OU-wide shortcut applies only when VIEW is requested; with USE alone each domain is
        // still checked.
        if (actions.contains(Action.VIEW)) {
        	final EnumSet<OuRight> ouRightSet = getRightsForOu(queue.getOrgUnitMO());
	    	if ( ouRightSet.contains(OuRight.VIEW) ) {
	            if (LOGGER.isLoggable(Level.FINE))
	            	LOGGER.exiting(CLAZZ, METHOD, "OU-wide VIEW right, all domains pass");
                return;       	
	    	}
        }
        
        // Rejected domains are collected first and removed after the loop, because removing while
        // for-each walks the collection would typically raise ConcurrentModificationException.
        final List<MessageDomainMO> domainsToBeRemoved = new ArrayList<>();
        for (final MessageDomainMO domain : domains) {
        	boolean isAllowed = false;
        	final Iterator<Action> iter = actions.iterator();
        	// The first allowed action keeps the domain, so requested actions act as alternatives
        	// rather than all being required.
        	while (!isAllowed && iter.hasNext()) {
        		final Action action = iter.next();
        		isAllowed = isAllowedActionForDomain(domain, action);
        	}
        	
        	if (!isAllowed) { // none of the requested actions is allowed
        		domainsToBeRemoved.add(domain);    
        	}
        }
    	LOGGER.logp(Level.FINER, CLAZZ, METHOD, "Domains to be removed [{0}]", domainsToBeRemoved);

        for (MessageDomainMO domain : domainsToBeRemoved) {
    		domains.remove(domain); 		
    	}
        LOGGER.logp(Level.FINE, CLAZZ, METHOD, "Accessible domains [{0}]", domains);
        LOGGER.exiting(CLAZZ, METHOD);
    }


	/**
	 * Decides one action for one domain; only VIEW and USE can yield true.
	 */
	private boolean isAllowedActionForDomain(final MessageDomainMO domain, 
    		final Action action) throws DnqSecurityException {
    	final String METHOD = "isAllowedActionForDomain";
		LOGGER.entering(CLAZZ, METHOD, new Object[] { domain, action });
        boolean isAllowed = false;  // assume false
        
        switch (action) {
        case VIEW:
            // For VIEW, template administrators of a CREATE-purpose TEMPLATE queue see every
            // domain; otherwise roles are looked up by the queue's OU and this domain.
            if ( QueuePurpose.CREATE.equals(queue.getID().getPurpose()) &&
               	 QueueType.TEMPLATE.equals(queue.getID().getType()) ) {
        		final EnumSet<QueueRight> queueRightSet = getRightsForQueue(queue);
    	    	isAllowed = queueRightSet.contains(QueueRight.TEMPLATEADMIN);
            }
            if (!isAllowed) {
            	List<? extends RoleDefIf> roleList = getRolesForMessagesRights(queue.getOrgUnitMO(), domain);
            	isAllowed = hasPermissionOnMessageDomain(domain, roleList);
            }
        	break;
        case USE:
            // USE is only granted on CREATE-purpose queues: TEMPLATE queues need TEMPLATEADMIN,
            // MAIN queues need a matching role, and other types stay false.
            if ( QueuePurpose.CREATE.equals(queue.getID().getPurpose()) ) {
            	if ( QueueType.TEMPLATE.equals(queue.getID().getType()) ) {
	            	final EnumSet<QueueRight> queueRightSet = getRightsForQueue(queue);
	    	    	isAllowed = queueRightSet.contains(QueueRight.TEMPLATEADMIN);
            	}
            	else if (QueueType.MAIN.equals(queue.getID().getType())) {
                	List<? extends RoleDefIf> roleList = getRolesForMessagesRights(queue.getOrgUnitMO(), domain);
                	isAllowed = hasPermissionOnMessageDomain(domain, roleList);
            	}
            }
        	break;
     	default:
            isAllowed = false;
            break;
        } // end switch

        LOGGER.exiting(CLAZZ, METHOD, isAllowed);
        return isAllowed;       
	}

    
    /**
     * Returns true only when a single role holds both a USE attribute on the queue key and any
     * attributes on the domain key; an empty role list gives false.
     */
    private boolean hasPermissionOnMessageDomain(final MessageDomainMO domain, List<? extends RoleDefIf> roleList) {
    	final String METHOD = "hasPermissionOnDomain";
		LOGGER.entering(CLAZZ, METHOD, new Object[] { domain, roleList });
 
		final String ou = queue.getOrgUnitMO().getID().getName();
        // COKey for checking right on target queue
    	final COKey keyForQueue = new COKey(ou,
                                    "DnqERQueue",
				                    queue.getID().getName());
    	String mdname = domain.getID().getName();
    	// Null or empty domain names map to UNKNOWN, so all such domains share one key and one
    	// outcome.
    	if ( (mdname == null) || "".equals(mdname) ) {
    		mdname = "UNKNOWN";
    	}
        // The domain name is folded into the key type with ALL as name; for example, domain ORDERS
        // in OU EU gives COKey(EU, DnqERMessageRightsORDERS, ALL).
        final COKey keyForDomain =
                new COKey(ou, "DnqERMessageRights" + mdname, "ALL");

        boolean hasPermission = false;
    	for (RoleDefIf role : roleList) {
    		boolean hasRightForQueue = false;
    		Map<String,String> attribs = role.getAttributes(keyForQueue);
        	// Roles without attributes on the queue key cannot grant anything and are skipped.
        	if (attribs == null || attribs.isEmpty()) continue;
        	// check if USE permission on Queue
        	if (attribs.containsKey(QueueRight.USE.name())) {
        		hasRightForQueue = true;        	
	       	}
        	if (!hasRightForQueue) continue;
        	
    		boolean hasRightForDomain = false;
        	// Any non-null attribute map on the domain key counts as a domain right, even an empty
        	// one; no particular attribute is required.
        	attribs = role.getAttributes(keyForDomain);  // get attributes for passed in
        	if (attribs != null) {
        		hasRightForDomain = true;        	
	       	} 
        	
        	if (hasRightForDomain && hasRightForQueue) {
        		hasPermission = true;        	
        		// The first role meeting both conditions ends the search; USE on the queue in one
        		// role and the domain key in another does not combine into permission.
        		break;
        	}
        	
		} //endfor loop through roles        
		LOGGER.exiting(CLAZZ, METHOD, hasPermission);
		return hasPermission;
	}                

}
