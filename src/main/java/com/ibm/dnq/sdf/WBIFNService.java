/*
 * Base class for services. It holds static settings shared by every instance and, per object, a
 * service name, a queue name and a connection flag. It gives subclasses helpers to wrap failures
 * and to write an RFH2 header onto MQ messages, and getInstance creates one shared base object on
 * first call.
 */
package com.ibm.dnq.sdf;

import com.ibm.mq.MQMessage;
import com.ibm.mq.headers.MQRFH2;

import java.io.IOException;

public class WBIFNService {

	private static WBIFNService _instance;
	protected static String strOU, strInstance;
	protected String strServiceName;
	protected String strQueueName;
	protected static String strComponent;
	protected boolean fConnected = false;

	protected WBIFNService() {
	}

	protected WBIFNService(String serviceName) {
		this.strServiceName = serviceName;
	}

	public static void setWBIFNInstance(String inst) {
		strInstance = inst;
	}

	public static void setOU(String ou) {
		strOU = ou;
	}

	public boolean isConnected() {
		return fConnected;
	}

	public static WBIFNService getInstance() {
		if (_instance == null) {
			_instance = new WBIFNService();
		}
		return _instance;
	}

	public String getQueueName() {
		return null;
	}

	/**
	 * Marks the service as disconnected as a side effect. The base getQueueName returns null, so
	 * the exception gets a queue name only when a subclass overrides that method.
	 */
	protected WBIFNServiceException wrapWBIFNException(Exception e, int reasonCode) {
		fConnected = false;
		WBIFNServiceException eW = new WBIFNServiceException(e.getMessage());
		eW.setReason(reasonCode);
		eW.setServiceName(strServiceName);
		eW.setStrQueue(getQueueName());
		return eW;
	}

	public static void setComponent(String strCm) {
		strComponent = strCm;
	}

	/**
	 * Builds an RFH2 header (UTF-8, CCSID 1208) carrying the given name/value
	 * data and writes it to the message.
	 */
	protected MQRFH2 generateRFH2(MQMessage mqMeesage, String strData)
			throws IOException {
		MQRFH2 eRFH2 = new MQRFH2();
		eRFH2.setCodedCharSetId(1208);
		eRFH2.setFormat("MQSTR   ");
		eRFH2.setNameValueCCSID(1208);
		eRFH2.setNameValueData(strData);
		eRFH2.setEncoding(273);
		// Writes with encoding 785 and CCSID 1208, while the header declares encoding 273 for the
		// data that follows it.
		eRFH2.write(mqMeesage, 785, 1208);
		return eRFH2;
	}

}
