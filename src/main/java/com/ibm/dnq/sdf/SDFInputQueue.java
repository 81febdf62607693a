package com.ibm.dnq.sdf;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.constants.MQConstants;
import com.ibm.mq.headers.MQRFH2;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Queue to which SDF messages are put as application messages with an RFH2 header.
 * 
 * @see com.ibm.dnq.sdf.SDFQueue
 * 
 */
public class SDFInputQueue extends SDFQueue {
  private static final String CLS = SDFInputQueue.class.getName();

  private static final Logger LOGGER = Logger.getLogger(CLS);

  /** Name of Reply Queue */
  private String strReplyQ;

  /** Name of the Queue Manager */
  private String strReplyToQmgr;

  /** Message's priority */
  private int iMsgPriority;

  /**
   * Points at folderOne or folderTwo. The last slot always receives the DNI header, and a first
   * slot, when present, holds the mcd folder.
   */
  private String[] fld = null;

  private MQRFH2 rfh2 = new MQRFH2();

  private String[] folderOne = new String[1];

  private String[] folderTwo = new String[2];

  /**
   * Create an instance of SDFQueue with an input queue.
   * 
   * @param mgr
   * - the queue manager
   * 
   * @param strReplyToQmgr
   * - name of the reply queue manager
   * 
   * @param strReplyQ
   * - name of the reply queue
   * 
   * @param priority
   * - priority of the message being delivered
   * 
   * @param msd
   * - message set definition
   */
  public SDFInputQueue(QueueManager mgr,
                       String strReplyToQmgr,
                       String strReplyQ,
                       int priority,
                       String msd) {
    super(2, 2);

    if (mgr == null) {
      throw new IllegalArgumentException();
    }

    if (LOGGER.isLoggable(Level.FINEST)) {
      LOGGER.log(Level.FINEST,
                 "{0} {1} {2}", new Object[] {mgr.getQmName(), //$NON-NLS-1$
                                              strReplyToQmgr, strReplyQ });
    }

    setQueueManager(mgr);
    this.iMsgPriority = priority;
    this.strReplyToQmgr = strReplyToQmgr;
    this.strReplyQ = strReplyQ;

    // 1208 is the UTF-8 CCSID. MQ format names are 8-character fields, hence the trailing blanks.
    rfh2.setNameValueCCSID(1208);
    rfh2.setFormat("MQSTR   "); //$NON-NLS-1$
    rfh2.setEncoding(MQConstants.MQENC_NATIVE);

    if (msd != null) {
      StringBuilder sb = new StringBuilder();

      sb
          .append("<mcd><Msd>") //$NON-NLS-1$
          .append(msd)
          .append("</Msd></mcd>"); //$NON-NLS-1$

      fld = folderTwo;
      fld[0] = sb.toString(); //MSD - message set definition
    } else {
      fld = folderOne;
    }
  }

  /**
   * This method writes messages to a queue.
   * 
   * @param comibmDniHeader
   * - the DNI header
   * 
   * @param ints
   * - the SDFInternalMessage message to write
   * 
   * @throws SDFQueueException
   * Thrown if an MQ error occurs.
   */
  public void putApplMessage(ComIbmDniHeader comibmDniHeader,
                             SDFInternalMessage ints)
    throws SDFQueueException {
    TraceHelper.traceEntry(LOGGER, CLS);

    MQMessage m = new MQMessage();
    m.characterSet = 1208;
    m.encoding = MQConstants.MQENC_NATIVE;
    // Marks that the message body starts with an RFH2 header, with the payload after it.
    m.format = "MQHRF2  "; //$NON-NLS-1$

    m.messageId = generateMsgID(null);
    m.messageType = MQConstants.MQMT_DATAGRAM;
    m.persistence = MQConstants.MQPER_PERSISTENT;
    m.priority = iMsgPriority;

    // Setting a reply queue turns the datagram into a request message.
    if (strReplyQ != null) {
      m.replyToQueueName = strReplyQ;
      m.messageType = MQConstants.MQMT_REQUEST;
      m.replyToQueueManagerName = strReplyToQmgr;
    }

    try {
      // The first XML message switches this instance to two folders for good. Every later message,
      // MT included, then carries the XML mcd folder.
      if (fld.length == 1 && ints.isTypeXML()) {
        fld = folderTwo;
        fld[0] = "<mcd><Msd>XML</Msd></mcd>"; //$NON-NLS-1$
      }

      // Each message is its own group, with a group ID equal to its message ID.
      comibmDniHeader.setMsgGroupID(m.messageId);
      rfh2.setCodedCharSetId(1208);
      rfh2.setNameValueCCSID(1208);

      int x = fld.length - 1;
      // The header slot is overwritten for every message, so folder contents never carry over from
      // one put to the next.
      fld[x] = comibmDniHeader.asString();

      rfh2.setFolderStrings(fld);
      // The header must be written before the payload so that it precedes it in the message body.
      rfh2.write(m, MQConstants.MQENC_NATIVE, 1208);

      //write the payload if there is one
      if (ints.getPayload() != null && ints.getPayload().length() > 0) {
        // The payload is encoded as UTF-8 to match CCSID 1208. An empty payload yields a message
        // holding only the RFH2 header.
        m.write(ints.getPayload().getBytes("UTF-8")); //$NON-NLS-1$
      }

      super.put(m);
    } catch (MQException mx) {
      throw wrapException("", mx, mx.reasonCode, getQueueName()); //$NON-NLS-1$
    } catch (IOException iox) {
      // I/O errors have no MQ reason code, so a fixed code is passed instead.
      throw wrapException("", iox, 2195, getQueueName()); //$NON-NLS-1$
    }

    TraceHelper.traceExit(LOGGER, CLS);
  }

  /**
   * This method sets the name of the Reply Queue
   * 
   * @param qname - the name of the reply queue
   */
  public void setReplyTo(String qname) {
    strReplyQ = qname;
  }
}
