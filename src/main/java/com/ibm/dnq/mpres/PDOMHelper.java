package com.ibm.dnq.mpres;

import com.ibm.dnq.util.DomHelper;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers for reading the presentation DOM.
 */
public final class PDOMHelper {

	private PDOMHelper() {
	}

	/** The index-th child element of the given name, or <b>null</b>. */
	public static Element getChildByName(Node parent, String name, int index) {
		return DomHelper.getChildByName(parent, name, index);
	}

	/** Text of the element's text children, joined by glue (may be <b>null</b>). */
	public static String getTextChildren(Element elem, String glue) {
		return DomHelper.getTextChildren(elem, glue);
	}

	/** Integer value of an attribute; the default when it is missing, empty or not a number. */
	public static int getAttrAsInt(Element elem, String name, int dflt) {
		if (elem == null || !elem.hasAttribute(name)) {
			return dflt;
		}
		try {
			return Integer.parseInt(elem.getAttribute(name).trim());
		} catch (NumberFormatException nfx) {
			return dflt;
		}
	}

	public static Node[] toNodeArray(NodeList nl) {
		Node[] result = new Node[nl == null ? 0 : nl.getLength()];
		for (int i = 0; i < result.length; i++) {
			result[i] = nl.item(i);
		}
		return result;
	}

	/** The presentation DOM's document as indented XML text, for tracing. */
	public static String traceDocument(PresentationDOM pdom) {
		if (pdom == null || pdom.getDocument() == null) {
			return "null";
		}
		try {
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			tf.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter sw = new StringWriter();
			tf.transform(new DOMSource(pdom.getDocument()), new StreamResult(sw));
			return sw.toString();
		} catch (Exception x) {
			return "untraceable document: " + x;
		}
	}
}
