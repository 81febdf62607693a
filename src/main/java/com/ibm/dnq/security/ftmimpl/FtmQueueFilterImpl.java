package com.ibm.dnq.security.ftmimpl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.MessageSecFilter;
import com.ibm.dnq.security.QueueSecInfo;
import com.ibm.dnq.security.QueueSecInfoImpl;
import com.ibm.dnq.security.SecurityServiceContext;
import com.ibm.dnq.security.spi.QueueSFSPI;
import com.ibm.dnq.util.MerUtil;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the {@link QueueSFSPI} interface.
 */
public class FtmQueueFilterImpl extends FtmSecFilterBase implements QueueSFSPI {

    //== CLASS ==========================================

    private static final String CLS = FtmQueueFilterImpl.class.getName() ;
    private static final Logger LOGGER = Logger.getLogger( CLS ) ;
    

    //== INSTANCE =======================================

    private final OrgUnitMO org_unit ;

    /**
     * Create a new filter.
     * @param ou target OrgUnitMO
     */
    public FtmQueueFilterImpl( OrgUnitMO ou) {
        org_unit = ou ;
    }
    //===================================================

    /**
     * (Implementation) Create a filter for filtering MessageMO objects in a queue belonging to the targeted organizational unit.
     * @param queue target QueueMO
     */
    public MessageSecFilter getMessageSecFilter( QueueMO queue) throws LocException {
        return securityFactory.getMessageSecFilter( (SecurityServiceContext)service_context, queue) ;
    }

    /**
     * (Implementation) Create a filter for filtering MessageMO objects in all queues of the targeted organizational unit.
     */
    public MessageSecFilter getMessageSecFilter() throws LocException {
        return securityFactory.getMessageSecFilter( (SecurityServiceContext)service_context, org_unit) ;
    }

    /**
     * (Implementation) Filter a list of {@link QueueMO} objects and remove those that have not at least one of the specified {@link Action} rights.
     * @param queues queues to filter
     * @param actions one or more rights to check for
     * @throws LocException if processing fails within the implementation
     * @throws IllegalArgumentException if filters are targeted on a different organizational unit
     * @throws NullPointerException no queuaes specified, no rights specified
     */
    public void filterQueues( Collection<? extends QueueMO> queues, EnumSet<Action> actions) throws LocException {
        String MTH = "filterQueues" ;
        if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering( CLS, MTH, new Object[] { queues, actions }) ;
        if ( queues == null) throw new NullPointerException( "Collection of QueueMO") ;
        if ( actions == null) throw new NullPointerException( "EnumSet of security.Action") ;
        // An empty collection returns before the OU check and before any rights are fetched. Null
        // arguments are still rejected above.
        if ( queues.isEmpty()) { LOGGER.exiting( CLS, MTH, "no queues") ; return ; }
        for( QueueMO q : queues) {
            // All queues are checked before anything is removed, so a queue from another
            // organizational unit throws IllegalArgumentException and leaves the collection
            // untouched.
            if ( ! org_unit.equalsMO((( q.getOrgUnitMO())))) throw new IllegalArgumentException( "wrong OU: " + q.getOrgUnitID().getName()) ;
        }
        // Only VIEW and USE are evaluated. An empty action set, or one with neither, removes every
        // queue, so the caller's collection must be modifiable.
        if ( ! (actions.contains( Action.VIEW) || actions.contains( Action.USE))) {
            queues.clear() ;
            if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting( CLS, MTH, "no supported action, removed all queues") ;
            return ;
        }
        Set<Perm.Party> ourights = getPartyRights( org_unit) ;
        // OU-level rights are checked first. When they pass, queue rights are never fetched and
        // the collection is left as it is.
        if ( isAllowedAllQueues( ourights)) { LOGGER.exiting( CLS, MTH, "have OU right, all queues pass") ; return ; }
        // Denied queues are removed through the iterator, so the collection must support
        // Iterator.remove.
        Iterator<? extends QueueMO> iter = queues.iterator() ;
        while( iter.hasNext()) {
            QueueMO q = iter.next() ;
            Set<Perm.Queue> querights = getQueueRights( q) ;
            if ( ! isAllowedQueue( q, querights, actions)) {
                iter.remove() ;
                if (LOGGER.isLoggable(Level.FINEST)) LOGGER.logp( Level.FINEST, CLS, MTH, "removing " + q) ;
            }
        }
        LOGGER.exiting( CLS, MTH, queues) ;
    }

    /**
     * (Implementation) Filter a collection of queue families.<br>
     * The result is a map between QueueID and QueueSecInfo.<br>
     * Queue families for which the user has neither Use right nor CHGL right get no visible queue types.<br>
     * All filter UserOperation and QueueType to reflect what the user may do on that queue family.
     * @param families queue families to filter
     * @throws LocException A severe error occurred, unability to filter
     * @throws NullPointerException null queue families
     * @throws IllegalArgumentException filters are targeted on a different organizational unit
     */
    public Map<QueueID, QueueSecInfo> filterQueueFamilies( Collection<? extends QueueMO> families) throws LocException {
        String MTH = "filterQueueFamilies" ;
        LOGGER.entering( CLS, MTH, families) ;
        if ( families == null) throw new NullPointerException( "Collection of QueueMO") ;
        for( QueueMO quemo : families) {
            // Every entry is validated, including non-MAIN queues that produce no result entry.
            if ( ! org_unit.equalsMO( quemo.getOrgUnitMO())) throw new IllegalArgumentException( org_unit.getID().getName() + " != " + quemo.getOrgUnitID().getName()) ;
        }
        Map<QueueID, QueueSecInfo> result = new HashMap<QueueID, QueueSecInfo>() ;
        // An empty input gives an empty, modifiable map, never null.
        if ( families.isEmpty()) { LOGGER.exiting( CLS, MTH, "no family to filter") ; return result ; }
        Set<Perm.Party> ourights = getPartyRights( org_unit) ;
        boolean showall = isAllowedAllQueues( ourights) ;
        EnumSet<QueueSecInfo.UserOperation> ouops = EnumSet.noneOf( QueueSecInfo.UserOperation.class) ;
        // RetryRouting is an OU right, so it is copied into the operations of every family.
        if ( ourights.contains( Perm.Party.RetryRouting)) ouops.add( QueueSecInfo.UserOperation.RetryRouting) ;
        for( QueueMO quemo : families) { 
            QueueID qid = quemo.getID() ;
            // Only MAIN queues stand for a family. Other types get no entry in the result.
            if ( qid.getType() != QueueType.MAIN) continue ;
            Set<Perm.Queue> qrights = null ;
            EnumSet<QueueType> qts = MerUtil.getQueueTypes( qid.getPurpose()) ;
            if ( ! showall) {
                EnumSet<QueueType> noshow = EnumSet.noneOf( QueueType.class) ; 
                qrights = getQueueRights( quemo) ;
                // Without Use or UseAll, and for EDIT also without ChangeLAddr, every queue type
                // of the family is hidden.
                if ( ! ( qrights.contains( Perm.Queue.UseAll) || qrights.contains( Perm.Queue.Use) || ( qid.getPurpose() == QueuePurpose.EDIT && qrights.contains( Perm.Queue.ChangeLAddr)))) {
                    noshow = EnumSet.allOf( QueueType.class) ;
                }
                // For CREATE, TemplAdmin re-exposes BACKOUT and TEMPLATE even when everything else
                // is hidden. Without it, TEMPLATE is hidden even with Use. For example, a CREATE
                // family with only TemplAdmin keeps just BACKOUT and TEMPLATE.
                if ( qid.getPurpose() == QueuePurpose.CREATE) {
                    if ( qrights.contains( Perm.Queue.TemplAdmin)) { 
                        noshow.remove( QueueType.BACKOUT) ; noshow.remove( QueueType.TEMPLATE) ;
                    } else {
                        noshow.add( QueueType.TEMPLATE) ;
                    }
                }
                qts.removeAll( noshow) ;
            }
            // Each family gets its own copy, so adding AdminTemplates never leaks into other
            // families.
            EnumSet<QueueSecInfo.UserOperation> ops = EnumSet.copyOf( ouops) ;
            if ( qid.getPurpose() == QueuePurpose.CREATE && qts.contains( QueueType.TEMPLATE)) {
                // With showall, rights were not fetched above. They are fetched only for CREATE
                // families that still show TEMPLATE.
                if ( qrights == null) qrights = getQueueRights( quemo) ;
                if ( qrights.contains( Perm.Queue.TemplAdmin)) ops.add( QueueSecInfo.UserOperation.AdminTemplates) ;
            }
            result.put( qid, new QueueSecInfoImpl( qts, ops)) ;
        }
        LOGGER.exiting( CLS, MTH, result) ;
        return result ;
    }

    /**
     * (Implementation) Check if the current user has at least one of the specified action rights over the given {@link QueueMO} object.  
     * @param queue queue to filter
     * @param actions one or more rights to check for
     * @return if queue is granted at least one of the actions
     * @throws LocException if processing fails within the implementation
     * @throws NullPointerException no queuaes specified, no rights specified
     * @throws IllegalArgumentException if filters is targeted on a different organizational unit
     */
    public boolean isAllowed( QueueMO queue, EnumSet<Action> actions) throws LocException {
        String MTH = "isAllowed" ;
        if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering( CLS, MTH, new Object[] { queue, actions }) ;
        if ( queue == null) throw new NullPointerException( "QueueMO") ;
        if ( actions == null) throw new NullPointerException( "EnumSet of security.Action") ;
        if ( ! org_unit.equalsMO( queue.getOrgUnitMO())) throw new IllegalArgumentException( "wrong OU: " + queue.getOrgUnitID().getName()) ;
        // Returns false before any rights lookup when the action set is empty or lacks VIEW and
        // USE.
        if ( ! (actions.contains( Action.VIEW) || actions.contains( Action.USE))) {
            if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting( CLS, MTH, "no supported action, not allowed") ;
            return false ;
        }
        Set<Perm.Party> ourights = getPartyRights( org_unit) ;
        if ( isAllowedAllQueues( ourights)) { LOGGER.exiting( CLS, MTH, "have OU right, is allowed") ; return true ; }
        Set<Perm.Queue> querights = getQueueRights( queue) ;
        boolean allowed = isAllowedQueue( queue, querights, actions) ;
        LOGGER.exiting( CLS, MTH, allowed) ;
        return allowed ;
    }
    

    //====================== U t i l s ======================================

    /**
     * Determine if the user is allowed to see all transactional queues. 
     * @param ourights user's OU rights
     * @return if user may see all queues
     */
    protected boolean isAllowedAllQueues( Set<Perm.Party> ourights) {
        if ( ourights == null || ourights.isEmpty()) return false ;
        // History alone never grants access to all queues; any other party right does. For
        // example, {History} needs 2 and has 1, so it is false. {History, RetryRouting} is true.
        // {RetryRouting} is true.
        int needed = (ourights.contains( Perm.Party.History) ? 2 : 1) ;
        return ourights.size() >= needed ;
    }

    /**
     * Determine if the user has at least one of the given queue rights.  
     * @param queue queue to test
     * @param querights user's queue rights
     * @param actions rights needed
     * @return if user has at least one
     */
    protected boolean isAllowedQueue( QueueMO queue, Set<Perm.Queue> querights, EnumSet<Action> actions) {
        // Any null or empty input denies. An empty rights set means no explicit rights on that
        // queue.
        if ( queue == null || querights == null || querights.isEmpty() || actions == null || actions.isEmpty()) return false ;
        // One granted action is enough.
        for( Action act : actions) {
            if ( isAllowedAction( act, queue.getID().getPurpose(), queue.getID().getType(), querights)) return true ;
        }
        return false ;
    }

    /**
     * Actions other than VIEW and USE are always denied.
     */
    private final boolean isAllowedAction( Action action, QueuePurpose qp, QueueType qt, Set<Perm.Queue> querights) {
        boolean allowed = false ;
        switch( action) {
        case VIEW :
            // Use or UseAll grants VIEW on any queue. Otherwise CREATE queues other than DRAFT
            // need TemplAdmin, EDIT queues need ChangeLAddr, and other purposes are denied.
            allowed = querights.contains( Perm.Queue.Use) || querights.contains( Perm.Queue.UseAll) ;
            if ( ! allowed) {
                switch( qp) {
                case CREATE:
                    allowed = qt != QueueType.DRAFT && querights.contains( Perm.Queue.TemplAdmin) ;
                    break ;
                case EDIT:
                    allowed = qp == QueuePurpose.EDIT && querights.contains( Perm.Queue.ChangeLAddr) ;
                    break ;
                }
            }
            break ;
        case USE :
            if ( qt != QueueType.TEMPLATE) { //NB USE on regular queue requires the same rights as VIEW
                allowed = querights.contains( Perm.Queue.Use) || querights.contains( Perm.Queue.UseAll) ;
                if ( ! allowed) {
                    switch( qp) {
                    case CREATE:
                        allowed = qt != QueueType.DRAFT && querights.contains( Perm.Queue.TemplAdmin) ;
                        break ;
                    case EDIT:
                        allowed = querights.contains( Perm.Queue.ChangeLAddr) ;
                        break ;
                    }
                }
            } else { // NB template queues only need TemplAdmin right
                // On TEMPLATE queues, Use and UseAll are ignored. Only TemplAdmin on a CREATE
                // queue grants USE.
                allowed = qp == QueuePurpose.CREATE && querights.contains( Perm.Queue.TemplAdmin) ;
            }
            break ;
        }
        return allowed ;
    }
}
