package com.ibm.dnp.util.services;

import java.util.Map;
import java.util.logging.Logger;

import com.ibm.dnp.nlsutil.LocException;

/**
 * Base of permanent services created by the {@link ServiceRegistry}: the registry fills the
 * configuration map from its settings, then calls {@link #init()} once.
 */
public abstract class AbstractPermService implements PermanentService
{
	/** This service's settings (keys without the interface prefix). */
	protected Map<String, String> service_config;
	/** The registry that created this service. */
	protected ServiceRegistry service_registry;

	final void configure(ServiceRegistry registry, Map<String, String> config)
	{
		service_registry = registry;
		service_config = config;
	}

	/** Called once by the registry after the configuration is set. */
	public void init() throws LocException
	{
	}

	public Map<String, String> getConfig()
	{
		return service_config;
	}

	public ServiceRegistry getRegistry()
	{
		return service_registry;
	}

	/** Traces entry to {@code method} on the logger of the implementation class. */
	protected void enter(String method)
	{
		Logger.getLogger(getClass().getName()).entering(getClass().getName(), method);
	}

	/** Traces return from {@code method} on the logger of the implementation class. */
	protected void exit(String method)
	{
		Logger.getLogger(getClass().getName()).exiting(getClass().getName(), method);
	}
}
