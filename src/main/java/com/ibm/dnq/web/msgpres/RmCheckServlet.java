/*
 * Runs an RM check between the own address and a correspondent address for the message held in the
 * session, and answers with a small JSON object. The action phase takes the MsgPState from the
 * session, and evalAction checks the request parameters, runs the check through RmCheckHelper and
 * stores the inputs, the result and any error as request attributes. The render phase of the same
 * request reads those attributes back and writes the JSON. So the ATTR_ keys are the only link
 * between the two phases, and the action phase must run first.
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

public final class RmCheckServlet extends ERBasicServlet
{
	private static final String CLS = RmCheckServlet.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	// Member names for JSON markup.
	public enum Member implements JsonMemberKey
	{
		passed,
		ownBic,
		corBic,
		finCopy,
		errorCode,
		errorMsg;

		/**
		 * The enum constant names are the JSON keys as they stand, so renaming a constant changes
		 * the response format that clients read.
		 */
		public final String getMemberName()
		{
			return name();
		}
	}

	/**
	 * These are the request parameter names read by evalAction: raddr holds the correspondent
	 * address and fincopy the optional FIN copy service.
	 */
	public static final String PARAM_REMOTE_ADDR = "raddr";
	public static final String PARAM_FIN_COPY = "fincopy";

	/**
	 * These are request-scope keys: evalAction writes them and executeRenderPhase reads them back
	 * in the same request.
	 */
	private static final String ATTR_LOCAL_ADDR = "ownBic";
	private static final String ATTR_REMOTE_ADDR = "corBic";
	private static final String ATTR_FIN_COPY = "finCopy";

	private static final String ATTR_RESULT = "RmCheckResult";
	private static final String ATTR_ERROR = "RmCheckError";

	/** Service */
	protected RmCheckService rmcheck_service;

	@Override
	public void init() throws ServletException
	{
		// The service is fetched once here, and every RmCheckHelper built in evalAction runs its
		// check against it.
		rmcheck_service = (RmCheckService) initService(RmCheckService.class);
	}

	@Override
	protected void executeActionPhase(ServletCallContext scc, BasicHttpResult bhr) throws LocException
	{
		final String MTH = "executeActionPhase";

		// Get input message data from session scope.
		MsgPState msgps = null;
		// getSession(false) creates no session, so without one msgps stays null and evalAction
		// reports NO_SESSION_DATA_0.
		HttpSession sess = scc.getRequest().getSession(false);
		if (sess != null)
		{
			msgps = (MsgPState) sess.getAttribute(MsgPState.LOOKUP_KEY);
		}

		// Execute action phase.
		try
		{
			// A LocException here is only logged and not rethrown, so the render phase still runs
			// and reports whatever attributes were set before the failure.
			evalAction(scc, msgps, bhr);
		}
		catch (LocException lx)
		{
			if (LOGGER.isLoggable(Level.FINE))
			{
				LOGGER.logp(Level.FINE, CLS, MTH, "failed to process action", lx);
			}
		}
	}

	@Override
	protected void executeRenderPhase(
		HttpServletRequest sreq, HttpServletResponse srsp, BasicHttpResult bhr)
	throws ServletException, IOException
	{
		// Get attributes from request scope.
		LocMessage locmsg = (LocMessage) sreq.getAttribute(ATTR_ERROR);
		RmCheckResult result = (RmCheckResult) sreq.getAttribute(ATTR_RESULT);
		String ownbic = (String) sreq.getAttribute(ATTR_LOCAL_ADDR);
		String corbic = (String) sreq.getAttribute(ATTR_REMOTE_ADDR);
		String fincopy = (String) sreq.getAttribute(ATTR_FIN_COPY);

		// Only a stored, passed result counts as a pass. An error is reported when a message was
		// stored, or when the result is neither passed nor failed. A plain failure with no message
		// gives passed=false and no error members.
		boolean pass = (result != null) && result.isPassed();
		boolean error = (locmsg != null)
					|| ((result != null) && !result.isPassed() && !result.isFailed());

		// Prepare response data.
		if (ownbic == null)
		{
			// When evalAction returned before it stored the addresses, "?" keeps the ownBic and
			// corBic keys in the JSON.
			ownbic = "?";
		}
		if (corbic == null)
		{
			corbic = "?";
		}
		StringBuilder sb = new StringBuilder(80);
		sb.append('{');
		JSONizer.addBoolean(sb, Member.passed, pass);
		sb.append(',');
		JSONizer.addStringNN(sb, Member.ownBic, ownbic);
		sb.append(',');
		JSONizer.addStringNN(sb, Member.corBic, corbic);
		// The finCopy member appears only when a non-empty FIN copy value was accepted.
		if (fincopy != null)
		{
			sb.append(',');
			JSONizer.addStringNN(sb, Member.finCopy, fincopy);
		}
		if (error)
		{
			String errcode = null;
			String errmsg = null;
			// A stored message wins over SQL details. Otherwise a result with SQL state 08001
			// gives errorCode "SQLSTATE=08001" and the SQL message text.
			if (locmsg != null)
			{
				errcode = locmsg.getMessageConst().getMessageCode(MessageConst.CodeType.USER_RSP).getCode();
				errmsg = locmsg.format(MessageConst.CodeType.USER_RSP, sreq.getLocale());
			}
			else if (result != null)
			{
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
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.logp(Level.FINE, CLS, "executeRenderPhase", json);
		}

		// Return response data.
		srsp.setContentType("text/plain; charset=UTF-8");
		// no-cache keeps the browser from reusing an earlier check answer.
		srsp.addHeader("Cache-Control", "no-cache");
		PrintWriter out = srsp.getWriter();
		out.print(json);
		out.close();
	}

	/**
	 * Evaluate action. That is, parse the action parameters and execute the RM
	 * check.
	 * <p>
	 * Errors are stored as messages in request scope.
	 *
	 * @param scc
	 *            Servlet call context.
	 * @param msgps
	 *            Message processing data.
	 * @param bhr
	 *            Basic HTTP result.
	 */
	protected void evalAction(ServletCallContext scc,
							  MsgPState msgps,
							  BasicHttpResult bhr)
				throws LocException
	{
		final String MTH = "evalAction";

		// Get RM check data.
		RmCheckData rmcd = null;
		// Both the MsgPState and its MP session must exist. A missing RmCheckData means the checks
		// are not enabled for this message.
		if ((msgps != null) && (msgps.getMPSession() != null))
		{
			if ((rmcd = msgps.getRmCheckData()) == null)
			{
				// This is a pretty fatal error.
				if (LOGGER.isLoggable(Level.FINER))
				{
					LOGGER.logp(Level.FINER, CLS, MTH, "RM checks not enabled");
				}
				LocMessage lm = new LocMessageImpl(MsgPresMessages.BAD_SESSION_DATA_0);
				scc.getRequest().setAttribute(ATTR_ERROR, lm);
				return;
			}
		}
		else
		{
			// This is a pretty fatal error.
			if (LOGGER.isLoggable(Level.FINER))
			{
				LOGGER.logp(Level.FINER, CLS, MTH, "no presentation session, cannot evaluate action");
			}
			LocMessage lm = new LocMessageImpl(WebUtilMessages.NO_SESSION_DATA_0);
			scc.getRequest().setAttribute(ATTR_ERROR, lm);
			return;
		}

		// Get the remote address.
		// It is reduced to a BIC8 identifier for MX.
		String raddr = scc.getRequest().getParameter(PARAM_REMOTE_ADDR);
		if (!rmcd.isFin())
		{
			try
			{
				// A RuntimeException from toBic8 is mapped to INVALID_INPUT_DATA_0 instead of
				// letting it propagate.
				raddr = RmCheckHelper.toBic8(raddr);
			}
			catch (RuntimeException rtx)
			{
				if (LOGGER.isLoggable(Level.FINER))
				{
					LOGGER.logp(Level.FINER, CLS, MTH, "failed to strip remote address: " + raddr, rtx);
				}
				LocMessage lm = new LocMessageImpl(WebUtilMessages.INVALID_INPUT_DATA_0);
				scc.getRequest().setAttribute(ATTR_ERROR, lm);
				return;
			}
		}
		// Again, we deal with untrusted user data here!
		if (raddr != null)
		{
			boolean ok = true;
			// The loop stops at the first character that is not a letter or digit.
			// Character.isLetterOrDigit also accepts non-ASCII letters, and an empty string
			// passes.
			for (int i = 0; ok && (i < raddr.length()); ++i)
			{
				ok = Character.isLetterOrDigit(raddr.charAt(i));
			}
			if (!ok)
			{
				if (LOGGER.isLoggable(Level.FINER))
				{
					LOGGER.logp(Level.FINER, CLS, MTH, "invalid character in remote address '" + raddr + "'");
				}
				raddr = null;
				LocMessage lm = new LocMessageImpl(WebUtilMessages.INVALID_INPUT_DATA_0);
				scc.getRequest().setAttribute(ATTR_ERROR, lm);
				return;
			}
		}
		// The address is null here when the raddr parameter was absent.
		if (raddr == null)
		{
			if (LOGGER.isLoggable(Level.FINER))
			{
				LOGGER.logp(Level.FINER, CLS, MTH, "no remote address for RM check");
			}
			// Required data missing.
			LocMessage lm = new LocMessageImpl(WebUtilMessages.MISSING_INPUT_DATA_0);
			scc.getRequest().setAttribute(ATTR_ERROR, lm);
			return;
		}

		// Get the optional FIN copy service. It is a character string.
		String fincopy = scc.getRequest().getParameter(PARAM_FIN_COPY);
		if (fincopy != null)
		{
			boolean ok = true;
			for (int i = 0; ok && (i < fincopy.length()); ++i)
			{
				ok = Character.isLetterOrDigit(fincopy.charAt(i));
			}
			if (!ok)
			{
				if (LOGGER.isLoggable(Level.FINER))
				{
					LOGGER.logp(Level.FINER, CLS, MTH, "invalid character in FINCopy service '" + fincopy + "'");
				}
				fincopy = null;
				LocMessage lm = new LocMessageImpl(WebUtilMessages.INVALID_INPUT_DATA_0);
				scc.getRequest().setAttribute(ATTR_ERROR, lm);
				return;
			}
			// An empty value counts as no FIN copy. Any other value is upper-cased with the
			// default locale, for example "abc1" becomes "ABC1".
			if (fincopy.length() > 0)
			{
				fincopy = fincopy.toUpperCase();
			}
			else
			{
				fincopy = null;
			}
		}

		// Prepare to return the input data to the client
		// with the response data.
		scc.getRequest().setAttribute(ATTR_LOCAL_ADDR, rmcd.getOwnBic());
		scc.getRequest().setAttribute(ATTR_REMOTE_ADDR, raddr);
		if (fincopy != null)
		{
			scc.getRequest().setAttribute(ATTR_FIN_COPY, fincopy);
		}

		// Get the message type from the message.
		String mt = msgps.getMessageMO().getMessageTypeID().getType();

		// Run RM check
		RmCheckResult result = null;
		try
		{
			// Both branches pass the own BIC, the address, the send direction and the message
			// type. Only FIN can add FIN copy info, and only MX passes the service from the RM
			// check data.
			if (rmcd.isFin())
			{
				// FIN message.
				RmCheckHelper rmch = new RmCheckHelper(rmcheck_service);
				if (fincopy != null)
				{
					rmch.setFINCopyInfo(fincopy, null);
				}
				rmch.rmCheckFIN(rmcd.getOwnBic(), raddr, rmcd.isToSend(),
					mt, null);
	    		result = rmch.getResult();
			}
			else
			{
				// MX message.
	    		RmCheckHelper rmch = new RmCheckHelper(rmcheck_service);
				rmch.rmCheckMX(rmcd.getOwnBic(), raddr, rmcd.isToSend(),
					rmcd.getService(), mt, null);
	    		result = rmch.getResult();
			}
			// Purely informative final message for trial phase.
			if (!result.isPassed() && (result.getRmStage() == 'T'))
			{
				LocMessage lm = new LocMessageImpl(MsgPresMessages.RM_CHECK_FAILED_IN_TRIAL_PHASE_0);
				scc.getRequest().setAttribute(ATTR_ERROR, lm);
			}
		}
		catch (LocException lx)
		{
			if (LOGGER.isLoggable(Level.FINER))
			{
				LOGGER.logp(Level.FINER, CLS, MTH, "exception in RM check", lx);
			}
			// The exception itself becomes the error attribute. result stays null, so no result
			// attribute is stored.
			scc.getRequest().setAttribute(ATTR_ERROR, lx);
		}
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(result));
		}

		// Store the data in request scope, to be seen in the RENDER
		// phase of the same request.
		if (result != null)
		{
			// The result is stored only when the helper produced one; otherwise the render phase
			// sees no result.
			scc.getRequest().setAttribute(ATTR_RESULT, result);
		}
	}
}
