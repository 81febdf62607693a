package com.ibm.dnq.queue.impl;

import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageModelObject;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.queue.QcMessageInfo;

import java.util.Date;

/**
 * <p><code>MessageInfoImpl</code> extends class <code>com.ibm.dnp.util.model.MessageModelObject</code> by 
 * setters that allow to populate the <dfn>model object</dfn> with the <dfn>value objects</dfn>
 * as retrieved based on <code>com.ibm.dnq.queue.impl.DB_MessageDao</code>.<br>
 * The entity represented by <code>MessageInfoImpl</code> is identified by a
 * <code>MessageID</code>.
 */
public class MessageInfoImpl 
	extends MessageModelObject
		implements QcMessageInfo  {

	/**
	 * Identification of the remote party associated with this message.
	 */
	protected final MessageAddressID remoteAddress;
	/**
	 * Identification of the direction (to remote/from remote) of this message, obviously in the
	 * view/relation of the current owner of the queue.
	 */
	protected final MessageDirection msgDirection;
	
	/**
	 * <code>isChangerSelf</code> denotes if the currently logged on user has recently been the 
	 * one causing a status change to this message (or if someone else did).
	 * <br><i>Status change may comprise distribution, lock, reject</i>
	 * <br>Note that from a semantically correct point of view this should rather be located
	 * with the message's <dfn>history</dfn>.
	 */
	protected final boolean isChangerSelf;

	/**
	 * representation of the header information as delivered from DB2<br>
	 * irrespectively of eventually <code>TPEV</code> <dfn>encoding</dfn>
	 */
	protected String cidHeader;
	/**
	 * representation of the payload information as delivered from DB2<br>
	 * irrespectively of eventually <code>TPEV</code> <dfn>encoding</dfn>
	 */
	protected String msgPayload;
	/**
	 * The <dfn>ExternalID</dfn> of a message, defined in terms of a byte-array.
	 */
	protected byte[] externalID;
	/**
	 * Flag indicating if the lock-owner is the currently logged on user.
	 */
	protected boolean isOwnerSelf;
	/**
	 * Current <code>lockOwner</code> of the message, or <b><code>null</code></b> if not locked.
	 */
	protected QcUserIdent lockOwner;
	/**
	 * Current <code>lockTime</code> of the message, or <b><code>null</code></b> if not locked.
	 */
	protected Date lockTime;
	
	/**
	 * <p><code>MessageInfoImpl</code> creates a new instance of the content needed to be 
	 * exposed through the service, with the mandatory arguments needed. According to the
	 * definition of fields, <b><code>null</code></b> must not be passed as arguments to
	 * <code>raddr</code> and <code>mdir</code>.
	 * 
	 * @param qmo
	 * @param mid
	 * @param mdmo
	 * @param mtid
	 * @param laddr
	 * @param raddr
	 * @param mdir
	 * @param lchSelf
	 */
	public MessageInfoImpl ( QueueMO qmo, MessageID mid, MessageDomainMO mdmo, 
			MessageTypeID mtid, MessageAddressID laddr, MessageAddressID raddr, 
			MessageDirection mdir, boolean lchSelf)  {
		super(qmo, mid, mdmo, mtid, laddr);
		// These checks run only after the superclass constructor, because the super call must come
		// first; the exception message names the rejected argument.
		if (raddr == null) throw new NullPointerException("raddr");
		if (mdir == null) throw new NullPointerException("MessageDirection");
		// Both fields are final and checked above, so getRemoteAddressID and getDirection never
		// return null for a constructed instance.
		remoteAddress = raddr;
		msgDirection = mdir;
		// Fixed for the life of the instance, unlike the lock state, which setLockInfo can replace
		// at any time.
		isChangerSelf = lchSelf;
	}

	/**
	 * <p><code>getRemoteAddressID</code> is the getter returning the identification object of the
	 * remote party associated with this message.
	 * 
	 * @return Reference to a <code>MessageAddressID</code> object.
	 * @see com.ibm.dnp.util.model.MessageAddressID
	 * @see com.ibm.dnq.queue.QcMessageInfo
	 * @see com.ibm.dnp.util.model.MessageModelObject
	 */
	public final MessageAddressID getRemoteAddressID () {return remoteAddress;}
	
	/**
	 * <p><code>getDirection</code> is the getter returning the MessageDirection, which defines
	 * from the view/relation of the current owner of the queue, if this is an incoming from- or
	 * outgoing to-message.
	 * 
	 * @return Const <code>com.ibm.dnp.util.model.MessageDirection</code>
	 * @see com.ibm.dnp.util.model.MessageDirection
	 */
	public final MessageDirection getDirection () {return msgDirection;}

	/**
	 * <p><code>isLastChangingUserSelf</code> indicates, if the currently logged on user is the
	 * last one to have caused a status change (lock, reject, whatever) to this message, or if
	 * another User did, earlier.
	 * 
	 * @return <b><code>boolean</code></b> isLastChangingUserSelf
	 */
	public final boolean isLastChangingUserSelf() {return isChangerSelf;}
	/**
	 * <p><code>setHeader</code> is the setter for the header field
	 * 
	 * @param value String object representing the value to be set
	 * @see #cidHeader
	 */
	public final void setHeader (String value) {cidHeader = value;}
	/**
	 * <p><code>getHeader</code> is the getter for this field
	 * 
	 * @return String representation of the <code>cidHeader</code> value;
	 * it might be <b><code>null</code></b>
	 */
	public final String getHeader () {return cidHeader;}

	/**
	 * <p><code>setPayload</code> is the setter for the payload field
	 * 
	 * @param value String object representing the value to be set
	 * @see #msgPayload
	 */
	public final void setPayload (String value) {msgPayload = value;}
	/**
	 * <p><code>getPayload</code> is the getter for this field
	 * 
	 * @return String representation of the <code>msgPayload</code> value;
	 * it might be <b><code>null</code></b>
	 */
	public final String getPayload () {return msgPayload;}
	
	/**
	 * <p><code>setExternalID</code> is the setter for the <dfn>ExternalId</dfn> field
	 * 
	 * @param value byte-array representing the value to be set
	 * @see #externalID
	 */
	public final void setExternalID (byte[] value) {externalID = value;}
	/**
	 * <p><code>getExternalID</code> is the getter for this field
	 * 
	 * @return byte-array representation of the <code>externalID</code> value;
	 * it might be <b><code>null</code></b>
	 */
	public final byte[] getExternalID () {return externalID;}
	
	/**
	 * Sets the lock info for this instance.
	 * 
	 * @param owner
	 * @param ts whenever <code>owner</code> is <b><code>null</code></b> <code>ts</code> 
	 * must be <b><code>null</code></b>.
	 * @param self 
	 */
	public final void setLockInfo (QcUserIdent owner, Date ts, boolean self) {
		// The three values are stored as given, with no cross-check. isLocked looks only at owner
		// while isLockedBySelf returns self unchanged, so a call with a null owner should also
		// pass a null ts and self false; otherwise the instance reports unlocked yet locked by
		// self.
		lockOwner = owner;
		// The Date is kept by reference and getLockTime hands back the same object, so later
		// changes to the caller's Date are visible through this instance.
		lockTime = ts;
		// Before any call the lock fields hold null, null and false, so a fresh instance reports
		// neither locked nor locked by self.
		isOwnerSelf = self;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcMessageInfo#isLocked()
	 */
	public final boolean isLocked() {return (lockOwner != null);}
	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcMessageInfo#isLockedBySelf()
	 */
	public final boolean isLockedBySelf() {return isOwnerSelf;}
	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcMessageInfo#getMessageID()
	 */
	public final MessageID getMessageID() {return getID();}
	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcMessageInfo#getLockOwner()
	 */
	public final String getLockOwner() {
		// Unlocked means a null owner, so this returns null exactly when isLocked is false;
		// otherwise it returns the owner's normalized UID, not the ident object.
		return (lockOwner != null)? lockOwner.getNormalizedUID() : null;
	}
	/* (non-Javadoc)
	 * @see com.ibm.dnq.queue.QcMessageInfo#getLockTime()
	 */
	public final Date getLockTime() {return lockTime;}
}
