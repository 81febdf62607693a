package com.ibm.dnq.web.mer;

import com.ibm.dnp.use.Product;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.security.Action;

import java.util.EnumSet;

/**
 * Static helpers that work out which message list actions a queue offers, narrow them for batch
 * use, and map them to security actions.
 */
public final class MsgListActionHelper {

  private static final EnumSet<MsgListAction> NON_LOCKING_ACTIONS;
  private static final EnumSet<MsgListAction> NON_BATCH_ACTIONS;
  private static final EnumSet<MsgListAction> NON_AMIQ_BATCH_ACTIONS;

  static {
    EnumSet<MsgListAction> nla = EnumSet.noneOf(MsgListAction.class);
    nla.add(MsgListAction.VIEW);
    nla.add(MsgListAction.UNLOCK);
    nla.add(MsgListAction.BREAK_LOCK);
    nla.add(MsgListAction.PRINT);
    NON_LOCKING_ACTIONS = nla;

    EnumSet<MsgListAction> nba = EnumSet.noneOf(MsgListAction.class);
    nba.add(MsgListAction.VIEW);
    nba.add(MsgListAction.OPEN);
    nba.add(MsgListAction.CHANGE_LADDR);
    nba.add(MsgListAction.BREAK_LOCK);
    nba.add(MsgListAction.PRINT);
    NON_BATCH_ACTIONS = nba;

    // The copy is taken from the set assigned just above, so NON_BATCH_ACTIONS must be built
    // first. The AmiQueues batch set is the plain batch set plus REDIRECT.
    EnumSet<MsgListAction> naba = EnumSet.copyOf(MsgListActionHelper.NON_BATCH_ACTIONS);
    naba.add(MsgListAction.REDIRECT);
    naba.add(MsgListAction.BREAK_LOCK);
    NON_AMIQ_BATCH_ACTIONS = naba;
  }

  private MsgListActionHelper() {}

  /**
   * Returns the <em>individual</em> message actions available for the given queue.<br>
   * <br>
   * <strong>IMPORTANT:</strong> Permissions on the currently logged on user have <em>not</em> been taken into
   * consideration!
   * <br><br>
   * @param qid 
   * @return {@link EnumSet of MsgListAction}
   */
  public static EnumSet<MsgListAction> getSingleActions(final QueueID qid) {
    if (qid == null)
      throw new NullPointerException("QueueID");   //NON-NLS-1
    // always available
    EnumSet<MsgListAction> result = EnumSet.of(MsgListAction.VIEW, MsgListAction.DELETE, MsgListAction.BREAK_LOCK);
    if (!qid.getPurpose().equals(QueuePurpose.RETYPE))
      result.add(MsgListAction.PRINT);  //Add Print Action
    // individual queues
    switch (qid.getType()) {
    case MAIN:
      result.add(MsgListAction.OPEN);
      result.add(MsgListAction.COPY);
      result.add(MsgListAction.REDIRECT);
      break;
    case BACKOUT:
      result.add(MsgListAction.RETRY_ROUTING);
      break;
    case REDIRECT:
      result.add(MsgListAction.MOVE);
      result.add(MsgListAction.COPY);
      result.add(MsgListAction.UNDO_REDIRECT);
      break;
    case DRAFT:
      result.add(MsgListAction.OPEN);
      break;
    case TEMPLATE:
      result.add(MsgListAction.OPEN);
      break;
    }
    // editing restrictions
    switch (qid.getPurpose()) {
    case EDIT:
      if (QueueType.DRAFT.equals(qid.getType())) {
        result.add(MsgListAction.COPY);
        result.add(MsgListAction.REDIRECT);
      }
      if (result.contains(MsgListAction.OPEN))
        result.add(MsgListAction.CHANGE_LADDR);
      break;
    } // switch
    // no redirect for the FTM product
    if (Product.WHICH == Product.FTM)
      result.remove(MsgListAction.REDIRECT);
    return result;
  }

  /**
   * Returns the <em>same</em> message actions available for the given queue as
   * {@link #getSingleActions(QueueID)}, but for a possible batch operation.<br>
   * <br><br>
   * @param qid 
   * @return {@link EnumSet of MsgListAction}
   */
  public static EnumSet<MsgListAction> getBatchActions(final QueueID qid) {
    // For the MAIN/EDIT example this leaves DELETE, COPY and REDIRECT.
    EnumSet<MsgListAction> result = getSingleActions(qid);
    result.removeAll(NON_BATCH_ACTIONS);
    return result;
  }

  /**
   * Returns the <em>same</em> message actions available for the given queue as
   * {@link #getSingleActions(QueueID)}, but for a possible batch operation that
   * will be <em>transferred</em> to AmiQueues.<br>
   * <br><br>
   * @param qid 
   * @return {@link EnumSet of MsgListAction}
   */
  public static EnumSet<MsgListAction> getAmiqBatchActions(final QueueID qid) {
    // For the MAIN/EDIT example this leaves DELETE and COPY, because REDIRECT is also dropped.
    EnumSet<MsgListAction> result = getSingleActions(qid);
    result.removeAll(NON_AMIQ_BATCH_ACTIONS);
    return result;
  }

  /**
   * Removes any actions that lock the message from the given set, i.e. only MsgListAction.VIEW,
   * MsgListAction.UNLOCK, MsgListAction.BREAK_LOCK and MsgListAction.PRINT are kept.<br>
   * <br>
   * The given {@link EnumSet} is modified in place and may end up being empty.<br>
   * <br>
   * It is recommended to call {@link #filterMsgListActions(EnumSet, EnumSet)} afterwards with the
   * same EnumSet and those Actions derived from the Security permissions ...<br>
   * <br><br>
   * @param mas {@link EnumSet of MsgListAction}
   */
  public static final void dropLockingActions(final EnumSet<MsgListAction> mas) {
    mas.retainAll(NON_LOCKING_ACTIONS);
  }

  /**
   * The buttons of a message list: create message on a CREATE main or draft queue, create
   * template on a CREATE template queue, none for other queues.
   */
  public static EnumSet<MsgListButton> getButtonActions(final QueueID qid) {
    if (qid == null)  throw new NullPointerException("QueueID");
    final EnumSet<MsgListButton> result = EnumSet.noneOf(MsgListButton.class);
    if (qid.getPurpose() == QueuePurpose.CREATE) {
      switch (qid.getType()) {
      case MAIN:
      case DRAFT:
        result.add(MsgListButton.CREATE_MESSAGE);
        break;
      case TEMPLATE:
        result.add(MsgListButton.CREATE_TEMPLATE);
        break;
      default: break;
      }
    }
    return result;
  }

// --- Service Layer ---

  public static final Action getSecurityAction(final MsgListAction mact) {
    if (mact == null)
      throw new NullPointerException("MsgListAction");   //NON-NLS-1
    Action secact = null;
    switch (mact) {
    case VIEW       : secact = Action.VIEW;         break;
    case PRINT      : secact = Action.VIEW;         break;
    case OPEN       : secact = Action.EDIT;         break;
    case CHANGE_LADDR: secact = Action.CHANGE_LADDR; break;
    case MOVE       : secact = Action.MOVE;         break;
    case COPY       : secact = Action.COPY;         break;
    case DELETE     : secact = Action.DELETE;       break;
    case REDIRECT     : secact = Action.EDIT;         break;
    case UNDO_REDIRECT: secact = Action.USE;           break;
    case RETRY_ROUTING     : secact = Action.USE;           break;
    case UNLOCK       : secact = Action.VIEW;         break;
    case BREAK_LOCK    : secact = Action.UNLOCK;       break;
    } // switch
    // Any constant not listed in the switch ends here, so a new MsgListAction needs a case added.
    if (secact == null)
      throw new IllegalArgumentException("MsgListAction." + mact);
    return secact;
  } // getSecurityAction

  /**
   * Maps a set of <em>MsgListActions</em> to the corresponding <em>SecurityActions</em>, and returns
   * the latter in an {@link EnumSet}.<br>
   * <br>
   * <strong>CAUTION:</strong> Some of the returned Actions do not directly translate
   * to security:<br>
   * <ul>
   * <li>MsgListAction.CHANGE_LADDR translates to Action.CHANGE_LADDR.</li>
   * <li>MsgListAction.UNLOCK translates to Action.VIEW.</li>
   * <li>MsgListAction.PRINT translates to Action.VIEW.</li>
   * <li>MsgListAction.BREAK_LOCK translates to Action.UNLOCK.</li>
   * </ul>
   * <br>
   * Further care should be taken when performing batch operations. Do not blindly apply actions
   * allowed for a queue but rather use {@link MsgListActionHelper#filterMsgListActions(EnumSet, EnumSet)
   * MsgListActionHelper.filterMsgListActions(EnumSet<MsgListAction>, EnumSet<Action>)}.<br>
   * <br><br>
   * @param mactset {@link EnumSet of MsgListAction}
   * @return {@link EnumSet of Action}
   */
  public static EnumSet<Action> getSecurityActions(final EnumSet<MsgListAction> mactset) {
    if (mactset == null)
      throw new NullPointerException("EnumSet of MsgListAction");   //NON-NLS-1
    // loop and convert
    EnumSet<Action> secactset = EnumSet.noneOf(Action.class);
    // Because mappings collapse, the result can be smaller than the input. An empty input gives an
    // empty result.
    for (MsgListAction act : mactset)
      secactset.add(getSecurityAction(act));
    return secactset;
  } // getSecurityActions

  /**
   * Filters a set of <em>MsgListActions</em> in place based on a set of corresponding
   * <em>Security Actions</em>, removing any <em>MsgListActions</em> whose security action is not
   * contained. If the set of security actions is null, all <em>MsgListActions</em> are removed.<br>
   * <br><br>
   * @param mactset {@link EnumSet of MsgListAction}
   * @param sactset {@link EnumSet of Action}
   */
  public static final void filterMsgListActions(final EnumSet<MsgListAction> mactset,
    final EnumSet<Action> sactset)
  {
    if (mactset == null)
      throw new NullPointerException("EnumSet of MsgListAction");   //NON-NLS-1
    // A null permission set means nothing is allowed, which is different from an empty set only in
    // skipping the loop.
    if (sactset == null) {
      // filter all
      mactset.clear();
      return;
    } // if
    // filter selected
    for (MsgListAction mlact : mactset) {
      Action sact = getSecurityAction(mlact);
      if (sact != null)
        if (! sactset.contains(sact))
          mactset.remove(mlact);
    } // for
  } // filterMsgListActions

} // EOF
