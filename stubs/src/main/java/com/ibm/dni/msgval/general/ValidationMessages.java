/* Stand-in for the message-standards engine (not the product): the engine's messages (bundle
   com/ibm/dni/msgval/general/nls/ValidationMessages.properties). */
package com.ibm.dni.msgval.general;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

public final class ValidationMessages
{
  public static final String BUNDLE_NAME = "com.ibm.dni.msgval.general.nls.ValidationMessages";
  private static final ClassLoader CL = ValidationMessages.class.getClassLoader();

  private ValidationMessages() {}

  private static MessageConst mc(String code, String name)
  {
    return new MessageConst(new MessageCode(code, BUNDLE_NAME, code, CL, false, null), null, name);
  }

  public static final MessageConst ERROR_PROGRAMMING_ERROR_1 = mc("DNIY0001E", "ERROR_PROGRAMMING_ERROR_1");
  public static final MessageConst ERROR_MESSAGE_NOT_DETERMINED_0 = mc("DNIY0002E", "ERROR_MESSAGE_NOT_DETERMINED_0");
  public static final MessageConst ERROR_UNKNOWN_PARSER_1 = mc("DNIY0003E", "ERROR_UNKNOWN_PARSER_1");
  public static final MessageConst ERROR_UNKNOWN_USER_EXIT_NUMBER_2 = mc("DNIY0004E", "ERROR_UNKNOWN_USER_EXIT_NUMBER_2");
  public static final MessageConst ERROR_ELEMENT_WITHOUT_DATA_1 = mc("DNIY0005E", "ERROR_ELEMENT_WITHOUT_DATA_1");
  public static final MessageConst ERROR_LITERAL_3 = mc("DNIY0006E", "ERROR_LITERAL_3");
  public static final MessageConst ERROR_TWO_ELEMENTS_COMPARE_2 = mc("DNIY0007E", "ERROR_TWO_ELEMENTS_COMPARE_2");
  public static final MessageConst ERROR_AMOUNT_MAXIMUM_FRACTION_LENGTH_2 = mc("DNIY0008E", "ERROR_AMOUNT_MAXIMUM_FRACTION_LENGTH_2");
  public static final MessageConst ERROR_INVALID_FORMAT_2 = mc("DNIY0009E", "ERROR_INVALID_FORMAT_2");
  public static final MessageConst ERROR_PARSE_1 = mc("DNIY0010E", "ERROR_PARSE_1");
}
