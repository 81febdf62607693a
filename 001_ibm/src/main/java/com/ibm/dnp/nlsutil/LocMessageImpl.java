package com.ibm.dnp.nlsutil;

import java.io.Serializable;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Plain {@link LocMessage}: a constant with its arguments.
 */
public class LocMessageImpl implements LocMessage, Serializable
{
	private static final long serialVersionUID = 1L;

	private final MessageConst messageConst;
	private final Object[] arguments;

	public LocMessageImpl(MessageConst mc, Object... args)
	{
		messageConst = mc;
		arguments = args;
	}

	public MessageConst getMessageConst()
	{
		return messageConst;
	}

	public Object[] getArguments()
	{
		return arguments;
	}

	public Level getLevel(Locale locale)
	{
		return messageConst.getUserResponseCode().getLevel();
	}

	public String format(Locale locale)
	{
		return format(MessageConst.CodeType.USER_RSP, locale);
	}

	public String format(MessageConst.CodeType type, Locale locale)
	{
		return messageConst.getMessageCode(type).format(locale, arguments);
	}

	@Override
	public String toString()
	{
		return format(null);
	}
}
