/*
 * Holds a message constant with its varargs arguments; toString formats them through LocMessage
 * with a null locale, which LocMessage documents as the default locale.
 */
package com.ibm.dnp.nlsutil;

import java.io.Serializable;

/**
 * Plain {@link LocMessage}: a constant with its arguments.
 */
public class LocMessageImpl implements LocMessage, Serializable
{
	private static final long serialVersionUID = 1L;

	private final MessageConst messageConst;
	private final Object[] arguments;

	/**
	 * Called with no varargs, args is an empty array; an explicit null array stays null.
	 */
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

	@Override
	public String toString()
	{
		return format(null);
	}
}
