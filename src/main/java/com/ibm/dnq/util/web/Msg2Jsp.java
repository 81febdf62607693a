package com.ibm.dnq.util.web;

import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageList;
import com.ibm.dnp.nlsutil.LocMessageListImpl;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;

/**
 * A nifty little class which makes the transportation 
 * of un-formatted LocMessages to the presentation layer
 * (a JSP) much easier, by keeping them as an ordered list
 * on the request.
 */
public final class Msg2Jsp {

	private static final String COPYRIGHT =
		"Licensed materials - Property of IBM, 5655-FIN, 5724-D96, "
			+ "(C) Copyright IBM Corp. 2002, 2009   All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	public static final String KEY_UI_MESSAGES = Msg2Jsp.class.getName();
	
	private Msg2Jsp() {}	// just static...

	/**
	 * just a wrapper for a bunch of LocMessages 
	 */
	private static final class LoM extends LocMessageListImpl {
		private List<LocMessage> list_of_messages;

		LoM() { this(new ArrayList<LocMessage>()); }

		private LoM(List<LocMessage> list) {
			super(list);
			list_of_messages = list;
		}
	}


	/**
	 * The messages of the request as a list to add to; the same messages that
	 * {@link #getMessages(ServletRequest)} returns. Without messages yet, a new list is put on
	 * the request if <code>create</code> is set, else <code>null</code> is returned.
	 */
	public final static LocMessageList getMessageList(final ServletRequest sreq, final boolean create) {
		LoM lom = (LoM)sreq.getAttribute(KEY_UI_MESSAGES);
		if (lom == null && create) {
			lom = new LoM();
			sreq.setAttribute(KEY_UI_MESSAGES, lom);
		}
		return lom;
	}
	
	
	public final static void addMessage(final ServletRequest sreq, final LocMessage msg) {

		if (msg == null) return;						// nothing to do...
												
		List<LocMessage> msgs = getMessages(sreq);
		// A null here also covers an existing but empty list; that list is then kept on the
		// request and added to.
		if (msgs == null) {	
			LoM lom = (LoM)getMessageList(sreq, true);
			msgs = lom.list_of_messages;
		}
		msgs.add(msg);										// stash it
	}//addMessage()


	public final static void addWithCause(final ServletRequest sreq, final LocMessage msg) {

		if (msg == null) return;						// nothing to do...

		addMessage(sreq, msg);
		
		// if there is a cause and it's a LocMessage then add that..
		if (msg instanceof Throwable) {
			Throwable dart = (Throwable)msg;
			Throwable ball = dart.getCause();
			if (ball instanceof LocMessage) {
				LocMessage cause = (LocMessage)ball;
				// Only the direct cause is added, and only when its message constant differs from
				// this one's, so the same message is not shown twice.
				if (!cause.getMessageConst().equals(msg.getMessageConst())) {
					addMessage(sreq, cause);
				}
			}
		}
	}//addWithCause()


	public final static List<LocMessage> getMessages(final ServletRequest sreq) {
		// Anything stored under KEY_UI_MESSAGES must be a LoM, or this cast fails.
		LoM lom = (LoM)sreq.getAttribute(KEY_UI_MESSAGES);
		List<LocMessage> msgs = null;
		if (lom != null && !lom.list_of_messages.isEmpty()) {
			// The live list is returned, not a copy, so changes to it change what the JSP sees;
			// null means no messages.
			msgs = lom.list_of_messages;
		}
		return msgs;
	}//getMessages()

	
}//class Msg2Jsp
