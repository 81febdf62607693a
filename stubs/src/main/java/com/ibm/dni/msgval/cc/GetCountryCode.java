/* Stand-in for the message-standards engine (not the product): country code words, from the country codes the
   message domain service was given. */
package com.ibm.dni.msgval.cc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.codeword.CodeWord;

public final class GetCountryCode
{
  private static volatile Collection<String> codes = new TreeSet<String>();

  private GetCountryCode() {}

  public static void setCountryCodes(Collection<String> c) { codes = new TreeSet<String>(c); }

  public static List<CodeWord> getPrompts(MessageEditingAndValidationApi api)
  {
    List<CodeWord> l = new ArrayList<CodeWord>();
    for (String c : codes) l.add(new CodeWord(c, c));
    return l;
  }
}
