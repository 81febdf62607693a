/*
 * Builds the XML header wrapped in a ComIbmDni element for messages of an IMPORT or EXPORT run.
 * The constructor validates the command-line options and stores them in a static field, along with
 * a static data-medium fragment, so every instance uses the options of the latest construction.
 * create, or resetAndSetHeader with a ready-made header, fills the history part; setMWHRequest and
 * genTemplateImportRequest optionally add a warehouse store request and a template import request.
 * asString then assembles the parts, yielding an empty string until the history part has content.
 */
package com.ibm.dnq.sdf;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.logging.Logger;

public class ComIbmDniHeader {
    private static final String CLS = ComIbmDniHeader.class.getName();
    private final static Logger LOGGER = Logger.getLogger(CLS);

    /**
     * History part from create or resetAndSetHeader; while it is empty asString returns an empty
     * string.
     */
    private StringBuilder currHDR = new StringBuilder();
    private XMLStringBuilder mwhStoreReq = new XMLStringBuilder(1000);
    /**
     * Extra history entry from generateHistEntry, which asString inserts before </History>.
     */
    private XMLStringBuilder histEntry = new XMLStringBuilder(500);
    private XMLStringBuilder tmplImportReq = new XMLStringBuilder(200);
    private StringBuilder DNF_structure = new StringBuilder(100);
    private StringBuilder sbStatus = null;

    private static String ver = "<Version>1.0</Version>";
    /**
     * User name of the JVM process, written into every history entry.
     */
    private static String strUserID = System.getProperty("user.name");

    /**
     * The constructor sets only the two timestamp formats to UTC; the date-only and time-only
     * formats used for message fields keep the JVM default zone.
     */
    private static TimeZone tz = TimeZone.getTimeZone("UTC");
    private DateFormat dateFormatTIncMilliSec = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS");// ISO8601
    private DateFormat dateFormatTIncSec = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");// ISO8601
    private DateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");// ISO8601
    private DateFormat dateFormatTime = new SimpleDateFormat("HH:mm:ss");// ISO8601
    private String strOperation;
    private byte[] msgGrpID;
    /**
     * Static, so replaced by each construction and shared by all instances; create and asString
     * throw IllegalArgumentException while it is null.
     */
    private static Options cmdlopt = null;

    /**
     * Set by setSDFServiceInfo and used only by the history entry from setMWHRequest; create takes
     * its own number.
     */
    private long lSequenceNo = 0L;

    private static String CSTR_APP_INFO = "ApplicationInformation";
    /**
     * Filled by create with OU, queue name, queue manager, operation, data-medium fragment,
     * sequence number and timestamp, in that order. The user ID is fixed when the class loads.
     */
    private static String HISTORY_STRUCT =
            ver
            + "<OU>%s</OU><History>"
            + "<HistoryEntry><UserId>"
            + strUserID
            + "</UserId><QueueType>MQ</QueueType>"
            + "<QueueName>%s</QueueName><QueueManager>%s</QueueManager>"
            + "<Component>DNQ</Component><Service>SDF</Service>"
            + "<Function>%s</Function><FunctionResult>Ok</FunctionResult>"
            + "<ServiceInformation>%s<DataMediumSeqNum>%d</DataMediumSeqNum></ServiceInformation>"
            + "<TimeStamp>%s</TimeStamp></HistoryEntry></History>";

    /**
     * Filled with the application-information fragment and the Yes/No valid flag.
     */
    private static String DNF_STRUCT =
            "<Dnf>"
            + ver
            + "<FIN>"
            + ver
            + "%s"
            + "<AcknowledgmentMode>Merged</AcknowledgmentMode><ResponseMode>Final</ResponseMode>"
            + "<MessageValid>%s</MessageValid><ErrorMode>CopyBody</ErrorMode>"
            + "</FIN></Dnf>";

    private XMLStringBuilder appInfo = new XMLStringBuilder();
    /**
     * Static and cleared by each construction, so the data medium name also follows the latest
     * instance.
     */
    private static XMLStringBuilder dataMediumInfo = new XMLStringBuilder();
    private String strFlagValid = "No";
    private static String strDomain = "DNIFIN";


    public ComIbmDniHeader() {
    }

    /**
     * operation must be exactly IMPORT or EXPORT, and a null operation fails on equals. The
     * options are stored before the operation and OU checks, so a construction that throws still
     * replaces the shared options.
     */
    public ComIbmDniHeader(Options cmdopt, String operation) throws IllegalArgumentException {
        TraceHelper.traceEntry(LOGGER, CLS, operation);
        if (cmdopt == null) {
            throw new IllegalArgumentException("opt");
        }

        cmdlopt = cmdopt;

        if (operation.equals("IMPORT") || operation.equals("EXPORT")) {
            strOperation = operation;
        } else {
            throw new IllegalArgumentException(
                    "specify either IMPORT or EXPORT");
        }
        dateFormatTIncMilliSec.setTimeZone(tz);
        dateFormatTIncSec.setTimeZone(tz);

        if (cmdopt.getOU() == null) {
            throw new IllegalArgumentException("OU not set");
        }

        // Application information
        String strAppl = cmdlopt.getAppName();
        String strUser = cmdlopt.getUserName();
		if (strAppl != null || strUser != null) {
			// The fragment is built only when an application or user name is given; the values are
			// also copied to the shared message fields.
			appInfo.addTag(CSTR_APP_INFO);
			if (strAppl != null) {
                appInfo.addTagValue("Application", strAppl);
				MessageFields.Application.setValue(strAppl);
			}
			if (strUser != null) {
                appInfo.addTagValue("User", strUser);
				MessageFields.User.setValue(strUser);
			}
		}

        // Written as MessageValid in the Dnf part and inverted as IgnoreParsingError in template
        // import requests.
        if (cmdlopt.isFlagValidSet()) {
            strFlagValid = "Yes";
        }

        // Data medium information
        dataMediumInfo.setLength(0);
        if (cmdlopt.getFilenameNormalized() != null) {
            dataMediumInfo.addTagValue("DataMediumName", cmdlopt.getFilenameNormalized());
        }

        TraceHelper.traceExit(LOGGER, CLS);
    }

    /**
     * Clears every buffer except the template import request and rebuilds the history and Dnf
     * parts; lastSeqNum becomes DataMediumSeqNum, the OU is upper-cased and the timestamp is
     * current UTC time with milliseconds.
     */
    public void create(long lastSeqNum) {
        TraceHelper.traceEntry(LOGGER, CLS);

        if (cmdlopt == null) {
            throw new IllegalArgumentException("cmdlo");
        }

        if (dataMediumInfo == null) {
            throw new IllegalArgumentException("dmedi");
        }

        currHDR.setLength(0);
        DNF_structure.setLength(0);
        histEntry.setLength(0);
        mwhStoreReq.setLength(0);

        currHDR.append(String.format(
                HISTORY_STRUCT,
                cmdlopt.getOU().toUpperCase(), cmdlopt.getQueueName(), cmdlopt.getPrimaryQueueManager(),
                strOperation, dataMediumInfo.toString(), lastSeqNum,
                dateFormatTIncMilliSec.format(System.currentTimeMillis())));
        DNF_structure.append(String.format(DNF_STRUCT, appInfo, strFlagValid));

        TraceHelper.traceExit(LOGGER, CLS);
    }

    public String asString() {
        TraceHelper.traceEntry(LOGGER, CLS);

        if (cmdlopt == null) {
            throw new IllegalArgumentException("cmdlo");
        }

        int nIdx;
        StringBuilder sbHdr = new StringBuilder();

        // Order: history part, Dnf part unless the options carry template information, then either
        // the extra history entry or the message group, business group and standard info, then the
        // store request and the template import request.
        if (currHDR.length() > 0) {
            sbHdr.append("<").append("ComIbmDni").append(">");
            sbHdr.append(currHDR);
            if (cmdlopt.getTemplateInfo() == null) {
                sbHdr.append(DNF_structure);
            }
            // The extra entry goes inside the existing History element, before its closing tag, or
            // is appended in a History element of its own; either way the message group, business
            // group and standard info are left out.
            if (histEntry.length() > 0) {
                nIdx = sbHdr.indexOf("</History>");
                if (nIdx > 0) {
                    sbHdr.insert(nIdx, histEntry.toString());
                } else {
                    sbHdr.append(new XMLStringBuilder().addTagValue("History",
                            histEntry.toString()).toString());
                }
            } else {
                if (msgGrpID != null) {
                    sbHdr.append(new XMLStringBuilder().addTagValue("MessageGroup",
                            Util.getHex(msgGrpID,48)).toString());
                }

                if (cmdlopt.getBusinessGrp() != null) {
                    sbHdr.append(new XMLStringBuilder().addTagValue("BusinessGroup",
                            cmdlopt.getBusinessGrp().getId()).toString());
                }

                XMLStringBuilder sb = new XMLStringBuilder();
                sb.addTag("MsgStandardInfo").addTagValue("Domain", strDomain);
                if (cmdlopt.getDefinitionSet() != null) {
                    sb.addTagValue("DefinitionSet", cmdlopt.getDefinitionSet());
                }
                sb.addTagValue("Type", MessageFields.MessageType.getValue());
                sbHdr.append(sb.toString());
            }

            if (mwhStoreReq.length() > 0) {
                // The store request goes before the first text '<Function><', a Function element
                // opening with a child, which a header given to resetAndSetHeader may hold;
                // otherwise it is appended.
                nIdx = sbHdr.indexOf("<Function><");
                if (nIdx == -1) {
                    sbHdr.append(mwhStoreReq.toString());
                } else {
                    sbHdr.insert(nIdx, mwhStoreReq.toString());
                }
            }

            // Template import request
            if (tmplImportReq.length() > 0) {
                sbHdr.append(tmplImportReq.toString());
            }

            sbHdr.append("</").append("ComIbmDni").append(">");
        }

        return sbHdr.toString();
    }

    public void setSDFServiceInfo(long lSeqNo) {
        lSequenceNo = lSeqNo;
    }

    /**
     * Static, so the domain applies to headers of all instances.
     */
    public static void setDomain(String domain) {
        strDomain = domain;
    }

    /**
     * Replaces the history part with a ready-made header and clears the extra history entry and
     * store request; the Dnf part and template import request stay as they were.
     */
    public void resetAndSetHeader(final String hdr, final byte[] msgGrpId_) {
        TraceHelper.traceEntry(LOGGER, CLS);
        currHDR.setLength(0);
        histEntry.setLength(0);
        mwhStoreReq.setLength(0);

        currHDR.append(hdr);
        msgGrpID = msgGrpId_;
        TraceHelper.traceExit(LOGGER, CLS);
    }

    /**
     * Text between the first <OU> and the next </OU> of the history part, or null when either is
     * missing.
     */
    public String getOU() {
        return getContent(currHDR.toString(), "<OU>", "</OU>");
    }

    /**
     * Status is 'SDF_' plus the operation, e.g. 'SDF_IMPORT'. One clock reading serves the UTC
     * timestamp and the default-zone Date and Time fields, which are set before the message fields
     * are appended so they appear in the request. MsgId uses the current message-group ID, so set
     * it first through setMsgGroupID or resetAndSetHeader.
     */
    public void setMWHRequest(boolean fAddHistEntry, String strMode) {
        long time = System.currentTimeMillis();

        if (sbStatus == null) {
            sbStatus = new StringBuilder(12);
        } else {
            sbStatus.setLength(0);
        }

        sbStatus.append("SDF").append("_").append(strOperation);

        mwhStoreReq.setLength(0);
        mwhStoreReq.addTag("Function").addTag("DniWarehouse").addTag("Store").addTag("Request");
        mwhStoreReq.addTagValueAttr("TimeStamp", dateFormatTIncSec.format(time), "dnidt='dateTime'")
        .addTagValue("Status", sbStatus.toString()).addTagValue("MsgId", Util.getHex(msgGrpID))
        .addTagValue("Mode", "MODE3").addTagValue("Message", getMWHType(strMode))
        .addTagValue("HeaderFields", "Defined").addTagValue("MessageFields", "Defined");

        MessageFields.Date.setValue(dateFormatDate.format(time));
        MessageFields.Time.setValue(dateFormatTime.format(time));

        MessageFields.appendAsXML(mwhStoreReq);

        if (fAddHistEntry) {
            generateHistEntry();
        }
    }

    /**
     * Rebuilds the request; the reference prefers SenderRef and falls back to
     * TransactionReference. It reads the shared options, so a construction must come first.
     */
    public void genTemplateImportRequest(TemplateInfo tplInfo) {
        TraceHelper.traceEntry(LOGGER, CLS);
        tmplImportReq.setLength(0);

        String strIgnore = "Yes";
        if (cmdlopt.isFlagValidSet()) {
            strIgnore = "No";
        }
        String strRef = MessageFields.SenderRef.getValue() != null ? MessageFields.SenderRef
                .getValue() : MessageFields.TransactionReference.getValue();

                tmplImportReq.addTag("Function").addTag("DNQ_K_TPL").addTag("Import").addTag("Request");
                tmplImportReq.addTagValue("TargetMerQueue", tplInfo.getTargetQueueName())
                .addTagValue("Description", tplInfo.genDescription(MessageFields.MessageType.getValue(), strRef))
                .addTagValue("IgnoreParsingError", strIgnore);

                TraceHelper.traceExit(LOGGER, CLS);
    }

    public void setMsgGroupID(byte[] msgGrpID) {
        this.msgGrpID = msgGrpID;
    }

    /**
     * Mirrors the entry in the history format but takes the data medium name from the options and
     * the sequence number from setSDFServiceInfo.
     */
    private void generateHistEntry() {
        TraceHelper.traceEntry(LOGGER, CLS);
        histEntry.setLength(0);
        histEntry.addTag("HistoryEntry"); // open HistoryEntry
        histEntry.addTagValue("UserId", strUserID).addTagValue("QueueType", "MQ");
        histEntry.addTagValue("QueueName", cmdlopt.getQueueName())
        .addTagValue("QueueManager", cmdlopt.getPrimaryQueueManager()).addTagValue("Component", "DNQ")
        .addTagValue("Service", "SDF").addTagValue("Function", strOperation)
        .addTagValue("FunctionResult", "Ok");

        histEntry.addTag("ServiceInformation")
        .addTagValue("DataMediumName", cmdlopt.getFilenameNormalized())
        .addTagValue("DataMediumSeqNum", lSequenceNo).endTag();

        histEntry.addTagValue("TimeStamp",dateFormatTIncMilliSec.format(System.currentTimeMillis()));

        TraceHelper.traceExit(LOGGER, CLS);
    }

    /**
     * Index maps to None and IndexAndBody to Body; null or any other mode gives Complete.
     */
    private String getMWHType(String strMode) {
        String rc = "Complete";
        if (strMode != null) {
            if ("Index".equals(strMode)) {
                rc = "None";
            }
            if ("IndexAndBody".equals(strMode)) {
                rc = "Body";
            }
        }

        return rc;
    }

    /**
     * The end marker is searched only after the start marker: '<OU>ABC</OU>' gives 'ABC'.
     */
    private String getContent(String source, String startmarker, String endmarker) {
        String rc = null;
        int n1 = source.indexOf(startmarker);
        if (n1 >= 0) {
            int n2 = source.indexOf(endmarker, n1 + startmarker.length());
            if (n2 > 0) {
                rc = source.substring(n1 + startmarker.length(), n2);
            }
        }
        return rc;
    }
}
