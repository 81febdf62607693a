package com.ibm.dnp.nlsutil;

import java.util.Collection;
import java.util.List;

/**
 * A list of localized messages collected while processing.
 */
public interface LocMessageList
{
	void addMessage(LocMessage lm);

	/** Adds the message and, for an exception, its localized cause when that has another constant. */
	void addMessageWithCause(LocMessage lm);

	void addMessages(LocMessageList list);

	void addMessages(Collection<? extends LocMessage> list);

	/** The messages in the order added, or null when there are none. */
	List<LocMessage> getMessages();
}
