package com.ibm.dnq.security;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.QueueMO;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Defines security functions for queues and message sub-filters.
 * Implementors of this interface decide which items of input collection is allowed and which item is not allowed
 * to pass into output collection according to user rights.
 */
public interface QueueSecFilter extends SecurityFilter {
    /**
     * This method diminishes the user actions that need a set of queues. Caller supplies an EnumSet action parameter
     * to specify the requested user actions. The parameter is updated to specify resulting user actions after the
     * call.
     * The actions are considered as independent, it's possible to remove only one action and keep the others.
     * The optimal behavior handles the set passed into an input parameter. That means only these actions that are
     * needed to process should be handled and the action(s) that are not processed should be omitted
     * carefully. In other words, the method's behavior should conform the called resource contract and
     * access only the relevant data and no more.
     * <pre>
     *  void applyFilter(QueueSecFilter qsf){
     *        EnumSet actions = EnumSet.noneOf(Action.class); //start with no rights
     *        //try view, delete and move actions here
     *        actions.add(Action.VIEW);
     *        actions.add(Action.DELETE);
     *        actions.add(Action.MOVE);
     *        //get accessible queues into accessibleQueues vector
     *        List list = new ArrayList(accessibleQueues);
     *        qsf.filterQueues(list, actions);
     *        //now actions have changed due to security settings
     *        boolean isAllowedVIEW = actions.contains(Action.VIEW);
     *        boolean isAllowedNONE = actions.isEmpty();
     *        //process queues which have survived the call
     *        ....
     *  }
     * </pre>
     * @param queueids Queue IDs.
     * @param actions  Relevant actions for which user rights should be requested.
     * @throws DnqSecurityException Failure explanation.
     */
    void filterQueues(Collection<? extends QueueMO> queueids,
                      EnumSet<Action> actions)
            throws DnqSecurityException;

    /**
     * This method diminishes the user actions that need a queue. Caller supplies an EnumSet action parameter
     * to specify the requested user actions. The parameter is updated to specify resulting user actions after the
     * call.
     * The actions are considered as independent, it's possible to remove only one action and keep the others.
     * The optimal behavior handles the set passed into an input parameter. That means only these actions that are
     * needed to process should be handled and the action(s) that are not processed should be omitted
     * carefully. In other words, the method's behavior should conform the called resource contract and
     * access only the relevant data and no more.
     * <pre>
     *  void applyFilter(QueueSecFilter qsf, QueueMO qmo){
     *        EnumSet actions = EnumSet.noneOf(Action.class); //start with no rights
     *        //try view, delete and move actions here
     *        actions.add(Action.VIEW);
     *        actions.add(Action.DELETE);
     *        actions.add(Action.MOVE);
     *        //get accessible actions for queue
     *        qsf.isAllowed(qmo, actions);
     *        //now actions have changed due to security settings
     *        boolean isAllowedVIEW = actions.contains(Action.VIEW);
     *        boolean isAllowedNONE = actions.isEmpty();
     *        ....
     *  }
     * </pre>
     * @param queueid Queue ID.
     * @param actions Relevant actions for which user rights should be requested.
     * @return True if the queue is allowed for the given actions.
     * @throws DnqSecurityException Failure explanation.
     */
    boolean isAllowed(QueueMO queueid,
                      EnumSet<Action> actions)
            throws DnqSecurityException;

    //#######################################
    // Subfilters - delegation
    //#######################################

    /**
     * Security function classes for this Queue object are cached in a manner to be reused easily.
     *
     * @param queueid Scope of queue.
     * @return Message filter for given queue.
     * @throws LocException Failure explanation.
     */
    MessageSecFilter getMessageSecFilter(QueueMO queueid)
            throws LocException;

    /**
     * Callers of this method must not use filter objects after a user or security context has logged off until next logon,
     * as some caching might happen in security functions (though not required).
     *
     * @return Message filter for queue-out-queue.
     * @throws LocException Failure explanation.
     */
    MessageSecFilter getMessageSecFilter()
            throws LocException;
}
