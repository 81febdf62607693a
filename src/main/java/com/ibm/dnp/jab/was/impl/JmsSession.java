package com.ibm.dnp.jab.was.impl;

import com.ibm.dnp.jab.common.CommandException;
import com.ibm.dnp.jab.common.ConfigurationException;
import com.ibm.dnp.jab.common.EventException;
import com.ibm.dnp.jab.common.JabMessages;
import com.ibm.dnp.jab.common.SimpleMessageData;
import com.ibm.dnp.jab.common.TimeoutException;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.mq.headers.CCSID;
import com.ibm.mq.headers.MQDataException;
import com.ibm.mq.headers.MQRFH2;
import com.ibm.mq.jms.MQQueue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * JMS-backed MessagingSession. It keeps one non-transacted session on the supplied connection.
 * Requests carry an MQRFH2 header holding the DNI, followed by any payload, and replies are
 * matched by correlation ID on the reply queue.
 */
public class JmsSession implements MessagingSession {

  private static final String CLS = JmsSession.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  private static final long DEFAULT_TIMEOUT_MS = 30000; // default of 30 seconds for JMS timeout
  public static final long jms_timeout_ms;
  static {
    // timeout can be changed by setting a file in the classpath
    long timeout = DEFAULT_TIMEOUT_MS;
    // Any failure during the lookup leaves the 30 second default in place. The value is fixed once
    // per class load.
    try {
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      // Only the presence of this resource matters; its contents are never read. It is looked up
      // with the context class loader of the thread that first loads this class.
      URL url = loader.getResource("com.ibm.dnp.jab.was.jms.longtimeout");
      if (url != null) {
        // Ten times the default: 30000 ms becomes 300000 ms. Request sends then expire after three
        // times that, 900000 ms.
        timeout = DEFAULT_TIMEOUT_MS * 10;
      }
    } catch (Exception e) {
      // we shouldn't get any exception out of this
    }
    jms_timeout_ms = timeout;
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.logp(Level.FINE, CLS, "static", "jms_timeout_ms = " + jms_timeout_ms);
    }
  }

  protected final JmsQueueInfo queue_info;
  protected final Connection jms_conn;
  /**
   * A JMS session must not be used by several threads at once, so one instance should not serve
   * concurrent calls.
   */
  protected Session jms_session;

  /**
   * @param queue_info - required
   */
  public JmsSession(JmsQueueInfo queue_info, Connection jms_conn) throws LocException {
    if (queue_info == null) {
      throw new IllegalArgumentException("JmsQueueInfo is null");
    }
    if (jms_conn == null) {
      throw new IllegalArgumentException("Connection is null");
    }
    this.queue_info = queue_info;
    this.jms_conn = jms_conn;

    // create JMS Session
    try {
      // Non-transacted with auto-acknowledge: every send takes effect immediately and every
      // received reply is acknowledged on receipt, so nothing here can be rolled back.
      jms_session = jms_conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
    }
    catch (JMSException e) {
      LocException e2 = new LocException(JabMessages.JMS_EXCEPTION_0, e);
      LogUtil.log(LOGGER, CLS, "<constructor>", e2);
      throw e2;
    }
  }

  /**
   * Send a DNI to remote server as an Event
   */
  public void sendEventRequest(String dni) throws EventException {

    LOGGER.entering(CLS, "sendEventRequest", dni);

    // construct message
    BytesMessage message = null;
    try {
      message = createBytesMessage(queue_info.getMQUser(), dni, null, false);
    }
    catch (JMSException e) {
      EventException e2 = new EventException(JabMessages.EVENT_SEND_FAILED_0, e);
      LogUtil.log(LOGGER, CLS, "sendEventRequest", e2);
      throw e2;
    }
    catch (IOException e) {
      EventException e2 = new EventException(JabMessages.EVENT_SEND_FAILED_0, e);
      LogUtil.log(LOGGER, CLS, "sendEventRequest", e2);
      throw e2;
    }

    // send event to the remote event queue, no wait for reply
    try {
      sendMessageAndGetID(queue_info.getRemoteEventQueue(), message, false, -1);
    }
    catch (JMSException e) {
      EventException e2 = new EventException(JabMessages.EVENT_SEND_FAILED_0, e);
      LogUtil.log(LOGGER, CLS, "sendEventRequest", e2);
      throw e2;
    }

    LOGGER.exiting(CLS, "sendEventRequest");
  }

  /**
   * Call the RCP and return a reply DNI
   */
  public String callRCP(String dni) throws ConfigurationException, TimeoutException {

    LOGGER.entering(CLS, "callRCP", dni);

    // send the DNI to the remote-connect-proxy
    BytesMessage message = null;
    String ret_dni = null;
    String q_name = "RCP:?";
    try {
      message = createBytesMessage(queue_info.getMQUser(), dni, null, true);
    }
    catch (JMSException e) {
      ConfigurationException e2 = new ConfigurationException(JabMessages.CONFIG_SYSTEM_ERROR_0, e);
      LogUtil.log(LOGGER, CLS, "callRCP", e2);
      throw e2;
    }
    catch (IOException e) {
      ConfigurationException e2 = new ConfigurationException(JabMessages.CONFIG_SYSTEM_ERROR_0, e);
      LogUtil.log(LOGGER, CLS, "callRCP", e2);
      throw e2;
    }
    // q_name is set just before each step, so a JMSException is reported against the queue that
    // was in use when it failed.
    try {
      // wait for reply on the reply queue
      q_name = queue_info.getRCPQueue().getBaseQueueName();
      // The request lives three times as long as the reply wait. With the 30 s default it expires
      // after 90 s, while the caller gives up after 30 s.
      String message_id = sendMessageAndGetID(queue_info.getRCPQueue(), message, true, jms_timeout_ms * 3);
      q_name = queue_info.getReplyQueue().getBaseQueueName();
      // This never returns null. ret_dni stays null only when the reply has no ComIbmDni folder.
      SimpleMessageData msgdata = receiveReplyForID(message_id, jms_timeout_ms);
      if (msgdata != null) {
        ret_dni = msgdata.getComIbmDni();
      }
    }
    catch (JMSException e) {
      ConfigurationException e2 = ConfigurationException.wrap(q_name, e);
      LogUtil.log(LOGGER, CLS, "callRCP", e2);
      throw e2;
    }
    catch (TimeoutException e) {
      // Timeouts reach the caller unchanged instead of being wrapped as a configuration error.
      throw e; // pass straight up
    }
    catch (LocException e) {
      throw ConfigurationException.wrap(e);
    }

    LOGGER.exiting(CLS, "callRCP", ret_dni);
    return ret_dni;
  }

  /**
   * Call the RSP and return a reply DNI
   */
  public String callRSP(String dni) throws com.ibm.dnp.jab.common.SecurityException, TimeoutException {

    LOGGER.entering(CLS, "callRSP", dni);

    // send the DNI to the remote-security-proxy
    BytesMessage message = null;
    String ret_dni = null;
    String q_name = "RSP:?";
    try {
      message = createBytesMessage(queue_info.getMQUser(), dni, null, true);
    }
    catch (JMSException e) {
      com.ibm.dnp.jab.common.SecurityException e2 = new com.ibm.dnp.jab.common.SecurityException(JabMessages.SECURITY_SYSTEM_ERROR_0, e);
      LogUtil.log(LOGGER, CLS, "callRSP", e2);
      throw e2;
    }
    catch (IOException e) {
      com.ibm.dnp.jab.common.SecurityException e2 = new com.ibm.dnp.jab.common.SecurityException(JabMessages.SECURITY_SYSTEM_ERROR_0, e);
      LogUtil.log(LOGGER, CLS, "callRSP", e2);
      throw e2;
    }
    try {
      // wait for reply on the reply queue
      q_name = queue_info.getRSPQueue().getBaseQueueName();
      // Same lifetimes as callRCP: the request expires after three times the reply wait.
      String message_id = sendMessageAndGetID(queue_info.getRSPQueue(), message, true, jms_timeout_ms * 3);
      q_name = queue_info.getReplyQueue().getBaseQueueName();
      SimpleMessageData msgdata = receiveReplyForID(message_id, jms_timeout_ms);
      if (msgdata != null) {
        ret_dni = msgdata.getComIbmDni();
      }
    }
    catch (JMSException e) {
      com.ibm.dnp.jab.common.SecurityException e2 = com.ibm.dnp.jab.common.SecurityException.wrap(q_name, e);
      LogUtil.log(LOGGER, CLS, "callRSP", e2);
      throw e2;
    }
    catch (TimeoutException e) {
      throw e; // pass straight up
    }
    catch (LocException e) {
      throw com.ibm.dnp.jab.common.SecurityException.wrap(e);
    }

    LOGGER.exiting(CLS, "callRSP", ret_dni);
    return ret_dni;
  }

  /**
   * Send a list of requests and send back a list of replies in order
   */
  public List<SimpleMessageData> sendRequests(String mq_user, List<SimpleMessageData> requests)
                                              throws CommandException, TimeoutException {
    return sendRequests(mq_user, requests, jms_timeout_ms);
  }
  public List<SimpleMessageData> sendRequests(String mq_user, List<SimpleMessageData> requests, long jmstimeoutMS)
                                              throws CommandException, TimeoutException {

    LOGGER.entering(CLS, "sendRequests", new String[] { mq_user , String.valueOf(requests)});

    // This is checked before anything is built, so a missing dispatcher queue fails even for an
    // empty request list. requests itself must not be null.
    if (queue_info.getCmdDspQueue() == null) {
      throw new UnsupportedOperationException("CmdDsp queue is not defined");
    }

    // replies, in the order of the requests
    List<SimpleMessageData> ret_data = new ArrayList<SimpleMessageData>(requests.size());

    // List of commands to be send
    List<BytesMessage> send_list = new ArrayList<BytesMessage>(requests.size());

    try {
      // check for user other than the default
      if (mq_user == null) {
        // A null user falls back to the queue's configured MQ user.
        mq_user = queue_info.mq_user;
      }
      // construct message
      for (SimpleMessageData md : requests) {
        // Every message is built before any is sent, so a build failure sends nothing.
        send_list.add(createBytesMessage(mq_user, md.getComIbmDni(), md.getPayload(), true));
      }
    }
    catch (JMSException e) {
      CommandException e2 = new CommandException(JabMessages.COMMAND_SYSTEM_ERROR_0, e);
      LogUtil.log(LOGGER, CLS, "sendRequest", e2);
      throw e2;
    }
    catch (IOException e) {
      CommandException e2 = new CommandException(JabMessages.COMMAND_SYSTEM_ERROR_0, e);
      LogUtil.log(LOGGER, CLS, "sendRequest", e2);
      throw e2;
    }

    // send the message over the non-transacted session
    String q_name = "CMDDSP:?";
    try {
      // put on the command dispatcher queue
      MQQueue ims_queue = queue_info.getCmdDspQueue();
      q_name = ims_queue.getBaseQueueName();

      // Send all the messages first, and then start waiting for each of the replies
      List<String> message_ids = new ArrayList<String>(send_list.size());
      for (BytesMessage bmsg : send_list) {
        // Each send is final at once. If a later send fails, the earlier requests are already on
        // the queue and are not rolled back.
        message_ids.add(sendMessageAndGetID(ims_queue, bmsg, true, jmstimeoutMS * 3));
      }

      q_name = queue_info.getReplyQueue().getBaseQueueName();

      // Now read back all the replies for each of the messages in
      // the same order as the message were added into the message_ids obtained above
      for (String message_id : message_ids) {
        // Replies are awaited one at a time in request order, each with its own full timeout, so n
        // requests can block for up to n times jmstimeoutMS. Replies that arrive early wait on the
        // queue until their turn. On a timeout, the replies already read are lost with the list.
        ret_data.add(receiveReplyForID(message_id, jmstimeoutMS));
      }
    }
    catch (JMSException e) {
      CommandException e2 = CommandException.wrap(q_name, e);
      LogUtil.log(LOGGER, CLS, "sendRequests", e2);
      throw e2;
    }
    catch (TimeoutException e) {
      throw e; // pass straight up
    }
    catch (LocException e) {
      throw CommandException.wrap(e);
    }

    LOGGER.exiting(CLS, "sendRequests", ret_data);
    return ret_data;
  }

  /**
   * Receive a message for the id input. This is a blocking call. It will wait until
   * the reply is returned or this times out.
   */
  public SimpleMessageData receiveReply(String message_id) throws CommandException, TimeoutException {
    return receiveReply(message_id, jms_timeout_ms);
  }
  public SimpleMessageData receiveReply(String message_id, long jmstimeoutMS) throws CommandException, TimeoutException {

    LOGGER.entering(CLS, "receiveReply", new Object[] { message_id, jmstimeoutMS });

    String q_name;
    SimpleMessageData data = null;
    q_name = queue_info.getReplyQueue().getBaseQueueName();

    // Now read back the message by its correlation ID
    try {
      // A null ID raises IllegalArgumentException, which is not wrapped.
      data = receiveReplyForID(message_id, jmstimeoutMS);
    }
    catch (JMSException e) {
      CommandException e2 = CommandException.wrap(q_name, e);
      LogUtil.log(LOGGER, CLS, "receiveReply", e2);
      throw e2;
    }
    catch (TimeoutException e) {
      throw e; // pass straight up
    }
    catch (LocException e) {
      throw CommandException.wrap(e);
    }

    LOGGER.exiting(CLS, "receiveReply", data);
    return data;
  }

  /**
   * Close this session
   */
  public void closeSession() throws LocException {
    try {
      // Closing the connection also closes this session and every producer and consumer made on
      // it, along with any other sessions sharing that connection.
      jms_conn.close();
    }
    catch (JMSException e) {
      LocException e2 = new LocException(JabMessages.JMS_EXCEPTION_0, e);
      LogUtil.log(LOGGER, CLS, "closeSession", e2);
      throw e2;
    }
  }

  /**
   * Finalizer
   */
  @Override
  protected void finalize() {
    try {
      // Runs at garbage collection, if at all. Errors are only logged.
      jms_conn.close();
    } 
    catch (Exception e) {
      // we shouldn't get an exception here, but just in case we do
      LocException e2 = new LocException(JabMessages.JMS_EXCEPTION_0, e);
      LogUtil.log(LOGGER, CLS, "finalize", e2);
    }
  }

  /** 
   * Create a bytes message for sending a message
   */
  protected BytesMessage createBytesMessage(String mq_user, String dni, byte[] payload, boolean is_request) throws JMSException, IOException {

    BytesMessage message = jms_session.createBytesMessage();

    // MQ RFH V2 format.
    message.setStringProperty("JMS_IBM_Format" ,"MQHRF2  ");

    // MQ user ID to pass to backend
    message.setStringProperty("JMS_IBM_MQMD_UserIdentifier", mq_user);

    // is_request=false will be putting on the event queue, so no reply
    if (is_request) {
      // Only requests name a reply queue, and receiveReplyForID later selects on that queue by
      // correlation ID.
      message.setJMSReplyTo(queue_info.getReplyQueue());
      message.setIntProperty("JMS_IBM_MQMD_Report", 0);
      message.setIntProperty("JMS_IBM_MQMD_MsgType", 1); // request
    }
    else {
      message.setIntProperty("JMS_IBM_MQMD_MsgType", 8); // datagram
    }

    // Add the DNI to the folderStrings portion of the MQRFH2 header.
    if (dni != null) {
      // Order matters here. The RFH2 header bytes must come before the payload in the body, which
      // is the same layout getMessageDataFromResponse expects of replies.
      fillComIbmDniIntoRfh2(message, dni);
    }

    // Add the payload
    if (payload != null) {
      message.writeBytes(payload);
    }

    return message;
  }

  /**
   * Put the DNI into the RFH2 header for this bytes message
   */
  protected static final void fillComIbmDniIntoRfh2(BytesMessage message, String dni) throws JMSException, IOException {
    LOGGER.entering(CLS, "fillComIbmDniIntoRfh2");

    // make RFH2 class with an inherited codepage
    MQRFH2 rfh2 = new MQRFH2();
    rfh2.setCodedCharSetId(-2);
    // The whole DNI becomes the single folder string of the header.
    rfh2.setFolderStrings(new String[] { dni });
    if (LOGGER.isLoggable(Level.FINEST)) {
      LOGGER.logp(Level.FINEST, CLS, "fillComIbmDniIntoRfh2", "RFH2 from class: " + rfh2.toString());
    }

    // set the class into a byte stream. this will adjust the lengths also.
    ByteArrayOutputStream bstream = new ByteArrayOutputStream(dni.length() + 50);
    rfh2.write(new DataOutputStream(bstream));
    byte[] outbuf = bstream.toByteArray();
    if (LOGGER.isLoggable(Level.FINEST)) {
      LOGGER.logp(Level.FINEST, CLS, "fillComIbmDniIntoRfh2", "serialized RFH2: " + new String(outbuf));
    }

    // write the serialized header into the message
    message.writeBytes(outbuf);
    LOGGER.exiting(CLS, "fillComIbmDniIntoRfh2");
  }

  /**
   * Get the data from a response message
   */
  protected static final SimpleMessageData getMessageDataFromResponse(Message message) throws LocException {
    LOGGER.entering(CLS, "getMessageDataFromResponse", message);

    // Null and non-bytes messages raise unchecked exceptions rather than LocException, so callers'
    // LocException handlers do not see them.
    if (message == null) {
      NullPointerException e2 = new NullPointerException("Message");
      LOGGER.throwing(CLS, "getMessageDataFromResponse", e2);
      throw e2;
    }
    if (!(message instanceof BytesMessage)) {
      ClassCastException e2 = new ClassCastException("not a BytesMessage: " + message.getClass().getName());
      LOGGER.throwing(CLS, "getMessageDataFromResponse", e2);
      throw e2;
    }

    boolean debug = LOGGER.isLoggable(Level.FINEST);

    // read info from the message
    BytesMessage bmsg = (BytesMessage) message;
    int readEncoding = -1;
    int readCCSID = -1;
    int msgLength = -1;
    int msgRead = -1;
    byte[] payload = null;
    byte[] msgBuf = null;
    try {
      // try and get the encoding and CCSID information
      if (bmsg.propertyExists("JMS_IBM_MQMD_Encoding")) {
        readEncoding = bmsg.getIntProperty("JMS_IBM_MQMD_Encoding");
      }
      else if (bmsg.propertyExists("JMS_IBM_Encoding")) {
        readEncoding = bmsg.getIntProperty("JMS_IBM_Encoding");
      }
      if (bmsg.propertyExists("JMS_IBM_MQMD_CodedCharSetId")) {
        readCCSID = bmsg.getIntProperty("JMS_IBM_MQMD_CodedCharSetId");
      }
      else if (bmsg.propertyExists("JMS_IBM_Character_Set")) {
        String codepage = bmsg.getStringProperty("JMS_IBM_Character_Set");
        // The character set name is mapped back to a CCSID by scanning the CCSID table
        // case-insensitively. The first match wins, and no match leaves -1.
        Enumeration ccsids = CCSID.getCCSIDs();
        while ((ccsids.hasMoreElements()) && (readCCSID == -1)) {
          int ccsid = ((Integer)ccsids.nextElement()).intValue();
          String codepage2 = CCSID.getCodepage(ccsid);
          if (codepage.equalsIgnoreCase(codepage2)) {
            readCCSID = ccsid;
          }
        }
      }
      // The whole body is read into one buffer sized from the body length, cast to int.
      msgLength = (int) bmsg.getBodyLength();
      msgBuf = new byte[msgLength];
      msgRead = bmsg.readBytes(msgBuf);
    }
    catch (JMSException e) {
      if (debug) {
        LOGGER.logp(Level.FINEST, CLS, "getMessageDataFromResponse", "Bytes to read: " + msgLength, e);
      }
      LocException e2 = new LocException(JabMessages.JMS_EXCEPTION_0, e);
      LogUtil.log(LOGGER, CLS, "getMessageDataFromResponse", e2);
      throw e2;
    }
    catch (UnsupportedEncodingException e) {
      LocException e2 = new LocException(JabMessages.INVALID_DATA_IN_RESPONSE_0, e);
      LogUtil.log(LOGGER, CLS, "getMessageDataFromResponse", e2);
      throw e2;
    }
    catch (RuntimeException e) {
      if (debug) {
        LOGGER.logp(Level.FINEST, CLS, "getMessageDataFromResponse", "Bytes to read: " + msgLength, e);
      }
      LocException e2 = new LocException(JabMessages.JMS_RELATED_EXCEPTION_0, e);
      LogUtil.log(LOGGER, CLS, "getMessageDataFromResponse", e2);
      throw e2;
    }
    if (debug) {
      LOGGER.logp(Level.FINEST, CLS, "getMessageDataFromResponse", "Encoding: " + readEncoding + ", CCSID: " + readCCSID);
    }
    if (debug) {
      LOGGER.logp(Level.FINEST, CLS, "getMessageDataFromResponse", "Bytes to read: " + msgLength + ", Bytes read:" + msgRead);
    }

    // make a stream and get ready to read the data
    DataInputStream data = new DataInputStream(new ByteArrayInputStream(msgBuf));
    SimpleMessageData msgdata = new SimpleMessageData();

    try {
      // Extract the RFH2 header
      MQRFH2 rfh2 = null;
      // Encoding and CCSID are applied only when both were found. Otherwise the header is parsed
      // with the MQRFH2 defaults.
      if ((readEncoding != -1) && (readCCSID != -1)) {
        rfh2 =  new MQRFH2(data, readEncoding, readCCSID);
      }
      else {
        rfh2 = new MQRFH2(data);
      }
      String[] folders = rfh2.getFolderStrings();
      for (String folder : folders) {
        LOGGER.logp(Level.FINEST, CLS, "getMessageDataFromResponse", folder);
        // take the first ComIbmDni folder
        if ((folder != null) && folder.startsWith("<ComIbmDni")) {
          msgdata.setComIbmDni(folder);
          break;
        }
      }

      // read the payload into a byte array
      int payloadLen = data.available();
      if (payloadLen > 0) {
        payload = new byte[payloadLen];
        data.read(payload,0,payloadLen);
        msgdata.setPayload(payload);
      }
    }
    catch (MQDataException mqe) {
      LocException e2 = new LocException(JabMessages.INVALID_DATA_IN_RESPONSE_0, mqe);
      LogUtil.log(LOGGER, CLS, "getMessageDataFromResponse", e2);
      throw e2;
    }
    catch (IOException e) {
      LocException e2 = new LocException(JabMessages.INVALID_DATA_IN_RESPONSE_0, e);
      LogUtil.log(LOGGER, CLS, "getMessageDataFromResponse", e2);
      throw e2;
    }
    LOGGER.exiting(CLS, "getMessageDataFromResponse", msgdata);
    return msgdata;
  }

  /**
   * Sends a message to a given destination and obtains its ID
   */
  protected String sendMessageAndGetID(Destination destination, Message message, boolean is_request, long ttlMS)
                                       throws JMSException {
    // A producer is created for each send and closed right after it.
    MessageProducer producer = jms_session.createProducer(destination);
    try {
      // this would be the expiration time
      if (ttlMS != -1) {
        producer.setTimeToLive(ttlMS);
      }
      producer.send(message);
      // The provider assigns the message ID during send, so it is only read afterwards.
      String message_id = message.getJMSMessageID();
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, "sendMessageAndGetID", message_id);
      }
      return message_id;
    }
    finally {
      producer.close(); // would be closed anyway when the connection is closed
    }
  }

  /**
   * Read an message of a given ID from the reply queue and get data from it
   */
  protected SimpleMessageData receiveReplyForID(String message_id, long jmstimeoutMS)
                                       throws JMSException, TimeoutException, LocException {

    if (message_id == null) {
      throw new IllegalArgumentException("message ID is null");
    }
    // quotes inside a selector string literal are escaped by doubling them
    String correlationID = "JMSCorrelationID='" + message_id.replace("'", "''") + "'";
    // The selector consumes only the reply whose correlation ID equals this request's message ID.
    // Replies for other requests stay on the queue for their own callers.
    javax.jms.MessageConsumer consumer = jms_session.createConsumer(queue_info.getReplyQueue(), correlationID);
    try {
      boolean debug = LOGGER.isLoggable(Level.FINE);
      if (debug) {
        LOGGER.logp(Level.FINE, CLS, "receiveReplyForID", "waiting for reply");
      }
      // Under JMS a wait of 0 blocks without limit. A null result means the wait ran out.
      Message msg = consumer.receive(jmstimeoutMS);
      if (msg == null) {
        if (debug) {
          LOGGER.logp(Level.FINE, CLS, "receiveReplyForID", "timeout");
        }
        throw new TimeoutException(message_id);
      }
      if (debug) {
        LOGGER.logp(Level.FINE, CLS, "receiveReplyForID", "obtained reply");
      }
      // Under auto-acknowledge the reply is already consumed at this point, so a parse failure
      // below does not put it back on the queue.
      SimpleMessageData ret_data = getMessageDataFromResponse(msg);
      return ret_data;
    }
    finally {
      // The consumer is closed on every path, including timeout and parse failure.
      consumer.close();
    }
  }

}
