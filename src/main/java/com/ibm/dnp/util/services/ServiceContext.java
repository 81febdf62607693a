package com.ibm.dnp.util.services;

/**
 * The context (e.g. one call) that {@link ContextualService}s work in; it keeps the services
 * made for it under their keys.
 */
public interface ServiceContext
{
	/** The service registered under {@code key}, or null. */
	ContextualService<?> lookupService(Object key);

	/** Keeps {@code service} under {@code key} for the life of this context. */
	void registerService(Object key, ContextualService<?> service);
}
