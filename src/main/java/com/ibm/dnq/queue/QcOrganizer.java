/*
 * Work entry point scoped to one security filter and org unit, which QueueService.getOrganizer
 * receives and getSecFilter and getOU return. It opens queues, creates messages and manages
 * message locks. It also lists and counts messages under filter, sort and page criteria, runs
 * header action batches and finds messages by FindMessageCriteria. Most operations take Action
 * values that name the access being exercised. The validate methods take the same criteria objects
 * that listMessages accepts, so callers can check them on their own.
 */
package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.util.QueueFamilyInfo;
import com.ibm.dnq.util.QueueInfo;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public interface QcOrganizer {

  public OrgUnitMO getOU();
  public QueueSecFilter getSecFilter();

  /**
   * The two overloads take either the queue model or its ID, together with the required action.
   */
  public QcQueue getQueue(QueueMO aQueueMO, Action aAction) throws LocException;
  public QcQueue getQueue(QueueID aQueueID, Action aAction) throws LocException;

  public MessageModifier newMessage(MessageMO aMsgProto) throws LocException;

  /**
   * getMessageLock and releaseLock take a MessageID, while breakLock needs the full MessageMO.
   */
  public QcMessageLock getMessageLock(MessageID aMessage) throws LocException;
  public boolean releaseLock(MessageID aMessage) throws LocException;
  public boolean breakLock(MessageMO aMessage) throws LocException;

  /**
   * The type parameter QI lets the factory fix which QueueInfo subtype fills each QueueFamilyInfo
   * in the returned list.
   */
  public <QI extends QueueInfo> List<QueueFamilyInfo<QI>> listQueueInfo(EnumSet<Action> aPreAccesses,
        final QueueInfo.Factory<? extends QI> aQueueInfoFact) throws LocException;
  public QcListMessagesResult listMessages(QueueMO aQueueMO, Action aPrimaryAccess, EnumSet<Action> aPrecheckAccesses,
        ListMessagesFilterCriteria aFilterCriteria, ListMessagesSortCriteria aSortingCriteria,
        ListMessagesPageSpec aPageSpec) throws LocException;
  public int countMessages(QueueMO aQueueMO, Action aPrimaryAccess, EnumSet<Action> aPrecheckAccesses,
        ListMessagesFilterCriteria aFilterCriteria) throws LocException;
  public void validateFilter(QueueMO aQueueMO, ListMessagesFilterCriteria aFilterCriteria) throws LocException;
  public void validateSorting(QueueMO aQueueMO, ListMessagesSortCriteria aSortingCriteria) throws LocException;
  /**
   * Besides the page spec, this method takes the sort criteria, so a page spec is checked together
   * with an ordering.
   */
  public void validatePageSpec(QueueMO aQueueMO, ListMessagesSortCriteria aSortingCriteria, ListMessagesPageSpec aPageSpec) throws LocException;

  public BatchSummary execHeaderActionBatch(QueueMO aQueueMO, Action aPrimaryAccess, Action aSecondaryAccess,
        HeaderActionVisitor aActionVisitor, BatchTracker aBatchTracker) throws LocException;
  /**
   * The three booleans choose whether to lock the message and whether to fetch its header and its
   * payload.
   */
  public QcMessageInfo accessMessage(QueueMO aQueueMO, MessageID aMsgID, Action aPrimaryAccess,
        Action aSecondaryAccess, boolean aLockMsg, boolean aGetHeader, boolean aGetPayload) throws LocException;

  public FindMessageResultItem findMessage(FindMessageCriteria aCriteria, Action aPrimaryAccess, Action aSecondaryAccess) throws LocException;
  /**
   * Returns a Set rather than a single item and takes aMaxResults as an extra int.
   */
  public Set<FindMessageResultItem> findMessages(FindMessageCriteria aCriteria, int aMaxResults, Action aPrimaryAccess, Action aSecondaryAccess) throws LocException;
}
