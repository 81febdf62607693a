package com.ibm.dnq.util;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * Checked exception of the DNQ components: a localized message (message constant and its
 * arguments) with an optional cause.
 */
public class DnqException extends LocException
{
	private static final long serialVersionUID = 1L;

	public DnqException(MessageConst mc)
	{
		super(mc);
	}

	public DnqException(MessageConst mc, Throwable cause)
	{
		super(mc, cause);
	}

	/** The message arguments may also be given one by one. */
	public DnqException(MessageConst mc, Object... args)
	{
		super(mc, args);
	}

	public DnqException(MessageConst mc, Object[] args, Throwable cause)
	{
		super(mc, args, cause);
	}
}
