/*
 * Handles the steps of creating a message on a create queue. The action phase turns the request
 * path into an MCAction event, keeps an MCState in the HTTP session, and sends the event to a
 * handler. A handler either sets a redirect or narrows a chain of selections: message domain, then
 * sender address, then message definition set, then the catalog of message types. Each list is
 * loaded from the selection before it, and changing an earlier choice clears the lists after it.
 * The render phase picks a JSP, sets page properties and exposes the state and an action helper to
 * the JSPs it includes.
 */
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
import com.ibm.dnq.queue.ListMessagesFilterCriteria;
import com.ibm.dnq.queue.QcOrganizer;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.MessageAddressSecFilter;
import com.ibm.dnq.security.MessageDomainSecFilter;
import com.ibm.dnq.security.MessageTypeSecFilter;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.topology.CreateRestrictions;
import com.ibm.dnq.topology.LocalAddress;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.mear.XIEvaluator;
import com.ibm.dnq.util.web.BasicHttpResult;
import com.ibm.dnq.util.web.Msg2Jsp;
import com.ibm.dnq.util.web.UrlGenImpl;
import com.ibm.dnq.util.web.UrlGenerator;
import com.ibm.dnq.util.web.WebUtilMessages;
import com.ibm.dnq.web.quemsg.MCAction.Event;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The per-user state is kept in the session under MCState.LOOKUP_KEY, not in this servlet, and
 * handlers may replace that session object with a new MCState.
 */
public final class MessageCreateServlet extends ERBasicServlet {


  //static init
  private static final String CLS = MessageCreateServlet.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  
  //constants
  public static final String JSP_USER_MESSAGES = "/WEB-INF/jsp/user-messages.jsp";
  public static final String JSP_FROM_SCRATCH = "/WEB-INF/jsp/MsgCrtFromScratch.jsp";
  
  /**
   * Shared page settings used as the starting point for each request's PagePropsImpl; the
   * per-request stylesheet is added to that new instance, not to this static one.
   */
  private static final PageProperties PROTO_PAGE_PROPERTIES;
  static {
    PagePropsImpl ppi =  new PagePropsImpl();
    ppi.setTitle("Create Message");
    ppi.setBodyHandler("onresize", "adjustMBody();");
    ppi.setBodyHandler("onload", "adjustMBody();");
    PROTO_PAGE_PROPERTIES = ppi;
  }
  
  /**
   * The four kinds of list prepareSelectables can load, in dependency order: a later kind needs a
   * selection from each earlier one.
   */
  protected enum Selectable {MSGDOMAIN, SENDER, MSGDEFSET, MSGTYPE}
  
  
  /**
   * Requests the security, topology, message domain and queue services that the handlers below use
   * for filters, restrictions, catalogs and template counts.
   */
  public void init() throws ServletException{
    initServices(EnumSet.of(BaseServices.SECURITY, BaseServices.TOPOLOGY, BaseServices.MSGDOM, BaseServices.QUEUE));
  }
  
  
  @Override
  protected void initDefaultHeaderJsps() {
    super.initDefaultHeaderJsps();
    // Added after the inherited defaults, so the user-messages JSP is included before the result
    // JSPs on every render.
    default_header_jsps.add(JSP_USER_MESSAGES);
  }
  
  
  @Override
  protected void executeActionPhase(ServletCallContext scc, BasicHttpResult bhr) throws LocException {
    
    // Extra request information is evaluated first, so any messages it yields are in the request's
    // message list before the action adds its own.
    if (XIEvaluator.haveExtraInfo(scc.getRequest())) {
      XIEvaluator.evalExtraInfo(getParameters(scc), Msg2Jsp.getMessageList(scc.getRequest(), true));
    }
    
    //If an action has been identified from the path, process it.
    
    HttpSession sess = scc.getRequest().getSession(true);
    // A missing state is created and stored here, so evalAction and the handlers always receive a
    // non-null MCState.
    MCState mcs = (MCState)sess.getAttribute(MCState.LOOKUP_KEY);
    if (null == mcs) {
      mcs = createState(scc);
      sess.setAttribute(MCState.LOOKUP_KEY, mcs);
    }
    // The action and its arguments are carried in the path info, which MCAction.parseAction
    // decodes.
    evalAction(scc, mcs, bhr, scc.getRequest().getPathInfo());
  }

  @Override
  protected void executeRenderPhase(HttpServletRequest sreq, HttpServletResponse srsp, BasicHttpResult bhr) throws ServletException, IOException {
    
    // Reads whatever state the action phase left, including a new MCState stored by
    // refreshQueueSelection.
    MCState mcs = (MCState)sreq.getSession(true).getAttribute(MCState.LOOKUP_KEY);
    
    //default properties
    dontCacheResponse(srsp);
    
    //properties for jsps
    chooseJsp(mcs, bhr);
    providePageProperties(sreq, mcs);
    
    // Links built by MCAction point back at this servlet, using the context path plus the servlet
    // path.
    UrlGenerator urlgen = new UrlGenImpl(sreq.getContextPath()+sreq.getServletPath());
    sreq.setAttribute("mcaction", new MCAction(mcs, urlgen));
    sreq.setAttribute("mcstate", mcs);
       
    //include early filters, jsps, late filters
    ArrayList<String> jsps = new ArrayList<String>();
    // Include order is the default headers, then the JSPs chosen for this result, then the default
    // footers.
    jsps.addAll(default_header_jsps);
    jsps.addAll(bhr.getJspList(true));
    jsps.addAll(default_footer_jsps);
    srsp.setContentType("text/html;charset=UTF-8");
    includeAll(sreq, srsp, jsps);
  }
  
  
  
  protected void chooseJsp(MCState mcs, BasicHttpResult bhr) {
    
    // The from-scratch JSP is used only when no handler has already put a JSP into the result
    // list.
    List<String> jsplist = bhr.getJspList(true);
    
    //LATER: more specific rules
    if (!jsplist.isEmpty()) return;
    
    jsplist.add(JSP_FROM_SCRATCH);
  }
  
  
  protected void providePageProperties(HttpServletRequest sreq, MCState mcs) {
    // A new PagePropsImpl is built from the prototype for each request, and the request-relative
    // stylesheet path is added to it.
    PagePropsImpl ppi = new PagePropsImpl(PROTO_PAGE_PROPERTIES);
    ppi.addStylesheets(new String[] {sreq.getContextPath()+"/css/styles.css"});
    sreq.setAttribute("pageprops", ppi);
  }
  
  
  
  protected void evalAction(ServletCallContext scc, MCState mcs, BasicHttpResult bhr, String path) throws LocException {
    
    Event event = null;
    
    // A path that fails to parse becomes a localized INVALID_URL_PATH message instead of an
    // exception; event stays null, so the method returns without changing the state.
    try{
      event = MCAction.parseAction(path);
    } catch (RuntimeException rtx) {
      if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, "evalAction", path, rtx);
      LocMessage lm = new LocMessageImpl(WebUtilMessages.INVALID_URL_PATH_1, new Object[]{String.valueOf(rtx)});
      Msg2Jsp.addMessage(scc.getRequest(), lm);
    }
    
    if (null == event) {
      //LATER: handle nested errors
      return;
    }
    
    if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE,CLS,"evalAction", String.valueOf(event));
    
    // ACCESS_QUEUE checks the queue before selecting; CHANGE_QUEUE goes back to the queue list;
    // RETURN_TO_TEMPLATES behaves like VIA_TEMPLATES; RETURN_TO_MSGTYPES runs the same selection
    // chain as the three SELECT_* cases.
    switch (event.getType()) {
      case ACCESS_QUEUE:
        handleAccessQueue(scc, mcs, bhr, event);
        break;
      
      case CHANGE_QUEUE:
        bhr.setRedirect(CrossLinks.linkQueueList(scc.getRequest().getContextPath()));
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
      
      case RETURN_TO_TEMPLATES:
        handleViaTemplates(scc, mcs, bhr, event);
        break;
      
      case RETURN_TO_MSGTYPES:
        handleSelectFromScratch(scc, mcs, bhr, event);
        break;
      
      default:
        //unknown events are ignored, should never be here
    }
  }
  
  
  
  
  /**
   * Enters creation on a queue named in the event, after checking that it is reachable and suited
   * to message creation.
   */
  protected void handleAccessQueue(ServletCallContext scc, MCState mcs, BasicHttpResult bhr, Event event) throws LocException {
    
    QueueMO quemo = determineQueue(scc, event);
    
    //redirect if the queue is not accessible or is not a main or template create queue
    boolean qmatch = true;
    // A queue is accepted only if it is usable, has purpose CREATE, and has type MAIN or TEMPLATE;
    // for example, a CREATE queue of any other type sends the user back to the queue list.
    if (quemo == null) qmatch = false;
    else if (quemo.getID().getPurpose()!=QueuePurpose.CREATE) qmatch = false; 
    else if ((quemo.getID().getType()!=QueueType.MAIN)&&(quemo.getID().getType()!=QueueType.TEMPLATE)) qmatch = false;
                   
    if (!qmatch) {
      //unable to access the determined queue for some reason, redirect
      bhr.setRedirect(CrossLinks.linkQueueList(scc.getRequest().getContextPath()));
      return;
    }
    
    // refreshQueueSelection reuses the given state only when it has no queue yet, so entering a
    // queue normally starts over with an empty selection chain.
    mcs = refreshQueueSelection(scc, mcs, quemo);
    scc.getRequest().getSession(true).setAttribute(MCState.LOOKUP_KEY, mcs);
    // The queue is determined again inside handleSelectFromScratch, but it now equals the state's
    // queue, so the state built above is kept.
    handleSelectFromScratch(scc, mcs, bhr, event);
  }
  
  
  /**
   * Redirects to the template list only when the state says templates exist and a queue is set;
   * otherwise nothing is set and the render phase shows the from-scratch page.
   */
  protected void handleViaTemplates(ServletCallContext scc, MCState mcs, BasicHttpResult bhr, Event event) throws LocException {
    
    //defensive: should not happen
    if (!mcs.isHaveTemplate() || mcs.getQueue()==null) return;
    
    String link = CrossLinks.linkTemplateList(scc.getRequest().getContextPath(), mcs.getQueue());
    bhr.setRedirect(link);
  }
  
  /**
   * No action is taken for this event; the state is left as it was and the default page is
   * rendered.
   */
  protected void handleViaMsgTypes(ServletCallContext scc, MCState mcs, BasicHttpResult bhr, Event event) throws LocException {
  }
  
  /**
   * Checks the queue and then runs the selection steps in order; each step returns false to stop
   * the chain, so later lists are not loaded from an incomplete choice.
   */
  protected void handleSelectFromScratch(ServletCallContext scc, MCState state, BasicHttpResult bhr, Event event) throws LocException {
    
    QueueMO quemo = determineQueue(scc, event);
    
    // An unusable queue, or one whose org unit cannot be found, sends the user back to the queue
    // list.
    if (quemo == null) {
      bhr.setRedirect(CrossLinks.linkQueueList(scc.getRequest().getContextPath()));
      return;
    }
    
    //refresh the selection if a different queue is mentioned in the URL
    if (state == null || !quemo.equalsMO(state.getQueue())) {
      // A queue that differs from the state's queue always gets a fresh state, because null is
      // passed as the state to reuse.
      if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE,CLS,"handleSelectFromScratch", "changing queue selection");
      state = refreshQueueSelection(scc, null, quemo);
      scc.getRequest().getSession(true).setAttribute(MCState.LOOKUP_KEY, state);
    }
    
    
    //TODO should test accessibility of queue
    //TODO: invalidate the browser cookies for any problem selections
    
    if (!selectMessageDomain(scc, state, event)) return;
    // The sender step runs only after a domain has been chosen, and the def set step only after a
    // sender, matching the prerequisites in prepareSelectables.
    if (!selectSender(scc, state, event)) return;
    if (!selectMessageDefSet(scc, state, event)) return;
    
    //Most of the data is ready, just initialize the Catalog.
    prepareSelectables(scc, state, EnumSet.of(Selectable.MSGTYPE), false);
    // The catalog load result is ignored; the message type variant from the URL is kept in the
    // session under "msgtype" for the page to use.
    if (event.getMTVariant()!=null) {
      scc.getRequest().getSession(true).setAttribute("msgtype", event.getMTVariant());
    }
  }
  
  
  /**
   * Chooses the message domain; returns true when the state holds a selected domain from the
   * current list.
   */
  protected boolean selectMessageDomain(ServletCallContext scc, MCState state, Event event) throws LocException {
    
    // Failure here means no domain list could be loaded, which happens when the state has no
    // queue.
    if (!prepareSelectables(scc, state, EnumSet.of(Selectable.MSGDOMAIN), false)) {
      if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE,CLS,"selectMsgDomain", "prepareSelectables failed for "+event);
      LocMessage lm = new LocMessageImpl(QueMsgMessages.MISSING_SELECTION_DATA_0);
      Msg2Jsp.addMessage(scc.getRequest(), lm);
      return false;
    }
    
    MessageDomainID mdid = event.getMsgDomainID();
    // With no explicit domain, the domain is taken from the message definition set named in the
    // URL, so a def-set link alone is enough.
    if (mdid==null && event.getMsgDefSetID()!=null) {
      //derive the domain from the provided msgdefset id
      MessageDefSetSO mdso = msgdom_service.getMessageDefSetSO(event.getMsgDefSetID());
      // An unknown def set id ends the step with no user message and with the earlier selections
      // left in place.
      if (mdso==null) {
        if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE,CLS,"selectMessageDomain", "invalid msgdefset: "+event.getMsgDefSetID().getName());
        return false;
      }
      mdid = mdso.getMessageDomainID();
    }
    boolean tentative = false;
    // A previous selection is only a tentative candidate: if it is not in the current list, it is
    // quietly dropped rather than reported as an error.
    if (mdid==null && state.getSelectedMessageDomain()!=null) {
      mdid = state.getSelectedMessageDomain().getID();
      tentative = true;
    }
    // Lookup order is the explicit or derived id, then the previous selection, then the only list
    // entry. For example, a one-domain list with no id in the URL and no earlier choice selects
    // that domain; an explicit id that is not in the list reports UNKNOWN_SELECTION and leaves the
    // state unchanged.
    MessageDomainSO selected = null;
    if (mdid!=null) {
      for (MessageDomainSO candidate : state.getMessageDomainList()) {
        if (((Object) mdid).equals(candidate.getID())) {
          selected = candidate;
          break;
        }
      }
      if (selected == null && !tentative) {
        if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE,CLS,"selectMessageDomain", "unknown "+mdid);
        LocMessage lm = new LocMessageImpl(QueMsgMessages.UNKNOWN_SELECTION_1, new Object[]{mdid.getName()});
        Msg2Jsp.addMessage(scc.getRequest(), lm);
        return false;
      }
    }
    if (selected == null && state.getMessageDomainList().size()==1) {
      selected = state.getMessageDomainList().get(0);
    }
    
    if (selected==null) {
      //discard previously made selections without replacement
      state.setSelectedMessageDomain(null);
      // With no domain chosen, every dependent selection and list is cleared, so the page cannot
      // show senders or types for a domain that is gone.
      state.setSelectedLocalAddress(null);
      state.setLocalAddressList(null);
      state.setSelectedMessageDefSet(null);
      state.setMessageDefSetList(null, null);
      state.setCatalog(null);
      return false;
    }
    
    // Choosing the same domain again keeps the loaded sender, def set and catalog data.
    if (!selected.equalsMO(state.getSelectedMessageDomain())) {
      state.setSelectedMessageDomain(selected);
      //discard previously made selections that may not be valid anymore
      //LATER: not all subsequent data may be invalidated
      state.setLocalAddressList(null);
      // The selected sender is kept on purpose: selectSender treats it as tentative and keeps it
      // only if its key appears in the newly loaded sender list.
      state.setMessageDefSetList(null, null);
      state.setCatalog(null);
    }
    
    //TODO save the selection in cookies
    
    return true;
  }
  
  
  /**
   * Chooses the sender address, following the same order and rules as selectMessageDomain, with
   * string keys for matching.
   */
  protected boolean selectSender(ServletCallContext scc, MCState state, Event event) throws LocException {
  
    // Fails when no sender list is loaded and the queue or selected domain is missing.
    if (!prepareSelectables(scc, state, EnumSet.of(Selectable.SENDER), false)) {
      if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE,CLS,"selectSender", "prepareSelectables failed for "+event);
      LocMessage lm = new LocMessageImpl(QueMsgMessages.MISSING_SELECTION_DATA_0);
      Msg2Jsp.addMessage(scc.getRequest(), lm);
      return false;
    }
    
    String sndkey = event.getSenderKey();
    boolean tentative = false;
    // The previous sender key is tentative, so a key missing from the current list is dropped
    // without an error message.
    if (sndkey==null && state.getSelectedLocalAddress()!=null) {
      sndkey = state.getSelectedLocalAddress().getKey();
      tentative = true;
    }
    LocalAddress selected = null;
    if (sndkey!=null) {
      for (LocalAddress candidate : state.getLocalAddressList()) {
        if (sndkey.equals(candidate.getKey())) {
          selected = candidate;
          break;
        }
      }
      if (selected == null && !tentative) {
        if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE,CLS,"selectSender", "unknown sender key: "+sndkey);
        LocMessage lm = new LocMessageImpl(QueMsgMessages.UNKNOWN_SELECTION_1, new Object[]{sndkey});
        Msg2Jsp.addMessage(scc.getRequest(), lm);
        return false;
      }
    }
    // A single available sender is chosen automatically when nothing else matched.
    if (selected == null && state.getLocalAddressList().size()==1) {
      selected = state.getLocalAddressList().get(0);
    }
    
    if (selected==null) {
      //discard previously made selections without replacement
      state.setSelectedLocalAddress(null);
      state.setSelectedMessageDefSet(null);
      state.setMessageDefSetList(null, null);
      state.setCatalog(null);
      return false;
    }
    
    // A new or changed sender clears the def set list and catalog but keeps the selected def set,
    // which the next step checks again against the new list.
    if (state.getSelectedLocalAddress()==null || !(selected.equalsMO(state.getSelectedLocalAddress()))) {
      state.setSelectedLocalAddress(selected);
      //discard previously made selections that may not be valid anymore
      state.setMessageDefSetList(null, null);
      state.setCatalog(null);
    }
    
    //TODO save the selection in cookies
    
    return true;
  }
  
  
  /**
   * Chooses the message definition set, with the same order and rules as the other selection
   * steps.
   */
  protected boolean selectMessageDefSet(ServletCallContext scc, MCState state, Event event) throws LocException {
    
    // Fails when no def set list is loaded and the queue, domain or sender is not yet selected.
    if (!prepareSelectables(scc, state, EnumSet.of(Selectable.MSGDEFSET), false)) {
      if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE,CLS, "selectMessageDefSet", "prepareSelectables failed for "+event);
      LocMessage lm = new LocMessageImpl(QueMsgMessages.MISSING_SELECTION_DATA_0);
      Msg2Jsp.addMessage(scc.getRequest(), lm);
      return false;
    }
    
    MessageDefSetID dsid = event.getMsgDefSetID();
    boolean tentative = false;
    // The previous def set is tentative and is dropped without a message if it is no longer in the
    // list of active sets.
    if (dsid==null && state.getSelectedMessageDefSet()!=null) {
      dsid = state.getSelectedMessageDefSet().getID();
      tentative = true;
    }
    MessageDefSetSO selected = null;
    if (dsid!=null) {
      for (MessageDefSetSO candidate : state.getMessageDefSetList()) {
        if (((Object) dsid).equals(candidate.getID())) {
          selected = candidate;
          break;
        }
      }
      if (selected == null && !tentative) {
        if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, "selectMessageDefSet", "unknown: "+dsid);
        // Unlike the domain step, the message argument here is the id object itself, not its name.
        LocMessage lm = new LocMessageImpl(QueMsgMessages.UNKNOWN_SELECTION_1, new Object[]{dsid});
        Msg2Jsp.addMessage(scc.getRequest(), lm);
        return false;
      }
    }
    // A single active def set is chosen automatically when nothing else matched.
    if (selected == null && state.getMessageDefSetList().size()==1) {
      selected = state.getMessageDefSetList().get(0);
    }
    
    if (selected==null) {
      //discard previously made selections without replacement
      state.setSelectedMessageDefSet(null);
      state.setCatalog(null);
      return false;
    }
    
    // Only the catalog depends on the def set, so a change clears just the catalog.
    if (!selected.equalsMO(state.getSelectedMessageDefSet())) {
      state.setSelectedMessageDefSet(selected);
      //discard previously made selections that may not be valid anymore
      state.setCatalog(null);
    }
    
    //TODO save the selection in cookies
    
    return true;
  }
  
  /**
   * Leaves the state unchanged and redirects to the queue-access URL built from the event's def
   * set id, sender key and message type variant.
   */
  protected void handleSelectMessageType(ServletCallContext scc, MCState mcs, BasicHttpResult bhr, Event event) throws LocException {
    
    QueueMO quemo = determineQueue(scc, event);
    if (quemo == null) {
      bhr.setRedirect(CrossLinks.linkQueueList(scc.getRequest().getContextPath()));
      return;
    }
    // If the queue check fails, the redirect goes to the queue list instead.
    String target = CrossLinks.linkQueueAccess(scc.getRequest().getContextPath(), quemo, 
        event.getMsgDefSetID(), event.getSenderKey(), event.getMTVariant());
    bhr.setRedirect(target);
  }
  
  
  /**
   * Redirects to the queue-access URL for the template named in the event, after the same queue
   * check.
   */
  protected void handleSelectTemplate(ServletCallContext scc, MCState mcs, BasicHttpResult bhr, Event event) throws LocException {
    
    QueueMO quemo = determineQueue(scc, event);
    if (quemo == null) {
      bhr.setRedirect(CrossLinks.linkQueueList(scc.getRequest().getContextPath()));
      return;
    }
    String target = CrossLinks.linkQueueAccess(scc.getRequest().getContextPath(), quemo, 
        event.getTemplateID());
    bhr.setRedirect(target);
  }
  
  
  
  /**
   * Returns the event's queue within its org unit, or null when the org unit cannot be found or
   * the user may not USE the queue.
   */
  protected QueueMO determineQueue(ServletCallContext scc, Event event) throws LocException {
    final String MTH="determineQueue";
    
    OrgUnitMO oumo = lookupOrgUnit(scc, event.getOrgUnitID());
    
    if (oumo == null) {
      if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, "determineQueue", "OU not accessible: "+event);
      return null;
    }
    
    // The QueueMO is built from the org unit and the event's queue id before any access check, so
    // the security filter decides on the exact queue.
    QueueMO qmo = ModelBuilder.MO.getQueueMO(oumo, event.getQueueID());
    
    QueueSecFilter qsf = security_factory.getQueueSecFilter(scc, oumo);
    // Access is checked only for the USE action; purpose and type are checked separately by
    // handleAccessQueue.
    if (!qsf.isAllowed(qmo, EnumSet.of(Action.USE))) {
      if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, "determineQueue", "queue not accessible: "+qmo);
      qmo = null;
    }
    
    if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, "determineQueue", "determined queue "+qmo);
    
    return qmo;
  }
  
  
  /**
   * Returns a new, empty MCState; both the session setup and refreshQueueSelection use this method
   * to create state.
   */
  protected MCState createState(ServletCallContext scc) throws LocException {
    MCState mcs = new MCState();
    return mcs;
  }
  
  protected MCState refreshQueueSelection(ServletCallContext scc, MCState mcs, QueueMO quemo) throws LocException {
    
    // A state that already has a queue is replaced instead of reused, so no selections from
    // another queue remain.
    if (mcs==null || mcs.getQueue()!=null) {
      mcs = createState(scc);
    }
    
    // The org unit display name is set only when a context org unit is found; otherwise the new
    // state keeps its default.
    OrgUnit ou = getContextOU(scc);
    if (ou!=null) {
      mcs.setOUDisplayName(ou.getDisplayName());
    }
    
    mcs.setQueue(quemo);
    
    // The template flag needs the queue set just above, because initHaveTemplate reads it from the
    // state.
    initHaveTemplate(scc, mcs);
    
    // replace=true forces the domain list to reload for the new queue even if a list is already
    // present; the success result is ignored.
    prepareSelectables(scc, mcs, EnumSet.of(Selectable.MSGDOMAIN), true);
    
    return mcs;
  }
  
  
  
  /**
   * Loads each requested list when replace is true or the list is still null, but only when its
   * prerequisites are present; missing prerequisites make the result false. A list already loaded
   * counts as success even if its prerequisites are now missing, and an empty list is not null, so
   * it is not reloaded. For example, what={SENDER} with no sender list and no selected domain
   * returns false.
   */
  protected boolean prepareSelectables(ServletCallContext scc, MCState mcs, EnumSet<Selectable> what, boolean replace) throws LocException {
    
    // A null set is rejected right away instead of being treated as a request for nothing.
    if (what==null) throw new NullPointerException("EnumSet of Selectable");
    
    boolean success = true;
    
    if (what.contains(Selectable.MSGDOMAIN)) {
      if (replace || mcs.getMessageDomainList()==null) {
        if (mcs.getQueue()!=null) {
          initMsgDomains(scc, mcs);
        }
        else success = false;
      }
    }
    if (what.contains(Selectable.SENDER)) {
      if (replace || mcs.getLocalAddressList()==null) {
        if (mcs.getQueue()!=null && mcs.getSelectedMessageDomain()!=null) {
          initSenders(scc, mcs);
        }
        else success = false;
      }
    }
    if (what.contains(Selectable.MSGDEFSET)) {
      if (replace || mcs.getMessageDefSetList()==null) {
        if (mcs.getQueue()!=null && mcs.getSelectedMessageDomain()!=null && mcs.getSelectedLocalAddress()!=null) {
          initMsgDefSets(scc, mcs);
        }
        else success = false;
      }
    }
    if (what.contains(Selectable.MSGTYPE)) {
      if (replace || mcs.getCatalog()==null) {
        if (mcs.getQueue()!=null && mcs.getSelectedMessageDomain()!=null && mcs.getSelectedLocalAddress()!=null && mcs.getSelectedMessageDefSet()!=null) {
          initCatalog(scc, mcs);
        }
        else success = false;
      }
    }
    
    return success;
  }
  

  
  protected void initMsgDomains(ServletCallContext scc, MCState mcs) throws LocException {
    // The list is cleared first, so if loading throws, the state holds null and the next
    // prepareSelectables call tries again instead of using a stale list.
    mcs.setMessageDomainList(null);
    
    List<? extends MessageDomainSO> mdl = msgdom_service.getMessageDomainSOs();
    // The service list is copied, so the removals below act only on this copy.
    mdl = new ArrayList<MessageDomainSO>(mdl);
    //filter availability by restrictions
    CreateRestrictions crest = topology_service.getCreateRestrictions(mcs.getQueue());
    // A null restriction set means no restriction by name; otherwise only domains whose id name is
    // listed are kept.
    if (crest!=null && crest.getMessageDomains()!=null) {
      Set<String> names = crest.getMessageDomains();
      Iterator<? extends MessageDomainSO> iter = mdl.iterator();
      while (iter.hasNext()) {
        MessageDomainSO mdso = iter.next();
        if (!names.contains(mdso.getID().getName())) iter.remove();
      }
    }
    
    if (!mdl.isEmpty()) {
      //filter availability by security; allow through only if USE is possible
      MessageDomainSecFilter mdsf = security_factory.getMessageDomainSecFilter(scc, mcs.getQueue());
      // The security filter runs only on a non-empty list and keeps domains that allow USE.
      mdsf.filterMessageDomains(mdl, EnumSet.of(Action.USE));
    }
    
    mcs.setMessageDomainList(mdl);
  }
  
  
  protected void initSenders(ServletCallContext scc, MCState mcs) throws LocException {
    
    // Cleared first for the same reason as in initMsgDomains.
    mcs.setLocalAddressList(null);
    
    MessageAddressSecFilter mssf = security_factory.getLocalAddressSecFilter(scc, mcs.getQueue());
    MessageDomainSO mdso = mcs.getSelectedMessageDomain();
    // The topology service gets the sender security filter and the USE action along with the
    // domain's address formats, so the result is already narrowed by security.
    List<? extends LocalAddress> senders = topology_service.getLocalAddresses(mcs.getQueue().getOrgUnitMO(), mdso, mdso.getAddressFormats(), mssf, EnumSet.of(Action.USE));
    
    //filter by create restrictions
    if (!senders.isEmpty()) {
      // Create restrictions on local addresses match on the sender key; when a restriction
      // applies, the list is copied before removals.
      CreateRestrictions crest = topology_service.getCreateRestrictions(mcs.getQueue());
      if (crest!=null && crest.getLocalAddresses()!=null) {
        Set<String> names = crest.getLocalAddresses();
        senders = new ArrayList<LocalAddress>(senders);
        Iterator<? extends LocalAddress> iter = senders.iterator();
        while (iter.hasNext()) {
          LocalAddress sndr = iter.next();
          if (!names.contains(sndr.getKey())) iter.remove();
        }
      }
    }
    
    //expose the senders list as the domain for lookups
    mcs.setLocalAddressList(senders);
  }

  
  protected void initMsgDefSets(ServletCallContext scc, MCState mcs) throws LocException {
    
    // Both the active list and the test-activated list are cleared first, so a failed load leaves
    // no stale data.
    mcs.setMessageDefSetList(null,null);
    
    // Def sets explicitly enabled for this org unit and domain; this may be null, which is checked
    // before each use below.
    List<? extends MessageDefSetMO> activated = topology_service.getTestMessageDefSets(mcs.getQueue().getOrgUnitMO(), mcs.getSelectedMessageDomain());
    List<? extends MessageDefSetSO> fdsl = msgdom_service.getMessageDefSetSOs(mcs.getSelectedMessageDomain().getID());

    //determine msgdefsets active now
    Date now = new Date();
    // A def set is kept if it is not empty and either active now or in the enabled list. For
    // example, with A active, B inactive but enabled, and C empty, the result is A and B; C is
    // skipped even if enabled.
    List<MessageDefSetSO> adsl = new ArrayList<MessageDefSetSO>();
    for (MessageDefSetSO ds : fdsl) {
      if (ds.isEmpty()) continue;
      if (ds.isActiveAt(now) || (activated!=null && activated.contains(ds))) {
        adsl.add(ds);
      }
    }
    
    //handle missing active message def sets
    if (adsl.isEmpty()) {
      // No active set is not fatal: a localized message is logged and shown, and the empty list is
      // still stored, so the def set step then fails.
      LocMessage lm = new LocMessageImpl(QueMsgMessages.NO_ACTIVE_MSGDEFSET_1, new Object[]{mcs.getSelectedMessageDomain().getID().getName()});
      LogUtil.log(LOGGER, CLS, "initMsgDefSets", lm);
      // LATER: if we don't have translations for WARNINGs, such logging may not
      // translate, and the error may not be seen by the end user. Revisit this.
      Msg2Jsp.addMessage(scc.getRequest(), lm);
      //LATER: may redirect to error page, or just emit a message
    }
    
    //handle invalid specified message def sets
    if (activated != null) {
      ArrayList<MessageDefSetMO> invalid = new ArrayList<MessageDefSetMO>(activated);
      // Enabled sets that did not make it into the active list are reported one by one, such as an
      // enabled set missing from the domain or one that is empty.
      invalid.removeAll(adsl);
      if (!invalid.isEmpty()) {
        for (MessageDefSetMO mdmo : invalid) {
          LocMessage lm = new LocMessageImpl(QueMsgMessages.INVALID_TEST_MSGDEFSET_3,
              new Object[]{mdmo.getID().getName(), mcs.getQueue().getOrgUnitID().getName(), mcs.getSelectedMessageDomain().getID().getName()});
          LogUtil.log(LOGGER, CLS, "initMsgDefSets", lm);
          Msg2Jsp.addMessage(scc.getRequest(), lm);
        }
      }
    }
    
    //save the results
    mcs.setMessageDefSetList(adsl,activated);
  }
  
  
  protected void initCatalog(ServletCallContext scc, MCState mcs) throws LocException {
    
    mcs.setCatalog(null);
    
    //prepare filter context
    
    CreateRestrictions crest = topology_service.getCreateRestrictions(mcs.getQueue());
    // Message type restrictions are combined into one pattern; with no restriction the pattern
    // stays null and no type is removed by name.
    Pattern mtp = null;
    if (crest!=null && crest.getMessageTypes()!=null) {
      mtp = CreateRestrictions.Util.composePattern(crest.getMessageTypes());
    }
    // Final copies of the pattern and sender are needed because the anonymous filter below
    // captures them.
    final Pattern mtpattern = mtp;
    MessageTypeSecFilter mtsf = security_factory.getMessageTypeSecFilter(scc, mcs.getQueue());
    final MessageAddressMO sender = mcs.getSelectedLocalAddress();

    //prepare filter
    
    MtcCatalogFilter filter = new MtcCatalogFilter.Adapter() {
      // Called by the catalog service with the types to keep; the def set argument is not used.
      public void filterMessageTypes(MessageDefSetSO ignore, Collection<? extends MtcMessageType> mtc) throws LocException {

        if (mtpattern!=null) {
          Iterator<? extends MtcMessageType> iter = mtc.iterator();
          while(iter.hasNext()) {
            MtcMessageType mtmo = iter.next();
            String mt = mtmo.getID().getType();
            // matches() requires the whole type string to match the pattern, not just a part of
            // it.
            if (!mtpattern.matcher(mt).matches()) iter.remove();
          }
        }
        // The security filter runs only on a non-empty collection and keeps types the selected
        // sender may USE.
        if (!mtc.isEmpty()) {
          mtsf.filterMessageTypes(mtc, sender, EnumSet.of(Action.USE));
        }
      }
    };
    
    //place the fetched catalog into the MCState
    
    MtcCatalog catalog = msgdom_service.getCatalog(mcs.getSelectedMessageDefSet(), filter);
    // The catalog for the selected def set, filtered as below, is stored; initCatalog clears it
    // first, so a failed fetch leaves null.
    mcs.setCatalog(catalog);
  }
  
  
  /**
   * Sets haveTemplate to true when the queue's template counterpart holds at least one message the
   * user may access.
   */
  protected void initHaveTemplate(ServletCallContext scc, MCState mcs) throws LocException {
    QueueMO qmo = mcs.getQueue();
    
    // The queue service's organizer is built with a security filter for the queue's own org unit.
    OrgUnitMO oumo = lookupOrgUnit(scc, qmo.getOrgUnitID());
    
    QueueSecFilter qsf = security_factory.getQueueSecFilter(scc, oumo);
    
    QcOrganizer qorz = queue_service.getOrganizer(qsf, oumo);
    
    //get action to view the template, adjust if editing a template
    //get action to use to obtain the template count
    
    Action action;
    EnumSet<Action> taction;
    // On a template queue, the count runs on its normal form with VIEW for both actions; on
    // another queue, a template queue id with the same name and purpose is built in the same org
    // unit, and USE is required on its messages.
    if (QueueType.TEMPLATE.equals(qmo.getID().getType())) {
      action = Action.VIEW;
      qmo = ModelBuilder.MO.normalMO(qmo);
      taction = EnumSet.of(Action.VIEW);
    }
    else {
      action = Action.VIEW;
      QueueID tqid = ModelBuilder.ID.getQueueID(qmo.getID().getName(), QueueType.TEMPLATE, qmo.getID().getPurpose());
      qmo = ModelBuilder.MO.getQueueMO(qmo.getOrgUnitMO(), tqid);
      taction = EnumSet.of(Action.USE);
    }
    
    //obtain the count
    
    ListMessagesFilterCriteria filter = null;
    // The count is made with a null filter, and only whether it is above zero is stored, for
    // example 3 gives true and 0 gives false.
    int count = qorz.countMessages(qmo, action, taction, filter);
    
    if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, "initTemplates", String.valueOf(count));
    
    mcs.setHaveTemplate(count>0);
  }

}
