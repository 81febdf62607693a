package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.util.web.UrlGenerator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Generator and interpreter for the built-in "action" URLs of a QueueLister.
  *<P>
  * Note that this class does not provide any security features.
  * Any permission-related checks must be performed afterwards.
  */
public final class QLAction
{
	private static final String		COPYRIGHT	= "";
	
	
	// the QueueLister state this QLAction belongs to:
	private final QLState			ql_state;
	
	
	private final UrlGenerator		url_generator;
	
	
	
	/** All recognized actions that a QueueLister can provide.
	  * This always maps to a corresponding URL as created by the QLAction.
	  */
	public enum ActionType
	{
		/**
		 * Path elements must stay unique, since the lookup map keeps only the last constant per
		 * element.
		 */
		SELECT_ORG_UNIT			("o"),
		CHANGE_ORG_UNIT			("c"),
		SELECT_QUEUE			("q"),
		REFRESH_QUEUE			("r")
		;
		
		private static final String		COPYRIGHT	= "";
		
		
		private static final Map<String,ActionType>		pe_to_action;
		
		private final String			path_element;
		
		
		/**
		 * Built in a static block because enum constants cannot reach a static map from their
		 * constructors.
		 */
		static
		{
			Map<String,ActionType> pe2a = new HashMap<String,ActionType>();
			for (ActionType at : ActionType.values())
				{ pe2a.put(at.getPathElement(), at); }
			pe_to_action = Collections.unmodifiableMap(pe2a);
		}
		
		
		private ActionType(String pe)
			{ this.path_element = pe; }
		
		
		/** Returns the unique path element naming the action.
		  */
		public final String getPathElement()
			{ return (this.path_element); }
		
		
		/** Returns the ActionType corresponding to a given path element.
		  * @see	#getPathElement()
		  */
		public static final ActionType forPathElement(String pe)
		{
			// Returns null for an unknown or null element.
			return (pe_to_action.get(pe));
		}
		
		
	}// enum ActionType
	
	
	
	/** Container class storing any arguments so the QueueLister can then
	  * process either event.
	  * Not all of these properties are available in all Events:
	  *<LI>
	  * On OU select events, the InstanceID and OrgUnitID are available.
	  *</LI>
	  *<LI>
	  * On queue select and refresh events, the InstanceID, OrgUnitID and
	  * QueueID are available.
	  *</LI>
	  */
	public static final class Event
	{
		/**
		 * Which fields are non-null depends on the type; see the class comment. CHANGE_ORG_UNIT
		 * events carry none.
		 */
		private final ActionType		action_type;
		private final InstanceID		instance_id;
		private final OrgUnitID			orgunit_id;
		private final QueueID			queue_id;
		
		
		// the default c'tor:
		protected Event(ActionType at, InstanceID inid, OrgUnitID ouid,
			QueueID qid)
		{
			this.action_type = at;
			this.instance_id = inid;
			this.orgunit_id = ouid;
			this.queue_id = qid;
		}
		
		
		/** Returns the ActionType provided in this event.
		  */
		public final ActionType getType()
			{ return (this.action_type); }
		
		/** Returns the selected InstanceID provided in this event (if any).
		  */
		public final InstanceID getInstanceID()
			{ return (this.instance_id); }
		
		/** Returns the selected OrgUnitID provided in this event (if any).
		  */
		public final OrgUnitID getOrgUnitID()
			{ return (this.orgunit_id); }
		
		/** Returns the selected QueueID provided in this event (if any).
		  */
		public final QueueID getQueueID()
			{ return (this.queue_id); }
		
		
		
		@Override
		public final String toString()
		{
			StringBuilder sb = new StringBuilder(120);
			// Example: "QLAction.Event:SELECT_QUEUE/<instance>/<ou>/<queue>"; missing parts leave
			// an empty segment between the slashes.
			sb.append("QLAction.Event:").append(this.action_type).append('/');
			if (this.instance_id != null)
				{ sb.append(this.instance_id.getName()); }
			sb.append('/');
			if (this.orgunit_id != null)
				{ sb.append(this.orgunit_id.getName()); }
			sb.append('/');
			if (this.queue_id != null)
				{ sb.append(this.queue_id.toStringID()); }
			
			return (sb.toString());
		}
		
		
	}// class Event
	
	
	
	
	/** Public c'tor.
	  */
	public QLAction(QLState qls, UrlGenerator urlgen)
	{
		// Throws NullPointerException at once for null arguments.
		qls.getClass();
		urlgen.getClass();
		
		this.ql_state = qls;
		this.url_generator = urlgen;
	}
	
	
	
	
	/** Returns a link to change the currently selected instance and org unit.
	  */
	public final String getLinkSelectOU(OrgUnitMO ou)
	{
		ou.getClass();
		
		// Field order is action, instance, org unit; parseAction reads the fields in the same
		// order.
		return (this.url_generator.generateUrl(new String[] {
			ActionType.SELECT_ORG_UNIT.getPathElement(),
			ou.getInstanceID().getName(),
			ou.getID().getName()
		}));
	}// getLinkSelectOU()
	
	/** Returns a link to change the currently selected instance and org unit.
	  * This is a static facade to allow for method invocation
	  * inside JSP pages.
	  */
	public static final String getLinkSelectOU(QLAction qla, OrgUnitMO ou)
	{
		return (qla.getLinkSelectOU(ou));
	}
	
	
	/** Returns a link to change the currently selected instance and org unit.
	  * This avoids providing a previously selected instance/org unit.
	  */
	public final String getLinkChangeOU()
	{
		return (this.url_generator.generateUrl(new String[] {
			ActionType.CHANGE_ORG_UNIT.getPathElement()
		}));
	}// getLinkChangeOU()
	
	/** Returns a link to change the currently selected instance and org unit.
	  * This avoids providing a previously selected instance/org unit.
	  * This is a static facade to allow for method invocation
	  * inside JSP pages.
	  */
	public static final String getLinkChangeOU(QLAction qla)
	{
		return (qla.getLinkChangeOU());
	}
	
	
	
	/** Returns a link to change the currently selected queue.
	  * The link includes the queue's instance and org unit.
	  */
	public final String getLinkSelectQueue(QueueMO que)
	{
		que.getClass();
		
		// Adds the queue ID as a fourth field, which parseAction needs for SELECT_QUEUE and
		// REFRESH_QUEUE.
		return (this.url_generator.generateUrl(new String[] {
			ActionType.SELECT_QUEUE.getPathElement(),
			que.getInstanceID().getName(),
			que.getOrgUnitID().getName(),
			que.getID().toStringID()
		}));
	}// getLinkSelectQueue()
	
	/** Returns a link to change the currently selected queue.
	  * This is a static facade to allow for method invocation
	  * inside JSP pages.
	  */
	public static final String getLinkSelectQueue(QLAction qla, QueueMO que)
	{
		return (qla.getLinkSelectQueue(que));
	}
	
	
	/** Returns a link to refresh the contents of a queue.
	  * The link includes the queue's instance and org unit.
	  */
	public final String getLinkRefreshQueue(QueueMO que)
	{
		que.getClass();
		
		return (this.url_generator.generateUrl(new String[] {
			ActionType.REFRESH_QUEUE.getPathElement(),
			que.getInstanceID().getName(),
			que.getOrgUnitID().getName(),
			que.getID().toStringID()
		}));
	}// getLinkRefreshQueue()
	
	/** Returns a link to refresh the contents of a queue.
	  * This is a static facade to allow for method invocation
	  * inside JSP pages.
	  */
	public static final String getLinkRefreshQueue(QLAction qla, QueueMO que)
	{
		return (qla.getLinkRefreshQueue(que));
	}
	
	
	
	/** Parses a request path and returns an Event to process
	  * or null if the path did not contain any valid action.
	  * @param path	the request path.
	  */
	public static final Event parseAction(String path)
	{
		// The first character is dropped unchecked as the leading separator. Example: "/q/I/O/Q"
		// gives fields {"q","I","O","Q"}.
		if ((path == null ) || (path.length() < 2)) return (null);
		
		// split up into individual fields for the following analysis:
		String[] fields = path.substring(1).split("/");
		// split drops trailing empty strings, so a path such as "//" yields no fields at all.
		if (fields.length < 1) return (null);
		
		
		// check the action keyword:
		ActionType at = ActionType.forPathElement(fields[0]);
		if (at == null) return (null);
		
		
		Event result = null;
		switch (at)
		{
			case SELECT_ORG_UNIT:
				// Too few fields gives null; fields beyond those needed are ignored.
				if (fields.length > 2)
				{
					InstanceID inid = ModelBuilder.SID.getInstanceID(fields[1]);
					OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(fields[2]);
					result = new Event(at,inid,ouid,null);
				}
				break;
			
			case CHANGE_ORG_UNIT:
				// Needs no further fields; any that are present are ignored.
				result = new Event( at, null, null, null );
				break;
			
			case SELECT_QUEUE:
			case REFRESH_QUEUE:
				if (fields.length > 3)
				{
					InstanceID inid = ModelBuilder.SID.getInstanceID(fields[1]);
					OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(fields[2]);
					QueueID qid = ModelBuilder.SID.getQueueID(fields[3]);
					result = new Event(at,inid,ouid,qid);
				}
				break;
			
			default:
				break;
		}// switch action type
		
		
		
		return (result);
	}// parseAction()
	
	
	
}// class QLAction
