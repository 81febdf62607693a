package com.ibm.dnq.sdf;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.constants.CMQC;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Wrapper class for a queue. It is intended as a framework to easy extension to JMS queue names. It will be used
 * internally to extract messages from the queue or import them from a file.
 * </p>
 * 
 */
public class SDFQueue {
	private static final String CLS = SDFQueue.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	/**
	 * Queue object 
	 */
	private MQQueue mqQueue = null;
	
	/**
	 * Queue Manager for connection
	 */
	private QueueManager qm = null;
	
	/**
	 * Put Options
	 */
	private MQPutMessageOptions mqputMsgOptions = new MQPutMessageOptions();
	
	/**
	 * Message Gets Options
	 */
	private MQGetMessageOptions mqgetMsgOptions = new MQGetMessageOptions();

	/**
	 * number of uncommitted messages
	 */
	private long lCommitCounter = 0;
	
	/**
	 * number of uncommitted messages that must exist
	 * before a commit can occur
	 */
	private long lCommitUnitSize = 0;
	
	/**
	 * configured queue name
	 */
	private String strQueueName;
	
	/**
	 * MSGID to be used for this process
	 */
	private byte[] msgID = new byte[24];
	
	/**
	 * Constructor, that will must be followed with an open request.
	 * Puts and gets are done under syncpoint.
	 */
	public SDFQueue()
	{
		// Both puts and gets run under syncpoint, so nothing is final until commit or rollback.
		this (CMQC.MQPMO_SYNCPOINT, CMQC.MQGMO_SYNCPOINT);
	}
	
	/**
	 * Constructor, allowing specification of how to get and put messages. Certain options cannot be specified for
	 * reading and otherwise. 
	 * @param iPutOptions int specifies what type of put
	 * @param iGetOptions int specifies what type of get
	 * 
	 */
	public SDFQueue(final int iPutOptions, final int iGetOptions) {
		TraceHelper.traceEntry(LOGGER, CLS);
		// These values replace the option flags outright; nothing is combined with them.
		mqputMsgOptions.options = iPutOptions;
		mqgetMsgOptions.options = iGetOptions;
	}

	/**
	 * Executes the open queue request from the QM.
	 * @param strQueueName Name of the queue to open.
	 * @param iOpenOptions open options
	 * @throws SDFQueueException 
	 */
	public void open(String strQueueName, int iOpenOptions) throws SDFQueueException {
		TraceHelper.traceEntry(LOGGER, CLS, strQueueName );
		this.strQueueName = strQueueName;
		try {
			// setQueueManager must come first; without it, open fails with reason
			// MQRC_CONNECTION_BROKEN, wrapped as SDFQueueException.
			if (qm != null) {
				mqQueue = qm.openQueue(strQueueName, iOpenOptions);
			} else {
				LOGGER.log(Level.WARNING,"QM=null");
				throw new MQException(CMQC.MQCC_FAILED, CMQC.MQRC_CONNECTION_BROKEN, strQueueName);
			}
		} catch (MQException e) {
			throw wrapException("", e, e.getReason(), strQueueName);
		}
		TraceHelper.traceExit(LOGGER, CLS);
	}

	/**
	 * Closes the current queue.
	 * @throws MQException
	 */
	public void closeQueue() throws MQException {
		TraceHelper.traceEntry(LOGGER, CLS );
		if (mqQueue != null) {
			mqQueue.close();
		}
	}

	/**
	 * Issues a get against the queue using the default get options 
	 * @param mqmsg input message to containerize the return
	 * @throws MQException 
	 * 
	 */
	public void get (MQMessage mqmsg) throws MQException {
		// Needs a successful open; mqQueue is null before that.
		mqQueue.get(mqmsg, mqgetMsgOptions);
	}
	
	/**
	 * <p>Get a message using the specified options instead of the default get options. 
	 * </p>
	 * @param mqmsg
	 * @param options
	 * @throws MQException 
	 * 
	 */
	public void get(MQMessage mqmsg, int options) throws MQException {
		TraceHelper.traceEntry(LOGGER, CLS );
		// A separate options object leaves the default get options unchanged for later gets.
		MQGetMessageOptions mqOverridegetMsgOptions = new MQGetMessageOptions();
		mqOverridegetMsgOptions.options = options;
		mqQueue.get(mqmsg, mqOverridegetMsgOptions);
	}
	
	/**
	 * Issues a put  request from the queue using the default put  options.
	 * @param mqmsg input message to containerize the return
	 * @throws MQException 
	 * 
	 */
	public void put(MQMessage mqmsg) throws MQException {
		mqQueue.put(mqmsg, mqputMsgOptions);
	}
	
	/**
	 * Issues a commit request against the queue manager. 
	 * @throws MQException 
	 * 
	 */
	public void commit() throws MQException {
		TraceHelper.traceEntry(LOGGER, CLS, qm );
		if (qm != null) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				Object[]  args = {lCommitCounter, lCommitUnitSize};
				LOGGER.log(Level.FINEST,"cnt={0} size={1}", args);	
			}
			// The real commit happens only once the counter reaches the unit size. With size 2,
			// calls one and two count up to 2 and call three commits, so size N commits every N+1
			// calls and size 0 commits every call.
			if (lCommitCounter >= lCommitUnitSize) {
				qm.commit();			
				lCommitCounter = 0L;
			} else {
				lCommitCounter++;
			}
		} else {
			throw new MQException(CMQC.MQCC_FAILED, CMQC.MQRC_CONNECTION_BROKEN, strQueueName);			
		}
	}
	
	/**
	 * Rollback the queue manager, so no updates would have occurred. 
	 * @throws MQException 
	 * 
	 */
	public void rollback()  throws MQException {
		TraceHelper.traceEntry(LOGGER, CLS, qm );
		// Without a queue manager this does nothing, whereas commit throws. lCommitCounter is not
		// reset here.
		if (qm != null) {
			qm.backout();			
		}
	}
	
	public void setCommitUnitSize(long lCommitSize) {
		lCommitUnitSize = lCommitSize;
	}
	
	public long getCommitUnitSize() {
		return lCommitUnitSize;
	}
	
	/**
	 * Returns the # of uncommitted messages.
	 * @return
	 */
	public long getNumberOfUncommited() {
		return lCommitCounter;
	}
	
	public void setQueueManager(QueueManager qm) {
		this.qm = qm;
	}

	public String getQueueName() {
		return strQueueName;
	}
	
	/**
	 * Generates a MSGID using a prefix, the QM Name and the current nano time  
	 * @param msgPrefix
	 * @return byte[] for the messageID
	 */
	public byte[] generateMsgID(final String msgPrefix) {
		TraceHelper.traceEntry(LOGGER, CLS, msgPrefix );
		// Layout of the 24 bytes: 0-7 prefix, 8-15 the first eight characters of the queue manager
		// name, 16-23 the low eight bytes of nanoTime with the lowest byte last. Unused bytes are
		// blanks and each character keeps only its low byte. Needs a queue manager, and returns
		// the same array on every call, so each call overwrites the previous ID.
		long currNano = System.nanoTime();
		String strMsgID = msgPrefix;
		String strQMName = qm.getQmName();
		Arrays.fill(msgID, (byte) ' ');
		if (strMsgID == null) {
			strMsgID = "DNQ SDF";
		}
		/*
		 *  Put string into message ID
		 */
		int iOffset = 8;
		while(--iOffset >= 0) {
			if (strMsgID.length() > iOffset) msgID[0+iOffset] = (byte)strMsgID.charAt(iOffset);
			if (strQMName.length() > iOffset) msgID[8+iOffset] = (byte)strQMName.charAt(iOffset);
			msgID[16+iOffset] = (byte)currNano;
			currNano = currNano >> 8;
		}
		return msgID;
	}
	
	/**
	 * Method used to generate an SDF queue exceptions out of a general exception. 
	 * @param strMessage message to be appended
	 * @param ex Exception thrown
	 * @param iReason 
	 * @return SDFQueueException
	 */
	public static SDFQueueException wrapException (final String strMessage, final Exception ex, final int iReason, final String strQName) {
		// Logs SEVERE before wrapping. Only the message text of the original exception is copied,
		// not the exception as cause.
		LOGGER.log(Level.SEVERE, strMessage, ex);
		SDFQueueException sdfqEx = new SDFQueueException(ex.getMessage());
		sdfqEx.setReason(iReason);
		sdfqEx.setStrQueue(strQName);
		return sdfqEx;
	}

	/**
	 * This method will indicate whether the queue is estabilished as a 
	 * first in first out.
	 * @return boolean true if the queuye is a fifo.
	 */
	public boolean isFIFO() throws SDFQueueException {
		TraceHelper.traceEntry( LOGGER, CLS);
		// Inquires one integer attribute, so no character attribute buffer is needed.
		int[] aSelectors = new int[1];
		int[] aValues = new int[1];
		byte[] acharAttr = null;
		boolean fIsFIFO = false;
		aSelectors[0] = CMQC.MQIA_MSG_DELIVERY_SEQUENCE;
		try {
			mqQueue.inquire(aSelectors, aValues, acharAttr);
			if (aValues[0] == CMQC.MQMDS_FIFO) {
				fIsFIFO = true;
			}
		} catch (MQException e) {
			SDFQueueException sdfqEx = new SDFQueueException(e.getMessage());
			sdfqEx.setStrQueue(getQueueName());
			sdfqEx.setReason(e.reasonCode);
			LOGGER.log(Level.WARNING, getQueueName(), e);
			throw sdfqEx;
		}
		TraceHelper.traceExit(LOGGER, CLS, fIsFIFO);
		return fIsFIFO;
	}
	/**
	 * The current depth for the queue 
	 * @return
	 */
	public int getTotalNoMsg() {
		// Stays -1 when the queue is not open or the depth inquiry fails.
		int iReturn = -1;
		try {
			if (mqQueue != null) {
				iReturn = mqQueue.getCurrentDepth();
			}
		} catch (MQException e) {
			LOGGER.log(Level.SEVERE,"dep", e);
		}
		TraceHelper.traceExit(LOGGER, CLS, iReturn);
		return iReturn;
	}
}
