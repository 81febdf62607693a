/*
 * Mutable holder for the two search fields, filled through setters and then passed on as
 * FindMessageCriteria.
 */
package com.ibm.dnq.queue;

public class FindMessageCriteriaImpl implements FindMessageCriteria {
  /**
   * Both fields start null; the accessors are final and cannot be overridden.
   */
  protected Long    fmcMessageID;
  protected String  fmcReference;

  @Override
  public final Long getMessageID() { return fmcMessageID; }

  @Override
  public final String getReference() { return fmcReference; }

  public final void setMessageID(Long aMessageID) { fmcMessageID = aMessageID; }

  public final void setReference(String aReference) { fmcReference = aReference; }
}
