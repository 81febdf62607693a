/*
 * Bundles the connection factory, the remote event, RCP, RSP and reply queues, the optional
 * command dispatcher queue and the MQ user name that JmsAdapter resolves from JNDI and shares with
 * every session it creates. All values except the dispatcher queue are fixed at construction and
 * must be non-null; the dispatcher queue starts null and is filled in later through
 * setCmdDspQueue.
 */
package com.ibm.dnp.jab.was.impl;

import com.ibm.mq.jms.MQQueue;

import javax.jms.ConnectionFactory;

/**
 * holds JMS information (connection, queues, etc...)
 */
public class JmsQueueInfo {
	private static final String COPYRIGHT =
			"\n Licensed materials - Property of Acme Ltd.\n\n" +
					" 5655-FIN\n 5724-D96\n\n" +
					" (C) Copyright Acme Ltd. 2002, 2011  All Rights Reserved.\n\n" +
					" US Government Users Restricted Rights - Use, duplication\n or disclosure restricted" +
					" by GSA ADP Schedule Contract\n with Acme Ltd.\n";

	/**
	 * connection factory for JMS access
	 */
	protected final ConnectionFactory conn_factory;

	/**
	 * "remote event" output queue
	 */
	protected final MQQueue revent_queue;

	/**
	 * RCP queue
	 */
	protected final MQQueue rcp_queue;

	/**
	 * RSP queue
	 */
	protected final MQQueue rsp_queue;

	/**
	 * replyto queue for outbound messages
	 */
	protected final MQQueue reply_queue;

	/**
	 * command dispatcher queue
	 */
	protected MQQueue cmddsp_queue;

	/**
	 * shared MQ User
	 */
	protected final String mq_user;

	/**
	 * all arguments must be non-null
	 */
	public JmsQueueInfo(ConnectionFactory conn_factory, MQQueue revent_queue, MQQueue rcp_queue, MQQueue rsp_queue,
			MQQueue reply_queue, String mq_user) {
		// Checks run in parameter order, so the exception names the first null argument, and
		// nothing is assigned if any check fails.
		if (conn_factory == null)
			throw new IllegalArgumentException("ConnectionFactory is null");
		if (revent_queue == null)
			throw new IllegalArgumentException("remote event queue is null");
		if (rcp_queue == null)
			throw new IllegalArgumentException("RCP queue is null");
		if (rsp_queue == null)
			throw new IllegalArgumentException("RSP queue is null");
		if (reply_queue == null)
			throw new IllegalArgumentException("reply queue is null");
		if (mq_user == null)
			throw new IllegalArgumentException("MQ user is null");
		this.conn_factory = conn_factory;
		this.revent_queue = revent_queue;
		this.rcp_queue = rcp_queue;
		this.rsp_queue = rsp_queue;
		this.reply_queue = reply_queue;
		// Starts unset; JmsAdapter adds it only when a caller requests the command dispatcher
		// feature, so readers must allow for null.
		this.cmddsp_queue = null;
		this.mq_user = mq_user;
	}

	public final ConnectionFactory getConnectionFactory() {
		return conn_factory;
	}

	public final MQQueue getRemoteEventQueue() {
		return revent_queue;
	}

	public final MQQueue getRCPQueue() {
		return rcp_queue;
	}

	public final MQQueue getRSPQueue() {
		return rsp_queue;
	}

	public final MQQueue getReplyQueue() {
		return reply_queue;
	}

	/**
	 * The only mutable field; JmsAdapter calls this from within its own synchronized method, and
	 * passing null clears the queue again.
	 */
	public void setCmdDspQueue(MQQueue cmdq) {
		this.cmddsp_queue = cmdq;
	}

	public final MQQueue getCmdDspQueue() {
		return cmddsp_queue;
	}

	public final String getMQUser() {
		return mq_user;
	}

	@Override
	public String toString() {
		// The dispatcher queue is the only value that may be null, so it alone is guarded and
		// printed as <null>; the other queues are dereferenced directly, relying on the
		// constructor checks.
		StringBuilder rslt = new StringBuilder(500);
		rslt.append(super.toString())
				.append(':').append(conn_factory)
				.append("::revq=").append(revent_queue.getQueueName())
				.append(",rcpq=").append(rcp_queue.getQueueName())
				.append(",rspq=").append(rsp_queue.getQueueName())
				.append(",replyq=").append(reply_queue.getQueueName())
				.append(",cmddspq=").append((cmddsp_queue != null) ? cmddsp_queue.getQueueName() : "<null>")
				.append(",user=").append(mq_user);
		return rslt.toString();
	}
}
