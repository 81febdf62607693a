/*
 * Collects localized messages in the order added and drops nulls. Every add path ends in
 * addMessage, and getMessages hands out a read-only view.
 */
package com.ibm.dnp.nlsutil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Plain {@link LocMessageList}.
 */
public class LocMessageListImpl implements LocMessageList, Serializable
{
	private static final long serialVersionUID = 1L;

	private final List<LocMessage> messages;

	public LocMessageListImpl()
	{
		this(new ArrayList<LocMessage>());
	}

	/** A list that keeps its messages in the given list. */
	protected LocMessageListImpl(List<LocMessage> messages)
	{
		// The given list is used directly, not copied.
		this.messages = messages;
	}

	public void addMessage(LocMessage lm)
	{
		if (lm != null)
			messages.add(lm);
	}

	public void addMessageWithCause(LocMessage lm)
	{
		addMessage(lm);
		Throwable cause = lm instanceof Throwable ? ((Throwable) lm).getCause() : null;
		// Adds the cause only when it is itself a LocMessage whose constant is a different object,
		// compared by identity, so a wrapped exception with the same constant is not listed twice.
		if (cause instanceof LocMessage && ((LocMessage) cause).getMessageConst() != lm.getMessageConst())
			addMessage((LocMessage) cause);
	}

	public void addMessages(LocMessageList list)
	{
		if (list != null)
			addMessages(list.getMessages());
	}

	public void addMessages(Collection<? extends LocMessage> list)
	{
		if (list != null)
			for (LocMessage lm : list)
				addMessage(lm);
	}

	public List<LocMessage> getMessages()
	{
		// An empty list gives null rather than an empty list; otherwise the read-only view
		// reflects messages added later.
		return messages.isEmpty() ? null : Collections.unmodifiableList(messages);
	}
}
