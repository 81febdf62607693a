package com.ibm.dnq.web.msgpres;

import com.ibm.dnq.util.web.UrlGenerator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * UMAction defines the generation and interpretation of the UserModelPanel
 * actions.
 *
 */
public final class UMAction {

	private final UMState um_state;
	private final UrlGenerator url_generator;


	/**
	 * Defines the action types.
	 */
	public static enum ActionType {
		CALL("call"),
		SUBMIT("submit");

		/**
		 * Filled in the enum's static block, which runs after all constants exist, so values() is
		 * complete here.
		 */
		private static final Map<String,ActionType> pe_to_action;
		static {
			Map<String,ActionType> pe2a = new HashMap<String,ActionType>();
			for (ActionType at : ActionType.values())
				pe2a.put(at.getPathElement(), at);

			pe_to_action = Collections.unmodifiableMap(pe2a);
		}

		private final String path_element;

		private ActionType(String pe) {
			this.path_element = pe;
		}

		public final String getPathElement() { return this.path_element; }

		public static final ActionType forPathElement(String pe) {
			// Returns null for a null or unknown path element.
			return pe_to_action.get(pe);
		}

	}


	/**
	 * Describes an event parsed from a UM action path.
	 */
	public static final class Event {
		private final ActionType action_type;
		private final String call_id;

		protected Event(ActionType at, String cid) {
			this.action_type = at;
			this.call_id = cid;
		}

		public final ActionType getType() { return action_type; }

		/**
		 * Returns the path element following the action type, if any.
		 * @return Call id or null if not present
		 */
		public final String getCallID() { return call_id; }

		public final String toString() {
			StringBuilder sb = new StringBuilder(120);
			sb.append("UMAction.Event:").append(action_type).append('/').append(call_id);
			return sb.toString();
		}
	}


	/**
	 * The constructor.
	 * @param  state  UMState
	 * @param  urlgen  UrlGenerator
	 */
	public UMAction(UMState state, UrlGenerator urlgen) {
		// getClass() forces a NullPointerException for null arguments at construction rather than
		// at first use.
		state.getClass(); // check for null
		urlgen.getClass(); // check for null
		this.um_state = state;
		this.url_generator = urlgen;
	}

	/**
	 * Return parameter names and button names.
	 */
	public final UMParams.UMNames getNames() {
		return UMParams.NAMES;
	}

	/**
	 * Return the URL to a submit action.
	 */
	public final String getLinkSubmit() {
		// The submit URL carries the single path element "submit".
		return url_generator.generateUrl(new String[] { ActionType.SUBMIT.getPathElement() });
	}

	/**
	 * Parse an URI referencing one of UM actions and return the Event.
	 * Return null if invalid URI.
	 * <p>
	 * Currently parse only paths of the form /[call,submit][/call_id].
	 *
	 * @param path  URI
	 * @return  Event
	 */
	public static final Event parseAction(String path) {
		// At least one character must follow the leading character. "/" and "" give null.
		if (path == null || path.length() < 2) return null;
		// The first character is dropped without checking that it is '/'. "/call/42" gives
		// ["call","42"], while "/submit/" gives ["submit"] because split drops trailing empty
		// strings.
		String[] fields = path.substring(1).split("/");
		// Needed because "//" leaves "/", which split turns into an empty array.
		if (fields.length < 1) return null;
		ActionType at = ActionType.forPathElement(fields[0]);
		if (at == null) return null;
		// Elements after the second are ignored. "/call/a/b" yields call id "a".
		String call = (fields.length > 1) ? fields[1] : null;

		Event result = new Event(at, call);
		return result;
	}

}
