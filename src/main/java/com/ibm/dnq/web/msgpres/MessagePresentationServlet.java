/*
 * Serves GET and POST requests for a message presentation session kept in the HTTP session as
 * MsgPState. Each request passes session checks, takes a non-blocking lock on that state, turns
 * the path info into an event and the submitted parameters into a form event, saves the form data,
 * and then dispatches to a view-mode switch, a message action (validate, retype accept, print,
 * route) or a button in the formed view. Afterwards it either redirects to an exit link or chooses
 * a main JSP, builds page properties and rendering objects as request attributes, and includes
 * header, main and footer JSPs. MsgPHttpResult carries the outcome of one request; a non-null
 * problem in it sends the request to the problem page. A successful routing action removes the
 * state from the session and marks it CLOSED, so a later request on the same session sees no open
 * message.
 */
package com.ibm.dnq.web.msgpres;

import com.ibm.dni.msgstds.ibmapi.MTInspector;
import com.ibm.dni.msgstds.ibmapi.MessageDomainSO;
import com.ibm.dni.msgstds.ibmapi.Relationship;
import com.ibm.dnp.jab.common.RmCheckHelper;
import com.ibm.dnp.jab.was.RmCheckService;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageAddressMO;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.weblib.PageLinkImpl;
import com.ibm.dnp.weblib.PageProperties;
import com.ibm.dnp.weblib.PagePropsImpl;
import com.ibm.dnq.acorn.AboutKey;
import com.ibm.dnq.acorn.RendererFactoryService;
import com.ibm.dnq.acorn.TextRenderer;
import com.ibm.dnq.comibmdniheader.dnqer.ERCurrentActionSpec;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.infra.jee.WSUserIdentity;
import com.ibm.dnq.maxhf.HeaderField;
import com.ibm.dnq.maxhf.HeaderFieldFlag;
import com.ibm.dnq.maxhf.MessageInfoService;
import com.ibm.dnq.mpres.Anchor;
import com.ibm.dnq.mpres.FormButton;
import com.ibm.dnq.mpres.MPContext;
import com.ibm.dnq.mpres.MPMessageContent;
import com.ibm.dnq.mpres.MPRendering;
import com.ibm.dnq.mpres.MPSession;
import com.ibm.dnq.mpres.NoticeImpl;
import com.ibm.dnq.mpres.OperationMode;
import com.ibm.dnq.mpres.PresentationFilter;
import com.ibm.dnq.mpres.PresentationMDC;
import com.ibm.dnq.mpres.ProblemNotice;
import com.ibm.dnq.mpres.RenderingImpl;
import com.ibm.dnq.mpres.mugen.ClassicMuGenImpl;
import com.ibm.dnq.queue.MessageModifier;
import com.ibm.dnq.queue.QcOrganizer;
import com.ibm.dnq.queue.QcQueue;
import com.ibm.dnq.refdata.RefDataService;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.topology.OUOptions;
import com.ibm.dnq.util.MarkupUtil;
import com.ibm.dnq.util.Parameters;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.web.BasicHttpResult;
import com.ibm.dnq.util.web.Msg2Jsp;
import com.ibm.dnq.util.web.UrlGenImpl;
import com.ibm.dnq.util.web.WebUtilMessages;
import com.ibm.dnq.web.mer.BrowserPrintHelper;
import com.ibm.dnq.web.mer.MerWebMessages;
import com.ibm.dnq.web.mer.MessageAction;
import com.ibm.dnq.web.mer.MsgPresAction;
import com.ibm.dnq.web.mer.RoutingActionHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * The only instance fields are service handles and the filter list, all set in init; everything
 * that varies per user lives in the session's MsgPState or in the MsgPHttpResult of a single
 * request.
 */
public final class MessagePresentationServlet extends MsgPBasicServlet {

   private static final String CLS = MessagePresentationServlet.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLS);



   //------------------------------------------------------------------------
   //  Method names for logging
   //------------------------------------------------------------------------

   private static final String MTHscf = "saveContentFlat";
   /**
    * Method names for the logp calls of saveContentFlat, updateContentFormat and
    * handleWebformButton, which declare no local MTH constant.
    */
   private static final String MTHucf = "updateContentFormat";
   private static final String MTHhwb = "handleWebformButton";



   //------------------------------------------------------------------------
   //  Jsp list
   //------------------------------------------------------------------------

   public static final String JSP_USER_MESSAGES = "/WEB-INF/jsp/pres/user-messages.jsp";

   // view modes
   public static final String JSP_VIEW_FORMED = "/WEB-INF/jsp/pres/MsgPresFormed.jsp";
   /**
    * chooseJsp maps these to the FLAT, FORMED, CONTEXT and HISTORY view modes; any other view mode
    * that reaches chooseJsp with no problem set leads to an IllegalStateException there.
    */
   public static final String JSP_VIEW_FLAT = "/WEB-INF/jsp/pres/MsgPresFlat.jsp";
   public static final String JSP_VIEW_CONTEXT = "/WEB-INF/jsp/pres/MsgPresContext.jsp";
   public static final String JSP_VIEW_HISTORY = "/WEB-INF/jsp/pres/MsgPresHistory.jsp";



   //------------------------------------------------------------------------
   //  Local parms
   //------------------------------------------------------------------------

   public static final String SYSPROP_EXPANSION_SWITCH = "dnq.internal.serversidebicexpansion";



   //------------------------------------------------------------------------
   //  Precached stuff
   //------------------------------------------------------------------------

   private static final PageProperties PROTO_PAGE_PROPERTIES;

   static {
      // Prototype that providePageProperties copies for every request; on a problem page the
      // copy's onload and onresize handlers are cleared, so these scripts run only on regular
      // views.
      PagePropsImpl ppi = new PagePropsImpl();
      ppi.setBodyClass("claro");
      ppi.setBodyHandler("onload", "dnqOnLoad();");
      ppi.setBodyHandler("onresize", "adjustBody();");
      PROTO_PAGE_PROPERTIES = ppi;
   } // static



   //------------------------------------------------------------------------
   //  Request result
   //------------------------------------------------------------------------

   protected class MsgPHttpResult extends BasicHttpResult {

      /**
       *  Nullable.
       */
      OperationMode op_mode;


      /**
       *  Nullable.
       */
      ViewMode view_mode;

      /**
       *  Nullable. If this is set, deviate from regular program flow.
       */
      MsgPProblem problem;

   } // MsgPHttpResult


   /**
    * Extra data for a print output. saveForRouting fills routing_time and message_id,
    * renderForPrintButton fills user_comment and hdrfld_values, and renderPrintOutput treats each
    * field that is still null as absent.
    */
   protected class PrintExtraInfo {

      /**
       * When null, renderPrintOutput stamps the printout with the current time.
       */
      Date routing_time;
      MessageID message_id;
      String user_comment;
      /**
       * Holds only header fields whose value is non-null; when non-empty, renderPrintOutput may
       * rebuild the service info element from it.
       */
      Map<HeaderField, String> hdrfld_values;

   } // PrintExtraInfo



   //------------------------------------------------------------------------
   //  Our services
   //------------------------------------------------------------------------

   List<PresentationFilter> pres_filters;
   /**
    * Used by performValidation through RmCheckHelper for both the FIN and the MX relationship
    * check.
    */
   protected RmCheckService rmcheck_service;
   /**
    * Passed to BrowserPrintHelper and PrintRenderUtil when print output is built.
    */
   protected RendererFactoryService renderer_service;
   private RefDataService refData_service;



   //------------------------------------------------------------------------
   //  Initialization
   //------------------------------------------------------------------------

   /**
    *  Obtain handles to our services.
    */
   @Override
   public void init() throws ServletException {

      // The base services include topology, message domain and queue, which saveForRouting,
      // performValidation and handleMessageUnlock use through the inherited fields.
      initServices(
         EnumSet.of(
            // framework-provided services
            ERBasicServlet.BaseServices.SECURITY,
            ERBasicServlet.BaseServices.TOPOLOGY,
            ERBasicServlet.BaseServices.MSGDOM,
            ERBasicServlet.BaseServices.QUEUE
         )
      );

      // Used by QAUtil.updateMessage during routing; the four service handles are stored before
      // the filter list is built.
      msginfo_service = (MessageInfoService)initService(MessageInfoService.class);
      rmcheck_service = (RmCheckService)initService(RmCheckService.class);
      renderer_service = (RendererFactoryService)initService(RendererFactoryService.class);
      refData_service = (RefDataService)initService(RefDataService.class);

      initHistoryScanMode();

      // Expansion is on unless the system property is set to a non-empty value; Boolean.valueOf
      // yields true only for "true" in any case, so "yes" or "1" switch it off, while an empty
      // value leaves it on.
      boolean expansion = true;
      try {
         String s = System.getProperty(SYSPROP_EXPANSION_SWITCH);
         if (s != null && s.length() > 0)
            expansion = Boolean.valueOf(s);
         if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLS, "init", SYSPROP_EXPANSION_SWITCH + "=" + expansion + " (" + s + ")");
      } catch (Exception x) {
         if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLS, "init", SYSPROP_EXPANSION_SWITCH + "=" + expansion + " (<null>)");
      } // try

      // When expansion is on, the ExpansionFilter is added even if the RefDataService lookup
      // failed, in which case it receives null.
      List<PresentationFilter> filters = new ArrayList<>();
      if (expansion) {
         RefDataService refdsvc = null;
         try {
            refdsvc = (RefDataService)initService(RefDataService.class);
         } catch (Exception x) {
            if (LOGGER.isLoggable(Level.CONFIG))
               LOGGER.logp(Level.CONFIG, CLS, "init", "RefDataService not available for BIC expansion", x);
         } // try
         filters.add(new ExpansionFilter(refdsvc));
      } // if
      // The list is assigned only after it is fully built; prepareJspView hands it to every
      // RenderingImpl.
      pres_filters = filters;
   }



   @Override
   protected void initDefaultHeaderJsps() {
      // Calling super first keeps the base header JSPs in front; doEither includes this list
      // before the main content JSP.
      super.initDefaultHeaderJsps();
      default_header_jsps.add(JSP_USER_MESSAGES);
   }




   //------------------------------------------------------------------------
   //  Processing
   //------------------------------------------------------------------------

   /**
    *  Catch GET requests.
    */
   @Override
   protected void doGet(HttpServletRequest sreq, HttpServletResponse srsp)
         throws ServletException, IOException {
      // GET and POST share one path, so form submits and plain links take the same session checks
      // and locking.
      doEither(sreq, srsp);
   }


   /**
    *  Catch POST requests.
    */
   @Override
   protected void doPost(HttpServletRequest sreq, HttpServletResponse srsp)
         throws ServletException, IOException {
      // Form submits arrive here and go through the same checks as GET.
      doEither(sreq, srsp);
   }


   protected void doEither(HttpServletRequest sreq, HttpServletResponse srsp)
         throws ServletException, IOException {
      final String MTH = "doEither";

      // mps ends up null whenever the session state is missing or unusable; locked records whether
      // this request took the state lock, so the outer finally releases only a lock it owns.
      MsgPState mps = null;
      MsgPHttpResult mhr = new MsgPHttpResult();
      boolean locked = false;
      boolean toPrint = false;
      MessageAction mact = null;

      try {
         ServletCallContext scc = null;
         try {
            // The encoding must be set before any parameter is read, or the container may already
            // have decoded the body with its default.
            sreq.setCharacterEncoding("UTF-8");
            // The call context lives for this request only and is destroyed in the finally block
            // below, whatever the outcome.
            scc = ServletCallContext.create(sreq, srsp);
            scc.setUserIdentity(WSUserIdentity.getCallerIdentity());

            // check session
            mps = (MsgPState)sreq.getSession(true).getAttribute(MsgPState.LOOKUP_KEY);
            // With no state, a NoMessageOpen problem is recorded and the rest of the checks skip,
            // because each one tests mps first.
            if (mps == null) {
               mhr.problem = new MsgPProblem(MsgPProblem.Cause.NoMessageOpen);
               if (LOGGER.isLoggable(Level.FINE))
                  LOGGER.logp(Level.FINE, CLS, MTH, "no session state");
            } //if

            // the container rejects requests with too many parameters
            if (mps != null) try {
               // Reading any parameter forces the container to parse them all and surfaces its
               // limit as an IllegalArgumentException; the state is then switched to the CONTEXT
               // view with FORMED removed from its view modes, under its monitor because the state
               // lock is not held yet, and mps is dropped for this request.
               scc.getRequest().getParameter("whatever");
            } catch (IllegalArgumentException iax) {
               LocException lx =
                  new LocException(MerWebMessages.BAD_WAS_CONFIG_TOO_MANY_PARAMS_0, iax);
               LogUtil.log(LOGGER, CLS, MTH, lx);
               Msg2Jsp.addMessage(sreq, lx);
               mhr.problem = new MsgPProblem(MsgPProblem.Cause.BadWASTooManyParams);
               synchronized (mps) {
                  if (mps.getViewModes() != null)
                     mps.getViewModes().remove(ViewMode.FORMED);
                  mps.setViewMode(ViewMode.CONTEXT);
                  mhr.view_mode = mps.getViewMode();
                  mps = null;
               }
            } // try

            if (mps != null) {
               // A non-empty client session ID that differs from the server's means a different
               // message was opened in the same HTTP session since this page was served; an absent
               // or empty parameter skips the check.
               String mpsessid =
                  scc.getRequest().getParameter(MsgPParams.NAMES.getMPSession());
               if (mpsessid != null && mpsessid.length() > 0
               && !mpsessid.equals(mps.getMPSession().getSessionID())) {
                  if (LOGGER.isLoggable(Level.FINE))
                     LOGGER.logp(Level.FINE, CLS, MTH, "wrong presentation session:"
                        + " client " + mpsessid
                        + ", server " + mps.getMPSession().getSessionID());
                  mps = null;
                  mhr.problem = new MsgPProblem(MsgPProblem.Cause.OtherMessageOpened);
               } // if
            } // if

            // A state whose status is not ready is treated like a missing one.
            if (mps != null && !mps.getStatus().isReady()) {
               if (LOGGER.isLoggable(Level.FINE))
                  LOGGER.logp(Level.FINE, CLS, MTH, "session state not ready: " + mps.getStatus());
               mps = null;
               mhr.problem = new MsgPProblem(MsgPProblem.Cause.NoMessageOpen);
            } // if

            // Every problem except the too-many-parameters case gets the generic bad-session
            // message; that case already added its own message above.
            if (mhr.problem != null
            && mhr.problem.getCause() != MsgPProblem.Cause.BadWASTooManyParams) {
               LocMessage lm = new LocMessageImpl(MsgPresMessages.BAD_SESSION_DATA_0);
               LogUtil.log(LOGGER, CLS, MTH, lm);
               Msg2Jsp.addMessage(sreq, lm);
            } //if

            // start protected section
            boolean handled = false;
            if (mps != null) {
               // The lock is not waited for: a second request on the same state while one is
               // running gets a ConcurrentRequest problem and the locked-state message.
               locked = mps.tryLockState();
               if (locked) {
                  // session is valid, using it
                  handleRequest(scc, mps, mhr);
                  handled = true;
                  if (mhr.problem != null) {
                     // The problem page needs the exit link stored in the state, since
                     // handleRequest left the regular flow.
                     scc.getRequest().setAttribute("exitlink", mps.getExitLink());
                  } // if
               } else {
                  mhr.problem = new MsgPProblem(MsgPProblem.Cause.ConcurrentRequest);
                  LocMessage lm = new LocMessageImpl(MsgPresMessages.LOCKED_SESSION_DATA_0);
                  LogUtil.log(LOGGER, CLS, MTH, lm);
                  Msg2Jsp.addMessage(sreq, lm);
               } // if
            } // if

            // Reached when the state was missing, rejected or locked by another request; the exit
            // link is then taken from the request parameters instead of the state.
            if (!handled) {
               if (LOGGER.isLoggable(Level.FINER))
                  LOGGER.logp(Level.FINER, CLS, MTH, "no usable state in session");
               // session is empty or invalid
               Parameters params = null;
               try {
                  params = getParameters(scc);
               } catch (IllegalArgumentException iax) {
                  // Too many parameters make getParameters throw as well; an empty map makes
                  // getExitLink fall back to the default queue list link.
                  params = new Parameters.MapOfString(Collections.emptyMap());
               } // try
               String exitlink = getExitLink(params, scc.getRequest().getContextPath());
               // A quit action needs no page, so it redirects to the exit link even without usable
               // state.
               if (MsgPParams.isQuitAction(params)) {
                  mhr.setRedirect(exitlink);
               } else {
                  if (mhr.problem == null) {
                     // Ensures the problem page always has a cause when no state was used.
                     mhr.problem = new MsgPProblem(MsgPProblem.Cause.DontKnowWhy);
                     if (LOGGER.isLoggable(Level.FINE))
                        LOGGER.logp(Level.FINE, CLS, MTH, "couldn't use state, but 'problem' not set");
                  } // if
                  scc.getRequest().setAttribute("exitlink", exitlink);
               } // if
            } // if (!handled)

         } catch (LocException lx) {
            // A LocException from the checks or the handling becomes a page message; rendering
            // below still runs.
            Msg2Jsp.addWithCause(scc.getRequest(), lx);
         } finally {
            try {
               // Destroy runs even after an exception, and its own failure is only reported as a
               // message.
               ServletCallContext.destroy(sreq);
            } catch (LocException lx) {
               Msg2Jsp.addMessage(sreq, lx);
            } // try
         } // try

         // A redirect skips JSP selection and rendering entirely; it is set by a quit action, a
         // discard or a successful routing action.
         if (mhr.getRedirect() != null) {
            if (LOGGER.isLoggable(Level.FINE))
               LOGGER.logp(Level.FINE, CLS, MTH, "redirecting to: " + mhr.getRedirect());
            srsp.sendRedirect(mhr.getRedirect());
         } else {

            // prevent caching of the response by the browser
            dontCacheResponse(srsp);

            // choose the JSP for main content
            chooseJsp(mps, mhr);

            // prepare the page properties
            if (mhr.problem == null)
               providePageProperties(sreq, mps, true);
            else {
               providePageProperties(sreq, mps, false);
               sreq.setAttribute("problem", mhr.problem);
            } // if

            // Rendering data needs the state, so a request that lost its state gets only the page
            // properties and the problem.
            if (mps != null)
               prepareJspView(sreq, srsp, mps, mhr);

            // decide the set of jsps to render
            ArrayList<String> jsps = new ArrayList<>();
            // Include order is fixed: default headers, then the main JSP from chooseJsp (or one
            // set before), then default footers.
            jsps.addAll(default_header_jsps);
            jsps.addAll(mhr.getJspList(true));
            jsps.addAll(default_footer_jsps);

            // build response
            srsp.setContentType("text/html;charset=UTF-8");
            includeAll(sreq, srsp, jsps);
         } // if
      } finally {
         // locked can only be true when mps was non-null at lock time, and mps is not reset after
         // locking, so the unlock cannot hit null.
         if (locked) {
            mps.unlockState();
         } // if
      } // try
   } // doEither



   /**
    *  Handle an HTTP request (without container-managed exceptions!)
    */
   protected void handleRequest(ServletCallContext scc, MsgPState mps,
   MsgPHttpResult mhr) throws ServletException, IOException {

      // Callers must pass the state; doEither calls this only after a successful lock.
      if (mps == null) throw new NullPointerException("MsgPState");

      // The result starts with the state's modes, so chooseJsp and prepareJspView see the previous
      // view if the action fails.
      mhr.op_mode = mps.getOpMode();
      mhr.view_mode = mps.getViewMode();
      try {
         // The path info selects the event; a LocException from action handling becomes a page
         // message instead of aborting the response.
         evalAction(scc, mps, mhr, scc.getRequest().getPathInfo());
      } catch (LocException dx) {
         Msg2Jsp.addWithCause(scc.getRequest(), dx);
      } // try
      mhr.view_mode = mps.getViewMode(); // may have changed during action handling
   } // handlerequest



   /**
    *  Prepare the JSP view (=do all the remaining calculation and
    *  place it as an attribute to the HTTP request object).
    */
   protected void prepareJspView(HttpServletRequest sreq, HttpServletResponse srsp,
   MsgPState mps, MsgPHttpResult mhr) throws ServletException {
      // Runs only with a non-null state; the action helper and the state are exposed to the JSP
      // even on a problem page.
      final String MTH = "prepareJspView";

      // place some useful stuff in the HttpRequest object
      MsgPAction ma = new MsgPAction(mps, new UrlGenImpl(sreq.getContextPath() + sreq.getServletPath()));
      // The action helper builds URLs from the context path plus servlet path, so form targets
      // point back to this servlet.
      sreq.setAttribute("mpaction", ma);
      sreq.setAttribute("mpstate", mps);

      // when we've got a problem, we're done
      if (mhr.problem != null)
         return;

      // update the message content to correspond with the view mode
      if (mhr.view_mode != null) try {
         // Brings the content into the format the view needs: FLAT and PRINT_FLAT get FLAT, other
         // views that need a PDOM get FORMED, and the rest keep their current format; a failure
         // only adds a page message.
         MPMessageContent mpctnt = mps.getMPSession().getMessageContent();
         ViewMode vmode = mps.getViewMode();
         switch (vmode) {
         case FLAT:
         case PRINT_FLAT:
            mpctnt.updateFormat(MPMessageContent.Format.FLAT);
            break;
         default:
            if (vmode.requiresPDOM()) {
               // update the formed message PDOM
               mpctnt.updateFormat(MPMessageContent.Format.FORMED);
            } // if
            break;
         } // switch
      } catch (LocException lx) {
         Msg2Jsp.addWithCause(sreq, lx);
      } // try
      // Runs before any new form instance is registered for an interactive view below.
      if (mps.getMPSession() != null)
         mps.getMPSession().registerForm(null);

      // rendering
      if (mhr.view_mode != null && mhr.view_mode.requiresPDOM()) {
         ViewMode vmode = mhr.view_mode;

         // build the renderer
         MPSession mpsess = mps.getMPSession();
         // The renderer gets the interactivity of the view mode, the fields to retype and the
         // configured presentation filters.
         MPRendering mpr = new RenderingImpl(mpsess, vmode.isInteractive(),
            mps.getRetypeFields(), new ClassicMuGenImpl(),
            pres_filters // include BIC expansion, if configured
         );

         // set up some anchors
         if (mps.getRmCheckData() != null && mps.getRmCheckData().isFin()) {
            // The RM check and FIN copy anchors are enabled only for FIN check data;
            // performValidation links its notices to these same anchor keys.
            mpr.enableAnchor(Anchor.RM_CHECK, true);
            mpr.enableAnchor(Anchor.FIN_COPY_SERVICE, true);
         } // if

         // generate the PDOM
         try {
            // If generation throws, mprend is never set as an attribute; the error goes to the
            // page and the log but is not rethrown.
            mpr.prepareGeneration();
            sreq.setAttribute("mprend", mpr);
            if (vmode.isInteractive()) {
               // Registration yields the form instance ID that saveWebForm later compares against
               // the submitted fields to detect stale forms.
               mpr.registerForm();
               if (LOGGER.isLoggable(Level.FINE))
                  LOGGER.logp(Level.FINE, CLS, MTH,
                     "generated form instance "+mpr.getInstanceID());
            } // if
         } catch (Exception x) {
            LocException lx = new LocException(MsgPresMessages.MP_PDOM_GENERATION_FAILED_0, x);
            Msg2Jsp.addWithCause(sreq, lx);
            LogUtil.log(LOGGER, CLS, MTH, lx);
         } // try
      } // if

   } // prepareJspView



   //------------------------------------------------------------------------
   //  Action handling
   //------------------------------------------------------------------------

   /**
    *  Evaluate the request.
    *
    *  @param     scc  Never null. Object that wraps up the current request.
    *  @param     mps  Never null.
    *  @param     mhr  Never null. Wrapper to retain extra info.
    *  @param     path  The request path.
    */
   protected void evalAction(ServletCallContext scc, MsgPState mps,
   MsgPHttpResult mhr, String path) throws LocException {
      // Only the four SUBMIT event types are acted on; any other event is logged and ignored.
      final String MTH = "evalAction";

      MsgPAction.Event event = null;
      try {
         // A path that cannot be parsed adds an invalid URL message and leaves event null, so the
         // method returns without action.
         event = MsgPAction.parseAction(path);
      } catch (RuntimeException rtx) {
         if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLS, MTH, path, rtx);
         LocMessage uimsg =
            new LocMessageImpl(WebUtilMessages.INVALID_URL_PATH_1, new Object[] { String.valueOf(rtx) });
         Msg2Jsp.addMessage(scc.getRequest(), uimsg);
      } // try
      if (event == null) // we may have gotten an invalid path
         return;
      if (LOGGER.isLoggable(Level.FINE))
         LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(event));

      switch (event.getType()) {
      case SUBMIT_FORMED:
      case SUBMIT_FLAT:
      case SUBMIT_CONTEXT:
      case SUBMIT_HISTORY:
         handleSubmitWhatever(scc, mps, mhr, event);
         break;
      default:
         if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLS, MTH, "unknown action in "+event);
      } // switch
   }



   /**
    *  Evaluate webform submit event.
    *
    *  @param     scc  Never null. Object that wraps up the current request.
    *  @param     mps  Never null
    *  @param     mhr  Never null. Wrapper to retain extra info.
    *  @param     reqev  The request event.
    */
   protected void handleSubmitWhatever(ServletCallContext scc, MsgPState mps,
   MsgPHttpResult mhr, MsgPAction.Event reqev) throws LocException {
      final String MTH = "handleSubmitWhatever";

      // Callers in this class always pass the state, so this branch only logs.
      if (mps == null) {
         if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLS, MTH, "missing state object");
         return;
      } // if

      // The form event drives both the saving step and the dispatch; getParameters may throw the
      // container's IllegalArgumentException.
      MsgPParams.Event wfev = MsgPParams.interpretParams(mps, getParameters(scc));
      // The status gathers the outcome of saving and routing; a fail stops all further processing
      // of the request.
      DynamicStatus status = new DynamicStatus(scc);

      // save the submitted form data first
      saveWebForm(status, mps, mhr, reqev, wfev);
      if (status.isFail()) // no way to continue
         return;

      // ... and delegate to specific method
      switch (wfev.getType()) {
      case VIEW_MODE:
         handleViewMode(scc, mps, mhr, reqev, wfev);
         break;

      case MESSAGE_ACTION:
         handleMessageAction(scc, mps, mhr, reqev, wfev);
         break;

      case WEBFORM:
         handleWebformButton(scc, mps, mhr, reqev, wfev);
         break;

      default:
         if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLS, MTH, "unknown event in "+wfev);
      } // switch
   }



   /**
    *  Save incoming web form.
    *
    *  @param     status  Never null
    *  @param     mps  Never null
    *  @param     mhr  Never null. Wrapper to retain extra info.
    */
   protected void saveWebForm(DynamicStatus status, MsgPState mps,
   MsgPHttpResult mhr, MsgPAction.Event reqev, MsgPParams.Event wfev)
   throws LocException {
      // Reads submitted values according to the view the request came from and stores them in the
      // presentation session or context.
      final String MTH = "saveWebForm";

      // changes are to be discarded, so nothing gets saved
      if (MsgPParams.SubmitType.MESSAGE_ACTION.equals(wfev.getType())
      && wfev.getMessageAction().isDiscardChanges())
         return;

      MPSession mpsess = mps.getMPSession();

      // save changed data depending on the view the request came from
      switch (reqev.getType()) {
      // Formed view submits: in CHANGE_LADDR mode only the address selection counts, read-only
      // modes store nothing, and otherwise the form instance must match.
      case SUBMIT_FORMED:
         switch (mps.getOpMode()) {
         // An empty or missing selection, or a state with no address selection, leaves the current
         // selection unchanged.
         case CHANGE_LADDR:
            // only the selected local address is of interest here
            String selected = wfev.getParams().getValue(MsgPParams.NAMES.getNewLocalAddress());
            if (selected != null && selected.length() > 0
            && mps.getLAddrSelection() != null)
               mps.getLAddrSelection().setSelected(selected);
            return;
         default:
            if (mps.getOpMode().isMessageReadOnly()) {
               return;
            } //if
            // The two instance fields must be equal, both null included: "a" and "a" pass, null
            // and "a" throw MP_INVALID_FORM_DATA, and two nulls pass here but then find no form
            // below and end as MissingMetaData.
            String pitchid = wfev.getParams().getValue(MsgPParams.NAMES.getInstance());
            String catchid = wfev.getParams().getValue(MsgPParams.NAMES.getInstanceAgain());
            boolean same = (pitchid == catchid); // both null allowed !
            if (!same && pitchid != null)
                  same = pitchid.equals(catchid);
            if (!same) {
               if (LOGGER.isLoggable(Level.FINE))
                  LOGGER.logp(Level.FINE, CLS, MTH, "instance ID mismatch:\n"+pitchid+"\n"+catchid);
               LocException lx = new LocException(MsgPresMessages.MP_INVALID_FORM_DATA_0);
               LogUtil.log(LOGGER, CLS, MTH, lx);
               throw lx;
            } // if

            if (LOGGER.isLoggable(Level.FINE))
               LOGGER.logp(Level.FINE, CLS, MTH, "form instance ID "+catchid);
            PresentationMDC mdc = null;
            if (catchid != null)
               // normal case: form instance still active
               mdc = mpsess.lookupForm(catchid);
            // An unknown instance means the form is no longer registered; the request fails with
            // MissingMetaData, so the user gets a fresh render instead of having the data applied
            // to the wrong form.
            if (mdc == null) {
               // defunct form, need to re-render
               mhr.problem = new MsgPProblem(MsgPProblem.Cause.MissingMetaData);
               LocMessage lm = new LocMessageImpl(MsgPresMessages.MP_MISSING_METADATA_0);
               LogUtil.log(LOGGER, CLS, MTH, lm);
               Msg2Jsp.addMessage(status.scc().getRequest(), lm);
               status.fail();
               return;
            } // if
            // save the incoming data
            mpsess.interpretForm(pitchid, wfev.getParams());

         } // switch (mps.getOpMode())
         break;

      // The flat text is saved only in modes where the message may be edited.
      case SUBMIT_FLAT:
         if (mps.getOpMode().isMessageEditable()) {
            saveContentFlat(status.scc(), mps, wfev);
         } // if
         break;

      // Comment and header fields are gated separately: a mode may allow editing the comment but
      // not the message.
      case SUBMIT_CONTEXT:
         if (mps.getOpMode().isCommentEditable()) {
            saveUserComment(status.scc(), mps, wfev);
         } // if
         if (mps.getOpMode().isMessageEditable()) {
            saveHeaderFields(status.scc(), mps, wfev);
         } // if
         break;
      } // switch
   }



   /**
    * Takes the flat text from the request, converts it into the internal format and runs the
    * state's checker when one is set.
    */
   protected void saveContentFlat(ServletCallContext scc,
   MsgPState mps, MsgPParams.Event wfev) throws LocException {

      // Guards direct callers too, since saveWebForm already checks the same mode.
      if (!mps.getOpMode().isMessageEditable()) {
         return;
      } // if

      // Line endings become CRLF: "a\nb\r\nc" turns into "a\r\nb\r\nc", because \r?\n also matches
      // an existing CRLF and rewrites it unchanged; surrounding whitespace is then trimmed.
      String flat = wfev.getParams().getValue(MsgPParams.NAMES.getFlatFormat());
      if (flat != null) {
         flat = flat.replaceAll("\r?\n", "\r\n");
         flat = flat.trim();
      } // if

      // Null or blank text is ignored and the previous content stays as it was, so an empty submit
      // cannot wipe the message.
      if (flat == null || flat.length() < 1) {

         if (LOGGER.isLoggable(Level.FINER))
            LOGGER.logp(Level.FINER, CLS, MTHscf, "ignoring empty message in FLAT format");

      } else {

         // The flat text is converted at once to INTERNAL, so later steps and the checker see the
         // edited message.
         MPMessageContent mpctnt = mps.getMPSession().getMessageContent();
         mpctnt.setContentFlat(flat);
         mpctnt.updateFormat(MPMessageContent.Format.INTERNAL);

         if (mps.getChecker() != null)
            mps.getChecker().check(mpctnt.getMessageValidator());

      } // if
   }



   /**
    * Stores the submitted comment in the presentation context; the length limit only produces a
    * note and never truncates.
    */
   protected void saveUserComment(ServletCallContext scc, MsgPState mps, MsgPParams.Event wfev)
   throws LocException {
      MPContext mpctxt = mps.getMPContext();
      String comment = wfev.getParams().getValue(MsgPParams.NAMES.getComment());
      if (comment != null)
         comment = comment.trim();
      // An unchanged comment is a no-op; a new non-blank one is stored, e.g. with limit 100 a
      // 150-character comment is stored and a note with "150" and "100" is added; a missing or
      // blank comment clears it to "".
      if (comment != null && comment.equals(mpctxt.getComment())) {
         return;
      } else if (comment != null && comment.length() > 0) {
         mpctxt.setComment(comment);
         if (mps.getCommentLimit() > 0 && comment.length() > mps.getCommentLimit()) {
            // not a problem, but write a note
            LocMessage lm = new LocMessageImpl(MsgPresMessages.COMMENT_TOO_LONG_CHARS_2,
               new Object[] { String.valueOf(comment.length()), String.valueOf(mps.getCommentLimit()) });
            Msg2Jsp.addMessage(scc.getRequest(), lm);
         } // if
      } else {
         mpctxt.setComment("");
      } // if
   }



   protected void saveHeaderFields(ServletCallContext scc, MsgPState mps, MsgPParams.Event wfev)
   throws LocException {
      // Copies each editable header field's submitted, trimmed value into the context.
      MPContext mpctxt = mps.getMPContext();
      if (mpctxt.getHeaderFields() == null)
         return; // doesn't support hfields

      // Non-editable fields are skipped; an editable field with no parameter is set to null.
      for (HeaderField hf : mpctxt.getHeaderFields()) {
         if (!hf.isEditable())
            continue;
         String param = MsgPParams.getParamHeaderField(hf);
         String value = wfev.getParams().getValue(param);
         if (value != null)
            value = value.trim();
         mpctxt.setHeaderFieldValue(hf, value);
      } // for hf
   }



   /**
    *  Handle a view mode switch.
    */
   protected void handleViewMode(ServletCallContext scc, MsgPState mps, BasicHttpResult bhr,
   MsgPAction.Event reqev, MsgPParams.Event wfev) throws LocException {

      // change internal representation according to the new view mode
      MPMessageContent.Format mcf = null;
      // Print views share the content format of their base views; CONTEXT and HISTORY keep the
      // current format.
      switch (wfev.getViewMode()) {
      case FLAT:
      case PRINT_FLAT:
         mcf = MPMessageContent.Format.FLAT;
         break;
      case FORMED:
      case PRINT_FORMED:
         mcf = MPMessageContent.Format.FORMED;
         break;
      default:
         // no changes to internal representation
         break;
      } // switch
      // The format is converted before the view mode is set, so when updateContentFormat throws,
      // the state keeps its old view mode.
      if (mcf != null) {
         updateContentFormat(scc, mps, mcf);
      } // if

      mps.setViewMode(wfev.getViewMode());
   }



   /**
    *  Update the message content to the given format, if there is a payload.
    */
   protected void updateContentFormat(ServletCallContext scc, MsgPState mps,
   MPMessageContent.Format mcf) throws LocException {
      MPSession mpsess = mps.getMPSession();
      // Without a presentation session or payload there is nothing to convert, and the call
      // succeeds silently.
      if (mpsess == null || mpsess.hasNoPayload())
         return;
      // Non-empty notices mean the conversion failed; they are kept on the session for display and
      // a LocException stops the caller.
      List<ProblemNotice> notices = mpsess.getMessageContent().updateFormat(mcf);
      if (notices == null || notices.isEmpty())
         return;
      mpsess.setNotices(notices);
      LocException lx = new LocException(MsgPresMessages.MP_FORMAT_UPDATE_FAILED_0);
      LogUtil.log(LOGGER, CLS, MTHucf, lx);
      throw lx;
   }



   /**
    *  Handle a message action.
    *
    *  @param     scc  Never null. Object that wraps up the current request.
    *  @param     mps  Never null.
    *  @param     mhr  Never null. Wrapper to retain extra info.
    */
   protected void handleMessageAction(ServletCallContext scc, MsgPState mps,
   MsgPHttpResult mhr, MsgPAction.Event reqev, MsgPParams.Event wfev) throws LocException {
      // Runs after saveWebForm. Handles discard, validation, retype accept and print within the
      // session, and every other action by routing the message and closing the state.
      final String MTH = "handleMessageAction";

      MessageAction mact = wfev.getMessageAction();

      // discarding changes: unlock the message and close the session state
      if (mact.isDiscardChanges()) {
         // On discard the lock is released; a redirect is set only when the unlock left no
         // problem, but the state is removed and CLOSED either way.
         handleMessageUnlock(scc, mps, mhr);
         if (mhr.problem == null)
            mhr.setRedirect(mps.getExitLink());
         scc.getRequest().getSession(true).removeAttribute(MsgPState.LOOKUP_KEY);
         mps.setStatus(MsgPState.Status.CLOSED);
         return;
      } //if

      boolean handled = false;
      // Actions that require validation run it first in editable modes; only an explicit VALIDATE
      // reports success, and a failed implicit validation blocks the action with the must-be-valid
      // message.
      if (mact.isValidationRequired() && mps.getOpMode().isMessageEditable()) {
         boolean explicit = MsgPresAction.VALIDATE.equals(mact);
         boolean ok = performValidation(scc, mps, explicit);
         if ( (!ok) && (!explicit) ) {
            LocMessage lm = new LocMessageImpl(MsgPresMessages.MESSAGE_MUST_BE_VALID_0);
            Msg2Jsp.addMessage(scc.getRequest(), lm);
            handled = true;
         } // if
      } //if

      DynamicStatus status = new DynamicStatus(scc);
      LocMessage note = null;
      // VALIDATE sets the validated flag whatever the result; REFRESH buttons in
      // handleWebformButton re-validate only after this flag is set.
      if (MsgPresAction.VALIDATE.equals(mact)) {
         mps.setValidated(true);
         handled = true;
      } else if (mps.getOpMode().isMessageOnRetype()
      && MsgPresAction.ACCEPT.equals(mact)) {
         MPSession mpsess = mps.getMPSession();
         boolean ok = false;
         // Retype counter: with 3 left, a wrong retype leaves 2 and the user can try again; with 1
         // left it drops to 0 and the action becomes REJECT with a RetypeFailedTooOften problem;
         // with 0 on entry the check is skipped and the count goes to -1, also rejecting.
         int retries = mps.getRetryCount();
         if (retries > 0) ok = checkRetypedData(scc, mps);
         if (!ok) {
            retries--;
            mps.setRetryCount(retries);
            if (LOGGER.isLoggable(Level.FINE))
               LOGGER.logp(Level.FINE, CLS, MTH,
                  "retype failed, new counter "+retries);
            if (retries > 0) {
               handled = true;
            } else {
               mact = MsgPresAction.REJECT;
               mhr.problem = new MsgPProblem(MsgPProblem.Cause.RetypeFailedTooOften);
               status.info();
               note = new LocMessageImpl(MsgPresMessages.RETYPE_FAILED_TOO_OFTEN_0);
            } // if
         } else {
            // A correct retype keeps ACCEPT and goes on to routing, with a success problem and a
            // note prepared for the result page.
            mhr.problem = new MsgPProblem(MsgPProblem.Cause.RetypeSuccess);
            status.info();
            note = new LocMessageImpl(MsgPresMessages.RETYPE_SUCCESSFUL_0);
         } // if
      } else if (MsgPresAction.PRINT.equals(mact)) {
         // print only, no routing
         renderForPrintButton(status, mps, mact);
         handled = true;
      } // if
      if (handled)
         return;

      // Edited content is converted to INTERNAL before routing, so the saved message holds the
      // user's edits.
      if (mps.getOpMode().isMessageEditable()
      && !mps.getMPSession().hasNoPayload()) {
         mps.getMPSession().getMessageContent().updateFormat(MPMessageContent.Format.INTERNAL);
      } // if
      PrintExtraInfo pei = null;
      // Print-type actions, except in retype mode, collect routing time and new message ID so the
      // print output can show them.
      if (mps.isPrintAction(mact) && !mps.getOpMode().isMessageOnRetype()) {
         pei = new PrintExtraInfo();
      } // if
      try {
         try {
            // Runtime failures during routing are wrapped into a LocException so one handler below
            // reports every kind of save failure.
            saveForRouting(status, mps, mact, pei);
         } catch (RuntimeException rtx) {
            LocException lx = new LocException(MerWebMessages.RUNTIME_EXCEPTION_1, new Object[] { rtx }, rtx);
            LogUtil.log(LOGGER, CLS, MTH, lx);
            throw lx;
         } // try
      } catch (LocException lx) {
         // On failure any prepared retype note is shown first, then the cause, then a not-saved
         // message naming the message number or telling that a new message was not saved.
         if (mhr.problem != null && note != null)
            Msg2Jsp.addMessage(scc.getRequest(), note);

         Msg2Jsp.addWithCause(scc.getRequest(), lx);

         mhr.problem = new MsgPProblem(MsgPProblem.Cause.SaveFailed);
         status.fail();

         LocMessage uimsg = null;
         if (MessageID.NEW_MESSAGE.equals( mps.getMessageMO().getID()) )
            uimsg = new LocMessageImpl(MsgPresMessages.NEW_MESSAGE_NOT_SAVED_0);
         else
            uimsg = new LocMessageImpl(MsgPresMessages.MESSAGE_NOT_SAVED_1,
               new Object[] { String.valueOf(mps.getMessageMO().getID().getNumeral()) });
         Msg2Jsp.addMessage(scc.getRequest(), uimsg);
      } // try

      // A failed save keeps the state in the session, so the user can correct the message and try
      // again.
      if (status.isFail())
         return;

      // remove the state from the session and close it
      scc.getRequest().getSession(true).removeAttribute(MsgPState.LOOKUP_KEY);
      // The state is closed only after a successful save.
      mps.setStatus(MsgPState.Status.CLOSED);

      // if we were asked to print as well, render the print output now
      if (pei != null) {
         // The printout is stored in the HTTP session rather than the request, because a redirect
         // usually follows and request attributes do not survive it.
         renderPrintOutput(scc, mps, mact, pei, true);
      } // if

      String exitlink = mps.getExitLink();
      // When request attribute exit-info is set, it is appended as a query string: exit link
      // /ctx/queues with exit-info a=b gives /ctx/queues?a=b.
      String xi = (String)scc.getRequest().getAttribute("exit-info");
      if (xi != null)
         exitlink += '?' + xi;
      // A fully OK status redirects; otherwise the result page shows a problem (BlankExit if none
      // is set yet) with the exit link.
      if (status.isOk()) {
         mhr.setRedirect(exitlink);
      } else {
         if (mhr.problem == null)
            mhr.problem = new MsgPProblem(MsgPProblem.Cause.BlankExit);
         scc.getRequest().setAttribute("exitlink", exitlink);
      } // if
   } // handleMessageAction



   /**
    *  Handle a button click inside the formed view.
    *
    *  @param     scc  Never null. Object that wraps up the current request.
    *  @param     mps  Never null.
    *  @param     bhr  Never null.
    */
   protected void handleWebformButton(ServletCallContext scc, MsgPState mps,
   BasicHttpResult bhr, MsgPAction.Event reqev, MsgPParams.Event wfev) throws LocException {

      // Content must be in FORMED before occurrences are changed; conversion notices throw and
      // cancel the button.
      updateContentFormat(scc, mps, MPMessageContent.Format.FORMED);

      // The button is applied only to a form instance the session still knows; an unknown instance
      // is logged and ignored.
      PresentationMDC mdc = mps.getMPSession().lookupForm(wfev.getParams().getValue(MsgPParams.NAMES.getInstance()));
      if (mdc == null) {
         if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLS, MTHhwb, "missing metadata");
         return;
      } // if

      // previous reference + button type => new reference
      FormButton button = (FormButton)wfev.getFormButton();
      // toRef combines the form's context with the button's relative reference into the full
      // reference used by the content and the cursor.
      String fullref = mdc.toRef(button.getReference());
      if (fullref == null) {
         if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLS, MTHhwb, "missing full reference for "+button.getReference());
         return;
      } // if

      // process the incoming change request
      String cursor = null;
      switch (button.getType()) {
      // Appending adds one occurrence; the returned reference becomes the new cursor.
      case OCC_APPEND:
         cursor = mps.getMPSession().getMessageContent().getContentFormed()
            .createOccurrence(fullref, 1);
         break;
      // The count comes from input field "occ_no_" plus the button reference and must be 1 to 100:
      // "5" creates five, while "0", "101", "abc" or a missing field (parseInt(null) also throws
      // NumberFormatException) create none and only move the cursor to the full reference.
      case OCC_CREATE:
         int occnum = 0;
         try {
            // get the value of the occurrence-creation input field
            String occno = wfev.getParams().getValue("occ_no_"+button.getReference());
            occnum = Integer.parseInt(occno);
         } catch (NumberFormatException nex) {
            // invalid or missing number, nothing gets created
         } // try
         if (occnum < 1 || occnum > 100)
            occnum = 0;
         if (occnum > 0)
            cursor = mps.getMPSession().getMessageContent().getContentFormed()
               .createOccurrence(fullref, occnum);
         else
            cursor = fullref;
         break;
      // Removing returns the reference where the cursor should go afterwards.
      case OCC_REMOVE:
         cursor = mps.getMPSession().getMessageContent().getContentFormed()
            .removeOccurrence(fullref);
         break;
      // Refresh keeps the cursor on the clicked element.
      case REFRESH:
         // re-validate only if the message has been validated before
         if (mps.isValidated())
            performValidation(scc, mps, true);
         cursor = fullref;
         break;
      default:
         break;
      } // switch

      // A null cursor, from an unhandled button type, leaves the session's cursor where it was.
      if (cursor != null) {
         mps.getMPSession().setCursor(cursor);
      } //if
   } // handleWebformButton



   //------------------------------------------------------------------------
   //  View generation
   //------------------------------------------------------------------------

   protected void chooseJsp(MsgPState mps, MsgPHttpResult mhr) {
      // Precedence: a main JSP already in the list wins, then the problem JSP, then the JSP for
      // the state's view mode.
      List<String> jsplist = mhr.getJspList(true); // auto creates the list

      // precedence for JSP choice: pre-defined JSP, problem JSP,
      // view mode JSP
      if (!jsplist.isEmpty())
         return;
      if (mhr.problem != null) {
         jsplist.add("/WEB-INF/jsp/pres/MPProblem.jsp");
         return;
      } // if

      String jsp = null;
      if (mps != null) {
         switch (mps.getViewMode()) {
         case FLAT:
            jsp = JSP_VIEW_FLAT;
            break;
         case FORMED:
            jsp = JSP_VIEW_FORMED;
            break;
         case CONTEXT:
            jsp = JSP_VIEW_CONTEXT;
            break;
         case HISTORY:
            jsp = JSP_VIEW_HISTORY;
            break;
         default:
            // this is a programming error
            if (LOGGER.isLoggable(Level.CONFIG))
               LOGGER.logp(Level.CONFIG, CLS, "chooseJsp",
                  "unexpected view mode "+mps.getViewMode());
            throw new IllegalStateException("ViewMode="+mps.getViewMode());
         } // switch
      } // if

      jsplist.add(jsp);
   } // chooseJsp



   protected void providePageProperties(HttpServletRequest sreq, MsgPState mps, boolean success) {

      // Each request works on a copy, so clearing handlers or adding stylesheets never changes the
      // shared prototype.
      PagePropsImpl ppi = new PagePropsImpl(PROTO_PAGE_PROPERTIES);

      // Problem pages run without the body scripts.
      if (!success && !ppi.getBodyHandlers().isEmpty())
         ppi.getBodyHandlers().clear(); // no scripts

      // calculate the title
      String title = null;
      // An empty page title counts as none: "Msg 42" with view label "Formed" gives "Msg 42 -
      // Formed", while an empty title gives just "Formed".
      if (mps != null)
         title = mps.getPageTitle();
      if ("".equals(title))
         title = null;
      // Success uses the label of the current view mode, or a null-title key without a view mode;
      // failure uses the error label.
      String key = null;
      if (success) {
         if (mps != null && mps.getViewMode() != null)
            key = "viewmode.button." + mps.getViewMode().getKey();
         else
            key = "main.null.title";
      } else {
         key = "problem.label.err";
      } // if
      // A missing bundle or key keeps the title as computed so far, which may be null.
      if (key != null) try {
         Locale loc = sreq.getLocale();
         if (loc == null) loc = Locale.getDefault();
         ResourceBundle rb = ResourceBundle.getBundle("nls.msgpres", loc);
         String view = rb.getString(key);
         if (title == null)
            title = view;
         else
            title = title + " - " + view;
      } catch (Exception x) {
         // title stays as it is
      } //try
      ppi.setTitle(title);

      // main stylesheets
      ppi.addStylesheets(
         new String[] {
            sreq.getContextPath() + "/css/dnqmer.css",
            sreq.getContextPath() + "/css/msgpres.css"
         }
      );

      // stylesheet for printable view
      ppi.addPageLink(
         PageLinkImpl.linkStylesheetMedia(
            sreq.getContextPath() + "/css/msgpresprt.css", "print"
         )
      );

      // The JSPs read the page setup from attribute "pageprops".
      sreq.setAttribute("pageprops", ppi);
   } // providePageProperties



   //------------------------------------------------------------------------
   //  Private methods
   //------------------------------------------------------------------------

   /**
    *  @param     reportok  false: only report errors,
    *           true: also report validation success
    */
   protected boolean performValidation(ServletCallContext scc, MsgPState mps,
   boolean reportok) throws LocException {
      // Checks message validity and then the relationship (RM) authorization, adding notices and
      // page messages; it returns true only when both pass and throws only when the validation
      // itself fails.
      final String MTH = "performValidation";

      // message validation
      boolean mvok = true; // default: no errors
      // A message without payload counts as valid; otherwise the session's notices are replaced by
      // the new result, and a null or empty list means valid.
      if (!mps.getMPSession().hasNoPayload()) {
         MPMessageContent ctnt = mps.getMPSession().getMessageContent();
         try {
            List<ProblemNotice> problems = ctnt.validateMessage();
            mps.getMPSession().setNotices(problems);
            mvok = (problems == null || problems.isEmpty());
         } catch (Exception x) {
            LogUtil.log(LOGGER, CLS, MTH, x);
            LocException lx = new LocException(MsgPresMessages.COULD_NOT_VALIDATE_MESSAGE_0, x);
            LogUtil.log(LOGGER, CLS, MTH, lx);
            throw lx;
         }
      }// if

      // RM check
      boolean rmok = true; // default: no errors
      // The RM check runs only with check data and a payload; otherwise rmok stays true.
      if (mps.getRmCheckData() != null && !mps.getMPSession().hasNoPayload()) {

         RmCheckData rmcd = mps.getRmCheckData ();
         String mt = mps.getMessageMO().getMessageTypeID().getType();

         boolean fcok = true;
         RmCheckHelper rmch = null;
         // FIN check: the content is converted to FLAT, a side effect that stays after this call,
         // and the message domain's inspector determines the relationship and FIN copy service
         // from the flat text.
         if (rmcd.isFin()) {
            mps.getMPSession().getMessageContent().updateFormat(MPMessageContent.Format.FLAT);
            String message = mps.getMPSession().getMessageContent().getContentFlat();
            String format = "SWIFTFIN";

            MessageDomainSO msgdom = msgdom_service.getMessageDomainSO(mps.getMessageMO().getMessageDomainID());
            MTInspector insp = msgdom.getMTInspector();
            Relationship rel = insp.determineRelationship(format, message);
            String fcsvc = insp.determineFINCopyService(format, message);
            if (LOGGER.isLoggable(Level.FINE))
               LOGGER.logp(Level.FINE, CLS, MTH, "prepared RM check"
                  + "\nRelationship: " + rel
                  + "\nFINCopy: " + fcsvc);
            // Without a relationship or remote address no check runs and rmok stays true; an
            // unknown FIN copy service in a failed result marks the failure as a FIN copy problem.
            if (rel != null && rel.getRemoteAddress() != null) {
               rmch = new RmCheckHelper(rmcheck_service);
               if (fcsvc != null)
                  rmch.setFINCopyInfo(fcsvc, null);
               rmok = rmch.rmCheckFIN(rmcd.getOwnBic(), rel.getRemoteAddress(),
                  rmcd.isToSend(), mt, null);
               if ( (!rmok) && rmch.getResult().isUnknownFINCopy())
                  fcok = false;
            } //if
         } else {
            // Non-FIN check: the remote address is taken from the first header field flagged
            // REMOTE_ADDRESS that has a value, and converted by RmCheckHelper.toBic8.
            String coraddr = null;
            String service = rmcd.getService();
            MPContext mpctxt = mps.getMPContext();
            if (mpctxt.getHeaderFields() != null) {
               // take the first remote address field with a value
               for (Iterator hfIter = mpctxt.getHeaderFields().iterator();
               hfIter.hasNext() && coraddr == null; ) {
                  HeaderField hf = (HeaderField)hfIter.next();
                  if (hf.isSet(HeaderFieldFlag.REMOTE_ADDRESS))
                     coraddr = mpctxt.getHeaderFieldValue(hf);
               } //for
            } // if
            // A missing or unconvertible address fails the check with its own message; a missing
            // service adds a message and skips the check without by itself setting rmok to false.
            if (coraddr == null || coraddr.length() < 1) {
               LocMessage lm = new LocMessageImpl(MsgPresMessages.RM_REMOTE_ADDRESS_MISSING_0);
               Msg2Jsp.addMessage(scc.getRequest(), lm);
               rmok = false;
               coraddr = null;
            } else try {
               coraddr = RmCheckHelper.toBic8(coraddr);
            } catch (RuntimeException rx) {
               LocMessage lm = new LocMessageImpl(MsgPresMessages.RM_REMOTE_ADDRESS_INVALID_0);
               Msg2Jsp.addMessage(scc.getRequest(), lm);
               rmok = false;
               coraddr = null;
            } //try
            if (service == null || service.length() < 1) {
               LocMessage lm = new LocMessageImpl(MsgPresMessages.RM_SERVICE_MISSING_0);
               Msg2Jsp.addMessage(scc.getRequest(), lm);
               service = null;
            } //if
            if (coraddr != null && service != null) {
               rmch = new RmCheckHelper(rmcheck_service);
               rmok = rmch.rmCheckMX(rmcd.getOwnBic(), coraddr, rmcd.isToSend(),
                  service, mt, null);
            } //if
         } // if
         // The stage fallback applies only when a check actually ran and produced a result.
         if (!rmok && rmch != null && rmch.getResult() != null) {
            // "testing" stage is considered valid as well
            rmok = (rmch.getResult().getRmStage() == 'T');
         } //if
         // The notice links to the anchor that prepareJspView enables for FIN check data: FIN copy
         // problems to FIN_COPY_SERVICE, other failures to RM_CHECK.
         if (!rmok) {
            LocMessage lm = null;
            if (fcok) {
               lm = new LocMessageImpl(MsgPresMessages.RM_CHECK_FAILED_0);
               LogUtil.log(MPMessageContent.VALIDATION_LOGGER, CLS, MTH, lm);
               addProblemNotice(mps, lm, null, Anchor.RM_CHECK.getKey());
            } else {
               lm = new LocMessageImpl(MsgPresMessages.RM_CHECK_UNKNOWN_FIN_COPY_0);
               LogUtil.log(MPMessageContent.VALIDATION_LOGGER, CLS, MTH, lm);
               addProblemNotice(mps, lm, null, Anchor.FIN_COPY_SERVICE.getKey());
            } //if
            if (mps.getViewMode() == ViewMode.CONTEXT) {
               // the context view doesn't show the notices, so write a message
               Msg2Jsp.addMessage(scc.getRequest(), lm);
            } //if
         } //if
      } //if

      // Only one summary message is added, an invalid message taking precedence over a failed RM
      // check.
      if (!mvok) {
         LocMessage lm = new LocMessageImpl(MsgPresMessages.MESSAGE_NOT_VALID_0);
         Msg2Jsp.addMessage(scc.getRequest(), lm);
      } // if
      else if (!rmok) {
         LocMessage lm = new LocMessageImpl(MsgPresMessages.MESSAGE_NOT_RM_AUTHORIZED_0);
         Msg2Jsp.addMessage(scc.getRequest(), lm);
      } // if

      // Both results must pass; the success message is added only when the caller asked for it.
      boolean ok = mvok && rmok;
      if (ok && reportok) {
         LocMessage lm = new LocMessageImpl(MsgPresMessages.MESSAGE_IS_VALID_0);
         Msg2Jsp.addMessage(scc.getRequest(), lm);
      } // if
      return ok;
   }



   /**
    *  If the message is to be retyped by user, check the data.
    *
    *  @param     mps  Never null
    *  @return    true if the retyped data is correct
    */
   protected boolean checkRetypedData(ServletCallContext scc, MsgPState mps) throws LocException {

      // Compares the retyped values of the latest registered form with the message.
      MPSession mpsess = mps.getMPSession();

      List<ProblemNotice> notices = mpsess.checkRetypedData(mpsess.getLatestFormID());
      // Only null means correct; any returned list, even an empty one, counts as a failure and
      // replaces the session's notices.
      boolean ok = (notices == null);
      if (!ok) {
         mpsess.setNotices(notices);
         // The formed view shows the notices itself; other views get a page message instead.
         if (!ViewMode.FORMED.equals(mps.getViewMode())) {
            LocMessage uimsg = new LocMessageImpl(MsgPresMessages.RETYPED_DATA_NOT_CORRECT_0);
            Msg2Jsp.addMessage(scc.getRequest(), uimsg);
         } // if
      } // if

      return ok;
   } // checkRetypedData



   /**
    *  Add a problem notice to the presentation session.
    */
   protected ProblemNotice addProblemNotice(MsgPState mps, LocMessage lm,
   String ref, String link) {
      // Appends to the session's notice list; an empty list is first replaced by a new ArrayList
      // that is set on the session.
      ProblemNotice pn = new NoticeImpl(lm, ref, link);
      List<ProblemNotice> notices = mps.getMPSession().getNotices();
      if (notices.isEmpty()) {
         notices = new ArrayList<>();
         mps.getMPSession().setNotices(notices);
      } // if
      notices.add(pn);
      return pn;
   }



   /**
    *  Get, verify, and if necessary fall back to, a default exit link.
    *
    *  @param     params  Must not be null
    *  @param     ctxtpath  The request's context path; must not be null
    *  @return    never null
    */
   public String getExitLink(Parameters params, String ctxtpath) {
      // Takes the exit link from the request and keeps it only if it starts with the context path,
      // continues there with a slash or ends, and matches the exit link pattern.
      final String MTH = "getExitLink";

      String exitlink = params.getValue(MsgPParams.NAMES.getExitLink());
      String input = exitlink;

      // only accept links within the current context path
      if (exitlink != null && !exitlink.startsWith(ctxtpath))
         exitlink = null;
      // With context path "/app": "/app/queues" passes this step, "/application" fails because the
      // character after the prefix is 'l', and "/other/page" already failed the prefix test.
      if (exitlink != null
      && exitlink.length() > ctxtpath.length()
      && exitlink.charAt(ctxtpath.length()) != '/')
         exitlink = null;
      if (exitlink != null && !MsgPConstants.PATTERN_EXIT_LINK.matcher(exitlink).matches())
         exitlink = null;

      // A rejected link is only logged; the caller always gets a usable link, by default
      // "/app/queues" for context path "/app".
      if (input != null && !input.equals(exitlink)
      && LOGGER.isLoggable(Level.FINE))
         LOGGER.logp(Level.FINE, CLS, MTH, "invalid exitlink in request: "+input);

      // default: exit to the queue list
      if (exitlink == null)
         exitlink = ctxtpath + "/queues";

      if (LOGGER.isLoggable(Level.FINER))
         LOGGER.logp(Level.FINER, CLS, MTH, exitlink);
      return exitlink;
   } // getExitLink



   /**
    *  Route the message away after the user has clicked a message
    *  action button.
    *
    *  @param     action  The user-clicked action. Must not be null
    *  @param     pei  An object collecting further info that is generated
    *           during routing, for a print output. NULLABLE
    */
   protected final void saveForRouting(DynamicStatus status,
   MsgPState mps, MessageAction action, PrintExtraInfo pei) throws LocException {
      // Saves the message for the chosen action, creating it in its queue or updating the locked
      // existing message; failures are reported through status and page messages, and pei, when
      // given, receives the routing time and new message ID.
      final String MTH = "saveForRouting";

      ServletCallContext scc = status.scc();

      MessageMO msgmo = mps.getMessageMO();
      QueueMO qmo = msgmo.getQueueMO();
      // Without USE access to the message's queue the save fails before anything is changed.
      QueueSecFilter qsf = obtainQueueSecFilter(scc, qmo.getOrgUnitID(), qmo.getID(), Action.USE);
      if (qsf == null) {
         status.fail();
         return;
      } //if

      // The security action checked by the queue depends on the user's message action.
      Action secact = getSecurityAction(scc, mps, action);

      // The organization unit's FIN reference extraction options are passed to
      // QAUtil.updateMessage for both new and existing messages.
      OUOptions.FINRefExtract frx = topology_service.getOUOptions(qmo.getOrgUnitMO()).getFINRefExtract();

      // is it an edit of an existing message or the creation of a new one?
      List<? extends LocMessage> uimsgs;
      // The NEW_MESSAGE ID marks a message that does not exist in any queue yet.
      boolean isnew = MessageID.NEW_MESSAGE.equals( msgmo.getID());

      String uactinfo = null;
      // For a local address change, the address stored in the state's message is passed as the
      // action info, read before the state's message is replaced below.
      if (mps.getOpMode() == OperationMode.CHANGE_LADDR)
         uactinfo = mps.getMessageMO().getLocalAddressID().getAddress();
      // The action spec holds the timestamp that is later used as the routing time of the print
      // output.
      ERCurrentActionSpec cas = RoutingActionHelper.getSpec(scc.getUserIdentity(),
         qmo.getID(), action.getRoutingAction(), null, uactinfo, isnew, mps.isPrintAction(action));

      QcOrganizer qorz = queue_service.getOrganizer(qsf, getContextOU(scc));
      if (isnew) {

         // New messages are built from the state's message, set to the SEND direction, filled from
         // the state and then added to the queue.
         MessageModifier mm = qorz.newMessage(msgmo);
         mm.setDirection(MessageDirection.SEND);
         uimsgs = QAUtil.updateMessage(mm, msginfo_service, frx,
            mps, action, cas, QAUtil.UpdateMode.Plain);
         if (uimsgs != null && !uimsgs.isEmpty()) {
            for (LocMessage uimsg : uimsgs)
               Msg2Jsp.addMessage(scc.getRequest(), uimsg);
            // Messages from the update are shown but do not stop the save; the status is only
            // raised to info.
            status.info();
         } // if

         // create the message in the queue
         QcQueue que = qorz.getQueue(qmo, Action.USE);
         // The ID assigned by the queue is used for the exit info and as the entry number on the
         // print output.
         MessageID mid = que.addMessage(mm, secact);
         setExitInfoNewMsg(scc, action, mid);

         if (pei != null) {
            pei.routing_time = cas.getTimestamp();
            pei.message_id = mid;
         } //if

      } else {

         // Existing messages pick an update mode: NowParsable for messages that became parsable,
         // an MT or MX address change mode in CHANGE_LADDR, Plain otherwise.
         MessageAddressMO mamo = null;
         QAUtil.UpdateMode updmode = QAUtil.UpdateMode.Plain;
         if (mps.getParsability() == MsgPState.Parsability.NOW_PARSABLE) {
            updmode = QAUtil.UpdateMode.NowParsable;

         } else if (mps.getOpMode() == OperationMode.CHANGE_LADDR) {
            // The selected address replaces the state's message model; for MT domains it is also
            // written into the flat payload, and a failure there ends the save.
            MessageDomainSO msgdom = msgdom_service.getMessageDomainSO(msgmo.getMessageDomainID());
            boolean ismt = msgdom.isForMT();
            updmode = ismt ? QAUtil.UpdateMode.ChangeLAddrMT : QAUtil.UpdateMode.ChangeLAddrMX;
            mamo = mps.getLAddrSelection().getSelectedAddress();
            MessageMO newmmo = ModelBuilder.MO.getMessageMO(
               msgmo.getQueueMO(), msgmo.getID(), msgmo.getMessageDomainMO(),
               msgmo.getMessageTypeID(), mamo.getID()
            );
            mps.setMessageMO(newmmo);

            // MT messages carry the local address in the payload as well
            if (ismt) {
               updateLAddrInPayload(status, mps, mamo.getID());
               if (status.isFail())
                  return;
            } //if

         } // if

         // lock this message
         long msgnum = msgmo.getID().getNumeral();
         QcQueue que = qorz.getQueue(qmo, Action.USE);
         // The message must be locked in the queue; when it is not found there, the save fails
         // with the message number and queue ID.
         MessageModifier mm = que.getMessageLocked(msgmo.getID(), secact);
         if (mm == null) {
            LocMessage uimsg =
               new LocMessageImpl(MsgPresMessages.QA_MESSAGE_NOT_IN_QUEUE_2,
                  new Object[] { String.valueOf(msgnum), que.getID().toStringID() });
            Msg2Jsp.addMessage(scc.getRequest(), uimsg);
            status.fail();
            return;
         } //if

         // check that the double auth or retype operation is permitted
         // (user is different from last changing user or history)
         if (qmo.getID().getPurpose() == QueuePurpose.DOUBLEAUTH
         || qmo.getID().getPurpose() == QueuePurpose.RETYPE) {
            // Double authorization and retype queues require this user to be permitted after the
            // last changing user and the history; when denied, the lock just taken is released
            // before failing.
            boolean ok = isDoubleAuthPermitted(mm, mps.getComIbmDniHeader(), status);
            if (!ok) {
               LocMessage uimsg =
                  new LocMessageImpl(MsgPresMessages.MESSAGE_ACTION_NOT_PERMITTED_2,
                     new Object[] { String.valueOf(action), String.valueOf(msgmo.getID().getNumeral()) });
               Msg2Jsp.addMessage(scc.getRequest(), uimsg);
               status.fail();
               LogUtil.log(LOGGER, CLS, "saveForRouting", uimsg);
               if (LOGGER.isLoggable(Level.FINER))
                  LOGGER.logp(Level.FINER, CLS, MTH, " denied " + action + " on " +
                     "msg " + msgmo.getID().getNumeral() +
                     " because of last changing user or history");
               try {
                  mm.unlock();
               } catch (LocException lx) {
                  Msg2Jsp.addMessage(scc.getRequest(), lx);
               } //try
               return;
            } //if
         } //if

         // clear repaired errors on submit from the edit queue
         if (qmo.getID().getPurpose() == QueuePurpose.EDIT
         && action == MsgPresAction.SUBMIT) {
            // Submitting from an edit queue clears repaired errors in the header before the
            // message is updated.
            QAUtil.clearRepairedErrors(mps.getComIbmDniHeader());
         } //if

         // The same update helper as for new messages fills the locked modifier, here with the
         // chosen update mode.
         uimsgs = QAUtil.updateMessage(mm, msginfo_service, frx,
            mps, action, cas, updmode);
         if (uimsgs != null && !uimsgs.isEmpty()) {
            for (LocMessage uimsg : uimsgs)
               Msg2Jsp.addMessage(scc.getRequest(), uimsg);
            status.info();
         } // if

         if (pei != null) {
            pei.routing_time = cas.getTimestamp();
         } //if

         // update() is called last, after the header and content were set and the routing time
         // recorded.
         mm.update();

      } //if
   } // saveForRouting



   /**
    *  The print action doesn't route anything; it only renders the
    *  print output into the response.
    */
   protected final void renderForPrintButton(DynamicStatus status,
   MsgPState mps, MessageAction action) throws LocException {
      // In retype mode nothing is printed. Otherwise the print data is gathered from the current
      // edits (the comment if it may be edited, non-null header values if the message may be
      // edited) and rendered into a request attribute, without routing.
      final String MTH = "renderForPrintButton";

      if (mps.getOpMode().isMessageOnRetype()) {
         return;
      } //if

      // Edited content is converted to INTERNAL first so the printout shows the user's changes.
      if (mps.getOpMode().isMessageEditable()
      && !mps.getMPSession().hasNoPayload()) {
         mps.getMPSession().getMessageContent().updateFormat(MPMessageContent.Format.INTERNAL);
      } //if
      // This info carries no routing time or message ID, so the printout uses the current time and
      // shows no entry number.
      PrintExtraInfo pei = new PrintExtraInfo();
      if (mps.getOpMode().isCommentEditable()) {
         pei.user_comment = mps.getMPContext().getComment();
      } //if
      if (mps.getOpMode().isMessageEditable()) {
         List<? extends HeaderField> hflds = mps.getMPContext().getHeaderFields();
         pei.hdrfld_values = new HashMap<>();
         if (hflds != null) {
            for (HeaderField hf : hflds) {
               String hfval = mps.getMPContext().getHeaderFieldValue(hf);
               if (hfval != null)
                  pei.hdrfld_values.put(hf, hfval);
            } //for
         } //if
      } //if

      // render output
      renderPrintOutput(status.scc(), mps, action, pei, false);
   } // renderForPrintButton



   protected void renderPrintOutput(ServletCallContext scc, MsgPState mps,
   MessageAction action, PrintExtraInfo pei, boolean session) throws LocException {
      // Builds a text rendering of the message, its header and about data, escapes it for XML and
      // stores it as "mpprintout" in the session or the request.
      final String MTH = "renderPrintOutput";

      Locale loc = scc.getRequest().getLocale();
      if (loc == null) loc = Locale.getDefault();

      // Custom actions keep their custom label; default actions use the bundle label and keep the
      // custom one if the lookup fails.
      String ualabel = action.getCustomLabel();
      if (!action.isCustomAction()) {
         // default actions take their label from the "msgpres" bundle
         try {
            ResourceBundle renderBundle = ResourceBundle.getBundle("nls.msgpres", loc);
            ualabel = renderBundle.getString("msgaction.button." + action.getKey());
         } catch (Exception x) {
            // keep the custom label
         } // try
      } //if

      // A null info object acts like an empty one.
      if (pei == null) pei = new PrintExtraInfo();
      Date timestamp = pei.routing_time;
      if (timestamp == null) timestamp = new Date();

      TextRenderer renderer = BrowserPrintHelper.createRenderer(mps.getComIbmDniHeader(),
         mps.getMessageMO(), mps.getMQMsgID(), mps.getMPSession().getMessageContent().getMessageValidator(),
         ualabel, loc, timestamp, pei.user_comment, renderer_service, refData_service);
      // The about data is adjusted in place: an empty comment is dropped, a now-parsable message
      // shows its local address, and a new message shows its numeral as the entry repair ID.
      EnumMap<AboutKey, String> about = renderer.getAboutData();
      // drop an empty user comment
      if ("".equals( about.get(AboutKey.UserComment) ))
         about.remove(AboutKey.UserComment);
      if (mps.getParsability() == MsgPState.Parsability.NOW_PARSABLE)
         about.put(AboutKey.LocalAddress, mps.getMessageMO().getLocalAddressID().getAddress());

      if (pei.message_id != null)
         about.put(AboutKey.EntryRepairID, String.valueOf(pei.message_id.getNumeral()));

      // file transfer service info is rebuilt from the current header fields
      if (pei.hdrfld_values != null && !pei.hdrfld_values.isEmpty()) {
         // The service info is rebuilt from the current header values only for a "DNF_O_FT"
         // element; any other element, or a null rebuild result, keeps the renderer's own.
         Element svcinfo = renderer.getServiceInfo();
         if (svcinfo != null && "DNF_O_FT".equalsIgnoreCase(svcinfo.getTagName())) {
            svcinfo = PrintRenderUtil.createOnTheFlyServiceInfo(pei.hdrfld_values,
               renderer.getAboutData(), mps.getComIbmDniHeader().getDocument(),
               renderer_service.getDataCollector());
            if (svcinfo != null)
               renderer.setServiceInfo(svcinfo);
         }
      } //if

      // render it
      StringBuilder printout = new StringBuilder(5000);
      // A rendering IOException is reported but not thrown; whatever was written before it is
      // still used.
      try {
         renderer.render(printout);
      } catch (IOException iox) {
         LocException lx =
            new LocException(MerWebMessages.UNKNOWN_ERROR_1, new Object[] { String.valueOf(iox) }, iox);
         LogUtil.log(LOGGER, CLS, "renderPrintOutput", lx);
         // not thrown, continue with what has been rendered
         Msg2Jsp.addMessage(scc.getRequest(), lx);
      } //try
      // The text is escaped once here, so the JSP can place it into markup as it is.
      String escaped = MarkupUtil.escapeXmlText(printout.toString());
      if (LOGGER.isLoggable(Level.FINEST))
         LOGGER.logp(Level.FINEST, CLS, "renderPrintOutput", escaped);
      // provide the result to the JSP
      if (session)
         scc.getRequest().getSession(true).setAttribute("mpprintout", escaped);
      else
         scc.getRequest().setAttribute("mpprintout", escaped);
   } // renderPrintOutput



   protected final void updateLAddrInPayload(DynamicStatus status,
   MsgPState mps, MessageAddressID maid) throws LocException {
      // Writes a 12-character local address into block 1 of the flat payload and converts the
      // result back to INTERNAL; any failure adds a message and sets the status to fail.
      final String MTH = "updateLAddrInPayload";

      if (LOGGER.isLoggable(Level.FINE))
         LOGGER.logp(Level.FINE, CLS, MTH, "'"+maid.getAddress()+"'");

      // the address must have 12 characters
      if (maid.getAddress().length() != 12) {
         // An address that is not exactly 12 characters long is refused before the payload is
         // touched.
         LocMessage lm =
            new LocMessageImpl(MsgPresMessages.UPDATE_LADDR_IN_PAYLOAD_FAILED_1,
               new Object[] { maid.getAddress() });
         LogUtil.log(LOGGER, CLS, MTH, lm);
         Msg2Jsp.addMessage(status.scc().getRequest(), lm);
         status.fail();
         return;
      } //if

      MPMessageContent mpctnt = mps.getMPSession().getMessageContent();

      // The flat text must start with "{1:", be at least 29 characters long and have its first "}"
      // at index 28.
      mpctnt.updateFormat(MPMessageContent.Format.FLAT);
      String unformatted = mpctnt.getContentFlat();
      if (unformatted != null && unformatted.length() >= 29 && unformatted.startsWith("{1:")
      && unformatted.indexOf("}") == 28) { // block 1 must come first
         // characters 6-18 of block 1 hold the local address
         StringBuilder sb = new StringBuilder(unformatted);
         // replace(6, 18) swaps indices 6 to 17, exactly 12 characters, for the 12-character
         // address, so the length and the "}" at index 28 stay unchanged.
         sb.replace(6, 18, maid.getAddress());
         unformatted = sb.toString();

      } else {
         // A payload of another shape is refused; the payload itself is logged at SEVERE.
         LocMessage lm =
            new LocMessageImpl(MsgPresMessages.UPDATE_LADDR_IN_PAYLOAD_FAILED_1,
               new Object[] { maid.getAddress() });
         LogUtil.log(LOGGER, CLS, MTH, lm);
         LOGGER.logp(Level.SEVERE, CLS, MTH, unformatted);
         Msg2Jsp.addMessage(status.scc().getRequest(), lm);
         status.fail();
         return;
      } //if

      // update the result
      mpctnt.setContentFlat(unformatted);
      // The patched text is set as flat content and converted to INTERNAL, so routing stores the
      // new address.
      mpctnt.updateFormat(MPMessageContent.Format.INTERNAL);

      if (LOGGER.isLoggable(Level.FINEST))
         LOGGER.logp(Level.FINEST, CLS, MTH, unformatted);

   } // updateLAddrInPayload



   private final void handleMessageUnlock(ServletCallContext scc, MsgPState mps,
   MsgPHttpResult mhr) throws LocException {
      // Releases the queue lock on the message when the state asks for it on quit; every failure
      // is reported by setting an UnlockFailed problem instead of throwing.
      final String MTH = "handleMessageUnlock";

      boolean fine = LOGGER.isLoggable(Level.FINER);
      if (fine)
         LOGGER.entering(CLS, MTH, new Object[] {
            scc, mps, mps.getMessageMO().getID()
         } );

      // States opened without a lock need no release.
      if (!mps.isUnlockOnQuit()) {
         if (fine)
            LOGGER.exiting(CLS, MTH, "no unlock required");
         return;
      } //if

      MessageMO mmo = mps.getMessageMO();
      QueueMO qmo = mmo.getQueueMO();
      // Without USE access to the queue the lock cannot be released.
      QueueSecFilter qsf = obtainQueueSecFilter(scc, qmo.getOrgUnitID(), qmo.getID(), Action.USE);
      if (qsf == null) {
         mhr.problem = new MsgPProblem(MsgPProblem.Cause.UnlockFailed);
         if (fine)
            LOGGER.exiting(CLS, MTH, "no access to queue");
         return;
      } //if

      try {
         QcOrganizer qorz = queue_service.getOrganizer(qsf, getContextOU(scc));
         qorz.releaseLock(mmo.getID());

      } catch (LocException lx) {
         Msg2Jsp.addWithCause(scc.getRequest(), lx);
         mhr.problem = new MsgPProblem(MsgPProblem.Cause.UnlockFailed);
      } catch (RuntimeException rtx) {
         // A runtime exception that already is a LocMessage is shown as it is; any other is
         // wrapped and logged first.
         LocMessage lm = null;
         if (rtx instanceof LocMessage)
            lm = (LocMessage)rtx;
         else {
            lm = new LocException(MerWebMessages.RUNTIME_EXCEPTION_1, new Object[] { rtx }, rtx);
            LogUtil.log(LOGGER, CLS, MTH, lm);
         } // if
         Msg2Jsp.addWithCause(scc.getRequest(), lm);
         mhr.problem = new MsgPProblem(MsgPProblem.Cause.UnlockFailed);
      } //try

      if (fine)
         LOGGER.exiting(CLS, MTH, mhr.problem);
   } // handleMessageUnlock



} // MessagePresentationServlet
