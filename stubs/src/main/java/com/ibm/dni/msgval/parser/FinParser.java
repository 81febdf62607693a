/* Stand-in for the message-standards engine (not the product): parses a FIN message (blocks 1 to 5)
   into the tree /FIN/{Basic_Header,Application_Header,User_Header,Text_Block,Trailer}/<tag> and
   writes it back. A tag becomes an element "SW"+tag (or the tag itself when it starts with a letter);
   header fields and sub-fields follow the layouts of the rules settings (block.1, block.2I, block.2O,
   subfields.<element>: name:length,...; a name without length takes the rest). */
package com.ibm.dni.msgval.parser;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.ParseException;
import com.ibm.dni.msgval.dom.W3CDom;
import com.ibm.dni.msgval.general.ValidationMessages;
import com.ibm.dnp.nlsutil.LocException;

public class FinParser implements MessageEditingAndValidationParser
{
  private static final String[] BLOCKS = { null, "Basic_Header", "Application_Header", "User_Header", "Text_Block", "Trailer" };
  private final MessageEditingAndValidationApi api;

  public FinParser(MessageEditingAndValidationApi api)
  {
    this.api = api;
  }

  private static String elementName(String tag)
  {
    return Character.isDigit(tag.charAt(0)) ? "SW" + tag : tag;
  }

  private static String tagOf(String element)
  {
    return element.startsWith("SW") && element.length() > 2 && Character.isDigit(element.charAt(2)) ? element.substring(2) : element;
  }

  public void parse(String message) throws LocException
  {
    Document doc = api.getDom().getDocument();
    Element root = doc.createElement("FIN");
    doc.appendChild(root);
    String m = message.trim();
    int pos = 0;
    while (pos < m.length()) {
      if (!m.startsWith("{", pos) || m.indexOf(':', pos) < 0) throw error(pos);
      int colon = m.indexOf(':', pos);
      int b = Integer.parseInt(m.substring(pos + 1, colon).trim());
      if (b < 1 || b > 5) throw error(pos);
      int end = blockEnd(m, colon + 1, b == 4);
      if (end < 0) throw error(pos);
      String content = m.substring(colon + 1, end);
      Element blk = doc.createElement(BLOCKS[b]);
      root.appendChild(blk);
      if (b == 1) layout(blk, "block.1", content);
      else if (b == 2) layout(blk, "block.2" + (content.isEmpty() ? "I" : content.substring(0, 1)), content);
      else if (b == 4 && !content.trim().startsWith("{")) textBlock(blk, content, colon + 1);
      else braces(blk, content, colon + 1);
      pos = end + 1;
    }
    api.setDefinitionName("FIN" + api.getDom().read("/FIN/Application_Header/Message_Type"));
  }

  private static ParseException error(int pos)
  {
    return new ParseException(ValidationMessages.ERROR_PARSE_1, new Object[] { "FIN block at " + pos }, pos);
  }

  /** Index of the '}' closing a block whose content starts at from. */
  private static int blockEnd(String m, int from, boolean text)
  {
    if (text && !m.substring(from).trim().startsWith("{")) {
      int e = m.indexOf("\n-}", from);
      if (e < 0) e = m.indexOf("-}", from);
      return e < 0 ? -1 : m.indexOf('}', e);
    }
    int depth = 1;
    for (int i = from; i < m.length(); i++) {
      if (m.charAt(i) == '{') depth++;
      else if (m.charAt(i) == '}' && --depth == 0) return i;
    }
    return -1;
  }

  /** Splits fixed-length fields by the layout name:length,...; the last field takes the rest. */
  private void layout(Element parent, String key, String content)
  {
    String lay = api.getSettingString(key);
    if (lay == null) {
      parent.setTextContent(content);
      return;
    }
    int p = 0;
    String[] parts = lay.split(",");
    for (int i = 0; i < parts.length && p < content.length(); i++) {
      String[] nl = parts[i].split(":");
      int e = nl.length > 1 ? Math.min(content.length(), p + Integer.parseInt(nl[1])) : content.length();
      Element f = parent.getOwnerDocument().createElement(nl[0].trim());
      f.setTextContent(content.substring(p, e));
      parent.appendChild(f);
      p = e;
    }
  }

  private void field(Element blk, String tag, String value)
  {
    String name = elementName(tag);
    Element f = blk.getOwnerDocument().createElement(name);
    blk.appendChild(f);
    if (api.getSettingString("subfields." + name) != null) layout(f, "subfields." + name, value);
    else f.setTextContent(value);
  }

  private void braces(Element blk, String content, int offset) throws LocException
  {
    int p = 0;
    String c = content;
    while (p < c.length()) {
      if (c.charAt(p) != '{') throw error(offset + p);
      int colon = c.indexOf(':', p), end = c.indexOf('}', p);
      if (colon < 0 || end < 0 || colon > end) throw error(offset + p);
      field(blk, c.substring(p + 1, colon), c.substring(colon + 1, end));
      p = end + 1;
    }
  }

  private void textBlock(Element blk, String content, int offset) throws LocException
  {
    String tag = null;
    StringBuilder val = null;
    for (String line : content.replace("\r\n", "\n").split("\n")) {
      if (line.isEmpty() || line.equals("-")) continue;
      int c2 = line.indexOf(':', 1);
      if (line.startsWith(":") && c2 > 1) {
        if (tag != null) field(blk, tag, val.toString());
        tag = line.substring(1, c2);
        val = new StringBuilder(line.substring(c2 + 1));
      }
      else if (tag != null) val.append('\n').append(line);
      else throw error(offset);
    }
    if (tag != null) field(blk, tag, val.toString());
  }

  private static String value(Element f)
  {
    List<Element> sub = W3CDom.children(f, null);
    if (sub.isEmpty()) return f.getTextContent();
    StringBuilder sb = new StringBuilder();
    for (Element s : sub) sb.append(s.getTextContent());
    return sb.toString();
  }

  /** The FIN text of the tree below root. */
  public static String export(Element root)
  {
    StringBuilder sb = new StringBuilder();
    for (Element blk : W3CDom.children(root, null)) {
      int b = java.util.Arrays.asList(BLOCKS).indexOf(W3CDom.nameOf(blk));
      sb.append('{').append(b).append(':');
      List<Element> fields = W3CDom.children(blk, null);
      if (b == 1 || b == 2) sb.append(value(blk));
      else if (b == 4 && !isSystemMessage(root)) {
        for (Element f : fields) sb.append("\r\n:").append(tagOf(W3CDom.nameOf(f))).append(':').append(value(f).replace("\n", "\r\n"));
        sb.append("\r\n-");
      }
      else for (Element f : fields) sb.append('{').append(tagOf(W3CDom.nameOf(f))).append(':').append(value(f)).append('}');
      sb.append('}');
    }
    return sb.toString();
  }

  private static boolean isSystemMessage(Element root)
  {
    List<Element> ah = W3CDom.children(root, "Application_Header");
    if (ah.isEmpty()) return false;
    List<Element> mt = W3CDom.children(ah.get(0), "Message_Type");
    return !mt.isEmpty() && mt.get(0).getTextContent().startsWith("0");
  }
}
