/*
 * Signals that a database access to the queue store failed; each constructor passes its message
 * constant, and any message arguments and underlying cause, unchanged to DnqException.
 */
package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnq.util.DnqException;

/**
 * A database access of the queue store failed.
 */
public class DnqDataAccessErrorException extends DnqException
{
	private static final long serialVersionUID = 1L;

	public DnqDataAccessErrorException(MessageConst mc)
	{
		super(mc);
	}

	public DnqDataAccessErrorException(MessageConst mc, Throwable cause)
	{
		super(mc, cause);
	}

	public DnqDataAccessErrorException(MessageConst mc, Object[] args, Throwable cause)
	{
		super(mc, args, cause);
	}
}
