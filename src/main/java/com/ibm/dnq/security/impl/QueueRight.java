package com.ibm.dnq.security.impl;

/**
 * Capability types for queue and local address CT types attributes.
 */
public enum QueueRight
{
	/** Right to use a queue. */
	USE,
	/** Right to administer templates of a queue. */
	TEMPLATEADMIN,
	/** Right to change the local address of a queue. */
	CHANGELOCALADDR
}
