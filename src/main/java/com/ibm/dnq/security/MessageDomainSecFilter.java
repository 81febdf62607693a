package com.ibm.dnq.security;

import com.ibm.dnp.util.model.MessageDomainMO;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Defines security functions for message domains of a queue manager. Implementors
 * of this interface decide which items of input collection is allowed and which item is not allowed
 * to pass into output collection according to granted user rights.
 */
public interface MessageDomainSecFilter extends SecurityFilter {
    /**
     * This method diminishes the user actions that need a message domain. Caller supplies an EnumSet action parameter
     * to specify the requested user actions. The parameter is updated to specify resulting user actions after the
     * call. The following rules apply:
     * <ol>
     * <li> Each user action is independent from others.
     * <li> If the parameter action is {@code null} then VIEW action is assumed.
     * <li> Authorized actions remain.
     * <li> Unauthorized actions are removed.
     * <li> It is permitted to strip all actions leaving the empty set.
     * </ol>
     * For example, assume message domain can be moved but not copied.
     * Then VIEW, MOVE and DELETE actions can remain
     * and COPY action is removed from the passed actions parameter. For any action call
     * {@code EnumSet.contains(Action)} and result is true if the action is allowed.
     * <p/>
     * In the example below the application requests MOVE, COPY and DELETE actions for the specified message domains.
     * The method eliminates not allowed actions - in this case the MOVE action is denied by security.
     * <pre>
     * void applyFilter(MessageDomainSecFilter mdmo){
     *         EnumSet<Action> actions = EnumSet.noneOf(Action.class); //start with no rights
     *         //try move, delete and copy actions here
     *         actions.add(Action.MOVE);
     *         actions.add(Action.COPY);
     *         actions.add(Action.DELETE);
     *         //get accessible domains into accessibleDmos vector
     *         Set domains = new HashSet(accessibleDmos);
     *         mdmo.filterMessageDomains(domains, actions);
     *         //now actions have changed due to security settings
     *         boolean isAllowedMOVE = actions.contains(Action.MOVE);
     *         boolean isAllowedCOPY = actions.contains(Action.COPY);
     *         boolean isAllowedDELETE = actions.contains(Action.DELETE);
     *         boolean isAllowedAny = !actions.isEmpty();
     *         // process domains   which have survived the call
     *         ....
     *  }
     * </pre>
     *
     * @param domains Domains for processing.
     * @param actions Function of this parameter is described in the details section above.
     * @throws DnqSecurityException Failure explanation.
     */
    void filterMessageDomains(Collection<? extends MessageDomainMO> domains,
                              EnumSet<Action> actions)
            throws DnqSecurityException;
}
