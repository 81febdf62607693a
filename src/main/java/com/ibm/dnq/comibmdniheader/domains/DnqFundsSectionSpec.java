package com.ibm.dnq.comibmdniheader.domains;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Values that are set for the &lt;DNIFUNDS&gt; section of a DNQER header.
 */
public final class DnqFundsSectionSpec {

  // ---- fields

  static final String COPYRIGHT = "";

  /**
   * All fields are optional and unvalidated. The funds setter pads Units to 13 fraction digits
   * when that is exact, e.g. 123.4567 becomes "123.4567000000000".
   */
  private BigDecimal units;
  private String securityId;
  private String securityStandard;
  private String orderReference;
  private Date tradeDateTime;

  // ---- construction

  public DnqFundsSectionSpec() {
    super();
  }

  /**
   * This constructor leaves tradeDateTime null, so it has to be set separately.
   */
  public DnqFundsSectionSpec(final BigDecimal units, final String securityId,
      final String securityStandard, final String orderRef) {
    super();
    this.units = units;
    this.securityId = securityId;
    this.securityStandard = securityStandard;
    this.orderReference = orderRef;
  }

  // ---- exposed interface

  /**
   * @return the units
   */
  public BigDecimal getUnits() {
    return this.units;
  }

  /**
   * @param units
   *          the units to set
   */
  public void setUnits(final BigDecimal units) {
    this.units = units;
  }

  /**
   * @return the securityId
   */
  public String getSecurityId() {
    return this.securityId;
  }

  /**
   * @param securityId
   *          the securityId to set
   */
  public void setSecurityId(final String securityId) {
    this.securityId = securityId;
  }

  /**
   * @return the securityStandard
   */
  public String getSecurityStandard() {
    return this.securityStandard;
  }

  /**
   * @param securityStandard
   *          the securityStandard to set
   */
  public void setSecurityStandard(final String securityStandard) {
    this.securityStandard = securityStandard;
  }

  /**
   * @return the orderReference
   */
  public String getOrderReference() {
    return this.orderReference;
  }

  /**
   * @param orderRef
   *          the orderReference to set
   */
  public void setOrderReference(final String orderRef) {
    this.orderReference = orderRef;
  }

  /**
   * @return the tradeDateTime
   */
  public Date getTradeDateTime() {
    return this.tradeDateTime;
  }

  /**
   * @param tradeDateTime
   *          the tradeDateTime to set
   */
  public void setTradeDateTime(final Date tradeDateTime) {
    this.tradeDateTime = tradeDateTime;
  }

} // end of class DnqFundsSectionSpec
