package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.infra.jee.WSInfra;
import com.ibm.dnq.infra.jee.WSUserIdentity;
import com.ibm.dnq.maxhf.HeaderField;
import com.ibm.dnq.mpres.FormButton;
import com.ibm.dnq.mpres.MPContext;
import com.ibm.dnq.mpres.MPMessageContent;
import com.ibm.dnq.mpres.MPRendering;
import com.ibm.dnq.mpres.MPSession;
import com.ibm.dnq.mpres.PresentationFilter;
import com.ibm.dnq.mpres.PresentationMDC;
import com.ibm.dnq.mpres.ProblemNotice;
import com.ibm.dnq.mpres.RenderingImpl;
import com.ibm.dnq.mpres.ViewMode;
import com.ibm.dnq.mpres.mugen.ClassicMuGenImpl;
import com.ibm.dnq.refdata.RefDataService;
import com.ibm.dnq.util.Parameters;
import com.ibm.dnq.util.web.BasicHttpResult;
import com.ibm.dnq.util.web.BasicHttpServlet;
import com.ibm.dnq.util.web.Msg2Jsp;
import com.ibm.dnq.util.web.UrlGenImpl;
import com.ibm.dnq.util.web.UrlGenerator;
import com.ibm.dnq.util.web.WebUtilMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet to present a message.
 *
 * It looks up the following optional parameter in the JNDI name space:
 * <ul>
 *   <li><b>cell/persistent/dnq/web/pres/features/expansion:</b>
 *       switches the expansion filter on or off</li>
 * </ul>
 */
public final class MessagePresentationServlet extends BasicHttpServlet {

  /** Copyright statement. */
  private static final String COPYRIGHT =
      "" +
      "Licensed materials - Property of Example Corp., "
      + "(C) Copyright Example Corp. " + "  All Rights Reserved.";

  /** Classname for in/out messages. */
  private static final String CLS = MessagePresentationServlet.class.getName();

  /** Log handle. */
  private static final Logger LOGGER = Logger.getLogger(CLS);

  /** Method name for init(). */
  private static final String MTHini = "init";
  /** Method name for doEither(). */
  private static final String MTHdei = "doEither";
  /** Method name for evalAction(). */
  private static final String MTHeva = "evalAction";
  /** Method name for handleSubmitWhatever(). */
  private static final String MTHhsw = "handleSubmitWhatever";
  /** Method name for saveContentFlat(). */
  private static final String MTHscf = "saveContentFlat";
  /** Method name for updateContentFormat(). */
  private static final String MTHucf = "updateContentFormat";
  /** Method name for handleMessageAction(). */
  private static final String MTHhma = "handleMessageAction";
  /** Method name for handleWebformButton(). */
  private static final String MTHhwb = "handleWebformButton";
  /** Method name for saveWebForm(). */
  private static final String MTHswf = "saveWebForm";

  /** Header JSP for user messages in WEB-INF/jsp. */
  public static final String JSP_USER_MESSAGES = "/WEB-INF/jsp/user-messages.jsp";

  /** Dispatch JSP in WEB-INF/jsp (no view mode). */
  public static final String JSP_NULL = "/WEB-INF/jsp/MsgPres.jsp";
  /** View JSP in WEB-INF/jsp. */
  public static final String JSP_VIEW_FORMED = "/WEB-INF/jsp/MsgPresFormed.jsp";
  /** View JSP in WEB-INF/jsp. */
  public static final String JSP_VIEW_FLAT = "/WEB-INF/jsp/MsgPresFlat.jsp";
  /** View JSP in WEB-INF/jsp. */
  public static final String JSP_VIEW_CONTEXT = "/WEB-INF/jsp/MsgPresContext.jsp";
  /** View JSP in WEB-INF/jsp. */
  public static final String JSP_VIEW_HISTORY = "/WEB-INF/jsp/MsgPresHistory.jsp";

  /** Boolean option for the presentation service expansion, <b>default true</b>. */
  public static final String JNDI_EXPANSION_SWITCH = "cell/persistent/dnq/web/pres/features/expansion";

  /** JSP shown after Leave. */
  public static final String JSP_LEAVE = "/WEB-INF/jsp/QAAfter.jsp";

  /** Presentation Filters. */
  List<PresentationFilter> pres_filters;

  /****************************************************************/
  /*                                                              */
  /* S E R V L E T   B A S E   O V E R R I D E S                  */
  /*                                                              */
  /****************************************************************/

  /**************************************************************************/
  /** Init servlet-specific properties and the presentation filters.
   */
  public void init() throws ServletException {
    // The default is true. It stays true when the lookup fails or returns null. Boolean.valueOf
    // gives false for any string other than "true" in any case.
    boolean expansion = true;
    try {
      /*
       * determine the expansion switch with a JNDI name lookup
       */
      InitialContext ic = new InitialContext();
      String s = (String) ic.lookup(JNDI_EXPANSION_SWITCH);
      if (s != null) {
        expansion = Boolean.valueOf(s);
      }
      if (LOGGER.isLoggable(Level.CONFIG)) {
        LOGGER.logp(Level.CONFIG, CLS, MTHini, JNDI_EXPANSION_SWITCH + "=" + expansion + " (" + s  + ")");
      }
    } catch (NamingException nx) {
      if (LOGGER.isLoggable(Level.CONFIG)) {
        LOGGER.logp(Level.CONFIG, CLS, MTHini, JNDI_EXPANSION_SWITCH + "=" + expansion + " (<null>)");
      }
    }

    // The list is filled locally and assigned to the field only at the end, so pres_filters never
    // holds a partly built list.
    List<PresentationFilter> filters = new ArrayList<PresentationFilter>();

    if (expansion) {

      /*
       * add expansion filter for BIC, etc.
       */
      RefDataService refdsvc = null;
      // A registry failure is only logged, and the filter is then built with a null service.
      try {
        refdsvc = (RefDataService) WSInfra.SERVICE_REGISTRY.getService(RefDataService.class);
      } catch (Exception x) {
        if (LOGGER.isLoggable(Level.CONFIG)) {
          LOGGER.logp(Level.CONFIG, CLS, MTHini, "RefDataService not available for BIC expansion", x);
        }
      }
      filters.add(new ExpansionFilter(refdsvc));
    }

    /*
     * publish final list to servlet
     */
    pres_filters = filters;
  }

  @Override
  protected void initDefaultHeaderJsps() {
    super.initDefaultHeaderJsps();
    // This is added after the superclass defaults, so user messages appear in the header of every
    // page.
    default_header_jsps.add(JSP_USER_MESSAGES);
  }

  /**************************************************************************/
  /** Handle a GET request from a client.
   *  This method simply delegates processing to doEither.
   *  @param sreq		HTTP servlet request.
   *  @param srsp		HTTP servlet reponse.
   */
  protected void doGet(HttpServletRequest sreq, HttpServletResponse srsp) throws ServletException, IOException {
    doEither(sreq, srsp);
  }

  /**************************************************************************/
  /** Handle a POST request from a client.
   *  This method simply delegates processing to doEither.
   *  @param sreq		HTTP servlet request.
   *  @param srsp		HTTP servlet response.
   */
  protected void doPost(HttpServletRequest sreq, HttpServletResponse srsp) throws ServletException, IOException {
    doEither(sreq, srsp);
  }

  /**************************************************************************/
  /** Handle a GET or POST request from a client.
   *  @param sreq			HTTP servlet request.
   *  @param srsp			HTTP servlet reponse.
   */
  protected void doEither(HttpServletRequest sreq, HttpServletResponse srsp)
      throws ServletException, IOException
  {
    MsgPState mps = null;
    BasicHttpResult bhr = new BasicHttpResult();		// HTTP result for superclass
    // This is set before anything can fail, so the JSPs see page properties even on the error
    // paths.
    sreq.setAttribute("pageprops", MsgPState.DEFAULT_PAGE_PROPERTIES);
    srsp.setContentType("text/html;charset=UTF-8");
    ServletCallContext scc = null;
    try {
      // The character encoding must be set before the first parameter is read. Otherwise form
      // values are decoded with the container default.
      sreq.setCharacterEncoding("UTF-8");
      scc = ServletCallContext.create(sreq, srsp);// CallerIdentity for this
      scc.setUserIdentity(WSUserIdentity.getCallerIdentity());  // whole web transaction
      // A session is created if missing, but the state can still be null. In that case the submit
      // handlers do nothing and the dispatch JSP is shown.
      mps = (MsgPState) sreq.getSession(true).getAttribute(MsgPState.LOOKUP_KEY);
      sreq.setAttribute("hiddenexitlink", sreq.getSession().getAttribute("hiddenexitlink"));
      if (mps != null) {
        // This is reset on every request that finds a stored state, before any action is
        // evaluated.
        mps.setObsolete(false);
      }
      evalAction(scc, mps, bhr, sreq.getPathInfo());
      ServletCallContext.destroy(sreq);
    } catch (LocException dx) {
        // Only a LocException whose message constant contains DNQE6193E gets this branch. Unless
        // the request was a discard-changes message action, the leave page is rendered right here
        // with the message and an exit link. For discard changes only a redirect to the exit link
        // is set, and the normal output code below sends it.
        if (dx.getMessageConst().toString().indexOf("DNQE6193E") > -1){
            if (scc != null) {
                Parameters para = getParameters(scc);

                /* interpret parameters as event */
                MsgPParams.Event event = MsgPParams.interpretParams(mps, para);
                // The request parameters are read again because the exception ended evalAction
                // before the parameter event could be handed back.
                if (!MsgPParams.SubmitType.MESSAGE_ACTION.equals(event.getType()) || !event.getMessageAction().getDiscardChanges() ) {
                    scc.getRequest().setAttribute("exitlink", exitLink(sreq, para));
                    bhr.addJsp(JSP_LEAVE);
                    Msg2Jsp.addMessage(scc.getRequest(), new LocMessageImpl(dx.getMessageConst()));

                    // chooseJsp keeps JSP_LEAVE, because it returns early whenever the result
                    // already holds a JSP.
                    chooseJsp(mps, bhr);

                    /* generate the servlet response */
                    ArrayList<String> jsps = new ArrayList<String>();
                    jsps.addAll(default_header_jsps);
                    jsps.addAll(bhr.getJspList(true));
                    jsps.addAll(default_footer_jsps);
                    includeAll(sreq, srsp, jsps);
                    // Returning here skips the redirect and render block below, so the response is
                    // written only once.
                    return;
                } else {
                    bhr.setRedirect(exitLink(sreq, para));
                }

            }
        } else {
            // Any other LocException becomes a user message, and the page is then rendered
            // normally.
            Msg2Jsp.addWithCause(sreq, dx);
        }
    }

    /*
     * write out the actual HTML response
     */
    if (bhr.getRedirect() != null) {
      /*
       * forward to external target
       */
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTHdei, "redirecting to: " + bhr.getRedirect());
      }
      srsp.sendRedirect(bhr.getRedirect());

    } else {
      /*
       * first determine HTML result and assemble JSP-relevant data from POJO
       */
      chooseJsp(mps, bhr);
      srsp.addHeader("Cache-Control", "no-cache");

      // The instance id placed on the page comes from the session state, or "0" when there is
      // none. saveWebForm later checks the submitted value against it.
      MsgPState existingState = (MsgPState) scc.getRequest().getSession(true).getAttribute(MsgPState.LOOKUP_KEY);
      if (existingState != null) {
        sreq.setAttribute("instanceid", existingState.getFormInstanceID());
      } else {
        sreq.setAttribute("instanceid", "0");
      }

      if (mps != null) {
        UrlGenerator urlgen = new UrlGenImpl(sreq.getContextPath() + sreq.getServletPath());
        sreq.setAttribute("mpaction", new MsgPAction(mps, urlgen));
        sreq.setAttribute("mpstate", mps);
      }

      /* demand-update the main presentation artifacts */
      if (mps != null && mps.getMPSession() != null && mps.getMPSession().getViewMode() != null) {
        try {
          MPMessageContent mpctnt = mps.getMPSession().getMessageContent();
          ViewMode vmode = mps.getMPSession().getViewMode();
          switch (vmode) {
          case FLAT:
          case PRINT_FLAT:
            mpctnt.updateFormat(MPMessageContent.Format.FLAT);
            break;
          default:
            if (vmode.requiresPDOM()) {
              mpctnt.updateFormat(MPMessageContent.Format.FORMED);
            }
          }
        } catch (LocException lx) {
          Msg2Jsp.addWithCause(sreq, lx);
        }
      }

      if (mps != null && mps.getMPSession() != null) {
        // This runs on every rendered page that has a session, before the block below may register
        // the generated form for an interactive view.
        mps.getMPSession().registerForm(null);
      }

      /* prepare rendering for view modes that need the PDOM */
      if (mps != null && mps.getMPSession() != null
          && mps.getMPSession().getViewMode() != null
          && mps.getMPSession().getViewMode().requiresPDOM()) {
        ViewMode vmode = mps.getMPSession().getViewMode();
        MPSession mpsess = mps.getMPSession();
        // A rendering is built for each request, using the filters fixed in init.
        MPRendering mpr = new RenderingImpl(mpsess, vmode, new ClassicMuGenImpl(), pres_filters);
        try {
          mpr.prepareGeneration();
          sreq.setAttribute("mprend", mpr); // subsequent JSP for actual hypertext

          // Only interactive views register the generated form. Their instance id replaces the one
          // set above, so the next formed submit finds this form through lookupForm.
          if (vmode.isInteractive()) {
            mpr.registerForm();  // register generated MDC
            sreq.setAttribute("instanceid", mpr.getInstanceID());
            sreq.setAttribute("hiddenexitlink", sreq.getSession(true).getAttribute("hiddenexitlink"));
          }

        } catch (Exception x) {
          LocException lx = new LocException(MsgPresMessages.MP_PDOM_GENERATION_FAILED_0, x);
          Msg2Jsp.addWithCause(sreq, lx);
          LogUtil.log(LOGGER, CLS, MTHdei, lx);
        }
      }

      /* then serve JSPs */
      ArrayList<String> jsps = new ArrayList<String>();
      jsps.addAll(default_header_jsps);
      jsps.addAll(bhr.getJspList(true));
      jsps.addAll(default_footer_jsps);
      includeAll(sreq, srsp, jsps);
    }
  }

  /**************************************************************************/
  /** Determine the exit link: the submitted link is taken when it is the one
   *  kept in the session, otherwise the queue overview is used.
   *  @param sreq   HTTP servlet request.
   *  @param para   Request parameters.
   *  @return the exit link.
   */
  private static String exitLink(HttpServletRequest sreq, Parameters para) {
    // The submitted exit link is used only when it equals the value stored in the session.
    // Otherwise the fallback "quemsg/queues" is returned. For example, a submitted "a" with "b" in
    // the session, or with nothing stored, gives "quemsg/queues". So the redirect target is always
    // either the session's own value or the fixed fallback.
    if (para.containsName("hiddenexitlink")) {
      String link = para.getValue("hiddenexitlink");
      Object stored = sreq.getSession(true).getAttribute("hiddenexitlink");
      if (link != null && link.equals(stored)) {
        return link;
      }
    }
    return "quemsg/queues";
  }

  /****************************************************************/
  /*                                                              */
  /* S T A T E    M A N I P U L A T I O N                         */
  /*                                                              */
  /****************************************************************/

  /**************************************************************************/
  /**  Evaluate a dispatch action, guess what should happen.
   *
   * @param scc		Servlet call context.
   * @param mps		Message presentation state object.
   * @param bhr		Basic HTTP result.
   * @param path  Dispatch action.
   * @throws LocException for client errors that should be corrected
  *  in the message viewer
   */
  protected void evalAction(ServletCallContext scc, MsgPState mps, BasicHttpResult bhr, String path)
      throws LocException
  {
    MsgPAction.Event event = null;
    try {
      // An unparsable path adds an INVALID_URL_PATH message and leaves the event null, so no
      // action runs.
      event = MsgPAction.parseAction(path);
    } catch (RuntimeException rtx) {
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTHeva, path, rtx);
      }
      LocMessage uimsg =
          new LocMessageImpl(WebUtilMessages.INVALID_URL_PATH_1,
                             new Object[] { String.valueOf(rtx) });
      Msg2Jsp.addMessage(scc.getRequest(), uimsg);
    }
    if (event == null) {
      /*
       * the JSP should discover that we have no dispatch action.
       */
      return;
    }
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.logp(Level.FINE, CLS, MTHeva, String.valueOf(event));
    }
    switch (event.getType()) {
    case SUBMIT_FORMED: // the main form scenario
    case SUBMIT_FLAT:
    case SUBMIT_CONTEXT:
    case SUBMIT_HISTORY:
      handleSubmitWhatever(scc, mps, bhr, event);
      break;

    default:
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTHeva, "unknown action in " + event);
      }
      break;
    }
  }

  /****************************************************************/
  /*                                                              */
  /* S U B M I T   H A N D L I N G                                */
  /*                                                              */
  /****************************************************************/

  /**************************************************************************/
  /**  Handle submit in whatever view context.
   *
   * @param scc		Servlet call context.
   * @param mps		Message presentation state object.
   * @param bhr		Basic HTTP result.
   * @param reqev	Event derived from request path.
   * @throws LocException for client errors that should be corrected
   *  in the message viewer
   */
  protected void handleSubmitWhatever(ServletCallContext scc, MsgPState mps,
                                      BasicHttpResult bhr, MsgPAction.Event reqev)
      throws LocException {
    // Without a state object there is nothing to save or dispatch.
    if (mps == null) {
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTHhsw, "missing state object");
      }
      return;
    }
    MsgPParams.Event event =
        MsgPParams.interpretParams(mps, getParameters(scc));

    // Saving runs before the event is dispatched, so view changes, actions and buttons all work on
    // the values just submitted. It also checks the form instance id, and when it throws, no
    // handler below runs.
    saveWebForm(scc, mps, bhr, reqev, event);

    switch (event.getType()) {
    case VIEW_MODE:
      handleViewMode(scc, mps, bhr, reqev, event);
      break;
    case MESSAGE_ACTION:
      handleMessageAction(scc, mps, bhr, reqev, event);
      break;
    case WEBFORM:
      handleWebformButton(scc, mps, bhr, reqev, event);
      break;

    default:
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTHhsw, "unknown event in " + event);
      }
      break;
    }
  }

  /**************************************************************************/
  /** Save back Web form data according to requested view mode.
   *
   * @param scc     Servlet call context.
   * @param mps     Message presentation state object.
   * @param bhr     Basic HTTP result.
   * @param reqev   Event derived from request path.
   * @param wfev    Event derived from CGI parameters.
   *
   * @throws LocException for client errors that should be corrected in
   * the message viewer
   */
  protected void saveWebForm(ServletCallContext scc, MsgPState mps,
                             BasicHttpResult bhr, MsgPAction.Event reqev,
                             MsgPParams.Event wfev) throws LocException {

    MPSession mpsess = mps.getMPSession();

    long id = 0;
    if(mps != null) {
      id = mps.getMessageMO().getID().getNumeral();
    }
    String msgId = Long.toString(id);

    if (LOGGER.isLoggable(Level.FINEST) && mps != null && wfev != null) {
      LOGGER.logp(Level.FINEST, CLS, "saveWebForm", "msgid: " + msgId + ", event type: " + wfev.getType());
      LOGGER.logp(Level.FINEST, CLS, "saveWebForm", "msgid: " + msgId + ", lock user: " + mps.getMPContext().getLockUser());
      LOGGER.logp(Level.FINEST, CLS, "saveWebForm", "msgid: " + msgId + ", lock time: " + mps.getMPContext().getLockTime());
    }

    /* Validate Instance ID */
    switch (reqev.getType()) {
    // A formed submit must carry the instance id of a form registered in the session. An unknown
    // id fails the whole request with MP_INVALID_METADATA_0.
    case SUBMIT_FORMED:
      PresentationMDC mdc = mpsess.lookupForm(wfev.getParams().getValue("instanceid"));
      if (mdc == null) {
        LocException lx = new LocException(MsgPresMessages.MP_INVALID_METADATA_0);
        throw lx;
      }
      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.logp(Level.FINEST, CLS, "saveWebForm", "msgid: " + msgId + ", mdc instance id: " + mdc.getInstanceID());
      }
      break;
    case SUBMIT_FLAT:
    case SUBMIT_CONTEXT:
    case SUBMIT_HISTORY:
      // Other tabs compare the submitted id with the session state's form instance id, ignoring
      // case. For example, stored 42 and submitted "42" passes. A missing state or any other value
      // throws MP_INVALID_METADATA_0.
      MsgPState existingState = (MsgPState) scc.getRequest().getSession(true).getAttribute(MsgPState.LOOKUP_KEY);
      String formID = wfev.getParams().getValue("instanceid");
      if (existingState != null) {
        String existID = String.valueOf(existingState.getFormInstanceID());
        if (LOGGER.isLoggable(Level.FINEST)) {
          LOGGER.log(Level.FINEST, "msgid: " + msgId + ", form instance id: " + existID + "form id: " + formID);
        }
        if (existID.equalsIgnoreCase(formID)) {
          break;
        }
      }
      LocException lx = new LocException(MsgPresMessages.MP_INVALID_METADATA_0);
      throw lx;
    default:
      break;
    }

    /*
     * In DISCARD CHANGES use case, ignore the Save Back.
     */
    if (MsgPParams.SubmitType.MESSAGE_ACTION.equals(wfev.getType())
        && wfev.getMessageAction().getDiscardChanges() ) {
      return;
    }

    switch (reqev.getType()) {
    case SUBMIT_FORMED:
      mpsess.interpretForm(wfev.getParams().getValue("instanceid"), wfev.getParams());
      break;

    case SUBMIT_FLAT:
      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.logp(Level.FINEST, CLS, "saveWebForm", "msgid: " + msgId + ", msg content flat: " + mps.getMPSession().getMessageContent().getContentFlat());
      }
      if (mpsess.getOpMode().isMessageEditable()) {
        saveContentFlat(scc, mps, wfev);
      }
      break;
    case SUBMIT_CONTEXT:
      if (mps.getMPSession().getOpMode().isCommentEditable()) {
        saveUserComment(scc, mps, wfev);
      }
      if (mps.getMPSession().getOpMode().isMessageEditable()) {
        saveHeaderFields(scc, mps, wfev);
      }
      break;

    case SUBMIT_HISTORY:
      break;

    default:
      break;
    }

  }

  /**************************************************************************/
  /** Save back flat message content.
   *
   * @param scc   Servlet call context.
   * @param mps   Message presentation state object.
   * @param wfev  Event derived from CGI parameters.
   * @throws LocException      for internal errors
   */
  protected void saveContentFlat(ServletCallContext scc, MsgPState mps,
                                 MsgPParams.Event wfev) throws LocException {
    /*
     * the user cannot change messages in Read-Only
     */
    if (!mps.getOpMode().isMessageEditable()) {
      return;
    }
    String flat = wfev.getParams().getValue(MsgPParams.NAMES.getFlatFormat());
    if(flat != null) {
        // Line ends are changed to CRLF before trimming. For example, "A\nB\r\n" becomes
        // "A\r\nB\r\n" and then "A\r\nB".
        flat = flat.replaceAll("\r?\n", "\r\n");
        flat = flat.trim();
    }
    // An empty or whitespace-only submit leaves the stored content unchanged and does not clear
    // the message.
    if (flat == null || flat.length() < 1) {
      /* an empty submit is ignored */
      if (LOGGER.isLoggable(Level.FINER)) {
        LOGGER.logp(Level.FINER, CLS, MTHscf, "ignoring empty message in FLAT format");
      }
      return;
    }
    MPMessageContent mpctnt = mps.getMPSession().getMessageContent();
    mpctnt.setContentFlat(flat);
    // The edited flat text is turned into the internal format right away, so every other format is
    // later derived from the edit. The checker is then run on the new content.
    mpctnt.updateFormat(MPMessageContent.Format.INTERNAL);

    /* update runtime checker */
    if (mps.getChecker() != null) {
      mps.getChecker().check(mpctnt.getMessageValidator());
    }
  }

  /**************************************************************************/
  /** Save back user comment from context tab.
   *
   * @param scc		Servlet call context.
   * @param mps		Message presentation state object.
   * @param wfev	Event derived from CGI parameters.
   * @throws LocException      for internal errors
   */
  protected void saveUserComment(ServletCallContext scc, MsgPState mps,
                                 MsgPParams.Event wfev) throws LocException {
    MPContext mpctxt = mps.getMPSession().getContext();
    String comment =
        wfev.getParams().getValue(MsgPParams.NAMES.getComment());
    if(comment != null) {
        comment = comment.trim();
    }
    // An unchanged comment returns early. A missing comment parameter (null) reaches the else
    // branch and clears the comment to "".
    if (comment != null && comment.equals(mpctxt.getComment())) {
      return;
    }
    if (comment != null  && comment.length() >  0) {
      mpctxt.setComment(comment);

      /* issue warning when too many characters */
      if (mps.getCommentLimit() > 0 && comment.length() > mps.getCommentLimit()) {
        LocMessage lm =
            new LocMessageImpl(MsgPresMessages.COMMENT_TOO_LONG_CHARS_2,
                               new Object[] { String.valueOf(comment.length()),
                                              String.valueOf(mps.getCommentLimit())});
        Msg2Jsp.addMessage(scc.getRequest(), lm);
      }
    } else {
        mpctxt.setComment("");
    }
  }

  /**************************************************************************/
  /** Save back modified header fields.
   *
   * @param scc		Servlet call context.
   * @param mps		Message presentation state object.
   * @param wfev	Event derived from CGI parameters.
   * @throws LocException      for internal errors
   */
  protected void saveHeaderFields(ServletCallContext scc, MsgPState mps,
                                  MsgPParams.Event wfev) throws LocException {
    MPContext mpctxt = mps.getMPSession().getContext();
    if (mpctxt.getHeaderFields() == null) {
      return;
    }
    // Only editable fields are written. A parameter missing from the request passes null as the
    // new value.
    for (HeaderField hf : mpctxt.getHeaderFields()) {
      if (hf.isEditable()) {
        String param = MsgPParams.getParamHeaderField(hf);
        String value = wfev.getParams().getValue(param);
        if (value != null ) {
          value = value.trim();
        }
        mpctxt.setHeaderFieldValue(hf, value);
      }
    }
  }

  /****************************************************************/
  /*                                                              */
  /* I N T E R N A L   O P E R A T I O N                          */
  /*                                                              */
  /****************************************************************/

  /**************************************************************************/
  /** Handle changes in view mode.
   *
   * @param scc		Servlet call context.
   * @param mps		Message presentation state object.
   * @param bhr		Basic HTTP result.
   * @param reqev	Event derived from request path.
   * @param wfev	Event derived from CGI parameters.
   * @throws LocException      for internal errors
   */
  protected void handleViewMode(ServletCallContext scc, MsgPState mps,
                                BasicHttpResult bhr, MsgPAction.Event reqev,
                                MsgPParams.Event wfev) throws LocException {
    MPMessageContent.Format mcf = null;
    // View modes other than these four switch without any content conversion. The conversion runs
    // first, so if it throws, the view mode stays unchanged.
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
            break;
    }
    if (mcf != null) {
      updateContentFormat(scc, mps, mcf);
    }
    mps.getMPSession().setViewMode(wfev.getViewMode());
  }

  /**************************************************************************/
  /** Update message content format, keeping all other session data intact.
   *
   * @param scc   Servlet call context.
   * @param mps   Message presentation state object.
   * @param mcf   Target message content format.
   * @throws LocException      for internal errors
   */
  protected void updateContentFormat(ServletCallContext scc, MsgPState mps,
                                     MPMessageContent.Format mcf)
      throws LocException {

    MPSession mpsess = mps.getMPSession();
    // Without a payload there is nothing to convert, and this is not treated as an error.
    if (mpsess == null || mpsess.hasNoPayload()) /* no message payload retrieved */ {
      return;
    }
    List<ProblemNotice> notices =
        mpsess.getMessageContent().updateFormat(mcf);
    // Any notice is stored in the session for display, and the request then fails with
    // MP_FORMAT_UPDATE_FAILED_0.
    if (notices != null && !notices.isEmpty()) {
      mpsess.setNotices(notices);
      LocException lx = new LocException(MsgPresMessages.MP_FORMAT_UPDATE_FAILED_0);
      LogUtil.log(LOGGER, CLS, MTHucf, lx);
      throw lx;
    }
  }

  /****************************************************************/
  /*                                                              */
  /* E X T E R N A L    O P E R A T I O N                         */
  /*                                                              */
  /****************************************************************/

  /**************************************************************************/
  /** Handle message actions.
   *
   * @param scc		Servlet call context.
   * @param mps		Message presentation state object.
   * @param bhr		Basic HTTP result.
   * @param reqev	Event derived from request path.
   * @param wfev	Event derived from CGI parameters.
   * @throws LocException          for internal errors
   */
  protected void handleMessageAction(ServletCallContext scc, MsgPState mps,
                                     BasicHttpResult bhr, MsgPAction.Event reqev,
                                     MsgPParams.Event wfev) throws LocException {

    // what action?
    MessageAction mact = wfev.getMessageAction();


    /*
     * first concern: pre-validation check
     */
    if (mact.getValidationRequired() && !mps.getMPSession().hasNoPayload()) {

      boolean ok = false;
      MPMessageContent ctnt = mps.getMPSession().getMessageContent();
      try {

        List<ProblemNotice> problems = ctnt.validateMessage();
        // The flag is set whenever validation runs, whatever the result. From then on, REFRESH
        // buttons validate again.
        mps.setValidated(true);
        mps.getMPSession().setNotices(problems);
        // A null list and an empty list both count as valid.
        ok = (problems == null || problems.isEmpty());

      } catch (Exception x) { /* synthesize message */
        LogUtil.log(LOGGER, CLS, MTHhma, x);
        LocException lx =
            new LocException(MsgPresMessages.COULD_NOT_VALIDATE_MESSAGE_0, x);
        LogUtil.log(LOGGER, CLS, MTHhma, lx);
        throw lx;
      }
      // An invalid message stops the action here, so no redirect is set. Actions other than
      // VALIDATE also get a second message saying the message must be valid.
      if (!ok) { /* problems not empty */
        LocMessage lm = new LocMessageImpl(MsgPresMessages.MESSAGE_NOT_VALID_0);
        Msg2Jsp.addMessage(scc.getRequest(), lm);

        if (!MsgPMsgAction.VALIDATE.equals(mact)) {
          lm = new LocMessageImpl(MsgPresMessages.MESSAGE_MUST_BE_VALID_0);
          Msg2Jsp.addMessage(scc.getRequest(), lm);
        }
        return;
      }
    }

    /*
     * second concern: interpret the action
     */
    if (mact instanceof MsgPMsgAction) {
      switch ((MsgPMsgAction) mact) {
        case VALIDATE:
          /* is there an empty message? */
          if (!mps.getMPSession().hasNoPayload()) {
            LocMessage lm = new LocMessageImpl(MsgPresMessages.MESSAGE_IS_VALID_0);
            Msg2Jsp.addMessage(scc.getRequest(), lm);
          }
          break;
        case PRINT:
          if (LOGGER.isLoggable(Level.CONFIG)) {
            LOGGER.logp(Level.CONFIG, CLS, MTHhma, "PRINT view not implemented");
          }
          break;
        default:
          break;
      }

    } else if (mact != null) {

      /* update the internal format before leaving the view */
      if (!mact.getDiscardChanges() && !mps.getMPSession().hasNoPayload()) {
        mps.getMPSession().getMessageContent().updateFormat(MPMessageContent.Format.INTERNAL);
      }
      String target =
          mps.getTriggerUrl(mact, null);
      bhr.setRedirect(target);
    }
  }

  /****************************************************************/
  /*                                                              */
  /* W E B F O R M   B U T T O N   H A N D L I N G                */
  /*                                                              */
  /****************************************************************/

  /**************************************************************************/
  /** Handle webform button.
   *
   * @param scc			Servlet call context.
   * @param mps			Message presentation state object.
   * @param bhr			Basic HTTP result.
   * @param reqev		Event derived from request path.
   * @param wfev		Event derived from CGI parameters.
   * @throws LocException      for internal errors
   */
  protected void handleWebformButton(ServletCallContext scc, MsgPState mps,
                                     BasicHttpResult bhr, MsgPAction.Event reqev,
                                     MsgPParams.Event wfev) throws LocException {

    /*
     * make sure the content is in FORMED format
     */
    updateContentFormat(scc, mps, MPMessageContent.Format.FORMED);

    PresentationMDC mdc =
        mps.getMPSession().lookupForm(wfev.getParams().getValue("instanceid"));
    // A stale or unknown instance id is only logged, and the button is ignored.
    if (mdc == null) {
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTHhwb, "missing metadata");
      }
      return;
    }
    FormButton button = wfev.getFormButton();
    String fullref = mdc.toRef(button.getReference());


    if (fullref == null) {
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTHhwb,
                    "missing full reference for " + button.getReference());
      }
      return;
    }
    String cursor = null;



    // The cursor moves to the position returned by the occurrence operation. REFRESH keeps it on
    // the button's own reference, and other button types leave it where it is.
    switch (button.getType()) {
    case OCC_CREATE:
      cursor =
          mps.getMPSession().getMessageContent().getContentFormed().
          createOccurrence(fullref);
      break;
    case OCC_REMOVE:
      cursor =
          mps.getMPSession().getMessageContent().getContentFormed().
          removeOccurrence(fullref);
      break;
    case REFRESH:
      // Validation is repeated only once the user has validated in this state.
      if (mps.isValidated()) {
        validateAfterRefresh(scc, mps, wfev);
      }
      cursor = fullref;
      break;
    default:
      break;
    }
    if (cursor != null) {
      mps.getMPSession().setCursor(cursor);
    }
  }

  /**************************************************************************/
  /** Choose the view JSP for the current view mode.
   *
   * @param mps   Message presentation state object.
   * @param bhr   Basic HTTP result.
   */
  protected void chooseJsp(MsgPState mps, BasicHttpResult bhr) {
    /*
     * keep a JSP that was already chosen
     */
    List<String> jsplist = bhr.getJspList(true);
    // A JSP already chosen, such as JSP_LEAVE, is kept.
    if (!jsplist.isEmpty()) {
      return;
    }
    // Without a session the dispatch JSP is used. View modes not listed below also fall back to
    // it, with a config log entry.
    String jsp = JSP_NULL;
    if (mps != null && mps.getMPSession() != null && mps.getMPSession().getViewMode() != null) {
      switch (mps.getMPSession().getViewMode()) {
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
        if (LOGGER.isLoggable(Level.CONFIG)) {
          LOGGER.logp(Level.CONFIG, CLS, "chooseJsp",
                      "unexpected view mode " + mps.getMPSession().getViewMode());
        }
        break;
      }
    }
    jsplist.add(jsp);
  }

  /**************************************************************************/
  /** Validate after "Refresh".
   *
   * @param scc   Servlet call context.
   * @param mps   Message presentation state object.
   * @param wfev  Event derived from CGI parameters.
   * @throws LocException      for internal errors
   */
  protected void validateAfterRefresh(ServletCallContext scc, MsgPState mps,
                                      MsgPParams.Event wfev) throws LocException {
    wfev.getMessageAction();

    // Unlike handleMessageAction, this does not set the validated flag. It is only called after
    // that flag is already set.
    if (!mps.getMPSession().hasNoPayload()) {
      boolean ok = false;
      MPMessageContent ctnt = mps.getMPSession().getMessageContent();
      try {

        List<ProblemNotice> problems = ctnt.validateMessage();
        mps.getMPSession().setNotices(problems);
        ok = (problems == null || problems.isEmpty());

      } catch (Exception x) { /* synthesize message */
        LogUtil.log(LOGGER, CLS, MTHhma, x);
        LocException lx =
            new LocException(MsgPresMessages.COULD_NOT_VALIDATE_MESSAGE_0, x);
        LogUtil.log(LOGGER, CLS, MTHhma, lx);
        throw lx;
      }
      if (!ok) { /* problems not empty */
        LocMessage lm = new LocMessageImpl(MsgPresMessages.MESSAGE_NOT_VALID_0);
        Msg2Jsp.addMessage(scc.getRequest(), lm);
        return;
      }
    }
    if (!mps.getMPSession().hasNoPayload()) {
      LocMessage lm = new LocMessageImpl(MsgPresMessages.MESSAGE_IS_VALID_0);
      Msg2Jsp.addMessage(scc.getRequest(), lm);
    }
  }


}
