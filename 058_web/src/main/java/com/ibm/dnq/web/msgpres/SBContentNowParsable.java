package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.mpres.MessageCtntImpl;

/**
 * Represents partial application state information until the moment
 * the message has been fully parsed (parse on demand), but not yet
 * submitted (potentially edited). This state obtains from the following:
 *
 * <table border="1">
 * <tr ALIGN="LEFT"><td>Attribute</td><td>Managed by</td></tr>
 * <tr ALIGN="LEFT"><td>op_mode</td><td>UserActionInfo</td></tr>
 * <tr ALIGN="LEFT"><td>[message_actions]</td><td>UserActionInfo</td></tr>
 * <tr ALIGN="LEFT"><td>message_validator</td><td>MessageValidator</td></tr>
 * <tr ALIGN="LEFT"><td>mp_session</td><td>MPSession</td></tr>
 * <tr ALIGN="LEFT"><td>msgp_state</td><td>MsgPState</td></tr>
 * </table>
 * <p>
 *
 */
public class SBContentNowParsable
		extends StateBuilder {

	protected MsgPState msgp_state;


	/**
	 * The constructor.
	 */
	public SBContentNowParsable() {
		super();
	}

	/**
	 * Provide a MsgPState to be completed.
	 * @param msgps  MsgPState
	 */
	public void provideMsgPState(MsgPState msgps) {
		// op_mode is taken from the state, replacing any value set earlier by
		// provideUserActionInfo, so call order matters.
		if (msgps == null) throw new NullPointerException("MsgPState");
		this.msgp_state = msgps;
		this.op_mode = msgps.getOpMode();
	}

	/**
	 * Check that all the required elements are present.
	 */
	public void assertReady()
			throws IllegalStateException {
		// This state needs only the validator and the session; the other fields may stay unset.
		StringBuilder missing = new StringBuilder();
		if (message_validator == null) missing.append("MessageValidator,");
		if (mp_session == null) missing.append("MPSession,");
		if (missing.length() > 0) {
			// Drops the trailing comma, giving e.g. "MessageValidator,MPSession == null".
			missing.setLength(missing.length() - 1);
			missing.append(" == null");
			throw new IllegalStateException(missing.toString());
		}
	}

	/**
	 * Assemble the complete MsgPState.
	 */
	public MsgPState buildState()
			throws IllegalStateException, LocException {
		assertReady(); // throws
		// The provided state is completed in place and returned, not copied.
		MsgPState msgps = this.msgp_state;
		msgps.setChecker(new FingerprintChecker(message_validator));

		mp_session.setMessageContent(new MessageCtntImpl(message_validator));
		msgps.setMPSession(mp_session);

		// Parsability is set last, once the checker and session are attached.
		msgps.setParsability(MsgPState.Parsability.NOW_PARSABLE);

		return msgps;
	}

}
