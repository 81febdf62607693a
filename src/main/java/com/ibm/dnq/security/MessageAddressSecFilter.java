package com.ibm.dnq.security;

import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageAddressMO;
import com.ibm.dnp.util.model.MessageDomainMO;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Defines security functions for message addresses of a queue manager.
 * Implementors of this interface decide which items of input collection is allowed and which item is not allowed
 * to pass into output collection according to granted user rights.
 */
public interface MessageAddressSecFilter extends SecurityFilter {
    /**
     * This interface is used by method {@link MessageAddressSecFilter#filterAddresses(java.util.Collection, EnumSet)}
     * to send addresses of local queue manager.
     */
    interface LocalAddressMOl {
        /**
         * Get address.
         */
        MessageAddressID getID();
    }

    /**
     * This method diminishes the user actions that need a message address. Caller supplies an EnumSet action parameter
     * to specify the requested user actions. The parameter is updated to specify resulting user actions after the
     * call. The following rules apply:
     * <ol>
     * <li> Each user action is independent from others.
     * <li> If the parameter action is {@code null} then VIEW action is assumed.
     * <li> Authorized actions remain.
     * <li> Unauthorized actions are removed.
     * <li> It is permitted to strip all actions leaving the empty set.
     * </ol>
     * For example, assume message address can be moved but not copied.
     * Then VIEW, MOVE and DELETE actions can remain
     * and COPY action is removed from the passed actions parameter. For any action call
     * {@code EnumSet.contains(Action)} and result is true if the action is allowed.


     * <pre>
     *  void applyFilter(MessageAddressSecFilter maf){
     *        EnumSet<Action> actions = EnumSet.noneOf(Action.class); //start with no rights
     *        //try move, delete and copy actions here
     *        actions.add(Action.MOVE);
     *        actions.add(Action.COPY);
     *        actions.add(Action.DELETE);
     *        //get accessible address IDs into accessibleIds vector
     *        Set addresses = new HashSet(accessibleIds);
     *        maf.filterAddresses(addresses, actions);
     *        //now actions have changed due to security settings
     *        boolean isAllowedMOVE = actions.contains(Action.MOVE);
     *        boolean isAllowedCOPY = actions.contains(Action.COPY);
     *        boolean isAllowedDELETE = actions.contains(Action.DELETE);
     *        boolean isAllowedAny = !actions.isEmpty();
     *        //process addresses which have survived the call
     *        ....
     *  }
     * </pre>
     *
     * @param addresses Address IDs of destination domain.
     * @param dommo Destination domain.
     * @param actions In and out parameter.
     * @throws DnqSecurityException Failure explanation.
     */
    void filterAddresses(Collection<? extends MessageAddressMO> addresses,
                         MessageDomainMO dommo,
                         EnumSet<Action> actions)
            throws DnqSecurityException;

    /**
     * This method diminishes the user actions that need a message address. Caller supplies an EnumSet action parameter
     * to specify the requested user actions. The parameter is updated to specify resulting user actions after the
     * call. The following rules apply:
     * <ol>
     * <li> Each user action is independent from others.
     * <li> If the parameter action is {@code null} then VIEW action is assumed.
     * <li> Authorized actions remain.
     * <li> Unauthorized actions are removed.
     * <li> It is permitted to strip all actions leaving the empty set.
     * </ol>
     * For example, assume message address can be moved but not copied.
     * Then VIEW, MOVE and DELETE actions can remain
     * and COPY action is removed from the passed actions parameter. For any action call
     * {@code EnumSet.contains(Action)} and result is true if the action is allowed.
     * <pre>
     *  void applyFilter(MessageAddressSecFilter maf){
     *        EnumSet<Action> actions = EnumSet.noneOf(Action.class); //start with no rights
     *        //try move, delete and copy actions here
     *        actions.add(Action.MOVE);
     *        actions.add(Action.COPY);
     *        actions.add(Action.DELETE);
     *        //get accessible address IDs into accessibleIds vector
     *        Set addresses = new HashSet(accessibleIds);
     *        maf.filterAddresses(addresses, actions);
     *        //now actions have changed due to security settings
     *        boolean isAllowedMOVE = actions.contains(Action.MOVE);
     *        boolean isAllowedCOPY = actions.contains(Action.COPY);
     *        boolean isAllowedDELETE = actions.contains(Action.DELETE);
     *        boolean isAllowedAny = !actions.isEmpty();
     *        //process addresses which have survived the call
     *        ....
     *  }
     * </pre>
     *
     * @param addresses Address IDs of local queue manager.
     * @param actions   In and out parameter.
     * @throws DnqSecurityException Failure explanation.
     */
    void filterAddresses(Collection<? extends MessageAddressMO> addresses,
                         EnumSet<Action> actions)
            throws DnqSecurityException;
}
