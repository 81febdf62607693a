package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnq.util.Parameters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Parsing and interpreting the parameters in a message list request.
  */
public final class MLParams
{
	/**
	 * Precedence in interpretParams is fixed: an enabled button wins over a batch action, which
	 * wins over a per-message action; if none match, the result is an UNKNOWN event.
	 */
	private static final String	COPYRIGHT				= "";


	/** Type of request prefix for requests associated with a message.
	  */
	public static final String	MSG_ACTION_PREFIX		= "msg.action.";
	
	/** Type of request prefix for batch requests.
	  */
	public static final String	BATCH_ACTION_PREFIX		= "batch.action.";
	
	/** The parameter with this name describes a batch of messages.
	  */
	public static final String	PARAM_BATCH_MESSAGE_IDS	= "batch.ids";
	
	/** The parameter with this name (if present) describes the target message
	  * queue of an action.
	  */
	public static final String PARAM_TARGET_QUEUE = "target";
	
	
	
	/** Describes the type of submit request being interpreted.
	  */
	public enum SubmitType
	{
		UNKNOWN,
		MESSAGE_ACTION,
		BATCH_ACTION,
		BUTTON_ACTION,
	}
	
	
	
	/** Describes an incoming event that results from a user submitting a form.
	  */
	public static final class Event
	{
		/**
		 * Set in every constructor; which of the nullable fields below are filled depends on this
		 * type.
		 */
		private final SubmitType			submit_type;		// always available
		private final Parameters			submit_params;		// always available
		
		
		// additional information for other kinds of SubmitTypes: any of these
		// can be null:
		
		private final MAction				msg_action;
		private final MessageID				msg_id;
		private final List<? extends MessageID>	batch_ids;
		private final QueueID				target_qid;
		private final MLButton				button_action;
		
		
		
		
		/**
		 * All public constructors funnel through here, so each SubmitType always fills the same
		 * fields.
		 */
		protected Event(SubmitType st, Parameters p,
			MAction mact, MessageID mid, List<? extends MessageID> bids,
			QueueID tqid, MLButton butt)
		{
			this.submit_type = st;
			this.submit_params = p;
			this.msg_action = mact;
			this.msg_id = mid;
			this.batch_ids = bids;
			this.target_qid = tqid;
			this.button_action = butt;
		}
		
		/** Returns the SubmitType for this event.
		  */
		public final SubmitType getType()
			{ return (this.submit_type); }
		
		/** Returns the original Parameters for this event.
		  */
		public final Parameters getParams()
			{ return (this.submit_params); }
		
		/** Returns the requested MAction for this event, if available.
		  */
		public final MAction getMAction()
			{ return (this.msg_action); }
		
		/** Returns the requested MessageID for this event, if available.
		  */
		public final MessageID getMessageID()
			{ return (this.msg_id); }
		
		/** Returns the requested MessageIDs for this event's batch action.
		  */
		public final List<? extends MessageID> getBatchIDs()
			{ return (this.batch_ids); }
		
		/** Returns the requested target QueueID for this event, if available.
		  */
		public final QueueID getTargetQueueID()
			{ return (this.target_qid); }
		
		/** Returns the requested MLButton action for this event, if available.
		  */
		public final MLButton getButton()
			{ return (this.button_action); }
		
		
		
		
		// generic, unknown:
		public Event(Parameters p)
			{ this(SubmitType.UNKNOWN,p,null,null,null,null,null); }
		
		// message action:
		public Event(Parameters p, MAction mact, MessageID mid, QueueID tqid)
			{ this(SubmitType.MESSAGE_ACTION,p,mact,mid,null,tqid,null); }
		
		// batch action:
		public Event(Parameters p,
			MAction mact, List<? extends MessageID> bids, QueueID tqid)
			{ this(SubmitType.BATCH_ACTION,p,mact,null,bids,tqid,null); }
		
		// button action:
		public Event(Parameters p, MLButton butt)
			{ this(SubmitType.BUTTON_ACTION,p,null,null,null,null,butt); }
		
		
		
		@Override
		public String toString()
		{
			// Example output: "...MLParams$Event:BATCH_ACTION:<action>(msgids.3.7):<queue>", with
			// each part present only if its field is non-null.
			StringBuilder sb = new StringBuilder(200);
			sb.append(this.getClass().getName()).append(':')
				.append(this.submit_type);
			if (this.msg_action != null)
				{ sb.append(':').append(this.msg_action); }
			if (this.msg_id != null)
				{ sb.append(':').append(this.msg_id.getNumeral()); }
			if (this.batch_ids != null)
			{
				sb.append("(msgids");
				for (MessageID mid : this.batch_ids)
					{ sb.append('.').append(mid.getNumeral()); }
				sb.append(')');
			}
			if (this.target_qid != null)
				{ sb.append(':').append(this.target_qid.toStringID()); }
			if (this.button_action != null)
				{ sb.append(':').append(this.button_action); }
			
			return (sb.toString());
		}
		
		
	}// class Event
	
	
	
	
	/** Writes all parameters and their values into a given StringBuilder.
	  */
	public static final StringBuilder dumpParameters(Parameters params,
		StringBuilder sb)
	{
		// A null builder is replaced, so callers can pass null and use the returned builder.
		if (sb == null)
			{ sb =  new StringBuilder(200); }
		
		// Null params leave the builder unchanged.
		if (params != null)
		{
			sb.append(params.getClass().getName())
				.append('@').append(params.hashCode()).append('\n');
			
			for (Iterator<String> names = params.getNames(); names.hasNext(); )
			{
				String name = names.next();
				sb.append(name).append('=');
				
				String[] values = params.getValues(name);
				// A parameter with no values prints as "name=" followed by a newline.
				if ((values != null) && (values.length > 0))
				{
					if (values.length > 1)
					{
						// Multi-valued parameters print "[" and the value count, then one "
						// =value" line per value.
						sb.append('[').append(values.length).append('\n');
						for (String value : values)
							{ sb.append("\n =").append(value); }
					}
					else
						{ sb.append(values[0]); }
				}
				
				sb.append('\n');
			}
		}
		
		return (sb);
	}// dumpParameters()
	
	
	
	
	/** Given some request parameters, tries to find out what the service has
	  * been asked to do.
	  */
	public static final Event interpretParams(MLState mls, Parameters params)
	{
		// mls must have non-null action info and button and batch sets, and params must be
		// non-null; otherwise this throws NullPointerException.
		Event result = null;
		
		// first test for any enabled action button:
		if ((result == null)
		&& !mls.getActionInfo().getButtonActions().isEmpty())
		{
			// The first enabled button whose key is present as a parameter name wins; the rest are
			// not checked.
			for (MLButton butt :mls.getActionInfo().getButtonActions())
			{
				String name = butt.getKey();
				if (params.containsName(name))
				{
					result = new Event(params,butt);
					break;
				}
			}// for butt
		}// if button
		
		// if there's a target queue specified, it might be applicable:
		QueueID tqid = null;
		// Parsed for every request, but only batch and message events carry it; button events drop
		// it.
		String tqids = params.getValue(PARAM_TARGET_QUEUE);
		if ((tqids != null) && (tqids.length() > 0))
			{ tqid = ModelBuilder.SID.getQueueID(tqids); }
		
		// next, check for a batch action:
		if ((result == null)
		&& !mls.getActionInfo().getBatchActions().isEmpty())
		{
			MAction bact = null;
			for (MAction act : mls.getActionInfo().getBatchActions())
			{
				// The parameter name tested is whatever the action yields for the batch prefix.
				String name = act.action(BATCH_ACTION_PREFIX,null);
				if (params.containsName(name))
					{ bact = act; break; }
			}// for act
			
			if (bact != null)
			{
				// A batch action with nothing selected still yields a BATCH_ACTION event, with an
				// empty list rather than null.
				String[] msgs = params.getValues(PARAM_BATCH_MESSAGE_IDS);
				// no messages selected for the batch:
				if (msgs == null)
					{ msgs = new String[0]; }
				List<MessageID> midlist = new ArrayList<MessageID>(msgs.length);
				for (String mids : msgs)
				{
					try
					{
						// IDs that are not decimal longs are skipped, e.g. {"12","x","7"} gives
						// two MessageIDs.
						long numeral = Long.parseLong(mids);
						MessageID mid = ModelBuilder.SID.getMessageID(numeral);
						midlist.add(mid);
					}
					catch (NumberFormatException nfx) { /* ignore */ }
				}
				
				result = new Event(params,bact,midlist,tqid);
			}
		}// if batch action
		
		// last, search for a message-specific request:
		if (result == null)
		{
			// Stops at the first parameter that decodes to an action and ID, so the order of
			// getNames decides ties.
			for (Iterator<String> iter = params.getNames();
				(result == null) && iter.hasNext(); )
			{
				String param = iter.next();
				
				// strip coordinate suffixes sent along with image buttons:
				if (param.endsWith(".x") || param.endsWith(".y")
				|| param.endsWith(".z"))
					{ param = param.substring(0,param.length()-2); }
				
				// Example: "msg.action.<key>.42.x" loses ".x", then the prefix, leaving
				// "<key>.42".
				if (param.startsWith(MSG_ACTION_PREFIX))
				{
					param = param.substring(MSG_ACTION_PREFIX.length());
					
					// Splits at the first dot, so the action key cannot itself contain a dot;
					// names without a dot are skipped.
					int dot = param.indexOf(".");
					if (dot < 0) continue;	// for param
					
					MAction mact = MAction.forKey(param.substring(0,dot));
					MessageID mid = null;
					if (mact != null)
					{
						try
						{
							long numeral = Long.parseLong(param.substring(dot+1));
							mid = ModelBuilder.SID.getMessageID(numeral);
						}
						catch (NumberFormatException nfx) { /* ignore */ }
					}
					
					// Both parts must decode; otherwise the search goes on with the next
					// parameter.
					if ((mact != null) && (mid != null))
						{ result = new Event(params,mact,mid,tqid); }
				}
			}// for params
		}// if not yet found result
		
		// So this method never returns null.
		if (result == null)
		{
			// we couldn't find out what the user had in mind...
			result = new Event(params);
		}
		
		return (result);
	}// interpretParams()
	
	
	
}// class MLParams
