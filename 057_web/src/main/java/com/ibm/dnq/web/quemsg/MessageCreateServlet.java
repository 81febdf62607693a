package com.ibm.dnq.web.quemsg;

import com.ibm.dni.msgstds.ibmapi.MessageDefSetSO;
import com.ibm.dni.msgstds.ibmapi.MessageDomainSO;
import com.ibm.dni.msgstds.ibmapi.MtcCatalog;
import com.ibm.dni.msgstds.ibmapi.MtcCatalogFilter;
import com.ibm.dni.msgstds.ibmapi.MtcMessageType;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageAddressMO;
import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageDefSetMO;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnp.weblib.PageProperties;
import com.ibm.dnp.weblib.PagePropsImpl;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.queue.QcListMessagesResult;
import com.ibm.dnq.queue.QcOrganizer;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.MessageAddressSecFilter;
import com.ibm.dnq.security.MessageDomainSecFilter;
import com.ibm.dnq.security.MessageTypeSecFilter;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.topology.LocalAddress;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.mear.XIEvaluator;
import com.ibm.dnq.util.web.BasicHttpResult;
import com.ibm.dnq.util.web.Msg2Jsp;
import com.ibm.dnq.util.web.UrlGenImpl;
import com.ibm.dnq.util.web.UrlGenerator;
import com.ibm.dnq.util.web.WebUtilMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
  * Servlet used for creating new messages.
  *
  */
public final class MessageCreateServlet
   extends ERBasicServlet
{
   private static final String CLS = MessageCreateServlet.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLS);

   /**
     * Header JSP used to display user messages ..
     */
   public static final String JSP_USER_MESSAGES =
       "/WEB-INF/jsp/user-messages.jsp";
   /**
     * JSP used to create messages from scratch ..
     */
   public static final String JSP_FROM_SCRATCH =
       "/WEB-INF/jsp/MsgCrtFromScratch.jsp";
   /**
     * JSP used to select templates for message creation ..
     */
   public static final String JSP_TEMPLATES =
       "/WEB-INF/jsp/MsgCrtTemplates.jsp";


   /**
     * Used for initializing header information,
     * before handling of the call ..
     */
   private static final PageProperties PROTO_PAGE_PROPERTIES;
   static {
      final PagePropsImpl ppi = new PagePropsImpl();
      ppi.setTitle("Create Message");
      ppi.setBodyHandler("onresize", "adjustMBody();");
      ppi.setBodyHandler("onload", "adjustMBody();");
      PROTO_PAGE_PROPERTIES = ppi;
   }

   /**
     * Basic resources that might be selectable during message creation ..
     */
   protected enum Selectable
   {
// I N S T A N C E   C O N F I G U R A T I O N
      MSGDOMAIN,
      SENDER,
      MSGDEFSET,
      MSGTYPE,
// T E M P L A T E S
      TEMPLATE;
   }


// =========================================================================
// I N I T I A L I Z A T I O N
// =========================================================================

   /**
     * {@inheritDoc}
     */
   public void init()
      throws ServletException
   {
      // Security, topology, message-domain and queue services are used by the handlers below.
      initServices(EnumSet.of
         ( BaseServices.SECURITY
         , BaseServices.TOPOLOGY
         , BaseServices.MSGDOM
         , BaseServices.QUEUE
         ));
   }

   /**
     * Defines the default header JSPs appropriate for this application.
     */
   protected void initDefaultHeaderJsps()
   {
      super.initDefaultHeaderJsps();
      // The user-messages header is added after the inherited defaults.
      default_header_jsps.add(JSP_USER_MESSAGES);
   }

// =========================================================================
// E X E C U T E
// =========================================================================

   /**
     * {@inheritDoc}
     */
   protected void executeActionPhase
      ( ServletCallContext scc
      , BasicHttpResult bhr
      )
      throws LocException
   {
      // handle any (XI)EXTRA info and create/lookup state ..
      if (XIEvaluator.haveExtraInfo((scc.getRequest())))
         XIEvaluator.evalExtraInfo
            (getParameters(scc), Msg2Jsp.getMessageList(scc.getRequest(), true));
      // The creation state is created once per session and reused by later requests until a
      // handler replaces it.
      final HttpSession sess = scc.getRequest().getSession(true);
      MCState mcs = (MCState)sess.getAttribute(MCState.LOOKUP_KEY);
      if (mcs == null)
      {
         mcs = createState(scc);
         sess.setAttribute(MCState.LOOKUP_KEY, mcs);
      }
      evalAction(scc, mcs, bhr, scc.getRequest().getPathInfo());
   }

   /**
     * {@inheritDoc}
     */
   protected void executeRenderPhase
      ( final HttpServletRequest sreq
      , final HttpServletResponse srsp
      , final BasicHttpResult bhr
      )
      throws ServletException, IOException
   {
      final MCState mcs =
         (MCState)sreq.getSession(true).getAttribute(MCState.LOOKUP_KEY);

      // The page depends on per-session state, so responses must not be cached.
      dontCacheResponse(srsp);

      // choose primary JSP ..
      chooseJsp(mcs, bhr);

      // prepare the page rendering
      providePageProperties(sreq, mcs);
      // Action URLs are built relative to this servlet's own mapping.
      final UrlGenerator urlgen = new UrlGenImpl
         (sreq.getContextPath() + sreq.getServletPath());
      sreq.setAttribute("mcaction", new MCAction(mcs, urlgen));
      sreq.setAttribute("mcstate", mcs);

      // construct aggregate JSP list ..
      final ArrayList<String> jsps = new ArrayList<String>();
      // Order is headers, then the result's JSPs, then footers.
      jsps.addAll(default_header_jsps);
      jsps.addAll(bhr.getJspList(true));
      jsps.addAll(default_footer_jsps);

      // render the JSPs, using UTF-8 ..
      srsp.setContentType("text/html;charset=UTF-8");
      includeAll(sreq, srsp, jsps);
   }


   /**
     * Choose the topmost JSP.
     *
     * @param mcs
     *    the creation state.
     * @param bhr
     *    the HTTP result.
     */
   protected void chooseJsp(final MCState mcs, final BasicHttpResult bhr)
   {
      // @see evalAction(..)
      final List<String> jsplist = bhr.getJspList(true);
      // A JSP already added while handling the action takes precedence. Otherwise the view flag
      // decides between templates and from-scratch.
      if (!jsplist.isEmpty())
         return;
      String jsp = null;
      if (mcs.isViaTemplates())
         jsp = JSP_TEMPLATES;
      else
         jsp = JSP_FROM_SCRATCH;
      jsplist.add(jsp);
   }

   /**
     * Prepares page properties, for CSS, title, etc. (HTML header data).
     *
     * @param sreq
     *    HTTP servlet request.
     * @param mcs
     *    the creation state.
     */
   protected void providePageProperties
      ( final HttpServletRequest sreq
      , final MCState mcs
      )
   {
      // Each request gets its own properties built from the shared prototype, and the stylesheet
      // is added only to that instance.
      final PagePropsImpl ppi = new PagePropsImpl(PROTO_PAGE_PROPERTIES);
      ppi.addStylesheets
         ( new String[]
            { sreq.getContextPath() + "/css/styles.css"
            }
         );
      sreq.setAttribute("pageprops", ppi);
   }


   /**
     * Interpret path and parameters and determine resulting view ..
     *
     * @param scc
     *    servlet call context.
     * @param mcs
     *    creation state of this session.
     * @param bhr
     *    place to store navigation / include data ..
     * @param path
     *    source of navigation instructions.
     */
   protected void evalAction
      ( final ServletCallContext scc
      , MCState mcs
      , final BasicHttpResult bhr
      , final String path
      )
      throws LocException
   {
      // interpret action ..
      MCAction.Event event = null;
      // A path that cannot be parsed is reported to the user as an invalid URL, not thrown. The
      // event stays null, and the request then does nothing.
      try
      {
         event = MCAction.parseAction(path);
      }
      catch (final RuntimeException rtx)
      {
         if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLS, "evalAction", path, rtx);
         final LocMessage lm = new LocMessageImpl
            (WebUtilMessages.INVALID_URL_PATH_1, new Object[]{String.valueOf(rtx)});
         Msg2Jsp.addMessage(scc.getRequest(), lm);
      }

      // don't do anything if action event couldn't be determined ..
      if (event == null)
         return;
      if (LOGGER.isLoggable(Level.FINE))
         LOGGER.logp(Level.FINE, CLS, "evalAction", String.valueOf(event));

      // evaluate event ..
      switch (event.getType())
      {
         case ACCESS_QUEUE:
            handleAccessQueue(scc, mcs, bhr, event);
            break;
         // Changing the queue leaves this servlet and goes to the queue list.
         case CHANGE_QUEUE:
            bhr.setRedirect
               (CrossLinks.linkQueueList(scc.getRequest().getContextPath()));
            break;
         case VIA_TEMPLATES:
            handleViaTemplates(scc, mcs, bhr, event);
            break;
         case VIA_MSGTYPES:
            handleViaMsgTypes(scc, mcs, bhr, event);
            break;
         case SELECT_MSG_DOMAIN:
         case SELECT_SENDER:
         case SELECT_MSG_DEF_SET:
            handleSelectFromScratch(scc, mcs, bhr, event);
            break;
         case SELECT_MESSAGE_TYPE:
            handleSelectMessageType(scc, mcs, bhr, event);
            break;
         case SELECT_TEMPLATE:
            handleSelectTemplate(scc, mcs, bhr, event);
            break;
         // Returning to templates goes through queue access again. This rebuilds the state and
         // sets the template view from the event's template ID.
         case RETURN_TO_TEMPLATES:
            handleAccessQueue(scc, mcs, bhr, event);
            break;
         case RETURN_TO_MSGTYPES:
            // Returning to message types repeats the from-scratch selection, so cached selections
            // are revalidated.
            handleSelectFromScratch(scc, mcs, bhr, event);
            break;
      }
   }


   /**
     * {@value com.ibm.dnq.web.quemsg.MCAction.Event.Type#ACCESS_QUEUE}:
     * Used for initializing state and filling creation cache.
     *
     * @param scc
     *    servlet call context.
     * @param mcs
     *    creation state of this session.
     * @param bhr
     *    place to store navigation / include data ..
     * @param event
     *    the parsed action event.
     */
   protected void handleAccessQueue
      ( final ServletCallContext scc
      , MCState mcs
      , final BasicHttpResult bhr
      , final MCAction.Event event
      )
      throws LocException
   {
      final QueueMO quemo = determineQueue(scc, event);
      // Messages can only be created on a queue with purpose CREATE and type MAIN or TEMPLATE. A
      // null queue, meaning the org unit or queue is not accessible, takes the same redirect.
      if (quemo == null || quemo.getID().getPurpose() != QueuePurpose.CREATE
       || (quemo.getID().getType() != QueueType.MAIN
        && quemo.getID().getType() != QueueType.TEMPLATE))
      {
         // bad queue ?! -> reget queue list ..
         bhr.setRedirect
            (CrossLinks.linkQueueList(scc.getRequest().getContextPath()));
         return;
      }

      // The state is rebuilt even when the same queue is accessed again, which reloads the domain
      // and template lists. It is put back into the session because a new object is returned.
      mcs = refreshQueueSelection(scc, mcs, quemo);
      scc.getRequest().getSession(true)
         .setAttribute(MCState.LOOKUP_KEY, mcs);

      // check if template selection must happen ..
      mcs.setViaTemplates(event.getTemplateID() != null);
      // @see chooseJsp(..)
      if (!mcs.isViaTemplates())
         handleSelectFromScratch(scc, mcs, bhr, event);
   }

   /**
     * {@value com.ibm.dnq.web.quemsg.MCAction.Event.Type#VIA_TEMPLATES}:
     *
     * @param scc
     *    servlet call context.
     * @param mcs
     *    creation state of this session.
     * @param bhr
     *    place to store navigation / include data ..
     * @param event
     *    the parsed action event.
     */
   protected void handleViaTemplates
      ( final ServletCallContext scc
      , final MCState mcs
      , final BasicHttpResult bhr
      , final MCAction.Event event
      )
      throws LocException
   {
      // The template view is entered only when templates were loaded and at least one exists.
      // Otherwise nothing changes and the current view stays.
      if (mcs.getTemplateList() != null
       && !mcs.getTemplateList().isEmpty())
         mcs.setViaTemplates(true);
      else
      {
//       no templates available -> keep current view ..
         return;
      }
   }

   /**
     * {@value com.ibm.dnq.web.quemsg.MCAction.Event.Type#VIA_MSGTYPES}:
     *
     * @param scc
     *    servlet call context.
     * @param mcs
     *    creation state of this session.
     * @param bhr
     *    place to store navigation / include data ..
     * @param event
     *    the parsed action event.
     */
   protected void handleViaMsgTypes
      ( final ServletCallContext scc
      , final MCState mcs
      , final BasicHttpResult bhr
      , final MCAction.Event event
      )
      throws LocException
   {
      // Only the view flag changes. No lists are reloaded.
      mcs.setViaTemplates(false);
   }


   /**
     * {@value com.ibm.dnq.web.quemsg.MCAction.Event.Type#SELECT_MSG_DOMAIN},
     * {@value com.ibm.dnq.web.quemsg.MCAction.Event.Type#SELECT_SENDER}, or
     * {@value com.ibm.dnq.web.quemsg.MCAction.Event.Type#SELECT_MSG_DEF_SET}:
     * select message-domain, sending system, or message-definition-set.
     *
     * @param scc
     *    servlet call context.
     * @param state
     *    creation state of this session.
     * @param bhr
     *    place to store navigation / include data ..
     * @param event
     *    the parsed action event.
     */
   protected void handleSelectFromScratch
      ( final ServletCallContext scc
      , MCState state
      , final BasicHttpResult bhr
      , final MCAction.Event event
      )
      throws LocException
   {
// D E T E R M I N E   Q U E U E
      final QueueMO quemo = determineQueue(scc, event);
      if (quemo == null)
      {
         bhr.setRedirect
            (CrossLinks.linkQueueList(scc.getRequest().getContextPath()));
         return;
      }
      // On a queue change the old state is discarded. A new one is built from scratch, and the
      // view is forced back to message types.
      if (state == null
       || !quemo.equalsMO(state.getQueue()))
      {
//       refresh current queue selection ..
         if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp
               ( Level.FINE, CLS, "handleSelectFromScratch"
               , "changing queue selection");
         state = refreshQueueSelection(scc, null, quemo);
         state.setViaTemplates(false);
         scc.getRequest().getSession(true)
            .setAttribute(MCState.LOOKUP_KEY, state);
      }

// S E L E C T   M S G D O M A I N
      // (in case of possible errors, stop processing phase !)
      if (!selectMessageDomain(scc, state, event))
         return;

// S E L E C T   S E N D E R
      // (in case of possible errors, stop processing phase !)
      if (!selectSender(scc, state, event))
         return;

// S E L E C T   M S G D E F S E T
      // (in case of possible errors, stop processing phase !)
      if (!selectMessageDefSet(scc, state, event))
         return;

// P R E P A R E   M S G   T Y P E   S E L E C T   L I S T S
      prepareSelectables(scc, state, EnumSet.of(Selectable.MSGTYPE), false);
//    make sure MT variant is set ..
      if (event.getMTVariant() != null)
         scc.getRequest().getSession(true)
            .setAttribute("msgtype", event.getMTVariant());
   }


   /**
     * Checks parameters, updates cache ..
     */
   protected boolean selectMessageDomain
      ( final ServletCallContext scc
      , final MCState state
      , final MCAction.Event event
      )
      throws LocException
   {
      if (!prepareSelectables
            ( scc, state
            , EnumSet.of(Selectable.MSGDOMAIN), false))
      {
         if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp
               ( Level.FINE, CLS, "selectMsgDomain"
               , "prepareSelectables failed for " + event);
         final LocMessage lm = new LocMessageImpl
            ( QueMsgMessages.MISSING_SELECTION_DATA_0);
         Msg2Jsp.addMessage(scc.getRequest(), lm);
         return false;
      }

//    determine proper datum ..
      MessageDomainID mdid = event.getMsgDomainID();
      // A request may name only a def-set. The domain is then taken from that def-set, so a link
      // to a def-set also selects its domain. An unknown def-set ID fails silently, with no user
      // message.
      if (mdid == null
       && event.getMsgDefSetID() != null)
      {
//       determine message domain by DEF-SET ..
         final MessageDefSetSO mdso =
            msgdom_service.getMessageDefSetSO(event.getMsgDefSetID());
         if (mdso == null)
         {
//          invalid DEF-SET ID ..
            if (LOGGER.isLoggable(Level.FINE))
               LOGGER.logp
                  ( Level.FINE, CLS, "selectMessageDomain"
                  , "invalid msgdefset: " + event.getMsgDefSetID().getName());
            return false;
         }
         mdid = mdso.getMessageDomainID();
      }
      // Tentative means the ID came from the previous selection, not the request. If that domain
      // has vanished from the list, this is not reported; selection falls through to the
      // single-entry rule below.
      boolean tentative = false;
      if (mdid == null
       && state.getSelectedMessageDomain() != null)
      {
//       update?
         mdid = state.getSelectedMessageDomain().getID();
         tentative = true;
      }

//    resolve message domain ID -> object ..
      MessageDomainSO selected = null;
      if (mdid != null)
      {
         for (final MessageDomainSO candidate
          : state.getMessageDomainList())
            if (mdid.equals(candidate.getID()))
            {
               selected = candidate;
               break;
            }
         // Only an ID sent in the request, or one derived from its def-set, that matches no listed
         // domain is reported to the user.
         if (selected == null && !tentative)
         {
//          message domain not found -> return ..
            if (LOGGER.isLoggable(Level.FINE))
               LOGGER.logp
                  ( Level.FINE, CLS, "selectMessageDomain"
                  , "unknown " + mdid);
            final LocMessage lm = new LocMessageImpl
               ( QueMsgMessages.UNKNOWN_SELECTION_1
               , new Object[]{ mdid.getName() });
            Msg2Jsp.addMessage(scc.getRequest(), lm);
            return false;
         }
      }
//    still undefined .. maybe only one message domain is available ?
      if (selected == null
       && state.getMessageDomainList().size() == 1)
         // exactly one message domain ?!
         selected = state.getMessageDomainList().get(0);
      // With no domain there can be no sender, def-set or catalog. Everything that depends on the
      // domain is cleared so that no stale lower-level selection survives.
      if (selected == null)
      {
//       well, we couldn't select any message-doman ..
         state.setSelectedMessageDomain(null);
         state.setSelectedLocalAddress(null);
         state.setLocalAddressList(null);
         state.setSelectedMessageDefSet(null);
         state.setMessageDefSetList(null, null);
         state.setCatalog(null);
         return false;
      }

//    have the message domain ..
      if (!selected.equalsMO(state.getSelectedMessageDomain()))
      {
//       different domain selected -> reset depending values ..
         state.setSelectedMessageDomain(selected);
         state.setLocalAddressList(null);
         state.setMessageDefSetList(null, null);
         state.setCatalog(null);
      }

//    selection of message domain updated ..
      return true;
   }

   /**
     * Checks parameters, updates cache ...
     */
   protected boolean selectSender
      ( final ServletCallContext scc
      , final MCState state
      , final MCAction.Event event
      )
      throws LocException
   {
      if (!prepareSelectables(scc, state, EnumSet.of(Selectable.SENDER), false))
      {
         if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp
               ( Level.FINE, CLS, "selectSender"
               , "prepareSelectables failed for " + event);
         final LocMessage lm = new LocMessageImpl
            ( QueMsgMessages.MISSING_SELECTION_DATA_0);
         Msg2Jsp.addMessage(scc.getRequest(), lm);
         return false;
      }

//    determine proper datum ..
      String sndkey = event.getSenderKey();
      boolean tentative = false;
      if (sndkey == null
       && state.getSelectedLocalAddress() != null)
      {
//       update?
         sndkey = state.getSelectedLocalAddress().getKey();
         tentative = true;
      }

//    resolve sender key -> object ..
      LocalAddress selected = null;
      if (sndkey != null)
      {
         for (final LocalAddress candidate : state.getLocalAddressList())
            if (sndkey.equals(candidate.getKey()))
            {
               selected = candidate;
               break;
            }
         if (selected == null && !tentative)
         {
//          sender not found -> return ..
            if (LOGGER.isLoggable(Level.FINE))
               LOGGER.logp
                  ( Level.FINE, CLS, "selectSender"
                  , "unknown sender key: " + sndkey);
            final LocMessage lm = new LocMessageImpl
               ( QueMsgMessages.UNKNOWN_SELECTION_1
               , new Object[]{ sndkey });
            Msg2Jsp.addMessage(scc.getRequest(), lm);
            return false;
         }
      }
//    sender still undefined ? only one sender available ?
      if (selected == null
       && state.getLocalAddressList().size() == 1)
         selected = state.getLocalAddressList().get(0);
      if (selected == null)
      {
//       well, we couldn't select any sender ..
         state.setSelectedLocalAddress(null);
         state.setSelectedMessageDefSet(null);
         state.setMessageDefSetList(null, null);
         state.setCatalog(null);
         return false;
      }

//    have the sender (?) ..
      if (state.getSelectedLocalAddress() == null
       || !selected.getKey().equals
            (state.getSelectedLocalAddress().getKey()))
      {
//         different sender selected, -> reset depending values ..
         state.setSelectedLocalAddress(selected);
         state.setMessageDefSetList(null, null);
         state.setCatalog(null);
      }

//    sender selection updated ..
      return true;
   }

   /**
     * Selects the message definition set ..
     */
   protected boolean selectMessageDefSet
      ( final ServletCallContext scc
      , final MCState state
      , final MCAction.Event event
      )
      throws LocException
   {
      if (!prepareSelectables(scc, state, EnumSet.of(Selectable.MSGDEFSET), false))
      {
         if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp
               ( Level.FINE, CLS, "selectMessageDefSet"
               , "prepareSelectables failed for " + event);
         final LocMessage lm = new LocMessageImpl
            ( QueMsgMessages.MISSING_SELECTION_DATA_0);
         Msg2Jsp.addMessage(scc.getRequest(), lm);
         return false;
      }

//    determine proper datum ..
      MessageDefSetID dsid = event.getMsgDefSetID();
      boolean tentative = false;
      if (dsid == null
       && state.getSelectedMessageDefSet() != null)
      {
         // update
         dsid = state.getSelectedMessageDefSet().getID();
         tentative = true;
      }

//    resolve defset id -> object ..
      MessageDefSetSO selected = null;
      if (dsid != null)
      {
         for (final MessageDefSetSO candidate
          : state.getMessageDefSetList())
            if (dsid.equals(candidate.getID()))
            {
               selected = candidate;
               break;
            }
         if (selected == null && !tentative)
         {
//          not found -> message definition set no longer available ..
            if (LOGGER.isLoggable(Level.FINE))
               LOGGER.logp
                  ( Level.FINE, CLS, "selectMessageDefSet"
                  , "unknown: " + dsid);
            final LocMessage lm = new LocMessageImpl
               ( QueMsgMessages.UNKNOWN_SELECTION_1
               , new Object[]{ dsid });
            Msg2Jsp.addMessage(scc.getRequest(), lm);
            return false;
         }
      }
//    still undefined -> only one defset available ?
      if (selected == null
       && state.getMessageDefSetList().size() == 1)
         selected = state.getMessageDefSetList().get(0);
      if (selected == null)
      {
//       very bad .. still don't know the defset ..
         state.setSelectedMessageDefSet(null);
         state.setCatalog(null);
         return false;
      }

//    here: defset selection known
      if (!selected.equalsMO(state.getSelectedMessageDefSet()))
      {
//       different defset selected -> reset depending data ..
         state.setSelectedMessageDefSet(selected);
         state.setCatalog(null);
      }

//    selection of defset updated ..
      return true;
   }


   /**
     * Handles message type selection by redirecting to the queue access
     * for message creation ..
     */
   protected void handleSelectMessageType
      ( final ServletCallContext scc
      , final MCState mcs
      , final BasicHttpResult bhr
      , final MCAction.Event event
      )
      throws LocException
   {
// D E T E R M I N E   Q U E U E
      final QueueMO quemo = determineQueue(scc, event);
      if (quemo == null)
      {
         bhr.setRedirect
            (CrossLinks.linkQueueList(scc.getRequest().getContextPath()));
         return;
      }
      // The target is built from the IDs in this request, not from the selection cached in the
      // state.
      final String target = CrossLinks.linkQueueAccess
         ( scc.getRequest().getContextPath(), quemo
         , event.getMsgDefSetID(), event.getSenderKey()
         , event.getMTVariant());
      bhr.setRedirect(target);
   }


   /**
     * Handles template selection ..
     */
   protected void handleSelectTemplate
      ( final ServletCallContext scc
      , final MCState mcs
      , final BasicHttpResult bhr
      , final MCAction.Event event
      )
      throws LocException
   {
// D E T E R M I N E   Q U E U E
      final QueueMO quemo = determineQueue(scc, event);
      if (quemo == null)
      {
         bhr.setRedirect
            (CrossLinks.linkQueueList(scc.getRequest().getContextPath()));
         return;
      }
      final String target = CrossLinks.linkQueueAccess
         ( scc.getRequest().getContextPath(), quemo
         , event.getTemplateID());
      bhr.setRedirect(target);
   }


// =========================================================================
// U T I L I T Y
// =========================================================================

   /**
     * Figures out which queue to be used.
     *
     * @param scc
     *    servlet call context.
     * @param event
     *    the parsed action event that should identify the queue.
     *
     * @return
     *    the queue to be used,
     *    or NULL if the org-unit or queue isn't accessible.
     */
   protected QueueMO determineQueue
      ( final ServletCallContext scc
      , final MCAction.Event event
      )
      throws LocException
   {
      // The org unit is looked up on every request, so a queue ID in a URL cannot bypass org-unit
      // access. Null is returned when the org unit is not accessible, or when the caller lacks USE
      // on the queue.
      final String MTH = "determineQueue";

      // lookup org-unit (once again), just to make sure the queue isn't
      // used illegally ..
      final OrgUnitMO oumo = lookupOrgUnit(scc, event.getOrgUnitID());
      if (oumo == null)
      {
         if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp
             ( Level.FINE, CLS, MTH
             , "instance or OU not accessible: " + event);
         return null;
      }

      // try to get queue and check, if it's allowed ..
      QueueMO qmo = ModelBuilder.MO
         .getQueueMO(oumo, event.getQueueID());
      final QueueSecFilter qsf =
         security_factory.getQueueSecFilter(scc, oumo);
      if (!qsf.isAllowed(qmo, EnumSet.of(Action.USE)))
      {
         if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp
               (Level.FINE, CLS, MTH, "queue not accessible: " + qmo);
         qmo = null;
      }
      if (LOGGER.isLoggable(Level.FINE))
         LOGGER.logp(Level.FINE, CLS, MTH, "determined queue " + qmo);
      return qmo;
   }


// =========================================================================
// I N I T I A L I Z A T I O N / R E F R E S H  O F  S T A T E
// =========================================================================

   /**
     * Create state.
     */
   protected MCState createState(final ServletCallContext scc)
      throws LocException
   {
      final MCState mcs = new MCState();
      initColumns(scc, mcs);
      return mcs;
   }


   /**
     * Initializes columns.
     */
   protected void initColumns
      ( final ServletCallContext scc
      , final MCState mcs
      )
      throws LocException
   {
      // fixed column set ..
      final String colids = "DTSrCI";
      mcs.setColumns(MLColumn.getColumns(colids));
   }


   /**
     * Refresh queue selection (on first call or queue change),
     * clear all no longer valid selections ..
     *
     * @param scc
     *    servlet call context.
     * @param mcs
     *    current (existing) creation state, may be NULL.
     * @param quemo
     *    new, possibly changed queue MO.
     */
   protected MCState refreshQueueSelection
      ( final ServletCallContext scc
      , MCState mcs
      , final QueueMO quemo
      )
      throws LocException
   {
      // A state is reused only while it has no queue yet, which is true only of one just built by
      // createState. Any state that already served a queue is replaced by a fresh one, so every
      // cached list and selection of the old queue is dropped. Callers must store the returned
      // object in the session, since it may differ from the one passed in.
      if (mcs == null || mcs.getQueue() != null)
         // don't continue (!) with existing state object ..
         mcs = createState(scc);

//    free no longer valid selections & data ..
      mcs.setQueue(quemo);
      mcs.setViaTemplates(false);

//    (re)load message domain and template lists ..
      prepareSelectables
         ( scc, mcs
         , EnumSet.of(Selectable.MSGDOMAIN, Selectable.TEMPLATE)
         , true);

      return mcs;
   }


   /**
     * Initializes select lists / data, as necessary.
     * Success of the method call refers to the given selectables.
     *
     * @param scc
     *    servlet call context.
     * @param mcs
     *    current state.
     * @param what
     *    what needs to be initialized/filled ?
     * @param replace
     *    shall content be replaced (read from database)
     *    or shall existing data be left untouched?
     *
     * @return
     *    TRUE, if all listed selectables are filled,
     *    FALSE on error (silent!).
     */
   protected boolean prepareSelectables
      ( final ServletCallContext scc
      , final MCState mcs
      , EnumSet<Selectable> what
      , boolean replace
      )
      throws LocException
   {
      // A null set is rejected at once rather than treated as empty.
      if (what == null) throw new NullPointerException();
      boolean success = true;
// M E S S A G E   D O M A I N   L I S T
      if (what.contains(Selectable.MSGDOMAIN)
       && (replace || mcs.getMessageDomainList() == null))
      {
         // Each selectable needs all the selections above it. A missing prerequisite only marks
         // the call as failed. The remaining selectables are still processed, and no user message
         // is added here.
         if (mcs.getQueue() != null)
            initMsgDomains(scc, mcs);
         else
            success = false;
      }

// S E N D E R   I N F O R M A T I O N
      if (what.contains(Selectable.SENDER)
       && (replace || mcs.getLocalAddressList() == null))
      {
         if (mcs.getQueue() != null
          && mcs.getSelectedMessageDomain() != null)
            initSenders(scc, mcs);
         else
            success = false;
      }

// M E S S A G E   D E F I N I T I O N   S E T
      if (what.contains(Selectable.MSGDEFSET)
       && (replace || mcs.getMessageDefSetList() == null))
      {
         if (mcs.getQueue() != null
          && mcs.getSelectedMessageDomain() != null
          && mcs.getSelectedLocalAddress() != null)
            initMsgDefSets(scc, mcs);
         else
            success = false;
      }

// M E S S A G E   T Y P E   C A T A L O G
      if (what.contains(Selectable.MSGTYPE)
       && (replace || mcs.getCatalog() == null))
      {
         if (mcs.getQueue() != null
          && mcs.getSelectedMessageDomain() != null
          && mcs.getSelectedLocalAddress() != null
          && mcs.getSelectedMessageDefSet() != null)
            initCatalog(scc, mcs);
         else
            success = false;
      }


// T E M P L A T E   M E S S A G E S
      if (what.contains(Selectable.TEMPLATE)
       && (replace || mcs.getTemplateList() == null))
      {
         if (mcs.getQueue() != null)
            initTemplates(scc, mcs);
         else
            success = false;
      }

      return success;
   }


   /**
     * Initializes message domain information.
     */
   protected void initMsgDomains
      ( final ServletCallContext scc
      , final MCState mcs
      )
      throws LocException
   {
      // Clearing first means that if a service call below throws, the state holds null rather than
      // a stale list. The next prepareSelectables call with replace false then reloads it instead
      // of keeping outdated data.
      mcs.setMessageDomainList(null);
      final MessageDomainSecFilter mdsf =
         security_factory.getMessageDomainSecFilter
            (scc, mcs.getQueue());
//    get from admin service (static)
      List<? extends MessageDomainSO> mdl =
         msgdom_service.getMessageDomainSOs();
//    filter according to queue accessibility ..
      // need to get a copy of original list first !
      mdl = new ArrayList<MessageDomainSO>(mdl);
      mdsf.filterMessageDomains(mdl, EnumSet.of(Action.USE));
      mcs.setMessageDomainList(mdl);
   }

   /**
     * Initializes sender information.
     *
     * @param scc
     *    servlet call context.
     * @param mcs
     *    session-bound state, not empty.
     */
   protected void initSenders
      ( final ServletCallContext scc
      , final MCState mcs
      )
      throws LocException
   {
      // Cleared first for the same reason as the message domain list: a failed load leaves null,
      // which forces a reload later.
      mcs.setLocalAddressList(null);
      final MessageAddressSecFilter mssf =
         security_factory.getLocalAddressSecFilter
            (scc, mcs.getQueue());
      final MessageDomainSO mdso = mcs.getSelectedMessageDomain();
      final List<? extends LocalAddress> senders = topology_service
         .getLocalAddresses( mcs.getQueue().getOrgUnitMO(), mdso
                           , mdso.getAddressFormats()     // * aggregate *
                           , mssf, EnumSet.of(Action.USE));
      mcs.setLocalAddressList(senders);
   }

   /**
     * Initializes message definition set information.
     *
     * @param scc
     *    servlet call context.
     * @param mcs
     *    session-bound state, not empty.
     */
   protected void initMsgDefSets
      ( final ServletCallContext scc
      , final MCState mcs
      )
      throws LocException
   {
      // Cleared first so a failed load leaves null and is retried by the next prepareSelectables
      // call.
      mcs.setMessageDefSetList(null, null);
//    get defset(s) currently used for testing ..
      final List<? extends MessageDefSetMO> activated = topology_service
         .getTestMessageDefSets
            ( mcs.getQueue().getOrgUnitMO(), mcs.getSelectedMessageDomain());
//    get message definition / set
      final List<? extends MessageDefSetSO> fdsl = msgdom_service
         .getMessageDefSetSOs(mcs.getSelectedMessageDomain().getID());
//    filter according to activation and non-empty status ..
      final Date now = new Date();
      final List<MessageDefSetSO> adsl = new ArrayList<MessageDefSetSO>();
      // Empty def-sets are never offered. A def-set is kept if it is active now, or if the
      // topology lists it as a test def-set, even if it has never been activated.
      for (final MessageDefSetSO ds : fdsl)
      {
         // don't allow empty defsets in message composition ..
         if (ds.isEmpty()) continue;
         // allow defsets through, if they are active at NOW or in test mode
         // (also allow defsets never activated, if they are still in test mode ..)
         if (ds.isActiveAt(now)
          || (activated != null && activated.contains(ds)))
            adsl.add(ds);
      }
      // An empty list is still stored, not null. It is therefore not reloaded with replace false,
      // and the def-set selection then fails until the domain or sender changes. The message is
      // added every time the list is loaded empty.
      if (adsl.isEmpty())
      {
//       present message, no active definition set exists for domain
         final LocMessage lm = new LocMessageImpl
            ( QueMsgMessages.NO_ACTIVE_MSGDEFSET_1
            , new Object[]{ mcs.getSelectedMessageDomain().getID().getName() });
         LogUtil.log(LOGGER, CLS, "initMsgDefSets", lm);
         Msg2Jsp.addMessage(scc.getRequest(), lm);
      }

//    check, if the test definition sets are referenced correctly ..
      if (activated != null)
      {
//       guess something's wrong, if those mo's aren't part of the normal defsets ..
         ArrayList<MessageDefSetMO> invalid =
            new ArrayList<MessageDefSetMO>(activated);
         invalid.removeAll(adsl);
         if (!invalid.isEmpty())
         {
//          report all failed message definition sets ..
            for (final MessageDefSetMO mdmo : invalid)
            {
               final LocMessage lm = new LocMessageImpl
                  ( QueMsgMessages.INVALID_TEST_MSGDEFSET_3
                  , new Object[]
                     { mdmo.getID().getName()
                     , mcs.getQueue().getOrgUnitID().getName()
                     , mcs.getSelectedMessageDomain().getID().getName()
                     });
               LogUtil.log(LOGGER, CLS, "initMsgDefSets", lm);
               Msg2Jsp.addMessage(scc.getRequest(), lm);
            }
         }
      }
//    store result ..
      mcs.setMessageDefSetList(adsl, activated);
   }

   /**
     * Initializes message type catalog.
     *
     * @param scc
     *    servlet call context.
     * @param mcs
     *    session-bound state, not empty.
     */
   protected void initCatalog
      ( final ServletCallContext scc
      , final MCState mcs
      )
      throws LocException
   {
      // Cleared first so a failed catalog build leaves null and is rebuilt on the next call.
      mcs.setCatalog(null);
      final MessageTypeSecFilter mtsf =
         security_factory.getMessageTypeSecFilter
            (scc, mcs.getQueue());
      // The filter below uses the sender selected when the catalog is built. The catalog is reset
      // whenever the sender changes, so the two stay consistent.
      final MessageAddressMO sender = mcs.getSelectedLocalAddress();
      // filter message types by sender permissions ..
      final MtcCatalogFilter filter = new MtcCatalogFilter.Adapter()
      {
         public void filterMessageTypes
            ( final MessageDefSetSO ignore
            , final Collection<? extends MtcMessageType> mtc
            )
            throws LocException
         {
            mtsf.filterMessageTypes
               ( mtc, sender, EnumSet.of(Action.USE));
         }
      };
      final MtcCatalog catalog = msgdom_service.getCatalog
         ( mcs.getSelectedMessageDefSet(), filter);
      mcs.setCatalog(catalog);
   }


   /**
     * Initializes list of template messages.
     *
     * @param scc
     *    servlet call context.
     * @param mcs
     *    session-bound state, not empty.
     */
   protected void initTemplates
      ( final ServletCallContext scc
      , final MCState mcs
      )
      throws LocException
   {
      QueueMO qmo = mcs.getQueue();
      // The org unit is looked up again on every load rather than taken from the cached queue. The
      // queue filter then reflects the caller's current access.
      final OrgUnitMO oumo = lookupOrgUnit
         (scc, qmo.getOrgUnitID());
      final QueueSecFilter qsf = security_factory
         .getQueueSecFilter(scc, oumo);
      final QcOrganizer qorz =
         queue_service.getOrganizer(qsf, oumo);
      // determine the queue to list templates from ..
      EnumSet<Action> taction = null;
      // For a template queue, templates are listed from its normal counterpart and need only VIEW.
      // For any other queue, the template queue with the same name and purpose is listed, and USE
      // is required.
      if (QueueType.TEMPLATE.equals(qmo.getID().getType()))
      {
         qmo = ModelBuilder.MO.normalMO(qmo);
         taction = EnumSet.of(Action.VIEW);
      }
      else
      {
//       use the matching template queue ..
         final QueueID tqid = ModelBuilder.ID.getQueueID
            (qmo.getID().getName(), QueueType.TEMPLATE
            , qmo.getID().getPurpose());
         qmo = ModelBuilder.MO.getQueueMO(qmo.getOrgUnitMO(), tqid);
         taction = EnumSet.of(Action.USE);
      }
      final QcListMessagesResult mlr = qorz.listMessages
         ( qmo, Action.VIEW, taction, null, null, null);
      final List<MInfo> milist = InfoHelper.toTemplateList(mlr);
      if (LOGGER.isLoggable(Level.FINE))
         LOGGER.logp(Level.FINE, CLS, "initTemplates", String.valueOf(milist));
      mcs.setTemplateList(milist);
   }
}
