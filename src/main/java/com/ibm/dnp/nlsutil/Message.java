package com.ibm.dnp.nlsutil;

import java.util.logging.Level;

/**
 * A {@link LocMessage} whose level can also be asked for the code of a given purpose.
 */
public interface Message extends LocMessage
{
	default Level getLevel(MessageConst.CodeType type)
	{
		return getMessageConst().getMessageCode(type).getLevel();
	}
}
