/*
 * Builds the routing header's current-action spec for a routing action on a queue, and separately
 * resolves a message definition set from a header's message-standard info. getSpec checks its
 * arguments, records the user, any user-action info and the type and name of the target queue, or
 * of the current queue when there is no target. It then dispatches on that queue type: template
 * queues go to updateSpecTemplate, all others to updateSpecCustom or updateSpecMessage, which set
 * the function and user action. The private helpers rely on getSpec's checks having run first.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dni.msgstds.ibmapi.MessageDefSetSO;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.HMsgStandardInfo;
import com.ibm.dnq.comibmdniheader.dnqer.ERCurrentActionSpec;
import com.ibm.dnq.comibmdniheader.dnqer.ERFunction;
import com.ibm.dnq.comibmdniheader.dnqer.ERQueueType;
import com.ibm.dnq.comibmdniheader.dnqer.ERUserAction;
import com.ibm.dnq.security.UserIdentity;

import java.util.logging.Logger;

public final class RoutingActionHelper {

  private static final String CLS = RoutingActionInitiator.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  private RoutingActionHelper() {}

  public static final ERCurrentActionSpec getSpec(final UserIdentity uid, final QueueID qid,
    final RoutingAction action, final QueueID target, final String uactinfo, final boolean create,
    final boolean printed)

    throws LocException
  {
    if (uid == null)
      throw new NullPointerException("UserIdentity");   //NON-NLS-1
    if (qid == null)
      throw new NullPointerException("QueueID");        //NON-NLS-1
    if (action == null)
      throw new NullPointerException("RoutingAction");  //NON-NLS-1
    // can't currently handle any new (non-builtin, non-custom) routing actions
    if (! action.isCustomAction() && ! (action instanceof BuiltinRoutingAction))
      throw new IllegalArgumentException("RoutingAction.class=" + action.getClass().getName());   //NON-NLS-1
    // A targetted action with a null target throws NullPointerException, and an untargetted action
    // given a target throws IllegalArgumentException, so the spec always describes exactly one
    // queue.
    if (action.isTargetted()) {
      if (target == null)
        throw new NullPointerException(action + ": target QueueID");   //NON-NLS-1
    }
    else {
      if (target != null)
        throw new IllegalArgumentException(action + ": target QueueID " + target.toStringID());    //NON-NLS-1
    } // if
    // go
    final ERCurrentActionSpec cas = new ERCurrentActionSpec(uid.getNameForHistory(), printed);
    if (uactinfo != null)
      cas.setUserActionInformation(uactinfo);
    // CurrentActionSpec.queueType
    final QueueID casqid = target != null ? target : qid;     // target queue if given, else current queue
    // A queue type with no ER counterpart maps to null and aborts with IllegalStateException.
    final ERQueueType eqt = ERQueueType.forQueueType(casqid.getType());
    if (eqt == null)
      throw new IllegalStateException("ERQueueType(" + casqid.getType() + ") == null");   //NON-NLS-1
    cas.setQueueType(eqt);
    cas.setQueueName(casqid.getName());
    switch (eqt) {
    // The template branch casts to BuiltinRoutingAction and handles only DELETE and SAVE_TEMPLATE;
    // the create flag is used only on this path.
    case TEMPLATE: updateSpecTemplate(cas, (BuiltinRoutingAction) action, create); break;
    default:
      if (action.isCustomAction())
        updateSpecCustom(cas, qid, action);
      else
        updateSpecMessage(cas, qid, (BuiltinRoutingAction) action);
    } // switch
    // done
    return cas;
  } // getSpec

  private static void updateSpecMessage(final ERCurrentActionSpec cas, final QueueID qid,
    final BuiltinRoutingAction action)
  {
    // CurrentActionSpec.function
    ERFunction func = null;
    // List-style actions always use the LIST function; submit, accept, reject and save-draft take
    // the function from the purpose of the current queue, not the target; CHANGE_LADDR uses ADMIN.
    // Any other constant, such as SAVE_TEMPLATE, reaches the default and throws
    // IllegalArgumentException.
    switch (action) {
    case MOVE:
    case COPY:
    case DELETE:
    case REDIRECT:
    case UNDO_REDIRECT:
    case RETRY_ROUTING:
      func = ERFunction.LIST;
      break;
    case SUBMIT:
    case ACCEPT:
    case REJECT:
    case SAVE_DRAFT:
      func = ERFunction.forQueuePurpose(qid.getPurpose());
      if (func == null)
        throw new IllegalStateException("ERFunction(" + qid.getPurpose() + ") == null");    //NON-NLS-1
      break;
    case CHANGE_LADDR:
      func = ERFunction.ADMIN;
      break;
    default:
      throw new IllegalArgumentException("RoutingAction=" + action + " (func)");   //NON-NLS-1
    } // switch
    cas.setFunction(func);
    // CurrentActionSpec.userAction
    ERUserAction uact = null;
    switch (action) {
    case MOVE         : uact = ERUserAction.MOVE;           break;
    case COPY         : uact = ERUserAction.COPY;           break;
    case DELETE       : uact = ERUserAction.DELETE;         break;
    case REDIRECT     : uact = ERUserAction.REDIRECT;       break;
    case UNDO_REDIRECT     : uact = ERUserAction.UNDO_REDIRECT;  break;
    case RETRY_ROUTING    : uact = ERUserAction.RETRY_ROUTING;     break;
    case SUBMIT       : uact = ERUserAction.SUBMIT;         break;
    case ACCEPT       : uact = ERUserAction.ACCEPT;         break;
    case REJECT       : uact = ERUserAction.REJECT;         break;
    // SAVE_DRAFT is recorded as the generic SAVE user action, the same value updateSpecTemplate
    // uses for SAVE_TEMPLATE.
    case SAVE_DRAFT   : uact = ERUserAction.SAVE;           break;
    case CHANGE_LADDR: uact = ERUserAction.CHANGE_LADDR; break;
    default:
      throw new IllegalArgumentException("RoutingAction=" + action + " (uact)");   //NON-NLS-1
    } // switch
    cas.setUserAction(uact);
  } // updateSpecMessage

  private static void updateSpecCustom(final ERCurrentActionSpec cas, final QueueID qid,
    final RoutingAction action)
  {
    if (! action.isCustomAction())
      throw new IllegalArgumentException("RoutingAction=" + action);   //NON-NLS-1
    // CurrentActionSpec.function
    final ERFunction func = ERFunction.forQueuePurpose(qid.getPurpose());
    if (func == null)
      throw new IllegalStateException("ERFunction(" + qid.getPurpose() + ") == null");    //NON-NLS-1
    cas.setFunction(func);
    // Custom actions set no ERUserAction; they are identified only by the prefixed name, e.g. a
    // custom name approve becomes custom:approve.
    cas.setUserDefinedAction("custom:" + action.getCustomName());   //NON-NLS-1
  } // updateSpecCustom

  private static void updateSpecTemplate(final ERCurrentActionSpec cas,
    final BuiltinRoutingAction action, final boolean create)
  {
    // CurrentActionSpec.function and userAction
    ERFunction func = null;
    ERUserAction uact = null;
    switch (action) {
    case DELETE:
      func = ERFunction.LIST;
      uact = ERUserAction.DELETE;
      break;
    case SAVE_TEMPLATE:
      // Both cases record SAVE; create chooses CREATE for a new template, otherwise EDIT.
      func = create ? ERFunction.CREATE : ERFunction.EDIT;
      uact = ERUserAction.SAVE;
      break;
    default:
      throw new IllegalArgumentException("RoutingAction=" + action);   //NON-NLS-1
    } // switch
    cas.setFunction(func);
    cas.setUserAction(uact);
  } // updateSpecTemplate

// --- Service Layer ---

  /**
   * Determines the message definition set from the HMsgStandardInfo of the given header.<br>
   * <br>
   * @param comibmdni
   * @param msgstdsService
   * @return {@link MessageDefSetSO}
   * @throws LocException If no <em>HMsgStandardInfo</em> info is found, or the info found contains invalid domain and/or message
   * standard IDs.<br>
   */
  public static MessageDefSetSO determineMsgDefSet(final ComIbmDniHeader comibmdni, final CommonMessageDomainService msgstdsService)
    throws LocException
  {
    if (comibmdni == null)
      throw new NullPointerException("ComIbmDniHeader");  //NON-NLS-1
    final HMsgStandardInfo msi = comibmdni.getMsgStandardInfo();
    if (msi == null) {
      final LocException lx = new LocException(MerWebMessages.MISSING_MSGSTDS_INFO_0);
      throw lx;
    } // if
    final String mdname = msi.getDomain();
    final String dsname = msi.getDefinitionSet();
    // The set is looked up by its definition-set name alone, and then its domain name must equal
    // the header's domain; a missing set or a mismatch throws INVALID_MSGSTDS_INFO_2 carrying both
    // names.
    final MessageDefSetSO result = msgstdsService.getMessageDefSetSO(dsname);
    if (result == null || !result.getMessageDomain().getName().equals(mdname)) {
      final LocException lx = new LocException(MerWebMessages.INVALID_MSGSTDS_INFO_2, new Object[] {mdname, dsname});
      throw lx;
    } // if
    return result;
  } // determineMsgDefSet


} // EOF
