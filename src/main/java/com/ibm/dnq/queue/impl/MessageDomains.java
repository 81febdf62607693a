package com.ibm.dnq.queue.impl;

/**
 * <p><code>MessageDomains</code> enumerates the known domains of messages that could be managed by the <code>QueueService</code>.</p>
 */
public enum MessageDomains {
	/**
	 * <dfn>DNIFIN</dfn> processes incoming messages for the business areas customers, accounts and transactions
	 */
	DNIFIN,
	/**
	 * <dfn>DNIFUNDS</dfn> processes incoming messages for the business area investor positions
	 */
	DNIFUNDS,
	/**
	 * <dfn>DNIENI</dfn> processes incoming messages for the business area insurance
	 */
	DNIENI,
	/**
	 * Each other domain that is not planned for <code>QueueService</code>.
	 */
	other;
}
