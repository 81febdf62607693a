/*
 * Rewrites a message header for one routing action. Each visit records a current-action spec built
 * from the user, queue, action and target, and can prepend the user's comment to the existing
 * entry-repair comment. The header is then formatted back to a string, which is kept until the
 * next visit clears it. Callers read the string through getComIbmDni, along with getRoutingStatus
 * and getUpdateLCU.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.HeaderSerializationService;
import com.ibm.dnq.comibmdniheader.dnqer.ERCurrentActionSpec;
import com.ibm.dnq.comibmdniheader.dnqer.ERHeaderSetter;
import com.ibm.dnq.comibmdniheader.dnqer.ERSection;
import com.ibm.dnq.queue.HeaderActionVisitor;
import com.ibm.dnq.security.UserIdentity;
import com.ibm.dnq.util.RoutingStatus;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RoutingActionVisitor
  implements HeaderActionVisitor
{
  private static final String CLS = RoutingActionVisitor.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  /**
   * Upper bound on a merged comment's length; it applies only when a new comment is joined to an
   * existing one.
   */
  public static final int MAX_COMMENT_LENGTH = 4000;

  // Constructor configuration
  protected final HeaderSerializationService headerService;
  protected final UserIdentity userID;
  protected final RoutingAction rouAction;
  protected final QueueID targetQID;
  protected final String userActionInfo;
  protected final String userComment;
  protected final boolean updateLCU;

  // Returned results
  protected String resultComIbmDni;

  public RoutingActionVisitor(HeaderSerializationService hdrsvc, UserIdentity uid, boolean lcu, 
    RoutingAction action, QueueID target, String comment)
  {
    if (hdrsvc == null) throw new NullPointerException("HeaderSerializationService");
    if (uid == null) throw new NullPointerException("UserIdentity");
    if (action == null) throw new NullPointerException("RoutingAction");
    if (action.isTargetted())
    {
      if (target == null) throw new NullPointerException(action + ": target QueueID");
    }
    else if (target != null)
    {
      throw new IllegalArgumentException(action + ": target QueueID " + target.toStringID());
    }

    // An empty comment is treated as no comment, so the existing header comment is left untouched.
    if (comment != null && comment.length() < 1) comment = null;

    headerService = hdrsvc;
    userID = uid;
    rouAction = action;
    // Always null here; it is passed through to RoutingActionHelper.getSpec.
    userActionInfo = null;
    targetQID = target;
    userComment = comment;
    this.updateLCU = lcu;
  }

  protected void resetResults()
  {
    resultComIbmDni = null;
  }

  /**
   * Parses the header string and delegates with printed set to false.
   */
  public final boolean visitMessage(MessageMO mmo, String cidstr)
      throws LocException
  {
    if (mmo == null) throw new NullPointerException("MessageMO");
    if (cidstr == null) throw new NullPointerException("String cidstr");

    String MTH = "visitMessage(MessageMO,String)";
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.logp(Level.FINER, CLS, MTH, cidstr);

    return visitMessage(mmo, headerService.readHeader(cidstr), false);
  }

  /**
   * Returns true whenever no exception is thrown; the formatted header is then available from
   * getComIbmDni.
   */
  public boolean visitMessage(MessageMO mmo, ComIbmDniHeader comibmdni, boolean printed)
      throws LocException
  {
    if (mmo == null) throw new NullPointerException("MessageMO");
    if (comibmdni == null) throw new NullPointerException("ComIbmDniHeader");

    resetResults();

    String MTH = "visitMessage(MessageMO,ComIbmDniHeader)";
    if (LOGGER.isLoggable(Level.FINER))
    {
      LOGGER.entering(CLS, MTH, new Object[] {mmo});
    }

    ERCurrentActionSpec cas = RoutingActionHelper.getSpec(userID, 
      mmo.getQueueID(), rouAction, targetQID, userActionInfo, false, printed);

    if (LOGGER.isLoggable(Level.FINE))
    {
      LOGGER.logp(Level.FINE, CLS, MTH, mmo.getID().getNumeral() + ": " + cas);
    }

    ERHeaderSetter ersetter = (ERHeaderSetter) comibmdni.getSetter(ERHeaderSetter.class);

    ersetter.setERCurrentAction(cas);

    // Example: user comment "A" and existing comment "B" give "A\r\n---\r\nB". Truncation keeps
    // the first 4000 characters, so the tail of the older comment is dropped. A user comment used
    // alone is never truncated.
    if (userComment != null)
    {
      String comment = null;
      ERSection ersection = comibmdni.getEntryRepairSection();
      if (ersection != null) comment = ersection.getComment();

      if (comment == null || comment.length() < 1)
      {
        comment = userComment;
      }
      else
      {
        comment = userComment + "\r\n---\r\n" + comment;
        if (comment.length() > MAX_COMMENT_LENGTH)
        {
          comment = comment.substring(0, MAX_COMMENT_LENGTH);
        }
      }
      ersetter.setComment(comment);
    }

    // Formatting happens after the current action and the comment are set, so both appear in the
    // result.
    resultComIbmDni = comibmdni.format();

    if (LOGGER.isLoggable(Level.FINER))
    {
      LOGGER.exiting(CLS, MTH, resultComIbmDni);
    }

    return true;
  }

  /**
   * Comes from the action itself and not from the visit, so it is available before any visit.
   */
  public final RoutingStatus getRoutingStatus()
  {
    return rouAction.getRoutingStatus();
  }

  public final String getComIbmDni()
  {
    return resultComIbmDni;
  }

  public final boolean getUpdateLCU()
  {
    return this.updateLCU;
  }
}
