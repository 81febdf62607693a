/*
 * Unchecked exception that holds a message constant and its arguments instead of a fixed text.
 * getMessage and getLocalizedMessage build their text from these through format on each call.
 */
package com.ibm.dnp.nlsutil;

import java.util.Locale;

/**
 * Unchecked exception carrying a localized message.
 */
public class LocRuntimeException extends RuntimeException implements Message
{
	private static final long serialVersionUID = 1L;

	private final MessageConst messageConst;
	/**
	 * Kept as given and not copied, so later changes by the caller show up in the message; may be
	 * null.
	 */
	private final Object[] arguments;

	public LocRuntimeException(MessageConst mc)
	{
		this(mc, null, null);
	}

	public LocRuntimeException(MessageConst mc, Throwable cause)
	{
		this(mc, null, cause);
	}

	public LocRuntimeException(MessageConst mc, Object[] args)
	{
		this(mc, args, null);
	}

	public LocRuntimeException(MessageConst mc, Object[] args, Throwable cause)
	{
		super(cause);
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
	public String getMessage()
	{
		return format(Locale.ROOT);
	}

	@Override
	public String getLocalizedMessage()
	{
		// Passes a null locale where getMessage passes Locale.ROOT.
		return format(null);
	}
}
