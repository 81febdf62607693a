package com.ibm.dnp.util.services.misc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits setting values into their entries.
 */
public final class Splitter
{
	/** Splits at commas, dropping the blanks around them. */
	public static final String REGEX_SPLIT_AT_COMMA = "\\s*,\\s*";

	private Splitter()
	{
		// static only
	}

	/**
	 * The entries of {@code value} split at {@code regex}, trimmed; null for null, and no
	 * entries for a blank value.
	 */
	public static String[] split(String value, String regex)
	{
		if (value == null)
			return null;
		String v = value.trim();
		return v.isEmpty() ? new String[0] : v.split(regex);
	}

	/** The entries as a modifiable list; null for null. */
	public static List<String> toList(String[] entries)
	{
		return entries == null ? null : new ArrayList<String>(Arrays.asList(entries));
	}
}
