package com.ibm.dnp.nlsutil;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs localized messages and exceptions.
 */
public final class LogUtil
{
	private LogUtil()
	{
		// static only
	}

	/**
	 * Logs {@code item} to {@code logger} as issued from {@code cls}.{@code mth}: a
	 * {@link LocMessage} at its own level with its formatted text (an exception
	 * with its stack), another Throwable at SEVERE, anything else at INFO as text.
	 */
	public static void log(Logger logger, String cls, String mth, Object item)
	{
		Level level;
		String text;
		if (item instanceof LocMessage) {
			level = ((LocMessage) item).getLevel(null);
			text = ((LocMessage) item).format(Locale.getDefault());
		} else if (item instanceof Throwable) {
			level = Level.SEVERE;
			text = String.valueOf(item);
		} else {
			level = Level.INFO;
			text = String.valueOf(item);
		}
		if (!logger.isLoggable(level))
			return;
		if (item instanceof Throwable)
			logger.logp(level, cls, mth, text, (Throwable) item);
		else
			logger.logp(level, cls, mth, text);
	}
}
