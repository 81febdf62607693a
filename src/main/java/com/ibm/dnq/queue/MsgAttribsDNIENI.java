package com.ibm.dnq.queue;

/**
 * Optional attributes of a {@link Message} that are specific to the
 * DNIENI domain.
 */
public interface MsgAttribsDNIENI {

	// ---- DNI-specific
	public String getCaseID();
	/**
	 * Only these two attributes are specific to DNIENI; common ones are in MsgAttribsGeneral.
	 */
	public String getCaseCreator();

}
