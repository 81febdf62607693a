package com.ibm.dnp.nlsutil;

/**
 * A {@link LocMessageImpl} that is also a {@link Message}.
 */
public class MessageImpl extends LocMessageImpl implements Message
{
	private static final long serialVersionUID = 1L;

	public MessageImpl(MessageConst mc, Object... args)
	{
		super(mc, args);
	}
}
