package com.ibm.dnp.use;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A date format that threads may share: each thread formats and parses with its own
 * {@link SimpleDateFormat} of the pattern. Times are in UTC.
 */
public final class SafeDateFormat
{
	private final String pattern;
	private final ThreadLocal<SimpleDateFormat> format = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue()
		{
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			sdf.setLenient(false);
			return sdf;
		}
	};

	/** @throws IllegalArgumentException for an invalid pattern */
	public SafeDateFormat(String pattern)
	{
		this.pattern = pattern;
		format.get();
	}

	public String format(Date date)
	{
		return format.get().format(date);
	}

	public Date parse(String text) throws ParseException
	{
		return format.get().parse(text);
	}
}
