package com.ibm.dnq.util;

/**
 * interface to be implemented by general queue-name-related information,
 * e.g. the message count of a queue.
 * 
 */
public interface QueueInfo
{
	/**
	 * The count as supplied when the object was created. The shown implementation enforces no
	 * range.
	 */
	public int getMessageCount();


// ========================================================================================
	
	/**
	 * Factory for QueueInfo implementations based on an integer message count.
	 * 
	 * @param <QI> (<em><b>Q</b>ueue<b>I</b>nfo</em>) - type of the 'created' QueueInfo objects. 
	 */
	interface Factory<QI extends QueueInfo>
	{
		/**
		 * @param msgCount the message count
		 * 
		 * @return a new QueueInfo for the given message count
		 */
		public QI create(int msgCount);
		
	}

}
