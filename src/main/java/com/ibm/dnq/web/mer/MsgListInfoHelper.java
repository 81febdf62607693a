package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.MessageSecFilter;
import com.ibm.dnq.util.MerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Helper to determine the actions available for messages of a queue,
 * combining the queue-dependent list actions, business actions and
 * security permissions.
 */
public class MsgListInfoHelper {

    /** ===========================================================================================  */

    protected final QueueID queueID;
    protected final EnumSet<MsgListAction> msgListActions;
    protected final Collection<? extends MessageAction> businessActions;
    protected final EnumSet<Action> securityActions;

    public MsgListInfoHelper(QueueID qid, Collection<? extends MessageAction> bsacts) {
        if (qid == null)
            throw new NullPointerException("QueueID");

        // An empty collection is stored as null, so later checks need only test for null.
        if (bsacts != null && bsacts.isEmpty())
            bsacts = null;

        queueID = qid;
        msgListActions = MsgListActionHelper.getSingleActions(qid);
        businessActions = bsacts;

        // Security actions that the queue's list actions can require, computed once and reused for
        // every message.
        securityActions = EnumSet.noneOf(Action.class);
        for (MsgListAction act : msgListActions)
            securityActions.add(MsgListActionHelper.getSecurityAction(act));
    }

    /** ===========================================================================================  */

    /**
     * Computes the applicable actions for the given message without lock,
     * combining the list actions, LCU and security constraints, and the
     * business actions.
     */
    public Collection<? extends MessageAction> getActionsNoLock(
        MessageMO mmo, MessageSecFilter msf, boolean lcus) throws LocException {
        Set<MessageMO> msgset = Collections.singleton(mmo);
        // Passing a copy keeps securityActions unchanged across calls, whatever filterActions does
        // with its argument.
        EnumSet<Action> secactions = EnumSet.copyOf(securityActions);
        Map<? extends MessageMO, EnumSet<Action>> filteredactions = msf.filterActions(msgset, secactions);
        EnumSet<Action> msgsas = filteredactions.get(mmo);

        EnumSet<MsgListAction> mlactions = EnumSet.noneOf(MsgListAction.class);
        for (MsgListAction mact : msgListActions) {
            // OPEN is dropped when LCU is requested on a queue that blocks it, or when the message
            // is unparsable and the queue does not allow editing.
            if ((mact == MsgListAction.OPEN && lcus && MerUtil.blocksLCU(queueID)) ||
                    (mact == MsgListAction.OPEN && MessageTypeID.UNPARSABLE.equals(mmo.getMessageTypeID()) && !MerUtil.allowsEdit(queueID))) {
                continue;
            }

            Action sact = MsgListActionHelper.getSecurityAction(mact);
            // List actions with no security action are kept without a permission check.
            if ((sact != null) && !msgsas.contains(sact))
                continue;

            mlactions.add(mact);
        }

        //remove action(s) that merely indicate a locking state or are impossible without lock

        mlactions.remove(MsgListAction.UNLOCK);
        mlactions.remove(MsgListAction.BREAK_LOCK);

        //the Open action doesn't show up in the application domain
        //without any business action defined

        if ((queueID.getPurpose() == QueuePurpose.APPLICATION)
                && ((businessActions == null) || businessActions.isEmpty()))
            mlactions.remove(MsgListAction.OPEN);

        // Without business actions the result is the EnumSet itself, in enum declaration order;
        // the merged list keeps list actions first, then business actions in their collection
        // order.
        Collection<? extends MessageAction> result = mlactions;
        //business actions are added only for parsable messages that can be opened
        if (result.contains(MsgListAction.OPEN) && (businessActions != null)
                && !MessageTypeID.UNPARSABLE.equals(mmo.getMessageTypeID())) {
            ArrayList<MessageAction> merged = new ArrayList<MessageAction>(mlactions.size() + businessActions.size());
            merged.addAll(mlactions);
            merged.addAll(businessActions);
            result = merged;
        }

        return result;
    }

}
