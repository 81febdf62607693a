/* Stand-in for the message-standards engine (not the product): the editing-and-validation API of
   one message. It parses FIN (blocks 1-5) and XML into a W3C DOM, reads and writes it by reference,
   gives generic definitions, exports FIN and XML and checks the message with the generic rules and
   the user exits of its rules package (settings: <rules package>.properties on the class path). */
package com.ibm.dni.msgval;

import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.ibm.dni.msgval.check.Result;
import com.ibm.dni.msgval.currency.GetCurrency;
import com.ibm.dni.msgval.dom.W3CDom;
import com.ibm.dni.msgval.general.LiteralKey;
import com.ibm.dni.msgval.general.ValidationMessages;
import com.ibm.dni.msgval.msgdefs.Field;
import com.ibm.dni.msgval.parser.FinParser;
import com.ibm.dnp.nlsutil.LocException;

public class MessageEditingAndValidationApi
{
  public static final String FIN = "SWIFTFIN";
  private static final Map<String, Properties> SETTINGS = new HashMap<String, Properties>();

  private final String rules_package;
  private final Properties settings;
  private final W3CDom dom = new W3CDom();
  private final Map<String, Object> saved = new HashMap<String, Object>();
  private MessageEditingAndValidationUserExits user_exits;
  private String definition_name;
  private boolean interactive;

  /** @param rulesPackage e.g. com/ibm/dni/msgval/swiftFunds45/rules */
  public MessageEditingAndValidationApi(String rulesPackage) throws LocException
  {
    rules_package = rulesPackage;
    settings = settings(rulesPackage);
    user_exits = MessageEditingAndValidationUserExits.getUserExits(this, rulesPackage);
  }

  /** The settings of a rules package (empty when it has none). */
  public static synchronized Properties settings(String rulesPackage)
  {
    Properties p = SETTINGS.get(rulesPackage);
    if (p == null) {
      p = new Properties();
      try (InputStream in = MessageEditingAndValidationApi.class.getClassLoader()
          .getResourceAsStream(rulesPackage.replace('.', '/') + ".properties")) {
        if (in != null) p.load(in);
      }
      catch (Exception x) {
        throw new IllegalStateException(rulesPackage, x);
      }
      SETTINGS.put(rulesPackage, p);
    }
    return p;
  }

  public String getRulesPackage() { return rules_package; }

  public String getSettingString(String key) { return settings.getProperty(key); }

  public int getSetting(String key, int dflt)
  {
    String v = settings.getProperty(key);
    return v == null ? dflt : Integer.parseInt(v.trim());
  }

  /** Whether the messages of this rules package are FIN messages. */
  public boolean isFin() { return FIN.equals(settings.getProperty("format")); }

  public MessageEditingAndValidationUserExits getUserExits() { return user_exits; }
  void setUserExits(MessageEditingAndValidationUserExits ux) { user_exits = ux; }

  /** Set by the parser (or the user exits) once the message is identified. */
  public void setDefinitionName(String name) { definition_name = name; }

  /** Keeps an editor setting (e.g. ComIbmDni:editorView). */
  public void saveObject(String key, Object value) { saved.put(key, value); }

  public W3CDom getDom() { return dom; }

  /** Set for a validator of the interactive editor: its imports then refuse fields without data. */
  public void setInteractive(boolean on) { interactive = on; }

  public List<String> getFormatNames()
  {
    return isFin() ? Arrays.asList(FIN, "XML", "XML_BEAUTIFIED") : Arrays.asList("XML", "XML_BEAUTIFIED");
  }

  public void importMessage(String format, String message) throws LocException
  {
    dom.clear();
    definition_name = null;
    try {
      user_exits.getParser(format).parse(message);
      dom.learnOrder(dom.getDocument().getDocumentElement());
      if (interactive && !Boolean.TRUE.equals(saved.get("ComIbmDni:editorViewDisplayOnly")))
        checkData(dom.getDocument().getDocumentElement(), 0);
    }
    catch (LocException | RuntimeException x) {
      dom.clear(); // a message that does not parse leaves no message
      definition_name = null;
      if (x instanceof LocException) throw (LocException) x;
      throw new com.ibm.dni.msgval.ParseException(ValidationMessages.ERROR_PARSE_1, new Object[] { x.toString() }, 0);
    }
  }

  /** Throws ERROR_ELEMENT_WITHOUT_DATA_1 for the first field (below the blocks) with no data. */
  private static void checkData(Element e, int depth) throws LocException
  {
    List<Element> children = W3CDom.children(e, null);
    String v = W3CDom.text(e);
    if (children.isEmpty() && depth > 1 && (v == null || v.trim().isEmpty()))
      throw new LocException(ValidationMessages.ERROR_ELEMENT_WITHOUT_DATA_1, new Object[] { W3CDom.referenceOf(e) });
    for (Element c : children) checkData(c, depth + 1);
  }

  public String exportMessage(String format) throws LocException
  {
    Element root = dom.getDocument().getDocumentElement();
    if (root == null) throw new LocException(ValidationMessages.ERROR_MESSAGE_NOT_DETERMINED_0);
    if (FIN.equals(format) || "FIN".equals(format)) return FinParser.export(root);
    if (!"XML".equals(format) && !"XML_BEAUTIFIED".equals(format))
      throw new LocException(ValidationMessages.ERROR_UNKNOWN_PARSER_1, new Object[] { format });
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      if ("XML_BEAUTIFIED".equals(format)) {
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      }
      StringWriter sw = new StringWriter();
      t.transform(new DOMSource(dom.getDocument()), new StreamResult(sw));
      return sw.toString().trim();
    }
    catch (Exception x) {
      throw new LocException(ValidationMessages.ERROR_PROGRAMMING_ERROR_1, new Object[] { x.toString() }, x);
    }
  }

  /** A digest of the kind of message (its message type), to see whether an edit made it another message. */
  public String getFingerPrint() throws LocException
  {
    try {
      byte[] d = java.security.MessageDigest.getInstance("SHA-256").digest(String.valueOf(isFin() && dom.getDocument().getDocumentElement() != null
          ? "FIN" + dom.read("/FIN/Application_Header/Message_Type") : getMessageType()).getBytes("UTF-8"));
      return new BigInteger(1, d).toString(16);
    }
    catch (java.security.GeneralSecurityException | java.io.UnsupportedEncodingException x) {
      throw new LocException(ValidationMessages.ERROR_PROGRAMMING_ERROR_1, new Object[] { x.toString() }, x);
    }
  }

  public String read(String ref) throws LocException { return dom.read(ref); }
  public void write(String ref, String value) throws LocException { dom.write(ref, value); }
  public void erase(String ref) throws LocException { dom.erase(ref); }

  /** Number of occurrences of rel below the reference context ("" or "/" for the root). */
  public int numberOf(String rel, String context) throws LocException { return dom.numberOf(rel, context); }

  /** The definition of the message: a field for the root element. */
  public Field getDefinition() throws LocException
  {
    Element root = dom.getDocument().getDocumentElement();
    if (root == null) throw new LocException(ValidationMessages.ERROR_MESSAGE_NOT_DETERMINED_0);
    String n = W3CDom.nameOf(root);
    return new Field(this, n, root.getNamespaceURI(), "/" + n);
  }

  /**
   * FIN: "FIN" and the message type (e.g. FIN103); XML: the definition name set when parsed, less
   * the part that names the root's namespace (urn.swift.xsd.setr.010.001.03 is setr.010.001.03).
   */
  public String getMessageType() throws LocException
  {
    Element root = dom.getDocument().getDocumentElement();
    String ns = root == null ? null : root.getNamespaceURI();
    if (ns != null && ns.replace(':', '.').equals(definition_name)) return ns.substring(ns.lastIndexOf(':') + 1);
    if (definition_name != null) return definition_name;
    return root == null ? null : W3CDom.nameOf(root);
  }

  /** Prefix to namespace uri of the root element's declarations. */
  public Map<String, String> getNamespaces()
  {
    Map<String, String> m = new LinkedHashMap<String, String>();
    Element root = dom.getDocument().getDocumentElement();
    if (root != null)
      for (int i = 0; i < root.getAttributes().getLength(); i++) {
        Attr a = (Attr) root.getAttributes().item(i);
        if (a.getName().equals("xmlns")) m.put("", a.getValue());
        else if (a.getName().startsWith("xmlns:")) m.put(a.getName().substring(6), a.getValue());
      }
    return m;
  }

  public LiteralKey getMessageTitleKey() throws LocException { return new LiteralKey(getMessageType()); }
  public LiteralKey getMessageToolTipKey() throws LocException { return new LiteralKey(getMessageType() + ".tip"); }

  /**
   * Checks the message: every leaf has data, values match the patterns of the settings
   * (pattern.NAME), amounts have no more fraction digits than their currency allows, then the user
   * exit checks (check.N=exit|element|prompt lines separated by \n) and bulk cross-field rules
   * (bulk.N=rule|child element) of the settings, for every element of that name.
   */
  public void checkMessage(List<ValidationError> errors) throws LocException
  {
    Element root = dom.getDocument().getDocumentElement();
    if (root == null) throw new LocException(ValidationMessages.ERROR_MESSAGE_NOT_DETERMINED_0);
    List<ValidationError> found = new ArrayList<ValidationError>();
    check(root, found);
    for (ValidationError e : found) user_exits.tidyUpErrorArgument(e);
    errors.addAll(found);
  }

  private void check(Element e, List<ValidationError> errors) throws LocException
  {
    String name = W3CDom.nameOf(e);
    String ref = W3CDom.referenceOf(e);
    List<Element> children = W3CDom.children(e, null);
    if (children.isEmpty()) {
      String v = W3CDom.text(e);
      if (v == null || v.trim().isEmpty())
        errors.add(new ValidationError(ValidationMessages.ERROR_ELEMENT_WITHOUT_DATA_1, new Object[] { ref }, ref, "ElementWithData"));
      else {
        String p = settings.getProperty("pattern." + name);
        if (p != null && !Pattern.matches(p, v))
          errors.add(new ValidationError(ValidationMessages.ERROR_INVALID_FORMAT_2, new Object[] { ref, v }, ref, "Format"));
        String ccy = e.hasAttribute("Ccy") ? e.getAttribute("Ccy") : null;
        if (ccy == null && "AMOUNT".equals(name) && e.getParentNode() instanceof Element) {
          List<Element> c = W3CDom.children(e.getParentNode(), "CURRENCY");
          ccy = c.isEmpty() ? null : W3CDom.text(c.get(0));
        }
        checkFraction(ref, v, ccy, errors);
      }
    }
    for (int i = 1; settings.getProperty("check." + i) != null; i++) {
      String[] r = settings.getProperty("check." + i).split("\\|", -1);
      if (!r[1].equals(name)) continue;
      Result res = user_exits.checkUser(Integer.parseInt(r[0]), r[2].replace("\\n", "\n"), name, ref,
          ref.replaceAll("\\[1\\]", ""), new Hashtable<String, com.ibm.dni.msgval.general.PassedVariable>(), "", 0);
      if (res != null && !res.isValid())
        errors.add(new ValidationError(res.getError(), res.getArguments(), res.getElement(), "UserExit" + r[0]));
    }
    for (int i = 1; settings.getProperty("bulk." + i) != null; i++) {
      String[] r = settings.getProperty("bulk." + i).split("\\|", -1);
      if (!W3CDom.children(e, r[1]).isEmpty())
        user_exits.checkBulkCrossFieldValidations(Integer.parseInt(r[0]), r[1], ref, errors);
    }
    for (Element c : children) check(c, errors);
  }

  private void checkFraction(String ref, String v, String ccy, List<ValidationError> errors)
  {
    Integer digits = ccy == null ? null : GetCurrency.getCurrencies().get(ccy);
    if (digits == null) return;
    try {
      BigDecimal bd = new BigDecimal(v.trim().replace(',', '.'));
      if (bd.stripTrailingZeros().scale() > digits.intValue())
        errors.add(new ValidationError(ValidationMessages.ERROR_AMOUNT_MAXIMUM_FRACTION_LENGTH_2,
            new Object[] { ref, digits }, ref, "Amount"));
    }
    catch (NumberFormatException x) {
      // reported by the pattern of the settings, if any
    }
  }

  /** The text of the message element, for diagnostics. */
  @Override
  public String toString()
  {
    Node r = dom.getDocument().getDocumentElement();
    return "MessageEditingAndValidationApi(" + rules_package + ", " + (r == null ? "empty" : W3CDom.nameOf(r)) + ")";
  }
}
