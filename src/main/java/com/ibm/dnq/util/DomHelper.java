package com.ibm.dnq.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Simple utility methods for DOM processing.
 */
public final class DomHelper {

	private DomHelper() {
		// utility class
	}


	/**
	 * Return the {@link Element} that is an index-th child of a {@link Node} with a specific name.
	 * @param parent parent {@link Node}
	 * @param name name of child {@link Element}s
	 * @param index index
	 * @return desired {@link Element} or <i>null</i>
	 * @throws DOMException if something goes wrong
	 */
	public static final Element getChildByName(Node parent, String name, int index) throws DOMException {
		// Null arguments or a negative index give null rather than an exception.
		if (parent == null || name == null || index < 0) {
			return null;
		}

		Element result = null;

		Node n = parent.getFirstChild();
		int found = 0;

		while (n != null && result == null) {
			// found counts only matching elements, and the pre-increment makes index 0 select the
			// first match; with index 1 the second match is returned, and fewer matches leave
			// null.
			if ( (n.getNodeType() == Node.ELEMENT_NODE) && name.equals(n.getNodeName()) && (++found > index) ) {
				result = (Element)n;
			}
			n = n.getNextSibling();
		}

		return result;
	}


	/**
	 * Return the first {@link Element} that is a child of a {@link Node} with a specific name.
	 * @param parent parent {@link Node}
	 * @param name name of child {@link Element}s
	 * @return desired {@link Element} or <i>null</i>
	 */
	public static final Element getChildByName(Node parent, String name) {
		return getChildByName(parent, name, 0);
	}


	/**
	 * Return immediate child {@link Element}s.
	 * @param parent parent {@link Node}
	 * @param name name of child {@link Element}s (if <i>null</i> then all elements are returned)
	 * @return list of {@link Element}s
	 * @throws DOMException if something goes wrong
	 */
	public static final List<Element> getChildren(Node parent, String name) throws DOMException {
		if (parent == null) {
			return Collections.emptyList();
		}

		NodeList nl = parent.getChildNodes();
		List<Element> result = new ArrayList<Element>(nl.getLength());

		for (int i = 0; i < nl.getLength(); ++i) {
			Node n = nl.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(n.getNodeName()) )) {
				result.add((Element)n);
			}
		}

		return result;
	}


	/**
	 * Return descendant {@link Element} of an ancestor {@link Element} by traversing a path of names.
	 * @param ancestor ancestor {@link Element}
	 * @param line list of names
	 * @return descendant {@link Element}
	 */
	public static final Element getDescendant(Element ancestor, String ... line) {

		if (ancestor == null) {
			return null;
		}
		if (line == null || line.length < 1) {
			return ancestor;
		}

		Element where = ancestor;
		int i = 0;

		// Each step takes the first child of that name; a missing step ends the walk with null,
		// and an empty path returns the ancestor itself.
		while (where != null && i < line.length) {
			where = getChildByName(where, line[i], 0);
			i++;
		}

		return where;
	}


	/**
	 * Get value of the immediate child text nodes of an {@link Element}.
	 * @param elem given {@link Element}
	 * @param glue separator to use between text nodes
	 * @return {@link String}
	 * @throws DOMException
	 */
	public static final String getTextChildren(Element elem, String glue) throws DOMException {
		if (elem == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(100);
		Node n = elem.getFirstChild();
		boolean first = true;

		while (n != null) {
			// Only TEXT_NODE children are read; CDATA sections and text inside child elements are
			// skipped.
			if (n.getNodeType() == Node.TEXT_NODE) {
				// The separator is added before every text node after the first, even an empty
				// one: nodes "a", "" and "b" with glue "," give "a,,b".
				if (first) {
					first = false;
				}
				else if (glue != null) {
					sb.append(glue);
				}
				Text t = (Text)n;
				if (t.getLength() > 0) {
					sb.append(t.getData());
				}
			}
			n = n.getNextSibling();
		}

		return sb.toString();
	}


	/**
	 * Get value of the immediate child text nodes of an {@link Element}.
	 * @param elem given {@link Element}
	 * @return {@link String}
	 * @throws DOMException
	 */
	public static final String getTextChildren(Element elem) throws DOMException {
		return getTextChildren(elem, null);
	}
	
}
