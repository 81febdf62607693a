package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.nlsutil.LocRuntimeException;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueType;

import java.io.Serializable;
import java.util.EnumSet;

/** Utility class generating the set of supported message actions for
  * a queue.
  *<P>
  * The default action set (VIEW, DELETE, UNLOCK) is extended depending on the
  * queue type (MAIN, BACKOUT, REDIRECT, DRAFT, TEMPLATE), and then modified
  * depending on the queue purpose.
  * Batch actions are the message actions without VIEW and OPEN.
  */
public final class MLSupportedActions
{
	private static final String		COPYRIGHT	= "";
	
	private static final EnumSet<MAction>	DEFAULT_ACTIONS;
	private static final EnumSet<MAction>	BATCH_ACTIONS;
	private static final EnumSet<MAction>	NO_LOCK_ACTIONS;
	
	/**
	 * These sets are shared and never handed out; determineMActionInfo copies DEFAULT_ACTIONS
	 * before changing it.
	 */
	static
	{
		EnumSet<MAction> da = EnumSet.noneOf(MAction.class);
			da.add(MAction.VIEW);
			da.add(MAction.DELETE);
			da.add(MAction.UNLOCK);
		DEFAULT_ACTIONS = da;
		
		EnumSet<MAction> ba = EnumSet.allOf(MAction.class);
			ba.remove(MAction.VIEW);
			ba.remove(MAction.OPEN);
		BATCH_ACTIONS = ba;
		
		EnumSet<MAction> nla = EnumSet.noneOf(MAction.class);
			nla.add(MAction.VIEW);
			nla.add(MAction.UNLOCK);
		NO_LOCK_ACTIONS = nla;
	}
	
	

	
	/** Container for the sets of actions and buttons supported for a queue.
	  */
	public static final class MessageActionInfo implements Serializable
	{
		/**
		 * Fields are set only by determineMActionInfo, which also builds the instances.
		 */
		private static final String		CPYR = "";
		
		// non-public constructor:
		private MessageActionInfo() {}
		
		private EnumSet<MAction>	message_actions;
		private EnumSet<MAction>	batch_actions;
		private EnumSet<MLButton>	button_actions;
		
		
		/** Returns the set of actions available to a single message.
		  */
		public final EnumSet<MAction> getMessageActions()
			{ return (this.message_actions); }
		
		/** Returns the set of actions available to a batch of multiple messages.
		  * Note that OPEN and VIEW are never available in batch operations.
		  */
		public final EnumSet<MAction> getBatchActions()
			{ return (this.batch_actions); }
		
		/** Returns the set of buttons ("creators") to render in the UI.
		  */
		public final EnumSet<MLButton> getButtonActions()
			{ return (this.button_actions); }
		
	}// class MessageActionInfo
	
	
	
	
	// non-public c'tor;
	private MLSupportedActions() {}
	
	
	
	/** Returns a container holding information about the UI elements
	  * on a message list associated with a given queue.
	  */
	public static MessageActionInfo determineMActionInfo(QueueID qid)
		throws LocRuntimeException
	{
		// Throws NullPointerException at once for a null qid.
		qid.getClass();
		
		EnumSet<MAction> ma = EnumSet.copyOf(DEFAULT_ACTIONS);
		EnumSet<MLButton> ba = EnumSet.noneOf(MLButton.class);
		
		
		// first, see which type this queue is - type is primary information:
		switch (qid.getType())
		{
			// Type is applied first, because the purpose switch below can remove what it adds,
			// e.g. OPEN on a MAIN queue with purpose PRINT.
			case MAIN:
				ma.add(MAction.OPEN);
				ma.add(MAction.COPY);
				ma.add(MAction.REDIRECT);
				break;
			
			case BACKOUT:
				ma.add(MAction.RETRY_ROUTING);
				break;
			
			case REDIRECT:
				ma.add(MAction.MOVE);
				ma.add(MAction.COPY);
				ma.add(MAction.UNDO_REDIRECT);
				break;
			
			case DRAFT:
				ma.add(MAction.OPEN);
				break;
			
			case TEMPLATE:
				ma.add(MAction.OPEN);
				ba.add(MLButton.CREATE_TEMPLATE);
				break;
			
			default:
				break;
		}// switch type
		
		// now, consider the queue purpose that then modifies this information:
		switch (qid.getPurpose())
		{
			case PRINT:
			case SEARCH:
			case APPLICATION:
				ma.remove(MAction.OPEN);
				break;
			
			// The create-message button is added only for MAIN and DRAFT queues.
			case CREATE:
				if ((qid.getType() == QueueType.MAIN)
				|| (qid.getType() == QueueType.DRAFT))
					{ ba.add(MLButton.CREATE_MESSAGE); }
				break;
			
			case EDIT:
				if (QueueType.DRAFT.equals(qid.getType()))
				{
					ma.add(MAction.COPY);
					ma.add(MAction.REDIRECT);
				}
				break;
			
			default:
				break;
		}// switch purpose
		
		
		
		MessageActionInfo result = new MessageActionInfo();
			// Copied before ma is narrowed, because ma itself becomes the batch set. Example, MAIN
			// queue with no purpose change: messages {VIEW, DELETE, UNLOCK, OPEN, COPY, REDIRECT},
			// batch {DELETE, UNLOCK, COPY, REDIRECT}.
			result.message_actions = EnumSet.copyOf(ma);
			ma.retainAll(BATCH_ACTIONS);
			result.batch_actions = ma;
			result.button_actions = ba;
		
		return (result);
	}// determineMActionInfo
	
	
	
	
	/** Reduces a set of MActions to those still available for locked
	  * messages (VIEW and UNLOCK).
	  */
	public static final void dropLockedActions(EnumSet<MAction> mas)
	{
		// Changes the given set in place; the result is at most {VIEW, UNLOCK}.
		mas.retainAll(NO_LOCK_ACTIONS);
	}
	
	
	
}// class MLSupportedActions
