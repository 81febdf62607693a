package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageModelObject;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.QueueMO;

import java.io.Serializable;

/**
 * This class represents the information about one message in the context of one
 * queue.
 *
 * <p>
 * Information shared for the same message is stored in the base class; the
 * additional attributes are held in an {@link MInfoAttribs} object.
 * </p>
 */
public final class MInfo extends MessageModelObject implements Serializable {

	/**
	 * The message attribute object.
	 *
	 * @serial non-null
	 */
	private final MInfoAttribs msg_attribs;

	// ==================================================
	// implementation
	// ==================================================

	/**
	 * Creates a model object that represents the information for a message in the
	 * context of a message list table.
	 *
	 * @param queue_mo
	 *          The queue holding this message.
	 * @param msg_id
	 *          This messages unique ID.
	 * @param msg_domain
	 *          The domain of the message.
	 * @param msg_type
	 *          The type of the message.
	 * @param msg_sender
	 *          The local address of this message.
	 * @param attribs
	 *          The additional parameters as fields of this model item.
	 * @throws NullPointerException
	 *           If <code>attribs</code> is <code>null</code>.
	 */
	public MInfo(QueueMO queue_mo, MessageID msg_id, MessageDomainMO msg_domain,
			MessageTypeID msg_type, MessageAddressID msg_sender,
			MInfoAttribs attribs) {
		super(queue_mo, msg_id, msg_domain, msg_type, msg_sender);
		// The check runs after the base constructor because super() must come first. It is what
		// guarantees that getAttribs never returns null; the exception carries no message.
		if (attribs == null)
			throw new NullPointerException();
		this.msg_attribs = attribs;
	} // end-constructor: MInfo

	/**
	 * @return the additional parameters of this message, never <code>null</code>
	 */
	public final MInfoAttribs getAttribs() {
		// The field is final, so this is the same object for the life of the MInfo.
		return this.msg_attribs;
	}

} // end-of-class: MInfo
