/*
 * Mutable holder for three header strings of an event; the store request built in
 * RemoteProviderServiceImpl writes the business and message groups, but not the external message
 * ID, and skips any that are null.
 */
package com.ibm.dnp.jab.common;

/**
 * Header data an event carries for the message it is about.
 */
public class HeaderFields
{
  private String businessGroup;
  private String messageGroup;
  private String externalMessageId;

  public String getBusinessGroup() {
    return businessGroup;
  }

  public void setBusinessGroup(String businessGroup) {
    this.businessGroup = businessGroup;
  }

  public String getMessageGroup() {
    return messageGroup;
  }

  public void setMessageGroup(String messageGroup) {
    this.messageGroup = messageGroup;
  }

  public String getExternalMessageId() {
    return externalMessageId;
  }

  public void setExternalMessageId(String externalMessageId) {
    this.externalMessageId = externalMessageId;
  }
}
