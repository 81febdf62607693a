/*
 * Adds an optional set of message actions to a queue's info; the nested Factory builds instances
 * from a count for generic code, such as the queue family list in QLState.
 */
package com.ibm.dnq.web.quemsg;

import com.ibm.dnq.util.QueueInfo;
import com.ibm.dnq.util.QueueInfoImpl;
import com.ibm.dnq.web.mer.MsgListAction;

import java.util.EnumSet;

public class QueueActionInfo extends QueueInfoImpl {

	public static class Factory implements QueueInfo.Factory<QueueActionInfo> {
		public QueueActionInfo create(int mc) { return new QueueActionInfo(mc); }
	}

	protected	EnumSet<MsgListAction>			msgActions;

	public QueueActionInfo(int mc) {
		super(mc);
	}

	public final EnumSet<MsgListAction>	getActions() { return msgActions; }

	public final void setActions(EnumSet<MsgListAction> actions) {
		msgActions = actions;
	}

	@Override
	public void toStringHook(StringBuilder sb) {
		// Actions are shown only when set, after a colon.
		if (msgActions != null)
			sb.append(':').append(msgActions);
	}
}
