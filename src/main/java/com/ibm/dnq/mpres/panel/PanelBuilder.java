/*
 * Panel builders turn a layout element's child elements into PanelItems, gathered in a PanelInfo
 * that callers read back after building.
 */
package com.ibm.dnq.mpres.panel;

import com.ibm.dnp.nlsutil.LocException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Common interface of (all) panel builders.
 */
public interface PanelBuilder {
  
  /**
   * In both builders shown, repeated calls append to the current panel rather than replacing it.
   */
  void addToPanel(Element layout) throws LocException, DOMException;
  
  boolean isPanelEmpty();

  PanelInfo getPanelInfo();

  void resetPanel();
}
