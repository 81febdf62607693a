package com.ibm.dnq.sdf;

import java.nio.charset.UnsupportedCharsetException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This internal object holds information that pertains to a single SDF message.
 * 
 * Each individual message is split into it's header information (destination,
 * origin, priority etc.) and the payload.
 * 
 */
public class SDFInternalMessage {
  private static final String CLS = SDFInternalMessage.class.getName();

  private static final Logger LOGGER = Logger.getLogger(CLS);

  private static final String FCT_MAP = "Mapped char {0}"; //$NON-NLS-1$

  public enum MSGTYPE {
    MT,
    XML
  };

  /** Message ID as a byte string */
  private byte[] msgID = new byte[48];

  /** Header for the message */
  private ComIbmDniHeader dniHeader;

  /** Payload data varying length */
  private StringBuilder strbufPayload = new StringBuilder();

  private StringBuilder sbTrace = new StringBuilder();

  private MSGTYPE type = MSGTYPE.MT;

  /**
   * Internal object used to add messages while fetching it from a SDF.
   * 
   * @param options
   * - the general program options
   * 
   * @param fe
   * - a string passed on to the DNI header
   */
  public SDFInternalMessage(Options options,
                            String fe) {
    dniHeader = new ComIbmDniHeader(options, fe);
  }

  /**
   * Internal object used to add messages while fetching it from a SDF.
   * 
   * @param array
   * - an array of characters for the messages
   * 
   * @param numBytesRead
   * - number of characters of the array to use
   */
  public SDFInternalMessage(char[] array,
                            int numBytesRead) {
    // Collects the offsets of replaced NUL chars for tracing only.
    sbTrace.setLength(0);
    boolean isTr = LOGGER.isLoggable(Level.FINEST);

    // Copies only the first numBytesRead chars. Callers pass arrays they go on to reuse or
    // overwrite.
    strbufPayload = new StringBuilder(numBytesRead);
    strbufPayload.append(array, 0, numBytesRead);

    for (int x = 0; x < numBytesRead; x++) {
      // NUL chars become blanks, e.g. "A\0B" is stored as "A B".
      if (strbufPayload.codePointAt(x) == 0x0000) {
        strbufPayload.setCharAt(x, ' ');

        if (isTr) {
          sbTrace.append(x).append(" "); //$NON-NLS-1$
        }
      }
    }

    if (isTr && sbTrace.length() > 0) {
      LOGGER.log(Level.FINEST, FCT_MAP, sbTrace.toString());
    }
  }

  /**
   * Get payload.
   * 
   * @return the Payload as a String.
   * 
   */
  public String getPayload() {
    return strbufPayload.toString();
  }

  /**
   * Set the payload information
   * 
   * @param payload
   * - payload as a String value
   */
  public void setPayload(String payload) {
    strbufPayload.setLength(0);
    strbufPayload.append(payload);
  }

  /**
   * This method gets the payload in dumpable format.
   * 
   * @returns a string contain the payload
   */
  public String dump() {
    // String.getBytes with no argument uses the platform default charset.
    return Util.getHex(strbufPayload.toString().getBytes(), 64);
  }

  /**
   * Set the message ID of the message
   * 
   * @param msgID
   * - an array of byte bytes containing the message ID
   */
  public void setMsgID(byte[] msgID) {
    // Stores the caller's array itself, so later changes to it show here.
    this.msgID = msgID;
  }

  /**
   * Get the message ID of the message
   * 
   * @returns the message ID as an array of bytes
   */
  public byte[] getMsgID() {
    return msgID;
  }

  /**
   * Get the OU information from the DNI header of the message
   * 
   * @return the OU information as a String
   */
  public String getOU() {
    // dniHeader is only set by the Options constructor. Messages built from a char array have
    // none.
    return dniHeader.getOU();
  }

  /**
   * Get a DNI header that was constructed with the message.
   * 
   * @returns a reference to the ComIbmDniHeader that was constructed
   * with the message.
   */
  public ComIbmDniHeader getHeader() {
    return dniHeader;
  }

  public boolean isTypeXML() {
    boolean b = false;

    if (type == MSGTYPE.XML) {
      b = true;
    }

    return b;
  }

  public void setTypeXML(String xmlType) {
    // Only the exact names "MT" and "XML" are accepted. Any other value makes valueOf throw
    // IllegalArgumentException.
    this.type = MSGTYPE.valueOf(xmlType);
  }

  public void parseMsgDetails()
    throws UnsupportedCharsetException {
    // Only MT payloads are parsed, so for XML messages this does nothing.
    if (type == SDFInternalMessage.MSGTYPE.MT) {
      MTFINMessage.parseMsgDetails(strbufPayload.toString());
    }
  }

  public void setSender(String sender)
    throws OptionException {
    // we write the message sender if the message is MT.
    if (sender != null && type == SDFInternalMessage.MSGTYPE.MT) {
      MTFINMessage.mapSender(strbufPayload, sender);
    }
  }
} //end class
