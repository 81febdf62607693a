package com.ibm.dnq.web.mer;

/**
 * Bean manager for the attributes managing the page control buttons. Works in tandem
 * with an {@link MsgListPagePosition} bean. The typical sequence of method calls is:
 * <ol>
 * <li>Update the contents of the MsgListPagePosition bean.</li>
 * <li>Perform call of {@link #update(MsgListPagePosition, int)}.</li>
 * <li>Search for messages.</li>
 * <li>Perform the {@link #fixCurrentPage(int, MsgListPagePosition)} if the request
 * returned some messages.</li>
 * </ol>
 * The last call ensures the currentPage value in the MsgListPagePosition bean is
 * consistent with the page data in it.
 */
public class MsgListPageControl {


  /**
   * Level of page contents displayed after a request.
   * Passed into method {@link MsgListPageControl#update(MsgListPagePosition, PageLevel)}.
   */
  public enum PageLevel {

    /**
     * Request returned zero messages.
     */
    EMPTY,

    /**
     * Request returned at least one and less than full page size messages.
     */
    PARTIAL,

    /**
     * Request displays a full page, which may be the last page.
     * The page is full when it contains the specified number of messages to show per page.
     */
    FULL;


  }


  /**
   * Response Action for requests from the pagination controls.
   */
  public enum PageReset {

    /**
     * Reset to the beginning of the message queue.
     */
    FIRST,

    /**
     * Jump to the end of the message queue.
     */
    LAST;


  }


  /**
   * The collector object for the request from the pagination controls.
   * Never <code>null</code> after a call to {@link #update(MsgListPagePosition, int)}.
   */
  protected MsgListPagePosition pagePosition;


  protected boolean enableFirst;

  protected boolean enablePrevious;

  protected boolean enableNext;

  protected boolean enableLast;

  /**
   * Resets the listing to the beginning or end of the queue.
   */
  protected PageReset pageReset;

  /**
   * Resets the listing to the cursored position if not <code>null</code>.
   */
  protected String cursorPos;


  // ------------------------------------------------------------------------------------------
  //
  //   Constructors
  //

  /**
   * Create empty MsgListPageControl.
   */
  public MsgListPageControl() {

    super();
  }


  // ------------------------------------------------------------------------------------------
  //
  //   Data Access - High Level Get Methods
  //

  /**
   * Updates the members believing in the content of the given MsgListPagePosition bean
   * and the given count of retrieved messages since the last search.
   * @param pagepos The collector object for the request from users at the pagination controls.
   *   Passing <code>null</code> doesn't work. This object is kept on return and updated
   *   on any call to <code>fixCurrentPage</code>.
   * @param msgcount The actual count of messages in the requested page.
   *   Passing a negative value isn't allowed.
   */
  public final void update(MsgListPagePosition pagepos, final int msgcount) {

    // The null check repeats the one in the two-argument update, so that a null bean fails before
    // getPageSize() is called on it below.
    if (pagepos == null)
      throw new NullPointerException("MsgListPagePosition");
    if (msgcount < 0)
      throw new IllegalArgumentException("msgcount=" + msgcount);

    PageLevel level;
    // Sorting by count, e.g. page size 20: 0 is EMPTY, 1 to 19 is PARTIAL, and 20 or more is FULL.
    // A page holding exactly the page size counts as full even if nothing follows it.
    if (msgcount < 1)
      level = PageLevel.EMPTY;
    else if (msgcount < pagepos.getPageSize())
      level = PageLevel.PARTIAL;
    else
      level = PageLevel.FULL;
    update(pagepos, level);
  }


  /**
   * Updates the members believing in the content of the given MsgListPagePosition bean
   * and the level of messages to display at the page.
   * @param pagepos The collector object for the request from users at the pagination controls.
   *   Passing <code>null</code> doesn't work. This object is kept on return and updated
   *   on any call to <code>fixCurrentPage</code>.
   * @param level The level of contents returned from the last search. See {@link PageLevel}
   *   for details.
   *   Passing <code>null</code> doesn't work.
   */
  public void update(MsgListPagePosition pagepos, PageLevel level) {

    if (pagepos == null)
      throw new NullPointerException("MsgListPagePosition");

    if (level == null)
      throw new NullPointerException("PageLevel");

    // Stored before the EMPTY early return, so fixCurrentPage can still be called after an empty
    // result.
    pagePosition = pagepos;

    // An empty result disables every button, whatever the direction or cursor.
    if (level == PageLevel.EMPTY) {
      enableFirst = false;
      enablePrevious = false;
      enableNext = false;
      enableLast = false;
      return;
    }

    // For a direction not listed here, the flags keep their values from the previous call.
    switch (pagepos.getDirection()) {
    case FORWARD:
      if (pagepos.getBoundary() == null) {
        // no cursor, first page
        enableFirst = false;
        enablePrevious = false;
        // A partial page means forward motion hit the end, so Next is offered only on a full page,
        // which may still be the last one.
        enableNext = (level == PageLevel.FULL);
        enableLast = true;
      } else {
        // general case
        enableFirst = true;
        enablePrevious = true;
        enableNext = (level == PageLevel.FULL);
        enableLast = true;
      }
      break;
    case BACKWARD:
      if (pagepos.getBoundary() == null) {
        // no cursor, last page
        enableFirst = true;
        // Mirror of the forward case: only a full page may have more messages before it.
        enablePrevious = (level == PageLevel.FULL);
        enableNext = false;
        enableLast = false;
      } else {
        // general case
        enableFirst = true;
        enablePrevious = (level == PageLevel.FULL);
        enableNext = true;
        enableLast = true;
      }
      break;
    default:
    }
  }


  /**
   * Once received a result, this method attempts to fix up the
   * <code>currentPage</code> in the MsgListPagePosition object, as passed into the
   * update operation, so it signifies the page displayed by the current outcome.
   * @param msgcount The actual count of messages in the requested page.
   *   Passing a negative value isn't allowed.
   * @param oldppos The MsgListPagePosition object used for the request producing
   *   the result. May be <code>null</code>, in which case no adjustment based on
   *   the previous page data is done.
   * @throws IllegalStateException If no update() has been performed before.
   */
  public void fixCurrentPage(int msgcount, MsgListPagePosition oldppos) {

    if (msgcount < 0)
      throw new IllegalArgumentException("msgcount=" + msgcount);
    if (pagePosition == null)
      throw new IllegalStateException("no update() of pagePosition");

    // Same thresholds as update(int), but uses the page size of the bean stored by the last
    // update, not of oldppos.
    PageLevel level;
    if (msgcount < 1)
      level = PageLevel.EMPTY;
    else if (msgcount < pagePosition.getPageSize())
      level = PageLevel.PARTIAL;
    else
      level = PageLevel.FULL;

    fixCurrentPage(level, oldppos);
  }


  /**
   * Once received a result, this method attempts to fix up the
   * currentPage in the MsgListPagePosition object, as passed into the
   * update operation, so it signifies the page displayed by the current outcome.
   * @param level The level of contents from the result set at the last search.
   *   Passing <code>null</code> isn't allowed.
   * @param oldppos The MsgListPagePosition object used for the request producing
   *   the result. May be <code>null</code>, in which case no adjustment based on
   *   the previous page data is done.
   * @throws IllegalStateException If no update() has been performed before.
   */
  public void fixCurrentPage(PageLevel level, MsgListPagePosition oldppos) {

    if (level == null)
      throw new NullPointerException("PageLevel");
    if (pagePosition == null)
      throw new IllegalStateException("no update() of pagePosition");

    // No pages or an empty result leaves no page to show, so the page number becomes 0.
    if (pagePosition.getTotalPages() < 1 || level == PageLevel.EMPTY) {
      pagePosition.setCurrentPage(0);
      return;
    }

    if (pagePosition.getBoundary() != null) {
      if (level == PageLevel.PARTIAL) {
        switch (pagePosition.getDirection()) {
        case FORWARD:
          // forward motion from a cursor reached the end with a partial page
          pagePosition.setCurrentPage(pagePosition.getTotalPages());
          break;
        case BACKWARD:
          // backward motion from a cursor reached the top with a partial page
          pagePosition.setCurrentPage(1);
          break;
        default:
        }
      } else {
        // PageLevel.FULL case

        if (pagePosition.getCurrentPage() < 1 || pagePosition.getCurrentPage() > pagePosition.getTotalPages()) {

          // A negative current page, such as the -1 set below, is left as it is and never adjusted
          // again.
          if (pagePosition.getCurrentPage() >= 0) {

            if (oldppos != null) {
              if (pagePosition.getTotalPages() != oldppos.getTotalPages()) {
                // the number of pages has changed since the request:
                // shift the current page by the difference
                pagePosition.setCurrentPage(pagePosition.getCurrentPage() - oldppos.getTotalPages()
                    + pagePosition.getTotalPages());

              } else if (pagePosition.getTotalPagesTag() == oldppos.getTotalPagesTag()) {
                // same page count and tag: clamp into the page bounds
                if (pagePosition.getCurrentPage() < 1) {
                  pagePosition.setCurrentPage(1);
                  // The total pages tag is reset to 0 whenever the bounds are adjusted here.
                  pagePosition.setTotalPagesTag(0);
                } else if (pagePosition.getCurrentPage() > pagePosition.getTotalPages()) {
                  // A current page beyond the end raises the total to that page instead of
                  // lowering the page.
                  pagePosition.setTotalPages(pagePosition.getCurrentPage());
                  pagePosition.setTotalPagesTag(0);
                }
              }

            } // if (oldppos != null)

            // if the current page is still out of bounds, don't trust it at all
            if (pagePosition.getCurrentPage() < 1 || pagePosition.getCurrentPage() > pagePosition.getTotalPages())
              pagePosition.setCurrentPage(-1);
          }

        } // if pagePosition.getCurrentPage() not inside page bounds

      } // if level == PageLevel.PARTIAL (else == PageLevel.FULL)

    } else {
      // no cursor, so the queue has been freshly entered

      switch (pagePosition.getDirection()) {
      case FORWARD:
        // loaded the first page
        pagePosition.setCurrentPage(1);
        break;
      case BACKWARD:
        // loaded the last page
        pagePosition.setCurrentPage(pagePosition.getTotalPages());
        break;
      default:
      }
    }
  }


  // ------------------------------------------------------------------------------------------
  //
  //   Data Access - Get Methods
  //

  /**
   * Returns the bean carrying the pagination related request data.
   * @return Can be <code>null</code> as long as no call of {@link #update(MsgListPagePosition, int)}
   *   has been issued, but otherwise never <code>null</code>.
   */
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


  // ------------------------------------------------------------------------------------------
  //
  //   Data Access - Set Methods
  //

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


  // ------------------------------------------------------------------------------------------
  //
  //   toString()
  //

  @Override
  public String toString() {

    StringBuilder sb = new StringBuilder(100);
    String cn = getClass().getName();
    cn = cn.substring(cn.lastIndexOf('.') + 1);
    // Output looks like "MsgListPageControl(buttons=FNL,reset=LAST,...)": one letter per enabled
    // button in F, P, N, L order, and nothing after "buttons=" when all are off.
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


  // end of MsgListPageControl
}
