/*
 * Binds a per-request context to an HTTP request as a request attribute, so that later code in the
 * same request can fetch it with lookup. A request gets its context from create, and a second
 * create on the same request throws. destroy detaches the context from the request and then
 * destroys it. The context also carries the caller's UserIdentity, which should be set before
 * getUserSession is called, because a stored SecurityUserSession is returned only when its
 * identity equals this one.
 */
package com.ibm.dnq.infra.jee;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocRuntimeException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.services.BasicServiceContext;
import com.ibm.dnq.security.SecurityServiceContext;
import com.ibm.dnq.security.SecurityUserSession;
import com.ibm.dnq.security.UserIdentity;
import com.ibm.dnq.security.UserSessionImpl;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ServletCallContext
  extends BasicServiceContext
  implements SecurityServiceContext
{
  private static final String
    CLS = ServletCallContext.class.getName();
  private static final Logger
    LOGGER = Logger.getLogger(CLS);
  private static final String
    MTHcrt = "create";

  /**
   * The key is the class name, so a request holds at most one context at a time.
   */
  public static final String
    LOOKUP_KEY = ServletCallContext.class.getName();
  public static final String
    SECURITY_SESSION_KEY = SecurityUserSession.class.getName();
  private final HttpServletRequest
    servlet_request;
  private final HttpServletResponse
    servlet_response;
  private UserIdentity
    user_identity;

  public ServletCallContext(HttpServletRequest req, HttpServletResponse rsp)
  {
    servlet_request = req;
    servlet_response = rsp;
  }

  public static final ServletCallContext create(HttpServletRequest req, HttpServletResponse rsp)
    throws LocRuntimeException
  {
    ServletCallContext scc = lookup(req);
    // Refusing a second create keeps the first context from being overwritten and never destroyed.
    if (scc != null) {
      LocRuntimeException lrx = new LocRuntimeException(InfraMessages.SERVLET_CALL_CONTEXT_EXISTS_0);
      LogUtil.log(LOGGER, CLS, MTHcrt, lrx);
      throw lrx;
    }
    scc = new ServletCallContext(req, rsp);
    req.setAttribute(LOOKUP_KEY, scc);
    return scc;
  }

  public static final ServletCallContext lookup(HttpServletRequest req)
  {
    return (ServletCallContext)req.getAttribute(LOOKUP_KEY);
  }

  public static final void destroy(HttpServletRequest req)
    throws LocException
  {
    ServletCallContext scc = lookup(req);
    if (scc != null) {
      // The attribute is removed before destroy() runs, so lookup no longer returns the context
      // even if destroy throws.
      req.removeAttribute(LOOKUP_KEY);
      scc.destroy();
    }
  }

  public final HttpServletRequest getRequest() {
    return servlet_request;
  }

  public final HttpServletResponse getResponse() {
    return servlet_response;
  }

  public final UserIdentity getUserIdentity() {
    return user_identity;
  }

  public final void setUserIdentity(UserIdentity uid) {
    user_identity = uid;
  }

  public final SecurityUserSession getUserSession(boolean create)
  {
    Object o = null;
    // getSession(false) reads without creating an HTTP session; one is created below only when a
    // new session object must be stored.
    HttpSession hsess = servlet_request.getSession(false);
    if (hsess != null)
      o = (SecurityUserSession)hsess.getAttribute(SECURITY_SESSION_KEY);
    // a session stored for a different user is not reused
    if ((o != null) && ((user_identity == null) || (!user_identity.equals(((SecurityUserSession)o).getUserIdentity()))))
    {
      o = null;
    }
    // With create false and no matching stored session, the method returns null.
    if ((o == null) && (create)) {
      o = new UserSessionImpl(user_identity);
      if (hsess == null) {
        hsess = servlet_request.getSession(true);
      }
      hsess.setAttribute(SECURITY_SESSION_KEY, o);
    }
    return (SecurityUserSession)o;
  }
}
