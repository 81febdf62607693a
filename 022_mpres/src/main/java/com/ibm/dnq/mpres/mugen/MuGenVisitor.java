package com.ibm.dnq.mpres.mugen;

import com.ibm.dnp.nlsutil.LocException;

import java.io.IOException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Interface used to browse through MuGen XML source and build various
 * representations of it.
 */
interface MuGenVisitor {
  /**
   * Each visit method receives the enclosing context and returns the context for its element. That
   * context's hasChildren and getChildren decide whether the element's children are visited. Every
   * visit method except visitTitle has a matching leave method with the same parameter types. The
   * interface is package-private, so only classes in this package implement it.
   */
  String COPYRIGHT = "";
  /*********************************************************************/
  /*** visit/leave nodes                                             ***/
  /*********************************************************************/
  /** create a root-context */
  MuGenContext visitRoot(MuGenContext gctx, Element e) throws LocException, DOMException, IOException;
  /** finalize the root-context */
  void leaveRoot(MuGenContext gctx, Element e) throws LocException, DOMException, IOException;
  /** build holder for panel-title */
  MuGenContext visitTitle(MuGenContext gctx, Element e) throws LocException, DOMException, IOException;
  /** create a field-context */
  MuGenContext visitField(MuGenContext gctx, Element e) throws LocException, DOMException, IOException;
  /** finalize the field-context */
  void leaveField(MuGenContext gctx, Element e) throws LocException, DOMException, IOException;
  /** create option-context */
  MuGenContext visitOption(MuGenContext gctx, Element e) throws LocException, DOMException, IOException;
  /** finalize option-context */
  void leaveOption(MuGenContext gctx, Element e) throws LocException, DOMException, IOException;
  /** build context for the choice element */
  MuGenContext visitChoice(MuGenContext pctx, Element e) throws LocException, DOMException, IOException;
  /** finish context for the choice element */
  void leaveChoice(MuGenContext pctx, Element e) throws LocException, DOMException, IOException;
  /** build context for the choice-alternative */
  MuGenContext visitAlternative(MuGenContext cctx, Element e) throws LocException, DOMException, IOException;
  /** finish context for the choice-alternative */
  void leaveAlternative(MuGenContext cctx, Element e) throws LocException, DOMException, IOException;
  /** create a panel-context */
  MuGenContext visitPanel(MuGenContext gctx, Element e) throws LocException, DOMException, IOException;
  /** finalize the panel-context */
  void leavePanel(MuGenContext gctx, Element e) throws LocException, DOMException, IOException;
  /** create a cabinet-context */
  MuGenContext visitCabinet(MuGenContext gctx, Element e) throws LocException, DOMException, IOException;
  /** finalize the cabinet-context */
  void leaveCabinet(MuGenContext gctx, Element e) throws LocException, DOMException, IOException;
  /*********************************************************************/
}
