package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.mpres.OperationMode;
import com.ibm.dnq.topology.CustomButton;
import com.ibm.dnq.topology.CustomMsgPresButton;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.TopologyService;
import com.ibm.dnq.util.RoutingStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class determines the supported user actions from <tt>QueueMO</tt>.
 * It then assembles the available actions.
 * <p>
 * In the case of user-defined actions, the button IDs of the main queue
 * are resolved into actions and returned in the <tt>UserActionInfo</tt>.
 * <p>
 * NOTE: There is no evaluation of security context regarding allowed user actions.
 * <p>
 * Built-in button definitions (tagged with <tt>dnq.</tt> prefix) are only kept
 * if they are allowed for the operation mode.
 */
public class QASupportedActions {


    private final static String CLS = QASupportedActions.class.getName();
    private final static Logger LOGGER = Logger.getLogger(CLS);


    /**
     * The <tt>UserActionInfo</tt> implementation returned by <tt>getUserActionInfo</tt>.
     */
    protected static final class UAIImpl
        implements UserActionInfo
    {
        /**
         * Only this class creates instances. determineUserActionInfo fills op_mode and
         * message_actions directly, and evalUserDefinedActions may later replace message_actions.
         */
        private UAIImpl() { }


        private OperationMode op_mode;

        private List<MessageAction> message_actions;


        public final OperationMode getOpMode() { return op_mode; }

        public final List<MessageAction> getMessageActions() { return message_actions; }
    }


    /**
     * Maps the built-in button IDs to their <tt>MessageAction</tt> instances.
     */
    protected static final Map<String, MessageAction> builtin_buttons;
    static {

        final Map<String, MessageAction> bib = new HashMap<>();
        bib.put("dnq.submit", QAMsgAction.SUBMIT);
        bib.put("dnq.savedraft", QAMsgAction.SAVE_DRAFT);
        bib.put("dnq.accept", QAMsgAction.ACCEPT);
        bib.put("dnq.reject", QAMsgAction.REJECT);
        bib.put("dnq.validate", MsgPMsgAction.VALIDATE);

        // Only these five IDs resolve as built-ins. QUIT and SAVE_TEMPLATE have no entry, so
        // "dnq.quit" in a queue configuration is logged as unknown and dropped, while QUIT is
        // appended anyway.
        builtin_buttons = Collections.unmodifiableMap(bib);
    }


    /**
     * Used to look up queues and custom buttons.
     */
    protected final TopologyService topology_service;


    /**
     * Construct the instance with the given <tt>TopologyService</tt>.
     */
    public QASupportedActions(TopologyService toposvc) {

        // Rejecting null here makes a missing service fail at construction instead of at the first
        // queue lookup.
        if (toposvc == null) { throw new NullPointerException("TopologyService"); }

        topology_service = toposvc;
    }


    /**
     * This is where the <tt>UserActionInfo</tt> is obtained.
     * The result is never <tt>null</tt>.
     */
    public UserActionInfo getUserActionInfo(QAAction.ActionType acty, QueueMO qmo)
        throws LocException
    {
        if (acty == null) { throw new NullPointerException("QAAction.ActionType"); }
        if (qmo == null)  { throw new NullPointerException("QueueMO"); }

        final UserActionInfo uai =
            determineUserActionInfo(acty, qmo.getID());

        // Only non-view modes on MAIN or DRAFT queues get configured buttons. VIEW and VIEW_RETYPE
        // keep their single QUIT action, and TEMPLATE queues keep the fixed lists.
        if (uai.getOpMode() != OperationMode.VIEW &&
            uai.getOpMode() != OperationMode.VIEW_RETYPE &&
            (qmo.getID().getType() == QueueType.MAIN ||
             qmo.getID().getType() == QueueType.DRAFT))
        {
            // for possible custom buttons
            // the predefined buttons do not require the Queue instance

            // form the Main queue ID in any case
            final QueueID mqid;
            {
                final QueueID qid = qmo.getID();
                if (qid.getType() != QueueType.MAIN) {
                    // A DRAFT queue ID is rebuilt as MAIN with the same name and purpose, so
                    // drafts show the buttons configured on their main queue.
                    mqid = ModelBuilder.ID.getQueueID(qid.getName(), QueueType.MAIN, qid.getPurpose());
                }
                else {
                    mqid = qid;
                }
            }

            final Queue mque = topology_service.getQueue(qmo.getOrgUnitMO(), mqid);

            // With no main queue or no button list, the fixed list from determineUserActionInfo
            // stays as it is.
            if (mque != null && mque.getButtonIDsForMsgPres() != null) {
                // The cast holds because determineUserActionInfo always returns a UAIImpl.
                evalUserDefinedActions((UAIImpl)uai, mque);
            }
        }

        return uai;
    }


    /**
     * The button IDs of the main queue are evaluated here.
     * The "built-in" buttons are checked against the actions
     * allowed from <tt>determineUserActionInfo</tt> and kept in the <tt>UserActionInfo</tt> collection
     * if (and only if) they are allowed for the operation mode.
     * <p>
     * For any button ID with a "<tt>dnq.*</tt>" prefix without a valid handler,
     * or one inconsistent with the allowed actions,
     * an error is logged without stopping processing.
     * The other button IDs are resolved as custom buttons via <tt>createAction</tt>.
     */
    protected void evalUserDefinedActions(UAIImpl uai, final Queue mqueue)
        throws LocException
    {
        if (uai == null) { throw new NullPointerException("UserActionInfo"); }
        if (mqueue == null) { throw new NullPointerException("Queue"); }

        final List<String> buttonids = mqueue.getButtonIDsForMsgPres();
        // nothing to evaluate
        if (buttonids == null) { return; }

        final String MTH = "evalUserDefinedActions";

        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.logp(Level.FINEST, CLS, MTH, "button IDs: " + buttonids);
        }

        // prefill with already known button IDs
        List<String> buttonids2 = new ArrayList<>(buttonids);
        // mal stays index-aligned with buttonids2: one entry per button ID, null where nothing has
        // resolved yet. The extra capacity is for the QUIT appended at the end.
        List<MessageAction> mal = new ArrayList<>(buttonids2.size()+1);
        for (int i = 0; i < buttonids2.size(); i++) {
            final String bid = buttonids2.get(i);
            // for built-in buttons only, placeholder if not known or allowed
            if (bid != null && bid.startsWith("dnq.")) {
                // blank out the built-in button so it is not looked up as a custom button
                buttonids2.set(i, null);

                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.logp(Level.FINEST, CLS, MTH, "built-in button: " + bid);
                }

                MessageAction mact = builtin_buttons.get(bid);
                if (mact != null) {
                    // This reads the fixed list before it is replaced below. A configured built-in
                    // is kept only if determineUserActionInfo already allowed it, so "dnq.accept"
                    // on an EDIT queue is dropped.
                    if (!uai.getMessageActions().contains(mact)) {
                        // Null marks the position for removal below, because shrinking the list
                        // here would break the index alignment.
                        mact = null;
                        LocMessage lm =
                            new LocMessageImpl(MsgPresMessages.QA_BUILTIN_BUTTON_NOT_ALLOWED_3,
                                               new Object[] {bid, mqueue.getID().getName(),
                                                             mqueue.getOrgUnitID().getName()});
                        LogUtil.log(LOGGER, CLS, MTH, lm);
                    }
                }
                else {
                    LocMessage lm =
                        new LocMessageImpl(MsgPresMessages.QA_BUILTIN_BUTTON_UNKNOWN_3,
                                           new Object[] {bid, mqueue.getID().getName(),
                                                         mqueue.getOrgUnitID().getName()});
                    LogUtil.log(LOGGER, CLS, MTH, lm);
                }

                // retain nulls to keep the indices aligned
                mal.add(mact);
            }
            else {
                mal.add(null);
            }
        }

        // determine list based on Org Unit
        List<CustomButton> buttons =
            topology_service.getCustomButtons(mqueue.getOrgUnitMO(), buttonids2);

        // ...and finish up for pure user-defined buttons
        for (int i = 0; i < buttons.size(); i++) {
            final CustomButton cb = buttons.get(i);
            if (cb != null) {
                // The key number is the position in the configured list, so the third button ID
                // becomes "usrdef.2" whether or not earlier ones resolved. createAction may return
                // null, which is stripped below.
                mal.set(i, createAction(i, cb));
            }
        }

        // strip out unresolved entries, in reverse order so the remaining indices stay valid
        for (int i = (mal.size()-1); i >= 0; i--) {
            // For example, [SUBMIT, null, custom] becomes [SUBMIT, custom]. A button ID listed
            // twice yields two entries, since nothing removes duplicates.
            if (mal.get(i) == null) { mal.remove(i); }
        }

        // QUIT is always present and always last, even if no configured button resolved; the
        // result is then QUIT alone.
        mal.add(QAMsgAction.QUIT);

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLS, MTH, "custom buttons: " + mal);
        }

        // This replaces the fixed list entirely, so fixed actions not named in the queue
        // configuration are no longer offered.
        uai.message_actions = Collections.unmodifiableList(mal);
    }


    /**
     * Creates the user-defined action for a custom button.
     * The action type of the button must be business ("B") or user ("U");
     * otherwise an error is logged and <tt>null</tt> is returned.
     */
    public static QAUsrDefMsgAction createAction(final int keynum, final CustomButton button) {
        if (button == null) { throw new NullPointerException("CustomButton"); }

        final String MTH = "createAction";

        // the key is always prefixed with "usrdef."
        final String key = "usrdef." + keynum;
        final String label = button.getButtonLabel();
        final String ra = button.getActionName();
        RoutingStatus rs = null;
        // equalsIgnoreCase also accepts "b" and "u". A null action type matches neither and falls
        // to the error branch.
        if ("B".equalsIgnoreCase(button.getActionType())) {
            rs = RoutingStatus.ROUTING_BUSINESS;
        }
        else if ("U".equalsIgnoreCase(button.getActionType())) {
            rs = RoutingStatus.ROUTING_USER_ACTION;
        }
        // the button properties limit the actions to Business or User
        else {
            LocMessage lm = new LocMessageImpl(MsgPresMessages.QA_INVALID_CUSTOM_BUTTON_DEFINITION_1,
                                               new Object[] {button.getButtonIdentifier()});
            LogUtil.log(LOGGER, CLS, MTH, lm);
            // the caller has to check for null
            return null;
        }

        // check flag only if a CustomMsgPresButton
        final boolean valreq =
            (button instanceof CustomMsgPresButton) &&
            ((CustomMsgPresButton)button).isValidationRequired();

        // The key prefix and the routing status were both ensured above, so the constructor's
        // IllegalArgumentException checks cannot fire here.
        QAUsrDefMsgAction result =
            new QAUsrDefMsgAction(key, label, valreq, rs, ra);

        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.logp(Level.FINER, CLS, MTH, String.valueOf(result));
        }

        return result;
    }


    /**
     * Determines the operation mode and the button set
     * for the given action type and queue.
     * Throws a <tt>LocException</tt> if the action is not valid for the queue.
     */
    public static UserActionInfo determineUserActionInfo(QAAction.ActionType actype, QueueID qid)
        throws LocException
    {
        UAIImpl result = new UAIImpl();

        // A null actype throws NullPointerException from the switch; getUserActionInfo checks for
        // it first. Every case that returns fills both op_mode and message_actions.
        switch (actype) {

        case VIEW:     fillForView(result, actype, qid); break;
        case OPEN:     fillForOpen(result, actype, qid); break;
        case CREATE:
        case INSTANTIATE:
                       // INSTANTIATE is handled exactly like CREATE.
                       fillForCreate(result, actype, qid); break;

        default:       throw invalidAction(actype, qid);
        }

        return result;
    }


    /**
     * Accepts any queue type and offers only QUIT.
     */
    protected static final void fillForView(UAIImpl uai, QAAction.ActionType act, QueueID qid)
        throws LocException
    {
        // Calling equals on the constant lets a null purpose fall through to plain VIEW.
        if (QueuePurpose.RETYPE.equals(qid.getPurpose()))
        {
            uai.op_mode = OperationMode.VIEW_RETYPE;
        }
        else
        {
            // actype not needed currently
            uai.op_mode = OperationMode.VIEW;
        }


        final List<MessageAction> mal = Arrays.asList(new MessageAction[] {
            QAMsgAction.QUIT,
        });

        uai.message_actions = Collections.unmodifiableList(mal);
    }


    protected static final void fillForOpen(UAIImpl uai, QAAction.ActionType act, QueueID qid)
              throws LocException
    {
        // OPEN is allowed only on MAIN, DRAFT or TEMPLATE queues.
        if (qid.getType() != QueueType.MAIN &&
            qid.getType() != QueueType.DRAFT &&
            qid.getType() != QueueType.TEMPLATE) {

            throw invalidAction(act, qid);
        }

        List<MessageAction> mal = null;

        // Every case that does not throw overwrites this mode.
        uai.op_mode = OperationMode.VIEW;

        // A null purpose throws NullPointerException from the switch.
        switch (qid.getPurpose()) {

        case DISPLAY:
            uai.op_mode = OperationMode.DISPLAY;
            mal =
                Arrays.asList(new MessageAction[] {
                        QAMsgAction.SUBMIT,
                        QAMsgAction.QUIT,
                    });
            break;

        case EDIT:
            uai.op_mode = OperationMode.EDIT;
            mal =
                Arrays.asList(new MessageAction[] {
                        MsgPMsgAction.VALIDATE,
                        QAMsgAction.SUBMIT,
                        QAMsgAction.SAVE_DRAFT,
                        QAMsgAction.QUIT,
                    });
            break;

        case CREATE:
            // A TEMPLATE opened for create is edited rather than created, and offers SAVE_TEMPLATE
            // instead of SUBMIT and SAVE_DRAFT.
            if (qid.getType() != QueueType.TEMPLATE) {
                uai.op_mode = OperationMode.CREATE;
                mal =
                    Arrays.asList(new MessageAction[] {
                            MsgPMsgAction.VALIDATE,
                            QAMsgAction.SUBMIT,
                            QAMsgAction.SAVE_DRAFT,
                            QAMsgAction.QUIT,
                        });
            }
            else {
                uai.op_mode = OperationMode.EDIT;
                mal =
                    Arrays.asList(new MessageAction[] {
                            MsgPMsgAction.VALIDATE,
                            QAMsgAction.SAVE_TEMPLATE,
                            QAMsgAction.QUIT,
                        });
            }
            break;

        case AUTHORIZE:
        // Double authorization uses the same mode and actions as single authorization.
        case DOUBLEAUTH:
            uai.op_mode = OperationMode.AUTHORIZE;
            mal =
                Arrays.asList(new MessageAction[] {
                        QAMsgAction.ACCEPT,
                        QAMsgAction.REJECT,
                        QAMsgAction.QUIT,
                    });
            break;

        case RETYPE:
            uai.op_mode = OperationMode.RETYPE;
            mal =
                Arrays.asList(new MessageAction[] {
                        QAMsgAction.ACCEPT,
                        QAMsgAction.REJECT,
                        QAMsgAction.QUIT,
                    });
            break;

        default:
            throw invalidAction(act, qid);
        }

        uai.message_actions = Collections.unmodifiableList(mal);
    }


    protected static final void fillForCreate(UAIImpl uai, QAAction.ActionType act, QueueID qid)
              throws LocException
    {
        // Both purpose CREATE and type MAIN or TEMPLATE are required, so a DRAFT queue is rejected
        // here.
        if (qid.getPurpose() != QueuePurpose.CREATE ||
            (qid.getType() != QueueType.MAIN &&
             qid.getType() != QueueType.TEMPLATE)) {

            throw invalidAction(act, qid);
        }

        uai.op_mode = OperationMode.CREATE;

        List<MessageAction> mal = null;
        if (qid.getType() != QueueType.TEMPLATE) {
            mal =
                Arrays.asList(new MessageAction[] {
                        MsgPMsgAction.VALIDATE,
                        QAMsgAction.SUBMIT,
                        QAMsgAction.SAVE_DRAFT,
                        QAMsgAction.QUIT,
                    });
        }
        else {
            mal =
                Arrays.asList(new MessageAction[] {
                        MsgPMsgAction.VALIDATE,
                        QAMsgAction.SAVE_TEMPLATE,
                        QAMsgAction.QUIT,
                    });
        }

        uai.message_actions = Collections.unmodifiableList(mal);
    }


    /**
     * Logs, then returns rather than throws, so callers can write "throw invalidAction(...)" and
     * the compiler treats the branch as ending.
     */
    private static final LocException invalidAction(QAAction.ActionType act, QueueID qid) {
        LocException lrx = new LocException(MsgPresMessages.QA_INVALID_ACTION_FOR_QUEUE_2,
                                            new Object[]
                                                      {
                                                       String.valueOf(act),
                                                       qid.toStringID(),
                                                      });
        LogUtil.log(LOGGER, CLS, "invalidAction", lrx);
        return lrx;
    }

}
