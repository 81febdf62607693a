/*
 * Handles HTTP POST requests that run actions on the messages of one queue in an org unit, and
 * answers with JSON. doPost wraps the request in an AjapiStatus, and handlePostRequest splits the
 * path into fields, resolves the queue and the action, and hands off to a general, single-message
 * or batch handler. Handlers record any failure on the shared status and return early. Handlers
 * that succeed build a JSON object by hand and send it themselves, and doPost sends a failure
 * reply only when the status has failed. Every handler gets its queue through accessQueue, which
 * applies the caller's queue security filter, using services looked up once in init.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dni.msgstds.ibmapi.MessageDefSetSO;
import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dnp.jab.was.RmCheckService;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.weblib.json.JSONizer;
import com.ibm.dnp.weblib.json.JsonValue;
import com.ibm.dnq.acorn.RendererFactoryService;
import com.ibm.dnq.acorn.TextRenderer;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.HeaderSerializationService;
import com.ibm.dnq.queue.Message;
import com.ibm.dnq.queue.QcOrganizer;
import com.ibm.dnq.queue.QcQueue;
import com.ibm.dnq.queue.QueueService;
import com.ibm.dnq.refdata.RefDataService;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.security.SecurityFactoryService;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.TopologyService;
import com.ibm.dnq.util.MarkupUtil;
import com.ibm.dnq.util.MerUtil;
import com.ibm.dnq.util.mear.AjapiServletBase;
import com.ibm.dnq.util.mear.AjapiStatus;
import com.ibm.dnq.web.mer.MsgListJsonConverter.ActionResultMK;
import com.ibm.dnq.web.mer.MsgListJsonConverter.ActionResultType;
import com.ibm.dnq.web.msgpres.UnParser;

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

/**
 * One servlet instance serves all requests, so the service fields and stateAccess are shared by
 * concurrent requests; the shown code assigns the service fields only in init.
 */
public final class MsgListActionServlet
extends AjapiServletBase
{
   // **Globals**************************************************************
   
   private static final String CLS = MsgListActionServlet.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLS);
   
   
   // **Instvars*************************************************************
   
   protected SecurityFactoryService security_factory;
   protected TopologyService topology_service;
   protected QueueService queue_service;
   protected HeaderSerializationService header_service;
   protected CommonMessageDomainService msgstds_service;
   protected RmCheckService rmcheck_service;
   protected RendererFactoryService renderer_service;
   private RefDataService refData_service;
   /**
    * Reads and stores the per-queue message list state; handleDisplayAction uses it to keep the
    * list cursor on the server before it redirects to the message display.
    */
   protected MsgListStateAccess stateAccess = new MsgListStateAccess();
   
   
   // **Construct************************************************************
   
   public MsgListActionServlet()
   {
      super();
   }
   
   
   // **Servlet**************************************************************

   /** @see javax.servlet.GenericServlet#init */
   public void init()
      throws ServletException
   {
      // Each service is resolved once through the base class's initService before requests are
      // served; handlers use these fields directly, so a service newly used by a handler has to be
      // resolved here too.
      security_factory = (SecurityFactoryService) initService(SecurityFactoryService.class);
      topology_service = (TopologyService) initService(TopologyService.class);
      queue_service = (QueueService)initService(QueueService.class);
      header_service = (HeaderSerializationService) initService(HeaderSerializationService.class);
      msgstds_service = (CommonMessageDomainService) initService(CommonMessageDomainService.class);
      rmcheck_service = (RmCheckService) initService(RmCheckService.class);
      renderer_service = (RendererFactoryService) initService(RendererFactoryService.class);
      refData_service = (RefDataService) initService(RefDataService.class);
   }
   
   

   // **POST*****************************************************************

   /** @see com.ibm.dnq.util.mear.AjapiServletBase#doPost */
   protected final void doPost(HttpServletRequest req, HttpServletResponse rsp)
      throws ServletException, IOException
   {
      // The status carries the request context, the fail flag, the HTTP code and the user messages
      // for the whole request, and every handler below reports through it.
      AjapiStatus status = new AjapiStatus(setupContext(req, rsp));
      try
      {
         handlePostRequest(status, req, rsp);
      }
      catch (LocException lx)
      {
         // A LocException already carries a localized message, so it is attached to the status as
         // is and is not logged here.
         status.fail();
         status.addMessageWithCause(lx);
      }
      catch (RuntimeException rtx)
      {
         // Unexpected runtime exceptions, such as the IllegalStateException from
         // handlePrintAction, are wrapped in a localized message with their string form as
         // argument and logged with the cause.
         LocException lx = new LocException(MerWebMessages.RUNTIME_EXCEPTION_1, new Object[] { String.valueOf(rtx) }, rtx);
         LogUtil.log(LOGGER, CLS, "doPost", lx);
         status.fail();
         status.addMessageWithCause(lx);
      }
      // Handlers that succeed have already written their JSON reply; handlers that fail just
      // return, and their failed status gets the generic failure reply here.
      if (status.isFail()) sendFailureReply(status);
   }

   
   // **Post-Actions*********************************************************
   
   protected void handlePostRequest(AjapiStatus status, HttpServletRequest req, HttpServletResponse rsp)
      throws LocException, IOException
   {
      // path: /{orgunit}/{queue}/act                                  – general action, details in the request body
      // path: /{orgunit}/{queue}/sa/{action}/{msgid}                  – single message action
      // path: /{orgunit}/{queue}/sat/{action}/{targetqueue}/{msgid}   – single message action + target
      // path: /{orgunit}/{queue}/ba/{action}                          – batch of message action, ids as parameters
      // path: /{orgunit}/{queue}/bat/{action}/{targetqueue}           – batch of message action + target
      
      String[] fields = getPathInfo(status.scc().getRequest());
      // Org unit, queue and call type take the first three fields; for example, the batch path
      // org/queue/ba/action gives the four fields org, queue, ba and action.
      ParameterUtil.assertMinimumFields(status, fields, 3);
      if (status.isFail()) return;
      
      // first determine queue
      QueueMO qmo = ParameterUtil.determineQueue(status, fields, 0, 1);
      // If the source queue from fields 0 and 1 cannot be determined, the status is already failed
      // and the request ends.
      if (status.isFail()) return;
      
      // The call type sets two flags: batch takes message IDs from the request parameters instead
      // of the path, and target means a target queue field follows the action field.
      boolean batch = false;
      boolean target = false;
      String calltype = fields[2];
      if ("act".equals(calltype))
      {
         // A general action reads everything after the queue from the JSON body, so no further
         // path fields are used.
         handleGeneralAction(status, qmo);
         return;
      }
      else if ("sa".equals(calltype))
      {
         batch = false;
         target = false;
      }
      else if ("sat".equals(calltype))
      {
         batch = false;
         target = true;
      }
      else if ("ba".equals(calltype))
      {
         batch = true;
         target = false;
      }
      else if ("bat".equals(calltype))
      {
         batch = true;
         target = true;
      }
      else
      {
         ParameterUtil.badRequestInfo(status);
         return;
      }
      
      // Field 3 holds the action key.
      MsgListAction mla = ParameterUtil.determineMsgListAction(status, fields, 3);
      if (status.isFail()) return;
      // A target field is required exactly when the action is routed and its routing action is
      // targetted; a mismatch in either direction, such as sat with a non-routed action, is a bad
      // request.
      boolean expecttarget = mla.isRouted() && mla.getRoutingAction().isTargetted();
      if (expecttarget != target)
      {
         ParameterUtil.badRequestInfo(status); // specified target is wrong
         return;
      }
      
      // pipos is the index of the next unread path field: 4 right after the action, and 5 when a
      // target queue takes field 4; in org/queue/sat/action/target/msgid the target comes from
      // field 4 and the message ID from field 5.
      int pipos = 4;
      QueueID targetqid = null;
      if (target)
      {
         // The target queue is resolved with field 0 as its org unit, so it lies in the same org
         // unit as the source queue.
         QueueMO tqmo = ParameterUtil.determineQueue(status, fields, 0, pipos);
         if (status.isFail()) return;
         ++pipos;
         targetqid = tqmo.getID();
      }
      
      // now we have everything we need
      
      if (batch)
      {
         // Batch calls read the message IDs from the request parameters, so a batch path ends
         // after the action or target field.
         List<MessageID> midlist = ParameterUtil.determineMessageIDs(status, getParameters(req));
         if (status.isFail()) return;
         handleBatchMessageAction(status, qmo, mla, targetqid, midlist);
      }
      else
      {
         MessageID mid = ParameterUtil.determineMessageID(status, fields, pipos);
         if (status.isFail()) return;
         ++pipos;
         handleSingleMessageAction(status, qmo, mla, targetqid, mid);
      }
   }
   

   /**
    * Parses the body into a MessageActionRequest, finds its key among the queue's business actions
    * and runs it as a routed action on one message or on a batch, according to the request's
    * scope. An unknown key or a non-routed action is reported as a bad request naming the key.
    */
   protected void handleGeneralAction(AjapiStatus status, QueueMO qmo)
      throws LocException, IOException
   {
      final String MTH = "handleGeneralAction";
      // this is a 'general' action on a queue = there is more information in the request body to be taken into account
      String json = readBody(status.scc().getRequest());
      MessageActionRequest mar = MsgListJsonConverter.stringToActionRequest(json);
      if (mar == null) // error in json
      {
         // Body that cannot be converted is echoed in the bad-request info.
         ParameterUtil.badRequestInfo(status, json);
         return;
      }
      // The queue is opened with USE permission through the caller's security filter before its
      // business actions are listed.
      QcQueue queue = accessQueue(status, qmo, Action.USE);
      MessageAction action = null;
      // look up the requested action among the business actions of the queue
      List<MessageAction> possible = CustomActionHelper.getBusinessActions(topology_service, queue);
      // The first action whose key equals the requested key is taken; with no match, action stays
      // null and the final else reports the key.
      for (MessageAction ma : possible)
      {
         if (mar.getActionKey().equals(ma.getKey()))
         {
            action = ma;
            break;
         }
      }
      if (action != null && action.isRouted())
      {
         // The topology queue is looked up under the main queue ID derived from the queue's ID;
         // the comment permission and the RM validation flag are read from it.
         Queue topoque = topology_service.getQueue(qmo.getOrgUnitMO(), ModelBuilder.ID.getQueueIDMain(qmo.getID()));
         String comment = mar.getUserComment();
         if (comment != null)
         {
            // An empty comment, or any comment on a queue that does not allow comments, becomes
            // null; a null comment stays null.
            if (comment.length() < 1 || ! topoque.isCommentAllowed())
               comment = null; // no comment is allowed => ignore it
         }
         switch (mar.getScope())
         {
         case MESSAGE:
            
            // Scrutators are checks handed to the RoutingActionInitiator; which of them apply
            // depends on the queue and the action.
            List<RoutingActionInitiator.Scrutator> scrutators = new ArrayList<RoutingActionInitiator.Scrutator>();
            
            // do background validation
            if (MerUtil.allowsEdit(queue) && action.isValidationRequired())
            {
               scrutators.add(new ValidationScrutator(msgstds_service));
               boolean ttbypass = topology_service.isTTBypass(qmo.getOrgUnitMO());
               if (topoque.isValidateRM())
                  scrutators.add(new RmCheckScrutatorFIN(msgstds_service, rmcheck_service, ttbypass));
            }
            
            // On queues where blocksLCU holds, a history scan for the current user identity is
            // added.
            if (MerUtil.blocksLCU(queue))
               scrutators.add(new HistoryScanScrutator(status.scc().getUserIdentity()));
            
            // An empty list is passed on as null when no check applies.
            if (scrutators.isEmpty()) scrutators = null;
            
            // General single-message actions use the security action mapped from OPEN, no target
            // queue and the message ID from the request body.
            performSingleRoutingAction(status, queue, MsgListActionHelper.getSecurityAction(MsgListAction.OPEN), scrutators, action, null, comment, mar.getMessageID());
            break;
         case BATCH:
            // A batch runs only for actions that are batch executable and need no validation, and
            // this path adds only the history scan; otherwise a bad request names the action by
            // its custom label or its routing action.
            if (action.isBatchExecutable() && ! action.isValidationRequired())
            {
               scrutators = new ArrayList<RoutingActionInitiator.Scrutator>();
               
               if (MerUtil.blocksLCU(queue))
                  scrutators.add(new HistoryScanScrutator(status.scc().getUserIdentity()));
               
               if (scrutators.isEmpty()) scrutators = null;
               
               // The batch path passes the action's routing action with OPEN's security action and
               // the batch IDs from the body.
               performBatchRoutingAction(status, queue, MsgListActionHelper.getSecurityAction(MsgListAction.OPEN), scrutators, action.getRoutingAction(), null, comment, mar.getBatchIDs());
            }
            else
            {
               status.fail(HttpServletResponse.SC_BAD_REQUEST);
               String actionname = action.isCustomAction()? action.getCustomLabel(): String.valueOf(action.getRoutingAction());
               LocMessage lm = new LocMessageImpl(MerWebMessages.BATCH_ACTION_NOT_SUPPORTED_1, new Object[] { actionname });
               if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
               status.addMessage(lm);
            }
            break;
         case FILTER:
            status.fail();
            LocMessage lm = new LocMessageImpl(MerWebMessages.UNKNOWN_ERROR_1, new Object[] { "@@@ not yet implemented, action=" + action });
            if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
            status.addMessage(lm);
            break;
         }
      }
      else
         ParameterUtil.badRequestInfo(status, "action=" + mar.getActionKey()); // action is not available
   }

   
   /**
    * Opens the queue with USE and hands off by action: display actions answer with a redirect,
    * routing actions go through the initiator, UNLOCK and BREAK_LOCK change the lock directly, and
    * PRINT renders a printout. Any other action fails the status without a user message and is
    * logged at CONFIG.
    */
   protected void handleSingleMessageAction(AjapiStatus status, QueueMO qmo, MsgListAction mla, QueueID tqid, MessageID mid)
      throws LocException, IOException
   {
      final String MTH = "handleSingleMessageAction";
      QcQueue queue = accessQueue(status, qmo, Action.USE);
      switch (mla)
      {
      case VIEW:
      case OPEN:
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
      case PRINT:
         handlePrintAction(status, queue, mla, mid);
         break;
      default:
         status.fail();
         LOGGER.logp(Level.CONFIG, CLS, MTH, String.valueOf(mla));
         break;
      }
   }
   
   
   /**
    * Display actions and BREAK_LOCK are rejected with 400 before the queue is opened. Routing
    * actions and UNLOCK are handed on, and any other action, PRINT included, fails and is logged
    * at CONFIG.
    */
   protected void handleBatchMessageAction(AjapiStatus status, QueueMO qmo, MsgListAction mla, QueueID tqid, List<MessageID> midlist)
      throws LocException, IOException
   {
      final String MTH = "handleBatchMessageAction";
      // display, change_laddr and break_lock are not supported as batch actions
      if (mla == MsgListAction.VIEW || mla == MsgListAction.OPEN || mla == MsgListAction.CHANGE_LADDR || mla == MsgListAction.BREAK_LOCK)
      {
         status.fail(HttpServletResponse.SC_BAD_REQUEST);
         LocMessage lm = new LocMessageImpl(MerWebMessages.BATCH_ACTION_NOT_SUPPORTED_1, new Object[] { mla });
         if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
         status.addMessage(lm);
      }
      else
      {
         QcQueue queue = accessQueue(status, qmo, Action.USE);
         switch (mla)
         {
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
            return;
         }
      }
   }
   
   
   /**
    * Keeps an optional list cursor from the body in the server-side list state, then answers with
    * a redirect JSON to the message display page instead of acting on the message itself.
    */
   protected void handleDisplayAction(AjapiStatus status, QcQueue queue, MsgListAction mla, MessageID mid)
      throws LocException, IOException
   {
      final String MTH = "handleDisplayAction";
      
      // check if there was any cursor position that we should save on the server side
      String cursor = null;
      String input = readBody(status.scc().getRequest());
      if (input != null && input.length() > 0)
      {
         JsonValue jv = MsgListFilterConverter.parseJson(input);
         // Only a non-empty body that parses to JSON is consulted; otherwise the cursor stays null
         // and nothing is stored.
         if (jv != null) cursor = jv.get("cursor").asString();
      }
      if (cursor != null && cursor.length() > 0)
      {
         // The cursor is saved only when a list state is found for this queue; without one it is
         // dropped and the redirect still goes out.
         MsgListState mlstate = stateAccess.get(status, queue, MsgListStateAccess.LookupMode.GET);
         if (mlstate != null)
         {
            mlstate.setCursor(cursor);
            stateAccess.update(status, mlstate);
            if (LOGGER.isLoggable(Level.FINER)) LOGGER.logp(Level.FINER, CLS, MTH, "cursor=" + cursor);
         }
      }
      
      StringBuilder sb = new StringBuilder(200);
      // The location is built from the context path, "/queacc/", the action key, "INST", the org
      // unit name, the queue's string ID and the message numeral; context /ctx, key k, org unit
      // OU1, queue Q1 and numeral 42 give /ctx/queacc/k/INST/OU1/Q1/42.
      sb.append(status.scc().getRequest().getContextPath()).append("/queacc/").append(mla.getKey()).append('/')
      .append("INST").append('/')
      .append(queue.getOrgUnitID().getName()).append('/')
      .append(queue.getID().toStringID()).append('/')
      .append(mid.getNumeral());
      String location = sb.toString();
      // The builder is reused for the JSON reply, so it is cleared once the location string is
      // taken.
      sb.setLength(0);
      MsgListJsonConverter.convertResultRedirect(sb, location);
      String json = sb.toString();
      sendJsonReply(status, json);
   }
   
   
   /**
    * Accepts the action only if it is among the single-message actions for this queue ID and is
    * routed, then runs it with its own security action, no scrutators and no comment. Otherwise it
    * answers 400 with org unit, queue ID and action in the message.
    */
   protected void handleSingleRoutingAction(AjapiStatus status, QcQueue queue, MsgListAction mla, QueueID targetqid, MessageID mid)
      throws LocException, IOException
   {
      final String MTH = "handleSingleRoutingAction";
      EnumSet<MsgListAction> possible = MsgListActionHelper.getSingleActions(queue.getID());
      if (possible.contains(mla) && mla.isRouted())
         performSingleRoutingAction(status, queue, MsgListActionHelper.getSecurityAction(mla), null, mla, targetqid, null, mid);
      else
      {
         status.fail(HttpServletResponse.SC_BAD_REQUEST);
         LocMessage lm = new LocMessageImpl(MerWebMessages.ACTION_NOT_POSSIBLE_3, new Object[] { queue.getOrgUnitID().getName(), queue.getID().toStringID(), mla });
         LogUtil.log(LOGGER, CLS, MTH, lm);
         status.addMessage(lm);
      }
   }
   
   
   /**
    * Runs one routing action on one message through a RoutingActionInitiator, for both general and
    * single calls. On success the reply holds result ok, the message ID under drops, the user
    * messages and, for print actions, an HTML-escaped printout.
    */
   protected void performSingleRoutingAction(AjapiStatus status, QcQueue queue, Action secact, List<RoutingActionInitiator.Scrutator> scrutators, MessageAction action, QueueID targetqid, String comment, MessageID mid)
      throws LocException, IOException
   {
      final String MTH = "performSingleRoutingAction";
      RoutingAction rouact = action.getRoutingAction();
      QueueID qid = queue.getID();
      Queue topoque = topology_service.getQueue(queue.getOrgUnitMO(), qid);
      // A printout is produced when the topology queue treats the action as a print action and the
      // queue purpose is not RETYPE; the same print action on a RETYPE queue routes the message
      // without a printout.
      boolean toBePrinted = CustomActionHelper.isPrintAction(action, topoque)
         && qid.getPurpose() != QueuePurpose.RETYPE;
      RoutingActionInitiator rai;
      if (toBePrinted)
      {
         // Only the printing initiator gets the renderer, message-standards and reference-data
         // services; the non-printing one gets null for all three.
         rai = new RoutingActionInitiator(header_service, renderer_service, msgstds_service, refData_service,
            status.scc().getUserIdentity(), status.scc().getRequest().getLocale(), queue, secact, rouact, targetqid, comment, true);
      }
      else
      {
         rai = new RoutingActionInitiator(header_service, null, null, null,
            status.scc().getUserIdentity(), status.scc().getRequest().getLocale(), queue, secact, rouact, targetqid, comment, true);
      }
      rai.setScrutatorList(scrutators);
      // initiateAction reports its own problems into the status; false sets 500 without a reply,
      // and doPost then sends the failure reply.
      boolean ok = rai.initiateAction(mid, status);
      if (ok)
      {
         StringBuilder sb = new StringBuilder(500);
         sb.append('{');
         JSONizer.addSimple(sb, ActionResultMK.result, ActionResultType.ok.name());
         sb.append(',');
         JSONizer.appendName(sb, ActionResultMK.drops);
         // The handled message ID is listed under drops as a one-element list.
         MsgListJsonConverter.convertMessageIDs(sb, Collections.singletonList(mid));
         sb.append(',');
         appendJsonUserMessages(sb, status);
         if (toBePrinted)
         {
            sb.append(',');
            StringBuilder printout = new StringBuilder(5000);
            // The renderer is taken from the initiator after the action ran, and its text is
            // HTML-escaped before it is put into the JSON.
            final TextRenderer textRenderer = rai.getRenderer();
            if (textRenderer != null)
            {
               textRenderer.render(printout);
               JSONizer.addString(sb, ActionResultMK.printout, MarkupUtil.escapeHtmlText(printout.toString()));
            }
         }
         sb.append('}');
         String json = sb.toString();
         sendJsonReply(status, json);
      }
      else
      {
         status.fail(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      }
   }
   
   
   /**
    * Same check as the single-message case but against the queue's batch actions; allowed actions
    * run with no scrutators, no comment and the action's own security action, others get a 400.
    */
   protected void handleBatchRoutingAction(AjapiStatus status, QcQueue queue, MsgListAction mla, QueueID tqid, List<MessageID> midlist)
      throws LocException, IOException
   {
      final String MTH = "handleBatchRoutingAction";
      EnumSet<MsgListAction> possible = MsgListActionHelper.getBatchActions(queue.getID());
      if (possible.contains(mla) && mla.isRouted())
      {
         performBatchRoutingAction(status, queue, MsgListActionHelper.getSecurityAction(mla), null, mla.getRoutingAction(), tqid, null, midlist);
      }
      else
      {
         status.fail(HttpServletResponse.SC_BAD_REQUEST);
         LocMessage lm = new LocMessageImpl(MerWebMessages.ACTION_NOT_POSSIBLE_3, new Object[] { queue.getOrgUnitID().getName(), queue.getID().toStringID(), mla });
         LogUtil.log(LOGGER, CLS, MTH, lm);
         status.addMessage(lm);
      }
   }
   
   
   /**
    * Runs one routing action over a list of message IDs, one at a time, and sums up the outcome.
    * The reply always reports result ok with the IDs that worked under drops; failures appear only
    * as user messages.
    */
   protected void performBatchRoutingAction(AjapiStatus status, QcQueue queue, Action secact, List<RoutingActionInitiator.Scrutator> scrutators, RoutingAction rouact, QueueID targetqid, String comment, List<MessageID> midlist)
      throws LocException, IOException
   {
      final String MTH = "performBatchRoutingAction";
      
      // prepare for batch routing, create RAI
      RoutingActionInitiator rai = new RoutingActionInitiator(header_service, null, null, null,
         status.scc().getUserIdentity(), status.scc().getRequest().getLocale(), queue, secact, rouact, targetqid, comment, false);
      rai.setScrutatorList(scrutators);
      // process every message of the batch separately
      List<MessageID> succids = new ArrayList<MessageID>(midlist.size());
      BatchResult batsult = new BatchResult();
      for (MessageID mid : midlist)
      {
         // Per-message messages go to the BatchResult rather than the status, so they come after
         // the summary messages.
         boolean ok = rai.initiateAction(mid, batsult);
         if (ok)
         {
            batsult.countSuccess();
            succids.add(mid);
         }
         else
            batsult.countProblem();
      }
      
      // generate action completed messages
      if (batsult.getSuccessCount() > 0)
      {
         // Built-in routing actions get a summary per kind, and a kind without a case here leaves
         // mc null and adds no summary; custom actions get one summary with their label.
         if (rouact instanceof BuiltinRoutingAction)
         {
            MessageConst mc = null;
            switch ((BuiltinRoutingAction) rouact)
            {
            case MOVE:
               mc = MerWebMessages.BATCH_ACTION_MOVE_INITIATED_1;
               break;
            case COPY:
               mc = MerWebMessages.BATCH_ACTION_COPY_INITIATED_1;
               break;
            case DELETE:
               mc = MerWebMessages.BATCH_ACTION_DELETE_INITIATED_1;
               break;
            case REDIRECT:
               mc = MerWebMessages.BATCH_ACTION_REDIRECT_INITIATED_1;
               break;
            case UNDO_REDIRECT:
               mc = MerWebMessages.BATCH_ACTION_UNDO_REDIRECT_INITIATED_1;
               break;
            case RETRY_ROUTING:
               mc = MerWebMessages.BATCH_ACTION_RETRY_ROUTING_INITIATED_1;
               break;
            case SUBMIT:
               mc = MerWebMessages.BATCH_ACTION_SUBMIT_INITIATED_1;
               break;
            case ACCEPT:
               mc = MerWebMessages.BATCH_ACTION_ACCEPT_INITIATED_1;
               break;
            case REJECT:
               mc = MerWebMessages.BATCH_ACTION_REJECT_INITIATED_1;
               break;
            }
            if (mc != null)
            {
               // With 5 IDs of which 3 work, this message gets "3" and the problem message below
               // gets "5" and "2".
               LocMessage lm = new LocMessageImpl(mc, new Object[] { String.valueOf(batsult.getSuccessCount()) });
               LogUtil.log(LOGGER, CLS, MTH, lm);
               status.addMessage(lm);
            }
         }
         else // custom action
         {
            LocMessage lm = new LocMessageImpl(MerWebMessages.CUSTOM_BATCH_ACTION_INITIATED_2,
               new Object[] { rouact.getCustomLabel(), String.valueOf(batsult.getSuccessCount()) });
            LogUtil.log(LOGGER, CLS, MTH, lm);
            status.addMessage(lm);
         }
      }
      if (batsult.getProblemCount() > 0)
      {
         LocMessage lm = new LocMessageImpl(MerWebMessages.BATCH_PROBLEMS_2, new Object[] { String.valueOf(midlist.size()), String.valueOf(batsult.getProblemCount()) });
         LogUtil.log(LOGGER, CLS, MTH, lm);
         status.addMessage(lm);
      }
      // Per-message messages are appended after the summaries.
      status.addMessages(batsult.getMessages());
      
      // generate the result
      StringBuilder sb = new StringBuilder(500);
      sb.append('{');
      JSONizer.addSimple(sb, ActionResultMK.result, ActionResultType.ok.name());
      sb.append(',');
      JSONizer.appendName(sb, ActionResultMK.drops);
      MsgListJsonConverter.convertMessageIDs(sb, succids);
      sb.append(',');
      appendJsonUserMessages(sb, status);
      sb.append('}');
      String json = sb.toString();
      sendJsonReply(status, json);
   }
   
   
   /**
    * Unlocks or breaks the lock of one message and replies with the actions that message now
    * offers, so the client can refresh that row.
    */
   protected void handleUnlockBreakLock(AjapiStatus status, QcQueue queue, MsgListAction mla, MessageID mid)
      throws LocException, IOException
   {
      final String MTH = "handleUnlockBreakLock";
      Collection<? extends MessageAction> updacts = null;
      try
      {
         Action secact = MsgListActionHelper.getSecurityAction(mla);
         // The message is read with the action's security action; null means it is not in the
         // queue, which fails with 404.
         Message msg = queue.peekMessage(mid, secact);
         if (msg == null)
         {
            LocMessage lm = new LocMessageImpl(MerWebMessages.MESSAGE_NOT_IN_QUEUE_2, new Object[] { String.valueOf(mid.getNumeral()), queue.getID().getName() });
            if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
            status.fail(HttpServletResponse.SC_NOT_FOUND);
            status.addMessage(lm);
            return;
         }
         
         switch (mla)
         {
         case UNLOCK:
            // UNLOCK releases the lock by message ID and is logged only at FINE; a message that is
            // not locked gets an informational message and still counts as done.
            if (msg.isLocked())
            {
               queue.getOrganizer().releaseLock(msg.getID());
               LocMessage lm = new LocMessageImpl(MerWebMessages.ACTION_UNLOCK_PERFORMED_1, new Object[] { String.valueOf(mid.getNumeral()) });
               if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
               status.addMessage(lm);
            }
            else
            {
               LocMessage lm = new LocMessageImpl(MerWebMessages.MESSAGE_NOT_LOCKED_1, new Object[] { String.valueOf(mid.getNumeral()) });
               if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
               status.addMessage(lm);
            }
            break;
         case BREAK_LOCK:
            if (msg.isLocked())
            {
               // BREAK_LOCK passes the message itself to the organizer and is always logged
               // through LogUtil.
               queue.getOrganizer().breakLock(msg);
               LocMessage lm = new LocMessageImpl(MerWebMessages.ACTION_BREAK_LOCK_PERFORMED_1, new Object[] { String.valueOf(mid.getNumeral()) });
               LogUtil.log(LOGGER, CLS, MTH, lm);
               status.addMessage(lm);
            }
            else
            {
               LocMessage lm = new LocMessageImpl(MerWebMessages.MESSAGE_NOT_LOCKED_1, new Object[] { String.valueOf(mid.getNumeral()) });
               if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
               status.addMessage(lm);
            }
            break;
         default:
            // Any other action fails the status without a user message.
            status.fail();
            return;
         }
         // The available actions are computed again without a lock, from the queue's business
         // actions, the message security filter and whether the user made the last change.
         MsgListInfoHelper mlih = new MsgListInfoHelper(queue.getID(), CustomActionHelper.getBusinessActions(topology_service, queue));
         updacts = mlih.getActionsNoLock(msg, queue.getMessageSecFilter(), msg.isLastChangingUserSelf());
         if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, "new actions for " + mid.getNumeral() + ": " + updacts);
      }
      catch (LocException lx)
      {
         // A LocException from reading or unlocking fails the status and no JSON is sent; doPost
         // sends the failure reply.
         status.fail();
         status.addMessage(lx);
         return;
      }
      StringBuilder sb = new StringBuilder(500);
      sb.append('{');
      JSONizer.addSimple(sb, ActionResultMK.result, ActionResultType.ok.name());
      sb.append(',');
      JSONizer.appendName(sb, ActionResultMK.updates);
      // updates maps the one message ID to its new actions.
      MsgListJsonConverter.convertMsgListActionMap(sb, Collections.singletonMap(mid, updacts));
      sb.append(',');
      appendJsonUserMessages(sb, status);
      sb.append('}');
      String json = sb.toString();
      sendJsonReply(status, json);
   }
   
   
   /**
    * Renders a printout of one message and returns it as JSON, after checking that the action
    * prints on this queue. Problems end with a failed status and no reply.
    */
   protected void handlePrintAction(AjapiStatus status, QcQueue queue, MsgListAction mla, MessageID mid)
      throws LocException, IOException
   {
      final String MTH = "handlePrintAction";
      QueueID qid = queue.getID();
      Queue topoque = topology_service.getQueue(queue.getOrgUnitMO(), qid);
      // The print condition is the same as for routing actions, applied to the list action itself.
      boolean toBePrinted = CustomActionHelper.isPrintAction(mla, topoque)
         && qid.getPurpose() != QueuePurpose.RETYPE;
      if (!toBePrinted)
      {
         // The denial message carries message numeral, action, queue name, org unit name and user
         // identity, and it is always logged.
         LocMessage lm = new LocMessageImpl(MerWebMessages.ACTION_PRINT_DENIED_5,
            new Object[] { String.valueOf(mid.getNumeral()), mla.toString(), qid.getName(), queue.getOrgUnitID().getName(), status.scc().getUserIdentity().toString() });
         LogUtil.log(LOGGER, CLS, MTH, lm);
         status.fail();
         status.addMessage(lm);
         return;
      }
      
      TextRenderer renderer = null;
      try
      {
         Action secact = MsgListActionHelper.getSecurityAction(mla);
         Message msg = queue.peekMessage(mid, secact);
         if (msg == null)
         {
            LocMessage lm = new LocMessageImpl(MerWebMessages.MESSAGE_NOT_IN_QUEUE_2, new Object[] { String.valueOf(mid.getNumeral()), queue.getID().getName() });
            if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
            status.fail(HttpServletResponse.SC_NOT_FOUND);
            status.addMessage(lm);
            return;
         }
         
         // The header is read from the message's work folder string, and the message definition
         // set is derived from that header.
         String cidstring = msg.getWorkFolder();
         ComIbmDniHeader comibmdni = header_service.readHeader(cidstring);
         MessageDefSetSO msgdefset = RoutingActionHelper.determineMsgDefSet(comibmdni, msgstds_service);
         
         BrowserPrintHelper bph = new BrowserPrintHelper(renderer_service, status.scc().getRequest().getLocale(), comibmdni);
         bph.provideBicService(refData_service);
         bph.provideMessageMO(msg);
         // The external ID is passed as hex and the timestamp as null.
         bph.provideMQMsgID(MerUtil.getHex(msg.getExternalId()));
         bph.provideTimestamp(null);
         // Custom actions are passed by label; built-in ones by key and display name.
         if (mla.isCustomAction())
            bph.provideUserAction(mla.getCustomLabel());
         else
            bph.provideUserAction(mla.getKey(), mla.toString());
   
         String payload = msg.getPayload();
         // Parsable payloads are validated against the message definition set; unparsable ones are
         // unwrapped by UnParser and passed as text.
         if (!MessageTypeID.UNPARSABLE.equals(msg.getMessageTypeID()))
         { // parsable message
            MessageValidator msgval = BrowserPrintHelper.preparePayload(msgstds_service, msgdefset.getID(), payload);
            bph.providePayload(msgval);
         }
         else
         { // unparsable message
            String unwrapped = UnParser.unwrapUnparsable(payload);
            bph.provideUnparsablePayload(unwrapped);
         }
         
         // A helper that is not ready raises an IllegalStateException, which doPost turns into a
         // localized runtime failure.
         if (!bph.isReadyForUse()) throw new IllegalStateException("BrowserPrintHelper.isReadyForUse");
         renderer = bph.getRenderer();
      }
      catch (LocException lx)
      {
         status.fail();
         status.addMessage(lx);
         return;
      }
      StringBuilder sb = new StringBuilder(500);
      sb.append('{');
      JSONizer.addSimple(sb, ActionResultMK.result, ActionResultType.ok.name());
      sb.append(',');
      // The rendered text goes into printout unchanged; at FINE the whole printout is also logged.
      if (renderer != null)
      {
         StringBuilder printout = new StringBuilder(5000);
         renderer.render(printout);
         JSONizer.addString(sb, ActionResultMK.printout, printout.toString());
         if (LOGGER.isLoggable(Level.FINE))
         {
            LocMessage lm = new LocMessageImpl(MerWebMessages.ACTION_PRINT_PERFORMED_2,
               new Object[] { String.valueOf(mid.getNumeral()), printout.toString() });
            LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
         }
      }
      sb.append('}');
      String json = sb.toString();
      sendJsonReply(status, json);
   }
   
   
   /**
    * Unlocks each listed message on its own and replies with the refreshed actions per message,
    * plus summary and per-message user messages. The reply always reports result ok.
    */
   protected void handleBatchUnlock(AjapiStatus status, QcQueue queue, MsgListAction mla, List<MessageID> midlist)
      throws LocException, IOException
   {
      final String MTH = "handleBatchUnlock";
      
      // Only UNLOCK is accepted here; any other action answers 400.
      if (mla != MsgListAction.UNLOCK)
      {
         status.fail(HttpServletResponse.SC_BAD_REQUEST);
         LocMessage lm = new LocMessageImpl(MerWebMessages.BATCH_ACTION_NOT_SUPPORTED_1, new Object[] { mla });
         if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
         status.addMessage(lm);
         return;
      }
      Action secact = MsgListActionHelper.getSecurityAction(mla);
      List<MessageID> succids = new ArrayList<MessageID>(midlist.size());
      // updactions is filled only for messages that were unlocked or already unlocked, so IDs that
      // failed are missing from updates.
      Map<MessageID, Collection<? extends MessageAction>> updactions = new HashMap<MessageID, Collection<? extends MessageAction>>(midlist.size());
      MsgListInfoHelper mlih = new MsgListInfoHelper(queue.getID(), CustomActionHelper.getBusinessActions(topology_service, queue));
      BatchResult batsult = new BatchResult();
      int noop = 0;
      // A failed read, a missing message or a failed release counts as a problem, adds its message
      // and skips to the next ID.
      for (MessageID mid : midlist)
      {
         Message msg = null;
         try
         {
            msg = queue.peekMessage(mid, secact);
         }
         catch (LocException lx)
         {
            batsult.countProblem();
            batsult.addMessage(lx);
            continue;
         }
         if (msg == null)
         {
            LocMessage lm = new LocMessageImpl(MerWebMessages.MESSAGE_NOT_IN_QUEUE_2, new Object[] { String.valueOf(mid.getNumeral()), queue.getID().getName() });
            if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
            batsult.countProblem();
            batsult.addMessage(lm);
            continue;
         }
         if (msg.isLocked())
         {
            try
            {
               queue.getOrganizer().releaseLock(msg.getID());
               batsult.countSuccess();
               succids.add(mid);
            }
            catch (LocException lx)
            {
               batsult.countProblem();
               batsult.addMessage(lx);
               continue;
            }
         }
         else
         { // msg not locked - the operation works, but it does not do anything
            // A message that is not locked counts as a success and is listed like an unlocked one.
            ++noop;
            batsult.countSuccess();
            succids.add(mid);
         }
         // The actions available without a lock are computed for each message that worked.
         Collection<? extends MessageAction> updacts = mlih.getActionsNoLock(msg, queue.getMessageSecFilter(), msg.isLastChangingUserSelf());
         if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, "new actions for " + mid.getNumeral() + ": " + updacts);
         updactions.put(mid, updacts);
      }
   
      // generate action completed messages
      LocMessage lm;
      if (batsult.getSuccessCount() > 0)
      {
         // With 4 IDs of which 1 is missing, the summary gets "3" and the problem message gets "4"
         // and "1".
         lm = new LocMessageImpl(MerWebMessages.BATCH_UNLOCK_PERFORMED_1, new Object[] { String.valueOf(batsult.getSuccessCount()) });
         LogUtil.log(LOGGER, CLS, MTH, lm);
         status.addMessage(lm);
      }
      if (batsult.getProblemCount() > 0)
      {
         lm = new LocMessageImpl(MerWebMessages.BATCH_PROBLEMS_2, new Object[] { String.valueOf(midlist.size()), String.valueOf(batsult.getProblemCount()) });
         LogUtil.log(LOGGER, CLS, MTH, lm);
         status.addMessage(lm);
      }
      status.addMessages(batsult.getMessages());
      
      // generate the result
      StringBuilder sb = new StringBuilder(500);
      sb.append('{');
      JSONizer.addSimple(sb, ActionResultMK.result, ActionResultType.ok.name());
      sb.append(',');
      JSONizer.appendName(sb, ActionResultMK.updates);
      // The reply carries updates, not drops, because unlocked messages stay in the queue.
      MsgListJsonConverter.convertMsgListActionMap(sb, updactions);
      sb.append(',');
      appendJsonUserMessages(sb, status);
      sb.append('}');
      String json = sb.toString();
      sendJsonReply(status, json);
   }
   
   
   // **Helpers**************************************************************
   
   protected QcQueue accessQueue(AjapiStatus status, QueueMO qmo, Action secact)
      throws LocException
   {
      // Builds the caller's queue security filter for the queue's org unit, gets that org unit's
      // organizer with it and asks for the queue under the requested security action; every
      // handler gets its QcQueue this way.
      final OrgUnitMO ou = qmo.getOrgUnitMO();
      QueueSecFilter qsf = security_factory.getQueueSecFilter(status.scc(), ou);
      QcOrganizer qorz = queue_service.getOrganizer(qsf, ou);
      QcQueue result = qorz.getQueue(qmo, secact);
      return result;
   }
}
