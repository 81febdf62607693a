/*
 * Builds and parses the URL paths for message-list actions. Each ActionType maps to a one-letter
 * path element. The link methods pass that element to the UrlGenerator, and for queue actions they
 * also pass the instance, org unit and queue names. parseAction turns such a path back into an
 * Event. The static getLink overloads only delegate to the given MLAction, so they can be called
 * with the instance as an argument.
 */
package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.util.web.UrlGenerator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class MLAction
{
	private static final String COPYRIGHT = "";

	public static enum ActionType
	{
		ACCESS_QUEUE("q"),
		VISIT_QUEUE("v"),
		CHANGE_QUEUE("c"),
		REFRESH_QUEUE("r"),
		SUBMIT_LIST("s");


		/**
		 * Reverse lookup from path element to constant, filled once by the static block. Enum
		 * static initialisers run after all constants exist, so values() is complete there. Path
		 * elements must stay unique, or a later constant would replace an earlier one in the map.
		 */
		private static final Map<String, ActionType>	pe_to_action;

		static
		{
			final Map<String, ActionType>	pe2a = new HashMap<String, ActionType>();
			for (ActionType at : ActionType.values())
				pe2a.put(at.getPathElement(), at);

			pe_to_action = Collections.unmodifiableMap(pe2a);
		}


		private final String	path_element;


		private ActionType(String pe)
		{
			path_element = pe;
		}

		public final String getPathElement()
		{
			return path_element;
		}

		/**
		 * Returns null for any unknown element, including null input, since HashMap allows a
		 * lookup with a null key.
		 */
		public static final ActionType forPathElement(String pe)
		{
			return pe_to_action.get(pe);
		}
	}


	public static final class Event
	{
		private final ActionType	action_type;
		private final InstanceID	inst_id;
		private final OrgUnitID		ou_id;
		private final QueueID		queue_id;


		/**
		 * Any ID may be null: parseAction passes null for all three on actions that carry no
		 * queue.
		 */
		protected Event(ActionType at, InstanceID inst, OrgUnitID ou, QueueID queue)
		{
			action_type = at;
			inst_id = inst;
			ou_id = ou;
			queue_id = queue;
		}


		public final ActionType getType()
		{
			return action_type;
		}

		public final InstanceID getInstanceID()
		{
			return inst_id;
		}

		public final OrgUnitID getOrgUnitID()
		{
			return ou_id;
		}

		public final QueueID getQueueID()
		{
			return queue_id;
		}

		public final String toString()
		{
			// A null ID leaves its segment empty, e.g. a SUBMIT_LIST event prints as
			// "MLAction.Event:SUBMIT_LIST///".
			final StringBuilder	sb = new StringBuilder(120);
			sb.append("MLAction.Event:")
				.append(action_type).append('/');
			if (inst_id != null)
				sb.append(inst_id.getName());
			sb.append('/');
			if (ou_id != null)
				sb.append(ou_id.getName());
			sb.append('/');
			if (queue_id != null)
				sb.append(queue_id.toStringID());
			return sb.toString();
		}
	}


	private final MLState		ml_state;
	private final UrlGenerator	url_generator;


	public MLAction(MLState mls, UrlGenerator urlgen)
	{
		// fail fast on null arguments
		mls.getClass();
		urlgen.getClass();
		ml_state = mls;
		url_generator = urlgen;
	}


	public final String getBatchPrefix()
	{
		return "batch.action.";
	}

	public final String getBatchMessagesName()
	{
		return "batch.ids";
	}

	public final String getLinkAccessQueue(QueueMO que)
	{
		que.getClass();
		// The path is action/instance/orgunit/queue, the same order in which parseAction reads
		// fields 1 to 3; que.getClass() above throws on a null queue before any URL is built.
		return url_generator.generateUrl(new String[]{
			ActionType.ACCESS_QUEUE.getPathElement(),
			que.getInstanceID().getName(), que.getOrgUnitID().getName(), que.getID().toStringID()
		});
	}

	public static final String getLinkAccessQueue(MLAction mla, QueueMO que)
	{
		return mla.getLinkAccessQueue(que);
	}

	public final String getLinkSubmitList()
	{
		// A one-element path, so parsing it yields an Event whose IDs are all null.
		return url_generator.generateUrl(new String[]{ ActionType.SUBMIT_LIST.getPathElement() });
	}

	public static final String getLinkSubmitList(MLAction mla)
	{
		return mla.getLinkSubmitList();
	}

	public final String getLinkChangeQueue()
	{
		return url_generator.generateUrl(new String[]{ ActionType.CHANGE_QUEUE.getPathElement() });
	}

	public static final String getLinkChangeQueue(MLAction mla)
	{
		return mla.getLinkChangeQueue();
	}

	public final String getLinkRefreshQueue(QueueMO que)
	{
		que.getClass();
		return url_generator.generateUrl(new String[]{
			ActionType.REFRESH_QUEUE.getPathElement(),
			que.getInstanceID().getName(), que.getOrgUnitID().getName(), que.getID().toStringID()
		});
	}

	public static final String getLinkRefreshQueue(MLAction mla, QueueMO que)
	{
		return mla.getLinkRefreshQueue(que);
	}

	/**
	 * For example, "/r/I1/OU1/Q1" drops its first character and splits into [r, I1, OU1, Q1],
	 * giving a REFRESH_QUEUE Event with three IDs. It returns null for null or one-character
	 * input, an unknown action, or a queue action with fewer than three IDs.
	 */
	public static final Event parseAction(String path)
	{
		if ((path == null) || (path.length() < 2))
			return null;

		// split drops trailing empty strings, so "/q/I1/OU1/" yields only three fields and is
		// rejected below; fields after the fourth are ignored.
		final String[]	fields = path.substring(1).split("/");
		// This happens when the rest of the path is only slashes, e.g. "//" splits to an empty
		// array.
		if (fields.length < 1)
			return null;

		final ActionType	at = ActionType.forPathElement(fields[0]);
		if (at == null)
			return null;

		Event	result = null;

		switch (at)
		{
			case ACCESS_QUEUE:
			case VISIT_QUEUE:
			case REFRESH_QUEUE:
				if (fields.length > 3)
				{
					final InstanceID	inid = ModelBuilder.SID.getInstanceID(fields[1]);
					final OrgUnitID		ouid = ModelBuilder.SID.getOrgUnitID(fields[2]);
					final QueueID		qid = ModelBuilder.SID.getQueueID(fields[3]);
					result = new Event(at, inid, ouid, qid);
				}
				break;

			// SUBMIT_LIST and CHANGE_QUEUE ignore any fields after the action.
			default:
				result = new Event(at, null, null, null);
				break;
		}

		return result;
	}
}
