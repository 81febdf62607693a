/*
 * Defines the message codes and constants that ConfigCache hands to DnqConfigException when a
 * configuration lookup fails. Each MessageConst wraps one MessageCode under a symbolic name, and
 * all codes share one bundle name and class loader.
 */
package com.ibm.dnq.config.impl;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

public final class ConfigMessages {

	private ConfigMessages() { }	
	
	
	public static final String BUNDLE_NAME =
			"com.ibm.dnq.config.impl.nls.ConfigMessages";
	
	private static final ClassLoader CLASS_LOADER =
		ConfigMessages.class.getClassLoader();
	
	
	public static final MessageCode DNQW2201E
	 = new MessageCode("DNQW2201E", BUNDLE_NAME, "DNQW2201E", 
				CLASS_LOADER, false, null);

	/**
	 * Used with the OU and the provider's user-response code as arguments when the remote call
	 * throws a LocException.
	 */
	public static final MessageConst FAILED_TO_RETRIEVE_CONFIG_2
	= new MessageConst(DNQW2201E, null, 
						 "FAILED_TO_RETRIEVE_CONFIG_2");
	
	public static final MessageCode DNQW2202E
	 = new MessageCode("DNQW2202E", BUNDLE_NAME, "DNQW2202E", 
				CLASS_LOADER, false, null);

	public static final MessageConst FAILED_TO_RETRIEVE_CONFIG_MQ_ERROR_3
	= new MessageConst(DNQW2202E, null, 
						 "FAILED_TO_RETRIEVE_CONFIG_MQ_ERROR_3");
	
	public static final MessageCode DNQW2203E
	 = new MessageCode("DNQW2203E", BUNDLE_NAME, "DNQW2203E", 
				CLASS_LOADER, false, null);

	/**
	 * Used with the OU as its argument when the provider returns null data.
	 */
	public static final MessageConst FAILED_TO_RETRIEVE_CONFIG_TIMEOUT_1
	= new MessageConst(DNQW2203E, null, 
						 "FAILED_TO_RETRIEVE_CONFIG_TIMEOUT_1");
	
	public static final MessageCode DNQW2204E
	 = new MessageCode("DNQW2204E", BUNDLE_NAME, "DNQW2204E", 
				CLASS_LOADER, false, null);

	/**
	 * Used with the OU as argument, and the original exception as cause, when the provider throws
	 * anything other than a LocException.
	 */
	public static final MessageConst FAILED_TO_RETRIEVE_CONFIG_INTERNAL_1
	= new MessageConst(DNQW2204E, null, 
						 "FAILED_TO_RETRIEVE_CONFIG_INTERNAL_1");
	
	
}
