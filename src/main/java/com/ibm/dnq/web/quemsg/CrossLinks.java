/*
 * Builds URL strings that link the web dialogs to each other by appending fixed servlet paths and
 * queue identifiers to the given context path. Every method is static and keeps no state. Each one
 * throws NullPointerException on a null argument before it builds anything. The create,
 * message-list and queue-access links all use the same segment order: action, then "INST", then
 * the org unit name, then the queue's string ID.
 */
package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;

/**
 * <p>Helper methods for building the links between the interlinked web dialogs.</p>
 * <p>All links are built from the context path passed as "ctxtpath".</p>
 */
public final class CrossLinks {
    /**
     * Each servlet path starts with '/' and is appended right after ctxtpath, so a ctxtpath ending
     * in '/' yields a double slash.
     */
    private static final String QL_SERVLET_PATH = "/queues";
    private static final String MC_SERVLET_PATH = "/create";
    private static final String QA_SERVLET_PATH = "/queacc";

    /**
     * The private constructor prevents instances, since every member is static.
     */
    private CrossLinks() {
        super();
    }
    //-------------------------------------------------------------------------------------------------------------------
    public static final String linkQueueList(String ctxtpath) {
        // The context path is required because every link starts with it; a null would otherwise
        // be appended as the text "null".
        if (ctxtpath == null) throw new NullPointerException("ctxtpath");
        StringBuilder sb = new StringBuilder(80);
        sb.append(ctxtpath).append(QL_SERVLET_PATH);
        return sb.toString();
    }
    //-------------------------------------------------------------------------------------------------------------------
    public static final String linkMessageList(String ctxtpath, QueueMO quemo) {
        if (ctxtpath == null) throw new NullPointerException("ctxtpath");
        if (quemo == null) throw new NullPointerException("QueueMO");
        StringBuilder sb = new StringBuilder(120);
       // Only a queue whose ID has purpose CREATE and type MAIN is sent to the create servlet,
       // giving the same string as linkCreateMessage. Every other purpose or type combination goes
       // to the "/ui/dojo/ml/" screen.
       if ((quemo.getID().getPurpose() == QueuePurpose.CREATE) && (quemo.getID().getType() == QueueType.MAIN)) {
            sb.append(ctxtpath).append(MC_SERVLET_PATH).append('/').append(MCAction.ActionType.ACCESS_QUEUE.getPathElement()).
               append('/').append("INST").append('/').append(quemo.getOrgUnitID().getName()).append('/').append(quemo.getID().toStringID());
        } else {
            // For example, ctxtpath "/app", org unit name "OU1" and queue string ID "Q1" give
            // "/app/ui/dojo/ml/OU1/Q1".
            sb.append(ctxtpath).append("/ui/dojo/ml/").append(quemo.getOrgUnitID().getName()).append('/').append(quemo.getID().toStringID());
        }
        return sb.toString();
    }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Template list of a (create) queue: the "tl" screen under "/ui/dojo/tl/".</p> */
    public static final String linkTemplateList(String ctxtpath, QueueMO quemo) {
        if (ctxtpath == null) throw new NullPointerException("ctxtpath");
        if (quemo == null) throw new NullPointerException("QueueMO");
        StringBuilder sb = new StringBuilder(120);
        // With the same example values this yields "/app/ui/dojo/tl/OU1/Q1", whatever the queue's
        // purpose or type.
        sb.append(ctxtpath).append("/ui/dojo/tl/").append(quemo.getOrgUnitID().getName()).append('/').append(quemo.getID().toStringID());
        return sb.toString();
    }
    //-------------------------------------------------------------------------------------------------------------------
    public static final String linkCreateMessage(String ctxtpath, QueueMO quemo) {
        if (ctxtpath == null) throw new NullPointerException("ctxtpath");
        if (quemo == null) throw new NullPointerException("QueueMO");
        StringBuilder sb = new StringBuilder(120);
        // Builds the create-servlet path without checking the queue's purpose or type, so the
        // caller chooses when it applies.
        sb.append(ctxtpath).append(MC_SERVLET_PATH).append('/').append(MCAction.ActionType.ACCESS_QUEUE.getPathElement()).
           append('/').append("INST").append('/').append(quemo.getOrgUnitID().getName()).append('/').append(quemo.getID().toStringID());
        return sb.toString();
    }
    //-------------------------------------------------------------------------------------------------------------------
    public static final String linkQueueAccess(String ctxtpath, QueueMO quemo, MessageDefSetID dsid, String sender, String mtvar) {
        if (ctxtpath == null) throw new NullPointerException("ctxtpath");
        if (quemo == null) throw new NullPointerException("QueueMO");
        if (dsid == null) throw new NullPointerException("MessageDefSetID");
        if (sender == null) throw new NullPointerException("sender");
        if (mtvar == null) throw new NullPointerException("message type variant");
        // The action segment "create" distinguishes this link from the template overload, which
        // uses "tmpl" under the same queacc servlet.
        final String actname = "create";
        StringBuilder sb = new StringBuilder(120);
        // The set name, sender and variant are appended as given. For example, this gives
        // "/app/queacc/create/INST/OU1/Q1/" followed by the set name, sender and variant,
        // separated by '/'.
        sb.append(ctxtpath).append(QA_SERVLET_PATH).
           append('/').append(actname).append('/').append("INST").append('/').append(quemo.getOrgUnitID().getName()).append('/').append(quemo.getID().toStringID()).
           append('/').append(dsid.getName()).append('/').append(sender).append('/').append(mtvar);
        return sb.toString();
    }
    //-------------------------------------------------------------------------------------------------------------------
    /** <p>Create message from a template.</p> */
    public static final String linkQueueAccess(String ctxtpath, QueueMO quemo, MessageID tmplid) {
        if (ctxtpath == null) throw new NullPointerException("ctxtpath");
        if (quemo == null) throw new NullPointerException("QueueMO");
        if (tmplid == null) throw new NullPointerException("MessageID");
        final String actname = "tmpl";
        StringBuilder sb = new StringBuilder(120);
        sb.append(ctxtpath).append(QA_SERVLET_PATH).
           append('/').append(actname).append('/').append("INST").append('/').append(quemo.getOrgUnitID().getName()).append('/').append(quemo.getID().toStringID()).
           append('/').append(tmplid.getNumeral());
        return sb.toString();
    }
}
