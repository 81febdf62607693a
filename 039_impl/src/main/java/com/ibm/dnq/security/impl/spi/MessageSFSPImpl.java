/*
 * Decides which message actions (view, use, edit, move, copy, delete, unlock, history) the current
 * user may perform, combining OU rights and queue rights from the inherited getRightsForOu and
 * getRightsForQueue with role permissions on single messages. selectQueryType picks a query
 * strategy for a queue, and filterActions(QueryType,...) applies that strategy to a batch of
 * messages from that one queue. filterActionsForQueue grants actions from queue-level and OU-level
 * rights alone. filterActionsForMessage and isAllowedActionForMessage then add the actions that
 * depend on the individual message, the latter checking roles through hasPermissionOnMessage.
 * filterActionsForAll and filterActionsInOU narrow the caller's own set in place instead of
 * returning one.
 */
package com.ibm.dnq.security.impl.spi;

import com.ibm.dnp.jab.common.COKey;
import com.ibm.dnp.jab.common.RoleDefIf;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.MessageSecFilter;
import com.ibm.dnq.security.impl.OuRight;
import com.ibm.dnq.security.impl.QueueRight;
import com.ibm.dnq.security.impl.SecFilterBaseImpl;
import com.ibm.dnq.security.spi.MessageSFSPI;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no instance fields; every method fetches rights afresh through the inherited lookups, so
 * results reflect the rights at call time.
 */
public class MessageSFSPImpl extends SecFilterBaseImpl implements MessageSFSPI {

	//Class Definitions
	private static final String CLAZZ = MessageSFSPImpl.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLAZZ);

	/**
	 * For each requested action, sets listall when an OU or queue right grants it for every
	 * message in the queue, and wrights when a message may still be allowed through role rights on
	 * that message. The flags combine as follows: both give ALL_WITH_RIGHTS, only listall gives
	 * ALL, only wrights gives CHECK_RIGHTS, and neither gives NONE. Example: VIEW on a
	 * non-template queue without OU VIEW sets wrights; adding MOVE with OU MOVE sets listall, so
	 * the result is ALL_WITH_RIGHTS.
	 */
	public MessageSecFilter.QueryType selectQueryType(QueueMO queue, EnumSet<Action> actions) throws LocException {
		if (queue == null) {
			throw new NullPointerException("QueueMO");
		} 
		if (actions == null) {
			throw new NullPointerException("EnumSet of Action");
		}
		final String METHOD = "selectQueryType";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLAZZ, METHOD, new Object[]{queue, actions});
		}
		// An empty action set returns NONE before any rights lookup is made.
		if (actions.isEmpty()) {
			LOGGER.exiting(CLAZZ, METHOD, MessageSecFilter.QueryType.NONE);
			return MessageSecFilter.QueryType.NONE;
		}
		boolean listall = false;
		boolean wrights = false;
		
		// Rights are fetched once per call and reused for every action in the loop.
		EnumSet<OuRight> ouRightSet = getRightsForOu(queue.getOrgUnitMO());
		EnumSet<QueueRight> queueRightSet = getRightsForQueue(queue);
		final QueuePurpose qpurp = queue.getID().getPurpose();
		final QueueType qtype = queue.getID().getType();
		for (Action act : actions) {
			switch (act) {
				// OU VIEW lists everything. On a template queue only TEMPLATEADMIN helps and there
				// is no per-message fallback; on any other queue, rights on single messages may
				// still grant VIEW.
				case VIEW: 
					if (ouRightSet.contains(OuRight.VIEW)) {
						listall = true;
					} else if (QueueType.TEMPLATE.equals(qtype)) {
						if (queueRightSet.contains(QueueRight.TEMPLATEADMIN)) {
							listall = true;
						}
					} else {
						wrights = true;
					}
					break;
				// On a backout queue USE depends only on RETRYROUTING. On a redirect queue OU MOVE
				// lists all and otherwise per-message rights apply. On every other queue type USE
				// is always decided per message.
				case USE :
					if (QueueType.BACKOUT.equals(qtype)) {
						if (ouRightSet.contains(OuRight.RETRYROUTING)) {
							listall = true;
						}
					} else if (QueueType.REDIRECT.equals(qtype)) {
						if (ouRightSet.contains(OuRight.MOVE)) {
							listall = true;
						} else {
							wrights = true;
						}
					} else {
						wrights = true;
					}
					break;
				// EDIT on a template queue needs TEMPLATEADMIN; on any other queue it is decided
				// per message.
				case EDIT :
					if (QueueType.TEMPLATE.equals(qtype)) {
						if (queueRightSet.contains(QueueRight.TEMPLATEADMIN)) {
							listall = true;
						}
					} else {
						wrights = true;
					}
					break;
				// MOVE and COPY never apply to template queues and have no per-message fallback,
				// so they can only set listall.
				case MOVE :
					if (!QueueType.TEMPLATE.equals(qtype)) {
						if (ouRightSet.contains(OuRight.MOVE)) {
							listall = true;
						}
					}
					break;
				case COPY :
					if (!QueueType.TEMPLATE.equals(qtype)) {
						if (ouRightSet.contains(OuRight.COPY)) {
							listall = true;
						}
					}
					break;
				// DELETE falls back to per-message rights only for a draft queue whose purpose is
				// CREATE; other non-template queues without OU DELETE contribute nothing.
				case DELETE :
					if (QueueType.TEMPLATE.equals(qtype)) {
						if (queueRightSet.contains(QueueRight.TEMPLATEADMIN)) {
							listall = true;
						}
					} else {
						if (ouRightSet.contains(OuRight.DELETE)) {
							listall = true;
						} else {
							if (QueuePurpose.CREATE.equals(qpurp) &&
								QueueType.DRAFT.equals(qtype)) {
								wrights = true;
							} 
						}
					}
					break;
				case UNLOCK :
					if (ouRightSet.contains(OuRight.UNLOCK)) {
						listall = true;
					}
					break;
				// Actions not listed, HISTORY among them, leave both flags unchanged, so a request
				// for HISTORY alone yields NONE.
				default :
					break;
			}
		}
		MessageSecFilter.QueryType result = null;
		if (listall) {
			result = wrights? MessageSecFilter.QueryType.ALL_WITH_RIGHTS: 
				MessageSecFilter.QueryType.ALL;
		} else {
			result = wrights? MessageSecFilter.QueryType.CHECK_RIGHTS:
				MessageSecFilter.QueryType.NONE;
		}
		LOGGER.exiting(CLAZZ, METHOD, result);
		return result;
	}
	/**
	 * Applies a query type, normally the one selectQueryType returned for the same queue, to a set
	 * of messages that must all lie in that queue. A base allowed set is computed once from the
	 * query type; each message then receives either that base or the base plus message-level
	 * additions.
	 */
	public Map<? extends MessageMO, EnumSet<Action>> filterActions(
			MessageSecFilter.QueryType querty, Set<? extends MessageMO> messages, EnumSet<Action> actions,
			MessageSecFilter.UserRightsInfo rights) throws LocException {
		final String METHOD = "filterActions(QueryType,...)";
		LOGGER.entering(CLAZZ, METHOD, new Object[]{querty,messages, actions, rights});
		if (querty == null) {
			throw new NullPointerException("QueryType");
		}
		if (messages == null) {
			throw new NullPointerException("Set of MessageMO");
		} 
		if (actions == null) {
			throw new NullPointerException("EnumSet of security.Action");
		}
		// An empty message set returns an empty map before the queue is read, because there is no
		// first message to take it from.
		if (messages.isEmpty()) {
			LOGGER.exiting(CLAZZ, METHOD, "{}");
			return Collections.emptyMap();
		}
		// The queue comes from the first message; the loop below compares every message against it
		// and throws IllegalArgumentException on the first one from another queue.
		QueueMO queue = messages.iterator().next().getQueueMO();
		final QueuePurpose qpurp = queue.getID().getPurpose();
		final QueueType qtype = queue.getID().getType();
		// Copied so that clearing it for NONE never touches the caller's set.
		EnumSet<Action> allowed = EnumSet.copyOf(actions);
		switch(querty) {
			case NONE : {
				allowed.clear();	
				break;
			}
			case CHECK_RIGHTS : {
				// CHECK_RIGHTS grants queue-level actions plus those filterActionsForMessage adds
				// by queue type; this is computed once and shared by all messages without
				// consulting roles.
				allowed = filterActionsForQueue(queue, actions);
				allowed = filterActionsForMessage(queue, allowed, actions);
				break;
			}
			case ALL : {
				allowed = filterActionsForQueue(queue, actions);
				break;
			}
			// When rights is null the local query type is downgraded to ALL, so the loop below
			// never calls authorized on a null object.
			case ALL_WITH_RIGHTS : {
				allowed = filterActionsForQueue(queue, actions);
				if (rights == null) {
					querty = MessageSecFilter.QueryType.ALL;
				}
				break;
			}
		}
		Map<MessageMO, EnumSet<Action>> result = new HashMap<MessageMO, EnumSet<Action>>(messages.size());
		for (MessageMO message : messages) {
			if (!queue.equalsMO(message.getQueueMO())) {
				throw new IllegalArgumentException("messages from different queues");
			}
			// Only messages the rights object authorizes get the per-message additions; all others
			// receive the base set. In the else branch the same EnumSet instance is stored for
			// every such message, so changing one entry changes them all.
			if (querty == MessageSecFilter.QueryType.ALL_WITH_RIGHTS &&
					rights.authorized(message)) {
				result.put(message, filterActionsForMessage(queue, allowed, actions));
			} else {
				result.put(message, allowed);
			}
		}
		LOGGER.exiting(CLAZZ, METHOD, result);
		return result;
		
	}
	/**
	 * Starts from a copy of allowed and adds each action from possible that the queue type permits
	 * at message level: VIEW and EDIT unless the queue is a template, USE unless it is a backout
	 * queue, and DELETE only on CREATE-purpose drafts. Only queue type and purpose are checked,
	 * never roles. Example: allowed {MOVE} and possible {VIEW, DELETE, MOVE} on a non-draft,
	 * non-template queue give {MOVE, VIEW}.
	 */
	protected EnumSet<Action> filterActionsForMessage(QueueMO queue, 
			EnumSet<Action> allowed, EnumSet<Action> possible) {
			
		EnumSet<Action> result = EnumSet.copyOf(allowed);
		for (Action act : possible) {
			// Actions already granted are skipped; all other actions, such as MOVE, COPY, UNLOCK
			// and HISTORY, are never added here.
			if (!result.contains(act)) {
				switch (act) {
					case VIEW : {
						if (!QueueType.TEMPLATE.equals(queue.getID().getType())) {
							result.add(act);
						}
						break;
					}
					case USE : {
						if (!QueueType.BACKOUT.equals(queue.getID().getType())) {
							result.add(act);
						}
						break;
					}
					case EDIT : {
						if (!QueueType.TEMPLATE.equals(queue.getID().getType())) {
							result.add(act);
						}
						break;
					}
					case DELETE : {
						if (QueuePurpose.CREATE.equals(queue.getID().getPurpose())
								&&  QueueType.DRAFT.equals(queue.getID().getType())) {
							result.add(act);
						}
						break;
					}
					default: break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Determines if any of the given security actions is allowed for the message.
	 */
	public boolean isAllowed(MessageMO message, EnumSet<Action> actions)
			throws DnqSecurityException {
		final String METHOD = "isAllowed";
		LOGGER.entering(CLAZZ, METHOD, new Object[]{message, actions});
		if (message == null) {
			throw new NullPointerException("MessageMO");
		} 
		if (actions == null) {
			throw new NullPointerException("EnumSet of security.Action");
		}
		// Stops at the first action that is allowed; an empty action set returns false without any
		// rights lookup.
		boolean isAllowed = false;
		Iterator<Action> iter = actions.iterator();
		while(!isAllowed && iter.hasNext()) {
			isAllowed = isAllowedActionForMessage(message, iter.next());
		}
		LOGGER.exiting(CLAZZ, METHOD, isAllowed);
		return isAllowed;
	}
	/**
	 * Determines which of the given security actions are allowed for each of the given
	 * messages. 
	 */
	public Map<? extends MessageMO, EnumSet<Action>> filterActions(Set<? extends MessageMO> messages,
			EnumSet<Action> actions) throws DnqSecurityException {
		// Unlike the query-type variant, messages may come from different queues. Queue-level
		// results are cached per QueueMO in qactions, which relies on QueueMO equality and hashing
		// as map keys. Each action not granted at queue level is then checked for the individual
		// message through isAllowedActionForMessage, which also looks up roles.
		final String METHOD = "filterActions(messages,actions)";
		LOGGER.entering(CLAZZ, METHOD, new Object[]{messages, actions});
		
		if (messages == null) {
			throw new NullPointerException("Set of MessageMO");
		} 
		if (actions == null) {
			throw new NullPointerException("EnumSet of Action");
		} 
		Map<MessageMO, EnumSet<Action>> result = null;
		result = new HashMap<MessageMO,EnumSet<Action>>(messages.size());
		
		Map<QueueMO, EnumSet<Action>> qactions = new HashMap<QueueMO, EnumSet<Action>>();
		for (MessageMO message : messages) {
			// Cache lookup, so filterActionsForQueue runs only once per distinct queue.
			EnumSet<Action> qallowed = qactions.get(message.getQueueMO());
			if (qallowed == null) {
			    qallowed = filterActionsForQueue(message.getQueueMO(), actions);
			    qactions.put(message.getQueueMO(), qallowed);
			}
			// Copied so that per-message additions never leak into the cached set shared by later
			// messages of the same queue.
			EnumSet<Action> allowedActions = EnumSet.copyOf(qallowed);
			for (Action act : actions) {
				if (!allowedActions.contains(act) &&
						isAllowedActionForMessage(message, act)) {
					allowedActions.add(act);
				}
			}
			result.put(message, allowedActions);
		}
		LOGGER.exiting(CLAZZ, METHOD, result);
		return result;
		
	}
	/**
	 * Examines the given security action set and removes those security actions, for which the current 
	 * logged on user does not have permissions for ALL messages which were retrieved for the current 
	 * user.
	 */
	public void filterActionsForAll(QueueMO queue, EnumSet<Action> actions)
			throws LocException {
		// Narrows the caller's set in place; since no per-message check is made, only actions
		// granted for the whole queue remain.
		final String METHOD = "filterActionsForAll";
		LOGGER.entering(CLAZZ, METHOD, actions);
		if (queue == null) {
			throw new NullPointerException("QueueMO");
		} 
		if (actions == null) {
			throw new NullPointerException("EnumSet of Action");
		} 
		EnumSet<Action> allowed = filterActionsForQueue(queue, actions);
		actions.retainAll(allowed);
		LOGGER.exiting(CLAZZ, METHOD, actions);
	}
	/** 
	 * Determines subset of the actions which are allowed for the given queue.
	 * @param qmo <code>non-null</code> queue where possible actions should be determined.
	 * @param actions <code>non-null</code> EnumSet of Action.
	 * @return EnumSet of security Action.
	 * @throws NullPointerException if qmo or actions is null.
	 */
	protected EnumSet<Action> filterActionsForQueue(QueueMO qmo, EnumSet<Action> actions) throws
		DnqSecurityException {
		
		if (qmo == null) {
			throw new NullPointerException("QueueMO");
		} 
		if (actions == null) {
			throw new NullPointerException("EnumSet of Action");
		}
		// An empty request returns a new empty set without any rights lookup.
		if (actions.isEmpty()) {
			return EnumSet.noneOf(Action.class);
		}
		EnumSet<OuRight> ouRightSet = getRightsForOu(qmo.getOrgUnitMO());
		EnumSet<QueueRight> queueRightSet = getRightsForQueue(qmo);
		final QueuePurpose qpurp = qmo.getID().getPurpose();
		final QueueType qtype = qmo.getID().getType();
		EnumSet<Action> result = EnumSet.noneOf(Action.class);
		for (Action act: actions) {
			boolean ok = false;
			switch (act) {
				// VIEW is granted by OU VIEW; without it, only a template queue with TEMPLATEADMIN
				// grants it, and any other queue yields false.
				case VIEW: {
					ok = ouRightSet.contains(OuRight.VIEW)?ouRightSet.contains(OuRight.VIEW):
						QueueType.TEMPLATE.equals(qtype)?
								queueRightSet.contains(QueueRight.TEMPLATEADMIN):
						false;
					break;
				}
				// USE is granted at this level only on backout queues (RETRYROUTING) or redirect
				// queues (OU MOVE); on other queue types ok stays false.
				case USE: {
					if (QueueType.BACKOUT.equals(qtype)) {
						ok = ouRightSet.contains(OuRight.RETRYROUTING); 
					} else if (QueueType.REDIRECT.equals(qtype)) {
						ok = ouRightSet.contains(OuRight.MOVE);
					}
					break;
				}
				// EDIT is granted here only to template administrators on template queues.
				case EDIT:
					ok = QueueType.TEMPLATE.equals(qtype) &&
							queueRightSet.contains(QueueRight.TEMPLATEADMIN);
					break;
				case MOVE:
					ok = !QueueType.TEMPLATE.equals(qtype) &&
							ouRightSet.contains(OuRight.MOVE);
					break;
				case COPY:
					ok = !QueueType.TEMPLATE.equals(qtype) &&
							ouRightSet.contains(OuRight.COPY);
					break;
				// DELETE on a template queue depends on TEMPLATEADMIN, elsewhere on OU DELETE.
				case DELETE:
					ok = QueueType.TEMPLATE.equals(qtype)?
							queueRightSet.contains(QueueRight.TEMPLATEADMIN):
								ouRightSet.contains(OuRight.DELETE);
						break;
				case UNLOCK:
					ok = ouRightSet.contains(OuRight.UNLOCK);
					break;
				// HISTORY is granted by OU VIEWHISTORY, or by TEMPLATEADMIN on a template queue.
				case HISTORY:
					ok = ouRightSet.contains(OuRight.VIEWHISTORY) ||
							(QueueType.TEMPLATE.equals(qtype) &&
							queueRightSet.contains(QueueRight.TEMPLATEADMIN));
					break;
				// Actions not handled here are never granted.
				default: break;
			}
			if (ok) {
				result.add(act);
			}
		}
		
		return result;
	}
	
    /**
     * Examines the given security action set and removes those security actions, for which the current 
     * logged on user does not have permissions for the given OU. 
     */
	public void filterActionsInOU(OrgUnitMO ou, EnumSet<Action> actions)
			throws LocException {
		final String METHOD = "filterActionsInOU";
		LOGGER.entering(CLAZZ, METHOD, actions);
		if (ou == null) {
			throw new NullPointerException("OrgUnitMO");
		} 
		if (actions == null) {
			throw new NullPointerException("EnumSet of Action");
		} 
		// Narrows the caller's set in place to what the OU rights alone allow.
		EnumSet<Action> allowed = filterActionsForOU(ou, actions);
		actions.retainAll(allowed);
		LOGGER.exiting(CLAZZ, METHOD, actions);
	}
	/**
	 * Uses only OU rights, with no queue type or queue rights. EDIT has no case here, so it is
	 * never granted, and unknown actions fall through to default.
	 */
	protected EnumSet<Action> filterActionsForOU(OrgUnitMO ou, EnumSet<Action> actions) throws
		LocException {
		
		if (ou == null) {
			throw new NullPointerException("OrgUnitMO");
		} 
		if (actions == null) {
			throw new NullPointerException("EnumSet of Action");
		}
		if (actions.isEmpty()) {
			return EnumSet.noneOf(Action.class);
		}
		EnumSet<OuRight> ouRightSet = getRightsForOu(ou);
		
		EnumSet<Action> result = EnumSet.noneOf(Action.class);
		for (Action act: actions) {
			boolean ok = false;
			switch (act) {
				case VIEW: {
					ok = ouRightSet.contains(OuRight.VIEW);
					break;
				}
				case USE: {
					// With no queue type available, USE is granted by either RETRYROUTING or MOVE,
					// joining the backout and redirect rules of filterActionsForQueue.
					ok = ouRightSet.contains(OuRight.RETRYROUTING) ||
							ouRightSet.contains(OuRight.MOVE);
					break;
				}
				case MOVE: ok = ouRightSet.contains(OuRight.MOVE);
					break;
				case COPY: ok = ouRightSet.contains(OuRight.COPY);
					break;
				case DELETE: ok = ouRightSet.contains(OuRight.DELETE);
					break;
				case UNLOCK: ok = ouRightSet.contains(OuRight.UNLOCK);
					break;
				case HISTORY: ok = ouRightSet.contains(OuRight.VIEWHISTORY);
					break;
				default: break;
			}
			if (ok) {
				result.add(act);
			}
		}
		return result;
	}
	
	/**
	 * Determines if specific action is permitted for given message, based on the OU rights,
	 * the template queue rights and the per message permissions of the user's roles.
	 * For USE action in a backout queue it checks if the RETRYROUTING permission is given, 
	 * for DELETE action it checks if the message is in the draft queue and the user has
	 * permission on the message. 
	 * For EDIT action it is assumed that a user with proper permissions for the template queue
	 * can edit ALL messages there, i.e. no additional per message permission check is done.
	 */
	protected boolean isAllowedActionForMessage(MessageMO message,
			Action action) throws DnqSecurityException {
		final String METHOD = "isAllowedActionForMessage";
		LOGGER.entering(CLAZZ, METHOD, new Object[]{message, action});
		boolean isAllowed = false;
		final QueuePurpose queuePurpose = message.getQueueMO().getID().getPurpose();
		final QueueType queueType = message.getQueueMO().getID().getType();
		// OU rights, queue rights and the role list are all fetched on every call, even for
		// actions such as UNLOCK that use only OU rights.
		EnumSet<OuRight> ouRightSet = getRightsForOu(message.getOrgUnitMO());
		EnumSet<QueueRight> queueRightSet = getRightsForQueue(message.getQueueMO());
		// Roles are looked up by the message's OU and message domain and serve only the
		// hasPermissionOnMessage checks.
		List<? extends RoleDefIf> roleList = getRolesForMessagesRights(message.getOrgUnitMO(),
				message.getMessageDomainMO());
		switch(action) {
			// Without OU VIEW, a template queue relies on TEMPLATEADMIN, and any other queue falls
			// back to role permission on the message.
			case VIEW: {
				isAllowed = ouRightSet.contains(OuRight.VIEW);
				if (!isAllowed) {
					if (QueueType.TEMPLATE.equals(queueType)) {
						isAllowed = queueRightSet.contains(QueueRight.TEMPLATEADMIN);
					} else {
						isAllowed = hasPermissionOnMessage(message, roleList);
					}
				}
				break;
			}
			case USE: {
				// On a backout queue only RETRYROUTING counts. Elsewhere role permission is tried
				// first, and a redirect queue then falls back to OU MOVE.
				if (QueueType.BACKOUT.equals(queueType)) {
					isAllowed = ouRightSet.contains(OuRight.RETRYROUTING);
				} else {
					isAllowed = hasPermissionOnMessage(message, roleList);
					if (!isAllowed && QueueType.REDIRECT.equals(queueType)) {
						isAllowed = ouRightSet.contains(OuRight.MOVE);
					}
				}
				break;
			}
			case EDIT:{
			    if (QueueType.TEMPLATE.equals(queueType)) {
			        isAllowed = queueRightSet.contains(QueueRight.TEMPLATEADMIN);
			    } else {
			    	isAllowed = hasPermissionOnMessage(message, roleList);
			    }
				break;
			}
			// MOVE and COPY are always false on template queues, whatever the OU rights.
			case MOVE : {
				     if (!QueueType.TEMPLATE.equals(queueType)) {
				    	isAllowed = ouRightSet.contains(OuRight.MOVE);
					}
				    break;
			}
			case COPY: {
				     if (!QueueType.TEMPLATE.equals(queueType)) {
				    	isAllowed = ouRightSet.contains(OuRight.COPY);
					}
				    break;
			}
			case DELETE : {
			    if (QueueType.TEMPLATE.equals(queueType)) {
			      isAllowed = queueRightSet.contains(QueueRight.TEMPLATEADMIN);
			    } else {
					// Outside template queues OU DELETE suffices; otherwise only a CREATE-purpose
					// draft queue lets role permission decide.
					isAllowed =	     ouRightSet.contains(OuRight.DELETE);
					if (!isAllowed) {
						if (QueuePurpose.CREATE.equals(queuePurpose)
							 && QueueType.DRAFT.equals(queueType)) {
							isAllowed = hasPermissionOnMessage(message, roleList);
						} 
					}
				}
				break;
			}
			case UNLOCK : {
				isAllowed =	     ouRightSet.contains(OuRight.UNLOCK);
				break;
			}
			// HISTORY is allowed by OU VIEWHISTORY, or by TEMPLATEADMIN on a template queue, with
			// no role check.
			case HISTORY : {
				isAllowed =	     ouRightSet.contains(OuRight.VIEWHISTORY);
				if (!isAllowed &&
						QueueType.TEMPLATE.equals(queueType)) {
					isAllowed = queueRightSet.contains(QueueRight.TEMPLATEADMIN);
				}
				break;
			}
			default : {isAllowed = false; break;}
		}
		LOGGER.exiting(CLAZZ, METHOD,isAllowed);
		return isAllowed;
	
	}
	
	/**
	 * A role grants permission only when three checks pass in order: its attributes under the
	 * queue key contain USE, its attributes under the domain's message-rights key match the
	 * message type, and one of its local-address keys has an Address attribute equal to the
	 * message's local address. A role that fails a check is skipped.
	 */
	private boolean hasPermissionOnMessage(MessageMO message,
			List<? extends RoleDefIf> roleList) {
		final String METHOD = "hasPermissionOnMessage";
		LOGGER.entering(CLAZZ, METHOD, new Object[]{message, roleList});
		final String ou = message.getOrgUnitID().getName();
		final COKey keyForQueue = new COKey(ou, "DnqERQueue", message.getQueueID().getName());
		final String laddr = message.getLocalAddressID().getAddress();
		String mdname = message.getMessageDomainID().getName();
		// A null or empty domain name is replaced by UNKNOWN, so the domain key then uses the type
		// DnqERMessageRightsUNKNOWN.
		if (mdname == null || "".equals(mdname)) {
			mdname = "UNKNOWN";
		}
		final  COKey keyForDomain = new COKey(ou, "DnqERMessageRights"+ mdname, "ALL");
		final String msgtype = message.getMessageTypeID().getType();
		boolean hasPermission = false;
		Map<String, String> attribs;
		for (RoleDefIf role : roleList) {
			attribs = role.getAttributes(keyForQueue);
			if (attribs != null && !attribs.isEmpty() && attribs.containsKey(QueueRight.USE.name())) {
				attribs = role.getAttributes(keyForDomain);
				if (attribs != null && !attribs.isEmpty()) {
					// Outside the DNIFIN domain any attribute key that is a prefix of the message
					// type matches, so "AB" matches type "ABC". In DNIFIN the message type must
					// itself be a key.
					if (!mdname.equals("DNIFIN")) {
						// Unique Messagetypes
						boolean found = false;
						for (String attrib : attribs.keySet()) {
							if (msgtype.startsWith(attrib)) {
								found = true;
								break;
							}
						}
						if (!found) {
							// Check next role
							continue;
						}
					} else if (!attribs.containsKey(msgtype)) {
						// Check next role
						continue;
					}
					// Check local address
					for (COKey cok : role.getCOKeys()) {
						// The break below leaves only the address loop; later roles are still
						// examined but never reset hasPermission to false.
						if ("DnqERLocalAddress".equals(cok.getType())) {
							attribs = role.getAttributes(cok);
							if (attribs != null && laddr.equals(attribs.get("Address"))) {
								hasPermission = true;
								break;
							}
						}
					}
				}
			}
		}
		LOGGER.exiting(CLAZZ, METHOD, hasPermission);
		return hasPermission;
	}
	
	/**
	 * Works on roles given as maps from "type:name" keys to attribute maps. Each role's keys are
	 * all scanned, and the three checks may be satisfied by keys in any order. The queue check
	 * needs the exact key for the message's queue containing USE, the message check uses any key
	 * starting with the domain prefix, and the address check uses any key starting with the
	 * local-address prefix whose values include the address. The role loop stops at the first role
	 * meeting all three.
	 */
	private boolean hasPermissionOnMessage(MessageMO message, Map<String,Map<String,Map<String, String>>> roleList) {
		final String METHOD = "hasPermissionOnMessage";
		LOGGER.entering(CLAZZ, METHOD, new Object[]{message, roleList});
		boolean hasPermission = false;
		String queueName = message.getQueueID().getName();
		String keyForQueue = "DnqERQueue:" + queueName;
		String messageDomain = message.getMessageDomainID().getName();
		if (messageDomain == null || "".equals(messageDomain)) {
			messageDomain = "UNKNOWN";
		}
		String keyForDomain = "DnqERMessageRights"+ messageDomain + ":";
		String keyForAddress = "DnqERLocalAddress:";
		String messageType = message.getMessageTypeID().getType();
		String localAddress = message.getLocalAddressID().getAddress();
		Collection<Map<String,Map<String,String>>> roles = roleList.values();
		Iterator<Map<String,Map<String,String>>> roleIterator = roles.iterator();
		Map<String,Map<String,String>> role = null;
		while (roleIterator.hasNext() && !hasPermission) {
			role = roleIterator.next();
			boolean hasRightForQueue = false;
			boolean hasRightForMessage = false;
			boolean hasRightForLocalAddress = false;
			Set<String> keySet = role.keySet();
			Iterator<String> keyIterator = keySet.iterator();
			String key;
			while (keyIterator.hasNext()) {
				key = keyIterator.next();
				// Each flag latches once true, so later keys of the same role cannot clear it.
				if (!hasRightForQueue && key.equals(keyForQueue)) {
					hasRightForQueue = role.get(key).containsKey("USE");
				}
				if (!hasRightForMessage && key.startsWith(keyForDomain)) {
					if ("DNIFIN".equals(messageDomain)) {
						hasRightForMessage = role.get(key).containsKey(messageType);
					} else {
						// Same rule as the list variant: outside DNIFIN any key that is a prefix
						// of the message type grants the message right.
						Object[] mt = role.get(key).keySet().toArray();
						for (int i = 0; i < mt.length; i++) {
							if (messageType.startsWith((String)mt[i])) {
								hasRightForMessage = true;
							}
						}
					}
				}
				if (!hasRightForLocalAddress && key.startsWith(keyForAddress)) {
					// Matches the local address against every value of that key's map, not only
					// one named attribute.
					hasRightForLocalAddress = role.get(key).containsValue(localAddress);
				}
			} // while keys
			if (hasRightForQueue && hasRightForMessage && hasRightForLocalAddress) {
			  hasPermission = true;
			}
		} // while roles
		LOGGER.exiting(CLAZZ, METHOD, hasPermission);
		return hasPermission;
	}
	
}
