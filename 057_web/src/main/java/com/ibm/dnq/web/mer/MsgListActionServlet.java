/*
 * Runs the actions posted from the message list for one queue of an org unit, decoding the target,
 * the action and the message ids from the request path, the request parameters or a JSON body.
 * doPost splits the path, and handlePostRequest picks one of two routes: a single message or a
 * batch. Each route then calls a display, routing or unlock handler. Every step records its
 * outcome in a shared AjapiStatus. Handlers that succeed write their own JSON reply, and doPost
 * sends a failure reply whenever the status has failed. Routing work goes to
 * RoutingActionInitiator, which runs optional scrutators, and the queue is always reached through
 * accessQueue under the caller's security filter.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dnp.jab.was.RmCheckService;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.weblib.json.JSONizer;
import com.ibm.dnp.weblib.json.JsonValue;
import com.ibm.dnq.comibmdniheader.HeaderSerializationService;
import com.ibm.dnq.queue.Message;
import com.ibm.dnq.queue.QcOrganizer;
import com.ibm.dnq.queue.QcQueue;
import com.ibm.dnq.queue.QueueService;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.security.SecurityFactoryService;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.TopologyService;
import com.ibm.dnq.util.MerUtil;
import com.ibm.dnq.util.mear.AjapiServletBase;
import com.ibm.dnq.util.mear.AjapiStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class MsgListActionServlet extends AjapiServletBase {

  /**
   * Fully qualified class name, passed as the source class to every logp and LogUtil.log call.
   */
  private static final String CLS = MsgListActionServlet.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  /**
   * The six service references are set only in init(), so they are null until the container has
   * called it; the request handlers read them without checking.
   */
  protected SecurityFactoryService   security_factory;
  protected TopologyService          topology_service;
  protected QueueService             queue_service;
  protected HeaderSerializationService header_service;
  protected CommonMessageDomainService msgstds_service;
  protected RmCheckService           rmcheck_service;

  /**
   * Created once per servlet instance in the constructor and used by handleDisplayAction to read
   * and write the message list state, which holds the cursor.
   */
  protected MsgListStateAccess stateAccess;

//****************************************************************************
// INIT
//****************************************************************************

  public MsgListActionServlet() {
    stateAccess = new MsgListStateAccess();
  }

  public void init() throws ServletException {
    // Each service is looked up through initService of the base class, and the result is cast to
    // the requested interface.
    security_factory = (SecurityFactoryService)initService(SecurityFactoryService.class);
    topology_service = (TopologyService)initService(TopologyService.class);
    queue_service    = (QueueService)initService(QueueService.class);
    header_service   = (HeaderSerializationService)initService(HeaderSerializationService.class);
    msgstds_service  = (CommonMessageDomainService)initService(CommonMessageDomainService.class);
    rmcheck_service  = (RmCheckService)initService(RmCheckService.class);
  }

//****************************************************************************
// REQUEST HANDLERS
//****************************************************************************

  /*
    PATH INFO FIELDS

    {orgunit}/{queue}/act                                   #json body = MessageActionRequest
    {orgunit}/{queue}/sa/{action}/{msgid}
    {orgunit}/{queue}/sat/{action}/{targetqueue}/{msgid}
    {orgunit}/{queue}/ba/{action}                           message ids as request parameters
    {orgunit}/{queue}/bat/{action}/{targetqueue}            message ids as request parameters

    *** action = MsgListAction
  */

  protected final void doPost(HttpServletRequest req, HttpServletResponse rsp)
      throws ServletException, IOException {

    // The status wraps the request context built by setupContext. Handlers call fail on it and add
    // user messages to it, and later code reads it through isFail.
    AjapiStatus status = new AjapiStatus(setupContext(req, rsp));

    try {
      handlePostRequest(status, req, rsp);
    } catch (LocException lx) {
      status.fail();
      status.addMessageWithCause(lx);
    } catch (RuntimeException rtx) {
      // Unexpected runtime exceptions are wrapped in a localized RUNTIME_EXCEPTION_1 message,
      // using the exception's string form as the parameter. They are logged here, and then
      // reported the same way as a LocException.
      LocException lx = new LocException(MerWebMessages.RUNTIME_EXCEPTION_1, new Object[] { String.valueOf(rtx) }, rtx);
      LogUtil.log(LOGGER, CLS, "doPost", lx);
      status.fail();
      status.addMessageWithCause(lx);
    }

    // Only failures are answered here. Every successful path has already sent its JSON through
    // sendJsonReply inside a handler.
    if (status.isFail()) {
      sendFailureReply(status);
    }

  }

  protected void handlePostRequest(AjapiStatus status, HttpServletRequest req, HttpServletResponse rsp)
      throws LocException, IOException {

    // The path info is split into fields. Example:
    // {orgunit}/{queue}/sat/{action}/{targetqueue}/{msgid} gives fields[0] through fields[5].
    String[] fields = getPathInfo(status.scc().getRequest());
    // At least the org unit, the queue and the call type (fields 0 to 2) must be present; with
    // fewer, the status fails.
    ParameterUtil.assertMinimumFields(status, fields, 3);
    if (status.isFail()) return;

    // we need always a queue
    QueueMO qmo = ParameterUtil.determineQueue(status, fields, 0, 1);
    // Each ParameterUtil helper reports a problem into the status rather than throwing, so each
    // step must test isFail and return before the next one runs.
    if (status.isFail()) return;

    boolean batch = false, target = false;
    // The call type selects the route: act reads a JSON body, the sa/sat forms take a message id
    // from the path, and the ba/bat forms take message ids from request parameters. The t suffix
    // means a target queue field follows the action. Any other value is a bad request.
    String calltype = fields[2]; // --> batch, act, etc
    if ("act".equals(calltype)) {
      handleGeneralAction(status, qmo);
      return;
    } else if ("sa".equals(calltype)) {
      batch = false; target = false;
    } else if ("sat".equals(calltype)) {
      batch = false; target = true;
    } else if ("ba".equals(calltype)) {
      batch = true; target = false;
    } else if ("bat".equals(calltype)) {
      batch = true; target = true;
    } else {
      ParameterUtil.badRequestInfo(status);
      return;
    }

    // The action name is always in fields[3] for the four non-act call types.
    MsgListAction mla = ParameterUtil.determineMsgListAction(status, fields, 3);
    if (status.isFail()) return;

    // if routing action expects target --> check call type consistent
    boolean expecttarget = mla.isRouted() && mla.getRoutingAction().isTargetted();
    // The call type has to agree with the action: a routed action whose routing action is
    // targetted must use sat or bat, and every other action must use sa or ba. A mismatch in
    // either direction is a bad request.
    if (expecttarget != target) {
      ParameterUtil.badRequestInfo(status);
      return;
    }

    // parse next target queue or message id from the remaining fields
    int pipos = 4; // parse pos
    // Stays null for the untargeted call types. Otherwise it is filled from the path and passed on
    // to the routing handlers.
    QueueID targetqid = null;
    if (target) {
      // The target queue name is read from fields[4], and index 0 is passed again as the org unit
      // field, so the target is resolved in the same org unit as the source queue.
      QueueMO tqmo = ParameterUtil.determineQueue(status, fields, 0, pipos);
      if (status.isFail()) return;
      pipos++;
      targetqid = tqmo.getID();
    }

    if (batch) {
      // Batch message ids come from the request parameters, not the path, so pipos is not advanced
      // here.
      List<MessageID> midlist = ParameterUtil.determineMessageIDs(status, getParameters(req));
      if (status.isFail()) return;

      handleBatchMessageAction(status, qmo, mla, targetqid, midlist);

    } else {
      // The message id is at fields[4] for sa and at fields[5] for sat, because pipos was already
      // advanced past the target queue.
      MessageID mid = ParameterUtil.determineMessageID(status, fields, pipos);
      if (status.isFail()) return;
      pipos++;

      handleSingleMessageAction(status, qmo, mla, targetqid, mid);
    }
  }

//****************************************************************************
// ACTION HANDLERS
//****************************************************************************

    /** Handle action with json body {queue}/act.
     * The body json is parsed as MessageActionRequest and acted on.
     * The action must be one of the business actions of the queue
     * and must be routed.
     *
     * Mar has
     *   scope: message/filter/batch
     *   actionKey
     *   msgid
     *   batch_ids
     */
  protected void handleGeneralAction(AjapiStatus status, QueueMO qmo)
      throws LocException, IOException {

    final String MTH = "handleGeneralAction";

    // The whole body is read as text and parsed as a MessageActionRequest carrying the scope,
    // action key, user comment, message id and batch ids.
    String json = readBody(status.scc().getRequest());
    MessageActionRequest mar = MsgListJsonConverter.stringToActionRequest(json);
    // If the converter returns null, the request is rejected as bad, and the raw body is passed
    // along as detail.
    if (mar == null) {
      ParameterUtil.badRequestInfo(status, json);
      return;
    }

    // scan queue for routing action; need queue
    QcQueue queue = accessQueue(status, qmo, Action.USE);
    // The queue is opened with USE rights before the actions are scanned, because the list of
    // business actions is derived from the opened queue.
    MessageAction action = null;
    // The action key from the request is compared with the key of each business action in turn,
    // and the first match is used. A key that matches nothing, or that matches an action which is
    // not routed, is rejected as a bad request.
    List<MessageAction> possible = CustomActionHelper.getBusinessActions(topology_service, queue);
    for (MessageAction ma : possible) {
      if (mar.getActionKey().equals(ma.getKey())) {
        action = ma;
        break;
      }
    }
    if (action == null || ! action.isRouted()) {
      ParameterUtil.badRequestInfo(status, "action=" + mar.getActionKey());
      return;
    }

    // The topology entry is looked up with the main queue id derived from the requested queue id.
    // It supplies the comment and RM validation settings used below.
    Queue topoque = topology_service.getQueue(qmo.getOrgUnitMO(), ModelBuilder.ID.getQueueIDMain(qmo.getID()));

    String comment = mar.getUserComment();
    // A user comment is kept only when it is non-empty and the topology queue allows comments;
    // otherwise it is dropped to null. An empty comment therefore behaves the same as no comment.
    if (comment != null) {
      if (comment.length() < 1 || ! topoque.isCommentAllowed()) {
        comment = null; 
      }
    }

    // The scope decides the path. MESSAGE and BATCH share the action and the comment, but they
    // build different scrutator lists and call different perform methods.
    switch (mar.getScope()) {

    case MESSAGE: {
      // Single-message scrutators are built in this order: message validation and then the
      // optional RM check, both only when the queue allows editing and the action requires
      // validation, followed by the history scan when the queue blocks the last changing user.
      List<RoutingActionInitiator.Scrutator> scrutators = new ArrayList<>();
      if (MerUtil.allowsEdit(queue) && action.isValidationRequired()) {
        scrutators.add(new ValidationScrutator(msgstds_service));
        boolean ttbypass = topology_service.isTTBypass(qmo.getOrgUnitMO());
        // The RM check scrutator is given the org unit's TT bypass flag, which is read from the
        // topology service.
        if (topoque.isValidateRM()) { // rm check only if the queue is configured for it
          scrutators.add(new RmCheckScrutatorFIN(msgstds_service, rmcheck_service, ttbypass));
        } 
      }
      if (MerUtil.blocksLCU(queue)) {
        scrutators.add(new HistoryScanScrutator(status.scc().getUserIdentity()));
      }
      // An empty list is replaced by null before it is handed to the initiator.
      if (scrutators.isEmpty()) scrutators = null;
      // The security action for OPEN is used here rather than one derived from the chosen business
      // action.
      performSingleRoutingAction(status, queue, MsgListActionHelper.getSecurityAction(MsgListAction.OPEN)
          , scrutators, action.getRoutingAction(), null, comment, mar.getMessageID());
      break;
    }

    case BATCH: {
      // Batch execution is refused with HTTP 400 for actions that are not batch executable and for
      // any action that needs validation. The batch path builds no validation scrutators, so such
      // actions can only run through the MESSAGE scope.
      if (! action.isBatchExecutable() || action.isValidationRequired()) {
        status.fail(400);
        // Custom actions are named by their custom label, and built-in ones by the string form of
        // their routing action.
        String actionname = action.isCustomAction() ?
            action.getCustomLabel() : String.valueOf(action.getRoutingAction());
        LocMessage lm = new LocMessageImpl(MerWebMessages.BATCH_ACTION_NOT_SUPPORTED_1,
            new Object[] { actionname });
        if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
        }
        status.addMessage(lm);
        return;
      }
      // The only scrutator a batch can get is the history scan, added when the queue blocks the
      // last changing user.
      List<RoutingActionInitiator.Scrutator> scrutators = new ArrayList<>();
      if (MerUtil.blocksLCU(queue)) {
        scrutators.add(new HistoryScanScrutator(status.scc().getUserIdentity()));
      }
      if (scrutators.isEmpty()) scrutators = null;
      // The message ids come from the batch_ids of the request body, and no target queue is
      // passed.
      performBatchRoutingAction(status, queue, MsgListActionHelper.getSecurityAction(MsgListAction.OPEN)
          , scrutators, action.getRoutingAction(), null, comment, mar.getBatchIDs());
      break;
    }

    case FILTER:
      // @@@ not yet implemented
      status.fail();
      LocMessage lm = new LocMessageImpl(MerWebMessages.UNKNOWN_ERROR_1,
          new Object[] {"@@@ not yet implemented, action=" + action});
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
      }
      status.addMessage(lm);
      break;

    default:
      break;
    }
  }

  /** Handle actions on a single messages
   */
  protected void handleSingleMessageAction(AjapiStatus status
      , QueueMO qmo, MsgListAction mla, QueueID tqid, MessageID mid)
      throws LocException, IOException {

    final String MTH = "handleSingleMessageAction";

    // Every single-message action opens the queue with USE rights first, whatever the action, so
    // an access failure surfaces as a LocException before dispatch.
    QcQueue queue = accessQueue(status, qmo, Action.USE);

    // Display actions reply with a redirect JSON, routing actions go through the initiator, and
    // lock actions change the lock directly.
    switch (mla) {  // todo encapsulate a little, e.g. visitor

    case VIEW:    // display
    case OPEN:    // edit
    case CHANGE_LADDR:
      handleDisplayAction(status, queue, mla, mid);
      break;

    case MOVE:
    case COPY:
    case DELETE:
    case REDIRECT:
    case UNDO_REDIRECT:
    case RETRY_ROUTING:
      handleSingleRoutingAction(status, queue, mla, tqid, mid);
      break;

    case UNLOCK:
    case BREAK_LOCK:
      handleUnlockBreakLock(status, queue, mla, mid);
      break;

    default:
      // An action not handled by any case fails with the default status code and is logged at
      // CONFIG level, with no user message added.
      status.fail();
      LOGGER.logp(Level.CONFIG, CLS, MTH, String.valueOf(mla));
    }
  }

  /** Handle actions on batches of messages
   */
  protected void handleBatchMessageAction(AjapiStatus status
      , QueueMO qmo, MsgListAction mla, QueueID tqid, List<MessageID> midlist)
      throws LocException, IOException {

    final String MTH = "handleBatchMessageAction";

    // These four actions are refused with HTTP 400 before the queue is opened, so no queue access
    // is attempted for them.
    if (mla == MsgListAction.VIEW || mla == MsgListAction.OPEN
        || mla == MsgListAction.CHANGE_LADDR || mla == MsgListAction.BREAK_LOCK) {
      status.fail(400);
      LocMessage lm = new LocMessageImpl(MerWebMessages.BATCH_ACTION_NOT_SUPPORTED_1,
          new Object[] { mla });
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
      }
      status.addMessage(lm);
      return;
    }

    QcQueue queue = accessQueue(status, qmo, Action.USE);

    // todo encapsulate a little, e.g. visitor
    switch (mla) {

    case MOVE:
    case COPY:
    case DELETE:
    case REDIRECT:
    case UNDO_REDIRECT:
    case RETRY_ROUTING:
      handleBatchRoutingAction(status, queue, mla, tqid, midlist);
      break;

    case UNLOCK:
      handleBatchUnlock(status, queue, mla, midlist);
      break;

    default:
      status.fail();
      LOGGER.logp(Level.CONFIG, CLS, MTH, String.valueOf(mla));
    }
  }

  /** Handle display / edit / change or correct address actions.
   * Stores an optional cursor in the message list state and replies
   * with a redirect json to the message access location.
   */
  protected void handleDisplayAction(AjapiStatus status
      , QcQueue queue, MsgListAction mla, MessageID mid) throws LocException, IOException {

    final String MTH = "handleDisplayAction";

    // search for cursor json value
    String cursor = null;
    // The body is optional; when present, it is parsed as JSON and may hold a cursor string that
    // marks the client's position in the list.
    String input = readBody(status.scc().getRequest());
    if (input != null && input.length() > 0) {
      JsonValue jv = MsgListFilterConverter.parseJson(input);
      if (jv != null) {
        cursor = jv.get("cursor").asString();
      }
    }

    // update msg list state
    if (cursor != null && cursor.length() > 0) {
      // With LookupMode.GET, a missing list state leaves the cursor unsaved and the action goes on
      // without error.
      MsgListState mlstate = stateAccess.get(status, queue, MsgListStateAccess.LookupMode.GET);
      if (mlstate != null) {
        mlstate.setCursor(cursor);
        stateAccess.update(status, mlstate);
        if (LOGGER.isLoggable(Level.FINER)) {
          LOGGER.logp(Level.FINER, CLS, MTH, "cursor=" + cursor);
        }
      }

    }

    // location of the message access for this message
    StringBuilder sb = new StringBuilder(200)
    .append(status.scc().getRequest().getContextPath())
    .append("/queacc/").append(mla.getKey()).append('/').append("INST").append('/')
    .append(queue.getOrgUnitID().getName()).append('/')
    .append(queue.getID().toStringID()).append('/')
    .append(mid.getNumeral())
    ;
    // Example: with context path /app, this yields
    // /app/queacc/{actionkey}/INST/{orgunit}/{queueid}/{numeral}.
    String location = sb.toString();

    // build redirect json response
    sb.setLength(0);
    // The buffer is reused for the reply. The client receives a JSON redirect result rather than
    // an HTTP redirect.
    MsgListJsonConverter.convertResultRedirect(sb, location);
    String json = sb.toString();
    sendJsonReply(status, json);
  }

  /** Handles routing actions on single messages.
   * Checks if action is supported by queue and routed.
   * Performs routing and returns a result json.
   *
   * return json: result, dropped message ids and user messages
   *
   * Note: There are no scrutators for single message actions.
   */
  protected void handleSingleRoutingAction(AjapiStatus status
      , QcQueue queue, MsgListAction mla, QueueID tqid, MessageID mid)
      throws LocException, IOException {

    final String MTH = "handleSingleRoutingAction";

    // Both checks must pass: the action must be among the single actions allowed for this queue
    // id, and it must be routed. Otherwise the status fails with HTTP 400 and an
    // ACTION_NOT_POSSIBLE message naming the org unit, the queue and the action.
    EnumSet<MsgListAction> possible = MsgListActionHelper.getSingleActions(queue.getID());
    if ( ! possible.contains(mla) || ! mla.isRouted()) {
      status.fail(400);
      LocMessage lm = new LocMessageImpl(MerWebMessages.ACTION_NOT_POSSIBLE_3, new Object[] {
          queue.getOrgUnitID().getName(), queue.getID().toStringID(), mla });
      LogUtil.log(LOGGER, CLS, "handleSingleRoutingAction", lm);
      status.addMessage(lm);
      return;
    }

    // The security action is derived from the list action itself, and no scrutators and no comment
    // are passed.
    performSingleRoutingAction(status, queue, MsgListActionHelper.getSecurityAction(mla)
        , null, mla.getRoutingAction(), tqid, null, mid);
  }

  /** Performs single routing action and creates reply json if ok.
   * */
  protected void performSingleRoutingAction(AjapiStatus status, QcQueue queue
      , com.ibm.dnq.security.Action secact, List<RoutingActionInitiator.Scrutator> scrul
      , RoutingAction rouact, QueueID tqid, String comment, MessageID mid)
      throws LocException, IOException {

    final String MTH = "performSingleRoutingAction";

    // One initiator is built per call. The final constructor flag is true here and false in the
    // batch variant.
    RoutingActionInitiator rai = new RoutingActionInitiator(header_service
        , status.scc().getUserIdentity(), queue, secact, rouact, tqid, comment, true);
    rai.setScrutatorList(scrul);
    // For a single message the status itself collects the initiator's messages, while the batch
    // variant passes a BatchResult instead.
    boolean ok = rai.initiateAction(mid, status);
    if ( ! ok ) {
      // On failure no JSON is written; HTTP 500 is set, and doPost then sends the failure reply
      // with whatever messages the initiator added.
      status.fail(500);
      return;
    }

    // return json to ajax: result ok and the dropped message id

    StringBuilder sb = new StringBuilder(500)
        .append('{');
      // Reply shape: result ok, drops holding a one-element list with this message id, and then
      // the user messages from the status.
      JSONizer.addSimple(sb, MsgListJsonConverter.ActionResultMK.result, MsgListJsonConverter.ActionResultType.ok.name());
    sb.append(',');
      JSONizer.appendName(sb, MsgListJsonConverter.ActionResultMK.drops);
      MsgListJsonConverter.convertMessageIDs(sb, Collections.singletonList(mid));
    sb.append(',');
    // attach messages so ajax can display them
    appendJsonUserMessages(sb, status);
    sb.append('}');
    String json = sb.toString();
    sendJsonReply(status, json);
  }

  /** Handles routing actions on batches of messages.
   * Checks if action is supported by queue and routed.
   * Performs routing and returns a result json.
   * <p>
   * return json: result, dropped message ids and user messages
   * <p>
   * Note: There are no scrutators for these batch actions.
   */
  protected void handleBatchRoutingAction(AjapiStatus status
      , QcQueue queue, MsgListAction mla, QueueID tqid, List<MessageID> midlist)
      throws LocException, IOException {

    final String MTH = "handleBatchRoutingAction";

    // The same checks as in the single-message case apply, but against the batch actions allowed
    // for the queue.
    EnumSet<MsgListAction> possible = MsgListActionHelper.getBatchActions(queue.getID());
    if ( ! possible.contains(mla) || ! mla.isRouted() ) {
      status.fail(400);
      LocMessage lm = new LocMessageImpl(MerWebMessages.ACTION_NOT_POSSIBLE_3, new Object[] {
          queue.getOrgUnitID().getName(), queue.getID().toStringID(), mla });
      LogUtil.log(LOGGER, CLS, "handleBatchRoutingAction", lm);
      status.addMessage(lm);
      return;
    }

    performBatchRoutingAction(status, queue, MsgListActionHelper.getSecurityAction(mla)
        , null, mla.getRoutingAction(), tqid, null, midlist);
  }

  /** Performs batch routing action and creates reply json.
   * */
  protected void performBatchRoutingAction(AjapiStatus status, QcQueue queue
      , com.ibm.dnq.security.Action secact, List<RoutingActionInitiator.Scrutator> scrul
      , RoutingAction rouact, QueueID tqid, String comment, List<MessageID> midlist)
      throws LocException, IOException {

    final String MTH = "performBatchRoutingAction";

    // A single initiator serves the whole batch, so its scrutator list and settings apply to every
    // message id.
    RoutingActionInitiator rai = new RoutingActionInitiator(header_service
        , status.scc().getUserIdentity(), queue, secact, rouact, tqid, comment, false);
    rai.setScrutatorList(scrul);

    // init action for each message, use the batch result to collect how much was done
    List<MessageID> succids = new ArrayList<>(midlist.size());
    // Collects the success and problem counts and the per-message messages, so that one failing
    // message does not stop the loop.
    BatchResult batsult = new BatchResult();

    // Every id is tried, whatever happens to the others; only the ids that succeed go into
    // succids.
    for (MessageID mid : midlist) {

      boolean ok = rai.initiateAction(mid, batsult);
      if (ok) {
        batsult.countSuccess();
        succids.add(mid);
      } else {
        batsult.countProblem();
      }
    }

    // A summary message is added only when at least one message succeeded. Built-in routing
    // actions each get their own message constant, and custom ones get a generic message with
    // their label.
    if (batsult.getSuccessCount() > 0) {
      if (rouact instanceof BuiltinRoutingAction) {
        MessageConst mc = null;
        switch ((BuiltinRoutingAction)rouact) {
        case MOVE: mc = MerWebMessages.BATCH_ACTION_MOVE_INITIATED_1; break;
        case COPY: mc = MerWebMessages.BATCH_ACTION_COPY_INITIATED_1; break;
        case DELETE: mc = MerWebMessages.BATCH_ACTION_DELETE_INITIATED_1; break;
        case REDIRECT: mc = MerWebMessages.BATCH_ACTION_REDIRECT_INITIATED_1; break;
        case UNDO_REDIRECT: mc = MerWebMessages.BATCH_ACTION_UNDO_REDIRECT_INITIATED_1; break;
        case RETRY_ROUTING: mc = MerWebMessages.BATCH_ACTION_RETRY_ROUTING_INITIATED_1; break;
        case SUBMIT: mc = MerWebMessages.BATCH_ACTION_SUBMIT_INITIATED_1; break;
        case ACCEPT: mc = MerWebMessages.BATCH_ACTION_ACCEPT_INITIATED_1; break;
        case REJECT: mc = MerWebMessages.BATCH_ACTION_REJECT_INITIATED_1; break;
        }
        // A built-in routing action not named in the switch leaves mc null, and then no success
        // summary is added.
        if (mc != null) {
          LocMessage lm = new LocMessageImpl(mc, new Object[] {
              String.valueOf(batsult.getSuccessCount()) });
          LogUtil.log(LOGGER, CLS, "performBatchRoutingAction", lm);
          status.addMessage(lm);
        }
      } else {
        LocMessage lm = new LocMessageImpl(MerWebMessages.CUSTOM_BATCH_ACTION_INITIATED_2, new Object[] {
            rouact.getCustomLabel(), String.valueOf(batsult.getSuccessCount()) });
        LogUtil.log(LOGGER, CLS, "performBatchRoutingAction", lm);
        status.addMessage(lm);
      }
    }
    // Example: 5 ids with 2 failures gives a success summary with 3, and a problem message with
    // the parameters 5 and 2.
    if (batsult.getProblemCount() > 0) {
      LocMessage lm = new LocMessageImpl(MerWebMessages.BATCH_PROBLEMS_2, new Object[] {
          String.valueOf(midlist.size()), String.valueOf(batsult.getProblemCount()) });
      LogUtil.log(LOGGER, CLS, "performBatchRoutingAction", lm);
      status.addMessage(lm);
    }
    // The per-message messages follow the summary messages, so both kinds appear in the reply.
    status.addMessages(batsult.getMessages());

    // return json to ajax: result ok and the dropped message ids

    StringBuilder sb = new StringBuilder(500)
        .append('{');
      // The result is reported as ok even when some messages had problems. drops lists only the
      // successful ids, which in the example above would be 3 of the 5.
      JSONizer.addSimple(sb, MsgListJsonConverter.ActionResultMK.result, MsgListJsonConverter.ActionResultType.ok.name());
    sb.append(',');
      JSONizer.appendName(sb, MsgListJsonConverter.ActionResultMK.drops);
      MsgListJsonConverter.convertMessageIDs(sb, succids);
    sb.append(',');
    // we attach messages as always, so ajax can display them
    appendJsonUserMessages(sb, status);
    sb.append('}');
    String json = sb.toString();
    sendJsonReply(status, json);
  }

  protected void handleUnlockBreakLock(AjapiStatus status
      , QcQueue queue, MsgListAction mla, MessageID mid)
      throws LocException, IOException {

    final String MTH = "handleUnlockBreakLock";

    // Stays null until the lock step succeeds. It is then sent under updates for this message.
    Collection<? extends MessageAction> updacts = null;

    try {

      // the Message object is needed to compute the updated actions

      Action secact = MsgListActionHelper.getSecurityAction(mla);
      // Peeking reads the message with the security action derived from the list action, which is
      // needed for the lock state and for recomputing its actions.
      Message msg = queue.peekMessage(mid, secact);
      // A message id not found in the queue fails with HTTP 404 and a MESSAGE_NOT_IN_QUEUE
      // message.
      if (msg == null) {
        LocMessage lm = new LocMessageImpl(MerWebMessages.MESSAGE_NOT_IN_QUEUE_2, new Object[] {
            String.valueOf(mid.getNumeral()), queue.getID().getName() });
        if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
        }
        // message not in queue --> http status 404
        status.fail(404);
        status.addMessage(lm);
        return;
      }

      switch (mla) {

        case UNLOCK:
          if (msg.isLocked()) {
            // UNLOCK releases the lock by message id through the queue's organizer. If the message
            // is not locked, only an informational message is added and the request still
            // succeeds.
            queue.getOrganizer().releaseLock(msg.getID());
            LocMessage lm = new LocMessageImpl(MerWebMessages.ACTION_UNLOCK_PERFORMED_1, new Object[] {
                String.valueOf(mid.getNumeral()) });
            if (LOGGER.isLoggable(Level.FINE)) {
              LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
            }
            status.addMessage(lm);
          } else {
            LocMessage lm = new LocMessageImpl(MerWebMessages.MESSAGE_NOT_LOCKED_1, new Object[] {
                String.valueOf(mid.getNumeral()) });
            if (LOGGER.isLoggable(Level.FINE)) {
              LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
            }
            status.addMessage(lm);
          }
          break;

        case BREAK_LOCK:
          if (msg.isLocked()) {
            // BREAK_LOCK hands the whole message to the organizer, and its success message is
            // always logged, unlike the unlock message, which is logged only at FINE level.
            queue.getOrganizer().breakLock(msg);
            LocMessage lm = new LocMessageImpl(MerWebMessages.ACTION_BREAK_LOCK_PERFORMED_1, new Object[] {
                String.valueOf(mid.getNumeral()) });
            LogUtil.log(LOGGER, CLS, "handleUnlockBreakLock", lm);
            status.addMessage(lm);
          } else {
            LocMessage lm = new LocMessageImpl(MerWebMessages.MESSAGE_NOT_LOCKED_1, new Object[] {
                String.valueOf(mid.getNumeral()) });
            if (LOGGER.isLoggable(Level.FINE)) {
              LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
            }
            status.addMessage(lm);
          }
          break;

        default:
          status.fail();
          return;
      }

      // After the lock change, the actions available for the message are recomputed from the
      // business actions of the queue, so the client can refresh its menu.
      MsgListInfoHelper mlih = new MsgListInfoHelper(queue.getID()
          , CustomActionHelper.getBusinessActions(topology_service, queue));

      updacts = mlih.getActionsNoLock(msg, queue.getMessageSecFilter(), msg.isLastChangingUserSelf());
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, "new actions for " + mid.getNumeral() + ": " + updacts);
      }

    } catch (LocException lx) {
      // Lock or lookup failures fail the status with the default code; doPost then sends the
      // failure reply.
      status.fail();
      status.addMessage(lx);
      return;
    }

    // return json to ajax: result ok and the updated actions of the message
    StringBuilder sb = new StringBuilder(500)
        .append('{');
      JSONizer.addSimple(sb, MsgListJsonConverter.ActionResultMK.result, MsgListJsonConverter.ActionResultType.ok.name());
    sb.append(',');
      JSONizer.appendName(sb, MsgListJsonConverter.ActionResultMK.updates);
      // Reply shape: result ok and updates, mapping this message id to its new actions, followed
      // by the user messages.
      MsgListJsonConverter.convertMsgListActionMap(sb, Collections.singletonMap(mid, updacts));
    sb.append(',');
    // we attach messages as always, so ajax can display them
    appendJsonUserMessages(sb, status);
    sb.append('}');
    String json = sb.toString();
    sendJsonReply(status, json);
  }

  protected void handleBatchUnlock(AjapiStatus status
      , QcQueue queue, MsgListAction mla, List<MessageID> midlist)
      throws LocException, IOException {

    final String MTH = "handleBatchUnlock";

    // only unlock is supported as batch action, not break lock
    if (mla != MsgListAction.UNLOCK) {
      // Only UNLOCK is accepted as a batch lock action; anything else gets HTTP 400.
      status.fail(400);
      LocMessage lm = new LocMessageImpl(MerWebMessages.BATCH_ACTION_NOT_SUPPORTED_1,
        new Object[] { mla });
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
      }
      status.addMessage(lm);
      return;
    }

    Action secact = MsgListActionHelper.getSecurityAction(mla);

    List<MessageID> succids = new ArrayList<>(midlist.size());
    // Holds the recomputed actions only for the message ids that ended as successes.
    Map<MessageID, Collection<? extends MessageAction>> updactions = new HashMap<>(midlist.size());

    // prepare work: helper to compute the updated actions per message
    MsgListInfoHelper mlih = new MsgListInfoHelper(queue.getID()
        , CustomActionHelper.getBusinessActions(topology_service, queue));

    // The problem count covers peek failures, missing messages and failed releases; each of these
    // also adds its message and skips to the next id.
    BatchResult batsult = new BatchResult();
    int noop = 0; 

    for (MessageID mid : midlist) {

      Message msg = null;
      try {
        msg = queue.peekMessage(mid, secact);
      } catch (LocException lx) {
        batsult.countProblem();
        batsult.addMessage(lx);
        continue;
      }
      if (msg == null) {
        // message id not found in queue
        LocMessage lm = new LocMessageImpl(MerWebMessages.MESSAGE_NOT_IN_QUEUE_2, new Object[] {
            String.valueOf(mid.getNumeral()), queue.getID().getName() });
        if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
        }
        batsult.countProblem();
        batsult.addMessage(lm);
        continue;
      }

      // A locked message is released by id. A release that throws counts as a problem, and no
      // updates are computed for that message.
      if (msg.isLocked()) {
        try {
          queue.getOrganizer().releaseLock(msg.getID());
          batsult.countSuccess();
          succids.add(mid);
        } catch (LocException lx) {
          batsult.countProblem();
          batsult.addMessage(lx);
          continue;
        }
      } else {
        // already unlocked, counted as success
        noop++;
        // A message that was not locked counts as a success without any organizer call, so the
        // success summary includes it.
        batsult.countSuccess();
        succids.add(mid);
      }

      // updated actions for this message
      Collection<? extends MessageAction> updacts = mlih.getActionsNoLock(msg, queue.getMessageSecFilter(), msg.isLastChangingUserSelf());
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, "new actions for " + mid.getNumeral() + ": " + updacts);
      }
      // Reached only after a success, whether released or already unlocked, so the updates map and
      // succids hold the same ids.
      updactions.put(mid, updacts);
    }

    // Example: for 4 ids, where 1 is missing, 1 is already unlocked and 2 are released, the reply
    // reports 3 successes and problems with the parameters 4 and 1.
    if (batsult.getSuccessCount() > 0) {
      LocMessage lm = new LocMessageImpl(MerWebMessages.BATCH_UNLOCK_PERFORMED_1, new Object[] {
          String.valueOf(batsult.getSuccessCount()) });
      LogUtil.log(LOGGER, CLS, "handleBatchUnlock", lm);
      status.addMessage(lm);
    }
    if (batsult.getProblemCount() > 0) {
      LocMessage lm = new LocMessageImpl(MerWebMessages.BATCH_PROBLEMS_2, new Object[] {
          String.valueOf(midlist.size()), String.valueOf(batsult.getProblemCount()) });
      LogUtil.log(LOGGER, CLS, "handleBatchUnlock", lm);
      status.addMessage(lm);
    }
    status.addMessages(batsult.getMessages());

    StringBuilder sb = new StringBuilder(500)
        .append('{');
      // The reply shape matches the single unlock, but updates holds one entry per successful
      // message id.
      JSONizer.addSimple(sb, MsgListJsonConverter.ActionResultMK.result, MsgListJsonConverter.ActionResultType.ok.name());
    sb.append(',');
      JSONizer.appendName(sb, MsgListJsonConverter.ActionResultMK.updates);
      MsgListJsonConverter.convertMsgListActionMap(sb, updactions);
    sb.append(',');
    // we attach messages as always, so ajax can display them
    appendJsonUserMessages(sb, status);
    sb.append('}');
    String json = sb.toString();
    sendJsonReply(status, json);
  }

//****************************************************************************
// UTILITIES
//****************************************************************************

  /** Gets the queue access via the organizer of the queue's org unit,
   * using the queue security filter of the current context.
   */
  protected QcQueue accessQueue(AjapiStatus status, QueueMO qmo, Action secact) throws LocException {

    // The queue is reached in three steps: a security filter for the org unit built from the
    // request context, the organizer for that filter and org unit, and then the queue opened with
    // the given security action.
    OrgUnitMO ou = qmo.getOrgUnitMO();
    QueueSecFilter qsf = security_factory.getQueueSecFilter(status.scc(), ou);
    QcOrganizer qorz = queue_service.getOrganizer(qsf, ou);
    QcQueue result = qorz.getQueue(qmo, secact);
    return result;
  }

}
