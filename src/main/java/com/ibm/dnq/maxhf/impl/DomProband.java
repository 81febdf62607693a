/*
 * Answers XPath queries against a W3C DOM tree. locateNode wraps a matched node in the private
 * DomNode handle, and a later call that passes that handle as context evaluates relative to it,
 * while a null context means the root.
 */
package com.ibm.dnq.maxhf.impl;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.maxhf.XProband;

/**
 * A W3C DOM (e.g. the message tree of a message validator) probed with XPath.
 */
public final class DomProband implements XProband
{
  private static final class DomNode implements XNode
  {
    final Node node;

    DomNode(Node node)
    {
      this.node = node;
    }
  }

  private final Node root;

  public DomProband(Node root)
  {
    this.root = root;
  }

  /**
   * The context must be null or a handle made by this class, because the cast to DomNode fails on
   * any other XNode.
   */
  private Object eval(XNode ctx, String path, javax.xml.namespace.QName type) throws LocException
  {
    try {
      // A new XPath evaluator is built on each call, so no evaluator state is shared between
      // queries.
      return XPathFactory.newInstance().newXPath().evaluate(path, ctx == null ? root : ((DomNode) ctx).node, type);
    }
    catch (XPathExpressionException x) {
      throw new LocException(MsgInfoMessages.UNKNOWN_FIELD_TYPE_2, new Object[] { "XPath", path }, x);
    }
  }

  public XNode locateNode(XNode ctx, String path) throws LocException
  {
    Node n = (Node) eval(ctx, path, XPathConstants.NODE);
    return n == null ? null : new DomNode(n);
  }

  public String getString(XNode node, String path) throws LocException
  {
    // The path is evaluated twice. The first pass checks that a node exists, so a missing node
    // yields null rather than the empty string that STRING conversion gives for no match.
    return locateNode(node, path) == null ? null : (String) eval(node, path, XPathConstants.STRING);
  }
}
