/*
 * Filters collections of message addresses in place for one target queue, removing those the
 * current subject may neither view nor use. Both filterAddresses entry points start the same way:
 * null arguments throw, an empty collection returns, a request without VIEW or USE clears
 * everything, and a requested VIEW passes everything when the queue's OU grants VIEW. The general
 * variant then asks isAllowedActionForAddress per address and action, which relies on
 * hasPermissionOnLocalAddress to match role COKeys against the address string. The local-address
 * variant applies queue rights once and then matches each address against roles directly. The
 * queue given at construction is the only shared state.
 */
package com.ibm.dnq.security.impl.spi;

import com.ibm.dnp.jab.common.COKey;
import com.ibm.dnp.jab.common.RoleDefIf;
import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageAddressMO;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.MessageAddressSecFilter.LocalAddressMOl;
import com.ibm.dnq.security.impl.OuRight;
import com.ibm.dnq.security.impl.QueueRight;
import com.ibm.dnq.security.impl.SecFilterBaseImpl;
import com.ibm.dnq.security.spi.MessageAddressSFSPI;
import com.ibm.dnq.util.MerConfig.LocalAddressCT;
import com.ibm.dnq.util.MerConfig.QueueCT;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default implementation of the message address security filter SPI.
 *
*/
public class MessageAddressSFSPImpl extends SecFilterBaseImpl implements MessageAddressSFSPI {
    private static final String CLAZZ = MessageAddressSFSPImpl.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLAZZ);
    
    /**
     * Use this instance of target queue for authorization check.
     */
    protected final QueueMO queue;
    
    /**
     * Creates a new message address security filter for the given queue.
     *
     * @param queue Target queue for authorization checks.
     */
    public MessageAddressSFSPImpl(final QueueMO queue) {
        // The queue is stored without a null check, so a null queue only surfaces as an exception
        // once a filtering call reaches a rights check.
        this.queue = queue;
    }
            
    /**
     * {@inheritDoc}
     *
     * This default implementation filters sender addresses by the rights on the target queue.
     */
    public void filterAddresses(final Collection<? extends MessageAddressMO> addresses,
            final MessageDomainMO domain, final EnumSet<Action> actions) throws DnqSecurityException {
    	final String METHOD = "filterAddresses(,msgdom,)";
       LOGGER.entering(CLAZZ, METHOD, new Object[] { addresses, domain, actions });
        // Null checks run before the empty check, so a null argument throws even when there would
        // be nothing to filter.
        if (addresses == null) throw new NullPointerException("Collection of MessageAddressMO");
        if (domain == null) throw new NullPointerException("MessageDomainMO");
        if (actions == null) throw new NullPointerException("EnumSet of security.Action");

        if (addresses.isEmpty()) return;  // nothing to do
        
        // A request with neither VIEW nor USE can never pass the checks below, so every address is
        // removed; the collection must therefore support clear().
        if (!actions.contains(Action.VIEW) && !actions.contains(Action.USE)) { // no supported right
            addresses.clear();
            if (LOGGER.isLoggable(Level.FINE))
            	LOGGER.exiting(CLAZZ, METHOD, "no supported action, removed all addresses");
            return;
        }
        
        // The OU-wide shortcut applies only when VIEW is requested; with USE alone the per-address
        // checks still run even if the OU grants VIEW.
        if (actions.contains(Action.VIEW)) {
        	final EnumSet<OuRight> ouRightSet = getRightsForOu(queue.getOrgUnitMO());
	    	if ( ouRightSet.contains(OuRight.VIEW) ) {
	            if (LOGGER.isLoggable(Level.FINE))
	            	LOGGER.exiting(CLAZZ, METHOD, "OU-wide VIEW right, all addresses pass");
                return;       	
	    	}
        }
        
        // look for any address for which none of the requested actions is allowed
        final List<MessageAddressMO> addrToBeRemoved = new ArrayList<>();
        // Rejected addresses are only collected here and removed afterwards, because removing from
        // the collection while for-each walks it would typically raise
        // ConcurrentModificationException.
        for (final MessageAddressMO address : addresses) {
	       	boolean isAllowed = false;
	    	final Iterator<Action> iter = actions.iterator();
	    	// Requested actions act as alternatives: the loop stops at the first allowed one, so
	    	// with VIEW and USE requested, an address passing only the USE check is kept.
	    	while (!isAllowed && iter.hasNext()) {
	        	final Action action = iter.next();
	        	isAllowed = isAllowedActionForAddress(address, action);
	        }
        	
	    	if (!isAllowed) { // none of the requested actions is allowed
	    		addrToBeRemoved.add(address);    
	    	}
        }
       	LOGGER.logp(Level.FINER, CLAZZ, METHOD, "Addresses to be removed [{0}]", addrToBeRemoved);

    	// Removal relies on the addresses' equals, and Collection.remove drops one matching
    	// element per call, so each listed duplicate removes one occurrence.
    	for (MessageAddressMO address : addrToBeRemoved) {
    		addresses.remove(address); 		
    	}
        LOGGER.logp(Level.FINE, CLAZZ, METHOD, "Accessible addresses [{0}]", addresses);
        LOGGER.exiting(CLAZZ, METHOD);
    }    

    
    /**
     * Decides one action for one address; only VIEW and USE can yield true, and any other action
     * returns false.
     */
    private boolean isAllowedActionForAddress(final MessageAddressMO address, 
    		final Action action) throws DnqSecurityException {
    	final String METHOD = "isAllowedActionForAddress";
		LOGGER.entering(CLAZZ, METHOD, new Object[] { address, action });
        boolean isAllowed = false;  // assume false
  
        // Role lookups use the address's own message domain, not the domain argument of
        // filterAddresses, which is only null-checked and logged.
        final MessageDomainMO domain = address.getMessageDomainMO();
        
        switch (action) {
        case VIEW:
            // For VIEW, template administrators of a CREATE-purpose TEMPLATE queue see every
            // address; otherwise the address must match a role that getRolesForMessagesRights
            // returns for the queue itself.
            if ( QueuePurpose.CREATE.equals(queue.getID().getPurpose()) &&
        		 QueueType.TEMPLATE.equals(queue.getID().getType()) ) {
	        	final EnumSet<QueueRight> queueRightSet = getRightsForQueue(queue);
	    	    isAllowed = queueRightSet.contains(QueueRight.TEMPLATEADMIN);
            }
	        if (!isAllowed) {
	        	List<? extends RoleDefIf> roleList = getRolesForMessagesRights(queue, domain);
	        	isAllowed = hasPermissionOnLocalAddress(address, roleList);
	        }
        	break;
        case USE:
        	// USE is only granted on CREATE-purpose queues: TEMPLATE queues need TEMPLATEADMIN,
        	// MAIN queues need a matching role looked up by the queue's OU, and other types stay
        	// false. For example, USE on a MAIN queue of another purpose is refused.
        	if ( QueuePurpose.CREATE.equals(queue.getID().getPurpose()) ) {
        		if (QueueType.TEMPLATE.equals(queue.getID().getType())) {
	        		final EnumSet<QueueRight> queueRightSet = getRightsForQueue(queue);
	    	    	isAllowed = queueRightSet.contains(QueueRight.TEMPLATEADMIN);
        		}
        		else if (QueueType.MAIN.equals(queue.getID().getType())) {
    	        	List<? extends RoleDefIf> roleList = getRolesForMessagesRights(queue.getOrgUnitMO(), domain);
    	        	isAllowed = hasPermissionOnLocalAddress(address, roleList);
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
     * Returns true when some role has a USE attribute on the target queue's COKey and also carries
     * a LocalAddressCT COKey whose Address attribute equals this address; an empty role list gives
     * false.
     */
    private boolean hasPermissionOnLocalAddress(final MessageAddressMO address, List<? extends RoleDefIf> roleList) {
    	final String METHOD = "hasPermissionOnLocalAddress";
		LOGGER.entering(CLAZZ, METHOD, new Object[] { address, roleList });
 
		// The queue key combines the OU name, the QueueCT type name and the queue name, so role
		// attributes are looked up per queue within its OU.
		final String ou = queue.getOrgUnitMO().getID().getName();
        // COKey for checking right on target queue
    	final COKey keyForQueue = new COKey(ou,
                                    QueueCT.CT.denom(),
				                    queue.getID().getName());
        final String laddr = address.getID().getAddress();
    	boolean hasPermission = false;
    	for (RoleDefIf role : roleList) {
           	Map<String,String> attribs = role.getAttributes(keyForQueue);  // get attributes for passed in
        	// Roles without attributes on the queue key cannot grant anything here and are
        	// skipped.
        	if (attribs == null || attribs.isEmpty()) continue;  // no attribs for queue
        	// check if USE permission on Queue - loop to ensure COKey has USE permission
        	if (attribs.containsKey(QueueRight.USE.name())) {
        		Set<COKey> cokeys = role.getCOKeys();  // get all the COKey for that CT query
        		for (COKey cok : cokeys) {
        			// Only local-address COKeys are compared; other COKeys of the same role are
        			// ignored.
        			if (LocalAddressCT.CT.denom().equals(cok.getType())) { // getType=CT
			        	attribs = role.getAttributes(cok);
			        	if (attribs != null) {
				        	String rolelocaladdr = attribs.get(LocalAddressCT.Address.denom());
				        	// The match is exact and case-sensitive; a role entry without an
				        	// Address attribute yields null and never matches.
				        	if (laddr.equals(rolelocaladdr)) {
				        		hasPermission = true;
				        		// This break leaves only the COKey loop; later roles are still
				        		// visited, but hasPermission stays true once set.
				        		break;
				        	}
			        	}//end if attribs               		
        			} //end if type is what we want
        		}//end for each cokey        	
	       	} //end if attributes has right
		} //endfor loop through roles
        
		LOGGER.exiting(CLAZZ, METHOD, hasPermission);
		return hasPermission;
	}                
    
    
    /**
     * {@inheritDoc}
     *
     * This default implementation filters local sender addresses by the rights on the target queue.
     */
    public void filterAddresses(final Collection<? extends LocalAddressMOl> mac,
            final EnumSet<Action> actions) throws DnqSecurityException {
    	final String METHOD = "filterAddresses(,)";
        if (LOGGER.isLoggable(Level.FINE))
           LOGGER.entering(CLAZZ, METHOD, new Object[] { mac, actions });
        if (mac == null) throw new NullPointerException("Collection of LocalAddressMOl");
        if (actions == null) throw new NullPointerException("EnumSet of security.Action");

        // An empty collection returns before any rights lookup.
        if (mac.isEmpty()) return;  // nothing to do
        
        if (!actions.contains(Action.VIEW) && !actions.contains(Action.USE)) { // no supported right
            mac.clear();
            if (LOGGER.isLoggable(Level.FINE))
            	LOGGER.exiting(CLAZZ, METHOD, "no supported action, removed all addresses");
            return;
        }
        
        if (actions.contains(Action.VIEW)) {
        	final EnumSet<OuRight> ouRightSet = getRightsForOu(queue.getOrgUnitMO());
	    	if ( ouRightSet.contains(OuRight.VIEW) ) {
	            if (LOGGER.isLoggable(Level.FINE))
	            	LOGGER.exiting(CLAZZ, METHOD, "OU-wide VIEW right, all addresses pass");
                return;       	
	    	}
        }
        
    	// Queue rights are fetched once and serve both the template-administrator shortcut and the
    	// USE gate below, rather than being looked up per address.
    	final EnumSet<QueueRight> queueRightSet = getRightsForQueue(queue);
        if ( QueuePurpose.CREATE.equals(queue.getID().getPurpose()) &&
        	 QueueType.TEMPLATE.equals(queue.getID().getType()) &&
        	 queueRightSet.contains(QueueRight.TEMPLATEADMIN) ) {
            if (LOGGER.isLoggable(Level.FINE))
            	LOGGER.exiting(CLAZZ, METHOD, "template administrator, all addresses pass");
            return;
        }
        
        // Without USE on the queue no local address can be kept, so all are cleared before any
        // role lookup, even when only VIEW was requested and the OU lacks VIEW.
        if (!queueRightSet.contains(QueueRight.USE  )) {
        	mac.clear();
            if (LOGGER.isLoggable(Level.FINE))
            	LOGGER.exiting(CLAZZ, METHOD, "no USE right on the queue, removed all addresses");
        	return;
        }
     
        // Here roles come from getRolesForLocalAddressRights, and no per-role USE attribute on the
        // queue key is required, since queue-wide USE was checked above.
        List<? extends RoleDefIf> roleList = getRolesForLocalAddressRights(queue);

        final Iterator<? extends LocalAddressMOl> iter = mac.iterator();
        // Removal goes through the iterator, so the collection is changed during the walk without
        // a separate pass; its iterator must support remove.
        while (iter.hasNext()) {
        	final LocalAddressMOl macl = iter.next();
        	final MessageAddressID maid = macl.getID();
        	String address = maid.getAddress();
        	boolean keep = false;
        	// The labeled break ends both loops at the first match; for example, address X is kept
        	// as soon as any role lists Address X on a LocalAddressCT COKey.
        	FOUND:
        	for (RoleDefIf role : roleList) {
        		Set<COKey> cokeys = role.getCOKeys();  // get all the COKey for that CT query
        		for (COKey cok : cokeys) {
        			if (!LocalAddressCT.CT.denom().equals(cok.getType())) continue; // getType=CT
        			Map<String,String> attribs = role.getAttributes(cok);
        			if (attribs == null) continue;
		        	String rolelocaladdr = attribs.get(LocalAddressCT.Address.denom());
		        	if (address.equals(rolelocaladdr)) {
		        		keep = true;
		        		break FOUND;
		        	}        			
        		}        	
        	} //end for
        	// An address no role lists is removed.
        	if (!keep) {
        	  iter.remove();
			  if (LOGGER.isLoggable(Level.FINE))
				  LOGGER.exiting(CLAZZ, METHOD, "removed " + address);

        	}
        }        
        // The surviving collection is logged as the exit value.
        LOGGER.exiting(CLAZZ, METHOD, mac);
    }

}
