package com.ibm.dnq.maxhf;

import java.util.List;
import java.util.logging.Logger;

import org.w3c.dom.Document;

import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dnp.nlsutil.Message;

/**
 * Extracts the {@link MessageOutline} of a message of one definition set.
 */
public interface MessageAnalyzer
{
  /** Logger of extraction problems. */
  Logger EXTRACTION_LOGGER = Logger.getLogger("com.ibm.dnq.maxhf.extraction");

  /**
   * Extracts the outline from the header and message probands and/or the message validator
   * holding the parsed message (any may be null). Returns the problems found.
   */
  List<Message> extractOutline(String msgtype, XProband header, XProband message, MessageValidator msgval);

  /** As above, with the ComIbmDni header as a DOM. */
  List<Message> extractOutline(String msgtype, Document header, MessageValidator msgval);

  MessageOutline getOutline();
}
