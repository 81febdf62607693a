/*
 * Holds the service registry's message codes. Each code is paired with a message constant that
 * ServiceRegistry passes to LocException together with the message arguments.
 */
package com.ibm.dnp.util.services;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * Localized message codes and constants of the service registry.
 */
public final class ServiceMessages
{
	public static final String BUNDLE_NAME = "com.ibm.dnp.util.services.nls.ServiceMessages";
	/**
	 * Class loader of this class, handed to each MessageCode together with the bundle name.
	 */
	private static final ClassLoader CLASS_LOADER = ServiceMessages.class.getClassLoader();

	private ServiceMessages()
	{
		// nothing to do
	}

	public static final MessageCode DNPS0001E = new MessageCode("DNPS0001E", BUNDLE_NAME, "DNPS0001E", CLASS_LOADER, false, null);
	/**
	 * The trailing number of each constant matches the argument count ServiceRegistry passes: one
	 * settings name here, and an interface name plus an implementation name for
	 * SERVICE_CREATION_FAILED_2.
	 */
	public static final MessageConst SETTINGS_NOT_READ_1 = new MessageConst(DNPS0001E, null, "SETTINGS_NOT_READ_1");

	public static final MessageCode DNPS0002E = new MessageCode("DNPS0002E", BUNDLE_NAME, "DNPS0002E", CLASS_LOADER, false, null);
	public static final MessageConst SERVICE_NOT_CONFIGURED_1 = new MessageConst(DNPS0002E, null, "SERVICE_NOT_CONFIGURED_1");

	public static final MessageCode DNPS0003E = new MessageCode("DNPS0003E", BUNDLE_NAME, "DNPS0003E", CLASS_LOADER, false, null);
	public static final MessageConst SERVICE_CREATION_FAILED_2 = new MessageConst(DNPS0003E, null, "SERVICE_CREATION_FAILED_2");

	public static final MessageCode DNPS0004E = new MessageCode("DNPS0004E", BUNDLE_NAME, "DNPS0004E", CLASS_LOADER, false, null);
	public static final MessageConst SERVICE_CYCLE_1 = new MessageConst(DNPS0004E, null, "SERVICE_CYCLE_1");
}
