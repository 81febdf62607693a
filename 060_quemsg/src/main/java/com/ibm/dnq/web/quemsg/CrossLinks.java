/*
 * Builds the link strings that pages use to reach the queue list, message list, target-queue and
 * message-creation servlets, and the queue-access path. Each method first rejects null arguments
 * through getClass(), then appends slash-separated segments to a StringBuilder. Every link that
 * names a queue ends with the instance name, the org unit name and the queue string id, in that
 * order. Servlet links start with the caller's context path, while the queue-access links start at
 * a fixed path and take no context path.
 */
package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.QueueMO;

public final class CrossLinks
{
    /**
     * The class holds only static helpers, so the private constructor keeps it from being
     * instantiated.
     */
    private CrossLinks() {}

    private static final String QL_SERVLET_PATH = "/queues";
    private static final String ML_SERVLET_PATH = "/messages";
    private static final String TQ_SERVLET_PATH = "/targetq";
    private static final String MC_SERVLET_PATH = "/create";
    private static final String QA_FULL_PATH = "/pres/que";

    /**
     * For context path "/app" the result is "/app/queues"; an empty context path yields "/queues".
     */
    public static final String linkQueueList(final String ctxtpath) {
        // getClass() dereferences the argument, so a null context path throws NullPointerException
        // before any string is built.
        ctxtpath.getClass();
        StringBuilder sb = new StringBuilder(80);
        sb.append(ctxtpath).append(QL_SERVLET_PATH);
        return sb.toString();
    }

    public static final String linkMessageList(final String ctxtpath, final QueueMO quemo) {
        ctxtpath.getClass();
        quemo.getClass();
        StringBuilder sb = new StringBuilder(120);
        sb.append(ctxtpath).append(ML_SERVLET_PATH);
        // The first segment after the servlet path is MLAction's VISIT_QUEUE path element, so the
        // message-list side can resolve it through its own action type.
        sb.append('/').append(MLAction.ActionType.VISIT_QUEUE.getPathElement());
        sb.append('/').append(quemo.getInstanceID().getName());
        sb.append('/').append(quemo.getOrgUnitID().getName());
        sb.append('/').append(quemo.getID().toStringID());
        return sb.toString();
    }

    public static final String linkTargetQueue(final String ctxtpath) {
        ctxtpath.getClass();
        StringBuilder sb = new StringBuilder(120);
        sb.append(ctxtpath).append(TQ_SERVLET_PATH);
        sb.append('/').append(TQAction.ActionType.SUBMIT.getPathElement());
        return sb.toString();
    }

    public static final String linkCreateMessage(final String ctxtpath,
                                                 final QueueMO quemo)
    {
        ctxtpath.getClass();
        quemo.getClass();
        StringBuilder sb = new StringBuilder(120);
        sb.append(ctxtpath).append(MC_SERVLET_PATH);
        // Uses MCAction's ACCESS_QUEUE element "q", giving
        // "<ctx>/create/q/<instance>/<orgunit>/<queue>", which matches the four fields
        // MCAction.parseAction reads for ACCESS_QUEUE.
        sb.append('/').append(MCAction.ActionType.ACCESS_QUEUE.getPathElement());
        sb.append('/').append(quemo.getInstanceID().getName());
        sb.append('/').append(quemo.getOrgUnitID().getName());
        sb.append('/').append(quemo.getID().toStringID());
        return sb.toString();
    }

    public static final String linkQueueAccess(final QueueMO quemo,
                                               final MessageID msgid,
                                               final MAction action)
    {
        quemo.getClass();
        msgid.getClass();
        action.getClass();
        String actname = null;
        // Only VIEW and OPEN map to a segment, and every other MAction throws
        // UnsupportedOperationException naming the action. The two literals equal those actions'
        // own keys.
        switch (action) {
          case VIEW:
            actname = "view";
            break;
          case OPEN:
            actname = "open";
            break;
          default:
            throw new UnsupportedOperationException(action.toString());
        }
        StringBuilder sb = new StringBuilder(120);
        sb.append(QA_FULL_PATH);
        sb.append('/').append(actname);
        sb.append('/').append(quemo.getInstanceID().getName());
        sb.append('/').append(quemo.getOrgUnitID().getName());
        sb.append('/').append(quemo.getID().toStringID());
        sb.append('/').append(msgid.getNumeral());
        return sb.toString();
    }

    public static final String linkQueueAccess(final QueueMO quemo,
                                               final MessageDefSetID dsid,
                                               final String sender,
                                               final String mtvar)
    {
        quemo.getClass();
        dsid.getClass();
        sender.getClass();
        mtvar.getClass();
        // Creation links carry the definition-set name, then the sender, then the type variant
        // after the queue id. A null sender or variant is rejected above.
        final String actname = "create";
        StringBuilder sb = new StringBuilder(120);
        sb.append(QA_FULL_PATH);
        sb.append('/').append(actname);
        sb.append('/').append(quemo.getInstanceID().getName());
        sb.append('/').append(quemo.getOrgUnitID().getName());
        sb.append('/').append(quemo.getID().toStringID());
        sb.append('/').append(dsid.getName());
        sb.append('/').append(sender);
        sb.append('/').append(mtvar);
        return sb.toString();
    }

    public static final String linkQueueAccess(final QueueMO quemo,
                                               final MessageID tmplid)
    {
        quemo.getClass();
        tmplid.getClass();
        // Template links differ from message links only in the fixed "tmpl" segment, and they name
        // the template by its message numeral.
        final String actname = "tmpl";
        StringBuilder sb = new StringBuilder(120);
        sb.append(QA_FULL_PATH);
        sb.append('/').append(actname);
        sb.append('/').append(quemo.getInstanceID().getName());
        sb.append('/').append(quemo.getOrgUnitID().getName());
        sb.append('/').append(quemo.getID().toStringID());
        sb.append('/').append(tmplid.getNumeral());
        return sb.toString();
    }
}
