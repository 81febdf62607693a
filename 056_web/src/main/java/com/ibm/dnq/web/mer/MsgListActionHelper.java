package com.ibm.dnq.web.mer;

import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.security.Action;

import java.util.EnumSet;

/**
 * Helper methods to evaluate permitted Message List actions
 */
public final class MsgListActionHelper
{
    // Only VIEW, UNLOCK and BREAK_LOCK are kept when a message is locked;
    // anything else must be inhibited.
    private static final EnumSet<MsgListAction> NON_LOCKING_ACTIONS; // Allowed/safe if message is locked
    /**
     * These sets are only read after this block, as arguments to retainAll and removeAll.
     */
    static
    {
        final EnumSet<MsgListAction> nla;

        nla = EnumSet.noneOf(MsgListAction.class);
        nla.add(MsgListAction.VIEW);
        nla.add(MsgListAction.UNLOCK);
        nla.add(MsgListAction.BREAK_LOCK);

        NON_LOCKING_ACTIONS = nla;
    }

    // Turning single-only actions off when batches are allowed (no matter where)
    private static final EnumSet<MsgListAction> NON_BATCH_ACTIONS; // Disabled if multiple messages are retrieved
    private static final EnumSet<MsgListAction> NON_AMIQ_BATCH_ACTIONS; // Disabled if multiple messages are retrieved
    static
    {
        final EnumSet<MsgListAction> nba, naba;

        nba = EnumSet.noneOf(MsgListAction.class);
        nba.add(MsgListAction.VIEW);
        nba.add(MsgListAction.OPEN);
        nba.add(MsgListAction.BREAK_LOCK);

        NON_BATCH_ACTIONS = nba;

        // Additionally REDIRECT is not available for a selection of more than one message
        naba = EnumSet.copyOf(NON_BATCH_ACTIONS);
        // REDIRECT is removed for AMIQ batches on top of NON_BATCH_ACTIONS.
        naba.add(MsgListAction.REDIRECT);
        naba.add(MsgListAction.BREAK_LOCK);
        
        NON_AMIQ_BATCH_ACTIONS = naba; 
    }

    private MsgListActionHelper() {}

    /**
     * Returns the {@link MsgListAction} set that can be performed
     * on a single message in the queue identified by the given ID.
     * <ul>
     * <li>VIEW, DELETE and BREAK_LOCK are always allowed.</li>
     * <li>OPEN is only allowed with {@link QueueType#MAIN}, {@link QueueType#DRAFT}
     * and {@link QueueType#TEMPLATE}.</li>
     * <li>COPY is allowed on {@link QueueType#MAIN} and {@link QueueType#REDIRECT} queues,
     * and on a {@link QueueType#DRAFT} queue with {@link QueuePurpose#EDIT}.</li>
     * <li>REDIRECT is allowed on {@link QueueType#MAIN} queue,
     * and on a {@link QueueType#DRAFT} queue with {@link QueuePurpose#EDIT}.</li>
     * <li>MOVE and UNDO_REDIRECT are only allowed on {@link QueueType#REDIRECT} queue.</li>
     * <li>RETRY_ROUTING is only allowed on {@link QueueType#BACKOUT} queue.</li>
     * </ul>
     * @param qid is the ID of pertinent queue.
     * @return a set of {@link MsgListAction} enums denoting actions that can be performed
     * on a single message in this queue.
     */
    public static EnumSet<MsgListAction> getSingleActions(QueueID qid)
    {
        if (qid == null)  throw new NullPointerException("QueueID");

        final EnumSet<MsgListAction> result;
        
        // Always allowed: VIEW, DELETE, BREAK_LOCK (!)
        result = EnumSet.of(MsgListAction.VIEW, MsgListAction.DELETE, MsgListAction.BREAK_LOCK);
            
        // The type adds to the base of VIEW, DELETE and BREAK_LOCK; types not listed keep only the
        // base three.
        switch (qid.getType()) {
        case MAIN: 
            result.add(MsgListAction.OPEN);
            result.add(MsgListAction.COPY);
            result.add(MsgListAction.REDIRECT);
            break;

        case BACKOUT:
            result.add(MsgListAction.RETRY_ROUTING);
            break;

        case REDIRECT:
            result.add(MsgListAction.MOVE);
            result.add(MsgListAction.COPY);
            result.add(MsgListAction.UNDO_REDIRECT);
            break;

        case DRAFT:
            result.add(MsgListAction.OPEN);
            break;

        case TEMPLATE:
            result.add(MsgListAction.OPEN);
            break;

        default:
            break;
        }

        // Settings depending on the queue purpose
        switch (qid.getPurpose()) {

        // EDIT purpose adds COPY and REDIRECT only for DRAFT. For example, DRAFT with EDIT gives
        // VIEW, DELETE, BREAK_LOCK, OPEN, COPY and REDIRECT.
        case EDIT:
            // On a DRAFT edit queue, COPY and REDIRECT are allowed as well
            if (QueueType.DRAFT.equals(qid.getType())) {
                result.add(MsgListAction.COPY);
                result.add(MsgListAction.REDIRECT);
            }
            break;

        default:
            break;
        }

        // A new mutable set on each call, so callers may change it in place.
        return result;
    }

    /**
     * Returns the {@link MsgListAction} set that can be performed
     * in a batch in the queue identified by the given ID.
     * It's the same set of actions as for the single action minus 
     * the operations that do not make sense being applied to a batch.
     * @param qid is the ID of pertinent queue.
     * @return a set of {@link MsgListAction} enums denoting actions that can be performed
     * in batch in this queue.
     */
    public static EnumSet<MsgListAction> getBatchActions(QueueID qid)
    {
        EnumSet<MsgListAction> result;

        // MAIN gives VIEW, DELETE, BREAK_LOCK, OPEN, COPY and REDIRECT; after the removal DELETE,
        // COPY and REDIRECT remain.
        result = getSingleActions(qid);
        result.removeAll(NON_BATCH_ACTIONS); 

        return result;
    }

    /**
     * Like {@link #getBatchActions(QueueID)}, but REDIRECT is removed as well.
     */
    public static EnumSet<MsgListAction> getAmiqBatchActions(QueueID qid)
    {
        EnumSet<MsgListAction> result;

        // For a MAIN queue only DELETE and COPY remain.
        result = getSingleActions(qid);
        result.removeAll(NON_AMIQ_BATCH_ACTIONS); 

        return result;
    }

    /**
     * Returns a set of {@link MsgListButton} enums denoting buttons
     * that can be rendered in a Message List for the given queue.
     * <ul>
     * <li>CREATE_TEMPLATE button is only allowed in {@link QueueType#TEMPLATE} queue.</li>
     * <li>CREATE_MESSAGE button is only allowed in {@link QueueType#MAIN} and 
     * {@link QueueType#DRAFT} queue.</li>
     * </ul>
     * Buttons are only rendered for a queue with {@link QueuePurpose#CREATE}.
     * @param qid is the ID of pertinent queue.
     * @return a set of {@link MsgListButton} enums denoting buttons to be rendered for this queue.
     */
    public static EnumSet<MsgListButton> getButtonActions(QueueID qid)
    {
        if (qid == null)  throw new NullPointerException("QueueID");

        final EnumSet<MsgListButton> result;

        result = EnumSet.noneOf(MsgListButton.class);

        // Any purpose other than CREATE gets an empty set.
        if (qid.getPurpose() == QueuePurpose.CREATE) {
            switch (qid.getType()) {
                case MAIN:
                case DRAFT: 
                    result.add(MsgListButton.CREATE_MESSAGE);
                    break;
                case TEMPLATE: 
                    result.add(MsgListButton.CREATE_TEMPLATE);
                    break;
                default: break;
            }
        }

        return result;
    }

    /**
     * Removes the actions not allowed for a locked message.
     */
    public static final void dropLockingActions(EnumSet<MsgListAction> mas)
    {
        // Changes the argument in place; the result is a subset of VIEW, UNLOCK and BREAK_LOCK.
        mas.retainAll(NON_LOCKING_ACTIONS);
    }

    // Convert message list action to the corresponding security Action
    public static final Action getSecurityAction(MsgListAction mact)
    {
        if (mact == null) throw new NullPointerException("MsgListAction");

        Action secact = null;
        final MsgListAction act = mact;

        // A constant added to MsgListAction without a case here makes this method throw
        // IllegalArgumentException.
        switch (act) {
        case VIEW          : secact = Action.VIEW;   break; 
        case OPEN          : secact = Action.EDIT;   break; 

        case MOVE          : secact = Action.MOVE;   break; 
        case COPY          : secact = Action.COPY;   break; 
        case DELETE        : secact = Action.DELETE; break; 

        case REDIRECT      : secact = Action.EDIT;   break; // Redirect is a content change, so...
        case UNDO_REDIRECT : secact = Action.USE;    break; 
        case RETRY_ROUTING : secact = Action.USE;    break; 

        case UNLOCK        : secact = Action.VIEW;   break; // Is this the correct/secure delegation? 
        case BREAK_LOCK    : secact = Action.UNLOCK; break; 
        default            : break;
        }

        if (secact == null) // Any action not mapped above is rejected
            throw new IllegalArgumentException("MsgListAction." + mact);

        return secact;
    }

    // Convert message list action set to the corresponding set of security Actions
    public static EnumSet<Action> getSecurityActions(EnumSet<MsgListAction> mactset)
    {
        if (mactset == null) throw new NullPointerException("EnumSet of MsgListAction");

        // Several list actions map to one security action (OPEN and REDIRECT to EDIT,
        // UNDO_REDIRECT and RETRY_ROUTING to USE), so the result can be smaller than the input.
        EnumSet<Action> secactset = EnumSet.noneOf(Action.class);

        for (MsgListAction act : mactset) {
            // An unmapped action throws, so the whole conversion fails rather than skipping it.
            secactset.add(getSecurityAction(act));
        }

        return secactset;
    }

    // Filter the set of Message List actions by the set of security actions
    // authorized for the user.
    // If no filter is given (null reference), then clears the set of Message List actions
    // disallowing any further processing.
    public static final void filterMsgListActions(EnumSet<MsgListAction> mactset,
                                                  EnumSet<Action> sactset)
    {
        if (mactset == null) throw new NullPointerException("EnumSet of MsgListAction");

        // An empty permission set also removes every action, one by one in the loop below.
        if (sactset == null) { // No permissions at all
            mactset.clear();
            return;
        }

        // EnumSet iterators are weakly consistent and do not throw ConcurrentModificationException
        // when the set is changed while iterating; another Set type could.
        for (MsgListAction mlact : mactset) {
            Action sact = getSecurityAction(mlact);
            if (sact != null && !sactset.contains(sact)) { // Delete from the set if not contained
                mactset.remove(mlact);
            }
        }
    }
}
