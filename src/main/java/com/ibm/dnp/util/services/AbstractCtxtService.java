package com.ibm.dnp.util.services;

import com.ibm.dnp.nlsutil.LocException;

/**
 * Base of contextual services: {@link #init(ServiceContext)} binds the context and then calls
 * {@link #init()}; the service is valid while bound.
 */
public abstract class AbstractCtxtService<C extends ServiceContext> implements ContextualService<C>
{
	protected C service_context;

	public void init(C context) throws LocException
	{
		service_context = context;
		init();
	}

	/** Completes the set-up once the context is bound. */
	public abstract void init() throws LocException;

	public boolean isValid()
	{
		return service_context != null;
	}

	public void destroy() throws LocException
	{
		service_context = null;
	}
}
