package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.mpres.MessageCtntImpl;

/**
 * Represents partial application state information for the moment
 * the message has been partially parsed (passed parsing) and all
 * relevant information has been extracted from it.
 * This state obtains from the following:
 *
 * <table border="1">
 * <tr ALIGN="LEFT"><td>Attribute</td><td>Managed by</td></tr>
 * <tr ALIGN="LEFT"><td>op_mode</td><td>UserActionInfo</td></tr>
 * <tr ALIGN="LEFT"><td>[message_actions]</td><td>UserActionInfo</td></tr>
 * <tr ALIGN="LEFT"><td>message_mo</td><td>MessageMO</td></tr>
 * <tr ALIGN="LEFT"><td>message_validator</td><td>MessageValidator</td></tr>
 * <tr ALIGN="LEFT"><td>mp_context</td><td>MPContext</td></tr>
 * <tr ALIGN="LEFT"><td>mp_session</td><td>MPSession</td></tr>
 * <tr ALIGN="LEFT"><td>cid_header</td><td>ComIbmDniHeader</td></tr>
 * <tr ALIGN="LEFT"><td>msgp_state</td><td>MsgPState</td></tr>
 * </table>
 * <p>
 *
 */
public class SBMessageNowParsable
		extends StateBuilder {

	protected MsgPState msgp_state;


	/**
	 * The constructor.
	 */
	public SBMessageNowParsable() {
		super();
	}

	/**
	 * Provide a MsgPState to be completed.
	 * @param msgps  MsgPState
	 */
	public void provideMsgPState(MsgPState msgps) {
		if (msgps == null) throw new NullPointerException("MsgPState");
		this.msgp_state = msgps;
		// Overrides the op_mode from provideUserActionInfo, so the state's mode wins when this is
		// called later.
		this.op_mode = msgps.getOpMode();
	}

	/**
	 * Check that all the required elements are present.
	 */
	public void assertReady()
			throws IllegalStateException {
		// Every missing element is collected before throwing, so one exception lists them all.
		StringBuilder missing = new StringBuilder();
		if (message_mo == null) missing.append("MessageMO,");
		if (message_validator == null) missing.append("MessageValidator,");
		if (mp_context == null) missing.append("MPContext,");
		if (mp_session == null) missing.append("MPSession,");
		if (cid_header == null) missing.append("ComIbmDniHeader,");
		if (msgp_state == null) missing.append("MsgPState,");
		if (missing.length() > 0) {
			// Removes the trailing comma, e.g. "MessageMO,MPContext == null".
			missing.setLength(missing.length() - 1);
			missing.append(" == null");
			throw new IllegalStateException(missing.toString());
		}
	}

	/**
	 * Assemble the complete MsgPState (general part).
	 */
	public MsgPState buildState()
			throws IllegalStateException, LocException {
		assertReady(); // throws
		// The provided state is filled in place; all six elements were checked non-null just
		// above.
		MsgPState msgps = this.msgp_state;
		msgps.setMessageMO(message_mo);
		msgps.setChecker(new FingerprintChecker(message_validator));

		// The session gets its content before it is attached to the state.
		mp_session.setMessageContent(new MessageCtntImpl(message_validator));
		msgps.setMPSession(mp_session);

		msgps.setMPContext(mp_context);
		msgps.setComIbmDniHeader(cid_header);

		// Marked NOW_PARSABLE only after every part has been set.
		msgps.setParsability(MsgPState.Parsability.NOW_PARSABLE);

		return msgps;
	}

}
