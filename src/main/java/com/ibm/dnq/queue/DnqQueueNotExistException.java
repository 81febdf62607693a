package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnq.util.DnqException;

/**
 * A queue that was asked for does not exist.
 */
public class DnqQueueNotExistException extends DnqException
{
	private static final long serialVersionUID = 1L;

	public DnqQueueNotExistException(MessageConst mc, Object[] args)
	{
		super(mc, args);
	}
}
