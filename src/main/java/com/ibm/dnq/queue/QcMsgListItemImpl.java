package com.ibm.dnq.queue;

import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.QueueMO;

//===========================================================================
/** Minimalistic implementation of a message list item.
 * <p>
 * Intended for (uniform) use by upper classes that want to build a message item.
 */
public class QcMsgListItemImpl implements QcMsgListItem
{
	// fields ----------------------------------------------------------------

	protected final QueueMO         queueMO;
	protected final MessageID       messageID;
	protected final MessageDomainID messageDomainID;
	protected final MessageTypeID   messageTypeID;

	/**
	 * Attribute holders are mutable and null by default. Each setter accepts null, which clears
	 * the value again.
	 */
	protected MsgAttribsGeneral     general;
	protected QcMsgAttribsBackend   backend;

	protected MsgAttribsDNIFIN      dsaDNIFIN;
	protected MsgAttribsDNIFUNDS    dsaDNIFUNDS;
	protected MsgAttribsDNIENI      dsaDNIENI;


	// constructors ---------------------------------------------------------

	/** Creates a new object initialized with the identifying fields.
	 * For other attributes see {@link #setBackend} and {@link #setGeneral}.
	 * @throws NullPointerException if any argument is {@code null}
	 */
	public QcMsgListItemImpl
		(QueueMO         queueMO,
		 MessageID       messageID,
		 MessageDomainID messageDomainID,
		 MessageTypeID   messageTypeID)
	{
		// Checks run in parameter order, so with several nulls the exception names the first one
		// only.
		if (queueMO == null)
			throw new NullPointerException("QueueMO");

		if (messageID == null)
			throw new NullPointerException("MessageID");

		if (messageDomainID == null)
			throw new NullPointerException("MessageDomainID");

		if (messageTypeID == null)
			throw new NullPointerException("MessageTypeID");

		// Only assigned after all four checks pass, which lets toString dereference them without
		// null checks.
		this.queueMO          = queueMO;
		this.messageID        = messageID;
		this.messageDomainID  = messageDomainID;
		this.messageTypeID    = messageTypeID;
	}


	// implemented interface methods QcMsgListItem ---------------------------

	@Override public final QueueMO getQueueMO()
	{
		// The identifying getters are final; the attribute getters below may be overridden.
		return queueMO;
	}

	@Override public final MessageID getMessageID()
	{
		return messageID;
	}

	@Override public final MessageDomainID getMessageDomainID()
	{
		return messageDomainID;
	}

	@Override public final MessageTypeID getMessageTypeID()
	{
		return messageTypeID;
	}


	// ------ general and backend attributes --------------------------

	@Override public MsgAttribsGeneral getGeneral()
	{
		return general;
	}

	public void setGeneral
		(MsgAttribsGeneral   attribs)
	{
		general = attribs;
	}

	@Override public QcMsgAttribsBackend getBackend()
	{
		return backend;
	}

	public void setBackend
		(QcMsgAttribsBackend   attribs)
	{
		backend = attribs;
	}


	// ------ business attributes -------------------------------------

	@Override public MsgAttribsDNIFIN getDNIFIN()
	{
		return dsaDNIFIN;
	}

	/** Sets the DNI-FIN specific payload of this queue item.
	 */
	public void setDNIFIN
		(MsgAttribsDNIFIN   payload)
	{
		this.dsaDNIFIN = payload;
	}

	@Override public MsgAttribsDNIFUNDS getDNIFUNDS()
	{
		return dsaDNIFUNDS;
	}

	public void setDNIFUNDS
		(MsgAttribsDNIFUNDS   payload)
	{
		this.dsaDNIFUNDS = payload;
	}

	@Override public MsgAttribsDNIENI getDNIENI()
	{
		return dsaDNIENI;
	}

	public void setDNIENI
		(MsgAttribsDNIENI   payload)
	{
		this.dsaDNIENI = payload;
	}


	// ------ overridden methods (except of interface) ----------------

	/** Returns a short identification of this item.
	 */
	@Override public String toString()
	{
		StringBuilder sb = new StringBuilder(200);
		sb.append(getClass().getName()).append(':');
		// Produces "<class name>:<org unit name>/<queue ID>/<numeral>/<domain name>/<type>", with
		// no attribute holders included.
		sb.append(queueMO.getOrgUnitID().getName()).append('/');
		sb.append(queueMO.getID().toStringID()).append('/');
		sb.append(messageID.getNumeral()).append('/');
		sb.append(messageDomainID.getName()).append('/');
		sb.append(messageTypeID.getType());
		return sb.toString();
	}

}	// QcMsgListItemImpl
