/*
 * Builds the current-action element written into a work folder header for a routing action.
 * getSpec checks its arguments and takes the queue type and name from the target queue if there is
 * one, else from the current queue. It then hands the same spec object to one helper. Template
 * queues go to updateSpecTemplate. On other queues, custom actions go to updateSpecCustom and
 * builtin actions go to updateSpecMessage. Each helper sets the function and either a user action
 * or a user-defined action.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnq.comibmdniheader.dnqer.ERCurrentActionSpec;
import com.ibm.dnq.comibmdniheader.dnqer.ERFunction;
import com.ibm.dnq.comibmdniheader.dnqer.ERQueueType;
import com.ibm.dnq.comibmdniheader.dnqer.ERUserAction;
import com.ibm.dnq.security.UserIdentity;

public final class RoutingActionHelper {

	/**
	 * private constructor: static helper methods only, no instances
	 */
	private RoutingActionHelper(){}
	
	/**
	 * Retreive the current-action-element to be added to the workFolder header.
	 * @return ERCurrentActionSpec equipped with all details
	 */
	public static final ERCurrentActionSpec getSpec(
			final UserIdentity uid
			, final QueueID qid
			, final RoutingAction action
			, final QueueID target
			, final boolean create
	) throws LocException {
		if (uid == null)
			throw new NullPointerException("UserIdentity");
		if (qid == null)
			throw new NullPointerException("QueueID");
		if (action == null)
			throw new NullPointerException("RoutingAction");
		// Only custom actions and BuiltinRoutingAction instances get past this check, which the
		// casts to BuiltinRoutingAction further down rely on.
		if (action.isCustomAction() || action instanceof BuiltinRoutingAction) {
			// OK
		} else {
			throw new IllegalArgumentException("RoutingAction.class="+action.getClass().getName());
		}
		// A target must be given exactly when the action is targetted; a missing one and an
		// unexpected one each throw.
		if (action.isTargetted()) {
			if (target == null) {
				throw new NullPointerException(action+": target QueueID");
			}
		} else {
			if (target != null) {
				throw new IllegalArgumentException(action+": target QueueID "+target.toStringID());
			}
		}
		final ERCurrentActionSpec cas = new ERCurrentActionSpec(uid.getNameForHistory());
		// queue type and name are taken from the target if there is one
		final QueueID casqid = target != null ? target : qid;
		// A queue type with no header counterpart throws here, before anything is set on the spec.
		final ERQueueType eqt = ERQueueType.forQueueType(casqid.getType());
		if (eqt == null) {
			throw new IllegalStateException("ERQueueType("+casqid.getType()+") == null");
		}
		cas.setQueueType(eqt);
		cas.setQueueName(casqid.getName());
		switch (eqt) {
		case TEMPLATE:
			updateSpecTemplate(cas, (BuiltinRoutingAction)action, create);
			break;
		default:
			if (action.isCustomAction()) {
				updateSpecCustom(cas, qid, action);
			} else {
				updateSpecMessage(cas, qid, (BuiltinRoutingAction)action);
			}
			break;
		}
		return cas;
	}

	private static void updateSpecMessage(final ERCurrentActionSpec cas, final QueueID qid, final BuiltinRoutingAction action) {
		// 1. Function
		ERFunction func = null;
		// List-level operations always get the LIST function, while the editing actions take their
		// function from the purpose of the current queue.
		switch (action) {
		case MOVE:
		case COPY:
		case DELETE:
		case REDIRECT:
		case UNDO_REDIRECT:
		case RETRY_ROUTING:
			func = ERFunction.LIST;
			break;
		case SUBMIT:
		case ACCEPT:
		case REJECT:
		case SAVE_DRAFT:
			// function follows current operation belonging to current subq
			func = ERFunction.forQueuePurpose(qid.getPurpose());
			if (func == null) {
				throw new IllegalStateException("ERFunction("+qid.getPurpose()+") == null");
			}
			break;
		default:
			// SAVE_TEMPLATE, and any other value not listed, ends here because it is valid only on
			// template queues.
			throw new IllegalArgumentException("RoutingAction="+action+" (func)");
		}//SWITCH
		cas.setFunction(func);
		// 2. UserAction
		ERUserAction uact = null;
		switch (action) {
		case MOVE:          uact = ERUserAction.MOVE;            break;
		case COPY:          uact = ERUserAction.COPY;            break;
		case DELETE:        uact = ERUserAction.DELETE;          break;
		case REDIRECT:      uact = ERUserAction.REDIRECT;        break;
		case UNDO_REDIRECT: uact = ERUserAction.UNDO_REDIRECT;   break;
		case RETRY_ROUTING: uact = ERUserAction.RETRY_ROUTING;   break;
		case SUBMIT:        uact = ERUserAction.SUBMIT;          break;
		case ACCEPT:        uact = ERUserAction.ACCEPT;          break;
		case REJECT:        uact = ERUserAction.REJECT;          break;
		// SAVE_DRAFT is the only action whose header user action has a different name.
		case SAVE_DRAFT:    uact = ERUserAction.SAVE;            break;
		default:
			throw new IllegalArgumentException("RoutingAction="+action+" (uact)");
		}
		cas.setUserAction(uact);
	}

	private static void updateSpecCustom(final ERCurrentActionSpec cas, final QueueID qid, final RoutingAction action) {
		// This check throws for a builtin action even when getSpec is bypassed.
		if (action.isCustomAction()) {
			// OK
		} else {
			throw new IllegalArgumentException("RoutingAction="+action);
		}
		// function follows current operation belonging to current subq
		final ERFunction func = ERFunction.forQueuePurpose(qid.getPurpose());
		if (func == null) {
			throw new IllegalStateException("ERFunction("+qid.getPurpose()+") == null");
		}
		cas.setFunction(func);
		// The custom name gets a fixed prefix, so a custom name "archive" is stored as
		// "custom:archive".
		cas.setUserDefinedAction("custom:"+action.getCustomName());
	}

	private static void updateSpecTemplate(final ERCurrentActionSpec cas, final BuiltinRoutingAction action, final boolean create) {
		ERFunction func = null;
		ERUserAction uact = null;
		switch (action) {
		case DELETE:
			func = ERFunction.LIST;
			uact = ERUserAction.DELETE;
			break;
		case SAVE_TEMPLATE:
			// The create flag picks the function: true gives CREATE for a new template, and false
			// gives EDIT.
			func = create ? ERFunction.CREATE : ERFunction.EDIT;
			uact = ERUserAction.SAVE;
			break;
		default:
			// Template queues accept only DELETE and SAVE_TEMPLATE; any other action throws.
			throw new IllegalArgumentException("RoutingAction="+action);
		}
		cas.setFunction(func);
		cas.setUserAction(uact);
	}
}
