package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueModelObject;
import com.ibm.dnp.util.model.QueueType;

import java.io.Serializable;

/** Container type for queue information: the queue depth and its
  * display name.
  */
public final class QInfo extends QueueModelObject implements Serializable
{
	private static final String		COPYRIGHT	= "";
	
	
	private final int		queue_depth;
	private final String	display_name;
	
	
	
	public QInfo(OrgUnitMO oumo, QueueID queid, int depth, String dispname)
	{
		super(oumo,queid);
		this.queue_depth = depth;
		// A null display name falls back to the queue name, so queid must be non-null.
		this.display_name = (dispname != null)? dispname : queid.getName();
	}
	
	
	/** The current depth (number of pending messages) for this queue.
	  */
	public final int getDepth()
		{ return (this.queue_depth); }
	
	
	/** The display name of this queue.
	  * If no special display name was given, the queue name returned by
	  * QueueID.getName() will be returned.
	  */
	public final String getDisplayName()
		{ return (this.display_name); }
	
	
	
	/** Utility comparator for sorting sets of QInfo instances.
	  * The sort order is always by queue name, then by queue type.
	  */
	public static final class Comparator implements java.util.Comparator<QInfo>
	{
		private static final String		COPYRIGHT	= "";
		
		
		@Override
		public final int compare(QInfo q1, QInfo q2)
			throws ClassCastException
		{
			// Also covers q1 and q2 both null; a single null queue or null ID throws
			// NullPointerException.
			if (q1 == q2) return (0);
			
			String n1 = q1.getID().getName();
			String n2 = q2.getID().getName();
			int cmp = 0;
			// Same reference, including both null, compares equal; a null name sorts before any
			// name.
			if (n1 == n2)
				{ cmp = 0; }
			else if (n1 == null) { cmp = -1; }
			else if (n2 == null) { cmp = +1; }
			else
				{ cmp = n1.compareTo(n2); }
			
			
			if (cmp == 0)
			{
				QueueType t1 = q1.getID().getType();
				QueueType t2 = q2.getID().getType();
				
				if (t1 != t2)
				{
					// Unlike names, a null type sorts after any type.
					if (t1 == null) { cmp = +1; }
					else if (t2 == null) { cmp = -1; }
					else
						{ cmp = t1.compareTo(t2); }
				}
			}
			
			return (cmp);
		}// compare()
		
		
		
		@Override
		public final boolean equals(Object o)
		{
			// The comparator has no state, so any two instances are equal.
			return ((o != null) && (this.getClass().equals(o.getClass())));
		}
		
		
		
	}// class Comparator
	
	
	
}// class QInfo
