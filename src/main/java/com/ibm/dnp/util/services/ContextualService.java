package com.ibm.dnp.util.services;

import com.ibm.dnp.nlsutil.LocException;

/**
 * A service bound to one {@link ServiceContext}; it lives until that context is destroyed.
 */
public interface ContextualService<C extends ServiceContext>
{
	/** Binds the service to {@code context} and sets it up. */
	void init(C context) throws LocException;

	/** Whether the service is bound and usable. */
	boolean isValid();

	/** Releases what the service holds for its context. */
	void destroy() throws LocException;
}
