/* Stand-in for the message-standards engine (not the product): currency code words, from the currencies the message
   domain service was given. */
package com.ibm.dni.msgval.currency;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.codeword.CodeWord;

public final class GetCurrency
{
  private static volatile Map<String, Integer> currencies = new TreeMap<String, Integer>();

  private GetCurrency() {}

  /** Currency code to number of fraction digits. */
  public static void setCurrencies(Map<String, Integer> m) { currencies = new TreeMap<String, Integer>(m); }
  public static Map<String, Integer> getCurrencies() { return currencies; }

  public static List<CodeWord> getPrompts(MessageEditingAndValidationApi api, String label)
  {
    List<CodeWord> l = new ArrayList<CodeWord>();
    for (Map.Entry<String, Integer> e : currencies.entrySet()) l.add(new CodeWord(e.getKey(), String.valueOf(e.getValue())));
    return l;
  }
}
