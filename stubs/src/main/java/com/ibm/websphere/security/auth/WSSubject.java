/*
 * Stand-in for the application server's subject access (com.ibm.websphere.security.auth.WSSubject).
 * The caller subject is kept per thread: CallerSubjectFilter sets it for each request from the
 * servlet container's login (HttpServletRequest.getUserPrincipal); standalone code may set it
 * with setCallerSubject.
 */
package com.ibm.websphere.security.auth;

import com.ibm.websphere.security.cred.WSCredential;

import java.security.Principal;

import javax.security.auth.Subject;

public final class WSSubject
{
  private static final ThreadLocal<Subject> CALLER = new ThreadLocal<Subject>();

  private WSSubject() {}

  /**
   * @return the subject of the caller of this thread, or null when no user is logged in
   */
  public static Subject getCallerSubject() {
    return CALLER.get();
  }

  /**
   * Sets (null: clears) the caller subject of this thread.
   * @return the subject set before
   */
  public static Subject setCallerSubject(Subject subject) {
    Subject old = CALLER.get();
    if (subject == null) CALLER.remove();
    else CALLER.set(subject);
    return old;
  }

  /**
   * A subject for a logged-in user: the principal and one WSCredential with its names.
   */
  public static Subject createSubject(final String user, final String realm) {
    Subject s = new Subject();
    s.getPrincipals().add(new Principal() {
      public String getName() { return user; }
    });
    s.getPublicCredentials().add(new WSCredential() {
      public String getSecurityName() { return user; }
      public String getUniqueSecurityName() { return user; }
      public String getRealmUniqueSecurityName() { return realm + "/" + user; }
    });
    return s;
  }
}
