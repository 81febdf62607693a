package com.ibm.dnq.util;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes DOM nodes by XPath expressions (relative to an origin node). An instance is
 * not thread-safe.
 */
public class XPathHelper
{
	private final XPath xpath;

	public XPathHelper() throws XPathException
	{
		this.xpath = XPathFactory.newInstance().newXPath();
	}

	/** The first node the expression selects, or <code>null</code>. */
	public Node resolveToNode(Node origin, String expr) throws XPathException
	{
		return (Node) xpath.evaluate(expr, origin, XPathConstants.NODE);
	}

	public NodeList resolveToNodeList(Node origin, String expr) throws XPathException
	{
		return (NodeList) xpath.evaluate(expr, origin, XPathConstants.NODESET);
	}

	/** The text content of the node the expression selects, or <code>null</code> if none. */
	public String resolveToString(Node origin, String expr) throws XPathException
	{
		Node n = resolveToNode(origin, expr);
		return (n == null) ? null : n.getTextContent();
	}

	/** Same as {@link #resolveToString(Node, String)}. */
	public String resolveToText(Node origin, String expr) throws XPathException
	{
		return resolveToString(origin, expr);
	}

	/**
	 * Sets the text of the element the expression selects. If it does not exist, the expression
	 * must be a plain path of element names ("A/B/C"): the missing elements are created from the
	 * deepest existing one down.
	 */
	public void updateElementText(Document doc, Node origin, String expr, String text) throws XPathException
	{
		Node n = resolveToNode(origin, expr);
		if (n == null) {
			n = origin;
			int start = 0;
			for (String step : expr.split("/")) {
				if (step.length() == 0) continue;
				String path = expr.substring(0, expr.indexOf(step, start) + step.length());
				start = path.length();
				Node next = resolveToNode(origin, path);
				if (next == null) {
					if (!step.matches("[A-Za-z_][\\w.\\-]*")) throw new XPathExpressionException("cannot create '" + step + "' of " + expr);
					Element e = doc.createElement(step);
					(n.getNodeType() == Node.DOCUMENT_NODE ? doc : n).appendChild(e);
					next = e;
				}
				n = next;
			}
		}
		n.setTextContent(text);
	}
}
