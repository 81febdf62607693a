package com.ibm.dnp.jab.was.impl;

import com.ibm.dnp.jab.common.CommandException;
import com.ibm.dnp.jab.common.ConfigurationException;
import com.ibm.dnp.jab.common.EventException;
import com.ibm.dnp.jab.common.SimpleMessageData;
import com.ibm.dnp.jab.common.TimeoutException;
import com.ibm.dnp.nlsutil.LocException;

import java.util.List;

/**
 * Request and reply contract over a messaging transport. Calls that expect a reply block until it
 * arrives or the timeout passes, then throw TimeoutException. Events are sent without waiting for
 * anything. Overloads without a timeout use the implementation's default. Replies come back in
 * request order. closeSession releases the underlying resources, and the session should not be
 * used after it.
 */
public interface MessagingSession {

  String COPYRIGHT = "\n (C) Copyright Example Corp.  All Rights Reserved.\n";

  /**
   * Send a DNI to the remote event queue. There is no confirmation of
   * whether the remote server receives and acts on the event.
   */
  void sendEventRequest(String dni) throws EventException;

  /**
   * Call the Remote Connect Proxy server with a particular DNI and
   * receive a reply DNI.
   */
  String callRCP(String dni) throws ConfigurationException, TimeoutException;

  /**
   * Call the Remote Security Proxy server with a particular DNI and
   * receive a reply DNI.
   */
  String callRSP(String dni) throws com.ibm.dnp.jab.common.SecurityException, TimeoutException;

  /**
   * Send a list of requests and receive a list of replies in order.
   * For example, a bank transfer might have multiple request DNI's such
   * as debit, credit, and transaction log transactions to update.
   */
  List<SimpleMessageData> sendRequests(String mq_user, List<SimpleMessageData> requests) throws CommandException, TimeoutException;

  /**
   * Send a list of requests and receive a list of replies in order.
   * For example, a bank transfer might have multiple request DNI's such
   * as debit, credit, and transaction log transactions to update.
   */
  List<SimpleMessageData> sendRequests(String mq_user, List<SimpleMessageData> requests, long jmstimeoutMS) throws CommandException, TimeoutException;

  /**
   * It may be desirable to send a list of requests and then work on the
   * replies when they come in a call later. This call allows for this
   * to be done based on the message ID. It blocks until the reply
   * arrives or the timeout expires.
   */
  SimpleMessageData receiveReply(String message_id) throws CommandException, TimeoutException;

  /**
   * It may be desirable to send a list of requests and then work on the
   * replies when they come in a call later. This call allows for this
   * to be done based on the message ID. It blocks until the reply
   * arrives or the timeout expires.
   */
  SimpleMessageData receiveReply(String message_id, long jmstimeoutMS) throws CommandException, TimeoutException;

  /**
   * Close this session
   */
  void closeSession() throws LocException;
 
}
