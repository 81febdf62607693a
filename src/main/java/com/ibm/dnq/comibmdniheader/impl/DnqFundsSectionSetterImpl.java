package com.ibm.dnq.comibmdniheader.impl;

import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.domains.DnqFundsSectionSetter;
import com.ibm.dnq.comibmdniheader.domains.DnqFundsSectionSpec;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/**
 * Defines the implementation of the instruction about the DNQER header.
 * 
 * @see DnqFundsSectionSetter
 */
public class DnqFundsSectionSetterImpl extends AbstractHeaderSetter implements DnqFundsSectionSetter {

  // ---- fields

  private static final DateFormat _dniDateTimeFormat;

  static {
    // Shared trade date/time format, e.g. 2015-05-26T14:30:00, always rendered in UTC whatever the
    // JVM zone.
    _dniDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    _dniDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  // ---- construction

  /**
   * Ensures that the setter is initialised with a header.
   */
  public DnqFundsSectionSetterImpl(final ComIbmDniHeader header) {
    super(header.getDocument());
  }

  // ---- exposed interface

  @Override
  public void setFundsSection(final DnqFundsSectionSpec spec)
      throws DOMException {

    /**
     * <pre>
     * <![CDATA[
     * <Properties>
     *   .
     *   <DNIFUNDS>
     *     <Units>123.4567</Units>
     *     <FinInstrmDtlsId>TEST-INSTRUMENT-01</FinInstrmDtlsId>
     *     <FinInstrmDtlsStandard>ISIN</FinInstrmDtlsStandard>
     *     <OrderReference>ADI:1234</OrderReference>
     *   </DNIFUNDS>
     *   .
     * </Properties>
     * ]]>
     * </pre>
     */

    // 1. get all values -> prepare string based formatting
    final String root = "DNIFUNDS";
    final String units = toString(spec.getUnits());
    final String secId = toString(spec.getSecurityId());
    final String secSt = toString(spec.getSecurityStandard());
    final String ordRf = toString(spec.getOrderReference());
    final String trdDT;

    if (spec.getTradeDateTime() != null) {
      // Locked because SimpleDateFormat is not thread-safe and this instance is static.
      synchronized(_dniDateTimeFormat) {
        trdDT = _dniDateTimeFormat.format(spec.getTradeDateTime());
      }
    } else {
      trdDT = null;
    }
    
    // Without a trade date/time the TradeDateTime element is omitted from the header

    // 2. insert
    final Node props = getFolder(HeaderSchema.ENV_DNI_DNQ_PROPS);
    // Removing the existing DNIFUNDS first keeps a single funds section in the properties.
    this.removeChild(props, root);
    // The security id and standard are written as FinInstrmDtlsId and FinInstrmDtlsStandard, not
    // under the spec's property names.
    new DomBuilder(this.doc, props)
        .element(root).right()
        .optional(units).element("Units").text(units)
        .optional(secId).element("FinInstrmDtlsId").text(secId)
        .optional(secSt).element("FinInstrmDtlsStandard").text(secSt)
        .optional(ordRf).element("OrderReference").text(ordRf)
        .optional(trdDT).element("TradeDateTime").text(trdDT);
  }

  // ---- private implementation

  private String toString(final String value) {
    return value;
  }

  private String toString(final BigDecimal value) {

	final int FRACTION_DIGITS = 13; 
 
	if(value == null) {
	  return null;
	}
	    
	// Adjust the scale
    BigDecimal adjValue;	    
    try {
      // setScale without a rounding mode throws ArithmeticException when digits would be lost.
      // 123.4567 becomes 123.4567000000000, while a value with more than 13 fraction digits is
      // kept as it is.
      adjValue = value.setScale(FRACTION_DIGITS);  
    }
    catch(ArithmeticException ax) {
	  // The scale cannot be set without rounding; keep the value as it is
      adjValue = value;
    }
	    
    // Normalise to String
	String string = adjValue.toString();
	    
	// Use a period as the decimal separator
	string = string.replace(',','.');
	return string;
  }

} // end of class DnqFundsSectionSetterImpl
