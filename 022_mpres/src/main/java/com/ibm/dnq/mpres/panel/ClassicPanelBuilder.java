package com.ibm.dnq.mpres.panel;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.mpres.PDOMHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Classic, table driven panel builder.
 */
public class ClassicPanelBuilder extends AbstractPanelBuilder {
  /**************************************************************************/
  /***    class/logger                                                    ***/
  /**************************************************************************/
  /** class name */
  private static final String CLS = ClassicPanelBuilder.class.getName();
  /** logger */
  private static final Logger LOGGER = Logger.getLogger(CLS);
  /**************************************************************************/
  /***    states                                                          ***/
  /**************************************************************************/
  /** accumulated PanelItems */
  private ClassicPanelInfo panel_info;
  /**************************************************************************/
  /***    PanelBuilder interface implementation                           ***/
  /**************************************************************************/
  /** check if panel is empty (view mode) */
  public boolean isPanelEmpty() { return panel_info == null || panel_info.isEmpty(); }
  /** PanelInfo access */
  public PanelInfo getPanelInfo() { return panel_info; }
  /**************************************************************************/
  /***    AbstractPanelBuilder abstract/overridden methods                ***/
  /**************************************************************************/
  /** reset panel structure */
  public void resetPanel() {
    // Runs from the AbstractPanelBuilder constructor before this class's field initializers.
    // panel_info has no initializer, so the value assigned here survives construction.
    super.resetPanel();
    if(LOGGER.isLoggable(Level.FINER))
      LOGGER.logp(Level.FINER, CLS, MTHrst, "resetting panel info");
    // not matter if some panel render still holds it
    panel_info = new ClassicPanelInfo();
  }
  /** finish previous {@link PanelInfo} row & set title item */
  protected void prepareLayoutElement(Element layout) throws LocException, DOMException {
    // A non-empty panel gets a fresh row so each layout starts on its own line. On an empty panel
    // the title goes to row 0.
    if(!panel_info.isEmpty()) panel_info.addRow();
    if(layout.hasAttribute("key")) {
    // Column -1 marks the item as a title, and addTitle then reserves the title column.
    PanelItem pi = new PanelItem.Impl(-1, panel_info.getLastRow(), 1, 1, PanelItem.ALIGN_LEFT, layout);
      if(LOGGER.isLoggable(Level.FINER)) 
        LOGGER.logp(Level.FINER, CLS, ClassicPanelBuilder.MTHple, "panel title in row "+pi.getRow());
      panel_info.addTitle(pi);
    }
  }
  /**
   * browse through layout elements and collect info on table structure.
   * @param layout layout element
   */
  protected void processLayoutElement(Element layout, int indent, int level) throws LocException, DOMException {
  boolean trcfiner = LOGGER.isLoggable(Level.FINER);
  boolean trcfinest = LOGGER.isLoggable(Level.FINEST);
    if(trcfiner) 
      LOGGER.entering(CLS, MTHple, new Object[] { layout, new Integer(indent) });
    // starting point: start at column 0, row 0 .... (classic layout)
    NodeList nl = layout.getChildNodes();
    // Positions restart at column 0 for every layout. cury starts at 0, so an element with y of 1
    // or more closes the current row first.
    int curx = 0;
    int cury = 0;
    for(int i = 0; i < nl.getLength(); i++) {
    Node n = nl.item(i);
      if(Node.ELEMENT_NODE == n.getNodeType()) {
      Element e = (Element)n;
        // get item position and dimension
      int x = indent+PDOMHelper.getAttrAsInt(e, "x", 1);
      int y = PDOMHelper.getAttrAsInt(e, "y", 1);
      int w = PDOMHelper.getAttrAsInt(e, "width", 1);
      int h = 1;
      if(trcfinest)
        LOGGER.logp(Level.FINEST, CLS, MTHple, 
          "element "+e.getNodeName()+" (x,y,w,h)=("+x+","+y+","+w+","+h+")");
      // check and adjust panel rows
      int row = panel_info.getLastRow();
        // Any y larger than the current one advances exactly one row. For example, y jumping from
        // 1 to 3 still moves only to the next row.
        if(cury < y) {
          // next row, create "blank" item (rest of previous row)
          if(curx < ClassicPanelInfo.COLUMN_MAX) {
          // Filler for the rest of the row. For example, curx 30 gives a blank item at column 30,
          // width 70, reaching COLUMN_MAX 100.
          PanelItem bpi = new PanelItem.Impl(curx, row, ClassicPanelInfo.COLUMN_MAX-curx, 1, PanelItem.ALIGN_DONT_CARE, null);
            panel_info.addItem(bpi);
          }
          row++;    // increment row, adjust current column
          curx = 0;
          cury = y;
        }
      int align = getAlignment(e, PanelItem.ALIGN_LEFT);
        // insert "blank" item for column positions to the left
        if(curx < x) {
        // Filler for the gap on the left. For example, curx 0 and x 5 give a blank item at column
        // 0, width 5.
        PanelItem bpi = new PanelItem.Impl(curx, row, x-curx, 1, PanelItem.ALIGN_DONT_CARE, null);
          if(trcfinest) LOGGER.logp(Level.FINEST, CLS, MTHple, "blank item, width "+bpi.getWidth());
          panel_info.addItem(bpi);
          curx = x;
        }
      // Items are appended in child order. An x left of curx adds no filler, and the item keeps
      // its own column.
      PanelItem pi = new PanelItem.Impl(x, row, w, h, align, e);
        if(trcfiner)
          LOGGER.logp(Level.FINER, CLS, MTHple, 
            "panel item "+e.getNodeName()+" (x,row,w,h,a)=("+pi.getColumn()+","+pi.getRow()+","+pi.getWidth()+","+pi.getHeight()+","+pi.getAlignment()+")");
        panel_info.addItem(pi);
        // adjust current x position .... (y position already O.K.)
        curx = x+w;
      }
    }
    if(trcfiner) 
      LOGGER.exiting(CLS, MTHple);
  }
  /**************************************************************************/
}
