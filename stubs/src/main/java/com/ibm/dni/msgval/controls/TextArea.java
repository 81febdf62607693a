/* Stand-in for the message-standards engine (not the product): the text area holding the data of a
   field, or the value of one of its attributes. */
package com.ibm.dni.msgval.controls;

import java.util.List;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.codeword.CodeWord;
import com.ibm.dni.msgval.general.LiteralKey;
import com.ibm.dni.msgval.msgdefs.Field;
import com.ibm.dnp.nlsutil.LocException;

public class TextArea extends ControlDef
{
  private final MessageEditingAndValidationApi api;
  private final Field field;
  private final String key; // name in the settings: the field's, or the attribute's
  private final ExpansionArea expansion;

  /**
   * For the data of the field (attribute null) or the attribute of that name; with the expansion
   * area the settings name for it (expansion.NAME), shown below it.
   */
  public TextArea(MessageEditingAndValidationApi api, Field field, String attribute, int x, int y)
  {
    super(attribute == null ? "#text" : "attribute::" + attribute, x, y, 35);
    this.api = api;
    this.field = field;
    key = attribute == null ? field.getName() : attribute;
    String ex = api.getSettingString("expansion." + key);
    expansion = ex == null ? null : new ExpansionArea(ex, 1, x, y + getMax(), 1);
  }

  public String getPrefixedName(MessageEditingAndValidationApi a) { return name; }
  /** Number of lines (FIN multi-line tags per the definition set settings). */
  public int getMax() { return api.getSetting("lines." + key, 1); }
  public int getHeight() { return getMax(); }
  public ExpansionArea getExpansionArea() { return expansion; }
  public String getImbeddedMessageReference() { return null; }
  public LiteralKey getToolTipKey() { return field.getToolTipKey(); }
  public boolean isEditable() { return true; }
  public boolean isTranslateToUpperCase() { return api.isFin(); }
  public boolean isConcatenatePrompt() { return false; }
  public boolean isRetype(MessageEditingAndValidationApi a, String ref) { return false; }

  /** Internal value to display value. */
  public String edit(MessageEditingAndValidationApi a, String ref, String value) throws LocException
  {
    return value;
  }

  /** Display value to internal value: trimmed at the end, upper case where the field asks. */
  public String deEdit(MessageEditingAndValidationApi a, String ref, String value) throws LocException
  {
    if (value == null) return null;
    String v = value.replaceAll("\\s+$", "");
    return isTranslateToUpperCase() ? v.toUpperCase() : v;
  }

  /** Whether a retyped value matches the expected one, once both are de-edited. */
  public boolean compare(MessageEditingAndValidationApi a, String ref, String expected, String retyped) throws LocException
  {
    String e = deEdit(a, ref, expected), r = deEdit(a, ref, retyped);
    return e == null ? r == null || r.isEmpty() : e.equals(r);
  }

  /** The value as printed. */
  public String getLiteral(MessageEditingAndValidationApi a, String ref) throws LocException
  {
    String v = a.read(ref);
    return v == null ? "" : v;
  }

  public boolean isPromptsAvailable(MessageEditingAndValidationApi a, String ref)
  {
    return api.getSetting("prompts." + key, 0) > 0;
  }

  /** Code words from the user exits' prompt rule the definition set names for this field. */
  public List<CodeWord> getPrompts(MessageEditingAndValidationApi a, String ref) throws LocException
  {
    int rule = api.getSetting("prompts." + key, 0);
    return a.getUserExits().getPrompts(rule, key, ref);
  }
}
