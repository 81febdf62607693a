package com.ibm.dnq.sdf;

import com.ibm.mq.MQC;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.headers.MQDataException;
import com.ibm.mq.headers.MQHeaderList;
import com.ibm.mq.headers.MQRFH2;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to communicate with the local DNL REMOTE_CONFIG_PROVIDER and to parse
 * the retrieved configuration data for the instance and OU the SDF is running on
 * 
 */
public class ConfigService extends WBIFNService {

	private static final String CLS = ConfigService.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	private QueueManager qm;
	
	private String				strCOSName;
	private String				strQmgrName;
	private String				strReplyToQueue;

	// constants for EXCEPTION logging
	private static final String	FCT_MQEXCEPTION     = "MQex";
	private static final String	FCT_IOEXCEPTION     = "IOex";
	private static final String FCT_NO_RFH2 		= "not RFH2 format";

	private MQQueue				svcQueue;

	// Name of the system queue for config provider
	private static final String	WBIFN_REMOTE_CONFIG_PROVIDER = "DNI_RCP";
	private static final String WBIFN_SYSOU = "SYSOU";
	
	private static final String	XML_TAG_ATTR_LST 	= "<AttributeList>";
	private static final String XML_TAG_CONFIG_OBJ_LST = "<ConfigObjectList>";
	
	private static final String	XML_TAG_ATTR 		= "<Attribute>";
	private static final String	XML_ETAG_ATTR 		= "</Attribute>";
	private static final String	XML_TAG_NAME 		= "<Name>";
	private static final String	XML_ETAG_NAME 		= "</Name>";
	private static final String	XML_TAG_VALUE 		= "<Value>";
	private static final String	XML_ETAG_VALUE 		= "</Value>";
	
	/**
	 * Static, so a timeout read by any instance's constructor applies to every instance. The value
	 * is in milliseconds; the default 30000 is 30 s.
	 */
	private static int	iTimeout = 30000;	// 30 sec
	
	private static final String CSTR_CONFIGURATION = "configuration";
	
	// position in local QUEUE read
	private int					iCurrReadPosition = 0;

	// indicate if MWH should be used for OU or not
	private boolean				fMWH = false;

	private String				strMWHContent = null;
	
	// store correllationID for request
	private byte[] 				barrCorrelationID;
	
	// indicates available / usable RCP
	private boolean fRCP_available = true;

	public ConfigService(SDFTaskID sdfID) {
		super();

		strServiceName = CSTR_CONFIGURATION;
		
		// get the optional timeout override for the config service
		StringBuilder sb = new StringBuilder(CLS);
		// The property name is the class name plus ".timeout", i.e.
		// com.ibm.dnq.sdf.ConfigService.timeout.
		sb.append(".timeout");
		String strTimeout = System.getProperty(sb.toString());
		
		if (strTimeout != null)
		{
			try
			{
				// A non-numeric value is ignored, and the timeout already in force stays.
				iTimeout = Integer.parseInt(strTimeout);
			} catch (NumberFormatException NFe)
			{
			}
		}

	}
	
	/**
	 * 
	 * Open the queue of the remote config provider on the given queue manager
	 * for sending configuration data requests.
	 * 
	 * @throws WBIFNServiceException
	 */
	public void bind(QueueManager qm) throws WBIFNServiceException {
	    TraceHelper.traceEntry(LOGGER, CLS);
		MQEnvironment.disableTracing();
		// open remote queue for config data queries
		try {
			// open remote queue
			svcQueue = qm.openQueue(this.getQueueName(), MQC.MQOO_OUTPUT);
			// save current connection state
			fConnected = true;
			// save the queue manager
			this.qm = qm;
			// just in case - trace the queue name
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.log(Level.FINEST, getQueueName());
			}
		} catch (MQException MQe) {
			LOGGER.log(Level.WARNING, FCT_MQEXCEPTION, MQe);
			throw (super.wrapWBIFNException(MQe, MQe.reasonCode));
		}
	}

	public String getStrCOSName() {
		return strCOSName;
	}

	public void setStrCOSName(String strCOSName) {
		this.strCOSName = strCOSName;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dnq.sdf.WBIFNService#getQueueName()
	 */
	@Override
	public String getQueueName() {
		StringBuilder sbQueue = new StringBuilder(48);
		
		// e.g. instance "P1" gives "P1.SYSOU.DNI_RCP".
		sbQueue.append(strInstance).append(".").append(WBIFN_SYSOU).append(".").append(WBIFN_REMOTE_CONFIG_PROVIDER);
		
		return (sbQueue.toString());
	}

	/**
	 * @param strQmgrName 
	 * @param strReplyToQueue 
	 * @throws WBIFNConfigDataException 
	 * @throws WBIFNServiceException 
	 * 
	 */
	public void queryConfiguration(String strQmgrName, String strReplyToQueue) throws WBIFNServiceException, WBIFNConfigDataException {
	    	TraceHelper.traceEntry(LOGGER, CLS);
		// save the parameters
		this.strQmgrName = strQmgrName;
		// When fConnected is false nothing is sent, and both MWH fields keep their earlier values.
		this.strReplyToQueue = strReplyToQueue;
		// send messages to get the infos
		if (fConnected == true) {
			// All OU does not support MWH Feature
			if (!Constants.ALL.equalsIgnoreCase(strOU))
			{
				// send a request message for config
				String strMsg = this.createRequestMsg();
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.log(Level.FINEST, strMsg);
				}
				// send the request
				putRequest(strMsg);

				// get the response from the REMOTE_CONFIG_PROVIDER in case it is available
				if (fRCP_available)
				{
					// When the provider is marked unavailable, the request is still put but no
					// reply is awaited. MWH is then switched on with content IndexAndMessage.
					getResponse(strReplyToQueue); 
				}
				else
				{
					fMWH = true;
					strMWHContent = Constants.INDEXMSG;
				}
			}
			else
			{
				// OU "all", in any case, sends no request and never uses MWH.
				fMWH = false;
			}	
				
		}
		TraceHelper.traceExit(LOGGER, CLS);
	}

	/**
	 * Put the XML config request in an RFH2 message on the system queue
	 * 
	 * @param strMsg
	 * @throws WBIFNServiceException
	 */
	private void putRequest(String strMsg) throws WBIFNServiceException {
	    TraceHelper.traceEntry(LOGGER, CLS);
		// declare local vars
		MQMessage mq_msg = new MQMessage();
		mq_msg.format = MQC.MQFMT_RF_HEADER_2;
		mq_msg.persistence = MQC.MQPER_PERSISTENT;
		mq_msg.priority = 6;
		mq_msg.replyToQueueName = strReplyToQueue;
		mq_msg.replyToQueueManagerName = strQmgrName;

		// UTF-8 CCSID and native encoding
		mq_msg.characterSet = 1208;
		mq_msg.encoding = 273;
		
		// try to send the request - on error throw exception after logging
		try {
			generateRFH2(mq_msg, strMsg);
			// messageId is read only after the put, since the put fills it in. getResponse uses it
			// to select the matching reply.
			svcQueue.put(mq_msg);
			// save corelation id
			barrCorrelationID = mq_msg.messageId;
			// commit the request
			qm.commit();
		} catch (MQException MQe) {
			LOGGER.log(Level.WARNING, FCT_MQEXCEPTION, MQe);
			throw super.wrapWBIFNException(MQe, MQe.reasonCode);
		} catch (IOException IOe) {
			LOGGER.log(Level.SEVERE, FCT_IOEXCEPTION, IOe);
			throw super.wrapWBIFNException(IOe, -1);
		}
	}

	/**
	 * Retrieve the configuration response from the client queue manager Based on
	 * the reply
	 * 
	 * @throws WBIFNConfigDataException
	 * @throws WBIFNServiceException
	 */
	private void getResponse(String strReplyQueue) throws WBIFNServiceException, WBIFNConfigDataException {
	    TraceHelper.traceEntry(LOGGER, CLS);

		MQMessage mq_msg = new MQMessage ();
		MQGetMessageOptions gmo = new MQGetMessageOptions ();

		// If no matching reply arrives within iTimeout ms, the get throws MQException. It is
		// wrapped below with the reply queue name attached.
		gmo.options = MQC.MQGMO_SYNCPOINT | MQC.MQGMO_WAIT;
		gmo.waitInterval = iTimeout;	// set the timeout
		
		try {
			// use the id of the request message to select the reply
			mq_msg.messageId = barrCorrelationID;
			// open queue
			MQQueue repQueue = qm.openQueue(strReplyQueue, MQC.MQOO_INPUT_SHARED);
			
			// read from queue
			try {
				repQueue.get (mq_msg, gmo);
			} finally {
				// close queue
				repQueue.close();
			}
			
			// validate message
			if (!mq_msg.format.startsWith(MQC.MQFMT_RF_HEADER_2)) {
				// A reply that is not RFH2 is reported as MQRC_FORMAT_ERROR and goes through the
				// same MQException path.
				LOGGER.log(Level.SEVERE, FCT_NO_RFH2);
				throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_FORMAT_ERROR, null);
			}
			// check the length - empty is not good
			int rfhMsgLen = mq_msg.getTotalMessageLength();
			
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.log(Level.FINEST, "U>" + mq_msg.userId + "< rlen=" + rfhMsgLen + " reply=" + strReplyQueue);
			}
			
			if (rfhMsgLen == 0) {
				// An empty reply gets MQRC_NO_MSG_AVAILABLE, the same reason an expired wait
				// gives.
				throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_NO_MSG_AVAILABLE, null);
			}
			// parse the RFH2 header in the message
			try {
				// instantiate the RFH2 header
				MQHeaderList hdrList = new MQHeaderList (mq_msg);
				// search for MQRFH2
				int index = hdrList.indexOf(Constants.MQRFH2);
				// and process it
				if (index >= 0)
				{
					// When the header list holds no MQRFH2, nothing is parsed and no error is
					// raised. The MWH fields then keep their earlier values.
					MQRFH2 rfh2=(MQRFH2)hdrList.get(index);
					String[] sa = rfh2.getFolderStrings();
					
					// Only the first folder is parsed. An empty folder list is config error 5, the
					// same code a malformed header gets.
					if(sa.length > 0) {
						// we need only the first element of the folder strings
						parseConfigData(sa[0], mq_msg.userId);
					} else {
						// 5: folder missing
						throw new WBIFNConfigDataException(5, Constants.MQRFH2);
					}
				}
			} catch (MQDataException MQDe) {
				// error in RFH2
				LOGGER.log(Level.SEVERE, Util.getHex(mq_msg.messageId), MQDe);
				throw new WBIFNConfigDataException(5, Constants.MQRFH2);
			}
			
		} catch (MQException MQe) {
			// Both MQ and I/O failures carry the reply queue name.
			WBIFNServiceException iwe = super.wrapWBIFNException(MQe, MQe.reasonCode);
			iwe.setStrQueue(strReplyQueue);
			LOGGER.log(Level.SEVERE, FCT_MQEXCEPTION,iwe);
			throw iwe;
		} catch (IOException IOe) {
			WBIFNServiceException iwe = super.wrapWBIFNException(IOe, -1);
			iwe.setStrQueue(strReplyQueue);
			LOGGER.log(Level.SEVERE, FCT_IOEXCEPTION, iwe);
			throw iwe;
		}

	}

	/**
	 * Build the padded XML config request for the current OU
	 * 
	 * @return request message
	 */
	private String createRequestMsg() {
		// The message's own OU is always SYSOU; the OU being asked about travels in
		// Request/OU/Name.
		XMLStringBuilder xml = new XMLStringBuilder(300);
		xml.addTag(Constants.COMIBMDNI)
			 .addTagValue(Constants.VERSION, Constants.COMIBMDNI_VERSION)
			 .addTagValue(Constants.OU, WBIFN_SYSOU)
			 .addTag(Constants.FUNCTION)
				 .addTag(WBIFN_REMOTE_CONFIG_PROVIDER)
				 .addTag("reqCfg")
					 .addTag(Constants.REQUEST)
						 .addTagValue(Constants.COSNAME, strCOSName)
						 .addTagValue(Constants.QUEUENAME, strReplyToQueue)
						 .addTagValue(Constants.QMGRNAME, strQmgrName)
						 .addTag(Constants.OU)
						 	 .addTagValue(Constants.NAME, strOU);
		
		return xml.toStringPadded();
	}

	/**
	 * Parse the configuration data to check if an MWH for the OU exists
	 * 
	 * @param strConfigData
	 * @param strUserId 
	 * @throws WBIFNConfigDataException
	 */
	public void parseConfigData(String strConfigData, String strUserId) throws WBIFNConfigDataException {
		// trace the config data on verbose level
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.log(Level.FINEST, strConfigData);
		}
		
		// A match at index 0 counts as missing. A missing ConfigObjectList is error 1 with the
		// reply's user id; a missing AttributeList after it is error 2.
		iCurrReadPosition = strConfigData.indexOf(XML_TAG_CONFIG_OBJ_LST, 0);
		if (iCurrReadPosition>0) {
			iCurrReadPosition = strConfigData.indexOf(XML_TAG_ATTR_LST, iCurrReadPosition);
			if (iCurrReadPosition>0) {
				// Exactly two attributes are read, and each call moves iCurrReadPosition past its
				// closing tag. A third is ignored, and a missing second one fails with code 3.
				// Either call may hit the flag or the content.
				getAttribute(strConfigData);
				getAttribute(strConfigData);
			}
			else		
			throw new WBIFNConfigDataException(2, XML_TAG_ATTR_LST);	
		}	
		else		
			throw new WBIFNConfigDataException(1, strUserId);
	}
	
	/**
	 * Read the next attribute and set the MWH flag or content type from it
	 * 
	 * @param strConfigData
	 * @throws WBIFNConfigDataException 
	 */
	private void getAttribute(String strConfigData) throws WBIFNConfigDataException{
		TraceHelper.traceEntry(LOGGER, CLS);
		
		// 0: ok, 1: illegal flag value, 2: undefined content value, 3: attribute data missing
		int ret = 3;
		int istart = 0;
		int iMidpos = 0;
		int iend = 0;
		String strname = null;
		String strValue = null;
		
		// Attribute
		istart = strConfigData.indexOf(XML_TAG_ATTR, iCurrReadPosition);
		iend = strConfigData.indexOf(XML_ETAG_ATTR, istart);
		// With no <Attribute> tag left, ret stays 3.
		if (istart>=0 && iend>0) {
			iCurrReadPosition = iend + XML_ETAG_ATTR.length();
			ret = 0;
			String strAttr = strConfigData.substring(istart+XML_TAG_ATTR.length(), iend);
			// Name
			istart = strAttr.indexOf(XML_TAG_NAME,0);
			if (istart>=0) {
				iMidpos = strAttr.indexOf(XML_ETAG_NAME, istart);
				strname = strAttr.substring(istart + XML_TAG_NAME.length(), iMidpos);
			}
			// Value
			istart = strAttr.indexOf(XML_TAG_VALUE,0);
			if (istart>=0) {
				iMidpos = strAttr.indexOf(XML_ETAG_VALUE, istart);
				strValue = strAttr.substring(istart + XML_TAG_VALUE.length(), iMidpos);
			}
			// Names are matched case-sensitively and values ignoring case. An attribute with any
			// other name is accepted and ignored.
			if (strname!=null && strValue!=null) {
				// set the MWH flag
				if (strname.equals(Constants.MWH_FLAG_DNQ)) {
					if (strValue.equalsIgnoreCase(Constants.YES)) {
						fMWH = true;
					}
					else {
						if (strValue.equalsIgnoreCase(Constants.NO))
							fMWH = false;
						else
							ret = 1;
					}
				}
				if (strname.equals(Constants.MWH_CONTENT)) {
					if ( ! ( strValue.equalsIgnoreCase(Constants.INDEX) ||
							 strValue.equalsIgnoreCase(Constants.INDEXBODY) ||
							 strValue.equalsIgnoreCase(Constants.INDEXMSG) )
						) {
						ret = 2;
					}
					else {
						// The value is kept as received, e.g. "index" is stored in that casing,
						// not as "Index".
						strMWHContent = strValue;
					}				
				}
			}
			else {
				ret = 3;
			}
		}
		
		// Codes 1 (flag not Yes/No) and 2 (unknown content) are both raised as code 4 with name
		// and value. Code 3 carries empty text.
		if (ret > 0) {
			if (ret == 3)
				throw new WBIFNConfigDataException(ret, "");
			else
				throw new WBIFNConfigDataException(4, strname, strValue);
		}
		
		TraceHelper.traceExit(LOGGER, CLS);
	}
	/**
	 * 
	 * @return
	 */
	public boolean isMWHRequired() {
		boolean fret = false;
		if ( strOU != null ) { 
			// OU "all" always yields false, whatever was parsed; a null OU yields the parsed flag.
			if(!strOU.equalsIgnoreCase(Constants.ALL))
				fret = fMWH;
		} else {
			fret = fMWH;
		}
			
		
		return fret;
	}
	
	/**
	 * 
	 * @return
	 */
	public String getMWHContentType() {
		// Null until a reply sets it or the provider has been marked unavailable.
		return strMWHContent;
	}
	
	/**
	 * @param fAvailable the fRCP_available to set
	 */
	public void setRCP_available(boolean fAvailable) {
		// Takes effect only if set before queryConfiguration.
		fRCP_available = fAvailable;
	}
}
