/*
 * Lazily creates and caches one instance per service interface from a properties file. getService
 * finds the implementation class named under the interface's name, and create builds it with its
 * public no-argument constructor and checks its type. For AbstractPermService subclasses, create
 * hands over the prefixed settings and then calls init. Settings are loaded on first need and
 * kept, and each failure is logged before it is thrown.
 */
package com.ibm.dnp.util.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;

/**
 * Hands out one instance per {@link PermanentService} interface. The settings name the
 * implementation of each interface and its configuration:
 * <pre>
 *   &lt;interface&gt;=&lt;implementation&gt;
 *   &lt;interface&gt;.&lt;key&gt;=&lt;value&gt;
 * </pre>
 * The settings of the standalone registry are the class-path resource
 * {@value #DEFAULT_SETTINGS}, or the class-path resource or file named by the system property
 * {@value #SETTINGS_PROPERTY}.
 */
public class ServiceRegistry
{
	private static final String CLS = ServiceRegistry.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	public static final String SETTINGS_PROPERTY = "dnp.services";
	public static final String DEFAULT_SETTINGS = "/dnp-services.properties";

	private static ServiceRegistry standalone;

	private final String settingsName;
	private Properties settings;
	private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
	private final Set<Class<?>> creating = new HashSet<Class<?>>();

	ServiceRegistry(String settingsName)
	{
		this.settingsName = settingsName;
	}

	/** The process-wide registry. */
	public static synchronized ServiceRegistry getStandalone()
	{
		// The system property is read only on this first call; later changes to it have no effect.
		if (standalone == null)
			standalone = new ServiceRegistry(System.getProperty(SETTINGS_PROPERTY, DEFAULT_SETTINGS));
		return standalone;
	}

	/**
	 * The one instance of {@code type}, created, configured and initialized on first use.
	 */
	public synchronized <S> S getService(Class<S> type) throws LocException
	{
		final String MTH = "getService";
		Object svc = services.get(type);
		if (svc == null) {
			String impl = getSettings().getProperty(type.getName());
			if (impl == null || impl.trim().isEmpty())
				throw logged(MTH, new LocException(ServiceMessages.SERVICE_NOT_CONFIGURED_1, new Object[] { type.getName() }));
			// Because the lock is held, a type already in the set means its own creation asked for
			// it again, so a cycle is reported instead of recursing.
			if (!creating.add(type))
				throw logged(MTH, new LocException(ServiceMessages.SERVICE_CYCLE_1, new Object[] { type.getName() }));
			try {
				svc = create(type, impl.trim());
			} finally {
				// Removed even on failure, so a later call can retry; nothing is cached unless
				// creation succeeded.
				creating.remove(type);
			}
			services.put(type, svc);
		}
		return type.cast(svc);
	}

	private Object create(Class<?> type, String impl) throws LocException
	{
		Object o;
		try {
			// Uses the interface's own class loader, or the registry's when it has none, as for
			// bootstrap classes.
			o = Class.forName(impl, true, type.getClassLoader() != null ? type.getClassLoader()
					: ServiceRegistry.class.getClassLoader()).getConstructor().newInstance();
		} catch (Exception x) {
			// A LocException thrown by the constructor is unwrapped and passed on as is; other
			// failures are wrapped with the interface and implementation names.
			Throwable t = x instanceof java.lang.reflect.InvocationTargetException ? x.getCause() : x;
			if (t instanceof LocException)
				throw (LocException) t;
			throw logged("create", new LocException(ServiceMessages.SERVICE_CREATION_FAILED_2, new Object[] { type.getName(), impl }, t));
		}
		if (!type.isInstance(o))
			throw logged("create", new LocException(ServiceMessages.SERVICE_CREATION_FAILED_2, new Object[] { type.getName(), impl }));
		if (o instanceof AbstractPermService) {
			Map<String, String> config = new HashMap<String, String>();
			String prefix = type.getName() + ".";
			// Keeps only keys that start with the interface name and a dot, with that prefix cut
			// off, so com.x.Foo.url=v becomes url=v.
			for (String key : getSettings().stringPropertyNames())
				if (key.startsWith(prefix))
					config.put(key.substring(prefix.length()), getSettings().getProperty(key));
			AbstractPermService aps = (AbstractPermService) o;
			aps.configure(this, config);
			// configure runs first so that init can read the configuration and the registry.
			aps.init();
		}
		return o;
	}

	private Properties getSettings() throws LocException
	{
		if (settings == null) {
			Properties p = new Properties();
			// A leading slash resolves the name from the class-path root; if no such resource
			// exists, the unchanged name is opened as a file, and a missing file ends as
			// SETTINGS_NOT_READ.
			String res = settingsName.startsWith("/") ? settingsName : "/" + settingsName;
			try (InputStream in = ServiceRegistry.class.getResource(res) != null
					? ServiceRegistry.class.getResourceAsStream(res) : new FileInputStream(new File(settingsName))) {
				p.load(in);
			} catch (IOException x) {
				throw logged("getSettings", new LocException(ServiceMessages.SETTINGS_NOT_READ_1, new Object[] { settingsName }, x));
			}
			// Cached only after a successful load, so a failed read is tried again on the next
			// call.
			settings = p;
		}
		return settings;
	}

	private static LocException logged(String mth, LocException lx)
	{
		LogUtil.log(LOGGER, CLS, mth, lx);
		return lx;
	}
}
