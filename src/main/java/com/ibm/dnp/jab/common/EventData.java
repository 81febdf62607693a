package com.ibm.dnp.jab.common;

import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.MessageConst;

import java.util.Date;

/**
 * One event record: its message (event ID and parameters) and where it comes from. An event may
 * carry a nested event, e.g. the one whose storing failed.
 */
public class EventData
{
  private MessageConst eventId;
  private Object[] parameters;
  private Date date;
  private String ou;
  private String service;
  private String systemId;
  private String component;
  private String searchKey;
  private HeaderFields headerFields;
  private EventData nested;

  public EventData() {
    date = new Date();
  }

  /**
   * An event for the message: its constant and arguments.
   */
  public EventData(LocMessage lm) {
    this();
    eventId = lm.getMessageConst();
    parameters = lm.getArguments();
  }

  public MessageConst getEventId() { return eventId; }
  public void setEventId(MessageConst eventId) { this.eventId = eventId; }
  public Object[] getParameters() { return parameters; }
  public void setParameters(Object[] parameters) { this.parameters = parameters; }
  public Date getDate() { return date; }
  public void setDate(Date date) { this.date = date; }
  /** Not kept: the stored event carries {@link #getDate()} only. */
  public void setLogDate(Date logDate) { }
  public String getOu() { return ou; }
  public void setOu(String ou) { this.ou = ou; }
  public String getService() { return service; }
  public void setService(String service) { this.service = service; }
  public String getSystemId() { return systemId; }
  public void setSystemId(String systemId) { this.systemId = systemId; }
  public String getComponent() { return component; }
  public void setComponent(String component) { this.component = component; }
  public String getSearchKey() { return searchKey; }
  public void setSearchKey(String searchKey) { this.searchKey = searchKey; }
  public HeaderFields getHeaderFields() { return headerFields; }
  public void setHeaderFields(HeaderFields headerFields) { this.headerFields = headerFields; }
  public EventData getNested() { return nested; }
  public void setNested(EventData nested) { this.nested = nested; }
}
