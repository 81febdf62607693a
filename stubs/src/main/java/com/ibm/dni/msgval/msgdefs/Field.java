/* Stand-in for the message-standards engine (not the product): the generic definition of a field,
   one per element (XML) or tag (FIN); its children are the element names found in the message. */
package com.ibm.dni.msgval.msgdefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.controls.ControlDef;
import com.ibm.dni.msgval.controls.Label;
import com.ibm.dni.msgval.controls.Panel;
import com.ibm.dni.msgval.controls.Selector;
import com.ibm.dni.msgval.controls.TextArea;
import com.ibm.dni.msgval.dom.W3CDom;
import com.ibm.dni.msgval.general.LiteralKey;
import com.ibm.dnp.nlsutil.LocException;

public class Field extends MsgDef
{
  private final MessageEditingAndValidationApi api;
  private final String path; // definition path: /A/B/C, no indices

  public Field(MessageEditingAndValidationApi api, String name, String namespace, String path)
  {
    super(name, namespace);
    this.api = api;
    this.path = path;
  }

  private List<Element> instances()
  {
    return api.getDom().select(path.replace("/", "[*]/").substring(4) + "[*]");
  }

  public String getPackageName()
  {
    return api.getRulesPackage();
  }

  public List<Attribute> getAttributes()
  {
    Map<String, Attribute> m = new LinkedHashMap<String, Attribute>();
    for (Element e : instances())
      for (Attr a : W3CDom.attributes(e)) m.put(a.getName(), new Attribute(a.getName()));
    return new ArrayList<Attribute>(m.values());
  }

  public boolean isNode()
  {
    for (Element e : instances())
      if (!W3CDom.children(e, null).isEmpty()) return true;
    return false;
  }

  /** A field per distinct child element (in order of first appearance), or the Data of a leaf. */
  public List<MsgDef> getChildDefinitions(MessageEditingAndValidationApi a, String ref) throws LocException
  {
    Map<String, MsgDef> m = new LinkedHashMap<String, MsgDef>();
    for (Element e : instances())
      for (Element c : W3CDom.children(e, null)) {
        String n = W3CDom.nameOf(c);
        if (!m.containsKey(n)) m.put(n, new Field(api, n, c.getNamespaceURI(), path + "/" + n));
      }
    List<MsgDef> l = new ArrayList<MsgDef>(m.values());
    if (l.isEmpty()) l.add(new Data());
    return l;
  }

  @Override
  public List<MsgDef> getChildren(MessageEditingAndValidationApi a, String parentref) throws LocException
  {
    return getChildDefinitions(a, parentref);
  }

  public int getMin()
  {
    return 0;
  }

  public int getMax()
  {
    return api.isFin() && path.split("/").length <= 3 ? 1 : 99;
  }

  public List<Selector> getSelectors()
  {
    return Collections.emptyList();
  }

  /** A leaf has one panel; a node has none (its children are laid out instead). */
  public List<Panel> getPanels()
  {
    return isNode() ? Collections.<Panel>emptyList() : Collections.singletonList(panel());
  }

  /**
   * The panel of a leaf: a text area for its data and, below it, the expansion area the settings
   * name for the field (expansion.NAME = reference of the BIC below the field), then a label and a
   * text area for each attribute; null for a node.
   */
  public Panel getPanel(MessageEditingAndValidationApi a, String ref) throws LocException
  {
    return isNode() ? null : panel();
  }

  private Panel panel()
  {
    List<ControlDef> l = new ArrayList<ControlDef>();
    TextArea ta = new TextArea(api, this, null, 0, 0);
    l.add(ta);
    if (ta.getExpansionArea() != null) l.add(ta.getExpansionArea());
    for (Attribute at : getAttributes()) {
      l.add(new Label(new LiteralKey(at.getName()), 0, l.size(), 10, false));
      l.add(new TextArea(api, this, at.getName(), 10, l.size() - 1));
    }
    return new Panel(l);
  }

  public int getPositionOfDefaultDisplay(MessageEditingAndValidationApi a, String ref)
  {
    return 0;
  }

  public LiteralKey getTitleKey()
  {
    return new LiteralKey(name);
  }

  public LiteralKey getToolTipKey()
  {
    return new LiteralKey(name + ".tip");
  }

  public String getPath()
  {
    return path;
  }

  public boolean isContentTypeChoice() { return false; }
  public boolean isBorder() { return isNode(); }
  public boolean isCollapsable() { return isNode(); }
  public boolean isConditionalDisplayConditionsMet(MessageEditingAndValidationApi a, String ref) { return true; }
  public boolean isRenderOfPanelAndChildrenRequired() { return false; }
  public boolean isTitleOnNewLine() { return true; }
  public boolean isContentsOnNewLine() { return isNode(); }
  public boolean isOccurrenceOnNewLine() { return true; }
  public boolean isSelectorOnNewLine() { return false; }
  public boolean isOccurrenceRenderedBeforeTitle() { return false; }
}
