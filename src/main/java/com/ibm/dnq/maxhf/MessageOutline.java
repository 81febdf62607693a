package com.ibm.dnq.maxhf;

import java.math.BigDecimal;
import java.util.Date;

import com.ibm.dnp.util.model.MessageDirection;

/**
 * The outline of a message: addresses, direction, amount, currency, value date and references,
 * extracted by a {@link MessageAnalyzer}. Values not found are null.
 */
public interface MessageOutline
{
  String getMessageType();
  String getLocalAddress();
  String getRemoteAddress();
  MessageDirection getMessageDirection();
  Boolean getPossibleDuplicate();
  String getPriority();
  Integer getSession();
  Integer getISN();
  Integer getOSN();
  Integer getRemoteISN();
  BigDecimal getAmount();
  String getCurrency();
  Date getValueDate();
  String getApplicationReference();
  String getRelatedReference();
  String getAppInfoApplicationName();
  String getAppInfoUserDefined1();
  String getAppInfoUserDefined2();
  String getAppInfoUserDefined3();
  String getAppInfoUserID();
  String getDeliveryMonitoring();
  String getObsolescencePeriod();
  String getService();
  String getTransactionReference();
  String getRequestType();
  String getOrderReference();
  String getSecurityID();
  String getSecurityStandard();
  BigDecimal getUnits();
  String getCaseId();
  String getCaseCreator();
}
