package com.ibm.dnq.security;

import com.ibm.dnp.util.model.MessageAddressMO;
import com.ibm.dnp.util.model.MessageTypeMO;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Defines security functions for message types of a queue manager. Implementors
 * of this interface decide which items of input collection is allowed and which item is not allowed
 * to pass into output collection according to granted user rights.
 */
public interface MessageTypeSecFilter extends SecurityFilter {

    /**
     * This method diminishes the user actions that need a message type. Caller supplies an EnumSet action parameter
     * to specify the requested user actions. The parameter is updated to specify resulting user actions after the
     * call.
     * The actions are considered as independent, it's possible to remove only one action and keep the others.
     * The optimal behavior handles the set passed into an input parameter. That means only these actions that are
     * needed to process should be handled and the action(s) that are not processed should be omitted
     * carefully. In other words, the method's behavior should conform the called resource contract and
     * access only the relevant data and no more.
     * <pre>
     * void applyFilter(MessageTypeSecFilter mtsf,
     *                  Collection<? extends MessageTypeMO> msgTypes,
     *                  MessageAddressMO senderAddress){
     *         EnumSet<Action> actions = EnumSet.noneOf(Action.class); //start with no rights
     *         //try move, copy and delete actions here
     *         actions.add(Action.MOVE);
     *         actions.add(Action.COPY);
     *         actions.add(Action.DELETE);
     *         mtsf.filterMessageTypes(msgTypes, senderAddress, actions);
     *         //now actions have changed due to security settings
     *         boolean isAllowedMOVE = actions.contains(Action.MOVE);
     *         boolean isAllowedCOPY = actions.contains(Action.COPY);
     *         boolean isAllowedDELETE = actions.contains(Action.DELETE);
     *         boolean isAllowedAny = !actions.isEmpty();
     *         //process message types which have survived the call
     *         ....
     *  }
     * </pre>
     *
     * @param types   Message types collection for check.
     * @param address Sender address.
     * @param actions Relevant actions for which user rights should be requested.
     * @throws DnqSecurityException Failure explanation.
     */
    void filterMessageTypes(Collection<? extends MessageTypeMO> types,
                            MessageAddressMO address,
                            EnumSet<Action> actions)
            throws DnqSecurityException;

}
