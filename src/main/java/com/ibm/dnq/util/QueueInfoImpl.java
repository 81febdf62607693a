package com.ibm.dnq.util;

/**
 * straightforward implementation of the QueueInfo interface.
 * 
 *
 */
public class QueueInfoImpl implements QueueInfo
{
	protected int msgCount;
	
	public QueueInfoImpl(final int mc)
	{
		msgCount = mc;
	}
	
	// -- QueueInfo API ------------------------------------------
	
	public final int getMessageCount()
	{
		return msgCount;
	}

	// -- QueueInfo.Factory
	
	public static class Factory implements QueueInfo.Factory<QueueInfo>
	{
		/**
		 * Every call returns a new instance, and nothing is cached or shared.
		 */
		public QueueInfo create(final int mc)
		{
			return new QueueInfoImpl(mc);
		}
	}
	
	// -- Object API ----------------------------------------------------------
	
	@Override
	public final String toString()
	{
		StringBuilder sb = new StringBuilder(80);
		
		String cn = getClass().getName();
		// Uses the runtime class name, so subclasses show their own simple name.
		cn = cn.substring(cn.lastIndexOf('.')+1);
		sb
			.append(cn).append(':')
			.append(msgCount);
		
		// Subclass output follows "Name:count", for example "QueueInfoImpl:4" plus whatever the
		// hook appends.
		toStringHook(sb);
		
		return sb.toString();
	}
	
	/**
	 * hook for subclasses to append their own information to toString().
	 * 
	 * @param tgt StringBuilder to be extended
	 */
	public void toStringHook(StringBuilder tgt)
	{
	}
}
