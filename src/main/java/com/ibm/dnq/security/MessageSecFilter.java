package com.ibm.dnq.security;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueMO;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Defines security functions for messages other than MWH messages of a queue manager.
 * Implementors of this interface decide which items of input collection is allowed and which item is not allowed
 * to pass into output collection according to granted user rights.
 */
public interface MessageSecFilter extends SecurityFilter {

    /**
     * Rights information passed to {@code filterActions(QueryType, Set, EnumSet, UserRightsInfo)}.
     * <p/>
     * {@code authorized} returns true if a message is authorized for the user, else false.
     */
    public interface UserRightsInfo {
        /**
         * Answers per message after filterActions(QueryType, Set, EnumSet, UserRightsInfo) has
         * filled this object with its results. With CHECK_RIGHTS the query also returns messages
         * the user has no authority for, so callers must consult this method before displaying a
         * message's name. The per-message answer is separate from the shared actions set, which
         * only says which actions survived for the request as a whole. A message the filter
         * replaced with a modified copy in the returned map may not be the instance a caller
         * holds, so which instance to pass depends on the implementation.
         */
        boolean authorized(MessageMO msgmo);
    }

    /**
     * This enumeration is related to query retrieving messages in {@code selectQueryType(...)} method.
     */
    public enum QueryType {
        /**
         * Query will return nothing.
         */
        NONE,
        /**
         * Query will return all messages without checking rights.
         */
        CHECK_RIGHTS,
        /**
         * Use {@code ALL} if something is known about ownership of messages
         * and entries administrator which is requesting the list of messages of a queue is allowed
         * to view all messages.
         */
        ALL,

        /**
         * Use {@code ALL_WITH_RIGHTS} if something is known about ownership of messages
         * and entries administrator which is requesting the list of messages of a queue is allowed
         * to view all messages with rights set..
         */
        ALL_WITH_RIGHTS
    }

    /**
     * The queue is only used by external security to look at the security properties for the queue.
     *
     * @param queue   Current queue for SF context.
     * @param actions Relevant actions.
     * @return Query type for queue manager to apply privileges.
     * @throws LocException Failure explanation.
     */
    QueryType selectQueryType(QueueMO queue, EnumSet<Action> actions)
            throws LocException;

    /**
     * This method diminishes the user actions that need a message. Caller can use UserRightsInfo output parameter to access the result.
     * Caller supplies an EnumSet action parameter to specify the requested user actions.
     * The parameter is updated to specify resulting user actions after the call.
     * The following rules apply:
     * <ol>
     * <li> Each user action is independent from others.
     * <li> If the parameter action is {@code null} then VIEW action is assumed.
     * <li> Authorized actions remain.
     * <li> Unauthorized actions are removed.
     * <li> It is permitted to strip all actions leaving the empty set.
     * </ol>
     * For example, assume message can be moved but not copied.
     * Then VIEW, MOVE and DELETE actions can remain
     * and COPY action is removed from the passed actions parameter. For any action call
     * {@code EnumSet.contains(Action)} and result is true if the action is allowed.
     * <pre>
     * Map applyFilter(Set msgids, EnumSet<Action> actions, MessageSecFilter mf){
     *         UserRightsInfo uright = new MyUseRightsInfo(msgids);
     *         mf.filterActions(QueryType.CHECK_RIGHTS, msgids, actions, uright);
     *         //uright shows which messages are allowed
     *         //now actions have changed due to security settings
     *         boolean isAllowedMOVE = actions.contains(Action.MOVE);
     *         boolean isAllowedCOPY = actions.contains(Action.COPY);
     *         boolean isAllowedDELETE = actions.contains(Action.DELETE);
     *         boolean isAllowedAny = !actions.isEmpty();
     *         //structure of the return value of MessageSecFilter usually is:
     *         //original message ID -> new message (copy+changes,another instance...)
     *         //or original message -> new message (copy+changes,another instance...)
     *         //however it is not relevant for actions for messages
     *         for(Iterator i =msgids.iterator();i.hasNext();)
     *                 process(i.next());
     *  }
     *
     *  public class MyUseRightsInfo implemets UserRightsInfo{
     *         private Set interestingMessages = null;
     *         public MyUseRightsInfo(Set msgids) {
     *             this.interestingMessages = msgids;
     *         }
     *         public boolean authorized(Object msg) {
     *             //<code>msg</code> is of<code>msgids.iterator().next().getClass()</code>
     *             return interestingMessages.contains(msg)?random() < 0.5:true;
     *         }
     *  }
     * </pre>
     *
     * @param rqtype   Query could be applied to all messages. If rqType is {@code QueryType.CHECK_RIGHTS} then query will return
     *                 full name of messages and also those to which user has no authority. Security must decide
     *                 if the return names can be displayed or not.
     * @param origmsgs Original messages are no longer used after return from call.
     * @param actions  In and out parameter {@code actions}.
     * @param rightsInfo    {@code rightsInfo} will remember result as state and will answer queries if messages are authorized.
     * @return Security can not only filter allowed actions but can also decide to use modified messages. For example,
     * a message could be replaced by a similar message with modified sender address.
     * @throws LocException Failure explanation.
     */
    Map<? extends MessageMO, EnumSet<Action>> filterActions(QueryType rqtype,
                                                            Set<? extends MessageMO> origmsgs,
                                                            EnumSet<Action> actions,
                                                            UserRightsInfo rightsInfo)
            throws LocException;

    //#######################################
    // message checks
    //#######################################

    /**
     * Indicates whether the given set of actions is allowed any input action. The following rules apply:
     * <ol>
     * <li> Each user action is independent from others.
     * <li> If all actions are allowed, return {@code true}.
     * <li> If no actions are allowed, return {@code false}.
     * <li> If some, but not all, actions are allowed, return {@code false}.
     * </ol>
     *
     * @param message Message to check.
     * @param actions Relevant actions for which user rights should be requested.
     * @return True if {@code message} with specified {@code actions} is allowed.
     * @throws LocException Failure explanation.
     */
    boolean isAllowed(MessageMO message,
                      EnumSet<Action> actions) throws LocException;

    /**
     * This method diminishes the user actions that need a collection of message.
     * Takes a {@code Set} of messages as an input parameter, evaluates security for each message and returns a {@code Map} of
     * authorized messages with allowed actions for each message.
     * Each message for which security has approved at least one action must be returned with a non-empty set of actions.
     * Each message for which security has rejected all actions must be omitted.
     * The following rules apply:
     * <ol>
     * <li> Each user action is independent from others.
     * <li> If all actions are allowed, return messages mapped to the allowed actions passed by parameter.
     * <li> If no actions are allowed, return {@code null}.
     * <li> If some, but not all, actions are allowed, return only messages with a non-empty allowed actions.
     * </ol>
     * For example, assume message can be moved but not copied.
     * Then VIEW, MOVE and DELETE actions can remain
     * and COPY action is not mapped to the message. Messages for which the result set of actions is non-empty must be published
     * in the result {@code Map<? extends MessageMO, EnumSet<Action>>}.
     *
     * @param messages Collection of messages for security scan.
     * @param actions  Relevant actions for which user rights should be requested.
     * @return Set of messages for which security has approved at least one action with a result set of actions. {@code null} is returned
     * if no messages have been approved.
     * @throws LocException Failure explanation.
     */
    Map<? extends MessageMO, EnumSet<Action>> filterActions(Set<? extends MessageMO> messages,
                                                            EnumSet<Action> actions) throws LocException;

    //#######################################
    // Queue and org unit checks
    //#######################################

    /**
     * Checks if logged user can see all messages in specified queue.
     * If it is not true, the method makes required diminishing of allowed actions (for example the user
     * can be allowed to see messages in the queue but only his/her owned messages). The method works
     * with possible actions, specified as the second parameter, which means
     * the third parameter shouldn't be added to the allowed actions set (as they values doesn't matter) and
     * already removed from the set when they hasn't been approved.
     * In conclusion the implementation must make operations only on values which has been proposed.
     * The method cannot change values inside the possibleActions set as the method works
     * on references. Possible actions set values should not be added to the allowed actions set.
     *
     * @param queue           Queue, which will be saved in a property of a message
     * @param possibleActions Incoming, possible actions( If it is null, the methods presume VIEW), outgoing approved actions (if the action hasn't been allowed it is not in the outgoing set)
     * @throws LocException Failure explanation.
     */
    void filterActionsForAll(QueueMO queue, EnumSet<Action> possibleActions) throws LocException;


    /**
     * Checks if logged user can see all messages in the specified Org Unit or for the specified message type.
     * If it is not true, the method makes required diminishing of allowed actions. For example the user
     * can be allowed to see only messages (owned by particular user) in what-the-ever org unit.
     * The method works
     * with possible actions, specified as the second parameter, which means
     * the third parameter shouldn't be added to the allowed actions set (as they values doesn't matter) and
     * already removed from the set when they hasn't been approved.
     * In conclusion the implementation must make operations only on values which has been proposed.
     * The method cannot change values inside the possibleActions set as the method works
     * on references. Possible actions set values should not be added to the allowed actions set.
     *
     * @param ouid            Org unit ID in which messages will be searched
     * @param possibleActions Incoming, possible actions( If it is null, the methods presume VIEW), outgoing approved actions (if the action hasn't been allowed it is not in the outgoing set)
     * @throws LocException Failure explanation.
     */
    public void filterActionsInOU(OrgUnitMO ouid, EnumSet<Action> possibleActions)
            throws LocException;
}
