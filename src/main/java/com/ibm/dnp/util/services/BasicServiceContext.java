package com.ibm.dnp.util.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.dnp.nlsutil.LocException;

/**
 * A {@link ServiceContext} that keeps its services by key and destroys them when it is
 * destroyed.
 */
public class BasicServiceContext implements ServiceContext
{
	private final Map<Object, ContextualService<?>> services = new LinkedHashMap<Object, ContextualService<?>>();

	public synchronized ContextualService<?> lookupService(Object key)
	{
		return services.get(key);
	}

	public synchronized void registerService(Object key, ContextualService<?> service)
	{
		services.put(key, service);
	}

	/**
	 * Destroys the services of this context, last registered first. All are destroyed; the
	 * first failure is thrown afterwards.
	 */
	public void destroy() throws LocException
	{
		List<ContextualService<?>> list;
		synchronized (this) {
			list = new ArrayList<ContextualService<?>>(services.values());
			services.clear();
		}
		LocException first = null;
		for (int i = list.size() - 1; i >= 0; i--) {
			try {
				list.get(i).destroy();
			} catch (LocException x) {
				if (first == null)
					first = x;
			}
		}
		if (first != null)
			throw first;
	}
}
