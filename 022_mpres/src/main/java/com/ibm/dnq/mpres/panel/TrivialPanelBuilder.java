package com.ibm.dnq.mpres.panel;

import com.ibm.dnp.nlsutil.LocException;

import java.util.ArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Trivial panel builder mainly for "complex" pages such as "result search" 
 * or "result create".
 */
public class TrivialPanelBuilder extends AbstractPanelBuilder implements PanelInfo {

  private ArrayList<PanelItem> panel_items;

  public boolean isPanelEmpty() { return panel_items==null || panel_items.isEmpty(); }

  public PanelInfo getPanelInfo() { return this; }

  /**
   * Runs from the superclass constructor while panel_items is still null. Later calls clear the
   * list and keep it.
   */
  public void resetPanel() {
    super.resetPanel();
    if(panel_items != null) panel_items.clear();
  }

  /**
   * PanelInfo with a simple list/sequence of elements.
   * @return always 1
   */
  public int getColumns() { return 1; }

  public PanelItem getFirstItem(int row) {
    // Each row holds exactly one item, so the row index is the list index and getNextItem always
    // returns null.
    return(row >= 0 && row < panel_items.size()) ? panel_items.get(row) : null;
  }

  public PanelItem getNextItem(int row, PanelItem item) {
    return null;
  }

  /**
   * processes layout element for MuGen form (list of elements).
   * @param layout layout element
   * @param indent ignored
   * @param level ignored
   * @throws LocException localization exception
   * @throws DOMException exception from DOM document operations
   */
  protected void processLayoutElement(Element layout, int indent, int level) throws LocException, DOMException {
  NodeList nl = layout.getChildNodes(); 
    // Must run before the title item is added, since it creates the list on first use.
    prepareLayout(nl);
    if(layout.hasAttribute("key")) {
      // The title, when present, takes the next row ahead of the layout's children.
      PanelItem pi = new PanelItem.Impl(0, panel_items.size(), 1, 1, PanelItem.ALIGN_LEFT, layout);
      panel_items.add(pi);
    }
    for(int i = 0; i < nl.getLength(); i++) {
      // iterate over children, get & check element,
      // read its values
      Node n = nl.item(i);
      if(Node.ELEMENT_NODE == n.getNodeType()) {
      Element e = (Element)n;
      int align = getAlignment(e, PanelItem.ALIGN_LEFT);
        PanelItem pi = new PanelItem.Impl(0, panel_items.size(), 1, 1, align, e);
        panel_items.add(pi);
      }
    }
  }

  protected void prepareLayout(NodeList nl) {
    if(panel_items == null)
      panel_items = new ArrayList<PanelItem>(nl.getLength());
    else
      panel_items.ensureCapacity(panel_items.size()+nl.getLength());
  }

}
