package com.ibm.dnp.util.services;

import java.util.Map;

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
}
