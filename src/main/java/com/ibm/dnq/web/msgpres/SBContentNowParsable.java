package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.mpres.MessageCtntImpl;

/**
 * Concrete subclass of {@link StateBuilder} to build a {@link MsgPState} that
 * represents a message content that is now parsable.
 * <p>
 * Requires a message validator and an MP session; the state itself is given
 * by {@link #provideMsgPState(MsgPState)}.
 */
public class SBContentNowParsable extends StateBuilder
{
	protected MsgPState msgp_state;


	/**
	 * The given state is later modified in place by buildState, not copied. Its op mode replaces
	 * any earlier one.
	 */
	public void provideMsgPState(MsgPState msgps)
	{
		if (msgps == null) throw new NullPointerException("MsgPState");
		msgp_state = msgps;
		op_mode = msgps.getOpMode();
	}


 	/**
 	 * msgp_state is not checked here; provideMsgPState must be called before buildState.
 	 */
 	@Override
	public void assertReady() throws IllegalStateException
	{
		StringBuilder missing = new StringBuilder();
		if (message_validator == null) missing.append("MessageValidator,");
		if (mp_session == null) missing.append("MPSession,");
		if (missing.length() > 0)
		{
			// Drops the trailing comma, for example "MessageValidator,MPSession," becomes
			// "MessageValidator,MPSession == null".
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
		msgps.setChecker(new FingerprintChecker(message_validator));
		// The content is set on the session before the session is attached to the state.
		mp_session.setMessageContent(new MessageCtntImpl(message_validator));
		msgps.setMPSession(mp_session);
		msgps.setParsability(MsgPState.Parsability.NOW_PARSABLE);
		return msgps;
	}
}
