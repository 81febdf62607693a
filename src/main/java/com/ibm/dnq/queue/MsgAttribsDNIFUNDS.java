package com.ibm.dnq.queue;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Optional attributes of a {@link Message} that are specific to the
 * DNIFUNDS domain.
 */
public interface MsgAttribsDNIFUNDS {

	// ---- DNI-specific
	public Date getValueDateTime();
	/**
	 * Units is a BigDecimal, and the date getter here is getValueDateTime rather than
	 * getValueDate.
	 */
	public BigDecimal getUnits();
	public String getSecurityID();
	public String getSecurityStandard();
	public String getOrderReference();

}
