package com.ibm.dnq.mpres;

import com.ibm.dni.msgval.general.LiteralKey;
import com.ibm.dnq.mpres.mdnav.WalkerContextImpl;

import org.w3c.dom.Element;

/**
* Provides persistent parameters for the recursive processing of the PDGTree.
*/
class PDGVisitContext extends WalkerContextImpl<PDGVisitContext> {

  /**
  * The element to which subsequent nodes are to be attached.
  */
  private Element generated_element;

  /**
  * The number of traversals for the current node. Negative values mean that the
  * number is inherited from the parent context (0, if there is none).
  */
  private int num_occurrences;
  /**
   * Unlike the element, occurrences and titles, this has no inherited fallback when read.
   */
  private boolean is_omitted;
  private boolean is_retype;
  private String pushdown_title;
  private FieldLevelHelp fieldLevelHelp;
  private LiteralKey toolTipLtk;
  
  /**
   * Set only by setTooltipLtk and never reset to false.
   */
  private boolean type_level = false;

  PDGVisitContext(Element domroot) {
    this(null, domroot);
  } // \ctor


  PDGVisitContext(PDGVisitContext parent, Element domelem) {

    super(parent);

    generated_element = domelem;
    // -1 means "inherit": getOccurrences falls back to the parent, or to 0 at the root.
    num_occurrences = -1;

    if (parent != null) {
      // inherited properties
      setRetype(parent.isRetype());
    } // if inherit
  } // \ctor


  public PDGVisitContext newVisitSubContext(Element domelem) {
    return new PDGVisitContext(this, domelem);
  } // newVisitSubContext


  /**
  * Determines the element to which subsequent nodes should be attached.
  */
  public final Element getElement() {
    
    Element result = generated_element;
    // Walks up the chain to the nearest context with an element. The result is null if no context
    // has one.
    if ((result == null) && (parent_context != null))
      result = parent_context.getElement();

    return result; 
  } // \getter


  /**
  * Sets the element to which subsequent nodes should be attached. Note that this
  * affects only the *current* context. So, it is not a normal setter. If `domelem` is
  * null, the element is *inherited* (falling back to the parent context).
  */
  public final void setElement(Element domelem) {
    generated_element = domelem;
  } // \setter


  /**
  * Determines the number of repetitions to use for the current node. Never negative.
  */
  public final int getOccurrences() {
    int result = num_occurrences;
    // Example: a root left at -1 yields 0, and so does each child that also stays at -1.
    if (result < 0) {
      if (parent_context != null)
        result = parent_context.getOccurrences();
      else
        result = 0;
    } // if no current
    return result;
  } // \getter


  /**
  * Sets the number of repetitions for the current node.
  */
  public final void setOccurrences(int num) {
    num_occurrences = num;
  } // \setter


  public final boolean isOmitted() {
    return is_omitted;
  } // \getter


  public final void setOmitted(boolean omitted) {
    is_omitted = omitted;
  } // \setter


  public final boolean isRetype() {
    return is_retype;
  } // isRetype


  public final void setRetype(boolean is_retype) {
    this.is_retype = is_retype;
  } // \setter


  public final String getPushdownTitle() {
    String result = pushdown_title;
    if ((result == null) && (parent_context != null))
      result = parent_context.getPushdownTitle();
    return result;
  } // \getter


  public final void setPushdownTitle(String ltk_key) {
    pushdown_title = ltk_key;
  } // \setter


  public FieldLevelHelp getFieldLevelHelp() {
	FieldLevelHelp result = fieldLevelHelp;
	if (result == null && parent_context != null) {
	  result = parent_context.getFieldLevelHelp();
	} // if
	return result;
  } // getFieldLevelHelp
  
  
  public void setFieldLevelHelp(FieldLevelHelp fieldLevelHelp) {
	this.fieldLevelHelp = fieldLevelHelp;
  } // setFieldLevelHelp
  
  
  /**
  * Provides the key for getting a tooltip literal for the field for which this
  * context was created. Below type level, the key is inherited from the parent
  * context if none is set here; at type level, no key is returned.
  */
  public final LiteralKey getTooltipLtk() {
    LiteralKey result = toolTipLtk;
    // A type-level context never yields a tooltip key, not even its own.
    if (isTypeLevel()) { // type level -> no tooltip
	  result = null;
    } else {
      if ((result == null) && (parent_context != null))
        result = parent_context.getTooltipLtk();
    }
    return result;
  } // \getter
  
  
  public boolean isTypeLevel() {
    return type_level;
  } // isTypeLevel

  
  private void setTypeLevel(boolean typeLevel) {
    type_level = typeLevel;
  } // setTypeLevel

  
  public final LiteralKey getMtTooltipLtk() {
	LiteralKey result = toolTipLtk;
    // Below type level, the own key is ignored in favour of the parent's. The result is the
    // nearest type-level ancestor's key, or the root's own key.
    if (!isTypeLevel()) {        // not at type level -> skip own/current tooltip if exists
      if (parent_context != null) { 
    	result = parent_context.getMtTooltipLtk();
      } // if
    } // if
    return result;
  } // getMtTooltipLtk
  
  
  public final void setTooltipLtk(LiteralKey ltk) {
    // Clearing without an own key clears the nearest key set further up the chain instead.
    if (ltk == null) {
      if (toolTipLtk == null) {
        if (parent_context != null) {
        	parent_context.setTooltipLtk(null);
        } // if
      } // if
    } else {
      // A non-null key requires a parent context, because parent_context is dereferenced here.
      if (parent_context.getMtTooltipLtk() == null) {
        // only recognised if not set yet 
        setTypeLevel(true);
      }
    } // if
    toolTipLtk = ltk;
  } // setTooltipLtk
  
  
} // class PDGVisitContext
