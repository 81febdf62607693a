package com.ibm.dnq.util;

import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;

import java.util.EnumSet;

/**
 * Interface between message/interface queue/document model and configuration.
 * This class contains methods that deal primarily with static queue/document 
 * definitions.<br>
 * This class is declared <code>public</code> because it defines application-wide
 * utility methods valid for given document/queue models.
 * This class is <code>final</code> because it does not allow any extension.
 */
public final class MerUtil
{
  /**
   * Matched case-sensitively at the very start of the action code, so "Custom:x" or " custom:x" is
   * not a custom action.
   */
  public static final String CUSTOM_USER_ACTION_PREFIX = "custom:";
  
  private MerUtil() { }
  
  /**
   * Confirms whether a given purpose account for documents that can
   * be edited.
   * @param qp queue purpose in question.
   * @return <code>true</code> if queues with this purpose support edit functionality.
   */
  public static final boolean allowsEdit(QueuePurpose qp)
  {
    // Only identity comparisons are made, so a null purpose gives false.
    return qp == QueuePurpose.CREATE || qp == QueuePurpose.EDIT;
  }
  
  /**
   * Confirms whether a given purpose account for documents that can
   * be edited.
   * @param qid queue ID of the queue in question.
   * @return <code>true</code> if queues with this purpose support edit functionality.
   */
  public static final boolean allowsEdit(QueueID qid)
  {
    // A null ID gives false. A null purpose from the ID also gives false.
    return qid == null 
    ? false
    : MerUtil.allowsEdit(qid.getPurpose())
    ;
  }

  /**
   * Confirms whether a given purpose account for documents that can
   * be edited.
   * @param qmo queue of the queue in question.
   * @return <code>true</code> if queues with this purpose support edit functionality.
   */
  public static final boolean allowsEdit(QueueMO qmo)
  {
    // A null queue gives false; otherwise the result depends only on the purpose of its ID.
    return qmo == null 
    ? false
    : MerUtil.allowsEdit(qmo.getID().getPurpose())
    ;
  }
  
  /**
   * Confirms whether a queue with the given purpose defines
   * operations which block concurrent use (DOUBLEAUTH or RETYPE).
   * @param qp the queue purpose in question.
   * @return <code>true</code> if the purpose is DOUBLEAUTH or RETYPE.
   */
  public static final boolean blocksLCU(QueuePurpose qp)
  {
    // Only identity comparisons are made, so a null purpose gives false.
    return qp == QueuePurpose.DOUBLEAUTH || qp == QueuePurpose.RETYPE;
  }
  
  /**
   * Confirms whether a queue with the given purpose defines
   * operations which block concurrent use (DOUBLEAUTH or RETYPE).
   * @param qid the queue ID of the queue in question.
   * @return <code>true</code> if the purpose is DOUBLEAUTH or RETYPE.
   */
  public static final boolean blocksLCU(QueueID qid)
  {
    return qid == null 
    ? false
    : MerUtil.blocksLCU(qid.getPurpose())
    ;
  }

  /**
   * Confirms whether a queue with the given purpose defines
   * operations which block concurrent use (DOUBLEAUTH or RETYPE).
   * @param qmo queue of the queue in question.
   * @return <code>true</code> if the purpose is DOUBLEAUTH or RETYPE.
   */
  public static final boolean blocksLCU(QueueMO qmo)
  {
    return qmo == null 
    ? false
    : MerUtil.blocksLCU(qmo.getID().getPurpose())
    ;
  }
  
  /**
   * Checks whether a queue of the given type
   * represents an MAIN or DRAFT queue.
   * @param qt queue type in question.
   * @return <code>true</code> if given queue type is MAIN or DRAFT.
   */
  public static final boolean isMainOrDraft(QueueType qt)
  {
    return qt == QueueType.MAIN || qt == QueueType.DRAFT;
  }
  
  /**
   * Checks whether a queue of the given type
   * represents an MAIN or DRAFT queue.
   * @param qid queue ID in question.
   * @return <code>true</code> if given queue type is MAIN or DRAFT.
   */
  public static final boolean isMainOrDraft(QueueID qid)
  {
    return qid == null
    ? false
    : MerUtil.isMainOrDraft(qid.getType())
    ;
  }
  
  /**
   * Checks whether a queue of the given type
   * represents an MAIN or DRAFT queue.
   * @param qmo queue in question.
   * @return <code>true</code> if given queue type is MAIN or DRAFT.
   */
  public static final boolean isMainOrDraft(QueueMO qmo)
  {
    return qmo == null
    ? false
    : MerUtil.isMainOrDraft(qmo.getID().getType())
    ;
  }
  
  /**
   * Confirms whether a given user action is a custom one.
   * @param ua user action in question.
   * @return <code>true</code> if this is a custom user action.
   */
  public static final boolean isCustomUserAction(String ua)
  {
    // Null gives false. The bare prefix "custom:" with nothing after it already counts as custom.
    return ua != null && ua.startsWith(CUSTOM_USER_ACTION_PREFIX);
  }
  
  /**
   * Confirms whether the given BIC is a test BIC or live BIC
   * (a test BIC has '0' as its eighth character).
   * @param bic BIC in question.
   * @return <code>true</code> if this is a test BIC.
   */
  public static final boolean isTestBIC(String bic)
  {
    // Index 7 is the eighth character. The length check keeps charAt from throwing on short input.
    // "ABCDEFG0" is a test BIC, but the seven-character "ABCDEFG" is not.
    return bic != null && bic.length() > 7 && bic.charAt(7) == '0';
  }

  /**
   * Retrieves the types of queues you could have for a given purpose
   * when operating on a document for which the purpose is applicable.
   * @param qp the queue purpose in question.
   * @return enum set of queue types applicable for given queue purpose.
   */
  public static final EnumSet<QueueType> getQueueTypes(QueuePurpose qp)
  {
    // Returns an empty set rather than null. This check also keeps the switch below from throwing
    // on a null enum.
    if (qp == null) return EnumSet.noneOf(QueueType.class);
    EnumSet<QueueType> result = null;
    switch (qp) 
    {
      case CREATE: 
        // CREATE is the only purpose that allows TEMPLATE queues.
        result = EnumSet.of(QueueType.MAIN, QueueType.DRAFT, QueueType.TEMPLATE, QueueType.BACKOUT);
        break;
      case EDIT: 
        // EDIT has REDIRECT in place of the TEMPLATE that CREATE allows.
        result = EnumSet.of(QueueType.MAIN, QueueType.DRAFT, QueueType.REDIRECT, QueueType.BACKOUT);
        break;
      case DISPLAY:
      case AUTHORIZE:
      case DOUBLEAUTH:
      case RETYPE:
      case APPLICATION: 
        // These purposes get neither DRAFT nor TEMPLATE queues.
        result = EnumSet.of(QueueType.MAIN, QueueType.REDIRECT, QueueType.BACKOUT);
        break;
      // Any purpose not listed above, including ones added to QueuePurpose later, gets an empty
      // set. Every call builds a new set, so a caller's changes to the result do not reach other
      // callers.
      default: result = EnumSet.noneOf(QueueType.class);
    }
    return result;
  }

}
