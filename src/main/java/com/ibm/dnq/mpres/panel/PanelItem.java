package com.ibm.dnq.mpres.panel;

import org.w3c.dom.Element;

/**
 * PanelItem (cell) position and rendering information. Requests for
 * positioning are defined by begin-row and column (in row), the width 
 * (measured in columns), the height (measured in lines) and alignment.
 * Each item is linked to the according XML element.
 * <p>
 * After processing all elements of a panel the client gets
 * a 'matrix' of positions and (empty) cells where to
 * place fields, texts and other elements.</p>
 */
public interface PanelItem {
  /**
   * Alignment values are plain ints compared by equality. ALIGN_DONT_CARE marks blank filler, and
   * ALIGN_LEFT is the default the builders use.
   */
  String COPYRIGHT = "";
  /** default alignment */
  int ALIGN_DONT_CARE = 0;
  /** (explicitly) left-aligned content */
  int ALIGN_LEFT = 4;
  /** centered content (has different meaning for caption/entry-field) */
  int ALIGN_CENTER = 5;
  /** right-aligned content */
  int ALIGN_RIGHT = 6;
  /***********************************************************************/
  /*** rendering information access                                    ***/
  /***********************************************************************/
  int getColumn();
  int getRow();
  int getWidth();
  int getHeight();
  int getAlignment();
  /***********************************************************************/
  /*** dom element access                                              ***/
  /***********************************************************************/
  Element getElement();
  /*********************************************************************/
  /*** simple implementation                                         ***/
  /*********************************************************************/
  class Impl implements PanelItem {
    /**
     * Fields are set once in the constructor, and only subclasses or this package can change them.
     * equals is not overridden, so ClassicPanelInfo finds items by identity.
     */
    private static final String COPYRIGHT = "";
    /** position information (column) */
    protected int item_column;
    /** position information (row) */
    protected int item_row;
    /** item width (measured in columns) */
    protected int item_width;
    /** item height (measured in lines) */
    protected int item_height;
    /** content alignment (ALIGN_...) */
    protected int item_align;
    /** DOM element holding rendering information */
    protected Element item_element;
    /*****************************************************************/
    /*** construction                                              ***/
    /*****************************************************************/
    /*** construction with position, dimension, alignment and element  */
    public Impl(int col, int row, int width, int height, int align, Element elem) {
      // No value is checked. Column -1 marks a title, a null element marks blank space, and width
      // and column both count table columns.
      this.item_column = col;
      this.item_row = row;     //* view-row, zero-based
      this.item_width = width;
      this.item_height = height;
      this.item_align = align;
      this.item_element = elem;
    }
    /*****************************************************************/
    /*** rendering information access                              ***/
    /*****************************************************************/
    /*** DOM element position/dimension information  */
    public int getColumn() { return item_column; }
    public int getRow() { return item_row; }
    public int getWidth() { return item_width; }
    public int getHeight() { return item_height; }
    public int getAlignment() { return item_align; }
    /*****************************************************************/
    /*** dom element access                                        ***/
    /*****************************************************************/
    /**
     * @return NULL for "empty" cells, blank/empty space in a row.
     */
    public Element getElement() { return item_element; }
    /*****************************************************************/
  }
  /*********************************************************************/
}
