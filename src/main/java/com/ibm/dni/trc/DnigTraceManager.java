package com.ibm.dni.trc;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trace levels by component on java.util.logging: each registered package belongs to a
 * component, and {@link #reconfigure(String, Map)} sets the level of every package logger of the
 * components named. Levels are given as error, warning, informational (info), debug, none
 * (or their first letters), or as java.util.logging level names.
 */
public final class DnigTraceManager
{
	private static final DnigTraceManager INSTANCE = new DnigTraceManager();

	private final Map<String, String> packageToComponent = new HashMap<String, String>();
	private final Map<String, Level> componentLevels = new HashMap<String, Level>();
	/** Strong references, so the loggers keep the levels set. */
	private final Map<String, Logger> loggers = new HashMap<String, Logger>();
	private Object owner;
	private String brokerName;
	private String lastReconfiguration;

	private DnigTraceManager()
	{
	}

	public static DnigTraceManager getInstance()
	{
		return INSTANCE;
	}

	/** Records who set up tracing and, when given, the broker name. */
	public synchronized void initialize(Object owner, String brokerName)
	{
		this.owner = owner;
		if (brokerName != null)
			this.brokerName = brokerName;
	}

	public synchronized String getBrokerName()
	{
		return brokerName;
	}

	public synchronized void setBrokerName(String name)
	{
		brokerName = name;
	}

	public synchronized boolean isRegistered(String pkg)
	{
		return packageToComponent.containsKey(pkg);
	}

	/** Puts {@code pkg} into {@code component}; it takes the component's level if one is set. */
	public synchronized void registerPackage(String pkg, String component)
	{
		String comp = component.toUpperCase(Locale.ROOT);
		packageToComponent.put(pkg, comp);
		Logger logger = Logger.getLogger(pkg);
		loggers.put(pkg, logger);
		Level level = componentLevels.get(comp);
		if (level != null)
			logger.setLevel(level);
	}

	/** The level last set for the component, or INFO when none was set. */
	public synchronized Level getComponentLevel(String component)
	{
		Level level = componentLevels.get(component.toUpperCase(Locale.ROOT));
		return level != null ? level : Level.INFO;
	}

	/** The time stamp given to the last {@link #reconfigure(String, Map)}, or null. */
	public synchronized String getTimestampOfLastReconfiguration()
	{
		return lastReconfiguration;
	}

	/**
	 * Sets the levels of the components named in {@code levels} (component to level) on the
	 * loggers of their packages and remembers {@code timestamp}. Unknown level texts are skipped.
	 */
	public synchronized void reconfigure(String timestamp, Map<String, String> levels)
	{
		for (Map.Entry<String, String> e : levels.entrySet()) {
			Level level = toLevel(e.getValue());
			if (level == null)
				continue;
			String comp = e.getKey().toUpperCase(Locale.ROOT);
			componentLevels.put(comp, level);
			for (Map.Entry<String, String> pc : packageToComponent.entrySet())
				if (pc.getValue().equals(comp))
					loggers.get(pc.getKey()).setLevel(level);
		}
		lastReconfiguration = timestamp;
	}

	static Level toLevel(String text)
	{
		if (text == null || text.trim().isEmpty())
			return null;
		String t = text.trim().toLowerCase(Locale.ROOT);
		if (t.equals("e") || t.equals("error"))
			return Level.SEVERE;
		if (t.equals("w") || t.equals("warning"))
			return Level.WARNING;
		if (t.equals("i") || t.equals("info") || t.equals("informational"))
			return Level.INFO;
		if (t.equals("d") || t.equals("debug"))
			return Level.FINEST;
		if (t.equals("n") || t.equals("none"))
			return Level.OFF;
		try {
			return Level.parse(text.trim().toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException x) {
			return null;
		}
	}
}
