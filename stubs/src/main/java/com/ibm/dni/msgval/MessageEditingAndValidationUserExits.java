/* Stand-in for the message-standards engine (not the product): the user exits of a rules package.
   getUserExits loads <package of the rules>.UserExits (e.g. com/ibm/dni/msgval/swiftFunds45/rules
   gives com.ibm.dni.msgval.swiftFunds45.UserExits) or uses this default. */
package com.ibm.dni.msgval;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.ibm.dni.msgval.cc.GetCountryCode;
import com.ibm.dni.msgval.check.Result;
import com.ibm.dni.msgval.codeword.CodeWord;
import com.ibm.dni.msgval.currency.GetCurrency;
import com.ibm.dni.msgval.general.PassedVariable;
import com.ibm.dni.msgval.general.ValidationMessages;
import com.ibm.dni.msgval.parser.FinParser;
import com.ibm.dni.msgval.parser.MessageEditingAndValidationParser;
import com.ibm.dni.msgval.parser.xml.XMLParserForW3CDom;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.MessageConst;

public class MessageEditingAndValidationUserExits
{
  /** Message constants by name, for rules that name their messages. */
  public static class MessageConstLookup
  {
    private final Map<String, MessageConst> consts = new ConcurrentHashMap<String, MessageConst>();

    public void addMessageConstants(Class<?> holder, boolean replace)
    {
      for (java.lang.reflect.Field f : holder.getFields())
        if (f.getType() == MessageConst.class && java.lang.reflect.Modifier.isStatic(f.getModifiers()))
          try {
            if (replace || !consts.containsKey(f.getName())) consts.put(f.getName(), (MessageConst) f.get(null));
          }
          catch (IllegalAccessException x) {
            throw new IllegalStateException(x);
          }
    }

    public MessageConst lookup(String name) { return consts.get(name); }
  }

  protected MessageEditingAndValidationApi api;
  protected final MessageConstLookup messageConstLookup = new MessageConstLookup();

  public MessageEditingAndValidationUserExits()
  {
    messageConstLookup.addMessageConstants(ValidationMessages.class, true);
  }

  /** The class name of the user exits of a rules package. */
  public static String userExitsClassName(String pkg)
  {
    String p = pkg.replace('/', '.');
    if (p.endsWith(".rules")) p = p.substring(0, p.length() - 6);
    return p + ".UserExits";
  }

  /** The user exits of the api, loaded for the rules package when the api has none of it yet. */
  public static MessageEditingAndValidationUserExits getUserExits(MessageEditingAndValidationApi api, String pkg)
      throws LocException
  {
    MessageEditingAndValidationUserExits ux = api.getUserExits();
    String cn = userExitsClassName(pkg);
    if (ux != null && (ux.getClass().getName().equals(cn) || ux.getClass() == MessageEditingAndValidationUserExits.class))
      return ux;
    try {
      ux = (MessageEditingAndValidationUserExits) Class.forName(cn).getConstructor().newInstance();
    }
    catch (ClassNotFoundException x) {
      ux = new MessageEditingAndValidationUserExits();
    }
    catch (ReflectiveOperationException x) {
      throw new LocException(ValidationMessages.ERROR_PROGRAMMING_ERROR_1, new Object[] { cn }, x);
    }
    ux.api = api;
    api.setUserExits(ux);
    ux.init();
    return ux;
  }

  public void init() throws LocException
  {
  }

  /** Names the definition of the message being parsed. */
  public void setDefinition(String name)
  {
    api.setDefinitionName(name);
  }

  public MessageEditingAndValidationParser getParser(String name) throws LocException
  {
    if (MessageEditingAndValidationApi.FIN.equals(name) || "FIN".equals(name)) return new FinParser(api);
    if ("XML".equals(name) || "XML_BEAUTIFIED".equals(name))
      return new XMLParserForW3CDom(api, this, "XML_BEAUTIFIED".equals(name));
    throw new LocException(ValidationMessages.ERROR_UNKNOWN_PARSER_1, new Object[] { name });
  }

  public Result checkUser(int exitNo, String prompt, String label, String element, String entryNo,
      Hashtable<String, PassedVariable> elements, String fieldType, int tag) throws LocException
  {
    throw new LocException(ValidationMessages.ERROR_UNKNOWN_USER_EXIT_NUMBER_2, new Object[] { "checkUser", Integer.toString(exitNo) });
  }

  public void checkBulkCrossFieldValidations(int ruleNumber, String name, String xmlPath, List<ValidationError> rs)
      throws LocException
  {
    throw new LocException(ValidationMessages.ERROR_UNKNOWN_USER_EXIT_NUMBER_2,
        new Object[] { "checkBulkCrossFieldValidations", Integer.toString(ruleNumber) });
  }

  /** Default prompts: 1 currencies, 2 country codes, otherwise none. */
  public List<CodeWord> getPrompts(int ruleNumber, String label, String element) throws LocException
  {
    if (ruleNumber == 1) return GetCurrency.getPrompts(api, label);
    if (ruleNumber == 2) return GetCountryCode.getPrompts(api);
    return new ArrayList<CodeWord>();
  }

  public void defaultSetting(String key, String value, String serviceType) throws LocException
  {
    api.saveObject(key, value);
  }

  public void tidyUpErrorArgument(ValidationError error)
  {
  }
}
