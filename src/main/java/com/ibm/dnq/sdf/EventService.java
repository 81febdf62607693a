/*
 * Sends SDF task events as XML requests to the WBIFN event queue. bind opens the queue for output
 * on the given queue manager and marks the service connected; until then, every issueEvent method
 * does nothing. Each issueEvent method refills the shared params list, then createEventMsg turns
 * that list into numbered Parameter elements inside a ComIbmDni DniEvent Store request, and
 * writeEventToQueue wraps the text in an RFH2 message, puts it and commits. Because params,
 * parmXML, fct and targetQmgrQueue are reused, calls on one instance must not overlap.
 */
package com.ibm.dnq.sdf;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.constants.MQConstants;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventService extends WBIFNService {
	
	private static final String CLS = EventService.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    // Instance information
	private String strService;
	/**
	 * Replaced by a fresh SDFTaskID when the constructor gets null; getCurrentID supplies the task
	 * ID parameter of started and stopped events.
	 */
	private SDFTaskID sdfTaskID;
	private QueueManager qm;
	// set the event timestamp output format by default to UTC
	private DateFormat ts;
	
	private ArrayList<String> params = new ArrayList<String>(10);

	// the remote queue that should be used to write events to
	private static final String WBIFN_REMOTE_EVENT_QUEUE = "DNI_R_EVENT";
	private static final String CSTR_SERVICE_NAME = "EVENT";
 	
	private MQQueue svcQueue;
	private XMLStringBuilder fct;
	private XMLStringBuilder parmXML;
	private StringBuilder targetQmgrQueue;
	private String strSearchKey;
	
	/**
	 * Set when a system property named after this class plus '.compatibility' exists, whatever its
	 * value. It lowercases the operation name in events, so EXPORT is sent as export.
	 */
	private boolean fCompatibilityMode = false;

	public EventService(SDFTaskID sdfTaskID) {
		super(CSTR_SERVICE_NAME);
		fct = new XMLStringBuilder();
		parmXML = new XMLStringBuilder();
		targetQmgrQueue = new StringBuilder(48);

		TraceHelper.traceEntry(LOGGER, CLS);
		if (sdfTaskID == null) {
			this.sdfTaskID = new SDFTaskID();
		} else {
			this.sdfTaskID = sdfTaskID;
		}
		TimeZone tz;

        tz = TimeZone.getTimeZone("UTC");
        // SimpleDateFormat only knows milliseconds, so the six-digit fraction is the three
        // millisecond digits followed by 000: 45 ms prints as 045000.
        ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'");
        // Formatting then uses UTC whatever the JVM default zone is.
        ts.setTimeZone(tz);

		params.clear();
		StringBuilder sb = new StringBuilder(CLS);
		sb.append(".compatibility");
		if (System.getProperty(sb.toString()) != null) {
			fCompatibilityMode = true;
		}
	}
	
	public void setService(String strService) {
		this.strService = strService;
	}
	
	public void bind(QueueManager qm, String strSearchKey) 
			throws WBIFNServiceException {
		TraceHelper.traceEntry(LOGGER, CLS);
		this.strSearchKey = strSearchKey;
		try {
			// The name comes from getQueueName, so the inherited instance and OU values are read
			// at this point. For example, an OU of all opens <instance>.SYSOU.DNI_R_EVENT.
			svcQueue = qm.openQueue(getQueueName(), 
                    MQConstants.MQOO_OUTPUT);
			fConnected = true;
			// qm is kept only on success; the event methods use it for the queue manager name, the
			// CCSID in the trace and the commit.
			this.qm = qm;
		} catch (MQException te) {
			LOGGER.log(Level.SEVERE, "bind to:"+getQueueName(), te);
			throw this.wrapWBIFNException(te, te.reasonCode);
		}
		TraceHelper.traceExit(LOGGER, CLS);
	}
	
	@Override
	public String getQueueName() {
		StringBuilder qName = new StringBuilder();
		qName.append(strInstance);
		qName.append(".");
		qName.append(getOU());
		qName.append(".");
		qName.append(WBIFN_REMOTE_EVENT_QUEUE);
		return qName.toString();
	}
	
	public void issueEventStopped(String strTQM, int iRC) 
			throws WBIFNServiceException {
		String msg;
		TraceHelper.traceEntry(LOGGER, CLS, fConnected);
		
		if (fConnected) {
			params.clear();

			if (fCompatibilityMode) {
				params.add(strTQM.toLowerCase());
			} else {
				params.add(strTQM);
			}
			params.add(sdfTaskID.getCurrentID());
			// Success sends DNQB0009I with two parameters, the operation and the task ID; a
			// non-zero RC sends DNQB0008E with the RC as Parameter3.
			if (iRC == 0) {
				msg = createEventMsg(DnqcbSdfRes.msg.DNQB0009I.toString());
			} else {
				params.add(Integer.toString(iRC));
				msg = createEventMsg(DnqcbSdfRes.msg.DNQB0008E.toString());
			}
			writeEventToQueue(msg);
		}
	}
	
	public void issueEventStarted(String strTQM, 
            String strFilename, String strQname) 
            throws WBIFNServiceException {
		TraceHelper.traceEntry(LOGGER, CLS, fConnected);
		
		if (fConnected) {
			params.clear();

			if (fCompatibilityMode) {
				params.add(strTQM.toLowerCase());
			} else {
				params.add(strTQM);
			}
			// source comes before target: for export the queue is the source
			targetQmgrQueue.setLength(0);
			// Example: with queue manager QM1, queue Q1 and operation EXPORT, Parameter2 is
			// 'QM1(Q1)', Parameter3 is the file name and Parameter4 is the task ID. The EXPORT
			// test uses the operation name before any lowercasing, so it is case-sensitive.
			targetQmgrQueue.append(qm.getQmName()).append("(").append(strQname).append(")");
			if ("EXPORT".equals(strTQM)) {
				params.add(targetQmgrQueue.toString());
				params.add(strFilename);
			} else {
				params.add(strFilename);
				params.add(targetQmgrQueue.toString());
			}
			params.add(sdfTaskID.getCurrentID());
			
			writeEventToQueue(
					createEventMsg(DnqcbSdfRes.msg.DNQB0001I.toString()));
		}
	}
	
	public void issueEventReStarted(String strTQM, String strTaskID) 
			throws WBIFNServiceException {
		TraceHelper.traceEntry(LOGGER, CLS);
		
		if (fConnected) {
			params.clear();

			if (fCompatibilityMode) {
				params.add(strTQM.toLowerCase());
			} else {
				params.add(strTQM);
			}
			params.add(strTaskID);
			writeEventToQueue(
					createEventMsg(DnqcbSdfRes.msg.DNQB0002I.toString()));
		}
	}

	public void issueEventParams(String strTQM, String strParam) 
			throws WBIFNServiceException {
		TraceHelper.traceEntry(LOGGER, CLS);
		
		if (fConnected) {
			params.clear();

			if (fCompatibilityMode) {
				params.add(strTQM.toLowerCase());
			} else {
				params.add(strTQM);
			}
			// DNQB0003E carries the operation and the missing option list as Parameter1 and
			// Parameter2.
			params.add(strParam);
			writeEventToQueue(
					createEventMsg(DnqcbSdfRes.msg.DNQB0003E.toString()));
		}
	}
	
	/**
	 * Writes the event message text to the event queue
	 * 
	 * @param msgText the event message text
	 */
	private void writeEventToQueue(String msgText)
			throws WBIFNServiceException {
		
		TraceHelper.traceEntry(LOGGER, CLS);
		MQMessage msg = new com.ibm.mq.MQMessage();
		// The blank-padded eight-character format name marks an RFH2 header; 1208 is the UTF-8
		// CCSID.
		msg.format = "MQHRF2  ";
		msg.persistence = MQConstants.MQPER_PERSISTENT;
		msg.characterSet = 1208;
		msg.encoding = 273;
		try {
			generateRFH2(msg, msgText);
            
			if (LOGGER.isLoggable(Level.FINEST)) {
				String strMsg = "msglen {0,number,#}; CCSID {1,number,#} {2}";
				Object[] parm = { msg.getMessageLength(), qm.getCCSID(), msgText };
				LOGGER.log(Level.FINEST, strMsg, parm);
			}
			svcQueue.put(msg);
			qm.commit();
		
		} catch (MQException mqe) {
			throw wrapWBIFNException(mqe, mqe.reasonCode);
		
		} catch (IOException ioe) {
			// An IOException while building the message has no MQ reason code, so it is reported
			// with -1.
			throw wrapWBIFNException(ioe, -1);
		}	
	}	
	
	/**
	 * Builds the event XML; the collected parameters are added as
	 * Parameter1, Parameter2, ...
	 * 
	 * @param eventId the event id
	 * @return the padded event XML string
	 */
	private String createEventMsg(String eventId) {
		TraceHelper.traceEntry(LOGGER, CLS);
		
		String strParmName;
		String strTS = ts.format(System.currentTimeMillis());
		int iParamItem = 1; // item counter
		StringBuilder sbParm = new StringBuilder();
		sbParm.append("ParameterX");
		
		parmXML.setLength(0);
		for (String strParameter: this.params) {
			// Only one digit is replaced, so the names are right for up to nine parameters; the
			// issue methods add at most four. Null or empty entries are skipped but still use up a
			// number, which keeps positions fixed.
			sbParm.setCharAt(9, Character.forDigit(iParamItem, 10));
			strParmName = sbParm.toString();
			if (strParameter != null && strParameter.length() > 0) {
				parmXML.addTagValue(strParmName, strParameter);
			}
			iParamItem++; // increase parameter counter
		}

		fct.setLength(0);
        fct.addTag("ComIbmDni")
            .addTagValue("Version", "1.0")
            .addTagValue("OU",getOU())
            .addTag("Function")
              .addTag("DniEvent")
                .addTag("Store")
                  .addTag("Request")
                    .addTagValueAttr("TimeStamp", strTS,"dnidt='dateTime'")
                    .addTagValue("EventId", eventId)
                    .addTagValue("OU",getOU())
                    .addTagValue("Service",strService)
                    .addTagValue("ComponentName",strComponent)
                    .addTagValue("SearchKey",strSearchKey)
                    .addXMLString(parmXML);
                    
        return fct.toStringPadded();
                    
	}
	
	/**
	 * OU 'all' is mapped to SYSOU
	 */
	private String getOU() {
		
		// The comparison ignores case, so ALL and All also map to SYSOU, both in the queue name
		// and in the XML.
		if ("all".equalsIgnoreCase(this.strOU)) {
			return "SYSOU";
		} else {
			return this.strOU;
		}
	}
}
