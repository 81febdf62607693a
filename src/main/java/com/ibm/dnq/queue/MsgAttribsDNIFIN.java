package com.ibm.dnq.queue;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Optional attributes of a {@link Message} that are specific to the
 * DNIFIN domain.
 */
public interface MsgAttribsDNIFIN {

	// ---- DNI-specific
	public Date getValueDate();
	public BigDecimal getAmount();
	public String getCurrency();
	public String getPriority();
	/**
	 * Message names these getSessionId, getInputSequenceNumber and getOutputSequenceNumber.
	 */
	public Integer getSession();
	public Integer getISN();
	public Integer getOSN();
	public String getApplicationReference();

}
