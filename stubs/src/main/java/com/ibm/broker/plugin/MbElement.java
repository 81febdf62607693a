/* Stand-in for the message broker's MbElement (com.ibm.broker.plugin): one element of a message
 * tree (name, value, namespace, children). Paths are '/'-separated element names ("*" matches any
 * name; a leading '/' starts at the tree's root). evaluateXPath runs the JDK's XPath on a DOM copy
 * of the tree whose document element is the tree's root. */
package com.ibm.broker.plugin;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MbElement {
    public static final int TYPE_NAME = 0x01000000;
    public static final int TYPE_VALUE = 0x02000000;
    public static final int TYPE_NAME_VALUE = 0x03000000;
    /** Set in the type of an XML attribute (as the broker's XMLNSC parser's attribute types): XPath sees it as attribute. */
    public static final int XMLNSC_ATTRIBUTE_BIT = 0x00000100;

    private final int type;
    private String name;
    private Object value;
    private String namespace = "";
    private MbElement parent;
    private final List<MbElement> children = new ArrayList<MbElement>();

    public MbElement(int type, String name, Object value) {
        this.type = type;
        this.name = name == null ? "" : name;
        this.value = value;
    }

    public int getType() { return type; }
    public String getName() throws MbException { return name; }
    public void setName(String name) throws MbException { this.name = name; }
    public Object getValue() throws MbException { return value; }
    public String getValueAsString() throws MbException { return value == null ? null : value.toString(); }
    public void setValue(Object value) throws MbException { this.value = value; }
    public String getNamespace() throws MbException { return namespace; }
    public void setNamespace(String namespace) throws MbException { this.namespace = namespace == null ? "" : namespace; }
    public MbElement getParent() throws MbException { return parent; }

    public MbElement getFirstChild() throws MbException { return children.isEmpty() ? null : children.get(0); }
    public MbElement getLastChild() throws MbException { return children.isEmpty() ? null : children.get(children.size() - 1); }

    public MbElement getNextSibling() throws MbException {
        if (parent == null) return null;
        List<MbElement> sib = parent.children;
        int i = indexIn(sib);
        return i + 1 < sib.size() ? sib.get(i + 1) : null;
    }

    private int indexIn(List<MbElement> list) {
        for (int i = 0; i < list.size(); i++) if (list.get(i) == this) return i;
        return -1;
    }

    public MbElement createElementAsFirstChild(int type, String name, Object value) throws MbException {
        MbElement e = new MbElement(type, name, value);
        e.parent = this;
        children.add(0, e);
        return e;
    }

    public MbElement createElementAsLastChild(int type) throws MbException { return createElementAsLastChild(type, "", null); }

    public MbElement createElementAsLastChild(int type, String name, Object value) throws MbException {
        MbElement e = new MbElement(type, name, value);
        addAsLastChild(e);
        return e;
    }

    public void addAsLastChild(MbElement e) throws MbException {
        e.detach();
        e.parent = this;
        children.add(e);
    }

    public void detach() throws MbException {
        if (parent != null) parent.children.remove(indexIn(parent.children));
        parent = null;
    }

    /** A deep, detached copy of this element. */
    public MbElement copy() throws MbException {
        MbElement c = new MbElement(type, name, value);
        c.namespace = namespace;
        for (MbElement ch : children) c.addAsLastChild(ch.copy());
        return c;
    }

    public MbElement getFirstElementByPath(String path) throws MbException {
        MbElement cur = this;
        if (path.startsWith("/")) {
            while (cur.parent != null) cur = cur.parent;
        }
        for (String seg : path.split("/")) {
            if (seg.length() == 0 || seg.equals(".")) continue;
            MbElement next = null;
            if (seg.equals("..")) next = cur.parent;
            else for (MbElement ch : cur.children) {
                if (seg.equals("*") || seg.equals(ch.name)) { next = ch; break; }
            }
            if (next == null) return null;
            cur = next;
        }
        return cur;
    }

    /** A node-set result comes back as a List of MbElement; other results as Boolean, Double or String. */
    public Object evaluateXPath(String xpath) throws MbException {
        MbElement top = this;
        while (top.parent != null) top = top.parent;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Map<Node, MbElement> back = new IdentityHashMap<Node, MbElement>();
            Map<MbElement, Node> there = new IdentityHashMap<MbElement, Node>();
            doc.appendChild(top.toDom(doc, back, there));
            Node ctx = there.get(this);
            XPath xp = XPathFactory.newInstance().newXPath();
            Object res;
            try {
                res = xp.evaluate(xpath, ctx, XPathConstants.NODESET);
            } catch (XPathExpressionException notNodes) {
                // Any result that is not a node set comes back here as a String, so "count(*)"
                // over three children gives "3". The broker's MbElement gives a Double for a
                // number and a Boolean for a truth value.
                return xp.evaluate(xpath, ctx, XPathConstants.STRING);
            }
            List<MbElement> list = new ArrayList<MbElement>();
            NodeList nl = (NodeList) res;
            for (int i = 0; i < nl.getLength(); i++) {
                Node n = nl.item(i);
                MbElement e = back.get(n.getNodeType() == Node.TEXT_NODE ? n.getParentNode() : n);
                if (e != null) list.add(e);
            }
            return list;
        } catch (Exception e) {
            throw new MbException("XPath '" + xpath + "' failed: " + e, e);
        }
    }

    private Node toDom(Document doc, Map<Node, MbElement> back, Map<MbElement, Node> there) {
        Element el = namespace.length() > 0 ? doc.createElementNS(namespace, name) : doc.createElement(name);
        back.put(el, this);
        there.put(this, el);
        if (value != null) el.appendChild(doc.createTextNode(value.toString()));
        for (MbElement ch : children) {
            try {
                if ((ch.type & XMLNSC_ATTRIBUTE_BIT) != 0) {
                    el.setAttribute(ch.name, ch.value == null ? "" : ch.value.toString());
                    back.put(el.getAttributeNode(ch.name), ch);
                } else
                el.appendChild(ch.toDom(doc, back, there));
            } catch (org.w3c.dom.DOMException notAName) {
                // a name that is no XML name (e.g. a message id) cannot be reached by XPath
            }
        }
        return el;
    }

    /** The subtree as indented "name = value" lines. */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        dump(sb, "");
        return sb.toString();
    }

    private void dump(StringBuilder sb, String ind) {
        sb.append(ind).append(name);
        if (value != null) sb.append(" = ").append(value);
        sb.append('\n');
        for (MbElement ch : children) ch.dump(sb, ind + "  ");
    }
}
