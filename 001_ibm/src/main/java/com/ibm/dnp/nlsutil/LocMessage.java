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
	Level getLevel(Locale locale);

	/** The formatted text; a null locale means the default locale. */
	String format(Locale locale);

	/** The formatted text of the code for the given purpose; a null locale means the default. */
	String format(MessageConst.CodeType type, Locale locale);
}
