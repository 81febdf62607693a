/*
 * Read-only view of a stored message. It adds to QcMessage the content, routing and lock data, the
 * general attributes, and the FIN and FUNDS attributes. The header, payload, work-folder,
 * description and lock getters declare LocException, and the other getters declare none.
 */
package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnq.util.RoutingStatus;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

/**
 * A message stored in the repository.
 */
public interface Message
	extends QcMessage
{

	public String getHeader()
		throws LocException;
	public int getHeaderEncoding();
	public String getPayload()
		throws LocException;
	public String getWorkFolder()
		throws LocException;
	public String getDescription()
		throws LocException;
	public RoutingStatus getRoutingRequired();
	public byte[] getExternalId();

	// ---- SWIFT-General

	public QcMessageLock getLock()
		throws LocException;

	public String getLastChangingUser();
	public boolean isLastChangingUserSelf();
	public MessageAddressID getRemoteAddressID();
	public MessageDirection getDirection();
	/**
	 * Returns a primitive boolean, whereas MsgAttribsGeneral.getPossibleDuplicate returns a
	 * Boolean that may be null.
	 */
	public boolean getPossibleDuplicate();
	public Timestamp getStoreTime();

	// ---- SWIFT FIN

	public BigDecimal getAmount();
	public String getApplicationReference();
	public String getCurrency();
	public String getPriority();
	public String getRemoteAddress();
	/**
	 * The numeric FIN attributes are boxed Integers, so their type allows null.
	 */
	public Integer getSessionId();
	public Date getValueDate();
	public Integer getInputSequenceNumber();
	public Integer getOutputSequenceNumber();

	// ---- SWIFT FUNDS

	public BigDecimal getUnits();
	public String getSecurityID();
	public String getSecurityStandard();
	public String getOrderReference();

}
