/*
 * Declares the localized error messages raised by the header service, its setters and the XPath
 * helper. Each MessageCode binds an identifier to a key in the resource bundle named by
 * BUNDLE_NAME, and each MessageConst wraps one code under a constant name that the exceptions take
 * as their message. The class only holds constants and cannot be instantiated.
 */
package com.ibm.dnq.comibmdniheader.impl;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

public final class HeaderMessages
{
	public static final String BUNDLE_NAME = "com.ibm.dnq.comibmdniheader.impl.nls.HeaderMessages";
	/**
	 * Every bundle lookup goes through the loader that loaded this class, so the bundle must be
	 * reachable from that loader.
	 */
	private static final ClassLoader CLASS_LOADER = HeaderMessages.class
			.getClassLoader();

	private HeaderMessages()
	{
		// nothing to do
	}

	public static final MessageCode DNQE1301E = new MessageCode("DNQE1301E",
			BUNDLE_NAME, "DNQE1301E", CLASS_LOADER, false, null);

	/**
	 * Raised by parseRfh2Header when the parser factory rejects a feature or cannot build a
	 * parser.
	 */
	public static final MessageConst PARSER_CONFIGURATION_FAILED_0 = new MessageConst(
			DNQE1301E, null, "PARSER_CONFIGURATION_FAILED_0");

	public static final MessageCode DNQE1302E = new MessageCode("DNQE1302E",
			BUNDLE_NAME, "DNQE1302E", CLASS_LOADER, false, null);

	public static final MessageConst PARSER_IO_FAILED_0 = new MessageConst(
			DNQE1302E, null, "PARSER_IO_FAILED_0");

	public static final MessageCode DNQE1303E = new MessageCode("DNQE1303E",
			BUNDLE_NAME, "DNQE1303E", CLASS_LOADER, false, null);

	public static final MessageConst PARSER_SAX_FAILED_0 = new MessageConst(
			DNQE1303E, null, "PARSER_SAX_FAILED_0");

	public static final MessageCode DNQE1304E = new MessageCode("DNQE1304E",
			BUNDLE_NAME, "DNQE1304E", CLASS_LOADER, false, null);

	/**
	 * Raised by init when the interface list key is absent or splits to nothing.
	 */
	public static final MessageConst MISSING_SETTER_INTERFACES_0 = new MessageConst(
			DNQE1304E, null, "MISSING_SETTER_INTERFACES_0");

	public static final MessageCode DNQE1305E = new MessageCode("DNQE1305E",
			BUNDLE_NAME, "DNQE1305E", CLASS_LOADER, false, null);

	public static final MessageConst MISSING_SETTER_IMPLEMENTATIONS_0 = new MessageConst(
			DNQE1305E, null, "MISSING_SETTER_IMPLEMENTATIONS_0");

	public static final MessageCode DNQE1306E = new MessageCode("DNQE1306E",
			BUNDLE_NAME, "DNQE1306E", CLASS_LOADER, false, null);

	/**
	 * Raised by init when the two class-name lists differ in length.
	 */
	public static final MessageConst UNMATCHING_SETTER_LISTS_0 = new MessageConst(
			DNQE1306E, null, "UNMATCHING_SETTER_LISTS_0");

	public static final MessageCode DNQE1307E = new MessageCode("DNQE1307E",
			BUNDLE_NAME, "DNQE1307E", CLASS_LOADER, false, null);

	/**
	 * Raised when a configured class name cannot be loaded.
	 */
	public static final MessageConst INVALID_SETTER_CLASS_NAME_0 = new MessageConst(
			DNQE1307E, null, "INVALID_SETTER_CLASS_NAME_0");

	public static final MessageCode DNQE1308E = new MessageCode("DNQE1308E",
			BUNDLE_NAME, "DNQE1308E", CLASS_LOADER, false, null);

	/**
	 * Raised by getSetter when the implementation has no public constructor taking a
	 * ComIbmDniHeader.
	 */
	public static final MessageConst MISSING_SETTER_CONSTRUCTOR_0 = new MessageConst(
			DNQE1308E, null, "MISSING_SETTER_CONSTRUCTOR_0");

	public static final MessageCode DNQE1310E = new MessageCode("DNQE1310E",
			BUNDLE_NAME, "DNQE1310E", CLASS_LOADER, false, null);

	/**
	 * Raised by getSetter for any other failure while looking up or creating a setter.
	 */
	public static final MessageConst SETTER_REFLECTION_ERROR_0 = new MessageConst(
			DNQE1310E, null, "SETTER_REFLECTION_ERROR_0");

	public static final MessageCode DNQE1311E = new MessageCode("DNQE1311E",
			BUNDLE_NAME, "DNQE1311E", CLASS_LOADER, false, null);

	/**
	 * Shared by XPath evaluation and DOM serialization failures in XPathUtil.
	 */
	public static final MessageConst PARSER_XPATH_FAILED_0 = new MessageConst(
			DNQE1311E, null, "PARSER_XPATH_FAILED_0");

	public static final MessageCode DNQE1312E = new MessageCode("DNQE1312E",
			BUNDLE_NAME, "DNQE1312E", CLASS_LOADER, false, null);

	/**
	 * Raised as an unchecked exception from the XPathUtil constructor.
	 */
	public static final MessageConst XPATH_INIT_FAILED_0 = new MessageConst(
			DNQE1312E, null, "XPATH_INIT_FAILED_0");

}
