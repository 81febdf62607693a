/*
 * Declares a header section setter that writes the MsgStandardInfo folder from a spec.
 */
package com.ibm.dnq.comibmdniheader;

import org.w3c.dom.DOMException;

/** Writes the MsgStandardInfo folder. */
public interface MsgStandardInfoSetter extends HeaderSectionSetter
{
	void setMsgStandardInfo(HMsgStandardInfoSpec infospec) throws DOMException;
}
