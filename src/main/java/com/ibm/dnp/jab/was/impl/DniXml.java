package com.ibm.dnp.jab.was.impl;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Writing and reading the ComIbmDni folder of remote provider requests and replies:
 * {@code <ComIbmDni><Version>1.0</Version><OU>ou</OU><Function><service><action><Request|Response>
 * ...}. Replies carry {@code <Error>text</Error>} in the Response when the provider failed.
 */
public final class DniXml
{
  private DniXml() {}

  /** Text as XML character data (also usable in attribute values). */
  public static String esc(String s) {
    StringBuilder sb = new StringBuilder(s.length() + 8);
    for (char c : s.toCharArray()) {
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /** The whole folder around the body of a Request or Response ("Request" or "Response"). */
  public static String folder(String ou, String service, String action, String part, CharSequence body) {
    return "<ComIbmDni><Version>1.0</Version><OU>" + esc(ou) + "</OU><Function><" + service + "><" + action
        + "><" + part + ">" + body + "</" + part + "></" + action + "></" + service + "></Function></ComIbmDni>";
  }

  /** Appends {@code <name>text</name>} when text is not null. */
  public static void elem(StringBuilder sb, String name, Object text) {
    if (text != null) sb.append('<').append(name).append('>').append(esc(text.toString())).append("</").append(name).append('>');
  }

  /** Parses the folder. */
  public static Element parse(String dni) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setExpandEntityReferences(false);
    f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    return f.newDocumentBuilder().parse(new InputSource(new StringReader(dni))).getDocumentElement();
  }

  /** The first element of that name below e (any depth), or null. */
  public static Element find(Element e, String name) {
    org.w3c.dom.NodeList nl = e.getElementsByTagName(name);
    return nl.getLength() == 0 ? null : (Element) nl.item(0);
  }

  /** The text of the first element of that name below e, or null. */
  public static String text(Element e, String name) {
    Element c = find(e, name);
    return c == null ? null : c.getTextContent();
  }

  /** The child elements of that name. */
  public static List<Element> children(Element e, String name) {
    List<Element> l = new ArrayList<Element>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && name.equals(n.getNodeName())) l.add((Element) n);
    return l;
  }
}
