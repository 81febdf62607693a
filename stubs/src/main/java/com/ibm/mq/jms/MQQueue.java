/*
 * Stand-in for the MQ JMS queue class (com.ibm.mq.jms.MQQueue): a plain javax.jms.Queue that
 * any JMS provider (here ActiveMQ) takes by its name. It keeps the MQ-specific settings the code
 * makes (target client, message body style, MQMD read/write properties) without acting on them.
 */
package com.ibm.mq.jms;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Queue;

public class MQQueue implements Queue, Serializable
{
  private static final long serialVersionUID = 1L;

  private final String name;
  private int targetClient;
  private int messageBodyStyle;
  private final Map<String, Object> properties = new HashMap<String, Object>();

  /**
   * @param name the queue name, plain or as URI "queue:///NAME?options" (prefix and options are
   *        dropped)
   */
  public MQQueue(String name) {
    if (name == null) throw new NullPointerException("queue name");
    int end = name.indexOf('?');
    String n = end < 0 ? name : name.substring(0, end);
    this.name = n.substring(n.lastIndexOf('/') + 1);
  }

  public String getQueueName() {
    return name;
  }

  public String getBaseQueueName() {
    return name;
  }

  public void setTargetClient(int client) throws JMSException {
    targetClient = client;
  }

  public void setMessageBodyStyle(int style) throws JMSException {
    messageBodyStyle = style;
  }

  public void setBooleanProperty(String key, boolean value) throws JMSException {
    properties.put(key, value);
  }

  public void setIntProperty(String key, int value) throws JMSException {
    properties.put(key, value);
  }

  @Override
  public String toString() {
    return "queue:///" + name;
  }
}
