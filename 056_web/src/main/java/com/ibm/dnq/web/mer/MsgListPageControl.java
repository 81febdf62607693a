package com.ibm.dnq.web.mer;

/**
 * Data beyond {@link MsgListPagePosition} to drive the display:
 * enabling of the page navigation buttons, page reset and cursor.
 */
public class MsgListPageControl {

    /** ===========================================================================================  */

    public enum PageLevel { //how many entries are available on the page

        /**
         * No messages on the page.
         */
        EMPTY,

        /**
         * Fewer messages than the page size.
         */
        PARTIAL,

        /**
         * A page filled up to the page size.
         */
        FULL
    }

    /**
     * Stored and printed here only; this class never sets or reads it for its own logic.
     */
    public enum PageReset {
        FIRST,
        LAST
    }

    /** ===========================================================================================  */

    /**
     * Page navigation information.
     */
    protected MsgListPagePosition pagePosition;

    protected boolean enableFirst;
    protected boolean enablePrevious;
    protected boolean enableNext;
    protected boolean enableLast;

    protected PageReset pageReset;

    /**
     * Opaque cursor state for the current page.
     */
    protected String cursorPos;

    /** ===========================================================================================  */

    public MsgListPageControl() {
    //default constructor
    }

    /** ===========================================================================================  */

    /**
     * Derives the page level from the message count and calls
     * {@link #update(MsgListPagePosition, com.ibm.dnq.web.mer.MsgListPageControl.PageLevel)}.
     */
    public final void update(MsgListPagePosition pagepos, int msgcount) {
        // Counts above the page size also count as FULL: with page size 20, 0 is EMPTY, 1 to 19
        // PARTIAL, 20 or more FULL.
        if (pagepos == null)
            throw new NullPointerException("MsgListPagePosition");

        if (msgcount < 0)
            throw new IllegalArgumentException("msgcount=" + msgcount);

        final PageLevel level;
        if (msgcount < 1)
            level = PageLevel.EMPTY;
        else if (msgcount < pagepos.getPageSize())
            level = PageLevel.PARTIAL;
        else
            level = PageLevel.FULL;

        update(pagepos, level);
    }

    /**
     * Updates the navigation state of this object to enable or not individual
     * buttons. Use {@link #fixCurrentPage} to correct the current page number.
     */
    public void update(MsgListPagePosition pagepos, PageLevel level) {
        if (pagepos == null)
            throw new NullPointerException("MsgListPagePosition");

        if (level == null)
            throw new NullPointerException("PageLevel");

        pagePosition = pagepos;

        // The position is stored before returning, so a later fixCurrentPage works even for an
        // empty page.
        if (level == PageLevel.EMPTY) {
            enableFirst = false;
            enablePrevious = false;
            enableNext = false;
            enableLast = false;
            return;
        }

        //enable buttons of the possible direction(s) and availability;
        //having a boundary means there are messages on the other side

        switch (pagepos.getDirection()) {
            // A forward page without a boundary starts at the beginning, so First and Previous
            // stay off; a partial page is the end, so Next needs a full page.
            case FORWARD:
                if (pagepos.getBoundary() == null) {
                    enableFirst = false;
                    enablePrevious = false;
                    enableNext = (level == PageLevel.FULL);
                    enableLast = true;
                }
                else {
                    enableFirst = true;
                    enablePrevious = true;
                    enableNext = (level == PageLevel.FULL);
                    enableLast = true;
                }
                break;

            // A backward page without a boundary ends at the last message, so Next and Last stay
            // off; Previous needs a full page.
            case BACKWARD:
                if (pagepos.getBoundary() == null) {
                    enableFirst = true;
                    enablePrevious = (level == PageLevel.FULL);
                    enableNext = false;
                    enableLast = false;
                }
                else {
                    enableFirst = true;
                    enablePrevious = (level == PageLevel.FULL);
                    enableNext = true;
                    enableLast = true;
                }
                break;
        }
    }

    /**
     * Ensures the page number is valid, deriving the page level from
     * the message count.
     */
    public void fixCurrentPage(int msgcount, MsgListPagePosition oldppos) {
        if (msgcount < 0)
            throw new IllegalArgumentException("msgcount=" + msgcount);

        // fixCurrentPage relies on the position stored by update().
        if (pagePosition == null)
            throw new IllegalStateException("no update() of pagePosition");

        final PageLevel level;
        if (msgcount < 1)
            level = PageLevel.EMPTY;
        else if (msgcount < pagePosition.getPageSize())
            level = PageLevel.PARTIAL;
        else
            level = PageLevel.FULL;

        fixCurrentPage(level, oldppos);
    }

    /**
     * Ensures the current page number is valid for the total number of pages,
     * using the previous page position, if given, to adapt it.
     */
    public void fixCurrentPage(PageLevel level, MsgListPagePosition oldppos) {
        if (level == null)
            throw new NullPointerException("PageLevel");

        if (pagePosition == null)
            throw new IllegalStateException("no update() of pagePosition");

        // Page 0 marks "no page", used for an indefinite total (-1), a zero total or an empty
        // page.
        if ((pagePosition.getTotalPages() < 1) || (level == PageLevel.EMPTY)) {
            //no page without entries
            pagePosition.setCurrentPage(0);
        }
        else if (pagePosition.getBoundary() != null) {
            // A partial page with a boundary is the end in paging direction: FORWARD gives the
            // last page, BACKWARD page 1.
            if (level == PageLevel.PARTIAL) {
                //a partial page is the end in paging direction
                switch (pagePosition.getDirection()) {
                    case FORWARD:
                        pagePosition.setCurrentPage(pagePosition.getTotalPages());                      //the last
                        break;
                    case BACKWARD:
                        pagePosition.setCurrentPage(1);                                                 //the first
                        break;
                }
            }
            else if ((pagePosition.getCurrentPage() < 1) ||
                (pagePosition.getCurrentPage() > pagePosition.getTotalPages())) {
                if (oldppos != null) {
                    // Keeps the page's distance from the last page: current 0, old total 4, new
                    // total 6 gives 2.
                    if (pagePosition.getTotalPages() != oldppos.getTotalPages()) {
                        //total changed => shift the current page by the difference
                        pagePosition.setCurrentPage(pagePosition.getCurrentPage() - oldppos.getTotalPages()
                            + pagePosition.getTotalPages());
                    }
                    else if (pagePosition.getTotalPagesTag() == oldppos.getTotalPagesTag()) {
                        // Same total and same tag: clamp to page 1 and set tag 0 to mark the
                        // numbers as inexact.
                        if (pagePosition.getCurrentPage() < 1) {
                            pagePosition.setCurrentPage(1);
                            pagePosition.setTotalPagesTag(0); //this current page isn't exact
                        }
                        else if (pagePosition.getCurrentPage() > pagePosition.getTotalPages()) {
                            // Past the end, the total is raised to the current page instead of
                            // moving the page.
                            pagePosition.setTotalPages(pagePosition.getCurrentPage());
                            pagePosition.setTotalPagesTag(0); //this total isn't exact
                        }
                    }
                }
                // Last resort for a page still out of range: total 7 gives page 4, total 6 gives
                // page 3.
                if ((pagePosition.getCurrentPage() < 1) ||
                    (pagePosition.getCurrentPage() > pagePosition.getTotalPages())) {
                    final int middle = (pagePosition.getTotalPages() + 1) / 2;
                    pagePosition.setCurrentPage(middle);
                }
            }
            // else keep the page number if it fits
        }
        else {
            //no boundary: return to the respective end
            switch (pagePosition.getDirection()) {
                // Only reached with totalPages >= 1, so BACKWARD never sets a page below 1.
                case FORWARD:
                    pagePosition.setCurrentPage(1);                                                 //the first
                    break;
                case BACKWARD:
                    pagePosition.setCurrentPage(pagePosition.getTotalPages());                      //the last
                    break;
            }
        }
    }

    /** ===========================================================================================  */

    public final MsgListPagePosition getPagePosition() {
        return pagePosition;
    }

    public final boolean getEnableFirst() {
        return enableFirst;
    }

    public final boolean getEnablePrevious() {
        return enablePrevious;
    }

    public final boolean getEnableNext() {
        return enableNext;
    }

    public final boolean getEnableLast() {
        return enableLast;
    }

    public final PageReset getPageReset() {
        return pageReset;
    }

    public final String getCursor() {
        return cursorPos;
    }

    /** ===========================================================================================  */

    public final void setEnableFirst(boolean val) {
        enableFirst = val;
    }

    public final void setEnablePrevious(boolean val) {
        enablePrevious = val;
    }

    public final void setEnableNext(boolean val) {
        enableNext = val;
    }

    public final void setEnableLast(boolean val) {
        enableLast = val;
    }

    public final void setPageReset(PageReset val) {
        pageReset = val;
    }

    public final void setCursor(String val) {
        cursorPos = val;
    }

    /** ===========================================================================================  */

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(100);

        String cn = this.getClass().getName();
        cn = cn.substring(cn.lastIndexOf('.') + 1);
        // Only enabled buttons add a letter, so "buttons=NL" means only Next and Last are on.
        sb.append(cn).append("(buttons=");

        if (enableFirst)
            sb.append('F');

        if (enablePrevious)
            sb.append('P');

        if (enableNext)
            sb.append('N');

        if (enableLast)
            sb.append('L');

        if (pageReset != null)
            sb.append(",reset=").append(pageReset);

        if (cursorPos != null)
            sb.append(",cursor=").append(cursorPos);

        sb.append(",").append(pagePosition).append(")");

        return sb.toString();
    }

}
