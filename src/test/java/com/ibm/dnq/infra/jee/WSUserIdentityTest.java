/*
 * Checks that WSUserIdentity takes the caller from the container login. CallerSubjectFilter runs
 * the chain with the request's principal, and the identity read inside the chain yields two names,
 * one for the broker and one for history. A second test checks that a session created for one user
 * is not returned after the identity changes to another user.
 */
package com.ibm.dnq.infra.jee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.websphere.security.auth.CallerSubjectFilter;
import com.ibm.websphere.security.auth.WSSubject;

import java.lang.reflect.Proxy;
import java.security.Principal;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * The caller identity comes from the container's login through the WSSubject stand-in.
 */
public class WSUserIdentityTest
{
  @Test
  public void callerFromContainerLogin() throws Exception {
    final String user = "a-very-long-user-name-of-30-ch";
    // A dynamic proxy answers getUserPrincipal with a principal named user, and every other
    // request method returns null.
    HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getUserPrincipal")
            ? (Principal) () -> user : null);
    // A one-element array lets the lambda hand the identity back out.
    final WSUserIdentity[] seen = new WSUserIdentity[1];
    FilterChain chain = (ServletRequest r, javax.servlet.ServletResponse s) -> {
      try {
        seen[0] = WSUserIdentity.getCallerIdentity();
      } catch (DnqSecurityException x) {
        // The checked exception is wrapped because the chain lambda cannot throw it.
        throw new IllegalStateException(x);
      }
    };
    CallerSubjectFilter filter = new CallerSubjectFilter();
    filter.doFilter(req, null, chain);
    // The name has 30 characters; the broker name keeps its first 24, and the history name keeps
    // all 30.
    assertEquals("a-very-long-user-name-of", seen[0].getNameForBroker());
    assertEquals(user, seen[0].getNameForHistory());
  }

  @Test
  public void sessionIsNotSharedBetweenUsers() throws Exception {
    ServletCallContext scc = com.ibm.dnq.security.ftmimpl.FtmSecFactorySvcImplTest.callContext("clerk1");
    Object clerkSession = scc.getUserSession(true);
    scc.setUserIdentity(new WSUserIdentity(WSSubject.createSubject("viewer1", "default").getPublicCredentials(
        com.ibm.websphere.security.cred.WSCredential.class).iterator().next()));
    assertNotEquals(clerkSession, scc.getUserSession(true));
    // Clears the caller subject so it does not carry over into other tests.
    WSSubject.setCallerSubject(null);
  }
}
