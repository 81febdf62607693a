package com.ibm.dnq.web.mer;

/**
 * Description of the page range to list, between the
 * navigation buttons and the controller.
 */
public class MsgListPageSelect {

    /** ===========================================================================================  */

    protected MsgListPagePosition pagePosition;

    /**
     * True when the same page range should be presented again,
     * in contrast to the pressing of a specific navigation button.
     */
    protected boolean pageRefresh;

    /**
     * For reading the message list at initial access.
     */
    protected boolean initialAccess;

    /** ===========================================================================================  */

    public MsgListPageSelect() {
    //default constructor
    }

    /** ===========================================================================================  */

    // accessors

    /** ===========================================================================================  */

    public MsgListPagePosition getPagePosition() {
        // Null until setPagePosition is called; the default constructor leaves it unset.
        return pagePosition;
    }

    /** ===========================================================================================  */

    public boolean isRefresh() {
        return pageRefresh;
    }

    public boolean isInitialAccess() {
        return initialAccess;
    }

    /** ===========================================================================================  */

    // mutators

    /** ===========================================================================================  */

    public void setPagePosition(MsgListPagePosition val) {
        pagePosition = val;
    }

    /** ===========================================================================================  */

    public void setRefresh(boolean val) {
        // True asks for the same page range again instead of a move by a navigation button.
        pageRefresh = val;
    }

    /**
     * Marks the first read of the message list.
     */
    public void setInitialAccess(boolean val) {
        initialAccess = val;
    }

    /** ===========================================================================================  */

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(100);

        String cn = this.getClass().getName();
        cn = cn.substring(cn.lastIndexOf('.') + 1);

        // Each set flag adds a trailing comma before the position, for example
        // "MsgListPageSelect(refresh,initial,null)" when no position is set.
        sb.append(cn).append('(');
        if (this.pageRefresh)
            sb.append("refresh,");
        if (this.initialAccess)
            sb.append("initial,");
        sb.append(this.pagePosition).append(")");

        return sb.toString();
    }

}
