package com.ibm.dnq.queue;

/**
 * Controls a search for a subset of the messages in a queue.
 */
public interface ListMessagesPageSpec {

	/**
	 * The maximum numbers of messages to search for.
	 *
	 * @return the maximum, or negative to search all messages
	 */
	public int getPageSize();

	/**
	 * The direction in which to continue the scan after finding or failing to
	 * find the last message at the given boundary.
	 */
	public Direction getDirection();

	/**
	 * The boundary from which to scan, or null if none is given.
	 */
	public String getBoundarySpec();

	/**
	 * Whether to start scanning at the message having the boundary value or
	 * with the first message beyond that value.
	 */
	public boolean isInclusive();

	/**
	 * Every page spec carries one of these. ListMessagesPageSpecImpl throws NullPointerException
	 * for null, even when no boundary is given.
	 */
	public enum Direction { FORWARD, BACKWARD };

}
