package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.mpres.OperationMode;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.TopologyService;
import com.ibm.dnq.util.MerUtil;
import com.ibm.dnq.web.mer.CustomActionHelper;
import com.ibm.dnq.web.mer.MessageAction;
import com.ibm.dnq.web.mer.MsgPresAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * <p>
 * Analyzes what a user wants to do and selects supported user actions.
 * Determines the operation mode and set of message actions that the user shall see.
 * </p>
 */
public class QASupportedActions {

    private static final String CLS = QASupportedActions.class.getName();
    private static final Logger LOGGER = Logger.getLogger( CLS );

    protected final TopologyService topology_service;


    /** Implementation of the detailed action info. */
    protected static final class UAIImpl implements UserActionInfo {
        /** The operational mode in which the queue should be presented. */
        private OperationMode op_mode;
        /** The message actions that the queue should support. */
        private List<MessageAction> message_actions;

        /**
         * Only this class creates instances. The fill methods write the fields directly, and
         * getters expose the resulting unmodifiable lists.
         */
        private UAIImpl() { }

        public final OperationMode getOpMode() { return op_mode; }
        public final List<MessageAction> getMessageActions() { return message_actions; }
    }


    /** Creates a selector for supported queue admin actions. */
    public QASupportedActions(TopologyService toposvc) {
        if (toposvc == null) throw new NullPointerException( "TopologyService" );
        topology_service = toposvc;
    }


    /**
     * Determines what actions are acceptable for the denoted queue.
     * If the action is incompatible with the selected queue,
     * a LocException is thrown and logged.
     */
    public UserActionInfo getUserActionInfo(QAAction.ActionType acty, QueueMO qmo)
        throws LocException {

        if (acty == null) throw new NullPointerException( "QAAction.ActionType" );
        if (qmo == null)  throw new NullPointerException( "QueueMO" );

        // For TRIGGER and PARSABLE this always throws, before any topology lookup happens.
        UAIImpl uai = determineUserActionInfo( acty, qmo.getID() );

        // Possibly add custom actions
        if (
            (uai.getOpMode() != OperationMode.VIEW) &&
            (uai.getOpMode() != OperationMode.VIEW_RETYPE) &&
            MerUtil.isMainOrDraft(qmo)
        ) {
            // Draft permission and custom actions are taken from the queue that getQueueIDMain
            // derives from this one. A draft queue therefore uses the settings of that queue.
            QueueID mqid = ModelBuilder.ID.getQueueIDMain( qmo.getID() );
            Queue mque = topology_service.getQueue( qmo.getOrgUnitMO(), mqid );
            // If the topology has no such queue, the list from determineUserActionInfo is returned
            // unchanged.
            if (mque != null) {
                // first remove not allowed draft action
                if (uai.getMessageActions().contains(MsgPresAction.SAVE_DRAFT) &&
                    !mque.isDraftAllowed()) {
                    // The base lists are unmodifiable, so a copy is edited and then wrapped again.
                    List<MessageAction> mal= new ArrayList<>( uai.getMessageActions() );
                    mal.remove( MsgPresAction.SAVE_DRAFT );
                    uai.message_actions= Collections.unmodifiableList( mal );
                }

                // add custom actions if defined
                if (mque.getActionList() != null) {
                    // The returned list is extended below, so it must accept add. The draft
                    // removal has to run first, so that a forbidden SAVE_DRAFT is not re-added
                    // afterwards.
                    List<MessageAction> mal = CustomActionHelper.evaluateActionList(
                        topology_service, mque, CustomActionHelper.BUILTIN_ACTIONS_PRES,
                        uai.getMessageActions() );

                    // re-insert selected built-in actions
                    // validate in front, save draft and quit at the end
                    if (uai.getMessageActions().contains(MsgPresAction.VALIDATE))
                        mal.add( 0, MsgPresAction.VALIDATE );
                    // Resulting order: VALIDATE, custom actions, SAVE_DRAFT, then QUIT. Each
                    // built-in is re-added only if the base list had it.
                    if (uai.getMessageActions().contains(MsgPresAction.SAVE_DRAFT))
                        mal.add( MsgPresAction.SAVE_DRAFT );
                    // QUIT is always appended last, even though every base list already ends with
                    // it.
                    mal.add( MsgPresAction.QUIT );

                    uai.message_actions= Collections.unmodifiableList( mal );
                }
            }
        }

        return uai;
    }


    /**
     * Builds the UserActionInfo for the given action, or throws a LocException
     * initialized with an appropriate error message.
     */
    protected static UAIImpl determineUserActionInfo(QAAction.ActionType actype, QueueID qid)
        throws LocException {
        UAIImpl result= new UAIImpl();

        // actype is non-null when called from getUserActionInfo. A null value would throw
        // NullPointerException at this switch.
        switch (actype) {
            case VIEW:
                fillForView( result, actype, qid );
                break;
            case OPEN:
                fillForOpen( result, actype, qid );
                break;
            case CREATE:
            case INSTANTIATE:
                fillForCreate( result, actype, qid );
                break;
            default:
                // actions that don't present a queue's message
                throw invalidAction( actype, qid );
        }

        return result;
    }

    /** Determines the set of message action corresponding to the <em>VIEW</em> action. */
    protected static final void fillForView(UAIImpl uai, QAAction.ActionType act, QueueID qid)
        throws LocException {

        // This is valid in all instances
        if (QueuePurpose.RETYPE.equals(qid.getPurpose()))
            uai.op_mode = OperationMode.VIEW_RETYPE;
        else
            uai.op_mode = OperationMode.VIEW;
        // However, it is only possible to escape the action
        List<MessageAction> mal = Arrays.asList( MsgPresAction.QUIT );
        uai.message_actions = Collections.unmodifiableList( mal );
    }

    /** Determines the set of message action corresponding to the <em>OPEN</em> action. */
    protected static final void fillForOpen(UAIImpl uai, QAAction.ActionType act, QueueID qid)
        throws LocException {

        // 'Open' is permitted only on main, draft or template queues
        if (!MerUtil.isMainOrDraft(qid) && (qid.getType() != QueueType.TEMPLATE))
            throw invalidAction(act, qid);

        // > build a list of message action that are valid
        List<MessageAction> mal = null;
        uai.op_mode = OperationMode.VIEW;
        switch (qid.getPurpose()) {
            // A template queue with create purpose is edited and saved as a template. Other create
            // queues are submitted or saved as drafts.
            case CREATE: // templates are edited, other queues create
                if (qid.getType() != QueueType.TEMPLATE) {
                    uai.op_mode = OperationMode.CREATE;
                    mal = Arrays.asList(
                        MsgPresAction.VALIDATE, MsgPresAction.SUBMIT,
                        MsgPresAction.SAVE_DRAFT, MsgPresAction.QUIT );
                } else {
                    uai.op_mode = OperationMode.EDIT;
                    mal = Arrays.asList(
                        MsgPresAction.VALIDATE, MsgPresAction.SAVE_TEMPLATE,
                        MsgPresAction.QUIT );
                }
                break;
            case EDIT:
                uai.op_mode = OperationMode.EDIT;
                mal = Arrays.asList(
                    MsgPresAction.VALIDATE, MsgPresAction.SUBMIT,
                    MsgPresAction.SAVE_DRAFT, MsgPresAction.QUIT );
                break;
            case DISPLAY:
                uai.op_mode = OperationMode.DISPLAY;
                mal = Arrays.asList( MsgPresAction.SUBMIT, MsgPresAction.QUIT );
                break;
            case AUTHORIZE:
            case DOUBLEAUTH:
                uai.op_mode = OperationMode.AUTHORIZE;
                mal = Arrays.asList(
                    MsgPresAction.ACCEPT, MsgPresAction.REJECT, MsgPresAction.QUIT );
                break;
            case RETYPE:
                uai.op_mode = OperationMode.RETYPE;
                mal = Arrays.asList(
                    MsgPresAction.ACCEPT, MsgPresAction.REJECT, MsgPresAction.QUIT );
                break;

            case APPLICATION:
                uai.op_mode = OperationMode.DISPLAY;
                mal = Arrays.asList( MsgPresAction.QUIT );
                break;
            default:
                // final fail on invalid actions
                throw invalidAction(act, qid);
        }
        uai.message_actions = Collections.unmodifiableList( mal );
    }

    /**
     * Determines the operation mode and set of message action
     * corresponding to the <em>CREATE</em> and <em>INSTANTIATE</em> actions.
     */
    protected static final void fillForCreate(UAIImpl uai, QAAction.ActionType act, QueueID qid)
    	throws  LocException {

        // > build a list of message action that are valid
        if ((qid.getPurpose() == QueuePurpose.CREATE) && (
            (qid.getType() == QueueType.MAIN) ||
            (qid.getType() == QueueType.TEMPLATE)
        ))
            uai.op_mode = OperationMode.CREATE;
        else throw invalidAction( act, qid );
        List<MessageAction> mal = null;
        if (qid.getType() != QueueType.TEMPLATE)
            mal = Arrays.asList(
                MsgPresAction.VALIDATE, MsgPresAction.SUBMIT,
                MsgPresAction.SAVE_DRAFT, MsgPresAction.QUIT );
        else
            mal = Arrays.asList(
                MsgPresAction.VALIDATE, MsgPresAction.SAVE_TEMPLATE,
                MsgPresAction.QUIT );
        uai.message_actions = Collections.unmodifiableList( mal );
    }

    /**
     * A convenience method to create a uniform exception for such cases
     * where the triple of action type, purpose, and queue type results in a problem
     * state. The exception is also logged.
     */
    private static final LocException invalidAction(QAAction.ActionType act, QueueID qid) {
        // The message takes two arguments: the action type name and the queue's string id.
        LocException lrx = new LocException(
            MsgPresMessages.QA_INVALID_ACTION_FOR_QUEUE_2,
            new Object[] { String.valueOf( act ), qid.toStringID() } );
        // Logged here, so callers only need to throw the returned exception. Each rejection is
        // logged once.
        LogUtil.log( LOGGER, CLS, "invalidAction", lrx );
        return lrx;
    }

}
