/*
 * Only update creates an HTTP session; lookup and remove never do, so reading or clearing
 * preferences for a visitor without a session leaves them sessionless. The AjapiStatus overloads
 * take the request from status.scc() and delegate.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dnq.util.mear.AjapiStatus;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Static helpers to look up, store and remove the UserPreferences held in the
 * HTTP session under UserPreferences.LOOKUP_KEY.
 */
public final class UserPrefsHelper {

private UserPrefsHelper() {}

/**
 * Returns null when there is no session or no stored attribute and create is false. With create
 * true, a fresh UserPreferences is returned but not stored, so the caller must pass it to update
 * to keep it.
 */
public static final UserPreferences lookup(HttpServletRequest req, boolean create) {
  if (req==null) throw new NullPointerException("HttpServletRequest");

  UserPreferences result = null;
  HttpSession sess = req.getSession(false);
  if (sess!=null) {
    result = (UserPreferences) sess.getAttribute(UserPreferences.LOOKUP_KEY);
  }
  if ((result==null)&&create) {
    result = new UserPreferences();
  }
  return result;
}

public static final UserPreferences lookup(AjapiStatus status, boolean create) {
  return lookup(status.scc().getRequest(), create);
}

/**
 * Replaces any UserPreferences already stored in the session.
 */
public static final void update(HttpServletRequest req, UserPreferences prefs) {
  if (req==null) throw new NullPointerException("HttpServletRequest");
  if (prefs==null) throw new NullPointerException("UserPreferences");

  HttpSession sess = req.getSession(true); // get existing or create new.
  sess.setAttribute(UserPreferences.LOOKUP_KEY, prefs);
}

public static final void update(AjapiStatus status, UserPreferences prefs) {
  update(status.scc().getRequest(), prefs);
}

public static final void remove(HttpServletRequest req) {
  if (req==null) throw new NullPointerException("HttpServletRequest");

  // With no session there is nothing to remove, so the call does nothing.
  HttpSession sess = req.getSession(false);
  if (sess!=null) {
    sess.removeAttribute(UserPreferences.LOOKUP_KEY);
  }
}

public static final void remove(AjapiStatus status) {
  remove(status.scc().getRequest());
}

}
