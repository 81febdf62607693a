package com.ibm.dnq.util;

import com.ibm.dnp.nlsutil.LocRuntimeException;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * Unchecked exception of the DNQ components: a localized message (message constant and its
 * arguments) with an optional cause.
 */
public class DnqRuntimeException extends LocRuntimeException
{
	private static final long serialVersionUID = 1L;

	public DnqRuntimeException(MessageConst mc)
	{
		super(mc);
	}

	public DnqRuntimeException(MessageConst mc, Throwable cause)
	{
		super(mc, cause);
	}

	public DnqRuntimeException(MessageConst mc, Object[] args)
	{
		super(mc, args);
	}

	public DnqRuntimeException(MessageConst mc, Object[] args, Throwable cause)
	{
		super(mc, args, cause);
	}
}
