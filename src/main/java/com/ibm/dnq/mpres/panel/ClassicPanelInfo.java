package com.ibm.dnq.mpres.panel;

import java.util.ArrayList;
import java.util.List;

/** 
 * Panel with {@link PanelItem}s in a table structure.
 */
final class ClassicPanelInfo implements PanelInfo {
  /**
   * Title items have column -1. EMPTY_TITLE is one shared placeholder, compared by identity, that
   * marks an unused title slot.
   */
  private static final String COPYRIGHT = "";
  /** # of columns (width) */
  public static final int COLUMN_MAX = 100;
  /** empty PanelItem (title column) */
  private static final PanelItem EMPTY_TITLE =
    new PanelItem.Impl(-1, -1, 1, 1, PanelItem.ALIGN_DONT_CARE, null); 
  /**
   * reserve title column (or not)
   */
  private boolean title_column;
  /**
   * table rows with list of table items from left to right.
   */
  private ArrayList panel_rows;
  /**
   * construction.
   */
  ClassicPanelInfo() {
    panel_rows = new ArrayList();
  }
  /**
   * is anything in this table?
   */
  final boolean isEmpty() {
    return panel_rows.isEmpty();
  }
  /**
   * @see PanelInfo#getColumns()
   */
  public int getColumns() {
    // For example, 100 columns, or 101 once a title has been added.
    return COLUMN_MAX+(title_column ? 1 : 0);
  }
  /**
   * the list of PanelItem for a row.
   */
  private final List getRowItems(int row) {
    if(row >= 0 && panel_rows != null && row < panel_rows.size())
      return (List)panel_rows.get(row);
    else
      return null;
  }
  /**
   * @see PanelInfo#getFirstItem(int)
   */
  public final PanelItem getFirstItem(int row) {
  List rowitems = getRowItems(row);
    if(rowitems == null || rowitems.isEmpty()) return null;
    return (PanelItem)rowitems.get(0);
  }
  /**
   * @see PanelInfo#getNextItem(int, PanelItem)
   */
  public final PanelItem getNextItem(int row, PanelItem item) {
    // PanelItem.Impl does not override equals, so the search finds the exact instance passed in.
    if(item == null) return null;   // no current item, return null
  List rowitems = getRowItems(row);
    if(rowitems == null) return null;
  // search current index .... currently there is no other way to handle
  // 'former' objects but this potentially slow search 
  int idx = -1;
    // This is a linear search per call, so walking a row with getNextItem takes quadratic time in
    // the row length.
    for(int i = 0; i < rowitems.size() && idx < 0; i++) {
      if(item.equals(rowitems.get(i))) idx = i;
    }
  PanelItem next = null;
    if(idx >= 0 && idx+1 < rowitems.size())
      next = (PanelItem)rowitems.get(idx+1);
    return next;
  }
  /**
   * adds a title to {@link PanelInfo}. Automatically inserts a title column
   * when there's a title object.
   */
  final void addTitle(PanelItem pi) {
    if(pi == null) return;
    if(!title_column) {
      //scan all rows, insert "EMPTY_TITLE" in row title position.
      for(int i = 0; i <= getLastRow(); i++) {
      // Rows that are empty, or that already start with a title (column -1), get no placeholder.
      List rowitems = getRowItems(i);
        if(rowitems != null && !rowitems.isEmpty()) {
        PanelItem pi0 = (PanelItem)rowitems.get(0);
          // don't add "EMPTY_TITLE" since row has columns before title-col
          if(pi0.getColumn() >= 0) rowitems.add(0, EMPTY_TITLE);
        }
      }
      title_column = true;
    }
  // A placeholder at position 0 is replaced; otherwise the title is inserted before the first
  // item.
  List rowitems = getRowItems(pi.getRow());
    // create the row if it doesn't exist yet
    if(rowitems == null) {
      rowitems = new ArrayList();
      // The row index must not exceed the current row count, or ArrayList.add throws
      // IndexOutOfBoundsException.
      panel_rows.add(pi.getRow(), rowitems);
      if(title_column) rowitems.add(EMPTY_TITLE);
    }
    // use title-column, add either at title position or left-most
    if(!rowitems.isEmpty() && EMPTY_TITLE.equals(rowitems.get(0)))
      rowitems.set(0, pi);
    else
      rowitems.add(0, pi);
  }
  /** 
   * adds an item at the end of its row.
   * <p>
   * uses the given {@link PanelItem}'s row as index and
   * creates the row when it doesn't exist yet.
   */
  final void addItem(PanelItem pi) throws RuntimeException {
    if(pi == null) return;
  List rowitems = getRowItems(pi.getRow());
    if(rowitems == null) {
      rowitems = new ArrayList();
      // Same rule: the row index may be at most the current row count.
      panel_rows.add(pi.getRow(), rowitems);
      if(title_column) rowitems.add(EMPTY_TITLE);
    }
    rowitems.add(pi);
  }
  /**
   * adds a new row at end of list.
   */
  final void addRow() {
  List rowitems = new ArrayList();
    panel_rows.add(rowitems);
    if(title_column) rowitems.add(EMPTY_TITLE);
  }
  /**
   * get index of last row in panel (zero-based).
   */
  final int getLastRow() {
    // Returns 0 both for no rows and for one row; isEmpty tells the two apart.
    return(panel_rows.isEmpty()) ? 0 : panel_rows.size()-1;
  }
}
