package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.security.Action;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The complete view state of a message list.
  * This also contains the actual list of messages.
  *<P>
  * This is not an immutable data type, but just a standard JavaBean-style
  * container type. It is not thread safe.
  */
public class MLState implements Serializable
{
	/** The key under which one can find an MLState in a request. This is always
	  * the fully qualified class name.
	  */
	public static final String LOOKUP_KEY = MLState.class.getName();
	
	
	
	/**
	 * All fields start null, false or zero and are set only through the setters; callers must cope
	 * with nulls.
	 */
	private				QueueMO										queue_mo;
	private				List<MLColumn>								table_columns;
	private				boolean										iso_mode;
	private				MLSupportedActions.MessageActionInfo		action_info;
	private				EnumSet<Action>								security_actions;
	
	private				List<MInfo>						message_list;
	private				EnumSet<MAction>				message_actions;
	private				EnumSet<MAction>				batch_actions;
	private				long							msglist_timestamp;
	/**
	 * Transient cache of msglist_timestamp; getTimestampDate rebuilds it after deserialization.
	 */
	private transient	Date							msglist_tsdate;
	
	private				Set<MessageID>					marked_messages;
	
	
	
	/** The queue under scrutiny in this view.
	  */
	public final QueueMO getQueue()
		{ return (this.queue_mo); }
	
	public final void setQueue(QueueMO queue)
		{ this.queue_mo = queue; }
	
	
	/** The set of columns to render.
	  */
	public final List<MLColumn> getColumns()
		{ return (this.table_columns); }
	
	public final void setColumns(List<MLColumn> cols)
		{ this.table_columns = cols; }
	
	
	/** Whether the view is in ISO mode.
	  */
	public final boolean isIsoMode()
		{ return (this.iso_mode); }
	
	public final void setIsoMode(boolean iso)
		{ this.iso_mode = iso; }
	
	
	/** The MLSupportedActions a message list is able to perform on messages.
	  */
	public final MLSupportedActions.MessageActionInfo getActionInfo()
		{ return (this.action_info); }
	
	public final void setActionInfo(MLSupportedActions.MessageActionInfo ainfo)
		{ this.action_info = ainfo; }
	
	
	/** The EnumSet of security Actions associated with this view.
	  */
	public final EnumSet<Action> getSecurityActions()
		{ return (this.security_actions); }
	
	public final void setSecurityActions(EnumSet<Action> as)
		{ this.security_actions = as; }
	
	
	/** The message list.
	  */
	public final List<MInfo> getMessageList()
		{ return (this.message_list); }
		
	/** The timestamp of the message list.
	  */
	public final long getTimestamp()
		{ return (this.msglist_timestamp); }
	
	/** The timestamp of the message list as an instance of the Date class,
	  * or null if no timestamp is set.
	  */
	public final Date getTimestampDate()
	{
		// A timestamp of 0 means none is set, so null is returned. Otherwise the Date is created
		// once and the same instance is returned until setMessageList resets it.
		Date result = this.msglist_tsdate;
		if ((result == null) && (this.msglist_timestamp != 0))
		{
			result = new Date(this.msglist_timestamp);
			this.msglist_tsdate = result;
		}
		
		return (result);
	}// getTimestampDate
	
	/** The set of MActions that apply to members of the message list.
	  */
	public final EnumSet<MAction> getMessageActions()
		{ return (this.message_actions); }
	
	/** The set of MActions that apply to batches of messages from the list.
	  */
	public final EnumSet<MAction> getBatchActions()
		{ return (this.batch_actions); }
	
	
	/** Sets the message list and all of related information.
	  */
	public final void setMessageList(List<MInfo> ml, long timestamp,
		EnumSet<MAction> msgactions, EnumSet<MAction> bchactions)
	{
		this.message_list = ml;
		this.msglist_timestamp = timestamp;
		// Must be cleared whenever the timestamp changes, or the getter would keep returning the
		// old Date.
		this.msglist_tsdate = null;// reset to let getter recreate it
		this.message_actions = msgactions;
		this.batch_actions = bchactions;
	}
	
	
	
	/** The set of message IDs that were marked for "special treatment".
	  */
	public final Set<MessageID> getMarkedMessages()
	{
		// With nothing marked, an immutable empty set is returned; otherwise the live set, so
		// changes to it affect this state.
		Set<MessageID> result = this.marked_messages;
		
		if (result == null)
		{
			result = Collections.emptySet();
		}
		
		return (result);
	}
	
	/** Removes all marked messages.
	  */
	public final void clearMarkedMessages()
		{ this.marked_messages = null; }
	
	/** Adds a message ID into the set of marked messages.
	  */
	public final void markMessage(MessageID msg)
	{
		// Created lazily; clearMarkedMessages sets it back to null.
		if (this.marked_messages == null)
			{ this.marked_messages = new HashSet<MessageID>(); }
		this.marked_messages.add(msg);
	}
	
	/** Removes a message ID from the set of marked messages.
	  */
	public final void unmarkMessage(MessageID msg)
	{
		// Unmarking when nothing was ever marked is a no-op.
		if (this.marked_messages == null)
			{ return; }
		
		this.marked_messages.remove(msg);
	}
	
	
	/** Tests whether a given message ID is marked.
	  */
	public static final boolean isMessageMarked(MLState mls, MessageID msgid)
	{
		if ((mls == null) || (msgid == null))
			{ return (false); }
		
		return (mls.getMarkedMessages().contains(msgid));
	}// isMessageMarked
	
	
	/** Tests whether a (String-class) action key is one of the availabe actions.
	  * This is equivalent to
	  *  mls.getMessageActions().contains(MAction.forKey(action))
	  */
	public static final boolean isActionAvailable(MLState mls, String action)
	{
		// A null action set counts as no actions available.
		if ((mls == null) || (action == null)
		|| (mls.getMessageActions() == null))
			{ return (false); }
		
		MAction act = MAction.forKey(action);
		if (act == null) return (false);
		
		return (mls.getMessageActions().contains(act));
	}// isActionAvailable
	
	
	/** Tests whether a button is enabled.
	  * This is equivalent to
	  *  mls.getActionInfo().getButtonActions().contains(MLButton.forKey(key))
	  */
	public static final boolean isButtonEnabled(MLState mls, String key)
	{
		if ((mls == null) || (key == null) || (mls.getActionInfo() == null)
		|| (mls.getActionInfo().getButtonActions() == null))
			{ return (false); }
		
		MLButton butt = MLButton.forKey(key);
		if (butt == null) return (false);
		
		return (mls.getActionInfo().getButtonActions().contains(butt));
	}// isButtonEnabled
	
	
	/** Returns the set of batch actions available for a given message info,
	  * or the empty set.
	  */
	public static final EnumSet<MAction> getBatchableActions(MLState mls,
		MInfo mi)
	{
		if ((mls == null) || (mi == null))
			{ return (EnumSet.noneOf(MAction.class)); }
		
		// Works on a copy, so mi's own action set is left unchanged; mi.getActions() must be
		// non-null. If the view has no batch set, no narrowing is applied.
		EnumSet<MAction> result = EnumSet.copyOf(mi.getActions());
		if (mls.getBatchActions() != null)
			{ result.retainAll(mls.getBatchActions()); }
		
		// UNLOCK is offered in a batch only for messages locked by the current user.
		if (result.contains(MAction.UNLOCK)
		&& !mi.getAttribs().isLockedBySelf())
			{ result.remove(MAction.UNLOCK); }
		
		return (result);
	}// getBatchableActions
	
	
	
}// class MLState
