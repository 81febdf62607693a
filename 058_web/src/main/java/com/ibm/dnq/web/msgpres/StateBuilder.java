/*
 * Collects the parts of a message presentation state, one provide call at a time, so that a
 * subclass can assemble a MsgPState from them. Each provide method rejects null with a
 * NullPointerException naming the missing type, so a field it sets is never null. Subclasses
 * decide in assertReady which fields are required, and the shown subclasses call it at the start
 * of buildState. The getters double as the UserActionInfo view of the builder and return whatever
 * has been provided so far.
 */
package com.ibm.dnq.web.msgpres;

import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageDefSetMO;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.mpres.MPContext;
import com.ibm.dnq.mpres.MPSession;
import com.ibm.dnq.mpres.OperationMode;

import java.util.List;

/**
 * StateBuilder is a helper class that collects step information and
 * assembles a MsgPState from it.
 * <p>
 *
 */
public abstract class StateBuilder
		implements UserActionInfo {

	/**
	 * op_mode and message_actions come from provideUserActionInfo. A subclass may also set op_mode
	 * directly from an existing MsgPState.
	 */
	protected OperationMode op_mode;
	protected List<MessageAction> message_actions;
	protected MessageMO message_mo;
	protected MessageDefSetMO msgdefset_mo;
	protected MessageValidator message_validator;
	protected MPContext mp_context;
	protected MPSession mp_session;
	protected ComIbmDniHeader cid_header;
	protected String user_comment; // not used


	/**
	 * The constructor.
	 */
	public StateBuilder() {
		super();
	}

	// UserActionInfo:

	public final OperationMode getOpMode() {
		// Like every getter here, returns null until the matching field has been provided.
		return this.op_mode;
	}

	public final List<MessageAction> getMessageActions() {
		return this.message_actions;
	}

	// common elements:

	public final MessageMO getMessageMO() {
		return this.message_mo;
	}

	public final MessageDefSetMO getMessageDefSetMO() {
		return this.msgdefset_mo;
	}

	public final MessageValidator getMessageValidator() {
		return this.message_validator;
	}

	public final MPContext getMPContext() {
		return this.mp_context;
	}

	public final MPSession getMPSession() {
		return this.mp_session;
	}

	public final ComIbmDniHeader getComIbmDniHeader() {
		return this.cid_header;
	}

	// setters:

	public void provideUserActionInfo(UserActionInfo uai) {
		// Only uai itself is checked. Its operation mode and action list are taken over as
		// returned and may be null.
		if (uai == null) throw new NullPointerException("UserActionInfo");
		this.op_mode = uai.getOpMode();
		this.message_actions = uai.getMessageActions();
	}

	public void provideMessageMO(MessageMO mmo) {
		if (mmo == null) throw new NullPointerException("MessageMO");
		// A second call replaces the earlier value, and the same holds for every provide method.
		message_mo = mmo;
	}

	public void provideMessageDefSetMO(MessageDefSetMO dsmo) {
		if (dsmo == null) throw new NullPointerException("MessageDefSetMO");
		this.msgdefset_mo = dsmo;
	}

	public void provideMessageValidator(MessageValidator mv) {
		if (mv == null) throw new NullPointerException("MessageValidator");
		this.message_validator = mv;
	}

	public void provideMPContext(MPContext ctxt) {
		if (ctxt == null) throw new NullPointerException("MPContext");
		this.mp_context = ctxt;
	}

	public void provideMPSession(MPSession sess) {
		if (sess == null) throw new NullPointerException("MPSession");
		this.mp_session = sess;
	}

	public void provideComIbmDniHeader(ComIbmDniHeader cidh) {
		if (cidh == null) throw new NullPointerException("ComIbmDniHeader");
		this.cid_header = cidh;
	}

	/**
	 * Assemble the complete MsgPState and return it.
	 * @return MsgPState
	 */
	public abstract MsgPState buildState()
			throws IllegalStateException, LocException;

	/**
	 * Check that MsgPState can be completely built.
	 */
	public abstract void assertReady()
			throws IllegalStateException;

}
