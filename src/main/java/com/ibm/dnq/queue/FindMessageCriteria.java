/*
 * Search key for messages, made of a message id and a reference.
 */
package com.ibm.dnq.queue;

public interface FindMessageCriteria {
  public Long getMessageID();

  public String getReference();
}
