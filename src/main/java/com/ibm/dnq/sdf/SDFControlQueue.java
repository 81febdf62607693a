package com.ibm.dnq.sdf;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.constants.MQConstants;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class has responsilities for the maintenance of the state 
 * information, which is persisted to a control queue.
 */
public class SDFControlQueue extends SDFQueue {
	
	
	private static final String CLS = SDFControlQueue.class.getName();
	/** The local logger */ 
	private static final Logger LOGGER = Logger.getLogger(CLS);
	/** Naming constant */
	private static final String FCT_CTRLQ = "ctrlq";
	
	
	/**
	 * Holds the state that every put and get of this class serialises; its message id is set on
	 * each MQMessage.
	 */
	private ControlMsg cntrlMsg;
	private static final String STR_LENGTH_ZERO = "RLEN=0";


	/**
	 * Constructor 
	 * @param tid
	 */
	public SDFControlQueue(SDFTaskID tid) {
		cntrlMsg = new ControlMsg(tid);
	}

	
	/**
	 * Open the control queue and connect the type, name, path and queue name
	 * @param qmgr
	 * @param topicString
	 * @param name
	 * @param path
	 * @param qname - fully qualified name
	 * @param type - Input or output
	 * @throws SDFQueueException
	 */
	public void open(QueueManager qmgr, String topicString, String name, String path, String qname, byte type) throws SDFQueueException {
		
		TraceHelper.traceEntry(LOGGER, CLS);
		setQueueManager(qmgr);
		cntrlMsg.setType(type);
		cntrlMsg.setName(name);
		cntrlMsg.setQueueName(qname);
		cntrlMsg.setPath(path);
		cntrlMsg.setStatus(0);
		
		// One handle browses, gets and puts the control message. Exclusive input means no other
		// handle can open the queue for input while this one is open.
		int accessType = MQConstants.MQOO_INPUT_EXCLUSIVE + MQConstants.MQOO_BROWSE + MQConstants.MQOO_OUTPUT; 
		try {
			open(topicString, accessType);
		} catch (SDFQueueException sde) {
			LOGGER.log(Level.SEVERE, qname, sde);
			// The failure is logged as severe even when it is then ignored. Only
			// MQRC_NO_MSG_AVAILABLE lets open return normally.
			if (sde.getReason() != MQConstants.MQRC_NO_MSG_AVAILABLE)
				throw sde;		
		}
	}

	
	/**
	 * Close the control queue
	 * @throws MQException
	 */
	public void close() throws MQException {
		
		TraceHelper.traceEntry(LOGGER, CLS);
		closeQueue();
	}
	
	
	/**
	 * Browse the control queue and process the control message
	 * @return controlMsg, or null if no message is available
	 * @throws SDFQueueException
	 */
	public ControlMsg browse() throws SDFQueueException {
	
		TraceHelper.traceEntry(LOGGER, CLS);
		MQMessage mqMsg = new MQMessage();

		// Set the quasi default values
		mqMsg.format = MQConstants.MQFMT_NONE;
		mqMsg.persistence = MQConstants.MQPER_PERSISTENT;
		mqMsg.priority = 9;
		mqMsg.messageId = cntrlMsg.getMessageID();
		mqMsg.characterSet = 1208;
		
		try {
			int browseOpts = MQConstants.MQGMO_BROWSE_FIRST;
			get(mqMsg, browseOpts);
			// A zero-length message is handled as if no message were available, so browse returns
			// null.
			if (mqMsg.getTotalMessageLength() == 0) {
				LOGGER.log(Level.WARNING, STR_LENGTH_ZERO);
				throw new MQException(MQConstants.MQCC_FAILED,
									   MQConstants.MQRC_NO_MSG_AVAILABLE,
									   1);
			} 
			cntrlMsg.read(mqMsg);
			if (LOGGER.isLoggable(Level.FINEST)) 
				LOGGER.log(Level.FINEST, cntrlMsg.toString());
		} catch (MQException me) {
			if (me.reasonCode != MQConstants.MQRC_NO_MSG_AVAILABLE )
				throw wrapException(FCT_CTRLQ, me, me.reasonCode, getQueueName());
			else
				return null;
		} catch (IOException e) {
			String msgKey = Util.getHex(cntrlMsg.getMessageID(),48);
			LOGGER.log(Level.SEVERE, msgKey);
			throw wrapException(FCT_CTRLQ, e, MQConstants.MQRC_UNEXPECTED_ERROR, getQueueName());
		}
		TraceHelper.traceExit(LOGGER, CLS);
		return cntrlMsg;
	}
	
	
	/**
	 * Read the control queue
	 * @return cntrlMsg
	 * @throws SDFQueueException
	 */
	public ControlMsg read() throws SDFQueueException {
	
		TraceHelper.traceEntry(LOGGER, CLS);
		MQMessage mqMsg = new MQMessage();

		// Set the quasi default values
		mqMsg.format = MQConstants.MQFMT_NONE;
		mqMsg.persistence = MQConstants.MQPER_PERSISTENT;
		mqMsg.priority = 9;
		mqMsg.messageId = cntrlMsg.getMessageID();
		mqMsg.characterSet = 1208;
		
		try {
			get(mqMsg);
			// As in browse, an empty message counts as no message. read never returns null here:
			// it returns the current cntrlMsg without reading into it.
			if (mqMsg.getTotalMessageLength() == 0) {
				throw new MQException(MQConstants.MQCC_FAILED,
									   MQConstants.MQRC_NO_MSG_AVAILABLE,
									   1);
			} 
			cntrlMsg.read(mqMsg);
		} catch (MQException me) {
			// Only MQRC_NO_MSG_AVAILABLE is swallowed; every other reason is wrapped and thrown.
			if (me.reasonCode != MQConstants.MQRC_NO_MSG_AVAILABLE )
				throw wrapException(FCT_CTRLQ, me, me.reasonCode, getQueueName());
		} catch (IOException e) {
			String msgKey = Util.getHex(cntrlMsg.getMessageID());
			LOGGER.log(Level.SEVERE, msgKey);
			throw wrapException(FCT_CTRLQ, e, MQConstants.MQRC_UNEXPECTED_ERROR, getQueueName());
		}
		TraceHelper.traceExit(LOGGER, CLS);
		return cntrlMsg;
	}


	/**
	 * write the control queue
	 * @param msg
	 * @throws SDFQueueException
	 */
	public void write(ControlMsg msg) throws SDFQueueException {

		TraceHelper.traceEntry(LOGGER, CLS);
		// Nothing is put once every message is committed. The bytes put come from this object's
		// cntrlMsg; msg only decides whether a put happens.
		if (msg.getCountCommitted() != msg.getTotal()) {
				
			MQMessage mqMsg = new MQMessage();
			// Set the quasi default values
			mqMsg.format = MQConstants.MQFMT_NONE;
			mqMsg.persistence = MQConstants.MQPER_PERSISTENT;
			mqMsg.priority = 9;
			mqMsg.messageId = cntrlMsg.getMessageID();
			mqMsg.characterSet = 1208;
			try {
				cntrlMsg.write(mqMsg);
				put(mqMsg);
			} catch (MQException me) {
				throw wrapException(FCT_CTRLQ, me, me.reasonCode, getQueueName());
			} catch (IOException e) {
				throw wrapException(FCT_CTRLQ, e, MQConstants.MQRC_UNEXPECTED_ERROR, getQueueName());
			}
		}
			
		TraceHelper.traceExit(LOGGER, CLS);
	}
	
	
	/**
	 * Update the control queue: put, commit and get the control message
	 * @param msg
	 * @throws SDFQueueException
	 */
	public void update(ControlMsg msg) throws SDFQueueException {

		TraceHelper.traceEntry(LOGGER, CLS);
		MQMessage mqMsg = new MQMessage();

		// Set the quasi default values
		mqMsg.format = MQConstants.MQFMT_NONE;
		mqMsg.persistence = MQConstants.MQPER_PERSISTENT;
		mqMsg.priority = 9;
		mqMsg.messageId = cntrlMsg.getMessageID();
		mqMsg.characterSet = 1208;
		
		try {
			cntrlMsg.write(mqMsg);
			put(mqMsg);
			// The new state is committed before the get. Once the commit succeeds, the new control
			// message is on the queue even if the get then fails.
			commit();
			get(mqMsg);
		} catch (MQException me)	{
			throw wrapException(FCT_CTRLQ, me, me.reasonCode, getQueueName());
		} catch (IOException e) {
			throw wrapException(FCT_CTRLQ, e, MQConstants.MQRC_UNEXPECTED_ERROR, getQueueName());
		}
		TraceHelper.traceExit(LOGGER, CLS);
	}



	/**
	 * @param tid
	 * @param qmgr
	 * @param topicString
	 * @param name
	 * @param path
	 * @param qname
	 * @param type
	 */
	public void reset(SDFTaskID tid, QueueManager qmgr, String topicString, String name, String path, String qname, byte type) {
		// Same settings as open, but the queue is not opened again and the state held so far is
		// replaced by a fresh ControlMsg.
		cntrlMsg = new ControlMsg(tid);
		setQueueManager(qmgr);
		cntrlMsg.setType(type);
		cntrlMsg.setName(name);
		cntrlMsg.setQueueName(qname);
		cntrlMsg.setPath(path);
		cntrlMsg.setStatus(0);
	}
}
