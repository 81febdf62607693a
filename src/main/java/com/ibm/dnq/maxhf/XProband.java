package com.ibm.dnq.maxhf;

import com.ibm.dnp.nlsutil.LocException;

/**
 * A tree a message analyzer can probe with XPath expressions (e.g. a broker message tree or a DOM).
 */
public interface XProband
{
  /** A node of the probed tree. */
  interface XNode
  {
  }

  /** The node at the path relative to ctx (the root when null), or null. */
  XNode locateNode(XNode ctx, String path) throws LocException;

  /** The string value at the path relative to node, or null when there is no such node. */
  String getString(XNode node, String path) throws LocException;
}
