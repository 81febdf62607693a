/*
 * Lazily resolves a JMS connection factory, four MQ queues and an MQ user name from JNDI,
 * configures the queues, and caches them in one JmsQueueInfo that every session created here
 * shares. createSession and getReplyQueueName both call ensureQueueInfo first, which runs
 * initQueueInfo while nothing is cached and, when COMMAND_DISPATCHER is requested, adds the
 * command dispatcher queue to the cached info. Each session gets its own started Connection from
 * the cached factory. Lookups use the context given to setLookupContext, or a new InitialContext
 * when none was set.
 */
package com.ibm.dnp.jab.was.impl;

import com.ibm.dnp.jab.common.JabMessages;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.mq.jms.MQQueue;

import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * implementation for message access and creation using JMS
 */
public class JmsAdapter
		implements MessagingAdapter {
	private static final String CLS = JmsAdapter.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	// jndi names
	private static final String JNDI_CONN_FACTORY = "java:comp/env/jms/dni/qcfRR";
	private static final String JNDI_DNI_RCP = "java:comp/env/jms/dni/rcpRR";
	private static final String JNDI_DNI_RSP = "java:comp/env/jms/dni/rspRR";
	private static final String JNDI_DNI_R_EVENT = "java:comp/env/jms/dni/reventRR";
	private static final String JNDI_REPLY_TO_Q = "java:comp/env/jms/dni/webresponseRR";
	private static final String JNDI_DNP_CMDDSP = "java:comp/env/jms/dni/cmddspRR";
	/**
	 * Bound as a plain String rather than a queue; a binding of another type fails the cast and is
	 * reported as a lookup failure for this name.
	 */
	private static final String JNDI_MQ_USER = "java:comp/env/mqUser";

	/**
	 * optional features the user can request
	 */
	public enum Features {
		/**
		 * Only membership of this constant is checked, so an EnumSet of some other enum type
		 * requests nothing extra.
		 */
		COMMAND_DISPATCHER,
	}

	/**
	 * the JNDI context
	 */
	protected Context jndi_context;

	/**
	 * keeps all JMS Objects required
	 */
	protected JmsQueueInfo queue_info;

	/**
	 * Only affects lookups not yet made: once queue_info is cached, a new context is used only for
	 * a later command dispatcher lookup.
	 */
	public synchronized void setLookupContext(Context context) {
		jndi_context = context;
	}

	/**
	 * lazily initialize the QueueInfo
	 *
	 * @throws LocException
	 */
	protected synchronized void initQueueInfo()
			throws LocException {
		// first get from JNDI
		JmsQueueInfo tmp_queue_info;
		// Set before each lookup so the catch block can name the binding that failed; it stays
		// null only if creating the InitialContext itself throws.
		String failed_name = null;
		try {
			Context lookup_context;
			if (jndi_context != null) {
				lookup_context = jndi_context;
			}
			else {
				lookup_context = new InitialContext();
			}

			failed_name = JNDI_CONN_FACTORY;
			ConnectionFactory conn_factory = (ConnectionFactory) lookup_context.lookup(failed_name);

			failed_name = JNDI_DNI_R_EVENT;
			MQQueue revent_queue = (MQQueue) lookup_context.lookup(failed_name);

			failed_name = JNDI_DNI_RCP;
			MQQueue rcp_queue = (MQQueue) lookup_context.lookup(failed_name);

			failed_name = JNDI_DNI_RSP;
			MQQueue rsp_queue = (MQQueue) lookup_context.lookup(failed_name);

			failed_name = JNDI_REPLY_TO_Q;
			MQQueue replyto_queue = (MQQueue) lookup_context.lookup(failed_name);

			failed_name = JNDI_MQ_USER;
			String mq_user = (String) lookup_context.lookup(failed_name);

			// A null from any lookup makes this constructor throw, and the catch below then
			// reports it under the MQ user binding, the last value of failed_name.
			tmp_queue_info = new JmsQueueInfo(conn_factory, revent_queue, rcp_queue, rsp_queue, replyto_queue, mq_user);
		}
		catch (Exception ex) {
			LocException lex;
			if (failed_name == null)
				lex = new LocException(JabMessages.JNDI_INIT_FAILED_0, ex);
			else
				lex = new LocException(JabMessages.JNDI_LOOKUP_FAILED_1, new Object[]{failed_name}, ex);
			LogUtil.log(LOGGER, CLS, "initQueueInfo", lex);
			throw lex;
		}

		// initialize non-ObjectFactory stuff & validate Queues
		try {
			// The three outbound queues get identical settings, while the reply queue below is set
			// up for reading; a JMSException from any setter aborts initialization.
			MQQueue newq = tmp_queue_info.getRemoteEventQueue();
			newq.setTargetClient(1);
			newq.setBooleanProperty("mdWriteEnabled", true);
			newq.setIntProperty("mdMessageContext", 1);

			newq = tmp_queue_info.getRCPQueue();
			newq.setTargetClient(1);
			newq.setBooleanProperty("mdWriteEnabled", true);
			newq.setIntProperty("mdMessageContext", 1);

			newq = tmp_queue_info.getRSPQueue();
			newq.setTargetClient(1);
			newq.setBooleanProperty("mdWriteEnabled", true);
			newq.setIntProperty("mdMessageContext", 1);

			newq = tmp_queue_info.getReplyQueue();
			newq.setBooleanProperty("mdReadEnabled", true);
			newq.setMessageBodyStyle(1);
		}
		catch (JMSException jmsx) {
			// queue_info is only assigned after this block succeeds, so any failure leaves it null
			// and the next ensureQueueInfo call retries the whole initialization.
			LocException lex = new LocException(JabMessages.JMS_EXCEPTION_0, jmsx);
			LogUtil.log(LOGGER, CLS, "initQueueInfo", lex);
			throw lex;
		}

		// passed validation => set
		queue_info = tmp_queue_info;

		if (LOGGER.isLoggable(Level.CONFIG))
			LOGGER.logp(Level.CONFIG, CLS, "initQueueInfo", String.valueOf(tmp_queue_info));
	}

	/**
	 * ensure the task specific QueueInfo elements
	 *
	 * @throws LocException
	 */
	protected final synchronized void ensureQueueInfo(EnumSet<?> features)
			throws LocException {
		if (queue_info == null)
			initQueueInfo();

		// The dispatcher queue is stored on the shared queue_info, so after one successful lookup
		// later requests find it non-null and skip this block.
		if ((features != null) && features.contains(Features.COMMAND_DISPATCHER) &&
				(queue_info.getCmdDspQueue() == null)) {
			try {
				Context lookup_context;
				if (jndi_context != null) {
					lookup_context = jndi_context;
				}
				else {
					lookup_context = new InitialContext();
				}

				MQQueue out_queue = (MQQueue) lookup_context.lookup(JNDI_DNP_CMDDSP);

				out_queue.setTargetClient(1);
				out_queue.setBooleanProperty("mdWriteEnabled", true);
				out_queue.setIntProperty("mdMessageContext", 1);

				queue_info.setCmdDspQueue(out_queue);
			}
			catch (Exception ex) {
				// Any failure here, including a failed InitialContext or a wrong binding type, is
				// reported as a lookup failure for the dispatcher name, and the queue stays unset.
				LocException lex = new LocException(JabMessages.JNDI_LOOKUP_FAILED_1, new Object[]{JNDI_DNP_CMDDSP}, ex);
				LogUtil.log(LOGGER, CLS, "initQueueInfo", lex);
				throw lex;
			}
		}
	}

	public MessagingSession createSession()
			throws LocException {
		// An empty set requests no optional features, so only the base queues are ensured.
		return createSession(EnumSet.noneOf(Features.class));
	}

	public MessagingSession createSession(EnumSet<?> features)
			throws LocException {
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLS, "createSession", features);

		ensureQueueInfo(features); // ensure initialization
		Connection conn = null;
		JmsSession rslt = null;
		try {
			conn = queue_info.getConnectionFactory().createConnection();
			conn.start();
			rslt = new JmsSession(queue_info, conn);
		}
		catch (JMSException jmsx) {
			LocException lex = new LocException(JabMessages.JMS_EXCEPTION_0, jmsx);
			LogUtil.log(LOGGER, CLS, "createSession", lex);
			throw lex;
		}
		finally {
			// rslt is still null when start or the JmsSession constructor fails, so the connection
			// opened above is closed here; close errors are only logged so the original exception
			// still propagates.
			if ((rslt == null) && (conn != null)) {
				try {
					conn.close();
				}
				catch (Exception ex) {
					LOGGER.logp(Level.CONFIG, CLS, "createSession", "exception while closing connection", ex);
				}
			}
		}
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.exiting(CLS, "createSession", rslt);
		return rslt;
	}

	public String getReplyQueueName()
			throws LocException {
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLS, "getReplyQueueName");
		ensureQueueInfo(EnumSet.noneOf(Features.class)); // ensure initialization

		String qname = queue_info.getReplyQueue().getQueueName();
		int max_idx = qname.indexOf('?');
		if (max_idx < 0)
			max_idx = qname.length();
		int min_idx = qname.lastIndexOf('/', max_idx);
		String rslt = qname.substring(min_idx + 1, max_idx);

		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.exiting(CLS, "getReplyQueueName", rslt);
		return rslt;
	}
}
