package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LocMessageList;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.HeaderSerializationService;
import com.ibm.dnq.queue.Message;
import com.ibm.dnq.queue.MessageModifier;
import com.ibm.dnq.queue.QcQueue;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.UserIdentity;
import com.ibm.dnq.util.RoutingStatus;
import com.ibm.dnq.util.web.WebUtilMessages;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Instances of this class drive an action (move, copy, delete, redirect, undo-redirect, retry-routing, custom)
 * against a message
 * in a queue. It is checked that a message with the ID passed in does exist.
 * It is called <em>initiator</em> because it merely initiates the action by "modifying" the message to reflect the new
 * location etc. and putting the message back into the queue. The underlying {@link com.ibm.dnq.queue.QcQueue queue}
 * class carries out the necessary steps.
 * </p>
 * <p>
 * The action is initiated by a call to
 * <ul>
 * <li>{@link #initiateAction(MessageID, LocMessageList)}
 * </ul>
 * The method returns a boolean success qualifier. In order to issue locale-sensitive error messages, a
 * {@link LocMessageList mlist} is passed in.
 * In case of any failure, a related {@link LocMessage message} is appened to the list to be displayed.
 * </p>
 */

public class RoutingActionInitiator {

  /**
   * Check applied to a locked message before the action is performed.
   */

  public static interface Scrutator {

    /**
     * @return false if the action must not be performed on the message
     */
    boolean inspect(Message msgmod, ComIbmDniHeader comibmdni, LocMessageList mlist) throws LocException;
  }

  /**
   * CLS serves as the source class name in every log record.
   */
  private static final String            CLS             = RoutingActionInitiator.class.getName();

  /**
   * Logger: {@link #CLS}.
   */
  private static final Logger            LOGGER          = Logger.getLogger(CLS);

  protected final HeaderSerializationService  header_service;
  protected final QcQueue          queue_so;
  protected final RoutingAction          routing_action;
  protected final Action          security_action;
  protected final boolean            be_verbose;

  protected final RoutingActionVisitor actionVisitor;
  /**
   * This field is not final and stays null until setScrutatorList is called. A null or empty list
   * means no checks.
   */
  protected List<Scrutator>    scrutator_list;
  

  /**
   * <p>
   * Creates a routing action initiator for a <em>message-based</em> action.
   * </p>
   * 
   * @param hdrsvc
   *          singleton header service
   * @param uid
   *          acting user
   * @param queue
   *          queue to be operated on
   * @param secaction
   *          security action used to lock the message
   * @param rouaction
   *          routing action
   * @param target
   *          target queue, required if and only if the action is targetted
   * @param comment
   *          comment passed on to the action
   * @param verbose
   *          wheater to issue messages only in case of failure or otherwise too
   */
  public RoutingActionInitiator(
      final HeaderSerializationService hdrsvc
      , final UserIdentity uid
      , final QcQueue queue
      , final Action secaction
      , final RoutingAction rouaction
      , final QueueID target // or null
      , final String comment
      , final boolean verbose)
  {
    super();
    if (hdrsvc == null)
      throw new NullPointerException("HeaderSerializationService");
    if (uid == null)
      throw new NullPointerException("UserIdentity");
    if (queue == null)
      throw new NullPointerException("QcQueue");
    if (secaction == null)
      throw new NullPointerException("security.Action");
    if (rouaction == null)
      throw new NullPointerException("RoutingAction");
    if (rouaction.isTargetted()) {
      if (target == null) {
        throw new NullPointerException(rouaction+": target QueueID");
      }
    } else {
      if (target != null) {
        throw new IllegalArgumentException(rouaction+": target QueueID "+target.toStringID());
      }
    }
    header_service = hdrsvc;
    queue_so = queue;
    routing_action = rouaction;
    security_action = secaction;
    be_verbose = verbose;
    // LCU
    boolean lcu = false;
    // The changing user is updated only on queues with an input or authorization purpose, and only
    // for custom actions or actions with BUSINESS routing status.
    switch (queue_so.getID().getPurpose()) {
    case CREATE:
    case EDIT:
    case AUTHORIZE:
    case DOUBLEAUTH:
    case RETYPE:
      lcu =rouaction.isCustomAction() || rouaction.getRoutingStatus() == RoutingStatus.BUSINESS;
      break;
    default:
      // no (changing user)
      break;
    }
    // The visitor is built once and reused for every initiateAction call on this instance.
    actionVisitor = new RoutingActionVisitor(hdrsvc, uid, lcu, rouaction, target, comment);
  }

  /**
   * Change scrutator list after construction.
   * 
   * @param scrul different / updated set of scrutators
   */
  public void setScrutatorList(final List<Scrutator> scrul) {
    // The list is kept by reference, so later changes to it affect subsequent initiateAction
    // calls.
    scrutator_list = scrul;
  }

  /**
   * Enqueue the action.
   * 
   * @param mid
   *          message onto which the action is to be performed
   * @param locmsgs
   *          list of localized message, contains problems if action did fail
   * @return success
   */
  public boolean initiateAction(final MessageID mid, final LocMessageList locmsgs) {
    if (mid == null)
      throw new NullPointerException("MessageID");
    if (locmsgs == null)
      throw new NullPointerException("LocMessageList");
    final String MTH = "initiateAction";
    final boolean trcfiner = LOGGER.isLoggable(Level.FINER);
    if (trcfiner) {
      LOGGER.entering(CLS, MTH, new Object[] {
        mid
      });
    }
    boolean success = false;
    MessageModifier msgmod = null;
    try {
      // may be null if message not in list any more!
      msgmod = queue_so.getMessageLocked(mid, security_action);
      if (msgmod == null) {
        final LocMessage lm = new LocMessageImpl(MerWebMessages.MESSAGE_NOT_IN_QUEUE_2, new Object[] {
          String.valueOf(mid.getNumeral()), queue_so.getID().getName()
        });
        LogUtil.log(LOGGER, CLS, MTH, lm);
        locmsgs.addMessage(lm);
        // This return leaves before the success message and the unlock block, which is fine
        // because no lock is held.
        return false;
      }
      final String cidstring = msgmod.getWorkFolder();
      final ComIbmDniHeader comibmdni = header_service.readHeader(cidstring);
      boolean act = true;
      if (scrutator_list == null || scrutator_list.isEmpty()) {
        // no scrutator
      } else {
        // 1 .. n scrutators
        for (final Scrutator scrut : scrutator_list) {
          // Scrutators run in list order and the first false stops the loop, so later scrutators
          // are not consulted. A scrutator that refuses must add its own explanation to locmsgs.
          act = scrut.inspect(msgmod, comibmdni, locmsgs);
          if (!act) {
            // scrutiny failed
            break;
          }
        }
      }
      if (act) {
        // OK: perform the action!
        final boolean done = this.actionVisitor.visitMessage(msgmod, comibmdni);
        if (!done) {
          final String problem = this.actionVisitor.getClass().getName()+".visitMessage("+mid.getNumeral()+",...)=false";
          // A visitor that returns false is treated like any other failure. The catch below turns
          // it into a localized message, and the message stays locked until the final block
          // unlocks it.
          throw new IllegalStateException(problem);
        }
        msgmod.setWorkFolder(this.actionVisitor.getComIbmDni());
        msgmod.setRoutingRequired(this.actionVisitor.getRoutingStatus());
        if (this.actionVisitor.getUpdateLCU()) {
          msgmod.updateChangingUser();
        }
        msgmod.update();
        // Clearing msgmod after update() tells the final block that the lock no longer needs
        // releasing. Any exception thrown before this point leaves msgmod set, so the lock is
        // still released.
        msgmod = null;
        success = true;
      } else {
        // scrutiny failed
        msgmod.unlock();
        msgmod = null;
      }
    } catch (final Exception x) {
      LocException lx = null;
      if (routing_action instanceof BuiltinRoutingAction) {
        MessageConst mc = null;
        switch ((BuiltinRoutingAction)routing_action) {
        case MOVE:          mc = MerWebMessages.ACTION_MOVE_FAILED_1;          break;
        case COPY:          mc = MerWebMessages.ACTION_COPY_FAILED_1;          break;
        case DELETE:        mc = MerWebMessages.ACTION_DELETE_FAILED_1;        break;
        case REDIRECT:      mc = MerWebMessages.ACTION_REDIRECT_FAILED_1;      break;
        case UNDO_REDIRECT: mc = MerWebMessages.ACTION_UNDO_REDIRECT_FAILED_1; break;
        case RETRY_ROUTING: mc = MerWebMessages.ACTION_RETRY_ROUTING_FAILED_1; break;
        case SUBMIT:        mc = MerWebMessages.ACTION_SUBMIT_FAILED_1;        break;
        case ACCEPT:        mc = MerWebMessages.ACTION_ACCEPT_FAILED_1;        break;
        case REJECT:        mc = MerWebMessages.ACTION_REJECT_FAILED_1;        break;
        // Save actions have no dedicated failure text and report UNKNOWN_ERROR_1.
        case SAVE_DRAFT:    // fall-through
        case SAVE_TEMPLATE: // fall-through
        default:
          mc = MerWebMessages.UNKNOWN_ERROR_1;
          break;
        }
        lx = new LocException(mc, new Object[] {
          String.valueOf(mid.getNumeral())
        }, x);
        LogUtil.log(LOGGER, CLS, MTH, lx);
      } else {
        lx = new LocException(MerWebMessages.CUSTOM_ACTION_FAILED_2, new Object[] {
          routing_action.getCustomLabel(), String.valueOf(mid.getNumeral())
        }, x);
        LogUtil.log(LOGGER, CLS, MTH, lx);
      }
      // Verbose mode reports the wrapped exception with its cause. Otherwise an exception that is
      // already a LocMessage is shown as is, and anything else falls back to the wrapped
      // exception.
      if (be_verbose) {
        locmsgs.addMessageWithCause(lx);
      } else {
        if (x instanceof LocMessage) {
          locmsgs.addMessage((LocMessage)x);
        } else {
          locmsgs.addMessage(lx);
        }
      }
    }
    if (success && be_verbose) {
      if (routing_action instanceof BuiltinRoutingAction) {
        MessageConst mc = null;
        switch ((BuiltinRoutingAction)routing_action) {
        case MOVE:          mc = MerWebMessages.ACTION_MOVE_INITIATED_1;          break;
        case COPY:          mc = MerWebMessages.ACTION_COPY_INITIATED_1;          break;
        case DELETE:        mc = MerWebMessages.ACTION_DELETE_INITIATED_1;        break;
        case REDIRECT:      mc = MerWebMessages.ACTION_REDIRECT_INITIATED_1;      break;
        case UNDO_REDIRECT: mc = MerWebMessages.ACTION_UNDO_REDIRECT_INITIATED_1; break;
        case RETRY_ROUTING: mc = MerWebMessages.ACTION_RETRY_ROUTING_INITIATED_1; break;
        case SUBMIT:        mc = MerWebMessages.ACTION_SUBMIT_INITIATED_1;        break;
        case ACCEPT:        mc = MerWebMessages.ACTION_ACCEPT_INITIATED_1;        break;
        case REJECT:        mc = MerWebMessages.ACTION_REJECT_INITIATED_1;        break;
        // Save actions produce no success message: mc stays null and nothing is added.
        case SAVE_DRAFT:    // fall-through
        case SAVE_TEMPLATE: // fall-through
        default:
          break;
        }
        if (mc != null) {
          final LocMessage lm = new LocMessageImpl(mc, new Object[] {
            String.valueOf(mid.getNumeral())
          });
          LogUtil.log(LOGGER, CLS, MTH, lm);
          locmsgs.addMessage(lm);
        }
      } else {
        final LocMessage lm = new LocMessageImpl(MerWebMessages.CUSTOM_ACTION_INITIATED_2, new Object[] {
          routing_action.getCustomLabel(), String.valueOf(mid.getNumeral())
        });
        LogUtil.log(LOGGER, CLS, MTH, lm);
        locmsgs.addMessage(lm);
      }
    }
    // release the lock if the message was neither updated nor unlocked
    if (msgmod != null) {
      try {
        // A failure to unlock is reported but does not change the returned success value.
        msgmod.unlock();
        msgmod = null;
      } catch (final Exception x) {
        LogUtil.log(LOGGER, CLS, MTH, x);
        final LocMessage lx = new LocMessageImpl(WebUtilMessages.UNLOCK_FAILURE_1,
            new Object[] {
          String.valueOf(mid.getNumeral())
        });
        LogUtil.log(LOGGER, CLS, MTH, lx);
        locmsgs.addMessage(lx);
      }
    }
    if (trcfiner) {
      LOGGER.exiting(CLS, MTH, Boolean.valueOf(success));
    }
    return success;
  }
}
