package com.ibm.dnq.util;

import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueType;

import java.util.EnumMap;

/**
 * Maps each QueueType to its per-type info within one queue family, identified by the family's
 * main queue.
 */
public class QueueFamilyInfo<QI extends QueueInfo> extends EnumMap<QueueType, QI>
{
	// use mainQID to create other QueueIDs that belong to the same queue family if necessary
	protected final QueueID mainQID;
	protected final String displayName;
	
	/**
	 * Not derived from the map entries. It starts at 0 and changes only through setMessageCount().
	 */
	protected int msgCount;
	
	/**
	 * displayName may be null and then defaults to mainQID.getName().
	 * if mainQID is of another QueueType, simply reconstruct its main queueID for internal use.
	 */
	public QueueFamilyInfo(QueueID qid, String name)
	{
		super(QueueType.class);
		
		// A null id fails immediately rather than on the first use of mainQID.
		if (qid == null) throw new NullPointerException("QueueID");
		
		if (qid.getType() != QueueType.MAIN)
		{
			// A non-main id is replaced by the main-queue id built from it, so every family member
			// resolves to the same family id.
			qid = ModelBuilder.ID.getQueueIDMain(qid);
		}
		
		if (name == null)
		{
			name = qid.getName();
		}
		
		this.mainQID = qid;
		this.displayName = name;
	}
	
	public final QueueID getQueueID()
	{
		return mainQID;
	}
	
	public final String getDisplayName()
	{
		return displayName;
	}
	
	public final int getMessageCount()
	{
		return msgCount;
	}
	
	public final void setMessageCount(final int count)
	{
		this.msgCount = count;
	}
	
	/**
	 * returns the QueueID of the given QueueType within this queue family.
	 * The provided qtype CANNOT be null.
	 */
	public final QueueID getQueueID(final QueueType qt)
	{
		if (qt == null) throw new NullPointerException("QueueType");
		
		QueueID qid = mainQID;
		// The stored id is returned itself when its type matches. Otherwise a new id is built with
		// the same name and purpose.
		if (qid.getType() != qt)
		{
			qid = ModelBuilder.ID.getQueueID(qid.getName(), qt, qid.getPurpose());
		}
		
		return qid;
	}

	// -- Object API
	
	@Override
	public final String toString()
	{
		StringBuilder sb = new StringBuilder(120);
		String cn = getClass().getName();
		// lastIndexOf returns -1 for an unpackaged class, and adding 1 keeps the whole name.
		cn = cn.substring(cn.lastIndexOf('.')+1);
		sb
			.append(cn).append(':')
			.append(mainQID.toStringID())
			.append(",count=").append(msgCount)
			.append(':').append(super.toString())
			;
		return sb.toString();
	}
}
