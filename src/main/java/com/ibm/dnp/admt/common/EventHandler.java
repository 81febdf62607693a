/*
 * Sends each event as an MQ message. store wraps the event and operational unit in a ComIbmDni
 * folder, serializes it to XML, and carries that XML as RFH2 name/value data. It then puts the
 * message on an event queue whose name is built from the configured instance, OU and queue name.
 * The WBIFNAttributes given at construction supply the queue manager settings and these names. Any
 * failure along the way is logged with its stack trace and rethrown as an EventException carrying
 * DNPT0018E and the event's message code.
 */
package com.ibm.dnp.admt.common;

import com.ibm.dnp.admt.AdminToolMessages;
import com.ibm.dnp.admt.msg.ComIbmDniFolder;
import com.ibm.dnp.admt.msg.EventStoreRequest;
import com.ibm.dnp.jab.common.EventData;
import com.ibm.dnp.jab.common.EventException;
import com.ibm.dnp.jab.common.EventHandlerIf;
import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnq.admt.mer.AdmMerToolMessages;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.headers.MQRFH2;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventHandler implements EventHandlerIf {
	static Locale loc = new Locale("en", "US");
	static ResourceBundle res = java.util.ResourceBundle.getBundle(
			"com.ibm.dnp.admt.AdminToolMessages", loc);
	public static final String BUNDLE_NAME = "com.ibm.dnq.admt.mer.nls.AdminMerMessages";
	/**
	 * The message code for a failure is resolved from the BUNDLE_NAME bundle through this class
	 * loader.
	 */
	private static final ClassLoader CLASS_LOADER = AdmMerToolMessages.class.getClassLoader();

	private static final String sourceClass = EventHandler.class.getName();
	private static final Logger logger = Logger.getLogger(sourceClass);
	
	protected WBIFNAttributes wbifn;

	public EventHandler(WBIFNAttributes wbifn) {
		super();
		this.wbifn = wbifn;
	}
	/*************************************************************************************
	 * This will store an event for sending over WebSphere MQ.
	 *
	 * @param ou the operational unit (site name) for the instance
	 * @param data the event information
	 * @param transactional not used
	 *************************************************************************************/
	@Override
	public void store(String ou, EventData data, boolean transactional)
			throws IllegalArgumentException, EventException {
		final String sourceMethod = "store";
		logger.entering(sourceClass, sourceMethod);
		try {
			ComIbmDniFolder comIbmDni = new ComIbmDniFolder();
			comIbmDni.ou = ou;
			comIbmDni.functionRequest = new EventStoreRequest(data);

			StringWriter sw = new StringWriter();
			try {
				// The serialized folder is wrapped in a ComIbmDni root element, so the name/value
				// data is a single XML element.
				sw.write("<ComIbmDni>");
				WBIFNUtils.writeXml(sw, comIbmDni);
				sw.write("</ComIbmDni>");
			} catch (IOException ioe) {
			}
			String comIbmDniStr = sw.toString();
			MQMessage mqMessage = new MQMessage();
			// The message starts with an RFH2 header, so its format is the MQ RFH2 format name
			// padded to eight characters.
			mqMessage.format = "MQHRF2  ";
			mqMessage.encoding = 273;
			mqMessage.characterSet = 1208;

			MQRFH2 mqrfh2 = new MQRFH2();
			mqrfh2.setEncoding(273);
			mqrfh2.setCodedCharSetId(1208); //1208 UTF-8
			// Eight blanks mean nothing follows the header; the whole event travels in the
			// name/value data.
			mqrfh2.setFormat("        ");
			mqrfh2.setNameValueCCSID(1208);
			mqrfh2.setNameValueData(comIbmDniStr);

			// The header is written into the message body, and no separate payload is added after
			// it.
			mqrfh2.write(mqMessage);

			if(logger.isLoggable(Level.FINER)){
				logger.logp(Level.FINER, sourceClass,
						sourceMethod, "Get connection to queue manager", wbifn.wmq.getQmgrName());
			}
			MQQueueManager mqQmgr = WMQUtils.getQueueManager(wbifn.wmq);

			// Example: instance "prod", OU "site1" and queue name "EVENT" give "PROD.SITE1.EVENT".
			// Only the first two parts are uppercased.
			String eventQueueName = wbifn.getInstance().toUpperCase()+"."+wbifn.getOu().toUpperCase()+"."+wbifn.getEventQueueName();
			if(logger.isLoggable(Level.FINER)){
				logger.logp(Level.FINER, sourceClass,
						sourceMethod, "Get connection to queue",
						eventQueueName);
			}
			MQQueue outputQueue = mqQmgr.accessQueue(eventQueueName, 16); // open output queue (MQOO_OUTPUT)

			if(logger.isLoggable(Level.FINER)){
				logger.logp(Level.FINER, sourceClass,
						sourceMethod,
						"Put event store request on queue",
						eventQueueName);
			}
			MQPutMessageOptions mqpmo = new MQPutMessageOptions();
			
			try {
				outputQueue.put(mqMessage, mqpmo); // put the message on the queue

			if(logger.isLoggable(Level.FINER)){
				logger.logp(Level.FINER, sourceClass,
						sourceMethod,
						"Put message succeeded.");
			}


			} finally {
				// Closing in finally releases the queue handle whether or not the put succeeds.
				outputQueue.close(); // close the queue
			}
		} catch (Exception e) { 
			// The event's message code and the full stack trace are logged before the exception is
			// wrapped.
			logger.logp(Level.WARNING,
					sourceClass, sourceMethod,
					"Issue event failed", new Object[] { data.getEventId().getMessageCode(null).getCode(), CommonUtils.getStackTraceAsString(e)});
			Utils.getMessage(res.getString(AdminToolMessages.msg.DNPT0018E.name()),
					data.getEventId().getMessageCode(null).getCode(), e.toString());
			MessageCode evtcode = new MessageCode(AdminToolMessages.msg.DNPT0018E.name(), 
					BUNDLE_NAME, 
					AdminToolMessages.msg.DNPT0018E.name(), 
					CLASS_LOADER, 
					false, 
					null);
			MessageConst msgconst = new MessageConst(evtcode, null, "MSGID_ADMT_EVENT_ISSUE_FAILURE_2");
			// Keeps the original exception as the cause, and uses its text plus the event code as
			// the message inserts.
			throw new EventException(msgconst, new Object[]{data.getEventId().getMessageCode(null).getCode(), e.toString()}, e);
		} finally {
			logger.exiting(sourceClass, sourceMethod);
		}
	}

	/**
	 * Sends events one at a time, in list order, and stops at the first one that fails. Events
	 * before it have already been put on the queue.
	 */
	public void store(String ou, List<EventData> list, boolean transactional)
			throws IllegalArgumentException, EventException {
		for (EventData data : list){
			store(ou, data, transactional);
		}
	}


}
