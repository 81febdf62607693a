package com.ibm.dnp.nlsutil;

import java.io.Serializable;

/**
 * A named message constant: the {@link MessageCode} reported to users and as event id. The
 * symbol keys of its arguments (callers pass null) are not kept.
 */
public final class MessageConst implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The purposes a code is asked for. */
	public enum CodeType
	{
		USER_RSP, EVENT
	}

	private final MessageCode code;
	private final String name;

	public MessageConst(MessageCode code, String[] symbolKeys, String name)
	{
		this.code = code;
		this.name = name;
	}

	/** The code for the given purpose; one code serves all purposes (null means user response). */
	public MessageCode getMessageCode(CodeType type)
	{
		return code;
	}

	public MessageCode getUserResponseCode()
	{
		return getMessageCode(CodeType.USER_RSP);
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name + "(" + code + ")";
	}
}
