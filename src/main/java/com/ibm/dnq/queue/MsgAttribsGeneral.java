package com.ibm.dnq.queue;

import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageDirection;

/**
 * Optional attributes of a {@link Message} that are common to all
 * message domains.
 */
public interface MsgAttribsGeneral {

	// ---- Non-DNI-specific
	public MessageAddressID getLocalAddressID();
	public MessageAddressID getRemoteAddressID();
	public MessageDirection getDirection();
	/**
	 * Boxed Boolean, unlike Message.getPossibleDuplicate(), so null is a possible value.
	 */
	public Boolean getPossibleDuplicate();

}
