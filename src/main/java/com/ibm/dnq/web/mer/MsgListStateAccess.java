package com.ibm.dnq.web.mer;

import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.util.mear.AjapiStatus;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Access helper for managing the MsgListState object at the HTTP session level.
 */
public class MsgListStateAccess {

  private static final String CLS = MsgListStateAccess.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  /**
   * A session holds at most one MsgListState under one key. These modes decide what happens when
   * the stored state belongs to another queue.
   */
  public enum LookupMode {
    GET, CREATE, DROP_OTHER;
  }

  // ------------------------------------------------------------------------------------------
  //
  //   Methods to access a MsgListState
  //

  /**
   * Obtains the MsgListState object for the request of the given status.
   * @param status The status providing the request.
   * @param qmo The queue the state has to belong to.
   * @param lum Mode for accessing the <code>MsgListState</code>.
   *   <code>null</code> parameter value conforms to <code>LookupMode.GET</code>.
   * @exception IOException If there is a problem accessing the system.
   */
  public final MsgListState get(AjapiStatus status, QueueMO qmo, LookupMode lum) throws IOException {
    return get(status.scc().getRequest(), qmo, lum);
  }

  /**
   * Obtains the MsgListState object for the given request.
   * Returns <code>null</code>, if there is no session (and none is created) or
   * there is no state object for the given queue.
   * <ul>
   * <li><code>GET</code>: returns the stored state if it belongs to the given queue.
   * <li><code>CREATE</code>: creates session and state if needed and stores a new state
   *   if the stored one belongs to another queue.
   * <li><code>DROP_OTHER</code>: removes a stored state belonging to another queue.
   * </ul>
   * @param req The HTTP request.
   * @param qmo The queue the state has to belong to.
   * @param lum Mode for accessing the <code>MsgListState</code>.
   *   <code>null</code> parameter value conforms to <code>LookupMode.GET</code>.
   * @exception IOException If there is a problem accessing the system.
   */
  public MsgListState get(HttpServletRequest req, QueueMO qmo, LookupMode lum) throws IOException {

    final String MTH = "get";

    if (lum == null)
      lum = LookupMode.GET;
    boolean create = (lum == LookupMode.CREATE);
    // Only CREATE may create a session. GET and DROP_OTHER return null for a request without one.
    HttpSession session = req.getSession(create);
    if (session == null)
      return null;

    MsgListState mlstate = (MsgListState) session.getAttribute(MsgListState.LOOKUP_KEY);
    if (mlstate != null) {
      if (LOGGER.isLoggable(Level.FINE))
        LOGGER.logp(Level.FINE, CLS, MTH, "found " + mlstate);
    }

    switch (lum) {
    case GET: {
      if (mlstate != null) {
        // A state of another queue is hidden from the caller but left in the session.
        if (!qmo.equals(mlstate.getQueueMO())) {
          mlstate = null;
          if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLS, MTH, "ignoring state of other queue");
        }
      }
      break;
    }
    case CREATE: {
      // Replacing overwrites the single session slot, discarding any state of another queue.
      if (mlstate == null || !qmo.equals(mlstate.getQueueMO())) {
        mlstate = new MsgListState(qmo);
        session.setAttribute(MsgListState.LOOKUP_KEY, mlstate);
        if (LOGGER.isLoggable(Level.FINE))
          LOGGER.logp(Level.FINE, CLS, MTH, "created " + mlstate);
      }
      break;
    }
    case DROP_OTHER: {
      // A state of the same queue stays stored and is returned unchanged.
      if (mlstate != null && !qmo.equals(mlstate.getQueueMO())) {
        mlstate = null;
        session.removeAttribute(MsgListState.LOOKUP_KEY);
        if (LOGGER.isLoggable(Level.FINE))
          LOGGER.logp(Level.FINE, CLS, MTH, "dropping state of other queue");
      }
    }
    }

    return mlstate;
  }

  /**
   * Stores the MsgListState object in the session of the request of the given status.
   * @param status The status providing the request.
   * @param mlstate The MsgListState instance to store.
   * @exception IOException If there is a problem accessing the system.
   */
  public final void update(AjapiStatus status, MsgListState mlstate) throws IOException {
    update(status.scc().getRequest(), mlstate);
  }

  /**
   * Stores the MsgListState object in the session of the given request,
   * creating the session if needed.
   * @param req The HTTP request.
   * @param mlstate The MsgListState instance to store.
   * @exception IOException If there is a problem accessing the system.
   */
  public void update(HttpServletRequest req, MsgListState mlstate) throws IOException {
    // This always creates a session if needed and overwrites any stored state, whichever queue it
    // belongs to. Per the servlet API, a null state has the same effect as removing the attribute.
    HttpSession session = req.getSession(true);
    session.setAttribute(MsgListState.LOOKUP_KEY, mlstate);
  }

  // end of MsgListStateAccess
}
