/*
 * Declares the fixed message constants of the presentation package. Each entry is a pair: a
 * MessageCode that names a message id and binds it to one resource bundle and class loader, and a
 * MessageConst that adds a text key under that code. Every code shares BUNDLE_NAME and
 * CLASS_LOADER, so all texts are looked up in the same bundle. Callers such as MessageCtntImpl
 * pass a MessageConst into LocException or LocRuntimeException and then log it. The class holds no
 * state beyond these static finals.
 */
package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
* Container of the globally relevant messages of the Message Presentation Engine.
*/
public final class MsgPresMessages {

  /**
   * A private constructor so the class only holds static constants and cannot be instantiated.
   */
  private MsgPresMessages() {
  } // \ctor



  /**
   * The base name of the bundle that every MessageCode below reads from; changing it moves the
   * lookup of all these messages at once.
   */
  public static final String BUNDLE_NAME = "com.ibm.dnq.mpres.nls.MsgPresMessages";
  /**
  * The classloader that is used to bind the literal resources and log parameters.
  */
  private static final ClassLoader CLASS_LOADER =
    MsgPresMessages.class.getClassLoader();


  /**
   * Each code passes its id twice, once as the code and once as the bundle key, so the id must
   * match an entry in the bundle exactly. The trailing false and null arguments are the same for
   * every code here.
   */
  public static final MessageCode DNQE2100E =
      new MessageCode("DNQE2100E", BUNDLE_NAME, "DNQE2100E", CLASS_LOADER, false, null);

  /**
   * Pairs the code with its text key. The null second argument is the same for every MessageConst
   * in this class.
   */
  public static final MessageConst UNKNOWN_ERROR_1 =
      new MessageConst(DNQE2100E, null, "UNKNOWN_ERROR_1");


  /**
   * This id ends in I, as does DNQE2120I, while the rest end in E. The whole id, suffix included,
   * is the bundle key, so the suffix must match the bundle entry.
   */
  public static final MessageCode DNQE2101I =
      new MessageCode("DNQE2101I", BUNDLE_NAME, "DNQE2101I", CLASS_LOADER, false, null);

  public static final MessageConst GENERAL_INFO_1 =
      new MessageConst(DNQE2101I, null, "GENERAL_INFO_1");


  public static final MessageCode DNQE2102E =
      new MessageCode("DNQE2102E", BUNDLE_NAME, "DNQE2102E", CLASS_LOADER, false, null);

  /**
   * MessageCtntImpl.assertFormat throws this with one argument, the Format that is not current.
   */
  public static final MessageConst FORMAT_NOT_CURRENT_1 =
      new MessageConst(DNQE2102E, null, "FORMAT_NOT_CURRENT_1");


  public static final MessageCode DNQE2103E =
      new MessageCode("DNQE2103E", BUNDLE_NAME, "DNQE2103E", CLASS_LOADER, false, null);

  /**
   * MessageCtntImpl.updateFormat throws this, with no arguments, when none of the internal, flat
   * or formed formats is current.
   */
  public static final MessageConst NO_FORMAT_CURRENT_0 =
      new MessageConst(DNQE2103E, null, "NO_FORMAT_CURRENT_0");


  public static final MessageCode DNQE2104E =
      new MessageCode("DNQE2104E", BUNDLE_NAME, "DNQE2104E", CLASS_LOADER, false, null);

  /**
   * Each key is looked up only under its own code. Two constants with the same key but different
   * codes therefore resolve independently, and a key must exist beside the id of the code it is
   * paired with.
   */
  public static final MessageConst MDNAV_FIELD_NOT_FOUND_2 =
      new MessageConst(DNQE2104E, null, "MDNAV_FIELD_NOT_FOUND_2");


  public static final MessageCode DNQE2105E =
      new MessageCode("DNQE2105E", BUNDLE_NAME, "DNQE2105E", CLASS_LOADER, false, null);

  public static final MessageConst CHOICE_WITHOUT_OPTIONS_2 =
      new MessageConst(DNQE2105E, null, "CHOICE_WITHOUT_OPTIONS_2");


  public static final MessageCode DNQE2106E =
      new MessageCode("DNQE2106E", BUNDLE_NAME, "DNQE2106E", CLASS_LOADER, false, null);

  public static final MessageConst UNKNOWN_MESSAGE_FIELD_IN_PANEL_5 =
      new MessageConst(DNQE2106E, null, "UNKNOWN_MESSAGE_FIELD_IN_PANEL_5");


  public static final MessageCode DNQE2107E =
      new MessageCode("DNQE2107E", BUNDLE_NAME, "DNQE2107E", CLASS_LOADER, false, null);

  public static final MessageConst CWS_NO_TEXT_AREA_FOUND_1 =
      new MessageConst(DNQE2107E, null, "CWS_NO_TEXT_AREA_FOUND_1");


  public static final MessageCode DNQE2108E =
      new MessageCode("DNQE2108E", BUNDLE_NAME, "DNQE2108E", CLASS_LOADER, false, null);

  public static final MessageConst CWS_NO_CODE_WORDS_FOUND_1 =
      new MessageConst(DNQE2108E, null, "CWS_NO_CODE_WORDS_FOUND_1");


  public static final MessageCode DNQE2109E =
      new MessageCode("DNQE2109E", BUNDLE_NAME, "DNQE2109E", CLASS_LOADER, false, null);

  public static final MessageConst CHILDREN_NOT_AVAILABLE_1 =
      new MessageConst(DNQE2109E, null, "CHILDREN_NOT_AVAILABLE_1");


  public static final MessageCode DNQE2110E =
      new MessageCode("DNQE2110E", BUNDLE_NAME, "DNQE2110E", CLASS_LOADER, false, null);

  public static final MessageConst PDOM_GENERATE_MARKUP_FAILED_0 =
      new MessageConst(DNQE2110E, null, "PDOM_GENERATE_MARKUP_FAILED_0");


  public static final MessageCode DNQE2111E =
      new MessageCode("DNQE2111E", BUNDLE_NAME, "DNQE2111E", CLASS_LOADER, false, null);

  public static final MessageConst PDOM_CREATE_DOCUMENT_FAILED_0 =
      new MessageConst(DNQE2111E, null, "PDOM_CREATE_DOCUMENT_FAILED_0");


  public static final MessageCode DNQE2112E =
      new MessageCode("DNQE2112E", BUNDLE_NAME, "DNQE2112E", CLASS_LOADER, false, null);

  public static final MessageConst PDOM_CREATE_ELEMENT_FAILED_2 =
      new MessageConst(DNQE2112E, null, "PDOM_CREATE_ELEMENT_FAILED_2");


  public static final MessageCode DNQE2113E =
      new MessageCode("DNQE2113E", BUNDLE_NAME, "DNQE2113E", CLASS_LOADER, false, null);

  public static final MessageConst PDOM_CREATE_ATTRIBUTE_FAILED_3 =
      new MessageConst(DNQE2113E, null, "PDOM_CREATE_ATTRIBUTE_FAILED_3");


  public static final MessageCode DNQE2114E =
      new MessageCode("DNQE2114E", BUNDLE_NAME, "DNQE2114E", CLASS_LOADER, false, null);

  public static final MessageConst PDOM_CREATE_TEXTNODE_FAILED_1 =
      new MessageConst(DNQE2114E, null, "PDOM_CREATE_TEXTNODE_FAILED_1");


  public static final MessageCode DNQE2115E =
      new MessageCode("DNQE2115E", BUNDLE_NAME, "DNQE2115E", CLASS_LOADER, false, null);

  public static final MessageConst PDOM_NODE_MISSING_2 =
      new MessageConst(DNQE2115E, null, "PDOM_NODE_MISSING_2");


  public static final MessageCode DNQE2116E =
      new MessageCode("DNQE2116E", BUNDLE_NAME, "DNQE2116E", CLASS_LOADER, false, null);

  public static final MessageConst METADATA_NOT_AVAILABLE_0 =
      new MessageConst(DNQE2116E, null, "METADATA_NOT_AVAILABLE_0");


  public static final MessageCode DNQE2117E =
      new MessageCode("DNQE2117E", BUNDLE_NAME, "DNQE2117E", CLASS_LOADER, false, null);

  public static final MessageConst OPERATION_MODE_NOT_RETYPE_1 =
      new MessageConst(DNQE2117E, null, "OPERATION_MODE_NOT_RETYPE_1");


  public static final MessageCode DNQE2118E =
      new MessageCode("DNQE2118E", BUNDLE_NAME, "DNQE2118E", CLASS_LOADER, false, null);

  public static final MessageConst RETYPED_DATA_NOT_CORRECT_1 =
      new MessageConst(DNQE2118E, null, "RETYPED_DATA_NOT_CORRECT_1");


  public static final MessageCode DNQE2119E =
      new MessageCode("DNQE2119E", BUNDLE_NAME, "DNQE2119E", CLASS_LOADER, false, null);

  public static final MessageConst RETYPE_COMPARISON_FAILED_1 =
      new MessageConst(DNQE2119E, null, "RETYPE_COMPARISON_FAILED_1");


  public static final MessageCode DNQE2120I =
      new MessageCode("DNQE2120I", BUNDLE_NAME, "DNQE2120I", CLASS_LOADER, false, null);

  public static final MessageConst CRF_LOADED_OK_2 =
      new MessageConst(DNQE2120I, null, "CRF_LOADED_OK_2");


  public static final MessageCode DNQE2121E =
      new MessageCode("DNQE2121E", BUNDLE_NAME, "DNQE2121E", CLASS_LOADER, false, null);

  public static final MessageConst CRF_NOT_FOUND_1 =
      new MessageConst(DNQE2121E, null, "CRF_NOT_FOUND_1");


  public static final MessageCode DNQE2122E =
      new MessageCode("DNQE2122E", BUNDLE_NAME, "DNQE2122E", CLASS_LOADER, false, null);

  public static final MessageConst CRF_IO_ERROR_2 =
      new MessageConst(DNQE2122E, null, "CRF_IO_ERROR_2");


  public static final MessageCode DNQE2123E =
      new MessageCode("DNQE2123E", BUNDLE_NAME, "DNQE2123E", CLASS_LOADER, false, null);

  /**
   * The ids run in sequence from DNQE2100E to DNQE2123E, one MessageCode per MessageConst. A new
   * message needs a new code, a new constant and both keys in the bundle named by BUNDLE_NAME.
   */
  public static final MessageConst CRF_INVALID_FILE_3 =
      new MessageConst(DNQE2123E, null, "CRF_INVALID_FILE_3");

} // class MsgPresMessages
