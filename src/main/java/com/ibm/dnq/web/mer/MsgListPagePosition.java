/*
 * Holds the paging state of a message list: page size, direction, boundary and whether the
 * boundary is included, plus the current page, the total page count and a tag for that total. A
 * caller sets the state for a navigation button with update(NavStep), then calls toPageSpec() to
 * build the request for the next page. The page counters are not part of that request;
 * MsgListPageControl reads them to enable its buttons and rewrites them in fixCurrentPage. The
 * object is Serializable, and the copy constructor lets a caller keep an earlier position, for
 * example to pass as oldppos to fixCurrentPage.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dnq.queue.ListMessagesPageSpec;
import com.ibm.dnq.queue.ListMessagesPageSpecImpl;

import java.io.Serializable;

/**
 * Separate class for the essential tracking of the page position.
 */
public class MsgListPagePosition implements Serializable {

    private static final long serialVersionUID = 201112201254L;

    /** ===========================================================================================  */

    public static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * Navigation buttons. update maps each one to a direction and an inclusiveness, and FIRST and
     * LAST also to a cleared boundary.
     */
    public enum NavStep {
        FIRST,
        PREVIOUS,
        CURRENT,
        NEXT,
        LAST
    }

    /** ===========================================================================================  */

    /**
     * Maximum number of messages to return in one page.
     */
    protected int pageSize;

    /**
     * Direction to page after the <em>boundary</em>.
     */
    protected ListMessagesPageSpec.Direction pageDirection;

    /**
     * Page boundary, null to start paging at the start (or end)
     * depending on {@link #pageDirection}.
     */
    protected String pageBoundary;

    /**
     * Whether the boundary is included in the page.
     */
    protected boolean boundaryInclusive;

    /**
     * Current page number.
     */
    protected int currentPage;

    /**
     * Total number of pages, -1 if indefinite.
     * @see MsgListPageControl#fixCurrentPage
     */
    protected int totalPages;

    /**
     * Tag of the total page count, to determine if it can be trusted.
     */
    protected long totalPagesTag;

    /** ===========================================================================================  */

    public MsgListPagePosition() {
        // The defaults describe reading forward from the start with no boundary, on page 1, with
        // 20 messages per page. The total page count and its tag stay -1 until they are known.
        pageSize = DEFAULT_PAGE_SIZE;
        pageDirection = ListMessagesPageSpec.Direction.FORWARD;
        pageBoundary = null;
        boundaryInclusive = false;
        currentPage = 1;
        totalPages = -1;    //indefinite
        totalPagesTag = -1; //indefinite
    }

    /**
     * Copies every field one by one, so later changes to either object do not affect the other's
     * counters or flags.
     */
    public MsgListPagePosition(MsgListPagePosition pagepos) {
        if (pagepos == null)
            throw new NullPointerException("MsgListPagePosition");

        pageSize = pagepos.getPageSize();
        pageDirection = pagepos.getDirection();
        pageBoundary = pagepos.getBoundary();
        boundaryInclusive = pagepos.isInclusive();
        currentPage = pagepos.getCurrentPage();
        totalPages = pagepos.getTotalPages();
        totalPagesTag = pagepos.getTotalPagesTag();
    }

    /** ===========================================================================================  */

    /**
     * Updates the direction, boundary and inclusiveness to
     * prepare for a call of {@link #toPageSpec}.
     */
    public void update(NavStep step) {
        if (step == null)
            throw new NullPointerException("MsgListPagePosition.NavStep");

        // PREVIOUS, CURRENT and NEXT keep the existing boundary, so the read starts from the edge
        // of the page on display. CURRENT reads forward and includes the boundary, which shows the
        // same page again. NEXT excludes the boundary, and PREVIOUS reads backward and excludes
        // it. None of the steps changes currentPage or totalPages.
        switch (step) {
            case FIRST:
                pageDirection = ListMessagesPageSpec.Direction.FORWARD;
                pageBoundary = null;
                boundaryInclusive = false;
                break;
            case PREVIOUS:
                pageDirection = ListMessagesPageSpec.Direction.BACKWARD;
                boundaryInclusive = false;
                break;
            case CURRENT:
                pageDirection = ListMessagesPageSpec.Direction.FORWARD;
                boundaryInclusive = true;
                break;
            case NEXT:
                pageDirection = ListMessagesPageSpec.Direction.FORWARD;
                boundaryInclusive = false;
                break;
            case LAST:
                pageDirection = ListMessagesPageSpec.Direction.BACKWARD;
                pageBoundary = null;
                boundaryInclusive = false;
                break;
        }
    }

    /** ===========================================================================================  */

    public final int getPageSize() {
        return pageSize;
    }

    public final ListMessagesPageSpec.Direction getDirection() {
        return pageDirection;
    }

    public final String getBoundary() {
        return pageBoundary;
    }

    public final boolean isInclusive() {
        return boundaryInclusive;
    }

    public final int getCurrentPage() {
        return currentPage;
    }

    public final int getTotalPages() {
        return totalPages;
    }

    public final long getTotalPagesTag() {
        return totalPagesTag;
    }

    /** ===========================================================================================  */

    public final void setPageSize(int val) {
        // Zero and negative sizes are rejected. MsgListPageControl compares the message count with
        // this size: with a size of 20, 20 messages make a FULL page, 19 a PARTIAL one and 0 an
        // EMPTY one.
        if (val < 1)
            throw new IllegalArgumentException(String.valueOf(val));

        pageSize = val;
    }

    public final void setDirection(ListMessagesPageSpec.Direction val) {
        if (val == null)
            throw new NullPointerException("Direction");

        pageDirection = val;
    }

    public final void setBoundary(String val) {
        pageBoundary = val;
    }

    public final void setInclusive(boolean val) {
        boundaryInclusive = val;
    }

    /**
     * Not range-checked. fixCurrentPage stores 0 here when there are no entries, and it may store
     * a value outside 1..totalPages only briefly, before correcting it.
     */
    public final void setCurrentPage(int val) {
        currentPage = val;
    }

    public final void setTotalPages(int val) {
        totalPages = val;
    }

    /**
     * fixCurrentPage sets the tag to 0 when it estimates the current page or the total, so
     * comparing tags tells whether the total can still be relied on.
     */
    public final void setTotalPagesTag(long val) {
        totalPagesTag = val;
    }

    /** ===========================================================================================  */

    /**
     * Converts this pagination state to a {@link ListMessagesPageSpec};
     * see {@link #update} to prepare the values.
     */
    public ListMessagesPageSpec toPageSpec() {
        // Only size, direction, boundary and inclusiveness go into the spec.
        return new ListMessagesPageSpecImpl(pageSize, pageDirection, pageBoundary, boundaryInclusive);
    }

    /** ===========================================================================================  */

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(100);

        String cn = this.getClass().getName();
        cn = cn.substring(cn.lastIndexOf('.') + 1);
        // The text lists the size, the direction, then current/total:tag, and appends the boundary
        // with incl or excl only when one is set.
        sb.append(cn).append('(')
            .append(this.pageSize).append(',').append(this.pageDirection).append(',')
            .append(this.currentPage).append('/').append(this.totalPages).append(':').append(this.totalPagesTag);

        if (this.pageBoundary != null) {
            sb.append(",boundary.").append(this.boundaryInclusive?"incl":"excl")
                .append('=').append(this.pageBoundary);
        }

        sb.append(')');

        return sb.toString();
    }

}
