/*
 * Builds an ERCurrentActionSpec that describes what a user does on a queue: the user's history
 * name, the queue type and name, a function, and either a built-in user action or a user-defined
 * action string. getSpec picks one of three private fillers. Template queues accept only
 * SAVE_TEMPLATE and map isnew to CREATE or EDIT. On other queues, QAMsgAction values map to
 * ERUserAction constants, and any other action is cast to QAUsrDefMsgAction.
 */
package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnq.comibmdniheader.dnqer.ERCurrentActionSpec;
import com.ibm.dnq.comibmdniheader.dnqer.ERFunction;
import com.ibm.dnq.comibmdniheader.dnqer.ERQueueType;
import com.ibm.dnq.comibmdniheader.dnqer.ERUserAction;
import com.ibm.dnq.security.UserIdentity;

/** Helper with {@link ERCurrentActionSpec} related logic.
 */
public final class CurrentActionHelper {
	
	// no instantiation, static methods
	private CurrentActionHelper(){}
	
	public static final ERCurrentActionSpec getSpec(UserIdentity uid, QueueID qid,  RoutingAction action, boolean isnew) throws LocException {
		if (uid == null) throw new NullPointerException("UserIdentity"); 
		if (qid == null) throw new NullPointerException("QueueID");
		if (action == null) throw new NullPointerException("RoutingAction");
		
		ERCurrentActionSpec cas = new ERCurrentActionSpec(uid.getNameForHistory());
		
		ERQueueType eqt = ERQueueType.forQueueType(qid.getType());
		// A null queue-type mapping fails here with NullPointerException, before the spec is
		// filled.
		eqt.getClass(); // NPE
		cas.setQueueType(eqt);
		cas.setQueueName(qid.getName());
		
		if (eqt == ERQueueType.TEMPLATE) {
			// On template queues the action is cast to QAMsgAction; any other type throws
			// ClassCastException.
			updateSpecTemplate( cas, (QAMsgAction)action, isnew );
		} else if (action instanceof QAMsgAction) {
			updateSpecBuiltinAction( cas, qid, (QAMsgAction)action );
		} else {
			// Any action that is not a QAMsgAction is cast here, so other RoutingAction types
			// throw ClassCastException.
			updateSpecUserDefAction( cas, qid, (QAUsrDefMsgAction)action );
		}
		return cas;
	}

	private static void updateSpecBuiltinAction(ERCurrentActionSpec cas, QueueID qid, QAMsgAction mact) {
		ERFunction func = ERFunction.forQueuePurpose(qid.getPurpose());
		func.getClass(); // NPE
		
		ERUserAction uact = null;
		// Only these four built-in actions map. Any other constant, for example SAVE_TEMPLATE on a
		// non-template queue, throws IllegalArgumentException.
		switch(mact){
		case SUBMIT: uact = ERUserAction.SUBMIT; break;
		case SAVE_DRAFT: uact = ERUserAction.SAVE; break;
		case ACCEPT: uact = ERUserAction.ACCEPT; break;
		case REJECT: uact = ERUserAction.REJECT; break;
		default: throw new IllegalArgumentException("@@@ " + mact);
		}
		
		cas.setFunction(func);
		cas.setUserAction(uact);	
	}
	
	private static void updateSpecUserDefAction(ERCurrentActionSpec cas, QueueID qid, QAUsrDefMsgAction action) {
		ERFunction func = ERFunction.forQueuePurpose(qid.getPurpose());
		func.getClass(); // NPE
		StringBuilder sb = new StringBuilder(32);
		// Builds "UD:", the routing status character, ":" and the routing action, so status 'A'
		// with action X gives "UD:A:X".
		sb.append("UD:").append(action.getRoutingStatus().getRoutingStatusChar()).append(":").append(action.getRoutingAction());
		String udact = sb.toString();
		
		cas.setFunction(func);
		cas.setUserDefinedAction(udact);
	}
	
	private static void updateSpecTemplate(ERCurrentActionSpec cas, RoutingAction action, boolean isnew) {
		if (action != QAMsgAction.SAVE_TEMPLATE) throw new IllegalArgumentException("@@@ " + action); 
		
		ERFunction func = (isnew)? ERFunction.CREATE : ERFunction.EDIT;
		cas.setFunction(func);
		cas.setUserAction(ERUserAction.SAVE);
	}
	
	
}
