package com.ibm.dnq.sdf;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.constants.MQConstants;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes a copy of each imported or exported message to the message warehouse queue
 * &lt;instance&gt;.&lt;OU&gt;.DNI_R_MWH: an RFH2 header whose ComIbmDni folder carries the
 * DniWarehouse store request (see ComIbmDniHeader.setMWHRequest), followed by the payload.
 * The puts are under syncpoint, so they are committed together with the SDF unit of work.
 */
public class MWHService extends WBIFNService {

	private static final String CLS = MWHService.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	private static final String WBIFN_REMOTE_MWH_QUEUE = "DNI_R_MWH";
	private static final String CSTR_SERVICE_NAME = "MWH";

	private MQQueue svcQueue;
	private final MQPutMessageOptions pmo = new MQPutMessageOptions();

	public MWHService() {
		super(CSTR_SERVICE_NAME);
		pmo.options = MQConstants.MQPMO_SYNCPOINT;
	}

	/**
	 * Opens the warehouse queue for output; a second bind keeps the queue already open.
	 */
	public void bind(QueueManager qm) throws WBIFNServiceException {
		TraceHelper.traceEntry(LOGGER, CLS);
		if (fConnected) {
			return;
		}
		try {
			svcQueue = qm.openQueue(getQueueName(), MQConstants.MQOO_OUTPUT);
			fConnected = true;
		} catch (MQException te) {
			LOGGER.log(Level.SEVERE, "bind to:" + getQueueName(), te);
			throw wrapWBIFNException(te, te.reasonCode);
		}
		TraceHelper.traceExit(LOGGER, CLS);
	}

	@Override
	public String getQueueName() {
		return strInstance + "." + strOU + "." + WBIFN_REMOTE_MWH_QUEUE;
	}

	/**
	 * Puts the header (with its warehouse request) and the payload as one message.
	 */
	public void putMessage(ComIbmDniHeader dmsHdr, SDFInternalMessage msg) throws WBIFNServiceException {
		TraceHelper.traceEntry(LOGGER, CLS, fConnected);
		if (!fConnected) {
			return;
		}
		MQMessage m = new MQMessage();
		m.format = MQConstants.MQFMT_RF_HEADER_2;
		m.persistence = MQConstants.MQPER_PERSISTENT;
		m.characterSet = 1208;
		m.encoding = 273;
		m.messageType = MQConstants.MQMT_DATAGRAM;
		try {
			generateRFH2(m, dmsHdr.asString());
			if (msg.getPayload() != null && msg.getPayload().length() > 0) {
				m.write(msg.getPayload().getBytes("UTF-8"));
			}
			svcQueue.put(m, pmo);
		} catch (MQException mqe) {
			throw wrapWBIFNException(mqe, mqe.reasonCode);
		} catch (IOException ioe) {
			throw wrapWBIFNException(ioe, -1);
		}
	}
}
