/*
 * Looks up, creates or discards the per-session MsgListState stored under MsgListState.LOOKUP_KEY,
 * so that list state is only reused for the queue it was built for. get decides, per LookupMode,
 * whether a session may be created and what to do with state that belongs to another queue. update
 * stores a state unconditionally.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.util.mear.AjapiStatus;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

public class MsgListStateAccess {

    private static final String CLS = MsgListStateAccess.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    public static enum LookupMode {
        GET,
        CREATE,
        DROP_OTHER
    }

    public /* Null */ MsgListState get(
            AjapiStatus status,
            QueueMO qmo,
            LookupMode lum)
            throws IOException {
        final String MTH = "get";

        // A null mode behaves as GET, which is also the switch default. Only CREATE may start a
        // new session, so GET and DROP_OTHER return null when none exists.
        if (lum == null) lum = LookupMode.GET;
        boolean create = (lum == LookupMode.CREATE);
        HttpSession session = status.scc().getRequest().getSession(create);

        if (session == null) return null;
        MsgListState mlstate = (MsgListState) session.getAttribute(MsgListState.LOOKUP_KEY);
        if ((mlstate != null) && LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLS, MTH, "found " + mlstate);
        }

        switch (lum) {
            default:
            case GET:
                // State of another queue is hidden from the caller but left in the session; qmo
                // must be non-null whenever a state is found.
                if ((mlstate != null) && (!qmo.equals(mlstate.getQueueMO()))) {
                    mlstate = null;
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, CLS, MTH, "ignoring state of other queue");
                    }
                }
                break;
            case CREATE:
                // An existing state for another queue is replaced, so the session holds state for
                // one queue at a time.
                if ((mlstate == null) || (!qmo.equals(mlstate.getQueueMO()))) {
                    mlstate = new MsgListState(qmo);
                    session.setAttribute(MsgListState.LOOKUP_KEY, mlstate);
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, CLS, MTH, "created " + mlstate);
                    }
                }
                break;
            case DROP_OTHER:
                if ((mlstate != null) && (!qmo.equals(mlstate.getQueueMO()))) {
                    mlstate = null;
                    session.removeAttribute(MsgListState.LOOKUP_KEY);
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, CLS, MTH, "dropping state of other queue");
                    }
                }
                break;
        }
        return mlstate;
    }

    public void update(AjapiStatus status, MsgListState mlstate) throws IOException {
        // Creates the session if needed and overwrites any stored state, whatever queue it belongs
        // to.
        status.scc().getRequest().getSession(true).setAttribute(MsgListState.LOOKUP_KEY, mlstate);
    }

}
