/*
 * Builds the URL paths that drive the queue-message page and parses incoming paths back into
 * events. Each link method starts a string array with an ActionType code, usually followed by
 * "INST", the org-unit name, the queue id and whatever the shared MCState already holds as
 * selected, and passes it to the UrlGenerator. parseAction reverses this. It splits a path, maps
 * the first element back to an ActionType and turns the positional fields into model IDs carried
 * by an immutable Event. Selection links read the queue, message domain, local address and catalog
 * from MCState, so those must be set before the matching link is requested. The static overloads
 * only delegate to an instance.
 */
package com.ibm.dnq.web.quemsg;

import com.ibm.dni.msgstds.ibmapi.MessageDefSetSO;
import com.ibm.dni.msgstds.ibmapi.MessageDomainSO;
import com.ibm.dni.msgstds.ibmapi.MtcMessageType;
import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.util.MerUtil;
import com.ibm.dnq.util.web.UrlGenerator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public final class MCAction {
	private static final String CLS = MCAction.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	/**
	 * Each constant carries the short code used as the first path element. Codes must stay unique:
	 * the reverse map is keyed by them, so a duplicate would silently replace the earlier
	 * constant.
	 */
	public static enum ActionType {
		ACCESS_QUEUE("q"), CHANGE_QUEUE("cq"),
		VIA_TEMPLATES("vt"), VIA_MSGTYPES("vm"),
		SELECT_MSG_DOMAIN("d"), SELECT_SENDER("s"), SELECT_MSG_DEF_SET("r"),
		SELECT_MESSAGE_TYPE("m"), SELECT_TEMPLATE("t"),
		RETURN_TO_TEMPLATES("bt"),
		RETURN_TO_MSGTYPES("bm");

		private static final Map<String,ActionType> pe_to_action;
		static {
			// Runs after all constants exist, so values() is complete here; the finished map is
			// wrapped read-only.
			Map<String,ActionType> pe2a = new HashMap<String,ActionType>();
			for (ActionType at : ActionType.values()) {
				pe2a.put(at.getPathElement(), at);
			}
			pe_to_action = Collections.unmodifiableMap(pe2a);
		}

		private final String path_element;

		ActionType(String pe) {
			this.path_element = pe;
		}

		public final String getPathElement() {
			return path_element;
		}

		/**
		 * Returns null for any code not in the table, and parseAction treats that as an
		 * unparseable path.
		 */
		public static final ActionType forPathElement(String pe) {
			return pe_to_action.get(pe);
		}
	}


	/**
	 * Immutable result of parseAction. Which fields are filled depends on the constructor used;
	 * all others stay null. For example, SELECT_MSG_DEF_SET carries a sender key and a definition
	 * set but no message domain.
	 */
	public static final class Event {
		private final ActionType action_type;
		private final OrgUnitID ou_id;
		private final QueueID queue_id;
		private final MessageDomainID msgdom_id;
		private final String sender_key;
		private final MessageDefSetID defset_id;
		private final String mt_variant;
		private final MessageID template_id;

		/**
		 * Used for the argument-free actions that fall into the default branch of parseAction.
		 */
		protected Event(ActionType at) {
			this.action_type = at;
			this.ou_id = null;
			this.queue_id = null;
			this.msgdom_id = null;
			this.sender_key = null;
			this.defset_id = null;
			this.mt_variant = null;
			this.template_id = null;
		}

		protected Event(ActionType at, OrgUnitID ou, QueueID queue) {
			this.action_type = at;
			this.ou_id = ou;
			this.queue_id = queue;
			this.msgdom_id = null;
			this.sender_key = null;
			this.defset_id = null;
			this.mt_variant = null;
			this.template_id = null;
		}

		/**
		 * Covers the stepwise selections; parseAction passes null for the parts a given action
		 * does not carry.
		 */
		protected Event(ActionType at, OrgUnitID ou, QueueID queue,
				MessageDomainID mdid, String sdrkey,
				MessageDefSetID dsid, String mtvar) {
			this.action_type = at;
			this.ou_id = ou;
			this.queue_id = queue;
			this.msgdom_id = mdid;
			this.sender_key = sdrkey;
			this.defset_id = dsid;
			this.mt_variant = mtvar;
			this.template_id = null;
		}

		/**
		 * Template actions carry only the org unit, the queue and the template's message ID.
		 */
		protected Event(ActionType at, OrgUnitID ou, QueueID queue,
				MessageID tid) {
			this.action_type = at;
			this.ou_id = ou;
			this.queue_id = queue;
			this.msgdom_id = null;
			this.sender_key = null;
			this.defset_id = null;
			this.mt_variant = null;
			this.template_id = tid;
		}

		// Accessors

		public final ActionType getType() {
			return this.action_type;
		}

		public final OrgUnitID getOrgUnitID() {
			return this.ou_id;
		}

		public final QueueID getQueueID() {
			return this.queue_id;
		}

		public final MessageDomainID getMsgDomainID() {
			return this.msgdom_id;
		}

		public final String getSenderKey() {
			return this.sender_key;
		}

		public final MessageDefSetID getMsgDefSetID() {
			return this.defset_id;
		}

		public final String getMTVariant() {
			return this.mt_variant;
		}

		public final MessageID getTemplateID() {
			return this.template_id;
		}

		// Query operations

		@Override
		public final String toString() {
			// Segments appear only when their leading field is set. The sender block always writes
			// three separators, so a missing definition set or variant leaves an empty segment:
			// sender "S" alone ends the string with "/S//".
			StringBuilder sb = new StringBuilder(120);
			sb.append("MCAction.Event:").append(this.action_type);
			if (this.queue_id != null) {
				sb.append('/');
				if (this.ou_id != null) sb.append(this.ou_id.getName());
				sb.append('/');
				if (this.queue_id != null) sb.append(this.queue_id.toStringID());
			}
			if (this.template_id != null) {
				sb.append('/').append(this.template_id.getNumeral());
			}
			if (this.msgdom_id != null) {
				sb.append('/').append(this.msgdom_id.getName());
			}
			if (this.sender_key != null) {
				sb.append('/');
				if (this.sender_key != null) sb.append(this.sender_key);
				sb.append('/');
				if (this.defset_id != null) sb.append(this.defset_id.getName());
				sb.append('/');
				if (this.mt_variant != null) sb.append(this.mt_variant);
			}
			return sb.toString();
		}
	}


	private final MCState mc_state;
	private final UrlGenerator url_generator;

	// Constructors

	public MCAction(MCState mcs, UrlGenerator urlgen) {
		// getClass() makes a null argument fail here with a NullPointerException instead of later,
		// at link time.
		mcs.getClass();  // NPE if null
		urlgen.getClass();  // NPE if null
		this.mc_state = mcs;
		this.url_generator = urlgen;
	}

	/* link to view messages of a different queue */
	public final String getLinkAccessQueue(QueueMO que) {
		que.getClass();  // NPE if null
		// Produces the layout parseAction expects for ACCESS_QUEUE: code, literal "INST", org-unit
		// name, queue string id.
		return this.url_generator.generateUrl(
				new String[] { ActionType.ACCESS_QUEUE.getPathElement(),
						"INST", que.getOrgUnitID().getName(), que.getID().toStringID() });
	}
	/**
	 * Delegates to the instance method; a null mca throws NullPointerException.
	 */
	public static final String getLinkAccessQueue(MCAction mca, QueueMO que) {
		return mca.getLinkAccessQueue(que);
	}

	/* link to go back to the queue selection page */
	public final String getLinkChangeQueue() {
		return this.url_generator.generateUrl(
				new String[] { ActionType.CHANGE_QUEUE.getPathElement() });
	}
	public static final String getLinkChangeQueue(MCAction mca) {
		return mca.getLinkChangeQueue();
	}

	/* link to show all applicable templates */
	public final String getLinkViaTemplates() {
		return this.url_generator.generateUrl(
				new String[] { ActionType.VIA_TEMPLATES.getPathElement() });
	}
	public static final String getLinkViaTemplates(MCAction mca) {
		return mca.getLinkViaTemplates();
	}

	/* link to show the message type catalog */
	public final String getLinkViaMessageTypes() {
		return this.url_generator.generateUrl(
				new String[] { ActionType.VIA_MSGTYPES.getPathElement() });
	}
	public static final String getLinkViaMessageTypes(MCAction mca) {
		return mca.getLinkViaMessageTypes();
	}

	/* link to select a message domain */
	public static final String getLinkSelectMsgDomain(MCAction mca, MessageDomainSO mdso) {
		return mca.getLinkSelectMsgDomain(mdso);
	}
	public final String getLinkSelectMsgDomain(MessageDomainSO mdso) {
		// Takes the queue from mc_state, so a state without a queue throws NullPointerException
		// here.
		return this.url_generator.generateUrl(
				new String[] { ActionType.SELECT_MSG_DOMAIN.getPathElement(),
					"INST", this.mc_state.getQueue().getOrgUnitID().getName(),
					this.mc_state.getQueue().getID().toStringID(),
					mdso.getID().getName() });
	}

	/* link to select a local address (sender) */
	public static final String getLinkSelectSender(MCAction mca, String sk) {
		return mca.getLinkSelectSender(sk);
	}
	public final String getLinkSelectSender(String sk) {
		// Also needs a selected message domain; the sender key is appended last, matching
		// fields[5] in parseAction.
		return this.url_generator.generateUrl(
				new String[] { ActionType.SELECT_SENDER.getPathElement(),
						"INST", this.mc_state.getQueue().getOrgUnitID().getName(),
						this.mc_state.getQueue().getID().toStringID(),
						this.mc_state.getSelectedMessageDomain().getID().getName(),
						sk });
	}

	/* link to select a message definition set */
	public static final String getLinkSelectMsgDefSet(MCAction mca, MessageDefSetSO dsso) {
		return mca.getLinkSelectMsgDefSet(dsso);
	}
	public final String getLinkSelectMsgDefSet(MessageDefSetSO dsso) {
		// The message domain is not part of this path: the sender key and the definition-set name
		// fill fields 4 and 5, as the SELECT_MSG_DEF_SET case reads them.
		return this.url_generator.generateUrl(
				new String[] { ActionType.SELECT_MSG_DEF_SET.getPathElement(),
						"INST", this.mc_state.getQueue().getOrgUnitID().getName(),
						this.mc_state.getQueue().getID().toStringID(),
						this.mc_state.getSelectedLocalAddress().getKey(),
						dsso.getName() });
	}

	/* link to select a message type */
	public static final String getLinkSelectMessageType(MCAction mca, MtcMessageType mt) {
		return mca.getLinkSelectMessageType(mt);
	}
	public final String getLinkSelectMessageType(MtcMessageType mt) {
		// The definition set comes from the catalog's own set, not from the selected definition
		// set; the variant lands in fields[6].
		return this.url_generator.generateUrl(
				new String[] { ActionType.SELECT_MESSAGE_TYPE.getPathElement(),
						"INST", this.mc_state.getQueue().getOrgUnitID().getName(),
						this.mc_state.getQueue().getID().toStringID(),
						this.mc_state.getSelectedLocalAddress().getKey(),
						this.mc_state.getCatalog().getMessageDefSetSO().getID().getName(),
						mt.getVariant() });
	}

	/* link to select a template */
	public static final String getLinkSelectTemplate(MCAction mca, MInfo minf) {
		return mca.getLinkSelectTemplate(minf);
	}
	public final String getLinkSelectTemplate(MInfo minf) {
		// The template numeral is written in decimal so that Long.parseLong in parseAction can
		// read it back.
		return this.url_generator.generateUrl(
				new String[] { ActionType.SELECT_TEMPLATE.getPathElement(),
						"INST", this.mc_state.getQueue().getOrgUnitID().getName(),
						this.mc_state.getQueue().getID().toStringID(),
						String.valueOf(minf.getID().getNumeral()) });
	}


	/*----- Parse action name -----*/

	public static final Event parseAction(String path) {
		// An empty path or a one-character path such as "/" has no room for an action code.
		if (path == null || path.length() < 2) {
			return null;
		}
		// The first character is dropped as the separator. "/d/INST/ou/q/md" yields
		// ["d","INST","ou","q","md"], and fields[1] ("INST") is never read. split drops trailing
		// empty strings.
		String[] fields = path.substring(1).split("/"); // without leading '/'
		// Catches paths like "//": the remaining "/" splits into an empty array.
		if (fields.length < 1) {
			return null;
		}
		ActionType at = ActionType.forPathElement(fields[0]);
		if (at == null) {
			return null;
		}
		Event result = null;

		switch (at) {
		case ACCESS_QUEUE:
			// The count passed to checkArguments equals the highest field index read in that case.
			if (MerUtil.checkArguments(at, 3, fields, path)) {
				String ou = fields[2];
				String que = fields[3];
				OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(ou);
				QueueID qid = ModelBuilder.SID.getQueueID(que);
				result = new Event(at, ouid, qid);
			}
			break;

		case SELECT_MSG_DOMAIN:
			if (MerUtil.checkArguments(at, 4, fields, path)) {
				String ou = fields[2];
				String que = fields[3];
				String md = fields[4];
				OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(ou);
				QueueID qid = ModelBuilder.SID.getQueueID(que);
				MessageDomainID mdid = ModelBuilder.SID.getMessageDomainID(md);
				result = new Event(at, ouid, qid, mdid, null, null, null);
			}
			break;

		case SELECT_SENDER:
			if (MerUtil.checkArguments(at, 5, fields, path)) {
				String ou = fields[2];
				String que = fields[3];
				String md = fields[4];
				String snd = fields[5];
				OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(ou);
				QueueID qid = ModelBuilder.SID.getQueueID(que);
				MessageDomainID mdid = ModelBuilder.SID.getMessageDomainID(md);
				result = new Event(at, ouid, qid, mdid, snd, null, null);
			}
			break;

		case SELECT_MSG_DEF_SET:
			if (MerUtil.checkArguments(at, 5, fields, path)) {
				String ou = fields[2];
				String que = fields[3];
				String snd = fields[4];
				String ds = fields[5];
				OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(ou);
				QueueID qid = ModelBuilder.SID.getQueueID(que);
				MessageDefSetID dsid = ModelBuilder.SID.getMessageDefSetID(ds);
				result = new Event(at, ouid, qid, null, snd, dsid, null);
			}
			break;

		case SELECT_MESSAGE_TYPE:
		// RETURN_TO_MSGTYPES uses the same six-field layout as SELECT_MESSAGE_TYPE.
		case RETURN_TO_MSGTYPES:
			if (MerUtil.checkArguments(at, 6, fields, path)) {
				String ou = fields[2];
				String que = fields[3];
				String snd = fields[4];
				String ds = fields[5];
				String mtv = fields[6];
				OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(ou);
				QueueID qid = ModelBuilder.SID.getQueueID(que);
				MessageDefSetID dsid = ModelBuilder.SID.getMessageDefSetID(ds);
				result = new Event(at, ouid, qid, null, snd, dsid, mtv);
			}
			break;

		case SELECT_TEMPLATE:
		// RETURN_TO_TEMPLATES shares the SELECT_TEMPLATE layout: org unit, queue, template
		// numeral.
		case RETURN_TO_TEMPLATES:
			if (MerUtil.checkArguments(at, 4, fields, path)) {
				String ou = fields[2];
				String que = fields[3];
				String tmpl = fields[4];
				// A non-numeric numeral throws NumberFormatException out of parseAction rather
				// than returning null.
				long numeral = Long.parseLong(tmpl);
				OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(ou);
				QueueID qid = ModelBuilder.SID.getQueueID(que);
				MessageID tid = ModelBuilder.SID.getMessageID(numeral);
				result = new Event(at, ouid, qid, tid);
			}
			break;

		default:
			// Reached by CHANGE_QUEUE, VIA_TEMPLATES and VIA_MSGTYPES, whose paths carry only the
			// code.
			if (MerUtil.checkArguments(at, 0, fields, path)) {
				result = new Event(at);
			}
			break;
		}
		// Null when checkArguments rejected the fields.
		return result;
	}
}
