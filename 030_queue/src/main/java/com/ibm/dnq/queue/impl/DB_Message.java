package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocRuntimeException;
import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageModelObject;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.queue.DnqDataAccessErrorException;
import com.ibm.dnq.queue.DnqMessageLockingException;
import com.ibm.dnq.queue.MessageModifier;
import com.ibm.dnq.queue.QcMessageLock;
import com.ibm.dnq.queue.QueueMessages;
import com.ibm.dnq.queue.util.jdbc.DnqTransactionHelper;
import com.ibm.dnq.queue.util.jdbc.TransactionStrategy;
import com.ibm.dnq.util.DnqRuntimeException;
import com.ibm.dnq.util.RoutingStatus;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.UserTransaction;

/**
 * The main implementation of a <b>message</b> - {@link MessageModelObject}. 
 */
public class DB_Message extends MessageModelObject implements MessageModifier {

	/**
	 * Indicates the copyright owner of derived work.
	 */

	private static final String COPYRIGHT = "Licensed materials - Property of Example Corp, 5655-FIN, 5724-D96, (C) Copyright Example Corp. 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	private static final String CLS = DB_Message.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

	private Timestamp seqNum;
	private byte[] externalId;
	private String applicationReference;
	private String currency = "";
	private Integer inputSequenceNumber;
	private Integer outputSequenceNumber;
	private String priority = "";
	private Integer sessionId;
	private Date valueDate;	
	private BigDecimal amount;
	private MessageAddressID remote_address;
	private String payload;
	private String workFolder;
	private String header;
	private int headerEncoding;
	private BigDecimal units;
  	private String securityID;
	private String securityStandard;	
  	private String orderReference;			
	private boolean possibleDuplicate;	
	private String caseId;	
	private String caseCreator;
	private String description;
	private MessageDirection direction= MessageDirection.UNKNOWN;
	
	private RoutingStatus routingRequired = RoutingStatus.ROUTING_NONE;
	
	/** Holds a new (updated but not stored in DB) message domain */
  	private String updatedMessageDomain;
  
	/** Holds a new (updated but not stored in DB) message type */
  	private String updatedMessageType;
  
  	/** Holds a new (updated but not stored in DB) local address */
  	private String updatedLocalAddress;
	
	/** Records whether setPayload was called on this message. */
	boolean payloadSetted = false;

	boolean headerSetted = false;
	
	boolean descSet = false;
	
	
  private QcUserIdent lastChangingUser;
  
  private QcUserIdent lockingUser;
  private Date lockingTime;
  private final QcLiveUserIdent currentUser;
	
  protected final DB_MessageDao messageDao;
	
	/**
	 * This constructor will allow to call {@link #updateLock(QcUserIdent, Date)} to set the current lock-status.<br>
	 * @param queue is the owner; is not <code>null></code>.
	 * @param id is the ID of this MO, this is identical with the ID of the Message-"Home"; not <code>null</code>.
	 * @param msgdom is the flattened version of the message domain the concrete eM-implementation refers to; not <code>null</code>.
	 * @param mt is the flattened version of the message type the concrete eM-implementation refers to; not <code>null</code>.
	 * @param snd is the {@link MessageAddressID} of the sender; is not <code>null</code>.
	 * @param msgDao is the Dao used to load and store this message; not <code>null</code>.
	 */
	public DB_Message(QueueMO queue, MessageID id, MessageDomainMO msgdom, MessageTypeID mt, MessageAddressID snd, DB_MessageDao msgDao) {
		super(queue, id, msgdom, mt, snd);
		messageDao = msgDao;
		// The user is captured once here, so all later lock and changing-user checks compare
		// against this Dao's user. A null msgDao fails here.
		currentUser = msgDao.getCurrentUser();
	}

	/**
	 * Returns true if and only if this message is locked by some user.
	 *  @return true iff locked by some user.
	 */
	public final boolean isLocked() {
		// This reflects only the cached lock status set through updateLock, unlock or update, not
		// the current database state; use getLock for that.
		return lockingUser != null;
	}
	
	
	/**
	 * Returns <code>true</code> iff the {@link #getLockOwner()} is the same as current user of the {@link DB_MessageDao} we are using.<br>
	 * @return <code>true</code> iff the {@link #getLockOwner()} is the same as current user of the {@link DB_MessageDao} we are using. Is <code>false</code> iff no lock exists.
	 */
	public final boolean isLockedBySelf() {
		return currentUser.isSameUser(lockingUser);
	}
	
	
	
	public final MessageID getMessageID() {
		return getID();
	}
	
	/**
	 * Returns the normalized user ID of the lock owner.
	 * @return lock owner. Returns null, if the message is not locked.
	 */
	public final String getLockOwner() { 
		return lockingUser != null ? lockingUser.getNormalizedUID(): null; 
	}

	/**
	 * Returns timestamp of message lock
	 * @return Locking time value. Returns null, if the message is not locked.
	 */
	public final Date getLockTime() { 
		return lockingTime; 
	}
  
  /**
   * Sets the cached lock-status.
   * @param uid the {@link QcUserIdent} of locking user.
   * @param ts the Timestamp for locking.
   */
	void updateLock(QcUserIdent uid, Date ts) {
		// Package code uses this to set the cached lock state without going to the database.
		lockingUser = uid;
		lockingTime = ts;
	}

	/**
	 * Returns whether this message has already been stored.
	 * @return <code>false</code> iff the ID is {@link MessageID#NEW_MESSAGE}.
	 */
	public boolean isMessageStored() {
		return ! getID().equals(MessageID.NEW_MESSAGE);
	}
	
	public Timestamp getSeqNum() {
		return this.seqNum;
	}
	
	
	public void setSeqNum(Timestamp seqNum) {
		this.seqNum = seqNum;
	}

	/**
	 * Returns the application reference
	 * @return Field value
	 */ 
	public String getApplicationReference() {		
		return applicationReference;
	}

	/**
	 * Sets the application reference
	 * @param t Field value
	 */ 
	public void setApplicationReference(String t) {
		applicationReference = t;
	}

	/**
	 * Returns the message's currency
	 * @return Field value
	 */ 
	public String getCurrency() {		
		return currency;
	}

	/**
	 * Sets the message's currency
	 * @param t Field value
	 */ 
	public void setCurrency(String t) {
		// Null becomes "" and other values are trimmed, so getCurrency never returns null; for
		// example " EUR " is stored as "EUR".
		this.currency = t == null ? "" : t.trim();
	}

	/**
	 * Sets the message's input sequence number.
	 * @param inputSequenceNumber Field value
	 */ 
	public void setInputSequenceNumber(Integer inputSequenceNumber) {
		this.inputSequenceNumber = inputSequenceNumber;
	}

	/**
	 * Returns the message domain
	 * @return Field value
	 */ 
	public String getMessageDomain() {		
		return super.getMessageDomainID().getName();
	}

	/**
	 * Returns the message type string 
	 * @return the message type
	 */
	public String getMessageType() {		
		return super.getMessageTypeID().getType();
	}

	/**
	 * Returns the message's output sequence number.
	 * @return Field value
	 */ 
	public Integer getOutputSequenceNumber() {
		return outputSequenceNumber;
	}

	/**
	 * Sets the message's Output sequence number.
	 * @param outputSequenceNumber Field value
	 */ 
	public void setOutputSequenceNumber(Integer outputSequenceNumber) {
		this.outputSequenceNumber = outputSequenceNumber;
	}

	/**
	 * Returns the message's priority
	 * @return Field value
	 */ 
	public String getPriority() {		
		return priority;
	}

	/**
	 * Sets the message's priority
	 * @param t Field value
	 */ 
	public void setPriority(String t) {
		// Same rule as currency: getPriority never returns null.
		this.priority = t == null ? "" : t.trim();
	}

	/**
	 * Returns the message's session ID.
	 * @return Field value
	 */ 
	public Integer getSessionId() {
		return sessionId;
	}

	/**
	 * Sets the message's session ID.
	 * @param sessionID Field value
	 */ 
	public void setSessionId(Integer sessionID) {
		this.sessionId = sessionID;
	}

	/**
	 * Returns the message's value date.
	 * @return Field value
	 */ 
	public Date getValueDate() {
		return valueDate;
	}

	/**
	 * Sets the message's value date.
	 * @param valueDate Field value.
	 * The value should be passed as a thread-safe Date object
	 * (i.e. either java.sql.Date or java.sql.Timestamp).
	 */ 
	public void setValueDate(Date valueDate) {
		this.valueDate = valueDate;
	}

	/**
	 * Returns the message's amount
	 * @return Field value
	 */ 
	public BigDecimal getAmount() {		
		return amount;
	}

	/**
	 * Sets the message's amount
	 * @param amount Field value
	 */ 
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setInputSequeneNumber(int inputSequeneNumber) {
		this.inputSequenceNumber = inputSequeneNumber;
	}

  
	/**
	 * Sets the remote address; a <code>null</code> receiver is ignored.
	 * @param receiver the remote address.
	 */
	public void setRemoteAddress(String receiver) {
		if (receiver != null) {
			// A null receiver keeps the previous address rather than clearing it;
			// setRemoteAddressID(null) is the only way to clear it.
			this.remote_address = ModelBuilder.SID.getMessageAddressID(receiver);
		}
	}

	public int getHeaderEncoding() {
		return headerEncoding;
	}

	public void setHeaderEncoding(int headerEncoding) {
		this.headerEncoding = headerEncoding;
	}



	public Integer getInputSequenceNumber() {
		return inputSequenceNumber;
	}


  
	public String getOu() {
		return super.getOrgUnitID().getName();
	}

	public String getRemoteAddress() {
		if (remote_address != null) return remote_address.getAddress();
		return null;
	}

	public void setPayload(String payload) {
		// The flag, not the value, marks the payload as known, so a payload set to null is
		// returned as null and is not reloaded.
		this.payloadSetted = true;
		this.payload = payload;
	}

	public String getPayload() throws DnqDataAccessErrorException {
		// A payload that is already known is returned without starting a transaction.
		if (this.payloadSetted) {
			// payload set
			return this.payload;
		}
		// else retrieve
		UserTransaction transaction = TransactionStrategy.getTransaction();
		
		try {
			DnqTransactionHelper.beginTransaction(transaction);
			// Retrieve payload from the message Dao
			
			if (this.isMessageStored()) {    	      
				// The loaded value is cached through setPayload, so the DAO is read at most once
				// per message object.
				setPayload(messageDao.getPayloadAsString(this));
				return this.payload;			
			}
			// A message not yet stored has no payload in the database and gives null without a DAO
			// call.
			return null;
		} finally {
        		try {
        			// The commit runs on every path, including after a load failure. A failed
        			// commit is only logged, so an already loaded value is still returned.
        			DnqTransactionHelper.commitTransaction(transaction);
        		} catch (Exception e) {
        			LOGGER.log(Level.WARNING, "error while committing transaction", e); //$NON-NLS-1$
        		}
		}
	}
	
	public void setHeader(String header) {
		this.headerSetted = true;
		this.header = header;
	}


	public String getHeader() throws DnqDataAccessErrorException {
		
		UserTransaction transaction = TransactionStrategy.getTransaction();

		try {
			// Unlike getPayload, the transaction is opened before the cache check, so a cached
			// header still goes through begin and commit.
			DnqTransactionHelper.beginTransaction(transaction);
	
			if (headerSetted) return this.header;
			
			if (this.isMessageStored()) {        
				this.header = messageDao.getHeaderAsString(this);
				// A header loaded as null is still marked known and is not read again.
				headerSetted = true;
				return this.header;				
			}
			return null;
		} finally {
        		try {
        			DnqTransactionHelper.commitTransaction(transaction);
        		} catch (Exception e) {
        			LOGGER.log(Level.WARNING, "error while committing transaction", e); //$NON-NLS-1$
        		}
		}
	}

  public String getWorkFolder() throws DnqDataAccessErrorException {
    return workFolder;
  }

  public void setWorkFolder(String workFolder) {
    this.workFolder = workFolder;
  }
	
	public void unlock() throws DnqDataAccessErrorException, DnqMessageLockingException {
		
		UserTransaction transaction = TransactionStrategy.getTransaction();
		try {
			DnqTransactionHelper.beginTransaction(transaction);
			
			// Unlocking in the database comes before the cache change, so the cache is never
			// cleared for a lock that is still held.
			messageDao.unlockMessage(this);
			
			DnqTransactionHelper.commitTransaction(transaction);
			
			// update lock cache
			lockingTime = null;
			lockingUser = null;
			

		} catch (Exception e) {
			try {
				// A failed rollback is only logged, so the original exception is the one that
				// reaches the caller.
				DnqTransactionHelper.rollbackTransaction(transaction);
			} catch (Exception exe) {
				LOGGER.log(Level.WARNING, "error while rollback transaction", exe); //$NON-NLS-1$
			}
			if (e instanceof DnqDataAccessErrorException)
				throw (DnqDataAccessErrorException)e;
			// Any failure other than a data access error is reported as an unlock failure carrying
			// the message number and the cause.
			throw LogUtil.log(new DnqMessageLockingException(QueueMessages.MESSAGE_UNLOCK_FAILED_1, new Object[]{Long.valueOf(getID().getNumeral()), e}));
		} 
	}
  
	public QcMessageLock getLock() throws DnqDataAccessErrorException {
		UserTransaction transaction = TransactionStrategy.getTransaction();
		try {
			DnqTransactionHelper.beginTransaction(transaction);
			// This reads the lock from the database in its own transaction and ignores the cached
			// lockingUser and lockingTime.
			return messageDao.getMessageLock(this.getID());
			
		} finally {
			try {
				DnqTransactionHelper.commitTransaction(transaction);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "error while committing transaction", e); //$NON-NLS-1$
			}
		}
	}
	
	public void update() throws DnqDataAccessErrorException, DnqMessageLockingException {
		// Check whether we can perform this operation
		if (!isMessageStored()) {
			// This only logs; the method goes on and lets the database lock check decide.
			LOGGER.warning("Message not stored yet"); //$NON-NLS-1$
		}
		
		UserTransaction transaction = TransactionStrategy.getTransaction();

		try {
			DnqTransactionHelper.beginTransaction(transaction);
			
			// The lock is read from the database, not the cache, so a lock taken by another user
			// since this message was loaded is detected.
			QcMessageLock messagelock = messageDao.getMessageLock(getID());      
			if (messagelock == null) {
				throw LogUtil.log(new DnqMessageLockingException(QueueMessages.MESSAGE_LOCK_REQUIRED_BEFORE_DOING_UPDATE_0));
			}
			if (!messagelock.isLockedBySelf()) {
				throw LogUtil.log(new DnqMessageLockingException(QueueMessages.MESSAGE_LOCKED_BY_OTHER_USER_2, new Object[]{String.valueOf(getID().getNumeral()), messagelock.getLockOwner()}));
			}
			// Update and unlock run in one transaction, so they commit or roll back together; a
			// stored change never leaves the message locked.
			messageDao.updateMessage(this);
			// Unlock file
			messageDao.unlockMessage(this);    
			
			DnqTransactionHelper.commitTransaction(transaction);
			
	        // update lock cache
			lockingTime = null;
			lockingUser = null;

		} catch (Exception e) {
			try {
				// The lock exceptions thrown above are also caught here; the transaction is rolled
				// back before they are rethrown unchanged.
				DnqTransactionHelper.rollbackTransaction(transaction);
			} catch (Exception exe) {
				LOGGER.log(Level.WARNING, "error while rollback transaction", exe); //$NON-NLS-1$
			}
			if (e instanceof LocRuntimeException)
				throw (LocRuntimeException)e;
			if (e instanceof DnqMessageLockingException)
				throw (DnqMessageLockingException)e;
			// Any other failure is wrapped in a runtime exception carrying the message number and
			// the cause.
			throw LogUtil.log(new DnqRuntimeException(QueueMessages.MESSAGE_UPDATE_FAILED_1, new Object[]{Long.valueOf(getID().getNumeral()), e}));
		} 
	}

	/**
	 * Returns messageDao.
	 * @return messageDao.
	 */
	protected DB_MessageDao getMessageDao() {
		return this.messageDao;
	}

    public RoutingStatus getRoutingRequired() {
    	return this.routingRequired;
    }

    public void setRoutingRequired(RoutingStatus routingRequired) {
    	this.routingRequired = routingRequired;
    }

	public void setExternalId(byte[] externalId) {
		this.externalId = externalId;
	}

	public byte[] getExternalId() {
		return externalId;
	}
	
	/** Converts the value into 8 bytes, most significant byte first. */
	static byte [] longToByteArray(long val) {
	    // Example: 258 gives {0,0,0,0,0,0,1,2}. Each step keeps only the low 8 bits, so the sign
	    // fill from the arithmetic shift never reaches the result; -1 gives eight 0xFF bytes.
	    long _long = val;
	    byte[] result = new byte[8];
	    for (int i = 7; i > -1 ;i-- ) {
	       result[i] = (byte)(_long & 0xFFL);
	       _long >>= 8;
	    }
	    return result;
	}
	
	/** Converts the first 8 bytes, most significant byte first, into a long. */
	static long byteArrayToLong(byte[] val) {
		// The array must hold at least 8 bytes or an ArrayIndexOutOfBoundsException is thrown;
		// bytes after the 8th are ignored.
		long result = 0;
		for (int i=0; i < 8; i++) {
			// The 0xFF mask stops sign extension, so byte -1 adds 255 and not -1. The result
			// undoes longToByteArray for every long.
			result += (((long)val[7-i]) & 0xFF) << (i * 8);
		}
		return result;
	}

	public String getLastChangingUser() {
		return lastChangingUser != null? lastChangingUser.getNormalizedUID(): null;
	}

	public boolean isLastChangingUserSelf() {
		// This compares against the user captured at construction, not the user of a later Dao.
		return this.currentUser.isSameUser(lastChangingUser);
	}
	
	public void clearChangingUser() {
		lastChangingUser = null;	
	}
	
	
	public void updateChangingUser() {
		// This changes only the in-memory value; it is stored only through a later update.
		lastChangingUser = currentUser;
	}
  
	/**
	 * Sets the last changing user.
	 * @param uid the {@link QcUserIdent} of the last changing user.
	 */
	void setLastChangingUser(QcUserIdent uid) {
		lastChangingUser = uid;
	}


  public BigDecimal getUnits() {
    return this.units;
  }

  public String getSecurityID() {
    return this.securityID;
  }

  public String getSecurityStandard() {
    return this.securityStandard;
  }

  public String getOrderReference() {
    return this.orderReference;
  }

 public boolean getPossibleDuplicate() {
    return this.possibleDuplicate;
  }

   public String getCaseId() {
    return this.caseId;
  }
  
    public String getCaseCreator() {
    return this.caseCreator;
  }

  public void setUnits(BigDecimal units) {
    this.units = units;
  }

  public void setSecurityID(String securityID) {
    this.securityID = securityID;
  }

  public void setSecurityStandard(String securityStandard) {
    this.securityStandard = securityStandard;
  }

  public void setOrderReference(String orderReference) {
    this.orderReference = orderReference;
  }

  public void setPossibleDuplicate(boolean possibleDuplicate) {
    this.possibleDuplicate = possibleDuplicate;
  }
  
    public void setCaseId(String caseId) {
    this.caseId = caseId;
  }
  
    public void setCaseCreator(String caseCreator) {
    this.caseCreator = caseCreator;
  }

	
	public String getDescription() throws DnqDataAccessErrorException {
		// Like the payload, a description that is known, even as null, is returned without a
		// transaction or a DAO call.
		if (descSet) return this.description;
		
		UserTransaction transaction = TransactionStrategy.getTransaction();
		
		try {
			DnqTransactionHelper.beginTransaction(transaction);
			
			
			if (isMessageStored()) {
				// The loaded value is cached through setDescription, so later calls do not read
				// the database again.
				setDescription(messageDao.getDescription(this));
				return this.description;				
			}
			// An unstored message gives null and nothing is loaded.
			return null;
			
		} finally {
			try {
				DnqTransactionHelper.commitTransaction(transaction);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "error while committing transaction", e); //$NON-NLS-1$
			}
		}	
	}


	public void setDescription(String desc) {
		this.descSet = true;
		this.description =desc;
		
	}

	public void setDirection(MessageDirection direction) {
		this.direction = direction;
	}

	public MessageDirection getDirection() {
		return this.direction;
	} 
  
	public String getLocalAddress() {
    	return super.getLocalAddressID().getAddress();
	}
  
	public MessageAddressID getRemoteAddressID() {
    	return remote_address;
	}

	public void setRemoteAddressID(MessageAddressID remoteAddr) {
    	this.remote_address = remoteAddr;
	}
  
	public final String getUpdatedMessageDomain() {
	    return updatedMessageDomain;
	}
  
	public final void updateMessageType(String mt) {
    	// The new type is held only in memory; getMessageType still returns the type given at
    	// construction.
    	this.updatedMessageType = mt;
	}
  
	public final String getUpdatedMessageType() {
    	return updatedMessageType;
	}

	public final void updateLocalAddress(String la) {
	    // The new local address is held only in memory; getLocalAddress still returns the original
	    // address.
	    this.updatedLocalAddress = la;
	}

	public final String getUpdatedLocalAddress() {
    	return updatedLocalAddress;
	}
}
