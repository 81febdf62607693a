/*
 * Mutable holder of the properties extracted from one message. It is filled through setters and
 * read through the MessageOutline getters, for instance by updateHeaderProperties when it copies
 * domain properties into the header. Every field starts null and stays null until its setter runs,
 * so an unset property reads as null.
 */
package com.ibm.dnq.maxhf.impl;

import java.math.BigDecimal;
import java.util.Date;

import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnq.maxhf.MessageOutline;

/**
 * Modifiable message outline filled by the analyzers.
 */
public class MsgOutlineImpl implements MessageOutline
{
  /**
   * app_ref backs ApplicationReference and rel_ref backs RelatedReference; these two are copied
   * into the DNIFIN section together with currency.
   */
  private String message_type, local_address, remote_address, priority, currency, app_ref, rel_ref;
  /**
   * app_ud1 to app_ud3 back AppInfoUserDefined1 to 3 and app_user backs AppInfoUserID. case_id and
   * case_creator are the only values written to the DNIENI section.
   */
  private String app_name, app_ud1, app_ud2, app_ud3, app_user, case_id, case_creator;
  private String delivery_monitoring, obsolescence_period, service, transaction_ref, request_type;
  /**
   * These together with units are the only values written to the DNIFUNDS section.
   */
  private String order_ref, security_id, security_standard;
  private BigDecimal units;
  private MessageDirection direction;
  /**
   * Boxed so it can remain null until set, unlike a primitive boolean.
   */
  private Boolean possible_duplicate;
  /**
   * Boxed so they read null until set. Their setters take int, so once set they cannot be returned
   * to null through the setter.
   */
  private Integer session, isn, osn, remote_isn;
  private BigDecimal amount;
  private Date value_date;

  public String getMessageType() { return message_type; }
  public void setMessageType(String v) { message_type = v; }
  public String getLocalAddress() { return local_address; }
  public void setLocalAddress(String v) { local_address = v; }
  public String getRemoteAddress() { return remote_address; }
  public void setRemoteAddress(String v) { remote_address = v; }
  public MessageDirection getMessageDirection() { return direction; }
  public void setMessageDirection(MessageDirection v) { direction = v; }
  public Boolean getPossibleDuplicate() { return possible_duplicate; }
  public void setPossibleDuplicate(Boolean v) { possible_duplicate = v; }
  public String getPriority() { return priority; }
  public void setPriority(String v) { priority = v; }
  public Integer getSession() { return session; }
  /**
   * The int argument is autoboxed. The same applies to the ISN, OSN and remote ISN setters.
   */
  public void setSession(int v) { session = v; }
  public Integer getISN() { return isn; }
  public void setISN(int v) { isn = v; }
  public Integer getOSN() { return osn; }
  public void setOSN(int v) { osn = v; }
  public Integer getRemoteISN() { return remote_isn; }
  public void setRemoteISN(int v) { remote_isn = v; }
  public BigDecimal getAmount() { return amount; }
  public void setAmount(BigDecimal v) { amount = v; }
  public String getCurrency() { return currency; }
  public void setCurrency(String v) { currency = v; }
  public Date getValueDate() { return value_date; }
  /**
   * The Date is stored by reference without a copy, so a caller that later changes it also changes
   * the outline.
   */
  public void setValueDate(Date v) { value_date = v; }
  public String getApplicationReference() { return app_ref; }
  public void setApplicationReference(String v) { app_ref = v; }
  public String getRelatedReference() { return rel_ref; }
  public void setRelatedReference(String v) { rel_ref = v; }
  public String getAppInfoApplicationName() { return app_name; }
  public void setAppInfoApplicationName(String v) { app_name = v; }
  public String getAppInfoUserDefined1() { return app_ud1; }
  public void setAppInfoUserDefined1(String v) { app_ud1 = v; }
  public String getAppInfoUserDefined2() { return app_ud2; }
  public void setAppInfoUserDefined2(String v) { app_ud2 = v; }
  public String getAppInfoUserDefined3() { return app_ud3; }
  public void setAppInfoUserDefined3(String v) { app_ud3 = v; }
  public String getAppInfoUserID() { return app_user; }
  public void setAppInfoUserID(String v) { app_user = v; }
  public String getDeliveryMonitoring() { return delivery_monitoring; }
  public void setDeliveryMonitoring(String v) { delivery_monitoring = v; }
  public String getObsolescencePeriod() { return obsolescence_period; }
  public void setObsolescencePeriod(String v) { obsolescence_period = v; }
  public String getService() { return service; }
  public void setService(String v) { service = v; }
  public String getTransactionReference() { return transaction_ref; }
  public void setTransactionReference(String v) { transaction_ref = v; }
  public String getRequestType() { return request_type; }
  public void setRequestType(String v) { request_type = v; }
  public String getOrderReference() { return order_ref; }
  public void setOrderReference(String v) { order_ref = v; }
  public String getSecurityID() { return security_id; }
  public void setSecurityID(String v) { security_id = v; }
  public String getSecurityStandard() { return security_standard; }
  public void setSecurityStandard(String v) { security_standard = v; }
  public BigDecimal getUnits() { return units; }
  public void setUnits(BigDecimal v) { units = v; }
  public String getCaseId() { return case_id; }
  public void setCaseId(String v) { case_id = v; }
  public String getCaseCreator() { return case_creator; }
  public void setCaseCreator(String v) { case_creator = v; }
}
