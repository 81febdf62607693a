package com.ibm.dnq.web.msgpres;

import com.ibm.dni.msgstds.ibmapi.MessageDefSetSO;
import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dni.msgstds.ibmapi.MtcMessageType;
import com.ibm.dni.msgstds.ibmapi.ValidatorMode;
import com.ibm.dni.msgval.ParseException;
import com.ibm.dni.msgval.general.ValidationMessages;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageDefSetMO;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnp.weblib.PageProperties;
import com.ibm.dnp.weblib.PagePropsImpl;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.maxhf.HeaderField;
import com.ibm.dnq.maxhf.HeaderFieldFlag;
import com.ibm.dnq.maxhf.MessageInfoService;
import com.ibm.dnq.mpres.ContextImpl;
import com.ibm.dnq.mpres.MPContext;
import com.ibm.dnq.mpres.MPMessageContent;
import com.ibm.dnq.mpres.MPSession;
import com.ibm.dnq.mpres.MessageCtntImpl;
import com.ibm.dnq.mpres.OperationFlags;
import com.ibm.dnq.mpres.OperationMode;
import com.ibm.dnq.mpres.SessionImpl;
import com.ibm.dnq.mpres.retype.RetypeFieldCache;
import com.ibm.dnq.mpres.retype.RetypeFieldCollection;
import com.ibm.dnq.mpres.retype.RetypeFieldDefinitions;
import com.ibm.dnq.queue.Message;
import com.ibm.dnq.queue.MessageModifier;
import com.ibm.dnq.queue.QcOrganizer;
import com.ibm.dnq.queue.QcQueue;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.topology.LocalAddress;
import com.ibm.dnq.topology.OUOptions;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.ViewConfig;
import com.ibm.dnq.util.MerUtil;
import com.ibm.dnq.util.XPathHelper;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.mear.ERMsgDefSetSelector;
import com.ibm.dnq.util.web.BasicHttpResult;
import com.ibm.dnq.util.web.Msg2Jsp;
import com.ibm.dnq.util.web.WebUtilMessages;
import com.ibm.dnq.web.mer.MerWebMessages;
import com.ibm.dnq.web.mer.MessageAction;
import com.ibm.dnq.web.mer.MsgPresAction;
import com.ibm.dnq.web.quemsg.MCAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

/**
   Inquiry into the queues and subsequent message access.
 */
public class QueueAccessServlet
    extends MsgPBasicServlet
{
  private static final String CLS = QueueAccessServlet.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  /**
     Label for XML format for use with {@link UnParser}
     and internal validator functions.
   */
  public static final String MSG_FORMAT_XML = "XML";
  /**
     Label for SWIFT FIN format for use with {@link UnParser}
     and internal validator functions.
   */
  public static final String MSG_FORMAT_FIN = "SWIFTFIN";


  /**
     Default JSP for common user messages.
     This JSP is added to the default header JSPs by
     {@link #initDefaultHeaderJsps()}.
   */
  public static final String JSP_USER_MESSAGES =
      "/WEB-INF/jsp/pres/user-messages.jsp";


  /**
     Template &quot;Entry&quot;: JSP to show warnings and continuation link.
   */
  public static final String JSP_ENTER = "/WEB-INF/jsp/pres/QABefore.jsp";
  /**
     Template &quot;Exit&quot;: JSP to show non-fatal errors and return link.
   */
  public static final String JSP_LEAVE = "/WEB-INF/jsp/pres/QAAfter.jsp";
  /**
     Render-phase main JSP.
   */
  public static final String JSP_WHATEVER = "/WEB-INF/jsp/pres/QueAcc.jsp";


  /**
     Variable name that is set on the request during the action phase,
     and must be present in the JSP during the render phase.
     Used in JSP_ENTER and JSP_LEAVE.
   */
  public static final String VAR_QA_EXIT_LINK = "exitlink";

  /**
     Variable name that is set on the request during the action phase,
     and must be present in the JSP during the render phase.
     Used in JSP_ENTER.
   */
  public static final String VAR_QA_NEXT_LINK = "nextlink";



  /**
     Prototype page properties. This instance will not be modified.
   */
  private static final PageProperties PROTO_PAGE_PROPERTIES;
  static {
    PagePropsImpl ppi = new PagePropsImpl();
    PROTO_PAGE_PROPERTIES = ppi;
  }



  //--------------------------------------------------------------------------


  @Override
  public void init()
      throws ServletException
  {
    initServices(EnumSet.of(ERBasicServlet.BaseServices.SECURITY, ERBasicServlet.BaseServices.TOPOLOGY,
                            ERBasicServlet.BaseServices.MSGDOM,
                            ERBasicServlet.BaseServices.QUEUE, ERBasicServlet.BaseServices.HEADER));
    msginfo_service = initService(MessageInfoService.class);
    initHistoryScanMode();
  }


  @Override
  protected void initDefaultHeaderJsps()
  {
    super.initDefaultHeaderJsps();

    // The user-messages JSP follows the inherited header JSPs.
    default_header_jsps.add(JSP_USER_MESSAGES);
  }



  /**
     Action phase: evaluates the requested action from the path info.
   */
  @Override
  protected void executeActionPhase(ServletCallContext scc, BasicHttpResult bhr)
      throws LocException
  {
    // force creation of session
    scc.getRequest().getSession(true);

    try {
      evalAction(scc, bhr, scc.getRequest().getPathInfo());
    }
    catch (LocException lx) {
      if (LOGGER.isLoggable(Level.FINE)) {
        String mth = "executeActionPhase";
        LOGGER.logp(Level.FINE, CLS, mth, "evalAction failed", lx);
      }
      Msg2Jsp.addMessage(scc.getRequest(), lx);
      // Any handler failure is shown to the user and ends on the exit page of the queue held in
      // the context.
      prepareExitJsp(scc, bhr, getContextObject(scc, QueueMO.class));
    }

    // handler might have placed a JSP redirect in the result
    List<String> jsps = bhr.getJspList(false);
    // A handler that added JSPs owns the result page, so any redirect is dropped. Only when there
    // are no JSPs and no redirect does the request default to the presentation page.
    if (jsps != null && !jsps.isEmpty()) {
      // forego the entry link in Java, handlers do that explicitly
      bhr.setRedirect(null);
    }
    else if (bhr.getRedirect() == null) {
      // no next step defined; go to the presentation page
      bhr.setRedirect( getPresLink(scc) );
    }
  }


  @Override
  protected void executeRenderPhase(HttpServletRequest sreq, HttpServletResponse srsp,
                                    BasicHttpResult bhr)
      throws ServletException, IOException
  {
    dontCacheResponse(srsp);
    providePageProperties(sreq);

    // compile the output JSP list
    ArrayList<String> jsps = new ArrayList<>();
    // The page order is the header JSPs, then the handler's JSPs or the main page, then the footer
    // JSPs.
    jsps.addAll(default_header_jsps);
    List<String> mainjsps = bhr.getJspList(false);
    if (mainjsps != null && !mainjsps.isEmpty())
      jsps.addAll(mainjsps);
    else
      jsps.add(JSP_WHATEVER);
    jsps.addAll(default_footer_jsps);

    // render
    srsp.setContentType("text/html;charset=UTF-8");
      includeAll(sreq, srsp, jsps);
  }


  protected void providePageProperties(HttpServletRequest sreq)
  {
    // attribute "pageprops" must be present in the JSP

    PagePropsImpl ppi = new PagePropsImpl(PROTO_PAGE_PROPERTIES);
    // Stylesheet paths are prefixed with the context path and added to the per-request instance,
    // not to the prototype.
    ppi.addStylesheets( new String[] {
        sreq.getContextPath() + "/css/dnqmer.css",
        sreq.getContextPath() + "/css/msgpres.css"
    } );
    sreq.setAttribute("pageprops", ppi);
  }


  //--------------------------------------------------------------------------


  /**
     Main dispatcher for access action requests.
     @param scc Request.
     @param bhr Result.
     @param path Path extension.
   */
  protected void evalAction(ServletCallContext scc, BasicHttpResult bhr, String path)
      throws LocException
  {
    final String MTH = "evalAction";

    // event stays null after a parse failure, and only the exit page is prepared.
    QAAction.Event event = null;
    try {
      event = QAAction.parseAction(path);
    }
    catch (RuntimeException rtx) {
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, path, rtx);
      }
      // invalid action URL/URI
      LocMessage uimsg = new LocMessageImpl(WebUtilMessages.INVALID_URL_PATH_1,
                                            new Object[]{ String.valueOf(rtx) });
      Msg2Jsp.addMessage(scc.getRequest(), uimsg);
      prepareExitJsp(scc, bhr, null);
    }

    if (event != null)
      handleEvent(scc, bhr, event);
  }


  protected void handleEvent(ServletCallContext scc, BasicHttpResult bhr,
                             QAAction.Event event)
      throws LocException
  {
    final String MTH = "handleEvent";

    // A null event is ignored.
    if (event == null)
      return;

    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(event));
    }

    switch (event.getType()) {
        case VIEW:
          handleAccessMessage(scc, bhr, event, false, Action.VIEW);
          break;
        case OPEN:
          handleAccessMessage(scc, bhr, event, true, Action.EDIT);
          break;
        case CHANGE_LADDR:
          handleAccessMessage(scc, bhr, event, true, Action.CHANGE_LADDR);
          break;
        case CREATE:
          handleNewMessage(scc, bhr, event);
          break;
        case INSTANTIATE:
          handleInstantiateTemplate(scc, bhr, event);
          break;
        case NEXT_STEP:
          handleNextStep(scc, bhr, event);
          break;
        case ACK_REPLACE:
          handleAckReplace(scc, bhr, event);
          break;
        default:
          if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLS, MTH, "unknown action in " + event);
          }
    }
  }


  /**
     Helper; something to carry information.
   */
  private static class MsgPieces {
    /**
     * This carries what handleAccessMessage and setupRegularMessage share. lock records whether
     * the message was locked when the request started.
     */
    boolean lock;
    String payload;
    MessageMO mmo;
    ComIbmDniHeader cidhdr;
    MessageDefSetSO msgdefset;
    MPMessageContent mpctnt;
    MsgPState mps;
  }


  protected void handleAccessMessage(ServletCallContext scc, BasicHttpResult bhr,
                                     QAAction.Event event, boolean lock, Action mlsa)
      throws LocException
  {
    final String MTH = "handleAccessMessage";

    // Every access needs USE on the queue; without a filter the exit page goes to "/queues".
    QueueSecFilter qsf = obtainQueueSecFilter(scc, event.getOrgUnitID(), event.getQueueID(), Action.USE);
    if (qsf == null) {
      prepareExitJsp(scc, bhr, null);
      return;
    }

    // The status collects OK, INFO or FAIL across the steps and decides the result page at the
    // end.
    DynamicStatus status = new DynamicStatus(scc);
    checkForOpenMessage(status, bhr, event);
    if (status.isFail())
      return;

    UserActionInfo uai = getUserActionInfo(event.getType(), getContextObject(scc, QueueMO.class));

    QcOrganizer qorz = queue_service.getOrganizer(qsf, getContextOU(scc));
    QcQueue que = qorz.getQueue(getContextObject(scc, QueueMO.class), Action.USE);   // already checked above
    // Locking actions take the message with a lock for the given action; VIEW only peeks.
    Message msg = null;
    if (lock)
      msg = que.getMessageLocked(event.getMessageID(), mlsa);
    else
      msg = que.peekMessage(event.getMessageID(), mlsa);

    // A null message means it left the queue between listing and this request.
    if (msg == null) {
      // message is gone
      LocMessage uimsg = new LocMessageImpl(MsgPresMessages.QA_MESSAGE_NOT_IN_QUEUE_2,
                                            new Object[]{ String.valueOf(event.getMessageID().getNumeral()),
                                                          que.getID().getName() });
      Msg2Jsp.addMessage(scc.getRequest(), uimsg);
      prepareExitJsp(scc, bhr, getContextObject(scc, QueueMO.class));
      return;
    }

    MsgPieces pieces = new MsgPieces();
    pieces.lock = lock;
    pieces.mmo = msg;
    String nextlink = "";
    try {
      // read current header
      pieces.cidhdr = readHeader(msg, event);

      // double authorization and retype queues
      if (event.getType() != QAAction.ActionType.VIEW  &&
          que.getID().getType() == QueueType.MAIN  &&
          (que.getID().getPurpose() == QueuePurpose.DOUBLEAUTH ||
           que.getID().getPurpose() == QueuePurpose.RETYPE) )
      {
        // In double authorization and retype main queues, a user who may not act on this message
        // is dropped to view-only actions.
        boolean ok = isDoubleAuthPermitted(msg, pieces.cidhdr, status);
        if (! ok) {
          // view only
          uai = getUserActionInfo(QAAction.ActionType.VIEW, que);
          // The local lock flag goes false, so the state built below is not marked to unlock on
          // quit, and the catch block below does not unlock the message a second time.
          if (lock) {
            // don't hold on to it
            ((MessageModifier)msg).unlock();
            lock = false;
          }
        }
      }

      // The last argument marks the state to release the lock on quit; it is true only while this
      // request still holds the lock.
      pieces.mps = createMsgPState(scc, msg, uai, getExitLink(scc, que), lock);
      pieces.mps.setComIbmDniHeader(pieces.cidhdr);
      pieces.mps.setMQMsgID(MerUtil.getHex( msg.getExternalId() ) );

      if (que.getID().getPurpose() == QueuePurpose.RETYPE)
        loadCustomRetypeFields(pieces.mps);

      String payload = msg.getPayload();
      pieces.payload = payload;

      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.logp(Level.FINEST, CLS, MTH, "message "+msg.getID().getNumeral()
                    +", type "+msg.getMessageTypeID().getType());
      }

      // NOTE: Must check first on unparsable, then on empty.
      if (MessageTypeID.UNPARSABLE.equals(msg.getMessageTypeID())) {
        // Unparsable is tested first because that type takes precedence even when the payload is
        // empty; setupUnparsableMessage turns a null payload into "".
        UMState ums = setupUnparsableMessage(status, pieces.mps, msg.getMessageDomainID(), payload);
        pieces.mps.setUnparsableState(ums);
      }
      else if (MessageTypeID.EMPTY.equals(msg.getMessageTypeID()) ||
               payload == null  ||  payload.length() < 1) {
        // nothing at all
      }
      else {
        setupRegularMessage(status, pieces);

        // enable the message checks for the message
        enableRmChecks(status, pieces.mps, msg, msg.getDirection(), pieces.msgdefset, pieces.cidhdr);
      }

      // implied is that payload has been loaded into mpctnt already
      MPSession mpsess = createMPSession(scc, pieces.mps.getOpMode(), pieces.mpctnt);
      pieces.mps.setMPSession(mpsess);

      // set the view modes
      boolean history = qsf.getMessageSecFilter(que).isAllowed(msg, EnumSet.of(Action.HISTORY));
      boolean isMTmsg;
      // The set stays null for unparsable and empty messages, which never reach
      // setupRegularMessage, so the domain is then looked up from the message.
      if (pieces.msgdefset != null)
        isMTmsg = pieces.msgdefset.getMessageDomainSO().isForMT();
      else
        isMTmsg = msgdom_service.getMessageDomainSO(msg.getMessageDomainID()).isForMT();
      prepareViewModes(que.getID(), pieces.mps, history, isMTmsg);

      // uppercase true or false?
      if (! mpsess.hasNoPayload()) {
        // The uppercase mode applies only when the session has payload.
        mpsess.setUppercaseMode(pieces.mps.getFlags().isAllUpperMT());
      }

      // anything with local addresses?
      if (event.getType() == QAAction.ActionType.CHANGE_LADDR) {
        // The choice lists only the local addresses of this organisational unit that match the
        // address formats of the message domain. selected stays null when the message's current
        // address is not among them.
        List<? extends LocalAddress> lal = topology_service.getLocalAddresses(getContextOU(scc),
            (pieces.msgdefset != null ? pieces.msgdefset.getMessageDomainSO()
                                      : msgdom_service.getMessageDomainSO(msg.getMessageDomainID())).getAddressFormats());
        String selected = null;
        for (LocalAddress la : lal) {
          if (la.getID().equals(msg.getLocalAddressID())) {
            selected = la.getKey();
            break;
          }
        }
        MsgPState.LAddrSelection las = new MsgPState.LAddrSelection(lal, selected);
        pieces.mps.setLAddrSelection(las);
        if (LOGGER.isLoggable(Level.FINER)) {
          LOGGER.logp(Level.FINER, CLS, MTH, "CHANGE_LADDR: selected=" + selected + " from " + lal);
        }
      }

      // update context
      MPContext mpctxt = new ContextImpl(msg.getLockOwner(), msg.getLockTime(), null);
      // Lock owner and lock time come from the message. The header fields are filled in below, or
      // set to an empty list when there is no message definition set.
      pieces.mps.setMPContext(mpctxt);

      if (pieces.msgdefset != null) {
        // NOTE: Must be called BEFORE readHeaderFields().
        mpctxt.setHeaderFields( msginfo_service.getHeaderFields(pieces.msgdefset) );
        // The false flag here differs from the template header read in handleInstantiateTemplate,
        // which passes true.
        readHeaderFields(mpctxt, pieces.cidhdr, false);
      }
      else
        mpctxt.setHeaderFields( Collections.<HeaderField>emptyList() );

      String comment = getComment(pieces.cidhdr);
      // Template queues fall back to the message description when the header carries no comment.
      // Other queues keep the empty or null comment.
      if ((comment == null || comment.length() < 1)  &&
          QueueType.TEMPLATE.equals(que.getID().getType()) )
      {
        // no comment from header; use description instead
        comment = msg.getDescription();
      }
      mpctxt.setComment(comment);

      // redirect next to present method
      nextlink = getPresLink(scc);

      // no exceptions up to here? most likely ready
      if (pieces.mps.getUnparsableState() == null) {
        // regular message
        if (pieces.mps.getStatus().isReady()  ||  pieces.mps.getStatus() == MsgPState.Status.EMPTY_FIELDS) {
          // leave as it is
        }
        else {
          // A state that is already ready, or set to EMPTY_FIELDS by the retry in
          // setupRegularMessage, is kept. Otherwise readiness follows the lock: locked means
          // editable, unlocked means read-only.
          pieces.mps.setStatus(lock? MsgPState.Status.READY_EDITABLE : MsgPState.Status.READY_READONLY);
        }
      }
      else {
        // unparsable message
        pieces.mps.getUnparsableState().setDirection(msg.getDirection());
        // Unparsable messages go to the unparsable editor instead of the presentation page.
        nextlink = CrossLinks.linkUnparsable(scc.getRequest().getContextPath());
      }

      // save that
      scc.getRequest().getSession(true).setAttribute(MsgPState.LOOKUP_KEY, pieces.mps);
    }
    catch (LocException lx) {
      // The state is saved to the session only at the end of the try block, so a failure here
      // leaves no new state behind.
      Msg2Jsp.addWithCause(scc.getRequest(), lx);
      status.fail();
      // The local lock is false when the message was never locked or was already released above.
      if (lock) {
        // don't hold on to it
        ((MessageModifier)msg).unlock();
      }
    }

    // now figure out what comes on the result page
    if (pieces.mps != null  &&  pieces.mps.getStatus() == MsgPState.Status.EMPTY_FIELDS) {
      // ask the user how to go on
      bhr.addJsp("/WEB-INF/jsp/pres/MPProblem.jsp");

      // EMPTY_FIELDS takes priority over the OK/INFO/FAIL result. The user chooses the next step
      // through NEXT_STEP links, and any INFO messages are shown on the same problem page.
      HttpServletRequest sreq = scc.getRequest();
      sreq.setAttribute("problem", new MsgPProblem(MsgPProblem.Cause.EmptyFields));

      // add these links into the request
      StringBuilder sb = new StringBuilder(120);
      sb.append(sreq.getContextPath()).append(sreq.getServletPath());
      sb.append('/').append(QAAction.ActionType.NEXT_STEP.getPathElement());
      sb.append('/').append(event.getMessageID().getNumeral()).append('/');
      // Every NEXT_STEP link shares the prefix "<context><servlet>/<next-step element>/<message
      // numeral>/". The builder is cut back to this length before each step element is appended.
      int prefixlen = sb.length();

      // EnumSet iterates in enum declaration order. Each link is stored as the request attribute
      // "NextStep_" plus the step's path element.
      for (QAAction.NextStep ns : EnumSet.of(QAAction.NextStep.EDIT_FORMATTED, QAAction.NextStep.EDIT_UNFORMATTED,QAAction.NextStep.QUIT)) {
        sb.setLength(prefixlen);
        sb.append(ns.getPathElement());
        sreq.setAttribute("NextStep_"+ns.getPathElement(), sb.toString());
      }
    }
    else switch (status.get()) {
        // OK redirects straight on, INFO stops on JSP_ENTER so the user confirms the messages
        // before following the next link, and FAIL leaves to the queue.
        case OK:
          // we expect the page request
          bhr.setRedirect(nextlink);
          break;
        case INFO:
          // go for user confirmation
          scc.getRequest().setAttribute(VAR_QA_NEXT_LINK, nextlink);
          bhr.addJsp(JSP_ENTER);
          break;
        case FAIL:
          prepareExitJsp(scc, bhr, getContextObject(scc, QueueMO.class));
    }
  }   // handleAccessMessage()


  /**
     Setup of regular messages for
     {@link #handleAccessMessage(ServletCallContext, BasicHttpResult, QAAction.Event, boolean, Action)}:
     creates the validator and message content; if the import fails,
     falls back to unparsable handling.
   */
  protected void setupRegularMessage(DynamicStatus status, MsgPieces pieces)
      throws LocException
  {
    final String MTH = "setupRegularMessage";

    ServletCallContext scc = status.scc();      // convenience
    OperationMode opmode = pieces.mps.getOpMode();

    // find out what to do with the MsgDefSet
    // NOTE: In some cases, an update to the message definition set must be enforced.
    // See if the one on the header matches the current one.
    MessageDefSetSO oldmsgdefset = getMsgDefSet(pieces.cidhdr);
    pieces.msgdefset = oldmsgdefset;  // the default, unless --

    if (LOGGER.isLoggable(Level.FINEST)) {
      LOGGER.logp(Level.FINEST, CLS, MTH, "message "+pieces.mmo.getID().getNumeral()
                  +", msgdefset "+pieces.msgdefset.getName());
    }

    MessageDefSetSO newmsgdefset = null;
    // The set is replaced only when editing a message in a template queue of an MT domain.
    // Viewing, and messages in other queue types, keep the set named in the header.
    if (OperationMode.EDIT.equals(opmode)  &&
        QueueType.TEMPLATE.equals(pieces.mmo.getQueueID().getType()) &&
        oldmsgdefset.getMessageDomainSO().isForMT())
    {
      newmsgdefset = currentMsgDefSet(getContextOU(scc), pieces.mmo.getMessageDomainID(),
                                      pieces.mmo.getMessageTypeID().getType());
      // same set: no update
      if (oldmsgdefset.equalsMO(newmsgdefset)) {
        newmsgdefset = null;
      }
    }

    if (newmsgdefset != null) {
      if (LOGGER.isLoggable(Level.FINEST))
        LOGGER.logp(Level.FINEST, CLS, MTH, "message "+pieces.mmo.getID().getNumeral()
                    +", new msgdefset "+newmsgdefset.getName());

      // update ids in header
      pieces.msgdefset = newmsgdefset;
      // The header is rewritten to the new set and the INFO status makes the user confirm the
      // change before continuing.
      msginfo_service.updateHeaderMessageStandards(newmsgdefset, pieces.mmo.getMessageTypeID(), pieces.cidhdr);
      LocMessage uimsg = new LocMessageImpl(MsgPresMessages.QA_MSGDEFSET_UPDATE_2,
                                            new Object[]{ newmsgdefset.getName(), oldmsgdefset.getName() });
      Msg2Jsp.addMessage(scc.getRequest(), uimsg);
      status.info();
    }

    try {
      // The empty field check runs only when the message is locked and the mode allows editing. A
      // view-only import never fails on empty mandatory fields.
      MessageValidator msgval = createValidatorImportMessage(oldmsgdefset, newmsgdefset, pieces.payload, (pieces.lock && opmode.isMessageEditable()));
      pieces.mpctnt = new MessageCtntImpl(msgval);
      pieces.mps.setChecker( new FingerprintChecker(msgval) );
    }
    catch (LocException px) {
      // don't blow up if we could not import, carry on
      boolean trcfine = LOGGER.isLoggable(Level.FINE);
      if (trcfine) {
        StringBuilder sb = new StringBuilder(200);
        sb.append("import failed for message or template ").append(pieces.mmo.getID().getNumeral());
        sb.append(", msgdefset ").append(oldmsgdefset.getID());
        if (newmsgdefset != null)
          sb.append(", new msgdefset ").append(newmsgdefset.getID());
        LOGGER.logp(Level.FINE, CLS, MTH, sb.toString(), px);
      }

      // show why it is not right
      Msg2Jsp.addMessage(scc.getRequest(), px);
      // Any import failure is shown and lowers the result to INFO. The method carries on with one
      // of the fallbacks below.
      status.info();

      // Empty mandatory fields: retry without the empty field check
      // and let the user decide how to go on.
      if (pieces.lock  &&  opmode.isMessageEditable() && newmsgdefset == null &&
          ValidationMessages.ERROR_ELEMENT_WITHOUT_DATA_1.equals(px.getMessageConst()))
      {
        // The retry happens only for the empty-element error on a locked, editable message with no
        // set update. If it succeeds the state becomes EMPTY_FIELDS; if it fails, the unparsable
        // fallback below applies.
        try {
          MessageValidator msgval = createValidatorImportMessage(oldmsgdefset, newmsgdefset, pieces.payload, false);
          pieces.mpctnt = new MessageCtntImpl(msgval);
          pieces.mps.setChecker(new FingerprintChecker(msgval));

          pieces.mps.setStatus(MsgPState.Status.EMPTY_FIELDS);
        }
        catch (LocException eX) {
          // ignored
        }

      }

      // setup unparsable state if status is still OPENING
      if (pieces.mps.getStatus() == MsgPState.Status.OPENING) {
        // OPENING at this point means the retry did not set EMPTY_FIELDS. Editable messages become
        // unparsable for editing; otherwise they are shown read-only as unparsable.
        if (opmode.isMessageEditable()) {
          if (trcfine)
            LOGGER.logp(Level.FINE, CLS, MTH, "edit as unparsable, opmode "+opmode);

          pieces.mps.setStatus(MsgPState.Status.NOT_YET_PARSABLE);
          pieces.mps.setParsability(MsgPState.Parsability.NOT_PARSABLE);

          // Unlike setupUnparsableMessage, this state records the set id and message type along
          // with the raw payload. A local address is added only for MT domains.
          UMState ums = new UMState(UMState.UMMode.CONTENTS, pieces.msgdefset.getID());
          ums.setMessageContent(pieces.payload);
          ums.setMessageType(pieces.mmo.getMessageTypeID().getType());
          if (pieces.msgdefset.getMessageDomainSO().isForMT())
            ums.setLocalAddress( pieces.mmo.getLocalAddressID().getAddress() );

          pieces.mps.setUnparsableState(ums);
        }
        else {
          // message for viewing; actions for "view unformatted"
          if (trcfine)
            LOGGER.logp(Level.FINE, CLS, MTH, "unparsable in non-editable opmode "+opmode);

          UserActionInfo uai = getUserActionInfo(QAAction.ActionType.VIEW, pieces.mmo.getQueueMO());
          pieces.mps.setMessageActions(uai.getMessageActions());
          dropPrintAction(pieces.mps);

          pieces.mps.setStatus(MsgPState.Status.READY_VIEW_UNPARSABLE);
          pieces.mps.setParsability(MsgPState.Parsability.NOT_PARSABLE);
        }
      }
    }
  }


  /**
     Setup of unparsable messages for
     {@link #handleAccessMessage(ServletCallContext, BasicHttpResult, QAAction.Event, boolean, Action)}.
     @return During editing, an {@link UMState} for the message;
     otherwise null.
   */
  protected UMState setupUnparsableMessage(DynamicStatus status, MsgPState mps, MessageDomainID mdid, String payload)
      throws LocException
  {
    final String MTH = "setupUnparsableMessage";

    UMState unparstate = null;
    ServletCallContext scc = status.scc();

    // Every unparsable message is marked NOT_YET_PARSABLE first; the view-only branch then moves
    // it to READY_VIEW_UNPARSABLE.
    mps.setStatus(MsgPState.Status.NOT_YET_PARSABLE);
    mps.setParsability(MsgPState.Parsability.NOT_PARSABLE);

    if (mps.getOpMode().isMessageEditable()) {
      String unparsable = payload;
      // A null payload becomes "" so unwrapping and the editor always get a string.
      if (unparsable == null) {
        unparsable = "";
      }

      try {
        // If unwrapping fails, the raw payload stays in the editor and the error is shown as INFO.
        unparsable = UnParser.unwrapUnparsable(unparsable);
      }
      catch (LocException lx) {
        // show it, but carry on
        Msg2Jsp.addMessage(scc.getRequest(), lx);
        status.info();
      }

      unparstate = new UMState(UMState.UMMode.ANYTHING);
      unparstate.setMessageContent(unparsable);
    }
    else {
      // take this message actions for unformatted view
      if (LOGGER.isLoggable(Level.FINE))
        LOGGER.logp(Level.FINE, CLS, MTH, "unparsable message "+mps.getMessageMO().getID().getNumeral()+" in non-edit mode");

      UserActionInfo uai = getUserActionInfo(QAAction.ActionType.VIEW, mps.getMessageMO().getQueueMO());
      mps.setMessageActions(uai.getMessageActions());
      dropPrintAction(mps);
      mps.setStatus(MsgPState.Status.READY_VIEW_UNPARSABLE);
      mps.setParsability(MsgPState.Parsability.NOT_PARSABLE);
    }

    return unparstate;
  }


  protected void handleNewMessage(ServletCallContext scc, BasicHttpResult bhr, QAAction.Event event)
      throws LocException
  {
    QueueSecFilter qsf = obtainQueueSecFilter(scc, event.getOrgUnitID(), event.getQueueID(), Action.USE);
    if (qsf == null) {
      prepareExitJsp(scc, bhr, null);
      return;
    }

    DynamicStatus status = new DynamicStatus(scc);
    checkForOpenMessage(status, bhr, event);
    if (status.isFail())
      return;

    QueueMO quemo = getContextObject(scc, QueueMO.class);
    UserActionInfo uai = getUserActionInfo(event.getType(), quemo);

    // the things usually selected on the MERmenu
    LocalAddress laddr = topology_service.getLocalAddress(getContextOU(scc), event.getSenderKey());
    // Sender key, definition set and message type variant are checked in this order. The first
    // unknown one ends the request with an exit to the queue.
    if (laddr == null) {
      // unknown;
      LocMessage uimsg = new LocMessageImpl(MsgPresMessages.QA_UNKNOWN_SENDER_KEY_2,
                                            new Object[]{ event.getSenderKey(), event.getOrgUnitID().getName() });
      Msg2Jsp.addMessage(scc.getRequest(), uimsg);
      prepareExitJsp(scc, bhr, quemo);
      return;
    }

    MessageDefSetSO msgdefset = msgdom_service.getMessageDefSetSO(event.getMsgDefSetID());
    if (msgdefset == null) {
      // unknown;
      LocMessage uimsg = new LocMessageImpl(MsgPresMessages.QA_UNKNOWN_MSGDEFSET_1,
                                            new Object[]{ event.getMsgDefSetID().getName() });
      Msg2Jsp.addMessage(scc.getRequest(), uimsg);
      prepareExitJsp(scc, bhr, quemo);
      return;
    }

    MtcMessageType mtco = msgdom_service.getCatalogEntry(msgdefset, event.getMTVariant());
    if (mtco == null) {
      // broken;
      LocMessage uimsg = new LocMessageImpl(MsgPresMessages.QA_UNKNOWN_MSGTYPE_KEY_2,
                                            new Object[]{ event.getMTVariant(), event.getMsgDefSetID().getName() });
      Msg2Jsp.addMessage(scc.getRequest(), uimsg);
      prepareExitJsp(scc, bhr, quemo);
      return;
    }

    // generate a message MO for the new message
    MessageMO mmo = ModelBuilder.MO.getMessageMO(quemo, MessageID.NEW_MESSAGE,
                                                 msgdefset.getMessageDomainMO(), mtco.getID(), laddr.getID());

    // create MPState and MPContext
    MsgPState mps = createMsgPState(scc, mmo, uai, getExitLink(scc, event), false);
    // A new message has no lock owner or lock time. The header fields come from the chosen set.
    MPContext mpctxt = new ContextImpl(null, null, msginfo_service.getHeaderFields(msgdefset));
    ComIbmDniHeader comibmdni = newHeader(msgdefset, mps.getMessageMO().getMessageTypeID(), mpctxt, laddr.getID().getAddress());
    readHeaderFields(mpctxt, comibmdni, false);
    mps.setMPContext(mpctxt);
    mps.setComIbmDniHeader(comibmdni);

    // output only
    enableRmChecks(status, mps, mmo, MessageDirection.SEND, msgdefset, null);

    // create a validator and MPMessageContent for the message
    MessageValidator msgval = msgdom_service.createMessageValidator(msgdefset.getID(), ValidatorMode.INTERACTIVE,
                                                                    mtco.getVariant(), laddr.getID().getAddress());
    MPMessageContent mpctnt = new MessageCtntImpl(msgval);
    mps.setChecker( new FingerprintChecker(msgval) );
    MPSession mpsess = createMPSession(scc, uai.getOpMode(), mpctnt);
    mps.setMPSession(mpsess);

    // see prepareViewModes()
    boolean isMTmsg = msgdefset.getMessageDomainSO().isForMT();
    prepareViewModes(quemo.getID(), mps, false, isMTmsg);
    mpsess.setUppercaseMode(mps.getFlags().isAllUpperMT());

    // set up for editing and save to HttpSession
    mps.setStatus(MsgPState.Status.READY_EDITABLE);
    // The state is stored before the status switch, so the next link on the INFO page finds it in
    // the session.
    scc.getRequest().getSession(true).setAttribute(MsgPState.LOOKUP_KEY, mps);

    // off you go
    switch (status.get()) {
        case OK:
          bhr.setRedirect( getPresLink(scc) );
          break;
        case INFO:
          scc.getRequest().setAttribute(VAR_QA_NEXT_LINK, getPresLink(scc));
          bhr.addJsp(JSP_ENTER);
          break;
        case FAIL:
          prepareExitJsp(scc, bhr, quemo);
    }
  }


  /**
     Creates a new message from a template.
   */
  protected void handleInstantiateTemplate(ServletCallContext scc, BasicHttpResult bhr, QAAction.Event event)
      throws LocException
  {
    final String MTH = "handleInstantiateTemplate";

    QueueSecFilter qsf = obtainQueueSecFilter(scc, event.getOrgUnitID(), event.getQueueID(), Action.USE);
    if (qsf == null) {
      prepareExitJsp(scc, bhr, null);
      return;
    }

    DynamicStatus status = new DynamicStatus(scc);
    checkForOpenMessage(status, bhr, event);
    if (status.isFail())
      return;

    QueueMO quemo = getContextObject(scc, QueueMO.class);
    UserActionInfo uai = getUserActionInfo(event.getType(), quemo);

    // the template queue to get the template from
    QueueMO tquemo = quemo;
    Action tseca = Action.VIEW;
    // Outside a template queue, the template comes from the template queue with the same name and
    // purpose. Reading it there needs USE instead of VIEW.
    if (! QueueType.TEMPLATE.equals(quemo.getID().getType())) {
      QueueID tqueid = ModelBuilder.ID.getQueueID(tquemo.getID().getName(), QueueType.TEMPLATE,
                                                  tquemo.getID().getPurpose());
      tquemo = ModelBuilder.MO.getQueueMO(quemo.getOrgUnitMO(), tqueid);
      tseca = Action.USE;
    }

    QcOrganizer qorz = queue_service.getOrganizer(qsf, getContextOU(scc));
    QcQueue que = qorz.getQueue(tquemo, Action.VIEW);
    Message template = que.peekMessage(event.getMessageID(), tseca);
    if (template == null) {
      // template is gone
      LocMessage uimsg = new LocMessageImpl(MsgPresMessages.QA_MESSAGE_NOT_IN_QUEUE_2,
                                            new Object[]{ String.valueOf(event.getMessageID().getNumeral()),
                                                          que.getID().getName() });
      Msg2Jsp.addMessage(scc.getRequest(), uimsg);
      prepareExitJsp(scc, bhr, quemo);
      return;
    }

    // generate a message MO for the new message
    MessageMO mmo = ModelBuilder.MO.getMessageMO(quemo, MessageID.NEW_MESSAGE,
                                                 template.getMessageDomainMO(), template.getMessageTypeID(),
                                                 template.getLocalAddressID());

    // create MPState
    MsgPState mps = createMsgPState(scc, mmo, uai, getExitLink(scc, event), false);

    // load template header
    ComIbmDniHeader tmplhdr = readHeader(template, event);
    MessageDefSetSO msgdefset = getMsgDefSet(tmplhdr);
    MessageDefSetSO newmsgdefset = null;
    // For MT domains a template is always moved to the current set, without the edit-mode
    // condition used in setupRegularMessage.
    if (msgdefset.getMessageDomainSO().isForMT()) {
      newmsgdefset = currentMsgDefSet(getContextOU(scc), template.getMessageDomainID(),
                                      template.getMessageTypeID().getType());
      if (msgdefset.equalsMO(newmsgdefset))    // see setupRegularMessage()
        newmsgdefset = null;
    }

    // create a validator and MPMessageContent for the message
    MPMessageContent mpctnt = null;
    UMState unparstate = null;
    String payload = template.getPayload();
    if (payload != null && payload.length() >= 1) {
      // The old set is kept for the import conversion, while msgdefset switches to the new set for
      // the header, checks and view modes below.
      MessageDefSetSO oldmsgdefset = msgdefset;
      if (newmsgdefset != null) {
        msgdefset = newmsgdefset;
        LocMessage uimsg = new LocMessageImpl(MsgPresMessages.QA_MSGDEFSET_UPDATE_2,
                                              new Object[]{ newmsgdefset.getName(), oldmsgdefset.getName() });
        Msg2Jsp.addMessage(scc.getRequest(), uimsg);
        status.info();
      }

      try {
        // The empty field check is off, so empty mandatory fields in a template never fail the
        // import.
        MessageValidator msgval = createValidatorImportMessage(oldmsgdefset, newmsgdefset, payload, false);
        mpctnt = new MessageCtntImpl(msgval);
      }
      catch (LocException px) {
        // don't blow up if we could not import, carry on
        boolean trcfine = LOGGER.isLoggable(Level.FINE);
        if (trcfine) {
          StringBuilder sb = new StringBuilder(200);
          sb.append("import failed for template ").append(event.getMessageID().getNumeral());
          sb.append(", msgdefset ").append(oldmsgdefset.getID());
          if (newmsgdefset != null)
            sb.append(", new msgdefset ").append(newmsgdefset.getID());
          LOGGER.logp(Level.FINE, CLS, MTH, sb.toString(), px);
        }

        // show why it is not right, but carry on
        Msg2Jsp.addMessage(scc.getRequest(), px);
        status.info();

        // close to an unparsable setup, but from scratch
        mps.setStatus(MsgPState.Status.NOT_YET_PARSABLE);
        mps.setParsability(MsgPState.Parsability.NOT_PARSABLE);
        // The unparsable state is built with direction SEND because the instantiated message is
        // outgoing.
        unparstate = new UMState(UMState.UMMode.CONTENTS, msgdefset.getID());
        unparstate.setDirection(MessageDirection.SEND);
        unparstate.setMessageContent(payload);
        unparstate.setMessageType(template.getMessageTypeID().getType());
        if (msgdefset.getMessageDomainSO().isForMT())
          unparstate.setLocalAddress( template.getLocalAddressID().getAddress() );
        mps.setUnparsableState(unparstate);
      }

      // output only
      enableRmChecks(status, mps, template, MessageDirection.SEND, msgdefset, null);

      MPSession mpsess = createMPSession(scc, uai.getOpMode(), mpctnt);
      mps.setMPSession(mpsess);

      // see prepareViewModes()
      boolean isMTmsg = msgdefset.getMessageDomainSO().isForMT();
      prepareViewModes(quemo.getID(), mps, false, isMTmsg);
      if (! mpsess.hasNoPayload())  // see handleAccessMessage()
        mpsess.setUppercaseMode(mps.getFlags().isAllUpperMT());
    }
    else {
      // no template payload; nothing to instantiate
      LocMessage lm = new LocMessageImpl(MsgPresMessages.QA_TEMPLATE_WITHOUT_PAYLOAD_1,
                                         new Object[]{ String.valueOf(event.getMessageID().getNumeral()) });
      LogUtil.log(LOGGER, CLS, MTH, lm);
      Msg2Jsp.addMessage(scc.getRequest(), lm);
      prepareExitJsp(scc, bhr, quemo);
      return;
    }

    MPContext mpctxt = new ContextImpl(null, null, msginfo_service.getHeaderFields(msgdefset));
    ComIbmDniHeader comibmdni = newHeader(msgdefset, template.getMessageTypeID(), mpctxt,
                                          template.getLocalAddressID().getAddress() );
    // The fresh header for the set is read first, then the template header with the flag set to
    // true.
    readHeaderFields(mpctxt, comibmdni, false);
    readHeaderFields(mpctxt, tmplhdr, true);
    // set comment referencing the template
    StringBuilder sb = new StringBuilder(200);
    // For example, template 17 with description "Monthly" gives "created from template
    // 17:\r\nMonthly"; without a description the comment is just "created from template 17".
    sb.append("created from template ").append(template.getID().getNumeral());
    String descr = template.getDescription();
    if (descr != null && descr.length() > 0)
      sb.append(":\r\n").append(descr);
    mpctxt.setComment(sb.toString());
    mps.setComIbmDniHeader(comibmdni);
    mps.setMPContext(mpctxt);

    // keep going -- or not
    String nextlink = null;
    // unparstate is null exactly when the import succeeded, so mpctnt and its validator are
    // non-null on this branch.
    if (unparstate == null) {
      // create a fingerprint checker, depends on a non-null validator
      mps.setChecker( new FingerprintChecker(mpctnt.getMessageValidator()) );

      // set up for editing and save to HttpSession
      mps.setStatus(MsgPState.Status.READY_EDITABLE);

      // present result (like regular messages)
      nextlink = getPresLink(scc);
    }
    else {
      // unparsable (redirect)
      nextlink = CrossLinks.linkUnparsable( scc.getRequest().getContextPath() );
    }
    scc.getRequest().getSession(true).setAttribute(MsgPState.LOOKUP_KEY, mps);

    // off you go
    switch (status.get()) {
        case OK:
          bhr.setRedirect(nextlink);
          break;
        case INFO:
          scc.getRequest().setAttribute(VAR_QA_NEXT_LINK, nextlink);
          bhr.addJsp(JSP_ENTER);
          break;
        case FAIL:
          prepareExitJsp(scc, bhr, quemo);
    }
  }


  protected void handleNextStep(ServletCallContext scc, BasicHttpResult bhr, QAAction.Event event)
      throws LocException
  {
    // the message has empty fields;
    // the user chose what to do next -- whether to
    // edit it as-is or to just dump the thing
    final String MTH = "handleNextStep";

    // getSession(true) avoids a null session, but without a state this still ends in the
    // bad-session branch.
    MsgPState mps = (MsgPState) scc.getRequest().getSession(true).getAttribute(MsgPState.LOOKUP_KEY);
    // A step is accepted only for the session state of the same message while it is still
    // EMPTY_FIELDS. Stale or repeated links get the bad-session message instead.
    if (mps != null  &&  mps.getMessageMO().getID().equals(event.getMessageID()) &&
        mps.getStatus() == MsgPState.Status.EMPTY_FIELDS)
    {
      // find out which next step. And do it
      switch (event.getNextStep()) {
          case EDIT_FORMATTED:
            // set state back to editable then redirect to the MP interface
            mps.setStatus(MsgPState.Status.READY_EDITABLE);
            bhr.setRedirect(getPresLink(scc));
            break;
          case EDIT_UNFORMATTED:
            // Have to check whether the flat view is enabled yet or not. If not, do so.
            if (!mps.getViewModes().contains(ViewMode.FLAT)) {
              // FLAT goes directly before CONTEXT so the list keeps the order prepareViewModes
              // builds (FORMED, FLAT, CONTEXT, HISTORY). Without CONTEXT it is appended.
              int idx = mps.getViewModes().indexOf(ViewMode.CONTEXT);
              if (idx < 0)
                mps.getViewModes().add(ViewMode.FLAT);
              else
                mps.getViewModes().add(idx, ViewMode.FLAT);
            }

            // As for edit formatted, set state back to editable then redirect to the MP interface
            mps.setViewMode(ViewMode.FLAT);
            // Setting this to true also overrides a false set by a DISABLE view configuration in
            // prepareViewModes.
            mps.getFlags().edit_unformatted = true;
            mps.setStatus(MsgPState.Status.READY_EDITABLE);
            bhr.setRedirect(getPresLink(scc));
            break;
          case QUIT:
            // unlock the message and redirect to the exit target
            bhr.setRedirect( mps.getExitLink() );
            // The redirect to the exit link is set first. If unlocking fails, JSP_LEAVE is added,
            // and because the JSP list is then non-empty, executeActionPhase clears that redirect.
            try {
              handleMessageUnlock(scc, bhr, mps);
            }
            catch (LocException lx) {
              Msg2Jsp.addWithCause(scc.getRequest(), lx);
              scc.getRequest().setAttribute(VAR_QA_EXIT_LINK, mps.getExitLink());
              bhr.addJsp(JSP_LEAVE);
            }
            finally {
              // Whether the unlock worked or not, the state leaves the session and is marked
              // CLOSED, so checkForOpenMessage no longer counts it as open.
              scc.getRequest().getSession().removeAttribute(MsgPState.LOOKUP_KEY);
              mps.setStatus(MsgPState.Status.CLOSED);
            }
            break;
          default:
            // unknown; go back to editing
            bhr.setRedirect( getPresLink(scc) );
      }
      return;
    }

    // not good
    if (LOGGER.isLoggable(Level.FINE)) {
      StringBuilder sb = new StringBuilder(80);
      sb.append("MsgPState:").append(mps != null ? mps.getMessageMO().getID()+" "+mps.getStatus() : "null");
      LOGGER.logp(Level.FINE, CLS, MTH, sb.toString());
    }
    LocMessage lm = new LocMessageImpl(MsgPresMessages.BAD_SESSION_DATA_0);
    Msg2Jsp.addMessage(scc.getRequest(), lm);
    prepareExitJsp(scc, bhr, null);
  }


  /**
     Acknowledges the replacement of the open message state
     and repeats the wrapped action.
   */
  protected void handleAckReplace(ServletCallContext scc, BasicHttpResult bhr, QAAction.Event event)
      throws LocException
  {
    final String MTH = "handleAckReplace";

    QAAction.Event wrapped = null;
    try {
      // The wrapped event is rebuilt from the rest of the ACK_REPLACE path as produced by
      // getAckLink.
      wrapped = QAAction.reconstructAction(scc.getRequest().getPathInfo());
    }
    catch (RuntimeException rtx) {
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, scc.getRequest().getPathInfo(), rtx);
      }
      // invalid action URL/URI
      LocMessage uimsg = new LocMessageImpl(WebUtilMessages.INVALID_URL_PATH_1,
                                            new Object[]{ String.valueOf(rtx) });
      Msg2Jsp.addMessage(scc.getRequest(), uimsg);
      prepareExitJsp(scc, bhr, null);
      return;
    }

    boolean proceed = false;
    if (wrapped != null) {
      switch (wrapped.getType()) {
          // Only the five opening actions may be repeated. NEXT_STEP and ACK_REPLACE are refused,
          // which also stops ACK_REPLACE links from nesting.
          case VIEW: case OPEN: case CHANGE_LADDR: case CREATE: case INSTANTIATE:
            // proceed with the wrapped action event
            proceed = true;
            break;
          default:
            // catch the invalid situations;
            // URL in bookmarks,...
            if (LOGGER.isLoggable(Level.FINE)) {
              LOGGER.logp(Level.FINE, CLS, MTH, "invalid event type " + wrapped.getType());
            }
      }
    }

    // The null argument selects the QueueMO overload of getExitLink, which yields
    // "<context>/queues".
    if (! proceed) {
      // then we don't want to re-enter; go back to exit link
      String exitlink = getExitLink(scc, (QueueMO)null);
      bhr.setRedirect(exitlink);
      return;
    }

    // discard the old state
    MsgPState mps = (MsgPState) scc.getRequest().getSession().getAttribute(MsgPState.LOOKUP_KEY);
    // The old state is removed before the repeated action runs, so checkForOpenMessage finds
    // nothing open.
    if (mps != null) {
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, "action affirmed, discarding old state for "+mps.getMessageMO().getID().getNumeral());
      }
      scc.getRequest().getSession().removeAttribute(MsgPState.LOOKUP_KEY);

      // The old message is unlocked only if its state holds a lock to release on quit.
      if (mps.isUnlockOnQuit()) {
        // newly locked
        unlockMessage(scc, mps);
      }
    }

    handleEvent(scc, bhr, wrapped);
  }


  //--------------------------------------------------------------------------


  /**
     Prepare the view mode information on a {@link MsgPState} instance.
     NOTE: This method retrieves the topological {@link Queue}; hence,
     it can trigger topology access even though the {@link QueueSecFilter}
     is not involved at all.
   */
  protected void prepareViewModes(QueueID queid, MsgPState mps, boolean history, boolean mt)
      throws LocException
  {
    final String MTH = "prepareViewModes";

    // The MT flag is set before the uppercase flag below, which depends on it.
    mps.getFlags().msg_is_mt = mt;

    Queue topoque = topology_service.getQueue( mps.getMessageMO().getOrgUnitMO(),
                                 ModelBuilder.ID.getQueueIDMain(queid) );

    // The list holds at most four modes, in the order FORMED, FLAT, CONTEXT, HISTORY.
    List<ViewMode> vml = new ArrayList<>(4);
    // FORMED and FLAT need content to show: either payload in the session or an unparsable state.
    // Without either the list starts at CONTEXT.
    if ( ! mps.getMPSession().hasNoPayload()  ||
                mps.getUnparsableState() != null )
    {
      vml.add(ViewMode.FORMED);

      OUOptions options = topology_service.getOUOptions( mps.getMessageMO().getOrgUnitMO() );
      mps.getFlags().wrap_lines_char = (options.getLineWrapMode() == OUOptions.LineWrapMode.CHAR);
      // All-uppercase applies only to MT messages, even when the organisational unit option is on.
      mps.getFlags().uppercase_mt = mt && options.isAllUpperMT();
      // comment controls below
      ViewConfig vc = null;
      // With no topology queue, vc stays null; FLAT is then offered and comments stay editable.
      if (topoque != null)
        vc = topoque.getUnformattedViewConfig();

      // no FLAT view for retype queues, for retype operation modes,
      // or when the queue hides it
      if (queid.getPurpose() != QueuePurpose.RETYPE  &&  ! mps.getOpMode().isMessageOnRetype()  &&
          vc != ViewConfig.HIDDEN) {
        // With a DISABLE configuration FLAT is still shown, but unformatted editing is switched
        // off.
        vml.add(ViewMode.FLAT);
        // the queue configuration may disable unformatted editing
        if (vc == ViewConfig.DISABLE)
          mps.getFlags().edit_unformatted = false;
      }
    }

    // Comments still allowed?
    vml.add(ViewMode.CONTEXT);
    // Comment editing is switched off only for non-template queues whose topology queue forbids
    // comments. The CONTEXT view still shows the comment.
    if ( mps.getFlags().isEditComment()  &&
         queid.getType() != QueueType.TEMPLATE  &&
         topoque != null  &&
         ! topoque.isCommentAllowed() )
    {
      // show but no edit
      mps.getFlags().edit_comment = false;
      // Confirm-discard is recomputed because it depends on the edit flags just changed.
      mps.getFlags().updateConfirmDiscard();
    }

    if (history) {
      vml.add(ViewMode.HISTORY);
    }

    // updating and rendering go from 0 to n
    mps.setViewModes(vml);

    // defaults
    ViewMode ivm = vml.get(0);
    // The first listed mode is the default, except in VIEW and VIEW_RETYPE, which open on CONTEXT.
    // For example, an editable message with payload opens on FORMED.
    if (OperationMode.VIEW.equals(mps.getOpMode())  ||
        OperationMode.VIEW_RETYPE.equals(mps.getOpMode())) {
      ivm = ViewMode.CONTEXT;
    }
    mps.setViewMode(ivm);

    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(mps.getFlags())+" "+vml);
    }
  }



  /** Return the current message definition set object for the provided attributes. */
  protected MessageDefSetSO currentMsgDefSet(OrgUnitMO oumo, MessageDomainID mdid, String mt)
      throws LocException
  {
    // These calls are kept only for the exception they throw on a null argument; a null
    // organisational unit, domain or type fails here, before a selector is built.
    oumo.getClass();    // will internally cause an NPE if null
    mdid.getClass();
    mt.getClass();

    // The selector picks the current set for the organisational unit; no set found becomes a
    // logged LocException instead of a null result.
    ERMsgDefSetSelector selector = new ERMsgDefSetSelector(msgdom_service, topology_service, oumo);
    MessageDefSetSO result = selector.getMessageDefSetSO(mdid, mt, null);
    if (result == null) {
      LocException lx = new LocException(MsgPresMessages.QA_UNSUPPORTED_MESSAGE_TYPE_2,
                                         new Object[] { mdid.getName(), mt });
      LogUtil.log(LOGGER, CLS, "currentMsgDefSet", lx);
      throw lx;
    }
    return result;
  }


  /**
     Create a validator and import the payload.
     If a new message definition set is given, the payload is converted
     to FIN with the old set first, where the old set supports FIN,
     and imported into the new set.
   */
  protected MessageValidator createValidatorImportMessage(MessageDefSetSO oldmsgdefset, MessageDefSetSO newmsgdefset, String payload, boolean emptyfieldcheck)
      throws ParseException, LocException
  {
    if (oldmsgdefset == null)
      throw new NullPointerException("oldmsgdefset");

    final String MTH = "createValidatorImportMessage";
    String format = MSG_FORMAT_XML;   // does not matter if newmsgdefset == null

    // The conversion runs only when a different set is given, the payload is non-empty and the old
    // set lists FIN among its formats. The old set reads the XML and writes FIN, so the new set
    // never has to read XML shaped by the old set.
    if (newmsgdefset == null)
      newmsgdefset = oldmsgdefset;
    else if (payload != null && payload.length()>0  &&
        oldmsgdefset.getMessageDomainSO().getMessageClassifier().getMessageFormats().contains(MSG_FORMAT_FIN))
    {
      boolean trcfine = LOGGER.isLoggable(Level.FINE);
      if (trcfine)
        LOGGER.logp(Level.FINE, CLS, MTH, payload);
      // format to FIN with the old set, for import into the new set
      MessageValidator msgval = msgdom_service.createMessageValidator(oldmsgdefset.getID(), ValidatorMode.BATCH);
      // The converting validator is a throwaway in BATCH mode; only the INTERACTIVE validator
      // created below is returned.
      msgval.getInternalApi().importMessage(MSG_FORMAT_XML, payload);
      payload = msgval.getInternalApi().exportMessage(MSG_FORMAT_FIN);
      format = MSG_FORMAT_FIN;
      if (trcfine)
        LOGGER.logp(Level.FINE, CLS, MTH, payload);
    }
    // The payload is in FIN only when the conversion above ran; in every other case, including a
    // new set with an empty payload or an old set without FIN support, it is imported as XML.
    MessageValidator msgval = msgdom_service.createMessageValidator(newmsgdefset.getID(), ValidatorMode.INTERACTIVE);
    // without the empty field check, import in display-only mode
    if (! emptyfieldcheck)
      msgval.getInternalApi().saveObject("ComIbmDni:editorViewDisplayOnly", Boolean.TRUE);
    // Without the empty field check, the display-only object is set to TRUE just for this import
    // and set back to FALSE afterwards, so later editing uses normal checks. If the import throws,
    // the reset is skipped, but that validator is never returned.
    msgval.getInternalApi().importMessage(format, payload);
    if (! emptyfieldcheck)
      msgval.getInternalApi().saveObject("ComIbmDni:editorViewDisplayOnly", Boolean.FALSE);

    return msgval;
  }



  /**
     Generate new unfilled header for new messages.
   */
  protected ComIbmDniHeader newHeader(MessageDefSetMO dsmo, MessageTypeID mtid, MPContext mpctxt, String sndr)
      throws LocException
  {
    dsmo.getClass();
    mtid.getClass();

    // will always set the message standards
    ComIbmDniHeader result = msginfo_service.createComIbmDniHeader(dsmo);
    msginfo_service.updateHeaderMessageStandards(dsmo, mtid, result);

    if (mpctxt != null
        && mpctxt.getHeaderFields() != null
        && !mpctxt.getHeaderFields().isEmpty()) {
      Document comibmdnidoc = result.getDocument();
      // create an XPathHelper if and only if needed
      XPathHelper xph = null;

      // Only fields flagged INIT_SENDER receive the sender address. The XPath helper is created on
      // the first such field and reused for the rest.
      for (HeaderField hf : mpctxt.getHeaderFields()) {
        if (hf.isSet(HeaderFieldFlag.INIT_SENDER)) {
          // create the XPathHelper on-demand
          if (xph == null)
            xph = QAUtil.createXPathHelper();

          // set the sender in the header
          QAUtil.updateHeaderField(comibmdnidoc, hf, sndr, xph);
        }
      }
    }

    return result;
  }



  /**
     Creates a new {@link MsgPState} object and prepares it per QueueAccess
     flags etc.
   */
  protected MsgPState createMsgPState(ServletCallContext scc, MessageMO mmo,
                                      UserActionInfo uai, String exitlink, boolean unlock)
  {
    MsgPState.Flags flags = new MsgPState.Flags();
    // The unlock flag given here decides later whether quitting releases the message lock.
    MsgPState mps = new MsgPState( ModelBuilder.MO.normalMO(mmo), uai, flags, unlock );

    flags.edit_message = uai.getOpMode().isMessageEditable();
    flags.edit_comment = uai.getOpMode().isCommentEditable();
    // Unformatted editing starts out the same as message editing; prepareViewModes and
    // handleNextStep can change it later.
    flags.edit_unformatted = flags.edit_message;
    // Confirm-discard is derived from the edit flags, so it is recomputed after they are set.
    flags.updateConfirmDiscard();

    // The comment limit is set only when the comment can be edited.
    if (flags.edit_comment) {
      mps.setCommentLimit( getCommentLimit(mmo.getQueueID() ) );
    }

    // OU display name for UI title
    OrgUnit ou = getContextOU(scc);
    if (ou != null)
      mps.setOUDisplayName( ou.getDisplayName() );
    // page title
    QAUtil.updatePageTitle(scc, mps);

    // context details -- set by caller
    mps.setExitLink(exitlink);

    // Only retype modes that can change the message get a retry count.
    if (uai.getOpMode().isMessageOnRetype()  &&
        ! uai.getOpMode().isMessageReadOnly() )
    {
      mps.setRetryCount(getInitialRetypeCount());
    }

    return mps;
  }



  /**
     Remove print action when we don't want browser printing.
   */
  protected void dropPrintAction(MsgPState mps)
  {
    List<MessageAction> mal = mps.getMessageActions();
    // The copy removes PRINT without changing the list the state held before.
    if (mal != null && mal.contains(MsgPresAction.PRINT)) {
      mal = new ArrayList<MessageAction>(mal);
      mal.remove(MsgPresAction.PRINT);
      mps.setMessageActions(mal);
    }

    // Browser print actions are always cleared, whether or not PRINT was listed.
    mps.setBrowserPrintActions(null);
  }



  /**
     Creates a new {@link MPSession} object.
   */
  protected MPSession createMPSession(ServletCallContext scc, OperationMode opmode, MPMessageContent mpctnt)
  {
    // session id from the HTTP session id, the time and a random number
    String sessionid = scc.getRequest().getSession().getId()+"@"+System.currentTimeMillis()+"@"+Math.random();
    // The double cast through Object compiles for any object, so the operation mode must also be
    // an OperationFlags at runtime or a ClassCastException follows. The session id has the form
    // "<http session id>@<millis>@<random double>". It calls getSession() without true and relies
    // on executeActionPhase having already created the session.
    MPSession mpsess = new SessionImpl(sessionid, (OperationFlags) (Object) opmode);
    if (mpctnt != null)
      mpsess.setMessageContent(mpctnt);

    return mpsess;
  }




  private final void handleMessageUnlock(ServletCallContext scc, BasicHttpResult bhr,
                                       MsgPState mps)
      throws LocException
  {
    final String MTH = "handleMessageUnlock";
    final boolean trcfiner = LOGGER.isLoggable(Level.FINER);
    if (trcfiner)
      LOGGER.entering(CLS, MTH, new Object[] { scc, mps, mps.getMessageMO().getID() });

    // Only states created from a locked message release the lock.
    if ( ! mps.isUnlockOnQuit() ) {
      // no unlock required
      if (trcfiner)
        LOGGER.exiting(CLS, MTH, "no unlock required");
      return;
    }

    MessageMO mmo = mps.getMessageMO();
    QueueMO qmo = mmo.getQueueMO();
    // Without a queue filter the exit JSP is prepared and the lock is not released.
    QueueSecFilter qsf = obtainQueueSecFilter(scc, qmo.getOrgUnitID(), qmo.getID(), Action.USE);
    if (qsf == null) {
      prepareExitJsp(scc, bhr, null);
      return;
    }

    // A failed release is shown with its cause and the exit JSP is prepared; the exception is not
    // rethrown.
    try {
      QcOrganizer qorz = queue_service.getOrganizer(qsf, getContextOU(scc));
      qorz.releaseLock(mmo.getID());
    }
    catch (LocException lx) {
      Msg2Jsp.addWithCause(scc.getRequest(), lx);
      prepareExitJsp(scc, bhr, mps.getMessageMO().getQueueMO());
    }

    if (trcfiner)
      LOGGER.exiting(CLS, MTH);
  }


  //------------------------------------------------------------------------


  protected UserActionInfo getUserActionInfo(QAAction.ActionType acty, QueueMO qmo)
      throws LocException
  {
    // the default implementation for DNQ(MER)
    QASupportedActions qasa = new QASupportedActions(topology_service);
    UserActionInfo uai = qasa.getUserActionInfo(acty, qmo);
    return uai;
  }




  /**
     Loads the custom retype fields configured for the OU of the message.
   */
  protected void loadCustomRetypeFields(MsgPState mps)
      throws LocException
  {
    final String MTH = "loadCustomRetypeFields";
    final String path;

    // configured path for custom retype fields
    OUOptions options = topology_service.getOUOptions( mps.getMessageMO().getOrgUnitMO() );
    path = options.getRetypeFieldsPath();
    // No configured path means there are no custom retype fields, and this is not treated as an
    // error.
    if (path == null)
      return;

    if (LOGGER.isLoggable(Level.FINER))
      LOGGER.logp(Level.FINER, CLS, MTH, path);

    // restrict to DNQ path specifics
    if ( ! path.startsWith("dnq/mer/") ) {
      // Paths outside "dnq/mer/" are refused with the same error used when the definitions cannot
      // be loaded.
      LocException lx = new LocException(MerWebMessages.RETYPE_FIELD_DEFINITIONS_UNAVAILABLE_2,
                                         new Object[] { path, mps.getMessageMO().getOrgUnitID().getName() });
      LogUtil.log(LOGGER, CLS, MTH, lx);
      throw lx;
    }

    // get them from the cache and attach to MsgPState
    try {
      RetypeFieldDefinitions defs = RetypeFieldCache.CACHE.getDefinitions(path);
      RetypeFieldCollection coll = defs.getFields( mps.getMessageMO().getMessageDomainID(), mps.getMessageMO().getMessageTypeID() );
      mps.setRetypeFields(coll);
      if (LOGGER.isLoggable(Level.FINE))
        LOGGER.logp(Level.FINE, CLS, MTH, mps.getMessageMO().getID().getNumeral()+"="+coll);
    }
    catch (LocException le) {
      // A cache failure is wrapped with the path and organisational unit and keeps the original as
      // cause.
      LocException lx = new LocException(MerWebMessages.RETYPE_FIELD_DEFINITIONS_UNAVAILABLE_2,
                                         new Object[] { path, mps.getMessageMO().getOrgUnitID().getName() }, le);
      LogUtil.log(LOGGER, CLS, MTH, lx);
      throw lx;
    }
  }



  /**
     Initial retry count for retyping.
   */
  protected int getInitialRetypeCount()
  {
    // A retype that can change the message starts with 3 retries.
    return 3;
  }


  /**
     Limit for the user comment.
     @param qid Queue id; template queues get a lower limit.
   */
  protected int getCommentLimit(QueueID qid)
  {
    // Template queues allow 240 characters of comment, all other queues 4000.
    int limit = 0;
    if (qid.getType() == QueueType.TEMPLATE)
      limit = 240;
    else
    {
      limit = 4000;
    }

    return limit;
  }



  //------------------------------------------------------------------------


  protected void prepareExitJsp(ServletCallContext scc, BasicHttpResult bhr, QueueMO quemo)
  {
    // The exit link goes into the request for JSP_LEAVE; a null queue gives "<context>/queues".
    String exitlink = getExitLink(scc, quemo);
    scc.getRequest().setAttribute(VAR_QA_EXIT_LINK, exitlink);
    bhr.addJsp(JSP_LEAVE);
  }


  /**
     Exit link to the regular queue menus.
   */
  protected static String getExitLink(ServletCallContext scc, QAAction.Event event)
  {
    // For example, VIEW with context "/app", organisational unit "OU1" and queue string "Q" gives
    // "/app/ui/dojo/ml/OU1/Q". Types not listed end in "/queues".
    StringBuilder sb = new StringBuilder(120);
    sb.append( scc.getRequest().getContextPath() );

    boolean done = false;
    if (event != null) {
      switch (event.getType()) {
          case VIEW: case OPEN: case CHANGE_LADDR:
            sb.append("/ui/dojo/ml/");
            sb.append(event.getOrgUnitID().getName());
            sb.append("/");
            sb.append(event.getQueueID().toStringID());
            done = true;
            break;
          // CREATE returns to the message type list and puts the sender key before the definition
          // set, which is the reverse of the order in getAckLink.
          case CREATE:
            sb.append("/create/");
            sb.append(MCAction.ActionType.RETURN_TO_MSGTYPES.getPathElement());
            sb.append("/");
            sb.append("INST");
            sb.append("/");
            sb.append(event.getOrgUnitID().getName());
            sb.append("/");
            sb.append(event.getQueueID().toStringID());
            sb.append("/");
            sb.append(event.getSenderKey());
            sb.append("/");
            sb.append(event.getMsgDefSetID().getName());
            sb.append("/");
            sb.append(event.getMTVariant());
            done = true;
            break;
          case INSTANTIATE:
            sb.append("/create/");
            sb.append(MCAction.ActionType.RETURN_TO_TEMPLATES.getPathElement());
            sb.append("/");
            sb.append("INST");
            sb.append("/");
            sb.append(event.getOrgUnitID().getName());
            sb.append("/");
            sb.append(event.getQueueID().toStringID());
            sb.append("/");
            sb.append(event.getMessageID().getNumeral());
            done = true;
            break;
          default:
            /* done=false */
      }
    }
    if (! done)
      sb.append("/queues");
    return sb.toString();
  }


  /**
     Exit link for critical errors.
   */
  protected static String getExitLink(ServletCallContext scc, QueueMO quemo)
  {
    StringBuilder sb = new StringBuilder(120);
    sb.append( scc.getRequest().getContextPath() );
    if (quemo != null) {
      // Only CREATE main queues return to the create menu; every other queue returns to its
      // message list.
      if (quemo.getID().getPurpose() == QueuePurpose.CREATE  &&
          quemo.getID().getType() == QueueType.MAIN) {
        sb.append("/create/q/");
        sb.append("INST");
        sb.append("/");
        sb.append(quemo.getOrgUnitID().getName());
        sb.append("/");
        sb.append(quemo.getID().toStringID());
      }
      else {
        sb.append("/ui/dojo/ml/");
        sb.append(quemo.getOrgUnitID().getName());
        sb.append("/");
        sb.append(quemo.getID().toStringID());
      }
    }
    else {
      sb.append("/queues");
    }
    return sb.toString();
  }



  /**
     Exit link that acknowledges a pending MsgPState replacement.
   */
  protected static String getAckLink(ServletCallContext scc, QAAction.Event event)
  {
    StringBuilder sb = new StringBuilder(120);
    sb.append( scc.getRequest().getContextPath() );
    sb.append( scc.getRequest().getServletPath() );
    sb.append("/");
    sb.append( QAAction.ActionType.ACK_REPLACE.getPathElement() );

    // repeat the event
    sb.append("/");
    switch(event.getType()) {
        case VIEW: case OPEN: case CHANGE_LADDR:
          sb.append( event.getType().getPathElement() );
          sb.append("/");
          sb.append( event.getOrgUnitID().getName() );
          sb.append("/");
          sb.append( event.getQueueID().toStringID() );
          sb.append("/");
          sb.append( event.getMessageID().getNumeral() );
          break;
        // Here the definition set comes before the sender key. Other event types get only the
        // ACK_REPLACE prefix and a trailing "/".
        case CREATE:
          sb.append( event.getType().getPathElement() );
          sb.append("/");
          sb.append( event.getOrgUnitID().getName() );
          sb.append("/");
          sb.append( event.getQueueID().toStringID() );
          sb.append("/");
          sb.append( event.getMsgDefSetID().getName() );
          sb.append("/");
          sb.append( event.getSenderKey() );
          sb.append("/");
          sb.append( event.getMTVariant() );
          break;
        case INSTANTIATE:
          sb.append( event.getType().getPathElement() );
          sb.append("/");
          sb.append( event.getOrgUnitID().getName() );
          sb.append("/");
          sb.append( event.getQueueID().toStringID() );
          sb.append("/");
          sb.append( event.getMessageID().getNumeral() );
          break;
    }

    return sb.toString();
  }


  /**
     Checks if another message is open in the HTTP session,
     and sets up the JSP redirect if that is the case.
   */
  protected void checkForOpenMessage(DynamicStatus status, BasicHttpResult bhr,
                                     QAAction.Event event)
      throws LocException
  {
    final String MTH = "checkForOpenMessage";

    final boolean trcfinest = LOGGER.isLoggable(Level.FINEST);

    ServletCallContext scc = status.scc();
    MsgPState state = (MsgPState) scc.getRequest().
        getSession(true).    // force
        getAttribute(MsgPState.LOOKUP_KEY);
    // Every state counts as open except a CLOSED one.
    if (state != null  &&  state.getStatus() != MsgPState.Status.CLOSED) {
      long msgid = state.getMessageMO().getID().getNumeral();
      // An open state that allows editing of the message or comment blocks the new action. A
      // view-only state is simply discarded.
      if (state.getOpMode().isMessageEditable()  ||  state.getOpMode().isCommentEditable()) {
        // boom, it is "other"
        LocMessage lm = null;
        // The NEW_MESSAGE numeral marks an unsaved new message, which gets its own wording.
        if (msgid == MessageID.NEW_MESSAGE.getNumeral())
          lm = new LocMessageImpl(MsgPresMessages.A_NEW_MESSAGE_IS_OPEN_0);
        else
          lm = new LocMessageImpl(MsgPresMessages.ANOTHER_MESSAGE_IS_OPEN_1,
                                  new Object[]{ String.valueOf(msgid) });
        Msg2Jsp.addMessage(scc.getRequest(), lm);
        status.fail();
        bhr.addJsp("/WEB-INF/jsp/pres/MPProblem.jsp");

        HttpServletRequest sreq = scc.getRequest();
        sreq.setAttribute("problem", new MsgPProblem(MsgPProblem.Cause.OtherMessageIsOpen));

        // add these links into the request
        String acklink = getAckLink(scc, event);
        scc.getRequest().setAttribute(VAR_QA_NEXT_LINK, acklink);
        String exitlink = getExitLink(scc, event);
        scc.getRequest().setAttribute(VAR_QA_EXIT_LINK, exitlink);
        // visitflag tells the JSP whether the open state had already reached a ready status.
        scc.getRequest().setAttribute("visitflag", state.getStatus().isReady());

      }
      else {
        // no edit, merely view: destroy and continue
        if (trcfinest) {
          LOGGER.logp(Level.FINEST, CLS, MTH, "found state for "+state.getOpMode()+"; "+msgid);
        }
        scc.getRequest().getSession().removeAttribute(MsgPState.LOOKUP_KEY);
      }
    }
    else {
      if (trcfinest) {
        LOGGER.logp(Level.FINEST, CLS, MTH, "no state");
      }
    }
  }


}   // class ...
