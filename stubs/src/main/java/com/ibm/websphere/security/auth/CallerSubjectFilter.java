/*
 * Stand-in glue of the application server's security: a servlet filter that makes the user the
 * servlet container authenticated (getUserPrincipal) the caller subject of WSSubject while the
 * request runs. Init parameter "realm" names the realm (default "default").
 */
package com.ibm.websphere.security.auth;

import java.io.IOException;
import java.security.Principal;

import javax.security.auth.Subject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class CallerSubjectFilter implements Filter
{
  private String realm = "default";

  public void init(FilterConfig cfg) {
    if (cfg.getInitParameter("realm") != null) realm = cfg.getInitParameter("realm");
  }

  public void doFilter(ServletRequest req, ServletResponse rsp, FilterChain chain) throws IOException, ServletException {
    Principal p = (req instanceof HttpServletRequest) ? ((HttpServletRequest) req).getUserPrincipal() : null;
    Subject old = WSSubject.setCallerSubject(p == null ? null : WSSubject.createSubject(p.getName(), realm));
    try {
      chain.doFilter(req, rsp);
    } finally {
      WSSubject.setCallerSubject(old);
    }
  }

  public void destroy() {
  }
}
