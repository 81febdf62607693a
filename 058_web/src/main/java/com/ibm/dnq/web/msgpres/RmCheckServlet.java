/*
 * Answers an RM check for a remote address with a small JSON object, in two phases on the same
 * request. The action phase finds the MsgPState in an existing HTTP session, checks the "raddr"
 * parameter, runs a FIN or MX check through RmCheckHelper, and stores the outcome as request
 * attributes. The render phase reads those attributes back and writes the JSON. A LocException
 * from the action phase is logged and not rethrown, so the render phase still answers, and
 * problems show up as errorCode and errorMsg members.
 */
package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.jab.common.RmCheckHelper;
import com.ibm.dnp.jab.common.RmCheckResult;
import com.ibm.dnp.jab.was.RmCheckService;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnp.weblib.json.JSONizer;
import com.ibm.dnp.weblib.json.JsonMemberKey;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.web.BasicHttpResult;
import com.ibm.dnq.util.web.WebUtilMessages;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * RmCheckServlet performs the RM check for a remote address and answers
 * with a JSON object.
 * <p>
 *
 */
public final class RmCheckServlet
		extends ERBasicServlet {

	private static final String CLS = RmCheckServlet.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	public static final String PARAM_REMOTE_ADDR = "raddr";

	/**
	 * The request attribute keys written by evalAction and read by executeRenderPhase; both phases
	 * must use the same keys.
	 */
	private static final String
	        ATTR_LOCAL_ADDR = "ownBic",
	        ATTR_REMOTE_ADDR = "corBic",
	        ATTR_RESULT = "RmCheckResult",
	        ATTR_ERROR = "RmCheckError";

	/**
	 * getMemberName returns the constant's own name, so renaming a constant changes the JSON key
	 * that clients see.
	 */
	public static enum Member implements JsonMemberKey {
		passed, ownBic, corBic, errorCode, errorMsg;
		public final String getMemberName() { return name(); }
	}

	/**
	 * RM check service.
	 */
	protected RmCheckService rmcheck_service;

	/**
	 * The constructor. Does nothing but call the super() constructor - included
	 * for documentation purposes only.
	 */
	public RmCheckServlet() {
		super();
	}

	@Override
	public void init() throws ServletException {
		// The service is looked up once at init and shared by all requests; each check wraps it in
		// a new RmCheckHelper.
		rmcheck_service = (RmCheckService) initService(RmCheckService.class);
	}

	@Override
	protected void executeActionPhase(ServletCallContext scc, BasicHttpResult bhr) throws LocException {
		MsgPState msgps = null;

		// getSession(false) creates no session, so a request without one leaves msgps null, and
		// evalAction then records NO_SESSION_DATA_0.
		HttpSession sess = scc.getRequest().getSession(false);
		if (sess != null)
			msgps = (MsgPState) sess.getAttribute(MsgPState.LOOKUP_KEY);

		try {
			evalAction(scc, msgps, bhr);
		} catch (LocException lx) {
			// Attributes set before the exception are still rendered.
			if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, "executeActionPhase", "failed to process action", lx);
			// ignore
		}
	}

	@Override
	protected void executeRenderPhase(HttpServletRequest sreq, HttpServletResponse srsp, BasicHttpResult bhr) throws ServletException, IOException {
		// the request attributes have been set in action phase
		LocMessage locmsg = (LocMessage) sreq.getAttribute(ATTR_ERROR);
		RmCheckResult result = (RmCheckResult) sreq.getAttribute(ATTR_RESULT);
		String ownbic = (String) sreq.getAttribute(ATTR_LOCAL_ADDR);
		String corbic = (String) sreq.getAttribute(ATTR_REMOTE_ADDR);

		// A plain failure, where isFailed is true and there is no message, gives passed false with
		// no error members. A result that is neither passed nor failed counts as an error, and its
		// SQL state and message fill those members.
		boolean pass = (result != null) && result.isPassed();
		boolean error = (locmsg != null) || (result != null && !result.isPassed() && !result.isFailed());

		// Both addresses are missing when evalAction returned before storing them. "?" keeps both
		// members present in every answer.
		if (ownbic == null)
			ownbic = "?";
		if (corbic == null)
			corbic = "?";

		// -------- create the response --------
		StringBuilder sb = new StringBuilder(80);
		sb.append('{');

		JSONizer.addBoolean(sb, Member.passed, pass);
		sb.append(',');
		JSONizer.addStringNN(sb, Member.ownBic, ownbic);
		sb.append(',');
		JSONizer.addStringNN(sb, Member.corBic, corbic);
		// When a message and a result both exist, the message wins. For example, a result that did
		// not pass in stage 'T' carries RM_CHECK_FAILED_IN_TRIAL_PHASE_0, so that message's code
		// and text are sent.
		if (error) {
			String errcode=null, errmsg=null;
			if (locmsg != null) {
				// Both the code and the text use the USER_RSP code type, and the text is formatted
				// in the request locale.
				errcode = locmsg.getMessageConst().getMessageCode(MessageConst.CodeType.USER_RSP).getCode();
				errmsg = locmsg.format(MessageConst.CodeType.USER_RSP, sreq.getLocale());
			} else if (result != null) {
				errcode = "SQLSTATE=" + result.getSqlState();
				errmsg = result.getSqlMessage();
			}
			sb.append(',');
			JSONizer.addStringNN(sb, Member.errorCode, errcode);
			sb.append(',');
			JSONizer.addStringNN(sb, Member.errorMsg, errmsg);
		}

		JSONizer.closeObject(sb);
		String json = sb.toString();

		if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, "executeRenderPhase", json);


		// -------- set up the response --------
		srsp.setContentType("text/plain; charset=UTF-8");
		srsp.addHeader("Cache-Control", "no-cache");
		PrintWriter out = srsp.getWriter();
		out.print(json);
		out.close();
	}


	/**
	 * Carry out RM check and store the outcome in the HttpServletRequest as
	 * attributes. Parse the receiver address from the HttpServletRequest parameter.
	 * @param scc  ServletCallContext
	 * @param msgps  MsgPState
	 * @param bhr  BasicHttpResult
	 * @throws LocException
	 */
	protected void evalAction(ServletCallContext scc, MsgPState msgps, BasicHttpResult bhr) throws LocException {
		final String MTH = "evalAction";

		// Each rejection below stores one error message and returns before the addresses are
		// stored, so the render phase shows "?" for both.
		if (msgps == null || msgps.getMPSession() == null) {
			if (LOGGER.isLoggable(Level.FINER)) LOGGER.logp(Level.FINER, CLS, MTH, "no presentation session, cannot evaluate action");

			// attention: WebUtilMessages, not MsgPresMessages!
			LocMessage lm = new LocMessageImpl(WebUtilMessages.NO_SESSION_DATA_0);
			scc.getRequest().setAttribute(ATTR_ERROR, lm);
			return;
		}

		// A null RmCheckData is reported as BAD_SESSION_DATA_0, not as a missing session.
		RmCheckData rmcd = msgps.getRmCheckData();
		RmCheckResult result = null;

		if (rmcd == null) {
			if (LOGGER.isLoggable(Level.FINER)) LOGGER.logp(Level.FINER, CLS, MTH, "RM checks not enabled");
			LocMessage lm = new LocMessageImpl(MsgPresMessages.BAD_SESSION_DATA_0);
			scc.getRequest().setAttribute(ATTR_ERROR, lm);
			return;
		}

		String raddr = scc.getRequest().getParameter(PARAM_REMOTE_ADDR);

		// Only non-FIN addresses are reduced with RmCheckHelper.toBic8, and any RuntimeException
		// from that counts as invalid input. FIN addresses are used as given.
		if (! rmcd.isFin()) {
			try {
				raddr = RmCheckHelper.toBic8(raddr);
			} catch (RuntimeException rtx) {
				if (LOGGER.isLoggable(Level.FINER)) LOGGER.logp(Level.FINER, CLS, MTH, "failed to strip remote address: " + raddr, rtx);
				LocMessage lm = new LocMessageImpl(WebUtilMessages.INVALID_INPUT_DATA_0);
				scc.getRequest().setAttribute(ATTR_ERROR, lm);
				return;
			}
		}

		if (raddr != null) {
			// reject any address that is not purely alphanumeric
			boolean ok = true;
			// The loop stops at the first character that is not a letter or digit, so "ABCD-EF"
			// fails at '-'. An empty string passes the loop and, not being null, goes on to the
			// check.
			for (int i = 0; ok && i < raddr.length(); i++) {
				ok = Character.isLetterOrDigit(raddr.charAt(i));
			}
			if (!ok) {
				if (LOGGER.isLoggable(Level.FINER)) LOGGER.logp(Level.FINER, CLS, MTH, "invalid character in remote address: " + raddr);
				raddr = null;
				LocMessage lm = new LocMessageImpl(WebUtilMessages.INVALID_INPUT_DATA_0);
				scc.getRequest().setAttribute(ATTR_ERROR, lm);
				return;
			}
		}

		// Null here means the parameter was absent, or the conversion above returned null.
		if (raddr == null) {
			if (LOGGER.isLoggable(Level.FINER)) LOGGER.logp(Level.FINER, CLS, MTH, "no remote address for RM check");
			LocMessage lm = new LocMessageImpl(WebUtilMessages.MISSING_INPUT_DATA_0);
			scc.getRequest().setAttribute(ATTR_ERROR, lm);
			return;
		}

		// The addresses are stored only after the input is accepted, so the response shows real
		// values exactly when a check was attempted.
		scc.getRequest().setAttribute(ATTR_LOCAL_ADDR, rmcd.getOwnBic());
		scc.getRequest().setAttribute(ATTR_REMOTE_ADDR, raddr);


		// The message type ID goes to both check variants. The MX variant also gets the service
		// from RmCheckData.
		String mt = msgps.getMessageMO().getMessageTypeID().getType();
		try {
			if (rmcd.isFin()) {
				RmCheckHelper rmch = new RmCheckHelper(rmcheck_service);
				rmch.rmCheckFIN(rmcd.getOwnBic(), raddr, rmcd.isToSend(), mt, null);
				result = rmch.getResult();
			} else {
				RmCheckHelper rmch = new RmCheckHelper(rmcheck_service);
				rmch.rmCheckMX(rmcd.getOwnBic(), raddr, rmcd.isToSend(), rmcd.getService(), mt, null);
				result = rmch.getResult();
			}
			
			// The trial-phase message turns a non-passing stage 'T' result into a reported error
			// instead of a silent failure.
			if (! result.isPassed() && result.getRmStage() == 'T') {
				// attention: MsgPresMessages - not WebUtilMessages!
				LocMessage lm = new LocMessageImpl(MsgPresMessages.RM_CHECK_FAILED_IN_TRIAL_PHASE_0);
				scc.getRequest().setAttribute(ATTR_ERROR, lm);
				
			}

		} catch (LocException lx) {
			// The exception itself is stored under the error key. If the check call throws, result
			// stays null and no result attribute is set.
			if (LOGGER.isLoggable(Level.FINER)) LOGGER.logp(Level.FINER, CLS, MTH, "exception in RM check", lx);
			scc.getRequest().setAttribute(ATTR_ERROR, lx);
		}

		if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(result));
		// Without this attribute the render phase treats the check as not passed.
		if (result != null)
			scc.getRequest().setAttribute(ATTR_RESULT, result);
	}

}
