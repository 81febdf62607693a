/*
 * Browses an MQ queue for messages whose MQRFH2 header carries a ComIbmDni folder, decodes the
 * payload of the next qualifying message into an internal message, and later removes processed
 * messages with destructive gets under syncpoint. browse keeps its position in iGetOption: the
 * first get uses browse-first and every later one browse-next, so successive calls resume where
 * the previous one stopped. deleteRange browses again from the start of the queue and deletes
 * messages of the required OU until it reaches the last processed message ID, committing once the
 * delete count passes the commit interval. getMaxLenOnQueue walks the queue with browse-next to
 * find the largest payload length, and lSkippedRecs reports how many messages the most recent
 * browse passed over.
 */
package com.ibm.dnq.sdf;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.constants.MQConstants;
import com.ibm.mq.headers.MQDataException;
import com.ibm.mq.headers.MQHeaderIterator;
import com.ibm.mq.headers.MQHeaderList;
import com.ibm.mq.headers.MQRFH2;
import com.ibm.mq.pcf.CCSID;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instance fields carry the browse option, a reusable byte buffer, the decoding charset and the
 * skip count from call to call, with no synchronization.
 */
public class SDFExportQueue extends SDFQueue {

    private static final String CLS = SDFExportQueue.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);
    private static final String FCT_BROWSE = "browse";
    private static final String FCT_DELETE_RANGE = "del";
    private static final String FCT_MAX_LEN = "maxl";

    /**
     * These patterns take the message ID in hex as their single {0} parameter when logged.
     */
    private static final String FCT_NO_RFH2 = "NORFH2-[0x{0}]";

    private static final String FCT_NO_DNI = "NODNI-[0x{0}]";

    private static final String FCT_DATAEX = "IHDRL-[0x{0}]";
    private static final String FCT_NO_PAYLOAD = "NOPAY-[0x{0}]";
    private static final String FCT_UNK_EXCEPTION = "UNKEX-0x";

    /**
     * Payload buffer reused across browse calls; it only ever grows to the largest payload seen
     * and is never shrunk.
     */
    private byte[] databuffer = new byte[2048];

    private long lSkippedRecs = 0;

    /**
     * Charset used to decode payloads; each qualifying message replaces it with the codepage
     * mapped from its RFH2 CCSID, so the value persists into later calls.
     */
    private String strCharSet;

    /**
     * Starts as browse-first and is switched to browse-next after the first get; it is never
     * reset, so a later browse call continues from the current cursor.
     */
    private int iGetOption = MQConstants.MQGMO_BROWSE_FIRST;

    public SDFExportQueue(QueueManager qMgr) {
        super(2, 2);

        setQueueManager(qMgr);
        strCharSet = "UTF-8";		// must set on Baseclass and here
        iGetOption = MQConstants.MQGMO_BROWSE_FIRST;
    }

    /**
     * Browse the queue for the next message with a MQRFH2 folder <ComIbmDni>
     * whose OU matches the incoming value (or any OU for "all") and a payload
     * starting with "{1". The qualifying message is copied into the internal
     * message handed over.
     *
     * @param owningGrp
     * @param sdfInternalMsg
     * @return true if a qualifying message and false if none is found
     */
    public boolean browse(String owningGrp, SDFInternalMessage sdfInternalMsg) throws SDFQueueException {

        TraceHelper.traceEntry(LOGGER, CLS);

        MQGetMessageOptions gmo = null;
        boolean msgRead = false;
        MQHeaderIterator head = null;

        // The header object is overwritten for each message that has a ComIbmDni folder, skipped
        // ones included, so after a false return it may describe a skipped message.
        ComIbmDniHeader dniHdr = sdfInternalMsg.getHeader();

        lSkippedRecs = 0;

        try {
            // The loop stops only when a message qualifies; when the queue runs out, the
            // no-message reason is caught below and false is returned.
            do {
                // read next msg from queue
                MQMessage inMQMsg = new MQMessage();
                // set to default to prevent any char conversion
                inMQMsg.characterSet = 0;	// MQCCSI_EMBEDDED;	//i.e. rfh2
                inMQMsg.encoding = MQConstants.MQENC_INTEGER_NORMAL | MQConstants.MQENC_DECIMAL_NORMAL | MQConstants.MQENC_FLOAT_IEEE_NORMAL;

                get(inMQMsg, iGetOption);
                // Switching here, straight after the first get, means even a skipped first message
                // moves the cursor forward.
                iGetOption = MQConstants.MQGMO_BROWSE_NEXT;

                MQHeaderList headList = new MQHeaderList(inMQMsg);
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.log(Level.FINEST, headList.toString());
                }

                // indexOf gives a negative result when the message has no RFH2 header, and such
                // messages are counted as skipped.
                int pos = headList.indexOf("MQRFH2");
                if (pos >= 0) {
                    MQRFH2 rfh2 = (MQRFH2) headList.get(pos);
                    // Check if the message has a <ComIbmDni> folder
                    MQRFH2.Element dnigroup = rfh2.getFolder("ComIbmDni", false);
                    if (dnigroup != null) {
                        // Extract the DNIHEader in to ComIbmDniHeader for comparing key values
                        dniHdr.resetAndSetHeader(dnigroup.getContent(), inMQMsg.messageId);
                        String grpProdrd = dniHdr.getOU();
                        int iMsgLen = inMQMsg.getDataLength();
                        if (iMsgLen == 0) {
                            // no payload: skip it
                            LOGGER.log(Level.WARNING, FCT_NO_PAYLOAD, Util.getHex(inMQMsg.messageId, 48));
                            lSkippedRecs++;
                        } else {
                            // The OU comparison is case-sensitive, while "all" is accepted in any
                            // case; a header with no OU qualifies only through "all".
                            if ((grpProdrd != null && grpProdrd.equals(owningGrp)) || owningGrp.equalsIgnoreCase("all")) {

                                // For example, a 5000-byte payload replaces the 2048-byte buffer
                                // with a 5000-byte one.
                                if (iMsgLen > databuffer.length) {
                                    databuffer = new byte[iMsgLen];
                                }

                                // Only iMsgLen bytes are filled, and every decode below is bounded
                                // by that length, so stale bytes left from a longer earlier
                                // payload are ignored.
                                inMQMsg.readFully(databuffer, 0, iMsgLen);
                                // Use Encoding from RFH2
                                setCharSetName(rfh2.getCodedCharSetId());

                                // An unknown charset name raises UnsupportedEncodingException,
                                // which is an IOException and is therefore wrapped below with
                                // MQRC_UNEXPECTED_ERROR.
                                String payload = new String(databuffer, 0, iMsgLen, strCharSet);
                                if (LOGGER.isLoggable(Level.FINEST)) {
                                    TraceHelper.logDetails(LOGGER, CLS, FCT_BROWSE, payload, databuffer);
                                }

                                int valI;
                                // only payloads starting with "{1" qualify
                                if (payload.startsWith("{1")) {
                                    // If the payload contains U+0085, decode again with the _LF variant of the charset
                                    valI = payload.indexOf(0x0085);
                                    // The second decode happens only when U+0085 was found, and it
                                    // uses the current charset name with "_LF" appended; that
                                    // charset must also exist.
                                    if (valI != -1) {
                                        if (LOGGER.isLoggable(Level.FINEST)) {
                                            LOGGER.log(Level.FINEST, "Reload using " + strCharSet + "_LF");
                                        }
                                        payload = new String(databuffer, 0, iMsgLen, strCharSet + "_LF");
                                        if (LOGGER.isLoggable(Level.FINEST)) {
                                            TraceHelper.logDetails(LOGGER, CLS, FCT_BROWSE, payload, databuffer);
                                        }
                                    }
                                    // Payload and message ID are set only for the qualifying
                                    // message, so on a false return the internal message keeps its
                                    // earlier payload.
                                    sdfInternalMsg.setPayload(payload);
                                    msgRead = true;
                                    sdfInternalMsg.setMsgID(inMQMsg.messageId);
                                } else {
                                    lSkippedRecs++;
                                }
                            } else {
                                lSkippedRecs++;
                                if (LOGGER.isLoggable(Level.FINEST)) {
                                    LOGGER.log(Level.FINEST, "Skipping record OU=" + grpProdrd + " required=" + owningGrp);
                                }
                            }
                        }
                    } else {
                        LOGGER.log(Level.WARNING, FCT_NO_DNI, Util.getHex(inMQMsg.messageId, 48));
                        lSkippedRecs++;
                    }

                } else {
                    LOGGER.log(Level.FINER, FCT_NO_RFH2, Util.getHex(inMQMsg.messageId, 48));
                    lSkippedRecs++;
                } // if there is no RFH2 header
            } while (msgRead == false);

        } catch (MQException mqe) {
            // Running out of messages ends the browse normally; any other reason code is wrapped
            // with the queue name.
            if (mqe.reasonCode != MQConstants.MQRC_NO_MSG_AVAILABLE) {
                throw wrapException(FCT_BROWSE, mqe, mqe.reasonCode, getQueueName());
            } else {
                LOGGER.log(Level.FINEST, "No more messages available");
            }
        } catch (IOException ioe) {
            throw wrapException(FCT_BROWSE, ioe, MQConstants.MQRC_UNEXPECTED_ERROR, getQueueName());
        } catch (MQDataException de) {
            // On MQRFH2 e.g. could give data exception; wrap it and rethrow
            throw wrapException(FCT_BROWSE, de, de.reasonCode, getQueueName());
        }

        TraceHelper.traceExit(LOGGER, CLS, msgRead);
        return msgRead;
    }

    /**
     * Delete the messages of the required owning group up to and including
     * the last processed message.
     * 
     * @param requiredOwningGroup : OU of the messages to delete; "all" for any
     * @param lastMsgIDProcessed
     * @param commitInterval
     * 
     * @throws SDFRestartException
     */
    public void deleteRange(String requiredOwningGroup, byte[] lastMsgIDProcessed, long commitInterval) throws SDFRestartException {

        String ouInMsg = "";
        // Set once the message with the last processed ID has been handled, which ends the loop.
        boolean rst = false;
        // Holds the message of the most recent IOException; the loop carries on, and only this
        // last message is reported after it.
        String mqErrMsg = null;
        int iErr = 0;
        // Counts deletes; it is never reset, so after the first commit every further delete
        // commits again.
        long lRemaining = 0;

        TraceHelper.traceEntry(LOGGER, CLS);

        MQMessage inMQMsg = new MQMessage();
        inMQMsg.messageId = lastMsgIDProcessed;
        inMQMsg.persistence = MQConstants.MQPER_PERSISTENT;
        inMQMsg.characterSet = 1208;

        // The loop re-reads from the start of the queue, so every message up to the last processed
        // one is examined.
        int iExplicitFind = MQConstants.MQGMO_BROWSE_FIRST;
        try {

            get(inMQMsg, MQConstants.MQGMO_BROWSE_FIRST);

            do {

                try {
                    // A fresh message with MQMI_NONE and MQCI_NONE keeps the next browse from
                    // matching on the IDs of the previous message.
                    inMQMsg = new MQMessage();
                    inMQMsg.clearMessage();
                    inMQMsg.correlationId = MQConstants.MQCI_NONE;
                    inMQMsg.messageId = MQConstants.MQMI_NONE;
                    inMQMsg.persistence = MQConstants.MQPER_PERSISTENT;
                    inMQMsg.characterSet = 1208;

                    get(inMQMsg, iExplicitFind);
                    iExplicitFind = MQConstants.MQGMO_BROWSE_NEXT;

                    MQHeaderList headList = new MQHeaderList(inMQMsg);

                    int pos = headList.indexOf("MQRFH2");
                    if (pos >= 0) {
                        // only messages with payload are deleted
                        if (inMQMsg.getDataLength() > 0) {
                            MQRFH2 rfh2 = (MQRFH2) headList.get(pos);
                            ouInMsg = "";
                            // Only RFH2 headers longer than 36 bytes are queried for the OU;
                            // otherwise ouInMsg stays empty and qualifies only when "all" is
                            // requested.
                            if (rfh2.size() > 36) {
                                // use length check 36 for selecting [ComIbmDni] for deletion else ignore
                                ouInMsg = rfh2.getStringFieldValue("ComIbmDni", "OU");
                            }

                            if (ouInMsg.equals(requiredOwningGroup) || requiredOwningGroup.equalsIgnoreCase("all")) {
                                if (LOGGER.isLoggable(Level.FINEST)) {
                                    LOGGER.log(Level.FINEST, "Delete {0}", Util.getHex(inMQMsg.messageId, 48));
                                }
                                // destructive get of the browsed message under syncpoint
                                get(inMQMsg, MQConstants.MQGMO_SYNCPOINT | MQConstants.MQGMO_ACCEPT_TRUNCATED_MSG | MQConstants.MQGMO_MSG_UNDER_CURSOR);
                                // For example, with commitInterval 100, deletes 1 to 100 stay
                                // uncommitted, the 101st triggers a commit, and so does every
                                // delete after it.
                                lRemaining++;
                                if (lRemaining > commitInterval) {
                                    commit();    // commit once more than commitInterval records are deleted
                                }
                            } else {
                                LOGGER.log(Level.WARNING, "inv OU {0}", Util.getHex(inMQMsg.messageId, 48));
                            }
                        } else {
                            if (LOGGER.isLoggable(Level.FINEST)) {
                                LOGGER.log(Level.FINEST, "Skip delete {0}", Util.getHex(inMQMsg.messageId, 48));
                            }
                        }
                    } else {
                        // should never happen;
                        LOGGER.log(Level.WARNING, FCT_NO_RFH2, Util.getHex(inMQMsg.messageId, 48));
                    }

                    // stop after the last processed message
                    if (Arrays.equals(inMQMsg.messageId, lastMsgIDProcessed)) {
                        // The check runs after the delete, so the last processed message is itself
                        // removed if its OU matches.
                        rst = true;
                    }

                } catch (MQDataException mqde) {
                    // logged only; continue with next message
                    LOGGER.log(Level.WARNING, FCT_DATAEX, Util.getHex(inMQMsg.messageId, 48));
                } catch (IOException ioe) {
                    mqErrMsg = ioe.getMessage();
                    // save error; reported after the loop
                    LOGGER.log(Level.SEVERE, FCT_DELETE_RANGE, ioe);
                } catch (Exception mqe) {
                    // MQExceptions are rethrown to the outer handler so that a no-message reason
                    // ends the loop; other exceptions are logged with the message ID and the loop
                    // continues.
                    if (mqe instanceof MQException) {
                        throw (MQException) mqe;
                    }
                    StringBuffer strBuf = new StringBuffer(80);
                    strBuf.append(FCT_UNK_EXCEPTION);	// unknown exception
                    strBuf.append(Util.getHex(inMQMsg.messageId, 48));
                    LOGGER.log(Level.WARNING, strBuf.toString(), mqe);

                }

            } while (!rst);

        } catch (MQException mqe) {
            // The loop also ends here when the queue runs out before the last processed ID is
            // found; only other reason codes become an SDFRestartException carrying the MQ reason
            // code.
            if (mqe.reasonCode != MQConstants.MQRC_NO_MSG_AVAILABLE) {
                LOGGER.log(Level.SEVERE, FCT_DELETE_RANGE, mqe);
                SDFRestartException se = new SDFRestartException(mqe.getMessage());
                se.setReasonCode(mqe.reasonCode);
                throw se;
            } else {
                // normal termination
            }
        }

        // A saved IOException message is raised only after the loop has finished.
        if (mqErrMsg != null) {
            SDFRestartException se = new SDFRestartException(mqErrMsg);
            throw se;
        }
    }

    /**
     * Reflects only the most recent browse call, because browse resets it on entry.
     */
    public long getNumberSkippedRecords() {
        return lSkippedRecs;
    }

    /**
     * Set charset from the ccsid specified in header
     *
     * @param iCharSetID
     * @throws UnsupportedEncodingException
     */
    private void setCharSetName(int iCharSetID) throws UnsupportedEncodingException {
        // Maps the numeric CCSID from the RFH2 header to a Java codepage name, which becomes the
        // decoding charset.
        strCharSet = CCSID.getCodepage(iCharSetID);

        if (LOGGER.isLoggable(Level.FINEST)) {
            // {0} is replaced by the codepage name, while the CCSID is appended directly into the
            // pattern.
            LOGGER.log(Level.FINEST, "CCSID={0} " + iCharSetID, strCharSet);
        }

    }

    /**
     * @return Max length of Message on Queue 0 if no message on the queue
     */
    public int getMaxLenOnQueue() throws SDFQueueException {

        TraceHelper.traceEntry(LOGGER, CLS);

        // A single message object is reused and cleared after each get.
        MQMessage inMQMsg = new MQMessage();
        int iMaxLen = 0;
        int iTotalLen = 0;

        try {
            // Exits only through an exception; a no-message reason is the normal end.
            while (true) {
                // Browse next message from the given queue
                get(inMQMsg, MQConstants.MQGMO_BROWSE_NEXT);
                MQHeaderIterator head = new MQHeaderIterator(inMQMsg);
                // Moving past the headers means getDataLength reports the bytes left, that is the
                // payload length without the headers.
                head.skipHeaders(); // go into payload

                // The total is only logged; as an int it can overflow on very large queues.
                iTotalLen += inMQMsg.getDataLength();

                if (iMaxLen < inMQMsg.getDataLength()) {
                    iMaxLen = inMQMsg.getDataLength();
                }

                // The IDs are cleared so the next browse does not match on the previous message's
                // IDs.
                inMQMsg.clearMessage();
                inMQMsg.correlationId = MQConstants.MQCI_NONE;
                inMQMsg.messageId = MQConstants.MQMI_NONE;
            }

        } catch (MQException mqe) {
            if (mqe.reasonCode != MQConstants.MQRC_NO_MSG_AVAILABLE) {
                throw wrapException(FCT_MAX_LEN, mqe, mqe.reasonCode, getQueueName());
            } else {
                Object[] fmtParam = {iMaxLen, iTotalLen};
                LOGGER.log(Level.FINEST, "No more messages available [{0};{1}]", fmtParam);
            }
        } catch (Exception e) {
            // Any non-MQ exception, such as a header parsing error, is wrapped with reason code
            // -1.
            throw wrapException(FCT_MAX_LEN, e, -1, getQueueName());
        }

        TraceHelper.traceExit(LOGGER, CLS);

        // Returns 0 when no message was browsed.
        return iMaxLen;
    }

}
