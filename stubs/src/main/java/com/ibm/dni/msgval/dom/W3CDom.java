/* Stand-in for the message-standards engine (not the product): the message tree of one message,
   a W3C DOM addressed by references such as /FIN[1]/Text_Block[1]/SW32A[1]/AMOUNT[1]/#text(1). */
package com.ibm.dni.msgval.dom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reference syntax: steps separated by '/'; a step is a name with an optional [n] (1-based, default
 * 1, [*] for all); a "ns:" or "\"uri\":" prefix is ignored; steps starting with "Nodeless" are
 * transparent groups; the last step may be #text (the whole text; also #text(1) when read),
 * #text(n) (line n of a multi-line text), attribute::name or @name.
 */
public class W3CDom
{
  private Document document;
  /** Order of child names by definition path (/A/B), learned from the messages seen. */
  private final java.util.Map<String, List<String>> child_order = new java.util.HashMap<String, List<String>>();
  /** Namespace of the elements by definition path, learned from the messages seen. */
  private final java.util.Map<String, String> namespaces = new java.util.HashMap<String, String>();

  public W3CDom()
  {
    clear();
  }

  public Document getDocument()
  {
    return document;
  }

  public void setDocument(Document doc)
  {
    document = doc;
  }

  public void clear()
  {
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      document = dbf.newDocumentBuilder().newDocument();
    }
    catch (Exception x) {
      throw new IllegalStateException(x);
    }
  }

  /** Learns the order of the child elements below e (and its descendants), and their namespaces. */
  public void learnOrder(Element e)
  {
    String path = definitionPath(e);
    namespaces.put(path, e.getNamespaceURI());
    List<String> order = child_order.get(path);
    if (order == null) child_order.put(path, order = new ArrayList<String>());
    int at = 0;
    for (Element c : children(e, null)) {
      int i = order.indexOf(nameOf(c));
      if (i < 0) order.add(i = at, nameOf(c));
      at = i + 1;
      learnOrder(c);
    }
  }

  private static String definitionPath(Node n)
  {
    StringBuilder sb = new StringBuilder();
    for (Node p = n; p instanceof Element; p = p.getParentNode()) sb.insert(0, "/" + nameOf(p));
    return sb.toString();
  }

  /** Inserts a new child where the learned order puts it (else at the end). */
  private void insertChild(Node parent, Element child)
  {
    List<String> order = child_order.get(definitionPath(parent));
    int rank = order == null ? -1 : order.indexOf(nameOf(child));
    if (rank >= 0)
      for (Element c : children(parent, null))
        if (order.indexOf(nameOf(c)) > rank) {
          parent.insertBefore(child, c);
          return;
        }
    parent.appendChild(child);
  }

  public static String localName(String step)
  {
    String s = step;
    int b = s.indexOf('[');
    if (b >= 0) s = s.substring(0, b);
    int c = s.lastIndexOf(':');
    return c >= 0 ? s.substring(c + 1) : s;
  }

  private static int index(String step)
  {
    int b = step.indexOf('[');
    if (b < 0) return 1;
    String n = step.substring(b + 1, step.indexOf(']', b));
    return "*".equals(n) || n.trim().isEmpty() ? 0 : Integer.parseInt(n.trim());
  }

  public static String nameOf(Node n)
  {
    return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
  }

  private static List<String> steps(String ref)
  {
    List<String> l = new ArrayList<String>();
    for (String s : ref.split("/"))
      if (s.length() > 0 && !s.startsWith("Nodeless") && !".".equals(s)) l.add(s);
    return l;
  }

  private static boolean special(String step)
  {
    return step.startsWith("#") || step.startsWith("@") || step.startsWith("attribute::");
  }

  /** Element children of n with the given local name. */
  public static List<Element> children(Node n, String name)
  {
    List<Element> l = new ArrayList<Element>();
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
      if (c.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(nameOf(c)))) l.add((Element) c);
    return l;
  }

  /** The elements the reference (without a trailing text/attribute step) addresses. */
  public List<Element> select(String ref)
  {
    List<Node> cur = new ArrayList<Node>();
    cur.add(document);
    for (String st : steps(ref)) {
      if (special(st)) break;
      List<Node> next = new ArrayList<Node>();
      int idx = index(st);
      for (Node n : cur) {
        List<Element> ch = children(n, localName(st));
        if (idx == 0) next.addAll(ch);
        else if (idx <= ch.size()) next.add(ch.get(idx - 1));
      }
      cur = next;
    }
    List<Element> r = new ArrayList<Element>();
    for (Node n : cur) if (n instanceof Element) r.add((Element) n);
    return r;
  }

  private static String last(String ref)
  {
    List<String> s = steps(ref);
    return s.isEmpty() ? "" : s.get(s.size() - 1);
  }

  private static String attrName(String st)
  {
    return localName(st.startsWith("@") ? st.substring(1) : st.substring("attribute::".length()));
  }

  private static int textIndex(String st)
  {
    int p = st.indexOf('(');
    if (p < 0) p = st.indexOf('[');
    return p < 0 ? 0 : Integer.parseInt(st.substring(p + 1, st.length() - 1).trim());
  }

  /** Direct text of an element (null for an element with element children and blank text). */
  public static String text(Element e)
  {
    StringBuilder sb = new StringBuilder();
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
      if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) sb.append(c.getNodeValue());
    String s = sb.toString();
    return (s.trim().length() == 0 && !children(e, null).isEmpty()) ? null : s;
  }

  /** Line n (from 1) of the direct text; null when there is no such line. */
  public static String text(Element e, int n)
  {
    String s = text(e);
    if (s == null) return null;
    String[] lines = s.split("\n", -1);
    return n <= lines.length ? lines[n - 1] : null;
  }

  /** Reads the text or attribute at ref; null when absent. A field reference reads its first text. */
  public String read(String ref)
  {
    List<Element> l = select(ref);
    if (l.isEmpty()) return null;
    Element e = l.get(0);
    String st = last(ref);
    if (st.startsWith("@") || st.startsWith("attribute::"))
      return e.hasAttribute(attrName(st)) ? e.getAttribute(attrName(st)) : null;
    if (!st.startsWith("#")) return children(e, null).isEmpty() ? text(e) : null;
    int n = textIndex(st);
    return n <= 1 ? text(e) : text(e, n);
  }

  /** Number of nodes the reference rel addresses below context (absolute when context is empty). */
  public int numberOf(String rel, String context)
  {
    String ref = (context == null ? "" : context) + "/" + rel;
    String st = last(ref);
    if (special(st)) return read(ref) == null ? 0 : 1;
    List<String> s = steps(ref);
    if (s.isEmpty()) return 0;
    if (st.indexOf('[') < 0) s.set(s.size() - 1, st + "[*]");
    StringBuilder sb = new StringBuilder();
    for (String x : s) sb.append('/').append(x);
    return select(sb.toString()).size();
  }

  /** Writes text or an attribute, creating the missing elements of the path. */
  public void write(String ref, String value)
  {
    Node cur = document;
    for (String st : steps(ref)) {
      if (special(st)) break;
      String nm = localName(st);
      List<Element> ch = children(cur, nm);
      int idx = Math.max(index(st), 1);
      while (ch.size() < idx) {
        String path = definitionPath(cur) + "/" + nm;
        String ns = namespaces.containsKey(path) ? namespaces.get(path) : cur instanceof Element ? ((Element) cur).getNamespaceURI() : null;
        Element ne = document.createElementNS(ns, prefixOf(cur) + nm);
        insertChild(cur, ne);
        ch.add(ne);
      }
      cur = ch.get(idx - 1);
    }
    Element e = (Element) cur;
    String st = last(ref);
    if (st.startsWith("@") || st.startsWith("attribute::")) {
      e.setAttribute(attrName(st), value);
      return;
    }
    int n = st.startsWith("#") ? textIndex(st) : 0;
    if (n > 0) { // one line of a multi-line text
      String old = text(e);
      java.util.List<String> lines = new java.util.ArrayList<String>(java.util.Arrays.asList((old == null ? "" : old).split("\\n", -1)));
      while (lines.size() < n) lines.add("");
      if (value == null) lines.remove(n - 1); else lines.set(n - 1, value);
      while (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) lines.remove(lines.size() - 1);
      value = lines.isEmpty() ? null : String.join("\n", lines);
    }
    for (Node c = e.getFirstChild(); c != null; ) {
      Node nx = c.getNextSibling();
      if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) e.removeChild(c);
      c = nx;
    }
    if (value != null) e.insertBefore(document.createTextNode(value), e.getFirstChild());
  }

  private static String prefixOf(Node n)
  {
    return (n instanceof Element && n.getPrefix() != null) ? n.getPrefix() + ":" : "";
  }

  /** Removes the addressed element (or text, or attribute). */
  public void erase(String ref)
  {
    List<Element> l = select(ref);
    if (l.isEmpty()) return;
    Element e = l.get(0);
    String st = last(ref);
    if (st.startsWith("@") || st.startsWith("attribute::")) e.removeAttribute(attrName(st));
    else if (st.startsWith("#")) write(ref, null);
    else e.getParentNode().removeChild(e);
  }

  /** Reference of an element, e.g. /FIN[1]/Text_Block[1]. */
  public static String referenceOf(Element e)
  {
    StringBuilder sb = new StringBuilder();
    for (Node n = e; n instanceof Element; n = n.getParentNode()) {
      int i = 1;
      for (Node p = n.getPreviousSibling(); p != null; p = p.getPreviousSibling())
        if (p.getNodeType() == Node.ELEMENT_NODE && nameOf(p).equals(nameOf(n))) i++;
      sb.insert(0, "/" + nameOf(n) + "[" + i + "]");
    }
    return sb.toString();
  }

  /** Attributes of an element other than namespace declarations. */
  public static List<Attr> attributes(Element e)
  {
    List<Attr> l = new ArrayList<Attr>();
    for (int i = 0; i < e.getAttributes().getLength(); i++) {
      Attr a = (Attr) e.getAttributes().item(i);
      if (!a.getName().startsWith("xmlns")) l.add(a);
    }
    return l;
  }
}
