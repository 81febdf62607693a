/*
 * Read-only view of the FIN properties of the DNQ section; every getter returns a String, unlike
 * the Integer, Date and BigDecimal values the FIN setter takes through DnqFinSectionSpec.
 */
package com.ibm.dnq.comibmdniheader.domains;

/** The Fin properties of the DNQ section, as text. */
public interface DnqFinSection
{
	String getSessionId();

	String getSessionOSN();

	String getSessionISN();

	String getRemoteISN();

	String getValueDate();

	String getAmount();

	String getCurrency();

	String getApplicationReference();

	String getDeliveryMonitoring();

	String getObsolescencePeriod();

	String getRelatedReference();

	String getService();

	String getTransactionReference();
}
