package com.ibm.dnq.mpres.panel;

import com.ibm.dnp.nlsutil.LocException;

import java.util.logging.Logger;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Table driven panel builder (abstract).
 */
public abstract class AbstractPanelBuilder implements PanelBuilder {
  /**************************************************************************/
  /***    class/logger                                                    ***/
  /**************************************************************************/
  /** class name */
  private static final String CLS = AbstractPanelBuilder.class.getName();
  /** logger */
  private static final Logger LOGGER = Logger.getLogger(CLS);
  //
  protected static final String MTHrst = "resetPanel";
  /**
   * Method names used only as labels in logger calls.
   */
  protected static final String MTHprp = "prepareLayoutElement";
  protected static final String MTHple = "processLayoutElement";
  //
  /**************************************************************************/
  /***    construction, interface implementation                          ***/
  /**************************************************************************/
  protected AbstractPanelBuilder() { resetPanel(); }
  //
  public void resetPanel() { return; }
  //
  /**
   * Add Elements to PanelInfo. This method takes all the (MuGen)
   * Elements and transforms them into PanelItems.
   * @param layout layout Element (all children processed)
   */
  public final void addToPanel(Element layout) throws LocException, DOMException {
    // Preparation must come before processing. The classic builder opens a new row and places the
    // title there before the children are laid out. Processing always starts at indent 0, level 0.
    prepareLayoutElement(layout);
    processLayoutElement(layout, 0, 0);
  }
  /**************************************************************************/
  /***    directly called by addToPanel                                   ***/
  /**************************************************************************/
  /** prepare for element processing */
  protected void prepareLayoutElement(Element layout) throws LocException, DOMException { return; }
  /** build PanelInfo from layout element */
  protected abstract void processLayoutElement(Element layout, int cset, int parallel) throws LocException, DOMException;
  /**************************************************************************/
  /***   protected generic methods                                        ***/
  /**************************************************************************/
  /** evaluate alignment settings for element (PanelItem) */
  protected final int getAlignment(Element elem, int def) {
  int align = def;
    // Matching is exact and case-sensitive. An absent or unrecognized value, such as "Left" or
    // "middle", returns def unchanged.
    String value = elem.getAttribute("align");
    if("left".equals(value)) align = PanelItem.ALIGN_LEFT;
    else if("center".equals(value)) align = PanelItem.ALIGN_CENTER;
    else if("right".equals(value)) align = PanelItem.ALIGN_RIGHT;
    return align;
  }
  /**************************************************************************/
}
