package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.util.model.QueueMO;

import java.io.Serializable;

/** The state information that QA servlets or *Action classes may need to share. */
public class QAState implements Serializable {
    /**
     * The key to use for putting a QAState into a context environment
     * or retrieving it from such.
     */
    public static final String LOOKUP_KEY = QAState.class.getName();

    /**
     * This field is serialized together with the state, so any queue set here must itself be
     * serializable.
     */
    private QueueMO selected_queue;


    /** Default constructor. */
    public QAState() { }


    /**
     * Returns the last queue that the user selected,
     * or <code>null</code> if there was none so far.
     */
    public final QueueMO getSelectedQueue() { return selected_queue; }

    /**
     * Remembers last queue that the user selected.
     * @param que the user's new selected queue.
     *      May be <code>null</code>, if the user hasn't selected any (<em>yet</em>).
     */
    public final void setSelectedQueue(QueueMO que) { selected_queue = que; }
}
