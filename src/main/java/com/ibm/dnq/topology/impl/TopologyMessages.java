/*
 * Declares twenty message codes, DNQW2100E to DNQW2119E, as static constants. Each code is built
 * from the bundle name and the class loader, and the next constant wraps it in a MessageConst
 * under its own key. All members are static, and the private constructor leaves the class
 * uninstantiable.
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * Message constants for the topology classes. Each MessageCode is paired with one MessageConst
 * key. The trailing digit of a key matches the argument count its users pass: UNKNOWN_OU_1 gets
 * one argument and UNKNOWN_USRDEF_BUTTON_2 gets two.
 */
public final class TopologyMessages
{
  /**
   * The bundle is resolved through this class's loader, so it must be visible to that loader.
   */
  public static final String BUNDLE_NAME = "com.ibm.dnq.topology.impl.nls.TopologyMessages";

  
  // Private Constructor Prevents Instantiation
  private TopologyMessages() { }
  
  
  /* ClassLoader used to load the message bundle */
  private static final ClassLoader CLASS_LOADER = TopologyMessages.class.getClassLoader();


  
  /**
   * CLASS_LOADER must stay above the first MessageCode. Static fields initialise in textual order,
   * so moving it below would pass null here.
   */
  public static final MessageCode DNQW2100E = new MessageCode("DNQW2100E", BUNDLE_NAME, "DNQW2100E", CLASS_LOADER, false, null);

  /**
   * This must come after DNQW2100E. Java rejects a simple-name forward reference to a static field
   * inside another static initializer, and the same holds for every pair below.
   */
  public static final MessageConst UNKNOWN_ERROR_1 = new MessageConst(DNQW2100E, null, "UNKNOWN_ERROR_1");



  /**
   * The code string appears twice in the code's line and again as the field name. The key string
   * repeats the MessageConst's field name. The literals do not follow a rename, so all of them
   * must be changed together.
   */
  public static final MessageCode DNQW2101E = new MessageCode("DNQW2101E", BUNDLE_NAME, "DNQW2101E", CLASS_LOADER, false, null);

  public static final MessageConst MISSING_INSTANCE_LIST_0 = new MessageConst(DNQW2101E, null, "MISSING_INSTANCE_LIST_0");



  public static final MessageCode DNQW2102E = new MessageCode("DNQW2102E", BUNDLE_NAME, "DNQW2102E", CLASS_LOADER, false, null);

  /**
   * This key takes two arguments, while UNKNOWN_QUEUE_PURPOSE_3 below takes three.
   */
  public static final MessageConst MISSING_INSTANCE_ATTRIBUTE_2 = new MessageConst(DNQW2102E, null, "MISSING_INSTANCE_ATTRIBUTE_2");



  public static final MessageCode DNQW2103E = new MessageCode("DNQW2103E", BUNDLE_NAME, "DNQW2103E", CLASS_LOADER, false, null);

  public static final MessageConst MISSING_QUEUE_PURPOSE_2 = new MessageConst(DNQW2103E, null, "MISSING_QUEUE_PURPOSE_2");



  public static final MessageCode DNQW2104E = new MessageCode("DNQW2104E", BUNDLE_NAME, "DNQW2104E", CLASS_LOADER, false, null);

  public static final MessageConst UNKNOWN_QUEUE_PURPOSE_3 = new MessageConst(DNQW2104E, null, "UNKNOWN_QUEUE_PURPOSE_3");



  public static final MessageCode DNQW2105E = new MessageCode("DNQW2105E", BUNDLE_NAME, "DNQW2105E", CLASS_LOADER, false, null);

  /**
   * This key takes no argument, like MISSING_INSTANCE_LIST_0 above.
   */
  public static final MessageConst INVALID_ADDRESS_FORMAT_0 = new MessageConst(DNQW2105E, null, "INVALID_ADDRESS_FORMAT_0");



  public static final MessageCode DNQW2106E = new MessageCode("DNQW2106E", BUNDLE_NAME, "DNQW2106E", CLASS_LOADER, false, null);

  public static final MessageConst CONFIG_SERVICE_NOT_AVAILABLE_1 = new MessageConst(DNQW2106E, null, "CONFIG_SERVICE_NOT_AVAILABLE_1");



  public static final MessageCode DNQW2107E = new MessageCode("DNQW2107E", BUNDLE_NAME, "DNQW2107E", CLASS_LOADER, false, null);

  /**
   * EMPTY_OU_LIST_0 takes no argument, while MISSING_OU_LIST_1 below takes one.
   */
  public static final MessageConst EMPTY_OU_LIST_0 = new MessageConst(DNQW2107E, null, "EMPTY_OU_LIST_0");

  
  /**
   * The codes run consecutively in declaration order. A new pair would take DNQW2120E, the number
   * after the last one used here.
   */
  public static final MessageCode DNQW2108E = new MessageCode("DNQW2108E", BUNDLE_NAME, "DNQW2108E", CLASS_LOADER, false, null);

  public static final MessageConst MISSING_OU_LIST_1 = new MessageConst(DNQW2108E, null, "MISSING_OU_LIST_1");
  
  
  public static final MessageCode DNQW2109E = new MessageCode("DNQW2109E", BUNDLE_NAME, "DNQW2109E", CLASS_LOADER, false, null);

  public static final MessageConst UNKNOWN_OU_1 = new MessageConst(DNQW2109E, null, "UNKNOWN_OU_1");  


  public static final MessageCode DNQW2110E = new MessageCode("DNQW2110E", BUNDLE_NAME, "DNQW2110E", CLASS_LOADER, false, null);
  
  public static final MessageConst UNKNOWN_USRDEF_BUTTON_2 = new MessageConst(DNQW2110E, null, "UNKNOWN_USRDEF_BUTTON_2");

  
  public static final MessageCode DNQW2111E = new MessageCode("DNQW2111E", BUNDLE_NAME, "DNQW2111E", CLASS_LOADER, false, null);
  
  public static final MessageConst INVALID_USRDEF_BUTTON_DEFINITION_3 = new MessageConst(DNQW2111E, null, "INVALID_USRDEF_BUTTON_DEFINITION_3");


  /**
   * From here on, each code and its MessageConst sit on adjacent lines. Only the layout differs
   * from the pairs above; the construction is the same.
   */
  public static final MessageCode DNQW2112E = new MessageCode("DNQW2112E", BUNDLE_NAME, "DNQW2112E", CLASS_LOADER, false, null);
  public static final MessageConst NO_CO_IN_COS_2 = new MessageConst(DNQW2112E, null, "NO_CO_IN_COS_2");

  public static final MessageCode DNQW2113E = new MessageCode("DNQW2113E", BUNDLE_NAME, "DNQW2113E", CLASS_LOADER, false, null);
  public static final MessageConst INVALID_CO_NAME_3 = new MessageConst(DNQW2113E, null, "INVALID_CO_NAME_3");

  public static final MessageCode DNQW2114E = new MessageCode("DNQW2114E", BUNDLE_NAME, "DNQW2114E", CLASS_LOADER, false, null);
  /**
   * INVALID_CO_ATTR_5 takes five arguments, the most of any key in this class.
   */
  public static final MessageConst INVALID_CO_ATTR_5 = new MessageConst(DNQW2114E, null, "INVALID_CO_ATTR_5");

  public static final MessageCode DNQW2115E = new MessageCode("DNQW2115E", BUNDLE_NAME, "DNQW2115E", CLASS_LOADER, false, null);
  public static final MessageConst MISSING_CO_ATTR_4 = new MessageConst(DNQW2115E, null, "MISSING_CO_ATTR_4");

  public static final MessageCode DNQW2116E = new MessageCode("DNQW2116E", BUNDLE_NAME, "DNQW2116E", CLASS_LOADER, false, null);
  public static final MessageConst INVALID_QUEUE_DEFINITION_2 = new MessageConst(DNQW2116E, null, "INVALID_QUEUE_DEFINITION_2");

  public static final MessageCode DNQW2117E = new MessageCode("DNQW2117E", BUNDLE_NAME, "DNQW2117E", CLASS_LOADER, false, null);
  /**
   * This key takes four arguments, as MISSING_CO_ATTR_4 above does.
   */
  public static final MessageConst DUPLICATE_LOCAL_ADDRESS_DEFINITION_4 = new MessageConst(DNQW2117E, null, "DUPLICATE_LOCAL_ADDRESS_DEFINITION_4");

  public static final MessageCode DNQW2118E = new MessageCode("DNQW2118E", BUNDLE_NAME, "DNQW2118E", CLASS_LOADER, false, null);
  public static final MessageConst UNKNOWN_CUSTOM_ACTION_2 = new MessageConst(DNQW2118E, null, "UNKNOWN_CUSTOM_ACTION_2");

  public static final MessageCode DNQW2119E = new MessageCode("DNQW2119E", BUNDLE_NAME, "DNQW2119E", CLASS_LOADER, false, null);
  /**
   * This is the last pair, ending the range at DNQW2119E with a key that takes two arguments.
   */
  public static final MessageConst INVALID_CUSTOM_ACTION_DEFINITION_2 = new MessageConst(DNQW2119E, null, "INVALID_CUSTOM_ACTION_DEFINITION_2");

}
