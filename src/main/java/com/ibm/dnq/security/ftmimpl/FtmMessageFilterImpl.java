/*
 * Decides which message actions a user may perform, from the permissions on a queue and on the
 * organization unit that owns it, read through the inherited getPartyRights and getQueueRights.
 * selectQueryType picks a query strategy for a queue. filterActions with a QueryType then turns
 * that strategy into a per-message action map, combining the queue-level actions from
 * getQueueLevelActions with the type-based candidates from getMessageLevelActions. The other entry
 * points test a single message, map a set of messages that share one queue, or narrow a caller's
 * action set in place for a queue or an organization unit. No state is kept between calls apart
 * from the static logger.
 */
package com.ibm.dnq.security.ftmimpl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.MessageSecFilter;
import com.ibm.dnq.security.spi.MessageSFSPI;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FtmMessageFilterImpl extends FtmSecFilterBase
    implements MessageSFSPI
{
    //------------------------------------------------------------
    // Constants and static resources.
    //------------------------------------------------------------
    private static final String CLS =
        FtmMessageFilterImpl.class.getName();

    private static final Logger LOGGER =
        Logger.getLogger(CLS);

    //------------------------------------------------------------
    // Main methods.
    //------------------------------------------------------------
    @Override
    public MessageSecFilter.QueryType selectQueryType(
        final QueueMO queue, final EnumSet<Action> actions)
        throws LocException
    {
        // Both arguments are checked before any logging or rights lookup, so a null fails at once
        // with a NullPointerException that names the missing argument.
        if (queue == null)
            throw new NullPointerException("QueueMO");

        if (actions == null)
            throw new NullPointerException("EnumSet of Action");

        final String MTH = "selectQueryType";

        // The guard avoids building the argument array when FINER logging is off; the exiting
        // calls further down are not guarded.
        if (LOGGER.isLoggable(Level.FINER))
            LOGGER.entering(CLS, MTH, new Object[] {queue, actions});

        // An empty action set needs no rights lookup and maps straight to NONE.
        if (actions.isEmpty()) {
            LOGGER.exiting(CLS, MTH, MessageSecFilter.QueryType.NONE);
            return MessageSecFilter.QueryType.NONE;
        }

        // ------------------------------------------------------------
        // Initialize.
        // ------------------------------------------------------------
        boolean listall = false;
        // listall records that some action is granted for every message of the queue; chkperm
        // records that some action depends on per-message rights because only Perm.Queue.Use was
        // found. Both flags only ever change to true. Together they pick the result: both set
        // gives ALL_WITH_RIGHTS, listall alone gives ALL, chkperm alone gives CHECK_RIGHTS, and
        // neither gives NONE.
        boolean chkperm = false;

        // The rights of the owning unit and of the queue are fetched once and reused for every
        // requested action, while the purpose and type from the queue ID decide which right
        // applies.
        final Set<Perm.Party> ourights = getPartyRights(queue.getOrgUnitMO());
        final Set<Perm.Queue> qrights = getQueueRights(queue);

        final QueuePurpose qpurp = queue.getID().getPurpose();
        final QueueType qtype = queue.getID().getType();

        // ------------------------------------------------------------
        // Determine what to show and how to filter it.
        // ------------------------------------------------------------
        for (final Action act : actions) {
            // Each case follows the matching case of getQueueLevelActions, except that where that
            // method would deny an action for lack of Perm.Queue.UseAll, a plain Perm.Queue.Use
            // here sets chkperm. Actions that have no case, such as HISTORY, change neither flag.
            switch (act) {
                case VIEW:
                    // Example: on a MAIN queue where the unit lacks Perm.Party.View and the queue
                    // grants only Perm.Queue.Use, VIEW sets chkperm but not listall, so a request
                    // for VIEW alone yields CHECK_RIGHTS.
                    if (ourights.contains(Perm.Party.View)) {
                        listall = true;
                    } else if (QueueType.TEMPLATE.equals(qtype)) {
                        if (qrights.contains(Perm.Queue.TemplAdmin))
                            listall = true;
                    } else if (qrights.contains(Perm.Queue.UseAll)) {
                        listall = true;
                    } else if (qrights.contains(Perm.Queue.Use)) {
                        chkperm = true;
                    }
                    break;
                case USE:
                    // On backout queues USE depends only on the unit's RetryRouting right, and on
                    // redirect queues it is never granted, so neither queue type can set chkperm
                    // for USE.
                    if (QueueType.BACKOUT.equals(qtype)) {
                        if (ourights.contains(Perm.Party.RetryRouting))
                            listall = true;
                    } else if (QueueType.REDIRECT.equals(qtype)) {
                        // Nothing to show.
                    } else if (qrights.contains(Perm.Queue.UseAll)) {
                        listall = true;
                    } else if (qrights.contains(Perm.Queue.Use)) {
                        chkperm = true;
                    }
                    break;
                case EDIT:
                    // EDIT is possible only on template, main or draft queues; on any other type
                    // both flags stay unchanged.
                    if (QueueType.TEMPLATE.equals(qtype)) {
                        if (qrights.contains(Perm.Queue.TemplAdmin))
                            listall = true;
                    } else if (QueueType.MAIN.equals(qtype) ||
                               QueueType.DRAFT.equals(qtype)) {
                        if (qrights.contains(Perm.Queue.UseAll)) {
                            listall = true;
                        } else if (qrights.contains(Perm.Queue.Use)) {
                            chkperm = true;
                        }
                    }
                    break;
                case DELETE:
                    // Outside templates, DELETE is limited to draft queues whose purpose is
                    // CREATE.
                    if (QueueType.TEMPLATE.equals(qtype)) {
                        if (qrights.contains(Perm.Queue.TemplAdmin))
                            listall = true;
                    } else if (QueuePurpose.CREATE.equals(qpurp) &&
                               QueueType.DRAFT.equals(qtype)) {
                        if (qrights.contains(Perm.Queue.UseAll)) {
                            listall = true;
                        } else if (qrights.contains(Perm.Queue.Use)) {
                            chkperm = true;
                        }
                    }
                    break;
                case UNLOCK:
                    // UNLOCK and CHANGE_LADDR never set chkperm: they are either granted for the
                    // whole queue or not at all.
                    if (ourights.contains(Perm.Party.BreakLock))
                        listall = true;
                    break;
                case CHANGE_LADDR:
                    if ((QueuePurpose.EDIT.equals(qpurp)) &&
                        (QueueType.MAIN.equals(qtype) ||
                         QueueType.DRAFT.equals(qtype)) &&
                        qrights.contains(Perm.Queue.ChangeLAddr)) {
                        listall = true;
                    }
                    break;
            }
        }

        // ------------------------------------------------------------
        // Completed.
        // ------------------------------------------------------------
        MessageSecFilter.QueryType result = null;

        // A right granted only through Perm.Queue.Use is checked per message (the message rights).
        if (listall)
            result = (chkperm) ? MessageSecFilter.QueryType.ALL_WITH_RIGHTS : MessageSecFilter.QueryType.ALL;
        else
            result = (chkperm) ? MessageSecFilter.QueryType.CHECK_RIGHTS : MessageSecFilter.QueryType.NONE;

        // Example: requesting VIEW and EDIT on a MAIN queue, where the unit has Perm.Party.View
        // and the queue has only Perm.Queue.Use, sets listall through VIEW and chkperm through
        // EDIT, which gives ALL_WITH_RIGHTS.
        LOGGER.exiting(CLS, MTH, result);

        return result;
    }


    /**
     * Expands a query type chosen by selectQueryType into a map from each message to the actions
     * allowed on it. All messages must share one queue, which is taken from the first element and
     * checked for every message. Each map value is its own EnumSet copy, so a caller can change
     * one entry without touching the others.
     */
    @Override
    public Map<? extends MessageMO, EnumSet<Action>> filterActions(
        MessageSecFilter.QueryType querty,
        Set<? extends MessageMO> messages,
        EnumSet<Action> actions,
        MessageSecFilter.UserRightsInfo rights)
        throws LocException
    {
        final String MTH = "filterActions(QueryType,...)";

        LOGGER.entering(CLS, MTH, new Object[] {querty, messages, actions, rights});

        if (querty == null) {
            throw new NullPointerException("QueryType");
        }

        if (messages == null) {
            throw new NullPointerException("Set of MessageMO");
        }

        if (actions == null) {
            throw new NullPointerException("EnumSet of security.Action");
        }

        // ------------------------------------------------------------
        // Nothing to do.
        // ------------------------------------------------------------
        if (messages.isEmpty()) {
            LOGGER.exiting(CLS, MTH, "{}");
            // Collections.emptyMap is immutable, whereas the other filterActions overload returns
            // a modifiable empty HashMap in the same case.
            return Collections.emptyMap();
        }

        // ------------------------------------------------------------
        // Determine what to show and how to filter it.
        // ------------------------------------------------------------
        final QueueMO queue = messages.iterator().next().getQueueMO();

        // Starting from a copy stops the NONE case from clearing the caller's set; every other
        // case replaces this copy with a new set.
        EnumSet<Action> allowed = EnumSet.copyOf(actions);
        EnumSet<Action> forsome = null;

        // Null rights are treated as ALL.
        switch (querty) {
            case NONE:
                allowed.clear();
                break;
            // CHECK_RIGHTS adds the type-based message-level candidates to the queue-level set,
            // and every message receives that same combined set.
            case CHECK_RIGHTS:
                allowed = getQueueLevelActions(queue, actions);
                allowed = getMessageLevelActions(queue, allowed, actions);
                break;
            case ALL:
                allowed = getQueueLevelActions(queue, actions);
                break;
            // ALL_WITH_RIGHTS prepares two sets: allowed holds the queue-level actions that every
            // message gets, and forsome adds the message-level candidates for messages that rights
            // authorizes. Example: on a CREATE draft queue with only Perm.Queue.Use, asking for
            // VIEW and DELETE gives an empty allowed and a forsome of {VIEW, DELETE}.
            case ALL_WITH_RIGHTS:
                allowed = getQueueLevelActions(queue, actions);
                if (rights == null) {
                    // Changing querty here lets the loop below skip rights.authorized, which would
                    // otherwise be called on a null rights object.
                    querty = MessageSecFilter.QueryType.ALL;
                } else {
                    forsome = getMessageLevelActions(queue, allowed, actions);
                }
                break;
        }

        final Map<MessageMO, EnumSet<Action>> result =
            new HashMap<MessageMO, EnumSet<Action>>(messages.size());

        for (final MessageMO message : messages) {
            // All messages must belong to the same queue.
            if (!queue.equalsMO(message.getQueueMO())) {
                // A mismatch ends the whole call, and the partially filled map is discarded with
                // it.
                throw new IllegalArgumentException(
                    "messages from different queues");
            }

            // Check if need more rights evaluation ...
            if ((querty == MessageSecFilter.QueryType.ALL_WITH_RIGHTS) &&
                (rights.authorized(message))) {
                // Each message gets a fresh copy; the EnumSet overload of copyOf also accepts an
                // empty set, so an empty forsome or allowed is handled.
                result.put(message, EnumSet.copyOf(forsome));
            } else {
                result.put(message, EnumSet.copyOf(allowed));
            }
        }

        LOGGER.exiting(CLS, MTH, result);

        return result;
    }


    /**
     * Answers whether at least one requested action is allowed on the message's queue, using
     * queue-level rights only, so per-message rights never count. An empty action set gives false.
     * Example: asking for VIEW and EDIT when only VIEW is allowed still returns true.
     */
    @Override
    public boolean isAllowed(
        MessageMO message, EnumSet<Action> actions)
        throws LocException
    {
        final String MTH = "isAllowed";

        LOGGER.entering(CLS, MTH, new Object[] {message, actions});

        if (message == null)
            throw new NullPointerException("MessageMO");

        if (actions == null)
            throw new NullPointerException("EnumSet of security.Action");

        // ------------------------------------------------------------
        // Nothing to do.
        // ------------------------------------------------------------
        if (actions.isEmpty()) {
            LOGGER.exiting(CLS, MTH, "no action");
            return false;
        }

        // ------------------------------------------------------------
        // Determine what to show and how to check it.
        // ------------------------------------------------------------
        EnumSet<Action> allowed =
            getQueueLevelActions(message.getQueueMO(), actions);

        allowed.retainAll(actions);

        final boolean result = !allowed.isEmpty();

        LOGGER.exiting(CLS, MTH, result);

        return result;
    }


    /**
     * Gives every message of a single queue the same queue-level action set, with a fresh copy for
     * each message. No query type or per-message rights take part here.
     */
    @Override
    public Map<? extends MessageMO, EnumSet<Action>> filterActions(
        final Set<? extends MessageMO> messages,
        final EnumSet<Action> actions)
        throws LocException
    {
        final String MTH = "filterActions(messages,actions)";

        LOGGER.entering(CLS, MTH, new Object[] {messages, actions});

        if (messages == null) {
            throw new NullPointerException("Set of MessageMO");
        }

        if (actions == null) {
            throw new NullPointerException("EnumSet of Action");
        }

        // ------------------------------------------------------------
        // Determine what to show and how to filter it.
        // ------------------------------------------------------------
        Map<MessageMO, EnumSet<Action>> result = null;
        // The map is created before the empty check, so an empty message set returns a modifiable
        // empty HashMap rather than an immutable map.
        result = new HashMap<MessageMO, EnumSet<Action>>(messages.size());

        if (messages.isEmpty()) {
            LOGGER.exiting(CLS, MTH, "no messages");
            return result;
        }

        final QueueMO queue = messages.iterator().next().getQueueMO();

        EnumSet<Action> allowed = getQueueLevelActions(queue, actions);

        for (final MessageMO message : messages) {
            // All messages must belong to the same queue.
            if (!queue.equalsMO(message.getQueueMO())) {
                // A message from another queue ends the call and discards the entries already
                // built.
                throw new IllegalArgumentException(
                    "messages from different queues");
            }

            result.put(message, EnumSet.copyOf(allowed));
        }

        LOGGER.exiting(CLS, MTH, result);

        return result;
    }


    /**
     * Narrows the caller's action set in place to the actions allowed for every message in the
     * queue; nothing is returned, so the caller's set carries the result. An empty set is left as
     * it is.
     */
    @Override
    public void filterActionsForAll(QueueMO queue, EnumSet<Action> actions)
        throws LocException
    {
        final String MTH = "filterActionsForAll";

        LOGGER.entering(CLS, MTH, actions);

        if (queue == null) {
            throw new NullPointerException("QueueMO");
        }

        if (actions == null) {
            throw new NullPointerException("EnumSet of Action");
        }

        if (actions.isEmpty()) {
            LOGGER.exiting(CLS, MTH, "no actions");
            return;
        }

        final EnumSet<Action> allowed = getQueueLevelActions(queue, actions);

        // retainAll runs on the caller's set and not on a copy, which is what makes the filtering
        // visible to the caller.
        actions.retainAll(allowed);

        LOGGER.exiting(CLS, MTH, actions);
    }


    /**
     * Does the same in-place narrowing as filterActionsForAll, but against the organization unit's
     * party rights only, through getPartyLevelActions. Actions that method never grants, such as
     * EDIT, DELETE and CHANGE_LADDR, are always removed.
     */
    @Override
    public void filterActionsInOU(OrgUnitMO ou, EnumSet<Action> actions)
        throws LocException
    {
        final String MTH = "filterActionsInOU";

        LOGGER.entering(CLS, MTH, actions);

        if (ou == null) {
            throw new NullPointerException("OrgUnitMO");
        }

        if (actions == null) {
            throw new NullPointerException("EnumSet of Action");
        }

        if (actions.isEmpty()) {
            LOGGER.exiting(CLS, MTH, "no actions");
            return;
        }

        final EnumSet<Action> allowed = getPartyLevelActions(ou, actions);

        actions.retainAll(allowed);

        LOGGER.exiting(CLS, MTH, actions);
    }


    //------------------------------------------------------------
    // Additional accessors: prefetch and filter group actions.
    //------------------------------------------------------------
    /**
     * Determines which of the given actions are allowed on any
     * message in a queue, based on the rights for the queue and
     * for its owner organization unit.
     *
     * @param queue        the queue.
     * @param actions      the actions to filter.
     * @return the allowed actions.
     *
     * @throws LocException for any functional errors.
     */
    protected EnumSet<Action> getQueueLevelActions(
        QueueMO queue, EnumSet<Action> actions)
        throws LocException
    {
        if (queue == null) {
            throw new NullPointerException("QueueMO");
        }

        if (actions == null) {
            throw new NullPointerException("EnumSet of Action");
        }

        if (actions.isEmpty()) {
            return EnumSet.noneOf(Action.class);
        }

        // ------------------------------------------------------------
        // Prefetch permissions for the owner organization unit.
        // ------------------------------------------------------------
        final Set<Perm.Party> ourights = getPartyRights(queue.getOrgUnitMO());

        // ------------------------------------------------------------
        // Prefetch permissions for the queue.
        // ------------------------------------------------------------
        final Set<Perm.Queue> qrights = getQueueRights(queue);

        final QueuePurpose qpurp = queue.getID().getPurpose();
        final QueueType qtype = queue.getID().getType();

        // ------------------------------------------------------------
        // Determine if any message ops are allowed for this queue.
        // ------------------------------------------------------------
        final EnumSet<Action> result = EnumSet.noneOf(Action.class);

        // Each requested action is judged on its own, and only requested actions are ever added,
        // so the result is always a subset of actions.
        for (final Action act : actions) {
            boolean ok = false;
            switch (act) {
                case VIEW:
                    // The unit's View right grants VIEW on any queue type; without it, template
                    // queues need TemplAdmin and all other queues need UseAll.
                    ok = ourights.contains(Perm.Party.View);
                    if (!ok) {
                        if (QueueType.TEMPLATE.equals(qtype)) {
                            ok = qrights.contains(Perm.Queue.TemplAdmin);
                        } else {
                            ok = qrights.contains(Perm.Queue.UseAll);
                        }
                    }
                    break;
                case USE:
                    // On backout queues USE depends only on the unit's RetryRouting right, and on
                    // redirect queues ok stays false.
                    if (QueueType.BACKOUT.equals(qtype)) {
                        ok = ourights.contains(Perm.Party.RetryRouting);
                    } else if (QueueType.REDIRECT.equals(qtype)) {
                        // Nothing to do.
                    } else {
                        ok = qrights.contains(Perm.Queue.UseAll);
                    }
                    break;
                case EDIT:
                    if (QueueType.TEMPLATE.equals(qtype)) {
                        ok = qrights.contains(Perm.Queue.TemplAdmin);
                    } else if (QueueType.MAIN.equals(qtype) ||
                               QueueType.DRAFT.equals(qtype)) {
                        ok = qrights.contains(Perm.Queue.UseAll);
                    }
                    break;
                case DELETE:
                    // DELETE is granted on templates through TemplAdmin, and otherwise only on
                    // CREATE-purpose draft queues through UseAll.
                    if (QueueType.TEMPLATE.equals(qtype)) {
                        ok = qrights.contains(Perm.Queue.TemplAdmin);
                    } else if (QueuePurpose.CREATE.equals(qpurp) &&
                               QueueType.DRAFT.equals(qtype)) {
                        ok = qrights.contains(Perm.Queue.UseAll);
                    }
                    break;
                case UNLOCK:
                    ok = ourights.contains(Perm.Party.BreakLock);
                    break;
                case CHANGE_LADDR:
                    // All three conditions must hold; for example, a CREATE-purpose DRAFT queue
                    // with the ChangeLAddr right still denies CHANGE_LADDR.
                    ok = QueuePurpose.EDIT.equals(qpurp) &&
                        (QueueType.MAIN.equals(qtype) ||
                         QueueType.DRAFT.equals(qtype)) &&
                        qrights.contains(Perm.Queue.ChangeLAddr);
                    break;
                case HISTORY:
                    // HISTORY comes from the unit's History right, or on a template queue from
                    // TemplAdmin.
                    ok = ourights.contains(Perm.Party.History) ||
                        (QueueType.TEMPLATE.equals(qtype) &&
                         qrights.contains(Perm.Queue.TemplAdmin));
                    break;
            }

            if (ok) {
                result.add(act);
            }
        }

        return result;
    }


    /**
     * Adds to the allowed actions those "message-related" actions
     * (VIEW, USE, EDIT and DELETE) that may be permitted on single
     * messages of the queue, depending on the queue type and purpose.
     *
     * @param queue      the parent queue.
     * @param allowed    the list of currently allowed actions.
     * @param possible   the list of actions to check.
     * @return remaining allowed actions.
     */
    protected EnumSet<Action> getMessageLevelActions(
        QueueMO queue, EnumSet<Action> allowed, EnumSet<Action> possible)
    {
        // Only the queue's type and purpose are read here; no rights are fetched, so callers
        // decide when these candidates apply. There is no null check, so a null queue fails at
        // getID.
        final QueuePurpose qpurp = queue.getID().getPurpose();
        final QueueType qtype = queue.getID().getType();

        // Copying allowed leaves the caller's set unchanged, and any action in allowed that is not
        // in possible still stays in the result.
        final EnumSet<Action> result = EnumSet.copyOf(allowed);

        for (final Action act : possible) {
            // No need check - already allowed.
            if (result.contains(act)) {
                continue;
            }

            // Example: on a CREATE draft queue with allowed {UNLOCK} and possible {VIEW, USE,
            // DELETE, CHANGE_LADDR}, the result is {UNLOCK, VIEW, USE, DELETE}; CHANGE_LADDR has
            // no case and is left out.
            switch (act) {
                case VIEW:
                    if (!QueueType.TEMPLATE.equals(qtype)) {
                        result.add(act);
                    }
                    break;
                case USE:
                    if (!QueueType.BACKOUT.equals(qtype) &&
                        !QueueType.REDIRECT.equals(qtype)) {
                        result.add(act);
                    }
                    break;
                case EDIT:
                    if (QueueType.MAIN.equals(qtype) ||
                        QueueType.DRAFT.equals(qtype)) {
                        result.add(act);
                    }
                    break;
                case DELETE:
                    if (QueuePurpose.CREATE.equals(qpurp) &&
                        QueueType.DRAFT.equals(qtype)) {
                        result.add(act);
                    }
                    // Other actions are never added here.
            }
        }

        return result;
    }


    /**
     * This method verifies the subset of actions that are
     * "organization-related".
     * This subset includes VIEW, USE, UNLOCK and HISTORY.
     *
     * @param ou         the organization unit.
     * @param actions    the actions to check.
     * @return verified actions.
     * @throws LocException for any functional errors.
     */
    protected EnumSet<Action> getPartyLevelActions(
        OrgUnitMO ou, EnumSet<Action> actions)
        throws LocException
    {
        if (ou == null) {
            throw new NullPointerException("OrgUnitMO");
        }

        if (actions == null) {
            throw new NullPointerException("EnumSet of Action");
        }

        if (actions.isEmpty()) {
            return EnumSet.noneOf(Action.class);
        }

        // ------------------------------------------------------------
        // Prefetch permissions for the owner organization unit.
        // ------------------------------------------------------------
        final Set<Perm.Party> ourights = getPartyRights(ou);

        // ------------------------------------------------------------
        // Determine which actions are allowed for this organization unit.
        // ------------------------------------------------------------
        final EnumSet<Action> result = EnumSet.noneOf(Action.class);

        // USE depends on the RetryRouting right here. Actions without a case keep ok false and are
        // dropped.
        for (final Action act : actions) {
            boolean ok = false;
            switch (act) {
                case VIEW:
                    ok = ourights.contains(Perm.Party.View);
                    break;
                case USE:
                    ok = ourights.contains(Perm.Party.RetryRouting);
                    break;
                case UNLOCK:
                    ok = ourights.contains(Perm.Party.BreakLock);
                    break;
                case HISTORY:
                    ok = ourights.contains(Perm.Party.History);
                    break;
            }

            if (ok) {
                result.add(act);
            }
        }

        return result;
    }
}
