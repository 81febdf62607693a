package com.ibm.dnq.web.msgpres;

import com.ibm.dni.msgstds.ibmapi.MessageDefSetSO;
import com.ibm.dni.msgstds.ibmapi.MessageDomainSO;
import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dni.msgstds.ibmapi.Relationship;
import com.ibm.dni.msgstds.ibmapi.ValidatorMode;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.use.SafeDateFormat;
import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.weblib.PageProperties;
import com.ibm.dnp.weblib.PagePropsImpl;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.maxhf.MessageInfoService;
import com.ibm.dnq.mpres.MessageCtntImpl;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.util.Parameters;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.mear.ERMsgDefSetSelector;
import com.ibm.dnq.util.web.BasicHttpResult;
import com.ibm.dnq.util.web.Msg2Jsp;
import com.ibm.dnq.util.web.UrlGenImpl;
import com.ibm.dnq.util.web.UrlGenerator;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for editing a message that could not be parsed. The session's MsgPState must be
 * NOT_PARSABLE and hold a UMState; a successful proceed switches it back to normal editing.
 */
public class UnparsableMessageServlet extends MsgPBasicServlet {

	/* ------------------------------------------------------------ */
	/* static fields */

	private static final String CLS = UnparsableMessageServlet.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	// for the renderer
	public static final String VAR_UM_STATE = "umstate";
	public static final String VAR_UM_ACTION = "umaction";
	public static final String VAR_MSG_DATE = "msgdate";

	public static final String JSP_USER_MESSAGES = "/WEB-INF/jsp/pres/user-messages.jsp";
	public static final String JSP_EDIT_ANYTHING = "/WEB-INF/jsp/pres/UMEditAnything.jsp";
	public static final String JSP_EDIT_CONTENTS = "/WEB-INF/jsp/pres/UMEditContents.jsp";

	/* message page properties */
	private static final PageProperties PROTO_PAGE_PROPERTIES;
	static {
		// initialize the common page properties
		PagePropsImpl ppi = new PagePropsImpl();
		// Every page of this servlet runs adjustUF() on load and on resize.
		ppi.setBodyHandler("onresize", "adjustUF();");
		ppi.setBodyHandler("onload", "adjustUF();");
		PROTO_PAGE_PROPERTIES = ppi;
	}

	/* date handling */
	protected static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd";
	/**
	 * Parses and formats four-digit year, two-digit month and two-digit day, separated by hyphens.
	 */
	protected static final SafeDateFormat DATE_FORMAT = new SafeDateFormat(DATE_FORMAT_PATTERN);

	/* ------------------------------------------------------------ */
	/* inner classes */

	protected static class ParseInfo {
		/**
		 * True only after import, the type check, the local address check and, in ANYTHING mode,
		 * the EDIT permission check have all passed.
		 */
		public boolean success;
		public MessageDomainSO msgdom;
		public MessageDefSetSO defset;
		public MessageMO msgmo;
		public MessageValidator msgval;
		public String format;
	}

	/* ------------------------------------------------------------ */
	/* initialization */

	public void init() throws ServletException {
		initServices(EnumSet.of(ERBasicServlet.BaseServices.SECURITY, ERBasicServlet.BaseServices.TOPOLOGY,
				ERBasicServlet.BaseServices.MSGDOM, ERBasicServlet.BaseServices.QUEUE,
				ERBasicServlet.BaseServices.HEADER));

		msginfo_service = (MessageInfoService) initService(MessageInfoService.class);
	}

	@Override
	protected void initDefaultHeaderJsps() {
		super.initDefaultHeaderJsps();

		// add page specific jsps
		default_header_jsps.add(JSP_USER_MESSAGES);
	}

	/* ------------------------------------------------------------ */
	/* request processing chain */

	protected void executeActionPhase(ServletCallContext scc, BasicHttpResult bhr)
			throws LocException {
		final String MTH = "executeActionPhase";

		// we expect an otherwise valid MsgPState
		final MsgPState mps = (MsgPState) scc.getRequest().getSession(true).getAttribute(MsgPState.LOOKUP_KEY);
		// getSession(true) creates a session if there is none, so a missing state shows up here as
		// "no message open".
		if (mps == null) {
			bhr.addJsp("/WEB-INF/jsp/pres/MPProblem.jsp");
			HttpServletRequest sreq = scc.getRequest();
			sreq.setAttribute("problem", new MsgPProblem(MsgPProblem.Cause.NoMessageOpen));
			return;
		}

		// the open message must be in the unparsable state
		if ((mps.getUnparsableState() == null) || !MsgPState.Parsability.NOT_PARSABLE.equals(mps.getParsability())) {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.logp(Level.FINE, CLS, MTH, "invalid MsgPState: " + mps.getParsability());
			}
			bhr.addJsp("/WEB-INF/jsp/pres/MPProblem.jsp");
			HttpServletRequest sreq = scc.getRequest();
			sreq.setAttribute("problem", new MsgPProblem(MsgPProblem.Cause.OtherMessageOpened));
			return;
		}

		// handle action encoded in the path info (if any)
		String pi = scc.getRequest().getPathInfo();
		evalAction(scc, mps, bhr, pi);
	}

	protected void executeRenderPhase(HttpServletRequest sreq, HttpServletResponse srsp, BasicHttpResult bhr)
			throws ServletException, IOException {

		final MsgPState mps = (MsgPState) sreq.getSession(true).
				getAttribute(MsgPState.LOOKUP_KEY);
		final UMState state = mps != null ? mps.getUnparsableState() : null;

		// no cache, please
		dontCacheResponse(srsp);

		// choose the correct JSP
		chooseJsp(state, bhr);

		// provide page properties
		providePageProperties(sreq, state);

		// provide data for JSPs
		if (state != null) {
			UrlGenerator urlgen = new UrlGenImpl(sreq.getContextPath() + sreq.getServletPath());
			sreq.setAttribute(VAR_UM_ACTION, new UMAction(state, urlgen));
			sreq.setAttribute(VAR_UM_STATE, state);
			sreq.setAttribute("mpstate", mps);

			// The JSP always gets a string, empty when no date is set.
			String msgdatestr = "";
			if (state.getMessageDate() != null) {
				msgdatestr = DATE_FORMAT.format(state.getMessageDate());
			}
			sreq.setAttribute(VAR_MSG_DATE, msgdatestr);
		}

		// compile dispatch list
		ArrayList<String> jsps = new ArrayList<String>();
		// Dispatch order: page headers, then page content, then footers.
		jsps.addAll(default_header_jsps);
		jsps.addAll(bhr.getJspList(true));
		jsps.addAll(default_footer_jsps);

		// render response
		srsp.setContentType("text/html;charset=UTF-8");
		includeAll(sreq, srsp, jsps);
	}

	protected void chooseJsp(UMState state, BasicHttpResult bhr) {
		// if there's already something registered with the BHR, we're OK
		List<String> jsplist = bhr.getJspList(true);
		// A JSP already registered by the action phase, such as the problem page or QABefore,
		// replaces the editor.
		if (!jsplist.isEmpty()) {
			return;
		}

		String jsp = JSP_EDIT_ANYTHING;
		if ((state != null) && (state.getMode() == UMState.UMMode.CONTENTS)) {
			jsp = JSP_EDIT_CONTENTS;
		}
		bhr.addJsp(jsp);
	}

	protected void providePageProperties(HttpServletRequest sreq, UMState state) {
		// Built from the shared prototype so each request gets the common body handlers plus its
		// own stylesheets.
		PagePropsImpl ppi = new PagePropsImpl(PROTO_PAGE_PROPERTIES);
		ppi.addStylesheets(new String[] {
				sreq.getContextPath() + "/css/dnqmer.css",
				sreq.getContextPath() + "/css/msgpres.css"
		});
		sreq.setAttribute("pageprops", ppi);
	}

	/* ------------------------------------------------------------ */
	/* event handling */

	protected void evalAction(ServletCallContext scc, MsgPState mps,
			BasicHttpResult bhr, String path)
					throws LocException {
		final String MTH = "evalAction";

		UMAction.Event event = UMAction.parseAction(path);
		// No event in the path is not an error. The render phase then shows the editor for the
		// current state.
		if (event == null) {
			return;
		}
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(event));
		}

		switch (event.getType()) {
			case CALL:
				handleInitialCall(scc, mps, bhr, event);
				break;
			case SUBMIT:
				handleFormSubmit(scc, mps, bhr, event);
				break;
			default:
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.logp(Level.FINE, CLS, MTH, "unknown action in " + event);
				}
				break;
		}
	}

	protected void handleInitialCall(ServletCallContext scc, MsgPState mps,
			BasicHttpResult bhr, UMAction.Event actev)
					throws LocException {
		final String MTH = "handleInitialCall";

		// fill date field in 'anything' editor mode
		UMState ums = mps.getUnparsableState();
		// Pre-fills today's date only once. A date already entered by the user is kept on later
		// calls.
		if ((ums.getExampleDate() == null) && (ums.getMode() != UMState.UMMode.CONTENTS)) {
			String exd = DATE_FORMAT.format(new Date());
			ums.setExampleDate(exd);
		}
	}

	protected void handleFormSubmit(ServletCallContext scc, MsgPState mps,
			BasicHttpResult bhr, UMAction.Event actev)
					throws LocException {
		final String MTH = "handleFormSubmit";

		// interpret form submit event
		UMParams.Event event = UMParams.interpretParams(getParameters(scc));
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(event));
		}

		// save form fields into UMState
		final UMState ums = mps.getUnparsableState();
		// Form values are saved before dispatching, so parse and proceed work on what the user
		// just submitted.
		saveWebForm(scc, ums, bhr, event);

		// handle event
		switch (event.getType()) {
			case PARSE:
				handleParse(scc, mps, bhr, event);
				break;
			case PROCEED:
				handleProceed(scc, mps, bhr, event);
				break;
			case QUIT:
				handleMessageUnlock(scc, mps, bhr);
				break;
			default:
		}
	}

	protected void saveWebForm(ServletCallContext scc, UMState state,
			BasicHttpResult bhr, UMParams.Event formev)
					throws LocException {
		final String MTH = "saveWebForm";

		// no form fields to save on quit
		if (UMParams.SubmitType.QUIT.equals(formev.getType())) {
			return;
		}

		// get web form fields
		Parameters params = formev.getParams();
		String value = null;

		// check message date and type field in "anything" mode
		if (state.getMode() == UMState.UMMode.ANYTHING) {

			// date
			value = params.getValue("date");
			// An absent field leaves the stored date unchanged. A blank one clears it, and an
			// unparsable one reports the expected pattern and keeps the previous date.
			if (value != null) {
				value = value.trim();
				if (value.length() > 0) {
					Date msgdate = null;
					try {
						msgdate = DATE_FORMAT.parse(value);
					}
					catch (ParseException px) {
						if (LOGGER.isLoggable(Level.FINE)) {
							LOGGER.logp(Level.FINE, CLS, MTH, "invalid date " + value, px);
						}
						LocMessage uimsg = new LocMessageImpl(MsgPresMessages.UM_INVALID_DATE_1,
								new Object[] {DATE_FORMAT_PATTERN});
						Msg2Jsp.addMessage(scc.getRequest(), uimsg);
					}
					if (msgdate != null) {
						state.setMessageDate(msgdate);
					}
				} else {
					state.setMessageDate(null);
				}
			}

			// type
			value = params.getValue("msgtype");
			if (value != null) {
				value = value.trim();
				if (value.length() > 0) {
					state.setMessageType(value);
				} else {
					// Clearing the type lets parseMessage determine it from the content again.
					state.setMessageType(null);
				}
			}
		}

		// content - handled identically in all modes
		value = params.getValue("content");
		if (value != null) {
			value = value.trim();
			// Blank content is ignored, so the stored content can never be cleared through this
			// form.
			if (value.length() > 0) {
				state.setMessageContent(value);
			}
		}
	}

	protected void handleParse(ServletCallContext scc, MsgPState mps,
			BasicHttpResult bhr, UMParams.Event event)
					throws LocException {
		final String MTH = "handleParse";

		// parse the message with the current settings
		ParseInfo info = parseMessage(scc, mps);
		mps.getUnparsableState().setParsingState(info.success);
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLS, MTH, "success=" + info.success);
		}
	}

	protected void handleProceed(ServletCallContext scc, MsgPState mps,
			BasicHttpResult bhr, UMParams.Event event)
					throws LocException {
		final String MTH = "handleProceed";

		final UMState ums = mps.getUnparsableState();
		// Parsed again rather than relying on an earlier PARSE, since the form fields may have
		// changed since then.
		ParseInfo info = parseMessage(scc, mps);
		ums.setParsingState(info.success);

		// if we were not able to fully parse the message, stop here
		if (!info.success) {
			LocMessage uimsg = new LocMessageImpl(MsgPresMessages.UM_MESSAGE_NOT_PARSABLE_0);
			Msg2Jsp.addMessage(scc.getRequest(), uimsg);
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.logp(Level.FINE, CLS, MTH, "message still not parsable, cannot proceed");
			}
			return;
		}

		// evaluate results
		switch (ums.getMode()) {
			case ANYTHING:
				handleMessageNowParsable(scc, bhr, mps, info);
				break;
			case CONTENTS:
				// ParseInfo is filled step by step. When a step fails, parseMessage returns early,
				// so the later fields stay null and success stays false.
				handleContentNowParsable(scc, bhr, mps, info);
				break;
			default:
		}
	}

	/* ------------------------------------------------------------ */
	/* message handling */

	protected ParseInfo parseMessage(ServletCallContext scc, MsgPState mps)
			throws LocException {
		final String MTH = "parseMessage";
		final boolean trcfiner = LOGGER.isLoggable(Level.FINER);
		LocMessage uimsg = null; // facility for message generation

		//  -- get message definition set, type, etc.

		ParseInfo result = new ParseInfo();

		// presentation state (where we come from)
		final UMState ums = mps.getUnparsableState();

		// the message domain is taken from the MsgPState.
		result.msgdom = msgdom_service.getMessageDomainSO(mps.getMessageMO().getMessageDomainID());

		// the message format is taken from the message classifier
		try {
			result.format = result.msgdom.getMessageClassifier().determineMessageFormat(ums.getMessageContent());
		} catch (LocException lx) {
			Msg2Jsp.addMessage(scc.getRequest(), lx);
			if (trcfiner) {
				LOGGER.logp(Level.FINER, CLS, MTH, "exception determining message format", lx);
			}
		}

		if (result.format == null) {
			uimsg = new LocMessageImpl(MsgPresMessages.UM_MISSING_MESSAGE_FORMAT_0);
			Msg2Jsp.addMessage(scc.getRequest(), uimsg);
			if (trcfiner) {
				LOGGER.logp(Level.FINER, CLS, MTH, uimsg.format(null));
			}
			return result;
		}

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLS, MTH, "message format " + result.format);
		}

		// the message type is obtained from the ums,
		// or determined from the current format.

		String mt = ums.getMessageType();
		if (mt == null) {
			try {
				mt = result.msgdom.getMessageClassifier().determineMessageType(
						result.format, ums.getMessageContent());
				// The EMPTY type counts as "not determined", so the missing-type message is shown.
				if (MessageTypeID.EMPTY.getType().equals(mt)) {
					mt = null;
				}
				// Only ANYTHING mode stores the detected type, so the form shows it. In CONTENTS
				// mode it is detected again on every parse.
				if ((mt != null) && (ums.getMode() == UMState.UMMode.ANYTHING)) {
					ums.setMessageType(mt);
				}
			} catch (LocException lx) {
				Msg2Jsp.addMessage(scc.getRequest(), lx);
				if (trcfiner) {
					LOGGER.logp(Level.FINER, CLS, MTH, "exception determining message type: " + lx);
				}
			}
		}

		if (mt == null) {
			uimsg = new LocMessageImpl(MsgPresMessages.UM_MISSING_MESSAGE_TYPE_0);
			Msg2Jsp.addMessage(scc.getRequest(), uimsg);
			if (trcfiner) {
				LOGGER.logp(Level.FINER, CLS, MTH, uimsg.format(null));
			}
			return result;
		}

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLS, MTH, "message type " + mt);
		}

		// the message definition set is obtained from the presentation state,
		// or selected based on message type, message date, and organizational unit.

		if (ums.getMsgDefSetID() != null) {
			// An explicitly chosen set wins over selection by type, date and organizational unit.
			result.defset = msgdom_service.getMessageDefSetSO(ums.getMsgDefSetID());
		} else {
			// choose defset based on mt, message date and organization unit
			ERMsgDefSetSelector selector = new ERMsgDefSetSelector(
					msgdom_service, topology_service, mps.getMessageMO().getOrgUnitMO());
			result.defset = selector.getMessageDefSetSO(result.msgdom.getID(), mt, ums.getMessageDate());
		}

		// An empty set is treated the same as no set at all.
		if ((result.defset == null) || result.defset.isEmpty()) {
			uimsg = new LocMessageImpl(MsgPresMessages.UM_MISSING_MESSAGE_DEFINITION_SET_2,
					new Object[] {result.msgdom.getName(), mt});
			Msg2Jsp.addMessage(scc.getRequest(), uimsg);
			if (trcfiner) {
				LOGGER.logp(Level.FINER, CLS, MTH, uimsg.format(null));
			}
			return result;
		}

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(result.defset));
		}

		// -- actual parsing
		result.msgval = msgdom_service.createMessageValidator(result.defset.getID(), ValidatorMode.INTERACTIVE);
		// Set before the import so that each catch branch below only has to clear it.
		result.success = true;
		try {
			result.msgval.getInternalApi().importMessage(
					result.format, ums.getMessageContent());
		}
		catch (LocException lx) {
			result.success = false;
			Msg2Jsp.addMessage(scc.getRequest(), lx);
			if (trcfiner) {
				LOGGER.logp(Level.FINER, CLS, MTH, "exception parsing message", lx);
			}
		} catch (RuntimeException rtx) {
			result.success = false;
			uimsg = new LocMessageImpl(MsgPresMessages.UM_MESSAGE_PARSING_FAILED_2,
					new Object[] {rtx.getClass().getName(), rtx.getMessage()});
			Msg2Jsp.addMessage(scc.getRequest(), uimsg);
			if (trcfiner) {
				LOGGER.logp(Level.FINER, CLS, MTH, "exception parsing message", rtx);
			}
		}
		if (!result.success) {
			return result;
		}

		// -- consistency check

		// consistency checks are simple checks to make sure everything is alright:
		// (1) the determined message type and the message type from within the message must
		//     match.
		// (2) if the message is MT: the local address selected by the user must match
		//     the real local address.

		// check message type
		String mt2 = null;
		try {
			mt2 = result.msgval.getInternalApi().getMessageType();
		} catch (LocException lx) {
			Msg2Jsp.addMessage(scc.getRequest(), lx);
			if (trcfiner) {
				LOGGER.logp(Level.FINER, CLS, MTH, "could not get message type from internal API", lx);
			}
		}
		// mt is non-null here. If the type could not be read back, mt2 is null and this also
		// counts as a mismatch.
		if (!mt.equals(mt2)) {
			result.success = false;
			uimsg = new LocMessageImpl(MsgPresMessages.UM_MESSAGE_TYPE_MISMATCH_2,
					new Object[] {mt, mt2});
			Msg2Jsp.addMessage(scc.getRequest(), uimsg);
			if (trcfiner) {
				LOGGER.logp(Level.FINER, CLS, MTH, uimsg.format(null));
			}
		}

		// the local address is only determined for MT messages
		String laddr = null;
		// For non-MT domains laddr stays null, so any selected local address below fails the
		// check.
		if (result.msgdom.isForMT()) {
			try {
				// we need to get the message in SWIFT FIN format
				String content = ums.getMessageContent();

				// export only if the message is not already in that format
				if (!"SWIFTFIN".equals(result.format)) {
					// The relationship is only determined from SWIFTFIN, so other formats are
					// converted first.
					content = result.msgval.getInternalApi().exportMessage("SWIFTFIN");
				}
				Relationship relship = result.msgdom.getMTInspector().determineRelationship(
						"SWIFTFIN", content);
				laddr = (relship != null) ? relship.getLocalAddress() : null;
			} catch (LocException lx) {
				// Parsing is marked failed but the local address check still runs, so the user may
				// see a second message.
				result.success = false;
				Msg2Jsp.addMessage(scc.getRequest(), lx);
				if (trcfiner) {
					LOGGER.logp(Level.FINER, CLS, MTH, "failed to determine local address", lx);
				}
			}
		}

		// if the determined local address equals the selected one,
		// everything is OK, otherwise cancel message parsing.
		// Note that no selected local address means "no constraint".
		if ((ums.getLocalAddress() != null) && !ums.getLocalAddress().equals(laddr)) {
			result.success = false;
			uimsg = new LocMessageImpl(MsgPresMessages.UM_LOCAL_ADDRESS_MISMATCH_2,
					new Object[] {ums.getLocalAddress(), laddr});
			Msg2Jsp.addMessage(scc.getRequest(), uimsg);
			if (trcfiner) {
				LOGGER.logp(Level.FINER, CLS, MTH, uimsg.format(null));
			}
		}
		// Stops before building the MessageMO, so msgmo stays null on any failure above.
		if (!result.success) {
			return result;
		}

		// -- assemble MO structure

		if (ums.getMode() == UMState.UMMode.ANYTHING) {
			// assemble the MessageMO
			MessageMO oldmmo = mps.getMessageMO();
			MessageTypeID mtid = ModelBuilder.ID.getMessageTypeID(mt);
			// Keeps the old local address unless one was determined from an MT message.
			MessageAddressID laid = oldmmo.getLocalAddressID();
			if (laddr != null) {
				laid = ModelBuilder.ID.getMessageAddressID(laddr);
			}
			// Same queue, ID and domain as before; only the type and the local address can change.
			result.msgmo = ModelBuilder.MO.getMessageMO(oldmmo.getQueueMO(), oldmmo.getID(),
					oldmmo.getMessageDomainMO(), mtid, laid);

			// check security
			boolean allowed = security_factory.getMessageSecFilter(scc,
					result.msgmo.getQueueMO()).isAllowed(
							result.msgmo, EnumSet.of(Action.EDIT));
			// msgmo stays set when permission is denied. Callers must check success before using
			// it.
			if (!allowed) {
				result.success = false;
				uimsg = new LocMessageImpl(MsgPresMessages.UM_MISSING_SECURITY_RIGHTS_3,
						new Object[] {result.msgmo.getQueueID().getName(), laid.getAddress(), mt});
				Msg2Jsp.addMessage(scc.getRequest(), uimsg);
				if (trcfiner) {
					LOGGER.logp(Level.FINER, CLS, MTH, uimsg.format(null));
				}
			}

		} else {
			// we are in contents editing mode.
			// in this mode, everything stays the same except for the
			// message contents -> use the MessageMO from the
			// current MsgPState
			result.msgmo = mps.getMessageMO();
		}

		return result;
	}

	protected void handleMessageNowParsable(ServletCallContext scc, BasicHttpResult bhr,
			MsgPState mps, ParseInfo info)
					throws LocException {
		final String MTH = "handleMessageNowParsable";
		final boolean trcfiner = LOGGER.isLoggable(Level.FINER);

		if (trcfiner) {
			LOGGER.logp(Level.FINER, CLS, MTH,
					String.valueOf(mps.getMessageMO().getID().getNumeral()));
		}

		final UMState ums = mps.getUnparsableState();
		final MessageDefSetSO msgdefset = info.defset;

		// header
		ComIbmDniHeader comibmdni = mps.getComIbmDniHeader();
		// Header standards are updated from the new definition set and type before the session
		// content is replaced.
		msginfo_service.updateHeaderMessageStandards(msgdefset, info.msgmo.getMessageTypeID(), comibmdni);

		// we can now safely update the MPSession.
		mps.getMPSession().setMessageContent(new MessageCtntImpl(info.msgval));
		mps.getMPSession().setUppercaseMode(mps.getFlags().isAllUpperMT());

		// update the checker and the message handle
		mps.setChecker(new FingerprintChecker(info.msgval));
		mps.setMessageMO(info.msgmo);

		// determine message direction
		MessageDirection msgdir = ums.getDirection();
		// The direction stored in the UMState is used unless an MT relationship yields one.
		if (msgdefset.getMessageDomainSO().isForMT()) {
			Relationship relship = msgdefset.getMessageDomainSO().getMTInspector().determineRelationship(
					info.format, ums.getMessageContent());
			if (trcfiner) {
				LOGGER.logp(Level.FINER, CLS, MTH, "relationship: " + relship);
			}
			if ((relship != null) && (relship.getMessageDirection() != null)) {
				// use the direction found from the relationship
				msgdir = relship.getMessageDirection();
			}
		}

		// enable the checks for the message
		DynamicStatus status = new DynamicStatus(scc);
		enableRmChecks(status, mps, info.msgmo, msgdir, msgdefset, comibmdni);

		// read header field values from message
		mps.getMPContext().setHeaderFields(msginfo_service.getHeaderFields(msgdefset));
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.logp(Level.FINEST, CLS, MTH, String.valueOf(
					mps.getMPContext().getHeaderFields()));
		}

		readHeaderFields(mps.getMPContext(), comibmdni, false);

		// we can now go back to ordinary processing
		mps.setParsability(MsgPState.Parsability.NOW_PARSABLE);
		mps.setUnparsableState(null);
		mps.setStatus(MsgPState.Status.READY_EDITABLE);
		// The changed state is stored under the same key again.
		scc.getRequest().getSession(true).setAttribute(MsgPState.LOOKUP_KEY, mps);

		// determine redirection address
		String nextlink = getPresLink(scc);

		// evaluate status
		switch (status.get()) {
			// OK redirects straight to the presentation; INFO shows QABefore with the link; FAIL
			// shows the problem page.
			case OK:
				// proceed directly to proper message presentation
				bhr.setRedirect(nextlink);
				break;
			case INFO:
				// proceed to message presentation, but before that, show user some stuff
				scc.getRequest().setAttribute("nextlink", nextlink);
				bhr.addJsp("/WEB-INF/jsp/pres/QABefore.jsp");
				break;
			case FAIL:
				// present some error to the user (something has been wrong with the message)
				bhr.addJsp("/WEB-INF/jsp/pres/MPProblem.jsp");
				HttpServletRequest sreq = scc.getRequest();
				sreq.setAttribute("problem",
						new MsgPProblem(MsgPProblem.Cause.BlankExit));
				break;
			default:
				break;
		}
	}

	protected void handleContentNowParsable(ServletCallContext scc, BasicHttpResult bhr,
			MsgPState mps, ParseInfo info)
					throws LocException {

		if (mps == null) {
			throw new NullPointerException("MsgPState");
		}
		MessageDefSetSO msgdefset = getMsgDefSet(mps.getComIbmDniHeader());
		// Content editing must keep the definition set named in the header. A different set is
		// treated as an internal error.
		if (!msgdefset.equalsMO(info.defset)) {
			throw new IllegalStateException(msgdefset.getID().getName()
					+ " != " + info.defset.getID().getName());
		}

		// here we are to set the edited content.
		mps.getMPSession().setMessageContent(new MessageCtntImpl(info.msgval));
		mps.getMPSession().setUppercaseMode(mps.getFlags().isAllUpperMT());
		mps.setChecker(new FingerprintChecker(info.msgval));

		// we can now go back to ordinary processing
		mps.setParsability(MsgPState.Parsability.NOW_PARSABLE);
		mps.setUnparsableState(null);
		mps.setStatus(MsgPState.Status.READY_EDITABLE);
		scc.getRequest().getSession(true).setAttribute(MsgPState.LOOKUP_KEY, mps);

		bhr.setRedirect(getPresLink(scc));
	}

	private final void handleMessageUnlock(ServletCallContext scc, MsgPState mps, BasicHttpResult bhr)
			throws LocException {
		final String MTH = "handleMessageUnlock";
		final boolean trcfiner = LOGGER.isLoggable(Level.FINER);
		if (trcfiner) {
			LOGGER.entering(CLS, MTH, new Object[] {scc, mps, mps.getMessageMO().getID()});
		}

		MsgPProblem.Cause error = unlockMessage(scc, mps);

		// On error the state stays in the session, so the user can retry.
		if (error != null) {
			bhr.addJsp("/WEB-INF/jsp/pres/MPProblem.jsp");
			HttpServletRequest sreq = scc.getRequest();
			sreq.setAttribute("problem", new MsgPProblem(error));
		} else {
			bhr.setRedirect(mps.getExitLink());
			// The state is removed from the session before it is marked CLOSED.
			scc.getRequest().getSession(true).removeAttribute(MsgPState.LOOKUP_KEY);
			mps.setStatus(MsgPState.Status.CLOSED);
		}

		if (trcfiner) {
			LOGGER.exiting(CLS, MTH, error);
		}
	}
}
