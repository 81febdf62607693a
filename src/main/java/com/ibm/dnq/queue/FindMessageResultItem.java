/*
 * A found message's model data, plus its accessibility, en-route state and reference.
 */
package com.ibm.dnq.queue;

import com.ibm.dnp.util.model.MessageMO;

public interface FindMessageResultItem extends MessageMO
{
  public boolean isAccessible();
  public boolean isEnRoute();
  public String getReference();
}
