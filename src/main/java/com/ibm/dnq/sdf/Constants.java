/*
 * Holds the string and number constants shared across the SDF classes, so that the same literal is
 * not retyped in each one. The request XML built by ConfigService takes its element names from
 * here (ComIbmDni, Version, OU, Function, Request, COSName, QueueName, QmgrName, Name). The reply
 * attributes and values it checks come from here too. The class is final and declares only static
 * final fields.
 */
package com.ibm.dnq.sdf;

/**
 * Class contains the constants that will be mainly used in SDF.
 * 
 */
public final class Constants {

	// MT indicators
	public static final String GPA = "GPA";
	public static final String FIN = "FIN";

	// text envelope block indicators
	public static final String TRN = ":20:";
	/**
	 * TRN ":20:" does not match inside R20C when searched for, because the character after "20" is
	 * C here, not a colon.
	 */
	public static final String R20C = ":20C:";
	public static final String REL = ":21:";
	/**
	 * AMT has no closing colon, so as a prefix it matches any tag that starts with 32, such as
	 * ":32A:" or ":32B:".
	 */
	public static final String AMT = ":32";

	
	// UTF8
	public static final String UTF8 = "UTF-8";

	// IMPORT/EXPORT
	public static final String strIMPORT = "IMPORT";
	/**
	 * ControlMsg.toString uppercases strIMPORT and strEXPORT, which are already uppercase, so the
	 * text stays the same. EXPORT below has the same value, while IMPORT further down is the
	 * mixed-case "Import".
	 */
	public static final String strEXPORT = "EXPORT";

	// block indicators
	public static final String BLK_1 = "{1:";
	/**
	 * Each block indicator holds only the opening brace, the digit and the colon, with no closing
	 * brace.
	 */
	public static final String BLK_2 = "{2:";
	public static final String BLK_3 = "{3:";
	public static final String BLK_4 = "{4:";
	public static final String BLK_5 = "{5:";

	public static final String COMIBMDNI_VERSION 	= "1.0";
	public static final String COMIBMDNI 			= "ComIbmDni";
	/**
	 * Passed to MQHeaderList.indexOf to find the RFH2 header in a config reply, and also used as
	 * the detail of the config-data exception when that header's folder is missing.
	 */
	public static final String MQRFH2 = "MQRFH2";
	public static final String cs1047lf = "IBM1047_LF";// 1047PLUS SBCS
	public static final String DNIFIN = "DNIFIN";
	
	public static final String EXPORT = "EXPORT";

	// MWH related
	public static final String INDEX = "Index";
	/**
	 * These three are the only values accepted for DnqContentMwh, compared ignoring case.
	 * IndexAndMessage is also set as the content when the config provider is marked unavailable.
	 */
	public static final String INDEXBODY = "IndexAndBody";
	public static final String INDEXMSG = "IndexAndMessage";
	/**
	 * Compared ignoring case for DnqFlagMwh, so "yes" or "NO" also work; any other value raises
	 * config-data error 4.
	 */
	public static final String YES = "Yes";
	public static final String NO = "No";
	
	// Loading from config server
	public static final String FUNCTION 				= "Function";
	public static final String DNIWAREHOUSE 			= "DniWarehouse";
	public static final String REQUEST 					= "Request";
	public static final String TEMPLATE 				= "DNQ_K_TPL";
	public static final String IMPORT 					= "Import";
	public static final String TARGETQUEUE				= "TargetMerQueue";
	public static final String DESCRIPTION 				= "Description";
	public static final String IGNOREPARSING			= "IgnoreParsingError";
	public static final String MESSAGEFIELD				= "MessageField";
	public static final String ADJUNCT					= "Adjunct";
	public static final String NAME						= "Name";
	public static final String MWHFIN					= "DnfMwhFin";

	/**
	 * These attribute names are matched against the reply's <Name> text with equals, so case must
	 * match exactly.
	 */
	public static final String MWH_FLAG_DNQ				= "DnqFlagMwh";
	public static final String MWH_CONTENT				= "DnqContentMwh";
	
	// Constants(Category) used for defining SDF queue
	public static final String MESSAGEFIELDS 			= "MessageFields";
	public static final String MSGSTANDARD 				= "MsgStandardInfo";
	public static final String DEFINED					= "Defined";
	public static final String HEADERFIELDS				= "HeaderFields";

	// Constants used in MessageDetail
	public static final String TIMESTAMP    			= "TimeStamp";
	public static final String HISTORYENTRY				= "HistoryEntry";
	public static final String USERID					= "UserId";
	
	public static final String QUEUETYPE				= "QueueType";
	public static final String MQ 						= "MQ";
	public static final String QUEUENAME				= "QueueName";
	public static final String QUEUEMGR					= "QueueManager";
	public static final String COMPONENT				= "Component";
	public static final String DNQ						= "DNQ";
	public static final String SERVICE					= "Service";
	public static final String SDF 						= "SDF";
	public static final String FUNCTIONRESULT 			= "FunctionResult";
	public static final String OK 						= "Ok";
	public static final String SERVICEINFO 				= "ServiceInformation";
	public static final String MEDIUMNAME 				= "DataMediumName";
	public static final String MEDIUMSEQ_NO 			= "DataMediumSeqNum";
	public static final String STORE 					= "Store";
	/**
	 * Compared ignoring case, so ControlMsg's default OU "ALL" counts as the same OU.
	 */
	public static final String ALL 						= "all";
	public static final String DT_ATTRIB 				= "dnidt='dateTime'";

	public static final String STATUS = "Status";
	public static final String MSGID = "MsgId";
	public static final String MODE = "Mode";
	public static final String MODE3 = "MODE3";
	public static final String MESSAGE = "Message";
	/**
	 * Read once from the system property when the class loads.
	 */
	public static final String NEWLINE = System.getProperty("line.separator");

	public static final String EVENTID = "EventId";
	public static final String DNIEVENT = "DniEvent";
	public static final String COMPONENT_NAME = "ComponentName";

	public static final String VERSION = "Version";
	/**
	 * Used twice in a config request: as the header element holding SYSOU, and as the element that
	 * wraps the requested OU's Name.
	 */
	public static final String OU = "OU";

	public static final String DNI_CONFPATH = "DNI_CONFPATH";
	public static final String DNI_CONF_FILE = "dni.conf";
	public static final String DNI_TRACE = "dnitrace";
	public static final String JAVA_LOG_CFG = "java.util.logging.config.file";
	/**
	 * The trailing slash lets a file name be appended directly.
	 */
	public static final String DEF_LOG_PATH = "/var/dni_03_01/run/trace/";

	// DNQ Warehouse XML NAME DEFINITIONS
	public static final String SEARCHKEY = "SearchKey";
	public static final String DOMAIN 	 = "Domain";
	public static final String DEFSET 	 = "DefinitionSet";
	public static final String HISTORY 	 = "History";
	public static final String MSGGRP 	 = "MessageGroup";
	public static final String APPLICATION = "Application";
	public static final String USER 	 = "User";
	public static final String DATAMEDIUMNAME = "DataMediumName";
	public static final String COSNAME 	 = "COSName";
	public static final String QMGRNAME 	= "QmgrName";
	public static final String TYPE 	= "Type";
	public static final String BUSINESSGRP	= "BusinessGroup";
	
	// SDFOutput constants
	public static final int SDF_RC_OK  = 0;
	/**
	 * Return codes rise in steps of 4 by severity: 0 ok, 4 warning, 8 error, 12 severe.
	 */
	public static final int SDF_RC_WNG = 4;
	public static final int SDF_RC_ERR = 8;
	public static final int SDF_RC_SEV = 12;
	
	// 1MB
	public static final int MB = 1048576;
	public static final String ZOS = "z/OS";

}
