/*
 * Rebuilds the DNIFIN element under the header's Properties folder from a DnqFinSectionSpec. The
 * Integer fields, the value date and the amount become text through three toString overloads,
 * while the string fields are used as they are. Each child element is guarded by
 * DomBuilder.optional on its text and written in the order of the spec's fields.
 */
package com.ibm.dnq.comibmdniheader.impl;

import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.domains.DnqFinSectionSetter;
import com.ibm.dnq.comibmdniheader.domains.DnqFinSectionSpec;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/**
 * Implement the DNQER FIN header section setter.
 * 
 * {@code <DNIFIN>
  * <SessionId>12345</SessionId>
  * <SessionOSN>1</SessionOSN>
  * <SessionISN>2</SessionISN>
  * <RemoteISN>3</RemoteISN>
  * <ValueDate>2015-05-26</ValueDate>
  * <Amount>1.3000000000000</Amount>
  * <Currency>USD</Currency>
  * <ApplicationReference>123456</ApplicationReference>
  * <DeliveryMonitoring>4</DeliveryMonitoring>
  * <ObsolescencePeriod>0</ObsolescencePeriod>
  * <RelatedReference>9876</RelatedReference>
  * <Service>fin.something.2X0</Service>
  * <TransactionReference>345</TransactionReference>
  * </DNIFIN>}
  */
public class DnqFinSectionSetterImpl extends AbstractHeaderSetter implements DnqFinSectionSetter {

  // ---- fields

  private final static SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd");

  // ---- construction

  /**
   * Ensures that the setter is initialised with a header.
   */
  public DnqFinSectionSetterImpl(final ComIbmDniHeader header) {
    super(header.getDocument());
  }

  // ---- exposed interface

  @Override
  public void setFinSection(final DnqFinSectionSpec spec) throws DOMException {
    
    final String root = "DNIFIN";

    final Node props = getFolder(HeaderSchema.ENV_DNI_DNQ_PROPS);
    // The old DNIFIN is removed before the values are converted. An ArithmeticException from the
    // amount conversion therefore leaves the folder without a DNIFIN element.
    this.removeChild(props, "DNIFIN");

    final String sessionId      = toString(spec.getSessionId());
    final String sessionOSN     = toString(spec.getSessionOSN());
    final String sessionISN     = toString(spec.getSessionISN());
    final String remoteISN      = toString(spec.getRemoteISN());
    final String valueDate      = toString(spec.getValueDate());
    final String amount         = toString(spec.getAmount());
    // The remaining fields are already strings and are passed to the builder with no conversion
    // here.
    final String currency       = spec.getCurrency();
    final String appref         = spec.getApplicationReference();
    final String delmon         = spec.getDeliveryMonitoring();
    final String obsper         = spec.getObsolescencePeriod();
    final String relref         = spec.getRelatedReference();
    final String service        = spec.getService();
    final String tranref        = spec.getTransactionReference();

    new DomBuilder(this.doc, props).element(root).right()
      .optional(sessionId).element("SessionId").text(sessionId)
      .optional(sessionOSN).element("SessionOSN").text(sessionOSN)
      .optional(sessionISN).element("SessionISN").text(sessionISN)
      .optional(remoteISN).element("RemoteISN").text(remoteISN)
      .optional(valueDate).element("ValueDate").text(valueDate)
      .optional(amount).element("Amount").text(amount)
      .optional(currency).element("Currency").text(currency)
      .optional(appref).element("ApplicationReference").text(appref)
      .optional(delmon).element("DeliveryMonitoring").text(delmon)
      .optional(obsper).element("ObsolescencePeriod").text(obsper)
      .optional(relref).element("RelatedReference").text(relref)
      .optional(service).element("Service").text(service)
      .optional(tranref).element("TransactionReference").text(tranref);
  }

  // ---- private implementation

  private String toString(final Integer value) {
    // Null stays null. Any other value becomes its decimal form, for example 12345.
    return (value != null ? value.toString() : null);
  }

  private String toString(final BigDecimal value) {
    
    final int FRACTION_DIGITS = 13;
      
    if(value == null) {
      return null;
    }
    
    // With RoundingMode.UNNECESSARY, setScale pads the amount to 13 fraction digits, so 1.3
    // becomes 1.3000000000000. If a non-zero digit beyond the 13th would have to be dropped,
    // setScale throws ArithmeticException, and the exception leaves this method.
    BigDecimal adjValue = value.setScale(FRACTION_DIGITS, RoundingMode.UNNECESSARY);
    String string = adjValue.toString();
    
    // Use a period as the decimal separator
    string = string.replace(',','.');
    return string;
    
  }

  private String toString(final Date value) {
	  
	if(value == null) {
	  return null;
	}
    
    final String string;
    // SimpleDateFormat is not thread-safe and this instance is static, so every use is serialized
    // on it. No time zone is set, so the date is formatted in the JVM default zone, for example as
    // 2015-05-26.
    synchronized(timeStampFormat) {
      string = timeStampFormat.format(value);  
    }
    return string;
	  
  }

} // end of class DnqFinSectionSetterImpl
