package com.ibm.dnp.nlsutil;

import java.util.Locale;
import java.util.logging.Level;

/**
 * A message given by a {@link MessageConst} and its arguments, formatted in a locale.
 */
public interface LocMessage
{
	MessageConst getMessageConst();

	Object[] getArguments();

	/** The level of the message; the locale may be null. */
	default Level getLevel(Locale locale)
	{
		return getMessageConst().getUserResponseCode().getLevel();
	}

	/** The formatted text; a null locale means the default locale. */
	default String format(Locale locale)
	{
		return format(MessageConst.CodeType.USER_RSP, locale);
	}

	/** The formatted text of the code for the given purpose; a null locale means the default. */
	default String format(MessageConst.CodeType type, Locale locale)
	{
		return getMessageConst().getMessageCode(type).format(locale, getArguments());
	}
}
