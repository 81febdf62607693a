package com.ibm.dnq.mpres.mugen;

import com.ibm.dnq.mpres.PDOMHelper;

import org.w3c.dom.Node;

/**
 * Interface to maintain the context for node processing.
 */
public interface MuGenContext {
  /**
   * VISIT_CHILDREN and SKIP_CHILDREN are single shared instances. Their flag is set in the Impl
   * constructor and can only be changed by subclasses or this package.
   */
  String COPYRIGHT = "";
  /*********************************************************************/
  /*** common implementation                                          ***/
  /*********************************************************************/
  class Impl implements MuGenContext {
   private static final String COPYRIGHT = "";
   /** defines if node children should be visited */
   protected boolean has_children;
   /** a simple context, continue with children */
   public Impl(boolean children) { this.has_children = children; }
   /** checks whether node children should be visited */
   public boolean hasChildren() { return has_children; }
   /** get node children, null when no children should be visited */
   public Node[] getChildren(Node n) {
     // Returns null, not an empty array, when children are skipped, so callers must test for null.
     // The node is only dereferenced when children are visited.
     return(has_children)? PDOMHelper.toNodeArray(n.getChildNodes()) : null;
   }
  }
  /*********************************************************************/
  /*** constants                                                     ***/
  /*********************************************************************/
  /** visit all children  */
  MuGenContext VISIT_CHILDREN = new Impl(true);
  /** skip children */
  MuGenContext SKIP_CHILDREN = new Impl(false);
  /*********************************************************************/
  /*** operations                                                    ***/
  /*********************************************************************/
  /** checks whether node children should be visited */
  boolean hasChildren();
  /** get node children, null when no children should be visited */
  Node[] getChildren(Node n);
}
