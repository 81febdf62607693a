/*
 * Holds the localized message constants for the reference-data service. Each MessageCode ties a
 * message ID to the bundle named by BUNDLE_NAME and is loaded through this class's own class
 * loader. Each MessageConst wraps one code with a key, and RefDataServiceImpl passes these keys to
 * DnqException when init or a lookup fails.
 */
package com.ibm.dnq.refdata.impl;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * Messages for reference data
 *
 */
public final class RefDataMessages {

	/** Class loader to be used for the messages in this bundle. */
    private static final ClassLoader CLASS_LOADER = RefDataMessages.class.getClassLoader();
	
	// not instantiable
	private RefDataMessages() {}
	
	/**
	 * Resource bundle name.
	 */
	public static final String BUNDLE_NAME = "com.ibm.dnq.refdata.impl.nls.RefDataMessages";
	
	/**	 * Message code DNQR0001E.	 */
	public static final MessageCode DNQR0001E = new MessageCode("DNQR0001E", BUNDLE_NAME, "DNQR0001E", CLASS_LOADER, false, null);
	public static final MessageConst UNKNOWN_ERROR_1 = new MessageConst(DNQR0001E, null, "UNKNOWN_ERROR_1");
	
	/**	 * Message code DNQR0002E.	 */
	public static final MessageCode DNQR0002E = new MessageCode("DNQR0002E", BUNDLE_NAME, "DNQR0002E", CLASS_LOADER, false, null);
	/**
	 * init raises this with a one-element argument array holding the JNDI name whose lookup
	 * failed: the datasource name or the schema name, or the placeholder text if the
	 * InitialContext itself could not be built.
	 */
	public static final MessageConst JNDI_LOOKUP_FAILED_1 = new MessageConst(DNQR0002E, null, "JNDI_LOOKUP_FAILED_1");
	
	/**	 * Message code DNQR0004E.	 */
	public static final MessageCode DNQR0004E = new MessageCode("DNQR0004E", BUNDLE_NAME, "DNQR0004E", CLASS_LOADER, false, null);
	/**
	 * Wraps a RefDataException from any of the five bank-address methods, which all delegate to
	 * BIService.
	 */
	public static final MessageConst BI_SERVICE_FAILED_0 = new MessageConst(DNQR0004E, null, "BI_SERVICE_FAILED_0");

	/**	 * Message code DNQR0006E.	 */
	public static final MessageCode DNQR0006E = new MessageCode("DNQR0006E", BUNDLE_NAME, "DNQR0006E", CLASS_LOADER, false, null);
	/**
	 * Wraps a RefDataException from the currency-fraction lookup in CUService.
	 */
	public static final MessageConst CU_SERVICE_FAILED_0 = new MessageConst(DNQR0006E, null, "CU_SERVICE_FAILED_0");
	
	/**	 * Message code DNQR0008E.	 */
	public static final MessageCode DNQR0008E = new MessageCode("DNQR0008E", BUNDLE_NAME, "DNQR0008E", CLASS_LOADER, false, null);
	/**
	 * Wraps a RefDataException from the country lookup in CTService.
	 */
	public static final MessageConst CT_SERVICE_FAILED_0 = new MessageConst(DNQR0008E, null, "CT_SERVICE_FAILED_0");
	
	/**	 * Message code DNQR0009E.	 */
	public static final MessageCode DNQR0009E = new MessageCode("DNQR0009E", BUNDLE_NAME, "DNQR0009E", CLASS_LOADER, false, null);
	/**
	 * init raises this when the "schema" config value is missing or blank after trimming; it is
	 * checked only after the datasource value passes.
	 */
	public static final MessageConst SCHEMA_NOT_FOUND_IN_CONFIG_0 = new MessageConst(DNQR0009E, null, "SCHEMA_NOT_FOUND_IN_CONFIG_0");

	/**	 * Message code DNQR0010E.	 */
	public static final MessageCode DNQR0010E = new MessageCode("DNQR0010E", BUNDLE_NAME, "DNQR0010E", CLASS_LOADER, false, null);
	/**
	 * init raises this when the "datasource" config value is missing or blank after trimming; it
	 * is the first check init makes.
	 */
	public static final MessageConst DATASOURCE_NOT_FOUND_IN_CONFIG_0 = new MessageConst(DNQR0010E, null, "DATASOURCE_NOT_FOUND_IN_CONFIG_0");
}
