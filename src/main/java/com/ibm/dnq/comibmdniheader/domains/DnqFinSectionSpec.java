package com.ibm.dnq.comibmdniheader.domains;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Mutable holder for the DNIFIN properties. Every field starts null, and nothing here checks
 * ranges, formats or consistency between fields.
 */
public final class DnqFinSectionSpec {

  // ---- fields

  static final String COPYRIGHT = "";

  /**
   * Counters are boxed so that an unset value can be told apart from zero.
   */
  private Integer sessionId;
  private Integer sessionOSN;
  private Integer sessionISN;
  private Integer remoteISN;
  /**
   * The FIN setter writes only the date part as yyyy-MM-dd in the JVM default time zone, so the
   * same instant can give a different day on hosts in different zones.
   */
  private Date valueDate;
  /**
   * The FIN setter writes this with exactly 13 fraction digits, e.g. 1.3 becomes
   * "1.3000000000000". A value that needs more digits makes that setter throw ArithmeticException
   * instead of rounding.
   */
  private BigDecimal amount;
  /**
   * Strings are written verbatim. No currency-code or length check is made here.
   */
  private String currency;
  private String applicationReference;
  private String deliveryMonitoring;
  private String obsolescencePeriod;
  private String relatedReference;
  private String service;
  private String transactionReference;

  // ---- construction

  public DnqFinSectionSpec() {
    super();
  }

  // ---- exposed interface

  /**
   * @return the sessionId
   */
  public Integer getSessionId() {
    return this.sessionId;
  }

  /**
   * @param sessionId
   *          the sessionId to set
   */
  public void setSessionId(final Integer sessionId) {
    this.sessionId = sessionId;
  }

  /**
   * @return the sessionOSN
   */
  public Integer getSessionOSN() {
    return this.sessionOSN;
  }

  /**
   * @param sessionOSN
   *          the sessionOSN to set
   */
  public void setSessionOSN(final Integer sessionOSN) {
    this.sessionOSN = sessionOSN;
  }

  /**
   * @return the sessionISN
   */
  public Integer getSessionISN() {
    return this.sessionISN;
  }

  /**
   * @param sessionISN
   *          the sessionISN to set
   */
  public void setSessionISN(final Integer sessionISN) {
    this.sessionISN = sessionISN;
  }

  /**
   * @return the remoteISN
   */
  public Integer getRemoteISN() {
    return this.remoteISN;
  }

  /**
   * @param remoteISN
   *          the remoteISN to set
   */
  public void setRemoteISN(final Integer remoteISN) {
    this.remoteISN = remoteISN;
  }

  /**
   * @return the valueDate
   */
  public Date getValueDate() {
    return this.valueDate;
  }

  /**
   * @param valueDate
   *          the valueDate to set
   */
  public void setValueDate(final Date valueDate) {
    this.valueDate = valueDate;
  }

  /**
   * @return the amount
   */
  public BigDecimal getAmount() {
    return this.amount;
  }

  /**
   * @param amount
   *          the amount to set
   */
  public void setAmount(final BigDecimal amount) {
    this.amount = amount;
  }

  /**
   * @return the currency
   */
  public String getCurrency() {
    return this.currency;
  }

  /**
   * @param currency
   *          the currency to set
   */
  public void setCurrency(final String currency) {
    this.currency = currency;
  }

  /**
   * @return the applicationReference
   */
  public String getApplicationReference() {
    return this.applicationReference;
  }

  /**
   * @param applicationReference
   *          the applicationReference to set
   */
  public void setApplicationReference(final String applicationReference) {
    this.applicationReference = applicationReference;
  }

  /**
   * @return the deliveryMonitoring
   */
  public String getDeliveryMonitoring() {
    return this.deliveryMonitoring;
  }

  /**
   * @param deliveryMonitoring
   *          the deliveryMonitoring to set
   */
  public void setDeliveryMonitoring(final String deliveryMonitoring) {
    this.deliveryMonitoring = deliveryMonitoring;
  }

  /**
   * @return the obsolescencePeriod
   */
  public String getObsolescencePeriod() {
    return this.obsolescencePeriod;
  }

  /**
   * @param obsolescencePeriod
   *          the obsolescencePeriod to set
   */
  public void setObsolescencePeriod(final String obsolescencePeriod) {
    this.obsolescencePeriod = obsolescencePeriod;
  }

  /**
   * @return the relatedReference
   */
  public String getRelatedReference() {
    return this.relatedReference;
  }

  /**
   * @param relatedReference
   *          the relatedReference to set
   */
  public void setRelatedReference(final String relatedReference) {
    this.relatedReference = relatedReference;
  }

  /**
   * @return the service
   */
  public String getService() {
    return this.service;
  }

  /**
   * @param service
   *          the service to set
   */
  public void setService(final String service) {
    this.service = service;
  }

  /**
   * @return the transactionReference
   */
  public String getTransactionReference() {
    return this.transactionReference;
  }

  /**
   * @param transactionReference
   *          the transactionReference to set
   */
  public void setTransactionReference(final String transactionReference) {
    this.transactionReference = transactionReference;
  }

} // end of class DnqFinSectionSpec
