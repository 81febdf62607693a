package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.util.QueueFamilyInfo;
import com.ibm.dnq.util.web.UrlGenerator;
import com.ibm.dnq.web.mer.MsgListAction;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Encapsulates the different actions that can be carried out in the context of
 * the QL
 *
 * <p>
 * Actions are encoded as URL paths of the pattern
 * <code>/<i>action</i>/<i>instance</i>/<i>org. unit</i>[/<i>queue
 * id</i>[/<i>msg list action</i>[/<i>target queue id</i>]]]</code> where the
 * first path element indicates the action type.
 * </p>
 *
 */
public final class QLAction {

	/**
	 * The possible actions in queue lists.
	 */
	public static enum ActionType {

		/**
		 * [o]rganizational unit selected.
		 */
		SELECT_ORG_UNIT("o"),

		/**
		 * [q]ueue selected.
		 */
		SELECT_QUEUE("q"),

		/**
		 * [r]efresh the table for the selected queue.
		 */
		REFRESH_FOR_QUEUE("r"),

		/**
		 * refresh the queue list
		 */
		REFRESH_QUEUE_LIST("rl"),

		/**
		 * sort the queue list by name
		 */
		SORT_QLIST_BY_NAME("bn"),

		/**
		 * sort the queue list by numbers
		 */
		SORT_QLIST_BY_COUNT("bc"),

		/**
		 * execute a simple action on [a]ll messages.
		 */
		ACT_ON_ALL_SIMPLE("a"),

		/**
		 * execute an action with a target queue on [a]ll messages.
		 */
		ACT_ON_ALL_TARGET("at");

		/**
		 * @serial non-null as ctor
		 */
		private final String path_element;

		/**
		 * @serial non-null (as constant)
		 */
		private static final Map<String, ActionType> pe_to_action;

		/**
		 * Initializes the action type lookup table.
		 */
		static {
			// Unlike MLColumn, duplicate path elements are not detected here; a later constant
			// would silently replace an earlier one in the map.
			Map<String, ActionType> pe2a = new HashMap<String, ActionType>();
			for (ActionType at : ActionType.values()) {
				pe2a.put(at.getPathElement(), at);
			}

			// The map is wrapped read-only, so lookups cannot be changed after class
			// initialisation.
			pe_to_action = Collections.unmodifiableMap(pe2a);
		} // end-static-initializer:

		/**
		 * Creates an action type with the given path element.
		 *
		 * @param path_elem
		 *          The path element identifying this action type.
		 */
		ActionType(String path_elem) {
			this.path_element = path_elem;
		} // end-constructor: ActionType

		/**
		 * @return the path element that corresponds to the given action type, never
		 *         <code>null</code>
		 */
		public final String getPathElement() {
			return this.path_element;
		}

		/**
		 * @return the action type that corresponds to the path element, if any
		 */
		public static final ActionType forPathElement(String path_elem) {
			// Returns null for an unknown element, and also for a null argument, because
			// HashMap.get accepts a null key.
			return pe_to_action.get(path_elem);
		} // end-method: forPathElement

	} // end-enum: ActionType


	/**
	 * A user generated queue list and message list event. This represents the
	 * parsing of the QL special URL.
	 *
	 * <p>
	 * This class is not meant to be extended or sub-classed by the user.
	 * </p>
	 *
	 */
	public final static class Event {

		/**
		 * The basic element: the requested action.
		 *
		 * @serial non-null
		 */
		private final ActionType action_type;

		/**
		 * The instance the operator selected.
		 * 
		 * @serial non-null
		 */
		private final InstanceID instance_id;

		/**
		 * The org. unit selected.
		 * 
		 * @serial non-null
		 */
		private final OrgUnitID orgunit_id;

		/**
		 * The queue selected, if any
		 *
		 * @serial may be null
		 */
		private final QueueID queue_id;

		/**
		 * The action to apply to the selected messages (if any)
		 *
		 * @serial as provided during ctor, can be null
		 */
		private final MsgListAction ml_action;

		/**
		 * The target queue id for the operation
		 *
		 * @serial as provided during ctor, can be null
		 */
		private final QueueID target_id;

		/**
		 * Creates a new action for the given type of action
		 *
		 * @param at
		 *          The action type of this event, never <code>null</code>.
		 * @param inid
		 *          The instance selected, never <code>null</code>.
		 * @param ouid
		 *          The OU selected, never <code>null</code>.
		 * @param qid
		 *          The queue selected, may be <code>null</code>.
		 * @param mla
		 *          The message list action this event applies
		 * @param tqid
		 *          The target queue id
		 *
		 */
		protected Event(ActionType at, InstanceID inid, OrgUnitID ouid,
				QueueID qid, MsgListAction mla, QueueID tqid) {
			this.action_type = at;
			this.instance_id = inid;
			this.orgunit_id = ouid;
			this.queue_id = qid;
			this.ml_action = mla;
			this.target_id = tqid;
		} // end-constructor: Event

		/**
		 * Creates a new action for the given type of action
		 *
		 * @param at
		 *          The action type of this event, never <code>null</code>.
		 * @param inid
		 *          The instance selected, never <code>null</code>.
		 * @param ouid
		 *          The OU selected, never <code>null</code>.
		 * @param qid
		 *          The queue selected, may be <code>null</code>.
		 */
		protected Event(ActionType at, InstanceID inid, OrgUnitID ouid,
				QueueID qid) {
			// Used by the queue-list and queue-select actions, which never carry a message list
			// action or a target queue.
			this(at, inid, ouid, qid, null, null);
		} // end-constructor: Event

		/**
		 * Retrieves the action type associated with this event.
		 *
		 * @return The action type, never <code>null</code>.
		 */
		public final ActionType getType() {
			return this.action_type;
		} // end-method: getType

		// ==================================================
		// getters
		// ==================================================

		/**
		 * @return the instance name selected, never <code>null</code>
		 */
		public final InstanceID getInstanceID() {
			return this.instance_id;
		}

		/**
		 * @return the OU selected, never <code>null</code>
		 */
		public final OrgUnitID getOrgUnitID() {
			return this.orgunit_id;
		}

		/**
		 * @return the queue id selected, if any
		 */
		public final QueueID getQueueID() {
			return this.queue_id;
		}

		/**
		 * @return the MSG action selected, if any
		 */
		public final MsgListAction getMsgListAction() {
			return this.ml_action;
		}

		/**
		 * @return the target queue selected, if any
		 */
		public final QueueID getTargetQueueID() {
			return this.target_id;
		}

		/**
		 * Obtains a string representation of this event.
		 *
		 * @return The event as string.
		 */
		public final String toString() {
			// Parts that are null are skipped, so the text reads like the URL path up to the first
			// missing part.
			StringBuilder sb = new StringBuilder(120);
			sb.append("QLAction.Event:").append(this.action_type);
			if (this.instance_id != null)
				sb.append('/').append(this.instance_id.getName());
			if (this.orgunit_id != null)
				sb.append('/').append(this.orgunit_id.getName());
			if (this.queue_id != null)
				sb.append('/').append(this.queue_id.toStringID());
			if (this.ml_action != null)
				sb.append('/').append(this.ml_action);
			if (this.target_id != null)
				sb.append('/').append(this.target_id.toStringID());
			return sb.toString();
		} // end-method: toString

	} // end-static-class: Event


	// =======================================================================
	// constants
	// =======================================================================

	/**
	 * The queue list state associated with this action.
	 *
	 * @serial non-null
	 */
	private final QLState ql_state;

	/**
	 * The URL generator to use to create links.
	 *
	 * @serial non-null
	 */
	private final UrlGenerator url_generator;

	// =======================================================================
	// implementation
	// =======================================================================

	/**
	 * Creates a queue list action helper for the given state.
	 *
	 * @param qls
	 *          The state of the queue list.
	 * @param urlgen
	 *          An URL generator providing a valid prefix for the URLs to
	 *          generate.
	 * @throws NullPointerException
	 *           If either argument is <code>null</code>.
	 */
	public QLAction(QLState qls, UrlGenerator urlgen) {
		// Fails at construction so that every link method can use both fields without further null
		// checks.
		if (qls == null)
			throw new NullPointerException("QLState");
		if (urlgen == null)
			throw new NullPointerException("UrlGenerator");

		this.ql_state = qls;
		this.url_generator = urlgen;
	} // end-constructor: QLAction

	//
	// URL generation methods
	//

	/**
	 * Creates the link that selects the given org. unit.
	 *
	 * @param qla
	 *          The queue list action to use when generating the URL.
	 * @param ou
	 *          The org. unit to use when generating the URL.
	 * @return A link that, when clicked, selects the org. unit.
	 *
	 * @throws NullPointerException
	 *           If either argument is <code>null</code>.
	 */
	public static final String getLinkSelectOU(QLAction qla, OrgUnitMO ou) {
		if (qla == null)
			throw new NullPointerException("QLAction");

		return qla.getLinkQueueList(ActionType.SELECT_ORG_UNIT, ou);
	} // end-method: getLinkSelectOU

	/**
	 * Creates the link to use to switch to the selected queue.
	 *
	 * @param que
	 *          The queue selected to use when generating the URL.
	 * @return A link that, when clicked, selects this queue.
	 *
	 * @throws NullPointerException
	 *           If the argument is <code>null</code>.
	 */
	public final String getLinkSelectQueue(QueueMO que) {
		if (que == null)
			throw new NullPointerException("QueueMO");

		// The element order must match what parseAction reads for SELECT_QUEUE: action, instance,
		// org. unit, queue ID.
		return this.url_generator.generateUrl(new String[] {
				ActionType.SELECT_QUEUE.getPathElement(),
				que.getInstanceID().getName(), que.getOrgUnitID().getName(),
				que.getID().toStringID() });
	} // end-method: getLinkSelectQueue


	/**
	 * Static variant of {@link #getLinkSelectQueue(QueueMO)}.
	 *
	 * @see #getLinkSelectQueue(QueueMO)
	 */
	public static final String getLinkSelectQueue(QLAction qla, QueueMO que) {
		if (qla == null)
			throw new NullPointerException("QLAction");

		return qla.getLinkSelectQueue(que);
	} // end-method: getLinkSelectQueue

	/**
	 * Creates the link to select the queue of the given type within the given
	 * queue family, in the org. unit selected in the QL state.
	 *
	 * @param qfi
	 *          The queue family for the according queue.
	 * @param qt
	 *          The queue type for the target queue.
	 * @see #getLinkSelectQueue(QueueMO)
	 */
	public static final String getLinkSelectQueue(QLAction qla,
			QueueFamilyInfo qfi, QueueType qt) {
		if (qla == null)
			throw new NullPointerException("QLAction");
		if (qfi == null)
			throw new NullPointerException("QueueFamilyInfo");
		if (qt == null)
			throw new NullPointerException("QueueType");

		QueueID qid = qfi.getQueueID(qt);
		// The queue is resolved in the org. unit currently selected in the QL state, not in one
		// taken from the family info.
		QueueMO qmo = ModelBuilder.MO.getQueueMO(qla.ql_state.getSelectedOU(), qid);

		return qla.getLinkSelectQueue(qmo);
	} // end-method: getLinkSelectQueue

	/**
	 * Creates a queue list link for the given action and org. unit.
	 *
	 * @param at
	 *          The action to encode in the URL.
	 * @param ou
	 *          The org. unit selected to use when generating the URL.
	 * @return The link for the queue list of the OU.
	 *
	 * @throws NullPointerException
	 *           If any argument is <code>null</code>.
	 */
	private final String getLinkQueueList(ActionType at, OrgUnitMO ou) {
		if (at == null)
			throw new NullPointerException("ActionType");
		if (ou == null)
			throw new NullPointerException("OrgUnitMO");

		// This produces three elements, the layout that parseAction expects for the org. unit,
		// refresh-list and sort actions.
		return this.url_generator.generateUrl(new String[] { at.getPathElement(),
				ou.getInstanceID().getName(), ou.getID().getName() });
	} // end-method: getLinkQueueList

	/**
	 * Creates the link that refreshes the queue list.
	 *
	 * @param qla
	 *          The queue list action to use when generating the URL.
	 * @param ou
	 *          The org. unit selected to use when generating the URL.
	 * @return The link for the queue list of the OU.
	 *
	 * @see #getLinkSelectOU(QLAction, OrgUnitMO)
	 */
	public static final String getLinkRefreshQueueList(QLAction qla,
			OrgUnitMO ou) {
		if (qla == null)
			throw new NullPointerException("QLAction");

		return qla.getLinkQueueList(ActionType.REFRESH_QUEUE_LIST, ou);
	} // end-method: getLinkRefreshQueueList

	/**
	 * Creates the link that sorts the queue list by name.
	 *
	 * @param qla
	 *          The queue list action to use when generating the URL.
	 * @param ou
	 *          The org. unit selected to use when generating the URL.
	 * @return The link for the queue list of the OU.
	 *
	 * @see #getLinkSelectOU(QLAction, OrgUnitMO)
	 *
	 * @see ActionType#SORT_QLIST_BY_NAME
	 */
	public static final String getLinkSortByName(QLAction qla, OrgUnitMO ou) {
		if (qla == null)
			throw new NullPointerException("QLAction");

		return qla.getLinkQueueList(ActionType.SORT_QLIST_BY_NAME, ou);
	} // end-method: getLinkSortByName

	/**
	 * Creates the link that sorts the queue list by message count.
	 *
	 * @param qla
	 *          The queue list action to use when generating the URL.
	 * @param ou
	 *          The org. unit selected to use when generating the URL.
	 * @return The link for the queue list of the OU.
	 *
	 * @see #getLinkSelectOU(QLAction, OrgUnitMO)
	 *
	 * @see ActionType#SORT_QLIST_BY_COUNT
	 */
	public static final String getLinkSortByCount(QLAction qla, OrgUnitMO ou) {
		if (qla == null)
			throw new NullPointerException("QLAction");

		return qla.getLinkQueueList(ActionType.SORT_QLIST_BY_COUNT, ou);
	} // end-method: getLinkSortByCount

	/**
	 * Parses the current URL to obtain the user's action.
	 *
	 * @param path
	 *          The actions as URL path whose basic specification is
	 *          <i>"/action/instance/orgunit[/queue[/msgaction[/target]]]"</i>.
	 * @return The action object, if any. In case of an invalid action the result
	 *         is <code>null</code>.
	 */
	public static final Event parseAction(String path) {
		// Rejects null, "" and a lone "/" before any splitting.
		if (path == null || path.length() < 2) {
			return null;
		} // end-if: path present?

		// Drops the first character without checking it, so it is assumed to be the leading '/'.
		// split() drops trailing empty strings, so "/q/i/o/x/" gives four fields, not five. Input
		// "//" becomes "/", which splits to a zero-length array; the next check covers that case.
		String[] fields = path.substring(1).split("/");
		// the first field must be a valid action
		if (fields.length < 1)
			return null;
		// Matching is exact and case-sensitive, so "r" and "rl" are separate actions and neither
		// is a prefix of the other.
		ActionType at = ActionType.forPathElement(fields[0]);
		if (at == null) {
			return null;
		} // end-if: valid action?

		Event result = null;
		// each action has its set of required values
		switch (at) {
		// These four actions share the layout action/instance/OU, so the cases fall through to one
		// handler.
		case REFRESH_QUEUE_LIST:
		case SELECT_ORG_UNIT:
			// 2 fields to grab: instance & OU
		case SORT_QLIST_BY_COUNT:
		case SORT_QLIST_BY_NAME:
			// At least three fields are needed, e.g. "/o/inst/ou" gives ["o","inst","ou"]. Any
			// extra trailing fields are ignored. Too few fields leave the result null instead of
			// throwing.
			if (fields.length > 2) {
				InstanceID inid = ModelBuilder.SID.getInstanceID(fields[1]);
				OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(fields[2]);
				result = new Event(at, inid, ouid, null);
			}
			break;

		case REFRESH_FOR_QUEUE:
		case SELECT_QUEUE:
			// 3 fields to grab: instance & OU & queue ID
			if (fields.length > 3) {
				InstanceID inid = ModelBuilder.SID.getInstanceID(fields[1]);
				OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(fields[2]);
				QueueID qid = ModelBuilder.SID.getQueueID(fields[3]);
				result = new Event(at, inid, ouid, qid);
			}
			break;

		case ACT_ON_ALL_SIMPLE:
			// 4 fields to grab: instance & OU & queue ID & action id
			if (fields.length > 4) {
				InstanceID inid = ModelBuilder.SID.getInstanceID(fields[1]);
				OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(fields[2]);
				QueueID qid = ModelBuilder.SID.getQueueID(fields[3]);
				MsgListAction mla = MsgListAction.forKey(fields[4]);
				// The simple form accepts only actions that do not need a target. A routed action
				// whose routing action is targetted is rejected here, so it can only arrive
				// through ACT_ON_ALL_TARGET. An unknown action key also yields null.
				if (mla != null && !(mla.isRouted() && mla.getRoutingAction().isTargetted())) {
					result = new Event(at, inid, ouid, qid, mla, null);
				} // end-if: msg list action parsed?
			}
			break;

		case ACT_ON_ALL_TARGET:
			// 5 fields to grab: instance & OU & queue ID & action id & target
			// queue id
			if (fields.length > 5) {
				InstanceID inid = ModelBuilder.SID.getInstanceID(fields[1]);
				OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(fields[2]);
				QueueID qid = ModelBuilder.SID.getQueueID(fields[3]);
				MsgListAction mla = MsgListAction.forKey(fields[4]);
				QueueID tqid = ModelBuilder.SID.getQueueID(fields[5]);
				// This is the mirror of the simple case: only routed, targetted actions are
				// accepted. The target queue ID has already been parsed at this point but is
				// discarded when the check fails.
				if (mla != null && mla.isRouted() && mla.getRoutingAction().isTargetted()) {
					result = new Event(at, inid, ouid, qid, mla, tqid);
				} // end-if: msg list action parsed?
			}
			break;
		} // end-switch: action required fields

		// Null means an unknown action, too few fields, or a message list action that does not fit
		// the action type. The switch covers every ActionType, so no default is needed.
		return result;
	} // end-method: parseAction

} // end-class: QLAction
