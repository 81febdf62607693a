/*
 * Serves REST-style requests that open one queue message to view, edit or change its local
 * address, create a new message from a message type or a template, and settle the follow-up steps.
 * executeActionPhase parses the path into a QAAction event and hands it to one handler. Each
 * handler checks queue security and any message still open, builds a MsgPState with its MPSession,
 * MPContext and header, and stores it in the HTTP session under MsgPState.LOOKUP_KEY. The handlers
 * report through a DynamicStatus: OK redirects onward, INFO shows the entry page with a next link,
 * and FAIL queues the exit page. executeRenderPhase then includes the header JSPs, the queued or
 * default main JSPs, and the footer JSPs.
 */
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
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.ViewConfig;
import com.ibm.dnq.util.XPathHelper;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.mear.ERMsgDefSetSelector;
import com.ibm.dnq.util.web.BasicHttpResult;
import com.ibm.dnq.util.web.Msg2Jsp;
import com.ibm.dnq.util.web.WebUtilMessages;
import com.ibm.dnq.web.mer.MerWebMessages;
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
 * Provides user Access to a Single Queue Message (QA).
 */
public class QueueAccessServlet
extends MsgPBasicServlet
{

	/**
	 * Class name that is passed as the source class in every logp call of this servlet.
	 */
	private final static String CLS = QueueAccessServlet.class.getName();
	private final static Logger LOGGER = Logger.getLogger(CLS);


	/**
	 * Format names passed to the validator's import and export; createValidatorImportMessage
	 * converts from XML to SWIFTFIN when a message definition set changes.
	 */
	public final static String MSG_FORMAT_XML = "XML";
	public final static String MSG_FORMAT_FIN = "SWIFTFIN";

	/**
	 * Added to the default header pages by initDefaultHeaderJsps, so every rendered page includes
	 * it.
	 */
	public final static String JSP_USER_MESSAGES = "/WEB-INF/jsp/pres/user-messages.jsp";
	/**
	 * Entry page, shown when the status is INFO; it reads the link stored under VAR_QA_NEXT_LINK.
	 */
	public final static String JSP_ENTER = "/WEB-INF/jsp/pres/QABefore.jsp";
	/**
	 * Exit page, queued by prepareExitJsp; it reads the link stored under VAR_QA_EXIT_LINK.
	 */
	public final static String JSP_LEAVE = "/WEB-INF/jsp/pres/QAAfter.jsp";
	/**
	 * Fallback main page that executeRenderPhase uses when no handler queued a JSP, which is the
	 * case after a redirect.
	 */
	public final static String JSP_WHATEVER = "/WEB-INF/jsp/pres/QueAcc.jsp";

	/**
	 * Request attribute names that the entry, exit and problem pages read for their continue and
	 * leave targets.
	 */
	public final static String VAR_QA_EXIT_LINK = "exitlink";
	public final static String VAR_QA_NEXT_LINK = "nextlink";


	public QueueAccessServlet() {}


	@Override
	public void init()
	throws ServletException
	{
		// Requests the base services whose fields this servlet later uses (security filters,
		// topology, message domains, queues and headers), then the message-info service for header
		// fields.
		initServices(EnumSet.of(
			ERBasicServlet.BaseServices.SECURITY,
			ERBasicServlet.BaseServices.TOPOLOGY,
			ERBasicServlet.BaseServices.MSGDOM,
			ERBasicServlet.BaseServices.QUEUE,
			ERBasicServlet.BaseServices.HEADER));
		msginfo_service = (MessageInfoService) initService(MessageInfoService.class);
		initHistoryScanMode();
	}


	/**
	 * Keeps the inherited header pages and appends the user-messages page after them.
	 */
	@Override
	protected void initDefaultHeaderJsps()
	{
		super.initDefaultHeaderJsps();
		default_header_jsps.add(JSP_USER_MESSAGES);
	}



	/**
	 * Tries to parse the REST URL and to eval the corresponding action.<p>
	 *
	 * A LocException from the evaluation is added to the request as user
	 * message and the exit page is prepared.
	 */
	@Override
	protected void executeActionPhase(
		final ServletCallContext scc,
		final BasicHttpResult bhr)
	throws LocException
	{
		// Creates the HTTP session up front, because the handlers store and read the MsgPState in
		// it.
		scc.getRequest().getSession(true);
		try { evalAction(scc, bhr, scc.getRequest().getPathInfo()); }
		catch (final LocException lx) {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.logp(
					Level.FINE, CLS, "executeActionPhase", "evalAction failed", lx);
			}
			Msg2Jsp.addMessage(scc.getRequest(), lx);
			prepareExitJsp(scc, bhr, getContextObject(scc, QueueMO.class));
		}
		// Queued JSPs take precedence: any redirect set along the way is cleared so the pages
		// render. With no pages and no redirect, the request goes to the presentation link.
		final List<String> jsps = bhr.getJspList(false);
		if (   (jsps != null)
		    && !jsps.isEmpty())
		{ bhr.setRedirect(null); }
		else if (bhr.getRedirect() == null) {
			bhr.setRedirect(getPresLink(scc));
		}
	}





	@Override
	protected void executeRenderPhase(
		final HttpServletRequest sreq,
		final HttpServletResponse srsp,
		final BasicHttpResult bhr)
	throws javax.servlet.ServletException, IOException
	{
		// The response is marked non-cacheable because it reflects the session's message state at
		// the time of the request.
		dontCacheResponse(srsp);
		providePageProperties(sreq);
		final ArrayList<String> jsps = new ArrayList<String>();
		jsps.addAll(default_header_jsps);
		final List<String> mainjsps = bhr.getJspList(false);
		// An empty or missing list of main pages means the action phase chose a redirect, so the
		// generic page serves as the body.
		if ((mainjsps == null) || mainjsps.isEmpty()) { jsps.add(JSP_WHATEVER); }
		else { jsps.addAll(mainjsps); }
		jsps.addAll(default_footer_jsps);
		srsp.setContentType("text/html;charset=UTF-8");
		includeAll(sreq, srsp, jsps);
	}



	///////////////////////////////////////////////////////////////////////////
	//  pageproperties
	///////////////////////////////////////////////////////////////////////////

	private final static PageProperties PROTO_PAGE_PROPERTIES;
	static {
		// Shared prototype. Each request copies it in providePageProperties, so per-request
		// stylesheets never change this static instance.
		final PagePropsImpl ppi = new PagePropsImpl();
		PROTO_PAGE_PROPERTIES = ppi;
	}

	protected void providePageProperties(final HttpServletRequest sreq)
	{
		// Copies the prototype and adds both stylesheets, prefixed with the context path. The
		// result is published as request attribute "pageprops" for the JSPs.
		final PagePropsImpl ppi = new PagePropsImpl(PROTO_PAGE_PROPERTIES);
		ppi.addStylesheets(new String[]
		{
			sreq.getContextPath() + "/css/dnqmer.css",
			sreq.getContextPath() + "/css/msgpres.css"
		});
		sreq.setAttribute("pageprops", ppi);
	}




	///////////////////////////////////////////////////////////////////////////
	//  action evaluation
	///////////////////////////////////////////////////////////////////////////


	/**
	 * Parses and performs the action for the REST URL path.
	 *
	 * An unparsable path adds a user message to the request and prepares
	 * the exit page; LocExceptions of the action handlers are thrown.
	 */
	protected void evalAction(
		final ServletCallContext scc,
		final BasicHttpResult bhr,
		final String path)
	throws LocException
	{
	final String MTH = "evalAction";

		QAAction.Event event = null;
		// QAAction.parseAction reports a bad path by throwing a RuntimeException. That is caught
		// here, shown as INVALID_URL_PATH_1 with the exception text, and answered with the exit
		// page for a null queue, which leads to "/queues".
		try { event = QAAction.parseAction(path); }
		catch (final RuntimeException rtx) {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.logp(
					Level.FINE, CLS, "evalAction", path, rtx);
			}
			final LocMessage uimsg =
				new LocMessageImpl(
					WebUtilMessages.INVALID_URL_PATH_1,
					new Object[] { String.valueOf(rtx) });
			Msg2Jsp.addMessage(scc.getRequest(), uimsg);
			prepareExitJsp(scc, bhr, null);
		}
		// Covers the parse failure above; event is still null, so no handler runs.
		if (event == null) { return; }


		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(
				Level.FINE, CLS, "evalAction", String.valueOf(event));
		}

		// VIEW peeks without a lock. OPEN and CHANGE_LADDR lock the message and pass a different
		// security action. CREATE, INSTANTIATE and NEXT_STEP each have their own handler. Other
		// types are only logged and produce neither a page nor a redirect, so executeActionPhase
		// redirects to the presentation link.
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
		default:
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.logp(
					Level.FINE, CLS, "evalAction", "unknown action in " + event);
			}
			break;
		}
	}




	///////////////////////////////////////////////////////////////////////////
	//  msg access
	///////////////////////////////////////////////////////////////////////////


	private static class MsgPieces
	{
		/**
		 * Working set for one access request, filled by handleAccessMessage and completed by
		 * setupRegularMessage. msgdefset can differ from the header's set when a newer one
		 * applies. mpctnt stays null for empty and unparsable messages.
		 */
		boolean lock;
		String payload;
		MessageMO mmo;
		ComIbmDniHeader cidhdr;
		MessageDefSetSO msgdefset; // may have been changed from original
		MPMessageContent mpctnt;
		MsgPState mps;
	}



	/**
	 * handles view, open, and change local address actions.
	 */
	protected void handleAccessMessage(
		final ServletCallContext scc,
		final BasicHttpResult bhr,
		final QAAction.Event event,
		boolean lock,
		final Action mlsa)
	throws LocException
	{
	final String MTH = "handleAccessMessage";

		// A null filter means the user may not use the queue; only the exit page to "/queues" is
		// prepared.
		final QueueSecFilter qsf = obtainQueueSecFilter(
			scc, event.getOrgUnitID(), event.getQueueID(), Action.USE);
		if (qsf == null) {
			prepareExitJsp(scc, bhr, null);
			return;
		}
		final DynamicStatus status = new DynamicStatus(scc);
		// A different message still open in this session makes the status FAIL and queues the
		// problem page, so the handler stops without touching the queue.
		checkForOpenMessage(status, bhr, event);
		if (status.isFail()) { return; }

		// get the queue
		UserActionInfo uai = getUserActionInfo(
			event.getType(), getContextObject(scc, QueueMO.class));
		// The organizer and queue are resolved through the user's security filter. The message is
		// then taken locked for editing actions, or peeked for viewing.
		final QcOrganizer qorz = queue_service.getOrganizer(qsf, getContextOU(scc));
		final QcQueue que = qorz.getQueue(getContextObject(scc, QueueMO.class), Action.USE);

		// get the message
		Message msg = null;
		if (lock) { msg = que.getMessageLocked(event.getMessageID(), mlsa); }
		else { msg = que.peekMessage(event.getMessageID(), mlsa); }
		// A null result means the numeral is not in this queue under the requested action. The
		// user message names both the numeral and the queue.
		if (msg == null) {
			final LocMessage uimsg =
				new LocMessageImpl(
					MsgPresMessages.QA_MESSAGE_NOT_IN_QUEUE_2,
					new Object[] {
						String.valueOf(event.getMessageID().getNumeral()),
						que.getID().getName() });
			Msg2Jsp.addMessage(scc.getRequest(), uimsg);
			prepareExitJsp(scc, bhr, getContextObject(scc, QueueMO.class));
			return;
		}

		final MsgPieces pieces = new MsgPieces();
		// Records the request's original lock flag. The local variable lock is the one the later
		// steps read, and the downgrade below lowers it.
		pieces.lock = lock;
		pieces.mmo = msg;
		String nextlink = "";
		try {

			// read the header
			pieces.cidhdr = readHeader(msg, event);

			// On MAIN queues whose purpose is DOUBLEAUTH or RETYPE, any non-view action must pass
			// isDoubleAuthPermitted. If it does not, the user actions drop to VIEW and a lock
			// already taken is released, so the message opens read-only instead of failing.
			if (   (event.getType() != QAAction.ActionType.VIEW)
			    && (que.getID().getType() == QueueType.MAIN)
			    && ((que.getID().getPurpose() == QueuePurpose.DOUBLEAUTH) || (que.getID().getPurpose() == QueuePurpose.RETYPE)))
			{
				final boolean ok = isDoubleAuthPermitted(msg, pieces.cidhdr, status);
				if (!ok) { // downgrade the requested operation
					uai = getUserActionInfo(QAAction.ActionType.VIEW, que);
					if (lock) {
						 ((MessageModifier) msg).unlock();
					lock = false;
					}
				}
			}

			// create, configure MsgPState
			pieces.mps = createMsgPState(scc, msg, uai, getExitLink(scc, que), lock);
			pieces.mps.setComIbmDniHeader(pieces.cidhdr);
			// The external id bytes are stored as lowercase hex, two characters per byte (see
			// getHex).
			pieces.mps.setMQMsgID(getHex(msg.getExternalId()));
			// Retype queues load custom field definitions; a configuration problem here ends up in
			// the LocException catch below.
			if (que.getID().getPurpose() == QueuePurpose.RETYPE) {
				loadCustomRetypeFields(pieces.mps);
			}

			// read the payload
			final String payload = msg.getPayload();
			pieces.payload = payload;
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(
					Level.FINEST, CLS, "handleAccessMessage",
					"message " + msg.getID().getNumeral()
					+ ", type " + msg.getMessageTypeID().getType());
			}

			// Three paths follow. An UNPARSABLE type gets an unparsable-editing state. An EMPTY
			// type or an empty payload parses nothing and leaves mpctnt null. Anything else is
			// imported as a regular message, after which record checks are enabled.
			if (MessageTypeID.UNPARSABLE.equals(msg.getMessageTypeID())) {
				final UMState ums = setupUnparsableMessage(
					status, pieces.mps, msg.getMessageDomainID(), payload);
				pieces.mps.setUnparsableState(ums);
			}
			else if (   MessageTypeID.EMPTY.equals(msg.getMessageTypeID())
			         || (payload == null)
			         || (payload.length() < 1))
			{
				// nothing to parse
			}
			else { // should be a regular message
				setupRegularMessage(status, pieces);
				enableRmChecks(
					status, pieces.mps,
					msg, msg.getDirection(), pieces.msgdefset, pieces.cidhdr);
			}

			// create MPSession
			final MPSession mpsess = createMPSession(scc, pieces.mps.getOpMode(), pieces.mpctnt);
			pieces.mps.setMPSession(mpsess);
			// The HISTORY view is offered only if the message filter allows Action.HISTORY on this
			// message.
			final boolean history = qsf.getMessageSecFilter(que).isAllowed(msg, EnumSet.of(Action.HISTORY));
			final boolean isMTmsg;
			// The domain is taken from the resolved definition set when there is one; otherwise it
			// is looked up from the message's domain id, which covers empty and unparsable
			// messages.
			if (pieces.msgdefset != null) {
				isMTmsg = pieces.msgdefset.getMessageDomainSO().isForMT();
			} else {
				isMTmsg = msgdom_service.getMessageDomainSO(msg.getMessageDomainID()).isForMT();
			}
			prepareViewModes(que.getID(), pieces.mps, history, isMTmsg);
			if (!mpsess.hasNoPayload()) {
				mpsess.setUppercaseMode(pieces.mps.getFlags().isAllUpperMT());
			}

			// optional: get list of possibly selectable local addresses
			if (event.getType() == QAAction.ActionType.CHANGE_LADDR) {
				final List<? extends LocalAddress> lal = (pieces.msgdefset != null)
					? topology_service.getLocalAddresses(
						getContextOU(scc), pieces.msgdefset.getMessageDomainSO().getAddressFormats())
					: topology_service.getLocalAddresses(
						getContextOU(scc), msgdom_service.getMessageDomainSO(msg.getMessageDomainID()).getAddressFormats());
				String selected = null;
				for (final LocalAddress la : lal) {
					if (la.getID().equals(msg.getLocalAddressID())) {
						selected = la.getKey();
					break;
					}
				}
				final MsgPState.LAddrSelection las =
					new MsgPState.LAddrSelection(lal, selected);
				pieces.mps.setLAddrSelection(las);
				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.logp(
						Level.FINER, CLS, "handleAccessMessage",
						"CHANGE_LADDR: selected=" + selected + " from " + lal);
				}
			}

			// create MPContext
			final MPContext mpctxt =
				new ContextImpl(msg.getLockOwner(), msg.getLockTime(), null);
			pieces.mps.setMPContext(mpctxt);

			// Header fields are known only through a definition set. Without one, the context gets
			// an empty list, so nothing is read from the header.
			if (pieces.msgdefset != null) {
				mpctxt.setHeaderFields(msginfo_service.getHeaderFields(pieces.msgdefset));
				readHeaderFields(mpctxt, pieces.cidhdr, false);
			}
			else { mpctxt.setHeaderFields(Collections.<HeaderField>emptyList()); }
			String comment = getComment(pieces.cidhdr);
			// On template queues, an empty header comment falls back to the template's
			// description.
			if (   ((comment == null) || (comment.length() < 1))
			    && QueueType.TEMPLATE.equals(que.getID().getType()))
			{ comment = msg.getDescription(); }
			mpctxt.setComment(comment);

			nextlink = getPresLink(scc);

			// A parsed message that is not yet ready becomes READY_EDITABLE when locked, or
			// READY_READONLY otherwise. EMPTY_FIELDS is kept for the problem page below.
			// Unparsable messages instead go on to the unparsable editor link, with the message
			// direction recorded.
			if (pieces.mps.getUnparsableState() == null) {
				if (   !pieces.mps.getStatus().isReady()
					&& (pieces.mps.getStatus() != MsgPState.Status.EMPTY_FIELDS))
				{ pieces.mps.setStatus(
					lock
						? MsgPState.Status.READY_EDITABLE
						: MsgPState.Status.READY_READONLY);
				}
			}
			else {
				pieces.mps.getUnparsableState().setDirection(msg.getDirection());
				nextlink = CrossLinks.linkUnparsable(scc.getRequest().getContextPath());
			}

			// Storing the state in the session is what later requests (the presentation pages,
			// checkForOpenMessage, handleNextStep) look up.
			scc.getRequest().getSession(true).setAttribute(MsgPState.LOOKUP_KEY, pieces.mps);
		}
		catch (final LocException lx) {
			Msg2Jsp.addWithCause(scc.getRequest(), lx);
			status.fail();
			if (lock) { ((MessageModifier) msg).unlock(); }
		}
		// EMPTY_FIELDS shows the problem page instead of redirecting. It offers three links of the
		// form <context><servlet>/<NEXT_STEP element>/<message numeral>/<step element>. The prefix
		// length is kept so each step only rewrites the tail. EnumSet iterates in declaration
		// order.
		if ((pieces.mps != null) && (pieces.mps.getStatus() == MsgPState.Status.EMPTY_FIELDS)) {
			// special treatment
			bhr.addJsp("/WEB-INF/jsp/pres/MPProblem.jsp");
			final HttpServletRequest sreq = scc.getRequest();
			sreq.setAttribute(
				"problem", new MsgPProblem(MsgPProblem.Cause.EmptyFields));
			final StringBuilder sb = new StringBuilder(120);
			sb.append(sreq.getContextPath())
				.append(sreq.getServletPath())
			.append('/')
				.append(QAAction.ActionType.NEXT_STEP.getPathElement())
			.append('/')
				.append(event.getMessageID().getNumeral())
			.append('/');
			final int prefixlen = sb.length();
			for (final QAAction.NextStep ns : EnumSet.of(
				QAAction.NextStep.EDIT_FORMATTED,
				QAAction.NextStep.EDIT_UNFORMATTED,
				QAAction.NextStep.QUIT))
			{
				sb.setLength(prefixlen);
				sb.append(ns.getPathElement());
				sreq.setAttribute(
					"NextStep_" + ns.getPathElement(), sb.toString());
			}
		}
		else { switch(status.get()) {
		case OK: bhr.setRedirect(nextlink); break;
		case INFO:
			scc.getRequest().setAttribute(VAR_QA_NEXT_LINK, nextlink);
			bhr.addJsp(JSP_ENTER);
			break;
		case FAIL: prepareExitJsp(scc, bhr, getContextObject(scc, QueueMO.class));
			break;
		default:
			break;
		} }
	}

	protected void setupRegularMessage(
		final DynamicStatus status,
		final MsgPieces pieces)
	throws LocException
	{
	final String MTH = "setupRegularMessage";
		final ServletCallContext scc = status.scc();
		final OperationMode opmode = pieces.mps.getOpMode();

		// resolve message defset and update header if a newer one applies
		final MessageDefSetSO oldmsgdefset = getMsgDefSet(pieces.cidhdr);
		pieces.msgdefset = oldmsgdefset;
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.logp(
				Level.FINEST, CLS, "setupRegularMessage",
				"message " + pieces.mmo.getID().getNumeral()
				+ ", msgdefset " + pieces.msgdefset.getName());
		}

		MessageDefSetSO newmsgdefset = null;

		if (   OperationMode.EDIT.equals(opmode)
		    && QueueType.TEMPLATE.equals(pieces.mmo.getQueueID().getType())
		    && oldmsgdefset.getMessageDomainSO().isForMT())
		{
			newmsgdefset = currentMsgDefSet(
				getContextOU(scc), pieces.mmo.getMessageDomainID(), pieces.mmo.getMessageTypeID().getType());
			if (oldmsgdefset.equalsMO(newmsgdefset)) { newmsgdefset = null; }
		}
			

		// When a newer set applies, the header's message standards are rewritten to it, and an
		// INFO message names the new and old set names.
		if (newmsgdefset != null) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(
					Level.FINEST, CLS, "setupRegularMessage",
					"message " + pieces.mmo.getID().getNumeral()
					+ ", new msgdefset " + newmsgdefset.getName());
			}
			pieces.msgdefset = newmsgdefset;
			msginfo_service.updateHeaderMessageStandards(
				newmsgdefset, pieces.mmo.getMessageTypeID(), pieces.cidhdr);
			final LocMessage uimsg =
				new LocMessageImpl(
					MsgPresMessages.QA_MSGDEFSET_UPDATE_2,
					new Object[] { newmsgdefset.getName(), oldmsgdefset.getName() });
			Msg2Jsp.addMessage(scc.getRequest(), uimsg);
			status.info();
		}

		// import the message
		try {
			// Import is done with the old set, plus the new one if any. The empty-field check is
			// active only when the message is locked and the mode allows editing. On success, the
			// validator backs both the content and the FingerprintChecker.
			final MessageValidator msgval = createValidatorImportMessage(
				oldmsgdefset, newmsgdefset, pieces.payload, pieces.lock && opmode.isMessageEditable());
			pieces.mpctnt = new MessageCtntImpl(msgval);
			pieces.mps.setChecker(new FingerprintChecker(msgval));
		}
		catch (final LocException px) {
			final boolean trcfine = LOGGER.isLoggable(Level.FINE);
			if (trcfine) {
				final StringBuilder sb = new StringBuilder(200);
				sb	.append("import failed for message or template ")
					.append(pieces.mmo.getID().getNumeral())
				.append(", msgdefset ")
					.append(oldmsgdefset.getID());
				if (newmsgdefset != null) {
					sb	.append(", new msgdefset ")
						.append(newmsgdefset.getID());
				}
				LOGGER.logp(Level.FINE, CLS, "setupRegularMessage", sb.toString(), px);
			}
			Msg2Jsp.addMessage(scc.getRequest(), px);
			status.info();

			// special inner case: empty fields
			if (   pieces.lock && opmode.isMessageEditable() && (newmsgdefset == null)
			    && (ValidationMessages.ERROR_ELEMENT_WITHOUT_DATA_1
			    .equals(px.getMessageConst())))
			{
				try {
					final MessageValidator msgval = createValidatorImportMessage(
						oldmsgdefset, newmsgdefset, pieces.payload, false);
					pieces.mpctnt = new MessageCtntImpl(msgval);
					pieces.mps.setChecker(new FingerprintChecker(msgval));
					pieces.mps.setStatus(MsgPState.Status.EMPTY_FIELDS);
				}
				catch (final LocException ignore) { }
			}

			// Status is still OPENING only when the empty-fields retry did not set EMPTY_FIELDS.
			// Editable modes then get an unparsable editor seeded with the raw payload, type and
			// definition set; MT domains also get the local address. Other modes are switched to
			// VIEW actions and READY_VIEW_UNPARSABLE.
			if (pieces.mps.getStatus() == MsgPState.Status.OPENING) {
				// otherwise entered special inner case above
				if (opmode.isMessageEditable()) {
					if (trcfine) {
						LOGGER.logp(
							Level.FINE, CLS, "setupRegularMessage",
							"edit as unparsable, opmode " + opmode);
					}
					pieces.mps.setStatus(MsgPState.Status.NOT_YET_PARSABLE);
					pieces.mps.setParsability(MsgPState.Parsability.NOT_PARSABLE);
					// reuse unparsable code
					final UMState ums = new UMState(
						UMState.UMMode.CONTENTS, pieces.msgdefset.getID());
					ums.setMessageContent(pieces.payload);
					ums.setMessageType(pieces.mmo.getMessageTypeID().getType());
					if (pieces.msgdefset.getMessageDomainSO().isForMT()) {
						ums.setLocalAddress(pieces.mmo.getLocalAddressID().getAddress());
					}
					pieces.mps.setUnparsableState(ums);
				}
				else { // cannot intervene anyway, just view as unparsable
					if (trcfine) {
						LOGGER.logp(
							Level.FINE, CLS, "setupRegularMessage",
							"unparsable in non-editable opmode " + opmode);
					}
					final UserActionInfo uai = getUserActionInfo(
						QAAction.ActionType.VIEW, pieces.mmo.getQueueMO());
					pieces.mps.setMessageActions(uai.getMessageActions());
					pieces.mps.setStatus(MsgPState.Status.READY_VIEW_UNPARSABLE);
					pieces.mps.setParsability(MsgPState.Parsability.NOT_PARSABLE);
				}
			}
		}
	}




	/**
	 * Prepares for editing an unparsable message.
	 */
	protected UMState setupUnparsableMessage(
		final DynamicStatus status,
		final MsgPState mps,
		final MessageDomainID mdid,
		final String payload)
	throws LocException
	{
	final String MTH = "setupUnparsableMessage";
		UMState unparstate = null;
		final ServletCallContext scc = status.scc();

		// Both branches mark the message as not parsable. Only editable modes get an UMState;
		// otherwise null is returned and the state is set for read-only unparsable viewing with
		// VIEW actions.
		mps.setStatus(MsgPState.Status.NOT_YET_PARSABLE);
		mps.setParsability(MsgPState.Parsability.NOT_PARSABLE);
		if (mps.getOpMode().isMessageEditable()) {
			String unparsable = payload;
			// A null payload is edited as an empty string. If unwrapping fails, the raw text is
			// kept for editing, a user message is added, and the status becomes INFO.
			if (unparsable == null) { unparsable = ""; }
			try { unparsable = UnParser.unwrapUnparsable(unparsable); }
			catch (final LocException lx) {
				Msg2Jsp.addMessage(scc.getRequest(), lx);
				status.info();
			}
			unparstate = new UMState(UMState.UMMode.ANYTHING);
			unparstate.setMessageContent(unparsable);
		}
		else {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.logp(
					Level.FINE, CLS, "setupUnparsableMessage",
					"unparsable message "
					+ mps.getMessageMO().getID().getNumeral()
					+ " in non-edit mode");
			}
			final UserActionInfo uai = getUserActionInfo(
				QAAction.ActionType.VIEW, mps.getMessageMO().getQueueMO());
			mps.setMessageActions(uai.getMessageActions());
			mps.setStatus(MsgPState.Status.READY_VIEW_UNPARSABLE);
			mps.setParsability(MsgPState.Parsability.NOT_PARSABLE);
		}
		return unparstate;
	}




	///////////////////////////////////////////////////////////////////////////
	//  message creation  -  action == NEW
	///////////////////////////////////////////////////////////////////////////


	/**
	 * handles create new message action.
	 */
	protected void handleNewMessage(
		final ServletCallContext scc,
		final BasicHttpResult bhr,
		final QAAction.Event event)
	throws LocException
	{
		// Same security and open-message checks as for access; the queue itself is never read,
		// because the message does not exist yet.
		final QueueSecFilter qsf = obtainQueueSecFilter(
			scc, event.getOrgUnitID(), event.getQueueID(), Action.USE);
		if (qsf == null) {
			prepareExitJsp(scc, bhr, null);
			return;
		}
		final DynamicStatus status = new DynamicStatus(scc);
		checkForOpenMessage(status, bhr, event);
		if (status.isFail()) { return; }

		// get the queue mo
		final QueueMO quemo = getContextObject(scc, QueueMO.class);

		// get the user action info
		final UserActionInfo uai = getUserActionInfo(
			event.getType(), quemo);

		// get the local address
		final LocalAddress laddr = topology_service.getLocalAddress(
			getContextOU(scc), event.getSenderKey());
		// The sender key, definition set and message type variant are each validated in turn. Any
		// unknown value adds a named user message and exits to the context queue.
		if (laddr == null) {
			final LocMessage uimsg =
				new LocMessageImpl(
					MsgPresMessages.QA_UNKNOWN_SENDER_KEY_2,
					new Object[] { event.getSenderKey(), event.getOrgUnitID().getName() });
			Msg2Jsp.addMessage(scc.getRequest(), uimsg);
			prepareExitJsp(scc, bhr, quemo);
			return;
		}

		// get the message definition set so
		final MessageDefSetSO msgdefset =
			msgdom_service.getMessageDefSetSO(event.getMsgDefSetID());
		if (msgdefset == null) {
			final LocMessage uimsg =
				new LocMessageImpl(
					MsgPresMessages.QA_UNKNOWN_MSGDEFSET_1,
					new Object[] { event.getMsgDefSetID().getName() });
			Msg2Jsp.addMessage(scc.getRequest(), uimsg);
			prepareExitJsp(scc, bhr, quemo);
			return;
		}

		// get the message type catalog entry
		final MtcMessageType mtco = msgdom_service.getCatalogEntry(
			msgdefset, event.getMTVariant());
		if (mtco == null) {
			final LocMessage uimsg =
				new LocMessageImpl(
					MsgPresMessages.QA_UNKNOWN_MSGTYPE_KEY_2,
					new Object[] { event.getMTVariant(), event.getMsgDefSetID().getName() });
			Msg2Jsp.addMessage(scc.getRequest(), uimsg);
			prepareExitJsp(scc, bhr, quemo);
			return;
		}

		// create a dummy message mo
		final MessageMO mmo = ModelBuilder.MO.getMessageMO(
			quemo,
			MessageID.NEW_MESSAGE,
			msgdefset.getMessageDomainMO(),
			mtco.getID(),
			laddr.getID());

		// create state object
		final MsgPState mps = createMsgPState(scc, mmo, uai, getExitLink(scc, event), false);

		// create context
		final MPContext mpctxt = new ContextImpl(null, null, msginfo_service.getHeaderFields(msgdefset));

		// create and set and prepopulate the header as appropriate
		final ComIbmDniHeader comibmdni = newHeader(
			msgdefset, mps.getMessageMO().getMessageTypeID(), mpctxt, laddr.getID().getAddress());
		readHeaderFields(mpctxt, comibmdni, false);

		// finish mp state
		mps.setMPContext(mpctxt);
		mps.setComIbmDniHeader(comibmdni);
		// New messages are always checked as SEND direction, with no existing header.
		enableRmChecks(status, mps, mmo, MessageDirection.SEND, msgdefset, null);

		// create a peer validator of appropriate type
		final MessageValidator msgval = msgdom_service.createMessageValidator(
			msgdefset.getID(), ValidatorMode.INTERACTIVE,
			mtco.getVariant(), laddr.getID().getAddress());
		final MPMessageContent mpctnt = new MessageCtntImpl(msgval);
		mps.setChecker(new FingerprintChecker(msgval));

		// create session
		final MPSession mpsess = createMPSession(
			scc, uai.getOpMode(), mpctnt);
		mps.setMPSession(mpsess);
		// History is never offered, since the message has no past; uppercase mode is set
		// unconditionally because the session holds content.
		prepareViewModes(quemo.getID(), mps, false, msgdefset.getMessageDomainSO().isForMT());
		mpsess.setUppercaseMode(mps.getFlags().isAllUpperMT());

		// set status and prepare view
		mps.setStatus(MsgPState.Status.READY_EDITABLE);
		scc.getRequest().getSession(true).setAttribute(MsgPState.LOOKUP_KEY, mps);

		// Same routing as for access: redirect on OK, entry page on INFO, exit page on FAIL.
		switch (status.get()) {
		case OK: bhr.setRedirect(getPresLink(scc)); break;
		case INFO:
			scc.getRequest().setAttribute(VAR_QA_NEXT_LINK, getPresLink(scc));
			bhr.addJsp(JSP_ENTER);
			break;
		case FAIL: prepareExitJsp(scc, bhr, quemo);
		default:
			break;
		}
	}






	///////////////////////////////////////////////////////////////////////////
	//  create new message from an existing template
	///////////////////////////////////////////////////////////////////////////


	/**
	 * handles instantiate template action.
	 */
	protected void handleInstantiateTemplate(
		final ServletCallContext scc,
		final BasicHttpResult bhr,
		final QAAction.Event event)
	throws LocException
	{
	final String MTH = "handleInstantiateTemplate";

		// Same entry checks as the other handlers. The template is read from a template queue,
		// while the new message belongs to the context queue.
		final QueueSecFilter qsf = obtainQueueSecFilter(
			scc, event.getOrgUnitID(), event.getQueueID(), Action.USE);
		if (qsf == null) {
			prepareExitJsp(scc, bhr, null);
			return;
		}
		final DynamicStatus status = new DynamicStatus(scc);
		checkForOpenMessage(status, bhr, event);
		if (status.isFail()) { return; }

		// get the queue mo
		final QueueMO quemo = getContextObject(scc, QueueMO.class);

		// get the user action info
		final UserActionInfo uai = getUserActionInfo(
			event.getType(), quemo);

		// use the template queue if necessary
		QueueMO tquemo = quemo;
		Action tseca = Action.VIEW;
		// From a non-template queue, the template queue of the same name and purpose is derived,
		// and the template is peeked with Action.USE. From a template queue itself, Action.VIEW is
		// used.
		if (!QueueType.TEMPLATE.equals(quemo.getID().getType())) {
			final QueueID tqueid =
				ModelBuilder.ID.getQueueID(
					tquemo.getID().getName(),
					QueueType.TEMPLATE, tquemo.getID().getPurpose());
			tquemo = ModelBuilder.MO.getQueueMO(quemo.getOrgUnitMO(), tqueid);
			tseca = Action.USE;
		}

		// get the TM queue
		final QcOrganizer qorz = queue_service.getOrganizer(qsf, getContextOU(scc));
		final QcQueue que = qorz.getQueue(tquemo, Action.VIEW);

		// get the message
		final Message template = que.peekMessage(event.getMessageID(), tseca);
		if (template == null) {
			final LocMessage uimsg =
				new LocMessageImpl(
					MsgPresMessages.QA_MESSAGE_NOT_IN_QUEUE_2,
					new Object[] {
						String.valueOf(event.getMessageID().getNumeral()),
						que.getID().getName() });
			Msg2Jsp.addMessage(scc.getRequest(), uimsg);
			prepareExitJsp(scc, bhr, quemo);
			return;
		}

		// create dummy message mo
		final MessageMO mmo = ModelBuilder.MO.getMessageMO(
			quemo,
			MessageID.NEW_MESSAGE,
			template.getMessageDomainMO(),
			template.getMessageTypeID(),
			template.getLocalAddressID());

		// create state object
		final MsgPState mps = createMsgPState(scc, mmo, uai, getExitLink(scc, event), false);

		// read the payload
		MessageDefSetSO msgdefset;
		// The template's header supplies its definition set. MT domains always move to the current
		// set here, in every operation mode, unlike setupRegularMessage.
		final ComIbmDniHeader tmplhdr = readHeader(template, event);
		msgdefset = getMsgDefSet(tmplhdr);
		MessageDefSetSO newmsgdefset = null;

		if (msgdefset.getMessageDomainSO().isForMT()) {
			newmsgdefset = currentMsgDefSet(
				getContextOU(scc), template.getMessageDomainID(), template.getMessageTypeID().getType());
			if (msgdefset.equalsMO(newmsgdefset)) { newmsgdefset = null; }
		}

		MPMessageContent mpctnt = null;
		UMState unparstate = null;
		final String payload = template.getPayload();
		// A template without payload cannot be instantiated. The problem is logged and shown, and
		// the exit page is queued.
		if ((payload == null) || (payload.length() < 1)) {
			final LocMessage lm =
				new LocMessageImpl(
					MsgPresMessages.QA_TEMPLATE_WITHOUT_PAYLOAD_1,
					new Object[] { String.valueOf(event.getMessageID().getNumeral()) });
			LogUtil.log(LOGGER, CLS, "handleInstantiateTemplate", lm);
			Msg2Jsp.addMessage(scc.getRequest(), lm);
			prepareExitJsp(scc, bhr, quemo);
			return;
		}

		// switch to the current message defset if it differs
		final MessageDefSetSO oldmsgdefset = msgdefset;
		if (newmsgdefset != null) {
			msgdefset = newmsgdefset;
			final LocMessage uimsg =
				new LocMessageImpl(
					MsgPresMessages.QA_MSGDEFSET_UPDATE_2,
					new Object[] { newmsgdefset.getName(), oldmsgdefset.getName() });
			Msg2Jsp.addMessage(scc.getRequest(), uimsg);
			status.info();
		}

		// import the message
		try {
			// The empty-field check is always off here, so missing data never blocks
			// instantiation.
			final MessageValidator msgval = createValidatorImportMessage(
				oldmsgdefset, newmsgdefset, payload, false);
			mpctnt = new MessageCtntImpl(msgval);
		}
		catch (final LocException px) {
			if (LOGGER.isLoggable(Level.FINE)) {
				final StringBuilder sb = new StringBuilder(200);
				sb	.append("import failed for template ")
					.append(event.getMessageID().getNumeral())
				.append(", msgdefset ")
					.append(oldmsgdefset.getID());
				if (newmsgdefset != null) {
					sb	.append(", new msgdefset ")
						.append(newmsgdefset.getID());
				}
				LOGGER.logp(
					Level.FINE, CLS, "handleInstantiateTemplate",
					sb.toString(), px);
			}
			Msg2Jsp.addMessage(scc.getRequest(), px);
			status.info();
			mps.setStatus(MsgPState.Status.NOT_YET_PARSABLE);
			mps.setParsability(MsgPState.Parsability.NOT_PARSABLE);
			unparstate = new UMState(UMState.UMMode.CONTENTS, msgdefset.getID());
			unparstate.setDirection(MessageDirection.SEND);
			unparstate.setMessageContent(payload);
			unparstate.setMessageType(template.getMessageTypeID().getType());
			if (msgdefset.getMessageDomainSO().isForMT()) {
				unparstate.setLocalAddress(template.getLocalAddressID().getAddress());
			}
			mps.setUnparsableState(unparstate);
		}

		// Record checks use the template message itself, SEND direction and the set now in force.
		enableRmChecks(
			status, mps, template, MessageDirection.SEND, msgdefset, null);

		// create session
		final MPSession mpsess =
			createMPSession(scc, uai.getOpMode(), mpctnt);
		mps.setMPSession(mpsess);

		prepareViewModes(quemo.getID(), mps, false, msgdefset.getMessageDomainSO().isForMT());
		if (!mpsess.hasNoPayload()) {
			mpsess.setUppercaseMode(mps.getFlags().isAllUpperMT());
		}

		// create context
		final MPContext mpctxt = new ContextImpl(null, null, msginfo_service.getHeaderFields(msgdefset));
		// create and set dummy header
		final ComIbmDniHeader comibmdni = newHeader(
			msgdefset, template.getMessageTypeID(), mpctxt, template.getLocalAddressID().getAddress());
		readHeaderFields(mpctxt, comibmdni, false);
		readHeaderFields(mpctxt, tmplhdr, true);

		// Example: template 17 with description "Monthly" gives the comment "created from template
		// 17\r\n:Monthly" without a description part when empty, i.e. "created from template
		// 17:\r\nMonthly" when the description is present.
		final StringBuilder sb = new StringBuilder(200);
		sb	.append("created from template ")
			.append(template.getID().getNumeral());
		final String descr = template.getDescription();
		if ((descr != null) && (descr.length() > 0)) {
			sb	.append(":\r\n")
				.append(descr);
		}
		mpctxt.setComment(sb.toString());

		// finish mp state
		mps.setComIbmDniHeader(comibmdni);
		mps.setMPContext(mpctxt);

		// prepare view
		String nextlink = null;
		// Only a parsed template gets a checker and READY_EDITABLE with the presentation link.
		// Unparsable content goes to the unparsable editor link instead.
		if (unparstate == null) {
			mps.setChecker(new FingerprintChecker(mpctnt.getMessageValidator()));
			mps.setStatus(MsgPState.Status.READY_EDITABLE);
			nextlink = getPresLink(scc);
		}
		else { nextlink = CrossLinks.linkUnparsable(scc.getRequest().getContextPath()); }
		scc.getRequest().getSession(true).setAttribute(MsgPState.LOOKUP_KEY, mps);

		switch(status.get()) {
		case OK: bhr.setRedirect(nextlink); break;
		case INFO:
			scc.getRequest().setAttribute(VAR_QA_NEXT_LINK, nextlink);
			bhr.addJsp(JSP_ENTER);
			break;
		case FAIL: prepareExitJsp(scc, bhr, quemo);
		default:
			break;
		}
	}







	///////////////////////////////////////////////////////////////////////////
	//  special actions QUIT, FORMATTED, UNFORMATTED mode editing, QUIT
	///////////////////////////////////////////////////////////////////////////


	protected void handleNextStep(
		final ServletCallContext scc,
		final BasicHttpResult bhr,
		final QAAction.Event event)
	throws LocException
	{
	final String MTH = "handleNextStep";

		final MsgPState mps =
			((MsgPState) scc.getRequest().getSession(true).getAttribute(MsgPState.LOOKUP_KEY));
		// A next step is accepted only for the session's state of the same message while it is in
		// EMPTY_FIELDS, as set up by handleAccessMessage. Anything else is reported as bad session
		// data and exits to "/queues".
		if ((  mps != null)
		    && mps.getMessageMO().getID().equals(event.getMessageID())
		    && (mps.getStatus() == MsgPState.Status.EMPTY_FIELDS))
		{
			// fine
		}
		else {
			if (LOGGER.isLoggable(Level.FINE)) {
				final StringBuilder sb = new StringBuilder(80);
				sb.append("MsgPState:")
					.append((mps != null)
						? (  mps.getMessageMO().getID()
							+ " "
							+ mps.getStatus())
						: "null");

				LOGGER.logp(Level.FINE, CLS, "handleNextStep", sb.toString());
			}
			// abort, clean up
			final LocMessage lm =
				new LocMessageImpl(MsgPresMessages.BAD_SESSION_DATA_0);
			Msg2Jsp.addMessage(scc.getRequest(), lm);
			prepareExitJsp(scc, bhr, null);
			return;
		}
		switch (event.getNextStep()) {
		// EDIT_FORMATTED just releases the formatted editor.
		case EDIT_FORMATTED:
			mps.setStatus(MsgPState.Status.READY_EDITABLE);
			bhr.setRedirect(getPresLink(scc));
			break;
		case EDIT_UNFORMATTED:
			// EDIT_UNFORMATTED inserts FLAT just before CONTEXT when it is missing, e.g. [FORMED,
			// CONTEXT, HISTORY] becomes [FORMED, FLAT, CONTEXT, HISTORY]. It is appended when
			// CONTEXT is absent. FLAT becomes the current view and unformatted editing is forced
			// on.
			if (!mps.getViewModes().contains(ViewMode.FLAT)) {
				final int idx = mps.getViewModes().indexOf(ViewMode.CONTEXT);
				if (idx < 0) { mps.getViewModes().add(ViewMode.FLAT); }
				else { mps.getViewModes().add(idx, ViewMode.FLAT); }
			}
			mps.setViewMode(ViewMode.FLAT);
			mps.getFlags().edit_unformatted = true;
			mps.setStatus(MsgPState.Status.READY_EDITABLE);
			bhr.setRedirect(getPresLink(scc));
			break;
		case QUIT:
			// QUIT redirects to the stored exit link and releases the lock. If the release fails,
			// the leave page with the same link is shown instead. In every case the session state
			// is removed and marked CLOSED.
			bhr.setRedirect(mps.getExitLink());
			try { handleMessageUnlock(scc, bhr, mps, null); }
			catch (final LocException lx) {
				Msg2Jsp.addWithCause(scc.getRequest(), lx);
				scc.getRequest().setAttribute(VAR_QA_EXIT_LINK, mps.getExitLink());
				bhr.addJsp(JSP_LEAVE);
			}
			finally {
				scc.getRequest().getSession().removeAttribute(MsgPState.LOOKUP_KEY);
				mps.setStatus(MsgPState.Status.CLOSED);
			}
			break;
		default:
			bhr.setRedirect(getPresLink(scc));
			break;
		}
	}










	///////////////////////////////////////////////////////////////////////////
	//  misc
	///////////////////////////////////////////////////////////////////////////


	protected void prepareViewModes(
		final QueueID queid,
		final MsgPState mps,
		final boolean history,
		final boolean mt)	
	throws LocException
	{
	final String MTH = "prepareViewModes";
		// Modes are added in the order FORMED, FLAT, CONTEXT, HISTORY; the first one is the
		// default view.
		final List<ViewMode> vml = new ArrayList<ViewMode>(4);
		
		
		// Topology settings are read from the MAIN queue matching this queue id, so template and
		// other queue types share their main queue's configuration.
		final Queue topoque = topology_service.getQueue(mps.getMessageMO().getOrgUnitMO(), ModelBuilder.ID.getQueueIDMain(queid));
		
		// FORMED and possibly FLAT are offered only when there is content or an unparsable state.
		// Example: an empty message without history gets only [CONTEXT].
		if (   !mps.getMPSession().hasNoPayload()
			  || (mps.getUnparsableState() != null))
		{
			vml.add(ViewMode.FORMED);
			final OUOptions options = topology_service.getOUOptions(mps.getMessageMO().getOrgUnitMO());
			// These flags come from the org unit options: char-wise line wrapping, and uppercase
			// only for MT domains whose org unit requires all-uppercase MT.
			mps.getFlags().wrap_lines_char = (options.getLineWrapMode() == OUOptions.LineWrapMode.CHAR);
			mps.getFlags().uppercase_mt = (mt && options.isAllUpperMT());
			ViewConfig vc = null;			
			if (topoque != null) {				
				vc = topoque.getUnformattedViewConfig();
		}
			// FLAT is left out on RETYPE queues, in retype operation modes, and when the queue
			// hides the unformatted view. DISABLE still shows FLAT but turns off unformatted
			// editing.
			if ((queid.getPurpose() != QueuePurpose.RETYPE) 
					&& !mps.getOpMode().isMessageOnRetype() && (vc != ViewConfig.HIDDEN))
		{
			vml.add(ViewMode.FLAT);
				if (vc == ViewConfig.DISABLE) {
					mps.getFlags().edit_unformatted = false;
				}	
			}	
		}
		
		vml.add(ViewMode.CONTEXT);
		
		// Comment editing on non-template queues is revoked when the topology queue disallows
		// comments. The discard confirmation is recomputed because it depends on the edit flags.
		if (mps.getFlags().isEditComment() && (queid.getType() != QueueType.TEMPLATE) && (topoque != null)) {
			if (!topoque.isCommentAllowed()) {
				mps.getFlags().edit_comment = false;
				mps.getFlags().updateConfirmDiscard();
			}	
		}
		
		if (history) { vml.add(ViewMode.HISTORY); }
		mps.setViewModes(vml);
		// VIEW and VIEW_RETYPE modes always start on CONTEXT; all other modes start on the first
		// listed mode.
		ViewMode ivm = vml.get(0);
		if (   OperationMode.VIEW.equals(mps.getOpMode())
		    || OperationMode.VIEW_RETYPE.equals(mps.getOpMode()))
		{ ivm = ViewMode.CONTEXT; }
		mps.setViewMode(ivm);
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(
				Level.FINE, CLS, "prepareViewModes", mps.getFlags() + " " + vml);
		}
	}


	/**
	 * returns the message defset currently selected for the message type.
	 */
	protected MessageDefSetSO currentMsgDefSet(
		final OrgUnitMO oumo,
		final MessageDomainID mdid,
		final String mt)
	throws LocException
	{
		// All three arguments are required. When the selector finds no set for the domain and type
		// in this org unit, QA_UNSUPPORTED_MESSAGE_TYPE_2 is logged and thrown.
		if (oumo == null) { throw new NullPointerException("oumo"); }
		if (mdid == null) { throw new NullPointerException("mdid"); }
		if (mt == null) { throw new NullPointerException("mt"); }
		final ERMsgDefSetSelector selector =
			new ERMsgDefSetSelector(msgdom_service, topology_service, oumo);
		final MessageDefSetSO result = selector.getMessageDefSetSO(mdid, mt, null);
		if (result == null) {
			final LocException lx =
				new LocException(
					MsgPresMessages.QA_UNSUPPORTED_MESSAGE_TYPE_2,
					new Object[] { mdid.getName(), mt });
			LogUtil.log(LOGGER, CLS, "currentMsgDefSet", lx);
			throw lx;
		}
		return result;
	}




	///////////////////////////////////////////////////////////////////////////
	//  factory methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * create validator and import message.
	 */
	protected MessageValidator createValidatorImportMessage(
		final MessageDefSetSO oldmsgdefset,
		MessageDefSetSO newmsgdefset,
		String payload,
		final boolean emptyfieldcheck)
	throws ParseException, LocException
	{
		if (oldmsgdefset == null) { throw new NullPointerException("oldmsgdefset"); }
	final String MTH = "createValidatorImportMessage";
		// XML is the default import format. With no new set, the old set is used directly.
		String format = MSG_FORMAT_XML;
		if (newmsgdefset == null) { newmsgdefset = oldmsgdefset; }
		else if (   (payload != null)
		         && (payload.length() > 0)
		         && oldmsgdefset.getMessageDomainSO().getMessageClassifier().getMessageFormats()
		            .contains(MSG_FORMAT_FIN))
		{
			final boolean trcfine = LOGGER.isLoggable(Level.FINE);
			if (trcfine) { LOGGER.logp(Level.FINE, CLS, "createValidatorImportMessage", payload); }
			final MessageValidator msgval = msgdom_service.createMessageValidator(
				oldmsgdefset.getID(), ValidatorMode.BATCH);
			msgval.getInternalApi().importMessage(MSG_FORMAT_XML, payload);
			payload = msgval.getInternalApi().exportMessage(MSG_FORMAT_FIN);
			format = MSG_FORMAT_FIN;
			if (trcfine) { LOGGER.logp(Level.FINE, CLS, "createValidatorImportMessage", payload); }
		}
		final MessageValidator msgval = msgdom_service.createMessageValidator(
			newmsgdefset.getID(), ValidatorMode.INTERACTIVE);
		// With the empty-field check off, the "ComIbmDni:editorViewDisplayOnly" object is set to
		// TRUE just for the import and reset to FALSE afterwards. This is the only difference from
		// a checked import.
		if (!emptyfieldcheck) {
			msgval.getInternalApi().saveObject("ComIbmDni:editorViewDisplayOnly", Boolean.TRUE);
		}
		msgval.getInternalApi().importMessage(format, payload);
		if (!emptyfieldcheck) {
			msgval.getInternalApi().saveObject("ComIbmDni:editorViewDisplayOnly", Boolean.FALSE);
		}
		return msgval;
	}

	/**
	 * create header and prepopulate INIT_SENDER fields.
	 */
	protected ComIbmDniHeader newHeader(
		final MessageDefSetMO dsmo,
		final MessageTypeID mtid,
		final MPContext mpctxt,
		final String sndr
	) throws LocException {
		ComIbmDniHeader result = null;
		if (dsmo == null) { throw new NullPointerException("dsmo"); }
		if (mtid == null) { throw new NullPointerException("mtid"); }
		// The header is created for the set and stamped with its message standards for the type.
		// Only fields flagged INIT_SENDER are then written with the sender address.
		result = msginfo_service.createComIbmDniHeader(dsmo);
		msginfo_service.updateHeaderMessageStandards(dsmo, mtid, result);
		if (   (mpctxt != null)
		    && (mpctxt.getHeaderFields() != null)
		    && !mpctxt.getHeaderFields().isEmpty())
		{
			final Document comibmdnidoc = result.getDocument();
			XPathHelper xph = null;
			for (final HeaderField hf : mpctxt.getHeaderFields()) {
				if (hf.isSet(HeaderFieldFlag.INIT_SENDER)) {
					// The XPath helper is created lazily, once, and only if at least one field
					// needs it.
					if (xph == null) { xph = QAUtil.createXPathHelper(); }
					QAUtil.updateHeaderField(comibmdnidoc, hf, sndr, xph);
				}
			}
		}
		return result;
	}

	/**
	 * create MsgPState instance, set some initial config.
	 */
	protected MsgPState createMsgPState(
		final ServletCallContext scc,
		final MessageMO mmo,
		final UserActionInfo uai,
		final String exitlink,
		final boolean unlock)
	{
		// The edit flags follow the operation mode. Unformatted editing starts out equal to
		// message editing, and the discard confirmation is derived after these flags are set.
		final MsgPState.Flags flags = new MsgPState.Flags();
		final MsgPState mps = new MsgPState(
			ModelBuilder.MO.normalMO(mmo), uai, flags, unlock);
		flags.edit_message = uai.getOpMode().isMessageEditable();
		flags.edit_comment = uai.getOpMode().isCommentEditable();
		flags.edit_unformatted = flags.edit_message;
		flags.updateConfirmDiscard();

		// Comment limits apply only when comments are editable: 240 on template queues and 4000
		// elsewhere (see getCommentLimit).
		if (flags.edit_comment) {
			mps.setCommentLimit(getCommentLimit(mmo.getQueueID()));
		}

		mps.setExitLink(exitlink);
		// Only retype modes that are not read-only get a retry budget, initially 3.
		if (   uai.getOpMode().isMessageOnRetype()
		    && !uai.getOpMode().isMessageReadOnly())
		{ mps.setRetryCount(getInitialRetypeCount()); }
		return mps;
	}

	/**
	 * create MPSession instance, set message content and opmode.
	 */
	protected MPSession createMPSession(
		final ServletCallContext scc,
		final OperationMode opmode,
		final MPMessageContent mpctnt)
	{
		// The session id is built as HTTP session id, '@', current milliseconds, '@', a random
		// double. Two sessions opened by one user therefore get different ids.
		final String sessionid =
			scc.getRequest().getSession().getId()
			+ '@' + System.currentTimeMillis()
			+ '@' + Math.random();
		final MPSession mpsess = new SessionImpl(sessionid, (OperationFlags) (Object) opmode);
		// A null content leaves the session without a message, which hasNoPayload later reports.
		if (mpctnt != null) { mpsess.setMessageContent(mpctnt); }
		return mpsess;
	}



	private final void handleMessageUnlock(
		final ServletCallContext scc, final BasicHttpResult bhr, final MsgPState mps, final String exitlink)
	throws LocException
	{
	final String MTH = "handleMessageUnlock";
		final boolean trcfiner = LOGGER.isLoggable(Level.FINER);
		if (trcfiner) {
			LOGGER.entering(CLS, "handleMessageUnlock", new Object[] { scc, mps, mps.getMessageMO().getID() });
		}
		// Only states created with unlock-on-quit, which are locked opens, release anything;
		// everything else returns at once.
		if (!mps.isUnlockOnQuit()) {
			if (trcfiner) { LOGGER.exiting(CLS, "handleMessageUnlock", "no unlock required"); }
			return;
		}

		final MessageMO mmo = mps.getMessageMO();
		final QueueMO qmo = mmo.getQueueMO();

		// Without queue rights, nothing is released. A null exitlink means the caller has no
		// destination of its own, so the exit page is queued here.
		final QueueSecFilter qsf = obtainQueueSecFilter(scc, qmo.getOrgUnitID(), qmo.getID(), Action.USE);
		if (qsf == null) {
			if (exitlink == null) { prepareExitJsp(scc, bhr, null); }
			return;
		}
		try {
			final QcOrganizer qorz = queue_service.getOrganizer(qsf, getContextOU(scc));
			qorz.releaseLock(mmo.getID());
		}
		catch (final LocException lx) {
			Msg2Jsp.addWithCause(scc.getRequest(), lx);
			if (exitlink == null) {
				prepareExitJsp(scc, bhr, mps.getMessageMO().getQueueMO());
			}
		}
		if (trcfiner) { LOGGER.exiting(CLS, "handleMessageUnlock"); }
	}




	protected UserActionInfo getUserActionInfo(
		final QAAction.ActionType acty,
		final QueueMO qmo)
	throws LocException
	{
		// A new QASupportedActions is built per call; it maps the action type and queue to
		// operation mode and message actions.
		final QASupportedActions qasa =
			new QASupportedActions(topology_service);
		final UserActionInfo uai = qasa.getUserActionInfo(acty, qmo);
		return uai;
	}



	protected void loadCustomRetypeFields(final MsgPState mps) throws LocException
	{
	final String MTH = "loadCustomRetypeFields";
		final OUOptions options = topology_service.getOUOptions(mps.getMessageMO().getOrgUnitMO());
		// A missing path means no custom retype fields. A path outside "dnq/mer/" is rejected, as
		// are cache failures; both cases raise RETYPE_FIELD_DEFINITIONS_UNAVAILABLE_2 with the
		// path and org unit.
		final String path = options.getRetypeFieldsPath();

		if (path == null) { return; }

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.logp(Level.FINER, CLS, "loadCustomRetypeFields", path);
		}

		// only definitions below dnq/mer/ are accepted
		if (!path.startsWith("dnq/mer/")) {
			final LocException lx =
				new LocException(
					MerWebMessages.RETYPE_FIELD_DEFINITIONS_UNAVAILABLE_2,
					new Object[] { path, mps.getMessageMO().getOrgUnitID().getName() });
			LogUtil.log(LOGGER, CLS, "loadCustomRetypeFields", lx);
			throw lx;
		}

		try {
			// Definitions are taken from the shared cache by path and narrowed to this message's
			// domain and type.
			final RetypeFieldDefinitions defs = RetypeFieldCache.CACHE.getDefinitions(path);
			final RetypeFieldCollection coll = defs.getFields(mps.getMessageMO().getMessageDomainID(), mps.getMessageMO().getMessageTypeID());
			mps.setRetypeFields(coll);
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.logp(Level.FINE, CLS, "loadCustomRetypeFields", mps.getMessageMO().getID().getNumeral() + "=" + coll);
			}
		}
		catch (final LocException le) {
			final LocException lx =
				new LocException(
					MerWebMessages.RETYPE_FIELD_DEFINITIONS_UNAVAILABLE_2,
					new Object[] { path, mps.getMessageMO().getOrgUnitID().getName() },
					le);
			LogUtil.log(LOGGER, CLS, "loadCustomRetypeFields", lx);
			throw lx;
		}
	}


	protected int getInitialRetypeCount() { return 3; }


	protected int getCommentLimit(final QueueID qid)
	{
		int limit = 0;
		// Template comments are capped at 240 characters; all other queues allow 4000.
		if (qid.getType() == QueueType.TEMPLATE) { limit = 240; }
		else { limit = 4000; }
		return limit;
	}




	///////////////////////////////////////////////////////////////////////////
	//  helpers
	///////////////////////////////////////////////////////////////////////////


	protected void prepareEntryJsp(
		final ServletCallContext scc, final BasicHttpResult bhr)
	{
		// Counterpart of prepareExitJsp: it sets the continue link to the presentation page and
		// queues the entry page.
		scc.getRequest().setAttribute(VAR_QA_NEXT_LINK, getPresLink(scc));
		bhr.addJsp(JSP_ENTER);
	}

	protected void prepareExitJsp(
		final ServletCallContext scc,
		final BasicHttpResult bhr,
		final QueueMO quemo)
	{
		// The exit link is derived from the queue; a null queue yields "/queues".
		final String exitlink = getExitLink(scc, quemo);
		scc.getRequest().setAttribute(VAR_QA_EXIT_LINK, exitlink);
		bhr.addJsp(JSP_LEAVE);
	}

	protected static String getExitLink(
		final ServletCallContext scc, final QAAction.Event event)
	{
		final StringBuilder sb = new StringBuilder(120);
		sb.append(scc.getRequest().getContextPath());
		boolean done = false;
		// Example: context "/mer", org unit "OU1", VIEW gives "/mer/ui/dojo/ml/OU1/<queue id>".
		// CREATE and INSTANTIATE return to the creation pages with their selection path. A null
		// event or any other type falls back to "/queues".
		if (event != null) { switch (event.getType()) {
		case VIEW:
		case OPEN:
			sb	.append("/ui/dojo/ml/")
					.append(event.getOrgUnitID().getName())
				.append("/")
					.append(event.getQueueID().toStringID());
			done = true;
			break;
		case CREATE:
			sb	.append("/create/")
					.append(MCAction.ActionType.RETURN_TO_MSGTYPES.getPathElement())
				.append("/")
					.append("INST")
				.append("/")
					.append(event.getOrgUnitID().getName())
				.append("/")
					.append(event.getQueueID().toStringID())
				.append("/")
					.append(event.getSenderKey())
				.append("/")
					.append(event.getMsgDefSetID().getName())
				.append("/")
					.append(event.getMTVariant());
			done = true;
			break;
		case INSTANTIATE:
			sb	.append("/create/")
					.append(MCAction.ActionType.RETURN_TO_TEMPLATES.getPathElement())
				.append("/")
					.append("INST")
				.append("/")
					.append(event.getOrgUnitID().getName())
				.append("/")
					.append(event.getQueueID().toStringID())
				.append("/")
					.append(event.getMessageID().getNumeral());
			done = true;
			break;
		default:
			break;
		} }
		if (!done) { sb.append("/queues"); }
		return sb.toString();
	}

	protected static String getExitLink(
		final ServletCallContext scc, final QueueMO quemo)
	{
		final StringBuilder sb = new StringBuilder(120);
		sb.append(scc.getRequest().getContextPath());
		// MAIN queues whose purpose is CREATE go back to the creation page of that queue; any
		// other queue goes to its message list.
		if (quemo != null) {
			if (   (quemo.getID().getPurpose() == QueuePurpose.CREATE)
			    && (quemo.getID().getType() == QueueType.MAIN))
			{
				sb	.append("/create/q/")
						.append("INST")
					.append("/")
						.append(quemo.getOrgUnitID().getName())
					.append("/")
						.append(quemo.getID().toStringID());
			}
			else {
				sb	.append("/ui/dojo/ml/")
						.append(quemo.getOrgUnitID().getName())
					.append("/")
						.append(quemo.getID().toStringID());
			}
		}
		else { sb.append("/queues"); }
		return sb.toString();
	}


	/**
	 * check for different open message.
	 * if found, add a user message with abort and ignore opts.
	 */
	protected void checkForOpenMessage(
		final DynamicStatus status,
		final BasicHttpResult bhr,
		final QAAction.Event event)
	throws LocException
	{
	final String MTH = "checkForOpenMessage";
		final boolean trcfinest = LOGGER.isLoggable(Level.FINEST);
		final ServletCallContext scc = status.scc();
		final MsgPState state =
			(MsgPState) scc.getRequest().getSession(true)
			.getAttribute(MsgPState.LOOKUP_KEY);
		// No state, or a CLOSED one, means nothing is open, so the request proceeds.
		if ((state == null) || (state.getStatus() == MsgPState.Status.CLOSED)) {
			if (trcfinest) { LOGGER.logp(Level.FINEST, CLS, "checkForOpenMessage", "no state"); }
			return;
		}
		final long msgid = state.getMessageMO().getID().getNumeral();

		final String PARAM = "action";
		final String VALUE = "proceed";

		// The parameter "action=proceed" is the confirmation from the problem page. The old state
		// is dropped and its lock released, with the request URI as exit link so no exit page is
		// queued. The context queue is saved before and restored after the unlock, so the current
		// request keeps its own queue.
		final String action = scc.getRequest().getParameter(PARAM);
		if (VALUE.equals(action)) {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.logp(
					Level.FINE, CLS, "checkForOpenMessage",
					"action confirmed, discarding old state for " + msgid);
			}
			scc.getRequest().getSession().removeAttribute(MsgPState.LOOKUP_KEY);
			if (state.isUnlockOnQuit()) {
				final QueueMO quemo = getContextObject(scc, QueueMO.class);
				handleMessageUnlock(
					scc, bhr, state, scc.getRequest().getRequestURI());
				setContextObject(scc, QueueMO.class, quemo);
			}
			return;
		}

		// A read-only state holds nothing the user could lose, so it is discarded silently.
		if (   !state.getOpMode().isMessageEditable()
		    && !state.getOpMode().isCommentEditable())
		{
 			// don't bother
			if (trcfinest) {
				LOGGER.logp(
					Level.FINEST, CLS, "checkForOpenMessage",
					"state for " + state.getOpMode() + "; " + msgid);
			}
			scc.getRequest().getSession().removeAttribute(MsgPState.LOOKUP_KEY);
			return;
		}

		LocMessage lm = null;
		// A state whose numeral is NEW_MESSAGE is an unsaved creation; the message text
		// distinguishes it from an open numbered message.
		if (msgid == MessageID.NEW_MESSAGE.getNumeral()) {
			lm = new LocMessageImpl(MsgPresMessages.A_NEW_MESSAGE_IS_OPEN_0);
		}
		else {
			lm = new LocMessageImpl(
				MsgPresMessages.ANOTHER_MESSAGE_IS_OPEN_1,
				new Object[] { String.valueOf(msgid) });
		}
		Msg2Jsp.addMessage(scc.getRequest(), lm);
		// The request fails and shows the problem page. Its confirm link repeats the request URI
		// with "?action=proceed", which drops any original query string because getRequestURI
		// excludes it. The exit link leads back as for the event, and "visitflag" tells whether
		// the old state had become ready.
		status.fail();

		// special treatment
		bhr.addJsp("/WEB-INF/jsp/pres/MPProblem.jsp");
		final HttpServletRequest sreq = scc.getRequest();
		sreq.setAttribute("problem", new MsgPProblem(MsgPProblem.Cause.OtherMessageIsOpen));
		final String confirmlink = new StringBuilder()
			.append(scc.getRequest().getRequestURI())
			.append("?")
			.append(PARAM).append("=").append(VALUE)
			.toString();
		scc.getRequest().setAttribute(VAR_QA_NEXT_LINK, confirmlink);
		final String exitlink = getExitLink(scc, event);
		scc.getRequest().setAttribute(VAR_QA_EXIT_LINK, exitlink);
		scc.getRequest().setAttribute("visitflag", state.getStatus().isReady());
	}



	private final static String HEXCHAR = "0123456789abcdef";
	/**
	 * Each byte gives two lowercase hex digits, high nibble first; a null array gives null.
	 * Masking before the shift avoids sign extension. Example: byte -91 (0xA5) gives (0xA5 & 0xF0)
	 * >> 4 = 10, then 5, so "a5".
	 */
	private static String getHex(final byte[] raw) {
		if (raw == null) { return null; }
		final StringBuilder hex = new StringBuilder(2 * raw.length);
		for (final byte b : raw) {
			hex	.append(HEXCHAR.charAt((b & 0xF0) >> 4))
				.append(HEXCHAR.charAt((b & 0x0F))) ;
		}
		return hex.toString();
	}

}
