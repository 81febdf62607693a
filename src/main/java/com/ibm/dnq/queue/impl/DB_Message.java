/*
 * A queue message backed by the database. It keeps its scalar fields in memory, but its payload,
 * header and description are fetched through DB_MessageDao the first time each is read on a stored
 * message. Each of these loading getters opens a read-only DbHandler connection, calls the dao,
 * commits, and closes in a finally block. A per-field flag then stops a second fetch, and calling
 * the matching setter sets that flag too. Lock state is cached locally. update() re-checks the
 * lock in the database, then writes and unlocks the message in one transaction. The current user
 * is taken from the dao at construction and compared with the lock holder and the last changer.
 */
package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.MessageModelObject;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnq.queue.MessageModifier;
import com.ibm.dnq.queue.QcMessageLock;
import com.ibm.dnq.queue.impl.db2.DbHandler;
import com.ibm.dnq.util.DnqException;
import com.ibm.dnq.util.RoutingStatus;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * A message backed by the database.
 * 
 * The payload, the header and the description are not populated together
 * with the other fields. Each of them is loaded from the db only when it is
 * first requested on a stored message.
 * 
 */
public class DB_Message extends MessageModelObject implements MessageModifier
{

  /**
   * Class name passed as the source class to every entering, exiting and logp call.
   */
  private static final String CLS = DB_Message.class.getName();

  private static final Logger LOGGER = Logger.getLogger(CLS);

  private Timestamp storeTime;

  private byte[] externalId;

  private String applicationReference;

  private String currency;

  private Integer inputSequenceNumber;

  private Integer outputSequenceNumber;

  private String priority;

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

  private MessageDirection direction = MessageDirection.UNKNOWN;

  private RoutingStatus routingRequired = RoutingStatus.ROUTING_NONE;

  private String updatedMessageDomain;

  private String updatedMessageType;

  private String updatedLocalAddress;

  /**
   * True once a payload value is present, whether from setPayload or a load. This lets a payload
   * that is null in memory be told apart from one that was never fetched.
   */
  boolean payloadSetted = false;

  /**
   * Header counterpart of payloadSetted; getHeader sets it itself instead of going through
   * setHeader.
   */
  boolean headerSetted = false;

  /**
   * Description counterpart of payloadSetted, set only through setDescription.
   */
  boolean descSet = false;

  private QcUserIdent lastChangingUser;

  /**
   * A null value means unlocked, as isLocked reads it. It is set by updateLock and cleared only
   * after a successful unlock or update commit.
   */
  private QcUserIdent lockingUser;

  private Date lockingTime;

  /**
   * Captured once from the dao, so every self-comparison for this instance uses the same identity.
   */
  private final QcLiveUserIdent currentUser;

  protected final DB_MessageDao messageDao;


  /**
   * The queue, domain, type and local address come from msgMO. The id may be MessageID.NEW_MESSAGE
   * for a message not yet stored; msgDao must be non-null because its current user is read here.
   */
  public DB_Message(MessageMO msgMO, MessageID id, DB_MessageDao msgDao)
  {
    super(msgMO.getQueueMO(), id, msgMO.getMessageDomainMO(), msgMO.getMessageTypeID(), msgMO.getLocalAddressID());
    this.messageDao = msgDao;
    this.currentUser = msgDao.getCurrentUser();
  }

  public boolean isHeaderLoaded()
  {
    return headerSetted;
  }

  public boolean isPayloadLoaded()
  {
    return payloadSetted;
  }

  public boolean isDescriptionLoaded()
  {
    return descSet;
  }

  public final boolean isLocked()
  {
    return lockingUser != null;
  }


  /**
   * Compares only against the cached lockingUser, not the database; getLock is the call that reads
   * the stored lock.
   */
  public final boolean isLockedBySelf()
  {
    if ( currentUser.isSameUser(lockingUser)) {
      return true;
    } else {
      return false;
    }
  }

  public final MessageID getMessageID()
  {
    return getID();
  }


  public final String getLockOwner()
  {
    return lockingUser != null ? lockingUser.getNormalizedUID() : null;
  }

  public final Date getLockTime()
  {
    return lockingTime;
  }

  public void updateLock(QcUserIdent uid, Date ts)
  {
    this.lockingUser = uid;
    this.lockingTime = ts;
  }

  /**
   * Any id other than the NEW_MESSAGE sentinel counts as stored. The loading getters rely on this
   * to return null without a database call.
   */
  public boolean isMessageStored()
  {
    return !getID().equals(MessageID.NEW_MESSAGE);
  }

  public Timestamp getStoreTime()
  {
    return storeTime;
  }

  /**
   * Despite the name, this sets the timestamp that getStoreTime returns.
   */
  public void setSeqNum(Timestamp ts)
  {
    this.storeTime = ts;
  }

  public String getApplicationReference()
  {
    return applicationReference;
  }

  public void setApplicationReference(String applicationReference)
  {
    this.applicationReference = applicationReference;
  }

  public String getCurrency()
  {
    return currency;
  }

  public void setCurrency(String currency)
  {
    // Null becomes the empty string and other values are trimmed, so " EUR " is stored as "EUR".
    this.currency = currency == null ? "" : currency.trim();
  }

  public void setInputSequenceNumber(Integer inputSequenceNumber)
  {
    this.inputSequenceNumber = inputSequenceNumber;
  }

  public Integer getOutputSequenceNumber()
  {
    return outputSequenceNumber;
  }

  public void setOutputSequenceNumber(Integer outputSequenceNumber)
  {
    this.outputSequenceNumber = outputSequenceNumber;
  }

  public String getPriority()
  {
    return priority;
  }

  public void setPriority(String priority)
  {
    // Same normalisation as setCurrency: null becomes "" and surrounding blanks are removed.
    this.priority = priority == null ? "" : priority.trim();
  }

  public Integer getSessionId()
  {
    return sessionId;
  }

  public void setSessionId(Integer sessionId)
  {
    this.sessionId = sessionId;
  }

  public Date getValueDate()
  {
    return valueDate;
  }

  public void setValueDate(Date valueDate)
  {
    this.valueDate = valueDate;
  }

  public BigDecimal getAmount()
  {
    return amount;
  }

  public void setAmount(BigDecimal amount)
  {
    this.amount = amount;
  }

  public void setRemoteAddress(String receiver)
  {
    // A null receiver leaves any existing remote address in place; only setRemoteAddressID(null)
    // clears it.
    if (receiver != null)
    {
      this.remote_address = ModelBuilder.SID.getMessageAddressID(receiver);
    }
  }

  public int getHeaderEncoding()
  {
    return headerEncoding;
  }

  public void setHeaderEncoding(int headerEncoding)
  {
    this.headerEncoding = headerEncoding;
  }

  public Integer getInputSequenceNumber()
  {
    return inputSequenceNumber;
  }

  public String getOu()
  {
    return getOrgUnitID().getName();
  }

  public String getRemoteAddress()
  {
    if (remote_address != null)
    {
      return remote_address.getAddress();
    } else
    {
      return null;
    }
  }

  public void setPayload(String payload)
  {
    // The flag is set even for null, so a later getPayload returns null without going to the
    // database.
    this.payloadSetted = true;
    this.payload = payload;
  }

  public String getPayload() throws LocException
  {
    final String MTH = "getPayload";
    LOGGER.entering(CLS, MTH);
    String sPayload = null;
    
    if (payloadSetted) {
       sPayload = payload;
    } else {
      // not stored yet, so there is nothing to load
      if (!isMessageStored()) {
        // An unsaved message has no row, so null is returned and the flag stays false.
        sPayload = null;
      } else {
        Connection conn = null;
        try
        {
          conn = DbHandler.getReadOnlyConnection();
          // setPayload marks the payload as loaded. If the dao call throws, the flag stays false
          // and the next call tries again.
          setPayload(messageDao.getPayloadAsString(conn, this));
          DbHandler.commitAndCloseConnection(conn);
          sPayload = payload;
        } finally
        {
          // Closes the connection when an exception skipped commitAndCloseConnection.
          DbHandler.ensureToCloseConnection(conn);
        }
      }
    }
    LOGGER.exiting(CLS, MTH);
    return sPayload;      
  }

  public void setHeader(String header)
  {
    this.headerSetted = true;
    this.header = header;
  }

  public String getHeader() throws LocException
  {
    final String MTH = "getHeader";
    LOGGER.entering(CLS, MTH);
    String sHeader = null;
    if (headerSetted)
    {
      sHeader = header;
    } else if (!isMessageStored()) {
      sHeader = null;
    } else
    {
      Connection conn = null;
      try
      {
        conn = DbHandler.getReadOnlyConnection();
        // Unlike getPayload, the field is assigned directly and the flag is raised only after the
        // commit. A failed commit therefore leaves the header unloaded and it is fetched again
        // next time.
        this.header = messageDao.getHeaderAsString(conn, this);
        DbHandler.commitAndCloseConnection(conn);
        headerSetted = true;
        sHeader = header;
      } finally
      {
        DbHandler.ensureToCloseConnection(conn);
      }
    }
    LOGGER.exiting(CLS, MTH);
    return sHeader;
  }

  public String getWorkFolder()
  {
    return workFolder;
  }

  public void setWorkFolder(String workFolder)
  {
    this.workFolder = workFolder;
  }

  /**
   * Runs on a write connection. On a LocException it rolls back and rethrows, leaving the cached
   * lock fields unchanged.
   */
  public void unlock() throws LocException
  {
    final String MTH = "unlock";
    LOGGER.entering(CLS, MTH);
    Connection conn = null;
    try
    {
      conn = DbHandler.getWriteConnection();
      messageDao.unlockMessage(conn, this);
      DbHandler.commitAndCloseConnection(conn);
      // Local lock state is cleared only after the database unlock has committed.
      this.lockingTime = null;
      this.lockingUser = null;
    } catch (LocException e)
    {
      DbHandler.rollbackAndCloseConnection(conn);
      throw e;
    } finally
    {
      DbHandler.ensureToCloseConnection(conn);
    }
    LOGGER.exiting(CLS, MTH);
  }


  /**
   * Reads the current lock from the database by id and returns it without touching the cached
   * lockingUser or lockingTime.
   */
  public QcMessageLock getLock() throws LocException
  {
    final String MTH = "getLock";
    LOGGER.entering(CLS, MTH);
    QcMessageLock lock = null;
    Connection conn = null;
    try
    {
      conn = DbHandler.getReadOnlyConnection();
      lock = messageDao.getMessageLock(conn, getID());
      DbHandler.commitAndCloseConnection(conn);
    } finally
    {
      DbHandler.ensureToCloseConnection(conn);
    }
    LOGGER.exiting(CLS, MTH);
    return lock; 
  }

  public void update() throws LocException
  {
    final String MTH = "update";
    LOGGER.entering(CLS, MTH);

    // A message that is not yet stored is only logged at FINE level; execution continues into the
    // lock check.
    if (!isMessageStored())
    {
      LOGGER.logp(Level.FINE, CLS, MTH, "Message not stored yet");
    }

    Connection conn = null;
    try
    {
      conn = DbHandler.getWriteConnection();
      // the message must be locked by the current user
      QcMessageLock lock = messageDao.getMessageLock(conn, getID());
      // The lock is read on the same write connection as the update, so the check and the writes
      // that follow share one transaction.
      if (lock == null)
      {
        DnqException dx = new DnqException(QueueMessages.MESSAGE_LOCK_REQUIRED_BEFORE_DOING_UPDATE_0);
        LogUtil.log(LOGGER, CLS, MTH, dx);
        throw dx;
      } else if (!lock.isLockedBySelf())
      {
        // The error carries the message numeral and the lock owner reported by the stored lock.
        DnqException dx = new DnqException(QueueMessages.MESSAGE_LOCKED_BY_OTHER_USER_2,
            new Object[] { String.valueOf(getID().getNumeral()), lock.getLockOwner() });
        LogUtil.log(LOGGER, CLS, MTH, dx);
        throw dx;
      } 
      // update message
      messageDao.updateMessage(conn, this);

      // then remove the lock
      messageDao.unlockMessage(conn, this);

      // This commit makes the update and the unlock take effect together; any LocException rolls
      // both back below.
      DbHandler.commitAndCloseConnection(conn);
      this.lockingTime = null;
      this.lockingUser = null;
    } catch (LocException e)
    {
      DbHandler.rollbackAndCloseConnection(conn);
      throw e;
    } finally
    {
      DbHandler.ensureToCloseConnection(conn);
    }
    LOGGER.exiting(CLS, MTH);
  }


  protected DB_MessageDao getMessageDao()
  {
    return messageDao;
  }


  public RoutingStatus getRoutingRequired()
  {
    return routingRequired;
  }

  public void setRoutingRequired(RoutingStatus routingRequired)
  {
    this.routingRequired = routingRequired;
  }

  public void setExternalId(byte[] externalId)
  {
    this.externalId = externalId;
  }

  public byte[] getExternalId()
  {
    return externalId;
  }

  /**
   * Big-endian encoding: the lowest byte goes into index 7 and shifts move toward index 0. For
   * example, 258 (0x102) becomes [0,0,0,0,0,0,1,2]. Sign extension from >>= does not matter
   * because exactly eight bytes are taken.
   */
  static byte[] longToByteArray(long val)
  {
    byte[] result = new byte[8];
    for (int i = 7; i > -1; i--)
    {
      result[i] = (byte) (val & 0xffL);
      val >>= 8;
    }
    return result;
  }

  /**
   * Inverse of longToByteArray, treating index 7 as the lowest byte. The & 255 keeps negative
   * bytes from sign-extending, and since the shifted bytes never overlap, += acts like |=. For
   * example, [0,0,0,0,0,0,1,2] gives 1<<8 + 2 = 258. Fewer than eight bytes throws
   * ArrayIndexOutOfBoundsException; extra bytes are ignored.
   */
  static long byteArrayToLong(byte[] val)
  {
    long result = 0;
    for (int i = 0; i < 8; i++)
    {
      result += ((long) (val[7 - i] & 255)) << (i * 8);
    }
    return result;
  }

  // user who last changed this message
  public String getLastChangingUser()
  {
    return lastChangingUser != null ? lastChangingUser.getNormalizedUID() : null;
  }

  public boolean isLastChangingUserSelf()
  {
    // Compares against the in-memory last changer, which is set locally or by the code that
    // populates this message.
    return currentUser.isSameUser(lastChangingUser);
  }

  public void clearChangingUser()
  {
    this.lastChangingUser = null;
  }

  public void updateChangingUser()
  {
    // Records the current user as last changer in memory only; no database call is made here.
    this.lastChangingUser = currentUser;
  }

  public void setLastChangingUser(QcUserIdent uid)
  {
    this.lastChangingUser = uid;
  }


  public BigDecimal getUnits()
  {
    return units;
  }

  public String getSecurityID()
  {
    return securityID;
  }

  public String getSecurityStandard()
  {
    return securityStandard;
  }

  public String getOrderReference()
  {
    return orderReference;
  }

  public boolean getPossibleDuplicate()
  {
    return possibleDuplicate;
  }

  public String getCaseId()
  {
    return caseId;
  }

  public String getCaseCreator()
  {
    return caseCreator;
  }

  // setters
  public void setUnits(BigDecimal units)
  {
    this.units = units;
  }


  public void setSecurityID(String securityID)
  {
    this.securityID = securityID;
  }


  public void setSecurityStandard(String securityStandard)
  {
    this.securityStandard = securityStandard;
  }

  public void setOrderReference(String orderReference)
  {
    this.orderReference = orderReference;
  }

  public void setPossibleDuplicate(boolean possibleDuplicate)
  {
    this.possibleDuplicate = possibleDuplicate;
  }


  public void setCaseId(String caseId)
  {
    this.caseId = caseId;
  }

  public void setCaseCreator(String caseCreator)
  {
    this.caseCreator = caseCreator;
  }

  public String getDescription() throws LocException
  {
    final String MTH = "getDescription";
    LOGGER.entering(CLS, MTH);
    String sDescr = null;
    // Same lazy loading as getPayload: a loaded value is returned directly, an unsaved message
    // gives null, and otherwise one read-only fetch is made.
    if (descSet)
    {
      sDescr = description;
    } else if (!isMessageStored()) {
      sDescr = null;
    } else
    {
      Connection conn = null;
      try
      {
        conn = DbHandler.getReadOnlyConnection();
        // setDescription raises descSet, so the value fetched here is reused by later calls.
        setDescription(messageDao.getDescription(conn, this));
        DbHandler.commitAndCloseConnection(conn);
        sDescr = description;
      } finally
      {
        DbHandler.ensureToCloseConnection(conn);
      }
    }
    LOGGER.exiting(CLS, MTH);
    return sDescr;
  }

  public void setDescription(String desc)
  {
    this.descSet = true;
    this.description = desc;
  }

  public void setDirection(MessageDirection direction)
  {
    this.direction = direction;
  }

  public MessageDirection getDirection()
  {
    return direction;
  }

  public String getLocalAddress()
  {
    // Reads the local address passed to the superclass at construction, not updatedLocalAddress.
    return super.getLocalAddressID().getAddress();
  }

  public MessageAddressID getRemoteAddressID()
  {
    return remote_address;
  }

  public void setRemoteAddressID(MessageAddressID remoteAddr)
  {
    this.remote_address = remoteAddr;
  }

  public final String getUpdatedMessageDomain()
  {
    return this.updatedMessageDomain;
  }

  public final void updateMessageType(String mt) {
    // Only records the new type in a separate field; the inherited message type id is left
    // unchanged.
    this.updatedMessageType = mt;
  }

  public final String getUpdatedMessageType()
  {
    return this.updatedMessageType;
  }
 
  public final void updateLocalAddress(String la) {
    // Stored beside the inherited local address, which getLocalAddress still returns.
    this.updatedLocalAddress = la;
  }
  
  public final String getUpdatedLocalAddress()
  {
    return this.updatedLocalAddress;
  }
  
}
