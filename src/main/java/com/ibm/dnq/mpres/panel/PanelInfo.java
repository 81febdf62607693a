package com.ibm.dnq.mpres.panel;

/**
 * Table structure of any kind of "panel". Views and processes all items
 * as table structure, even when items (width) don't fit into row cells.
 * <p>
 * Basic rule for clients (like view render): Cells (table item) have x/y
 * position starting in column 0 with a length (width) of 1, i.e. a panel
 * containing a label field, an entry field and a button which should be 
 * rendered in three columns has got items with width 1 & height 1, no
 * matter what the underlying content may be.
 * <p>
 * Row-depth of {@link PanelInfo} is variable. Special treatment of first
 * item - if it has a negative column position the item is a title.
 * Method 'getColumns()' may take this into account and return an
 * additional column for title (normally a left-aligned caption field).
 */
public interface PanelInfo {
  /**
   * Rows are zero-based. The implementations here return null for a row out of range and after the
   * last item of a row, so null ends iteration.
   */
  String COPYRIGHT = "";
  /**
   * number of columns.
   */
  int getColumns();
  /**
   * access first item in row.
   */
  PanelItem getFirstItem(int row);
  /**
   * access 'next' item in row (relative to given item).
   */
  PanelItem getNextItem(int row, PanelItem item);
}
