package com.ibm.dnp.weblib;

import com.ibm.dnp.util.services.ServiceRegistry;

/**
 * Infrastructure of the web application.
 */
public final class WSInfra
{
	/** The registry the web application takes its services from. */
	public static final ServiceRegistry SERVICE_REGISTRY = ServiceRegistry.getStandalone();

	private WSInfra()
	{
	}
}
