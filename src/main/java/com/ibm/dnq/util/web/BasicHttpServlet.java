package com.ibm.dnq.util.web;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.infra.jee.WSUserIdentity;
import com.ibm.dnq.util.Parameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the page servlets. GET and POST run in two phases:
 * <ol>
 * <li>action phase, {@link #executeActionPhase(ServletCallContext, BasicHttpResult)}: with a
 * {@link ServletCallContext} carrying the caller's identity, it does the work and decides in the
 * {@link BasicHttpResult} what comes next; a {@link LocException} goes to the page messages
 * ({@link Msg2Jsp});</li>
 * <li>then a redirect, if one was set, else the render phase,
 * {@link #executeRenderPhase(HttpServletRequest, HttpServletResponse, BasicHttpResult)}, which
 * includes the page's JSPs (usually the default header JSPs, its own, the default footer JSPs).</li>
 * </ol>
 */
@SuppressWarnings("serial")
public abstract class BasicHttpServlet extends HttpServlet
{
	private static final String CLS = BasicHttpServlet.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	/** JSPs included at the top of every page; filled by {@link #initDefaultHeaderJsps()}. */
	protected final List<String> default_header_jsps = new ArrayList<String>();

	/** JSPs included at the bottom of every page; filled by {@link #initDefaultFooterJsps()}. */
	protected final List<String> default_footer_jsps = new ArrayList<String>();

	@Override
	public void init(ServletConfig config) throws ServletException
	{
		initDefaultHeaderJsps();
		initDefaultFooterJsps();
		super.init(config);
	}

	/** Adds the JSPs every page starts with; the base adds none. */
	protected void initDefaultHeaderJsps()
	{
	}

	/** Adds the JSPs every page ends with; the base adds none. */
	protected void initDefaultFooterJsps()
	{
	}

	/** The base does nothing; a servlet that handles its requests in doGet/doPost itself needs no action phase. */
	protected void executeActionPhase(ServletCallContext scc, BasicHttpResult bhr) throws LocException
	{
	}

	/** The base includes the default header JSPs, the result's JSPs and the default footer JSPs. */
	protected void executeRenderPhase(HttpServletRequest sreq, HttpServletResponse srsp, BasicHttpResult bhr)
			throws ServletException, IOException
	{
		List<String> jsps = new ArrayList<String>(default_header_jsps);
		if (bhr.getJspList(false) != null) jsps.addAll(bhr.getJspList(false));
		jsps.addAll(default_footer_jsps);
		includeAll(sreq, srsp, jsps);
	}

	@Override
	protected void doGet(HttpServletRequest sreq, HttpServletResponse srsp) throws ServletException, IOException
	{
		doEither(sreq, srsp);
	}

	@Override
	protected void doPost(HttpServletRequest sreq, HttpServletResponse srsp) throws ServletException, IOException
	{
		doEither(sreq, srsp);
	}

	private void doEither(HttpServletRequest sreq, HttpServletResponse srsp) throws ServletException, IOException
	{
		final String MTH = "doEither";
		final BasicHttpResult bhr = new BasicHttpResult();
		// The encoding must be set before any parameter is read.
		sreq.setCharacterEncoding("UTF-8");
		final ServletCallContext scc = ServletCallContext.create(sreq, srsp);
		try {
			scc.setUserIdentity(WSUserIdentity.getCallerIdentity());
			executeActionPhase(scc, bhr);
		} catch (LocException lx) {
			LogUtil.log(LOGGER, CLS, MTH, lx);
			Msg2Jsp.addWithCause(sreq, lx);
		} finally {
			try {
				ServletCallContext.destroy(sreq);
			} catch (LocException lx) {
				Msg2Jsp.addMessage(sreq, lx);
			}
		}
		if (bhr.getRedirect() != null) {
			srsp.sendRedirect(bhr.getRedirect());
		} else {
			executeRenderPhase(sreq, srsp, bhr);
		}
	}

	/** Includes the JSPs one after the other into the response. */
	protected void includeAll(HttpServletRequest sreq, HttpServletResponse srsp, List<String> jsps)
			throws ServletException, IOException
	{
		for (String jsp : jsps) {
			RequestDispatcher rd = sreq.getRequestDispatcher(jsp);
			if (rd == null) throw new ServletException("no dispatcher for " + jsp);
			rd.include(sreq, srsp);
		}
	}

	/** Tells the browser and proxies not to cache the response. */
	protected void dontCacheResponse(HttpServletResponse srsp)
	{
		srsp.setHeader("Cache-Control", "no-cache, no-store");
		srsp.setHeader("Pragma", "no-cache");
		srsp.setDateHeader("Expires", 0L);
	}

	/** The request parameters of the call. */
	protected Parameters getParameters(ServletCallContext scc)
	{
		return new Parameters.MapOfString(scc.getRequest().getParameterMap());
	}

	/** Keeps an object for the rest of the request, one per class (<code>null</code> removes it). */
	protected <T> void setContextObject(ServletCallContext scc, Class<T> cls, T obj)
	{
		scc.getRequest().setAttribute(CLS + ':' + cls.getName(), obj);
	}

	/** The object kept by {@link #setContextObject(ServletCallContext, Class, Object)}, or <code>null</code>. */
	protected <T> T getContextObject(ServletCallContext scc, Class<T> cls)
	{
		return cls.cast(scc.getRequest().getAttribute(CLS + ':' + cls.getName()));
	}
}
