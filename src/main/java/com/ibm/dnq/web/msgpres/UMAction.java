package com.ibm.dnq.web.msgpres;

import com.ibm.dnq.util.web.UrlGenerator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Action of the Upload Messages page.
 * <p>
 * There are two types of actions: {@code call} and {@code submit}.
 */
public final class UMAction
{
	/**
	 * Action types.
	 */
	public enum ActionType
	{
		CALL ("call"),
		SUBMIT ("submit");

		/** Map from path element to action type. */
		private static final Map<String, ActionType> pe_to_action;
		/**
		 * Built in the static initializer, which runs after all constants exist. Two constants
		 * with the same path element would leave only the later one in the map.
		 */
		static
		{
			final Map<String, ActionType> pe2a = new HashMap<String, ActionType>();
			for (ActionType at : ActionType.values())
			{
				pe2a.put(at.getPathElement(), at);
			}
			pe_to_action = Collections.unmodifiableMap(pe2a);
		}


		/** Path element of the action type. */
		private final String path_element;

		ActionType(final String pe)
		{
			path_element = pe;
		}

		public final String getPathElement()
		{
			return path_element;
		}

		/**
		 * @see #getPathElement()
		 */
		public static final ActionType forPathElement(final String pe)
		{
			// Returns null for an unknown path element, including null.
			return pe_to_action.get(pe);
		}
	}


	/**
	 * Action event, consisting of an action type and an optional call ID.
	 */
	public static final class Event
	{
		private final ActionType action_type;
		private final String call_id;

		/**
		 * Only code in this package creates events, as parseAction does.
		 */
		protected Event(ActionType at, String cid)
		{
			action_type = at;
			call_id = cid;
		}

		public final ActionType getType()
		{
			return action_type;
		}

		/**
		 * Get the call ID. May be {@code null}.
		 */
		public final String getCallID()
		{
			return call_id;
		}

		@Override
		public final String toString()
		{
			StringBuilder sb = new StringBuilder(120);
			sb.append("UMAction.Event:").append(action_type).append('/')
				.append(call_id);
			return sb.toString();
		}
	}


	/** URL generator. */
	private final UrlGenerator url_generator;

	/** State information required for each action. */
	private final UMState um_state;


	/**
	 * Creates a new message upload action.
	 *
	 * @param state State information required for each action.
	 * @param urlgen Used for generating URLs to this action.
	 */
	public UMAction(final UMState state, final UrlGenerator urlgen)
	{
		if (state == null) throw new NullPointerException();
		if (urlgen == null) throw new NullPointerException();
		um_state = state;
		url_generator = urlgen;
	}

	/**
	 * Get the parameter names.
	 */
	public final UMParams.UMNames getNames()
	{
		return UMParams.NAMES;
	}

	/**
	 * Generates a URL for a "submit" action, without parameters.
	 */
	public final String getLinkSubmit()
	{
		// Produces a URL from the single path element "submit".
		return url_generator.generateUrl(new String[]{ActionType.SUBMIT.getPathElement()});
	}

	/**
	 * Parse raw action name and event data.
	 *
	 * @param path
	 *            Name of action (possibly followed by extra components).
	 *
	 * @return Components of an upload action, or {@code null} in
	 *         case of a parsing error.
	 */
	public static final Event parseAction(final String path)
	{
		// Rejects null, "" and "/" alone.
		if ((path == null) || (path.length() < 2)) return null;

		/*
		 * Path format: "/" <action> [ "/" <cid> ]
		 */
		final String[] fields = path.substring(1).split("/");

		// Get the action type.
		if (fields.length < 1) return null;
		ActionType at = ActionType.forPathElement(fields[0]);
		if (at == null) return null;

		// Get the optional call ID.
		String call = (fields.length > 1) ? fields[1] : null;
		Event result = new Event(at, call);
		return result;
	}
}
