/*
 * Holds the list view state of one queue (filter, sorting, most recent page position and cursor)
 * so that it can be kept in the HTTP session between requests. The queue is fixed at construction;
 * all other fields start null and are replaced through plain setters.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dnp.util.model.QueueMO;

import java.io.Serializable;

/**
 * Remember contextual state information, in particular, of <em>Get Messages</em>,
 * across HTTP requests.
 */
public class MsgListState implements Serializable {

    private static final long serialVersionUID = 201208230853L;

    /**
     * Session attribute name, the fully qualified class name.
     */
    public static final String LOOKUP_KEY = MsgListState.class.getName();

    /**
     * Readable "orgUnitName/queueID" form computed once in the constructor. Unlike the transient
     * queueMO, it is serialized with the object, and toString uses it.
     */
    protected final /* NonNull */ String queueInfo;

    protected transient /* NonNull */ QueueMO queueMO;
    protected MsgListFilter currentFilter;
    protected MsgListSorting currentSorting;
    protected MsgListPagePosition recentPage;
    protected String cursorPos;

    public MsgListState(/* NonNull */ QueueMO qmo) {
        if (qmo == null) throw new NullPointerException("QueueMO");
        queueMO = qmo;
        queueInfo = qmo.getOrgUnitID().getName() + "/" + qmo.getID().toStringID();
    }

    public final /* NonNull */ QueueMO getQueueMO() { return queueMO; }
    public final MsgListFilter getFilter() { return currentFilter; }
    public final MsgListSorting getSorting() { return currentSorting; }
    public final MsgListPagePosition getRecentPage() { return recentPage; }
    public final String getCursor() { return cursorPos; }

    public final void setFilter(MsgListFilter filter) { currentFilter = filter; }
    public final void setSorting(MsgListSorting sorting) { currentSorting = sorting; }
    public final void setRecentPage(MsgListPagePosition pos) { recentPage = pos; }
    public final void setCursor(String pos) { cursorPos = pos; }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(120);
        sb.append(getClass().getName()).
                append(':').append(queueInfo);
        return sb.toString();
    }
}
