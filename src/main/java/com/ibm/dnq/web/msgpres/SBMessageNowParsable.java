/*
 * Completes a given MsgPState for a message that has become parsable. provideMsgPState sets the
 * target state, the inherited provide methods supply the other parts, and buildState checks
 * readiness and then fills that state in place. buildState therefore fails unless all six inputs
 * were provided first.
 */
package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.mpres.MessageCtntImpl;

/**
 * Concrete subclass of {@link StateBuilder} to build a {@link MsgPState} that
 * represents a message that is now parsable.
 */
public class SBMessageNowParsable extends StateBuilder
{
	protected MsgPState msgp_state;


	public void provideMsgPState(MsgPState msgps)
	{
		if (msgps == null) throw new NullPointerException("MsgPState");
		msgp_state = msgps;
		// The operation mode is copied from the given state, so getOpMode answers from it before
		// buildState runs.
		op_mode = msgps.getOpMode();
	}


	@Override
	public void assertReady() throws IllegalStateException
	{
		StringBuilder missing = new StringBuilder();
		if (message_mo == null) missing.append("MessageMO,");
		if (message_validator == null) missing.append("MessageValidator,");
		if (mp_context == null) missing.append("MPContext,");
		if (mp_session == null) missing.append("MPSession,");
		if (cid_header == null) missing.append("ComIbmDniHeader,");
		if (msgp_state == null) missing.append("MsgPState,");
		if (missing.length() > 0)
		{
			// Drops the trailing comma; with MessageMO and MPContext missing the message reads
			// "MessageMO,MPContext == null".
			missing.setLength(missing.length() - 1);
			missing.append(" == null");
			throw new IllegalStateException(missing.toString());
		}
	}


	@Override
	public MsgPState buildState() throws IllegalStateException, LocException
	{
		assertReady();
		MsgPState msgps = msgp_state;
		msgps.setMessageMO(message_mo);
		msgps.setChecker(new FingerprintChecker(message_validator));
		// The session content and the fingerprint checker are built from the same validator.
		mp_session.setMessageContent(new MessageCtntImpl(message_validator));
		msgps.setMPSession(mp_session);
		msgps.setMPContext(mp_context);
		msgps.setComIbmDniHeader(cid_header);
		msgps.setParsability(MsgPState.Parsability.NOW_PARSABLE);
		return msgps;
	}
}
