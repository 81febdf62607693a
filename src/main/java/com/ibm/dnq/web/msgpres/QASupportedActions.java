package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.mpres.OperationMode;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.TopologyService;
import com.ibm.dnq.util.MerUtil;
import com.ibm.dnq.web.mer.CustomActionHelper;
import com.ibm.dnq.web.mer.MessageAction;
import com.ibm.dnq.web.mer.MsgPresAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Determines the operation mode and the supported user actions for a
 * Message Preparation action on a queue.
 *
 **/
public class QASupportedActions
{

  /** The topology service providing the queue configuration. */
  protected final TopologyService topology_service;

  /** Helper to implement a UserActionInfo instance internally. */
  protected static final class UAIImpl implements UserActionInfo
    {
      /** Just keeps the constructor private. */
      private UAIImpl () {}

      /** The operation mode that the action request results in. */
      private OperationMode op_mode;

      /** A list of the business actions. */
      private List<MessageAction> message_actions;

      /** A list of the actions supported for document-printing. */
      private List<MessageAction> print_actions;

      /** Returns the operation mode initially involved. */
      public final OperationMode getOpMode ()
          {
            return this.op_mode;
          }

      /** Returns the initially supported business actions. */
      public final List<MessageAction> getMessageActions ()
          {
            return this.message_actions;
          }

      /** Returns the initial set of enabled print actions. */
      public final List<MessageAction> getBrowserPrintActions ()
          {
            return this.print_actions;
          }
    }

  /** Creates a service for the specified configuration services. */
  public QASupportedActions (final TopologyService toposvc)
      {
        super ();
        // The service is rejected here if null, so getUserActionInfo can use it without further
        // checks.
        if (toposvc == null)
            throw new NullPointerException ("TopologyService");
        this.topology_service = toposvc;
      }

  /** Determines the operation mode and the supported actions for an action type on a queue. */
  public UserActionInfo getUserActionInfo (final QAAction.ActionType acty,
                                           final QueueMO qmo) throws LocException
      {
        if (acty == null)
            throw new NullPointerException ("QAAction.ActionType");
        if (qmo == null)
            throw new NullPointerException ("QueueMO");

        // Throws LocException for any action and queue combination the fill methods reject, before
        // the topology is consulted.
        final UAIImpl uai = determineUserActionInfo (acty, qmo.getID ());

        // customization of actions is taken from the configuration of the main queue
        final QueueID mqid = ModelBuilder.ID.getQueueIDMain (qmo.getID ());
        // If the main queue is not found (null), both customization and printing are skipped and
        // the defaults from the fill methods are returned.
        final Queue mque = this.topology_service.getQueue (qmo.getOrgUnitMO (), mqid);

        if (uai.getOpMode ().isBusinessActions () && MerUtil.isMainOrDraft (qmo) && mque != null)
          {
            // drop the draft action if the queue does not allow drafts
            if (uai.getMessageActions ().contains (MsgPresAction.SAVE_DRAFT)
                && ! mque.isDraftAllowed ())
              {
                // action list may not be modifiable
                final List<MessageAction> mal = new ArrayList<MessageAction> (uai.getMessageActions ());
                // The lists from the fill methods come from Arrays.asList and are fixed-size, so
                // the removal works on a copy.
                mal.remove (MsgPresAction.SAVE_DRAFT);
                uai.message_actions = mal;
              }
            // The draft removal above runs first, so SAVE_DRAFT is re-appended below only when the
            // queue allows drafts.
            if (mque.getActionList () != null)
              {
                // evaluate the custom action list of the queue
                final List<MessageAction> mal = CustomActionHelper.evaluateActionList (this.topology_service, mque,
                                                                                       CustomActionHelper.Context.MSG_PRES, uai.getMessageActions ());
                // The custom list is framed with VALIDATE first when it was offered, SAVE_DRAFT
                // next to last, and QUIT always last. Example: defaults VALIDATE, SUBMIT,
                // SAVE_DRAFT, QUIT with a custom result of [X] give VALIDATE, X, SAVE_DRAFT, QUIT.
                if (uai.getMessageActions ().contains (MsgPresAction.VALIDATE))
                    mal.add (0, MsgPresAction.VALIDATE);
                if (uai.getMessageActions ().contains (MsgPresAction.SAVE_DRAFT))
                    mal.add (MsgPresAction.SAVE_DRAFT);
                mal.add (MsgPresAction.QUIT);
                uai.message_actions = mal;
              }
          }

        // browser printing is enabled if the main queue has a browser print action list
        if ( (mque != null)
             && (mque.getBrowserPrintActionList () != null)
             && (! uai.getOpMode ().isMessageOnRetype ())
           )
          {
            if (mque.getBrowserPrintActionList ().contains ("dnq.print")
                && (acty != QAAction.ActionType.CHANGE_LADDR) )            // change LAddr does not allow printing
              {
                // action list may not be modifiable
                final List<MessageAction> mal = new ArrayList<MessageAction> (uai.getMessageActions ());
                // PRINT is inserted before the last entry, which is QUIT in every list built here,
                // so QUIT stays last. Example: VALIDATE, SUBMIT, QUIT becomes VALIDATE, SUBMIT,
                // PRINT, QUIT.
                mal.add (mal.size () - 1, MsgPresAction.PRINT);
                uai.message_actions = mal;
              }

            // Computed after PRINT is added, so the print actions are taken from the final
            // business list. Without a main queue, without a print list, or in retype mode,
            // print_actions stays null.
            uai.print_actions = Collections.unmodifiableList (CustomActionHelper.getEnabledPrintActions (uai.getMessageActions (), mque));
          }
        // Wrapped last so callers cannot alter the list, whichever branch built it.
        uai.message_actions = Collections.unmodifiableList (uai.message_actions);
        return (uai);
      }

  /** Determines information for a particular message. Throws an exception if invalid values
    * are passed in. */
  protected static UAIImpl determineUserActionInfo (final QAAction.ActionType actype,
                                                    final QueueID qid) throws LocException
    {
      // NEXT_STEP and ACK_REPLACE fall to the default case and always end in invalidAction. CREATE
      // and INSTANTIATE share the same rules.
      final UAIImpl result = new UAIImpl ();

      // see if action is supported and which operation to initiate
      switch (actype)
        {
          case VIEW:
            fillForView (result, actype, qid);
            break;
          case OPEN:
            fillForOpen (result, actype, qid);
            break;
          case CHANGE_LADDR:
            fillForChangeLAddr (result, actype, qid);
            break;
          case CREATE:
          case INSTANTIATE:
            fillForCreate (result, actype, qid);
            break;
          default:
            throw invalidAction (actype, qid);
        }
      return (result);
    }

  protected static final void fillForView (final UAIImpl uai, final QAAction.ActionType act, final QueueID qid) throws LocException
    {
      // Retype queues get their own view mode. Any other purpose, including null, gives plain
      // VIEW.
      if (QueuePurpose.RETYPE.equals (qid.getPurpose ()))
        {
          uai.op_mode = OperationMode.VIEW_RETYPE;
        }
      else
        {
          uai.op_mode = OperationMode.VIEW;
        }
      // Viewing only offers the option to quit.
      uai.message_actions = Arrays.asList (new MessageAction [] { MsgPresAction.QUIT });
    }

  protected static final void fillForOpen (final UAIImpl uai, final QAAction.ActionType act, final QueueID qid) throws LocException
    {
      // Template queues pass this check even though they are neither main nor draft.
      if (! MerUtil.isMainOrDraft (qid)
          && (qid.getType () != QueueType.TEMPLATE) )
          // only main, draft and template queues can be opened
          throw invalidAction (act, qid);

      List<MessageAction> mal = null;
      // This is only a default, because every case below overrides it or throws.
      uai.op_mode = OperationMode.VIEW;
      // Switching on a null purpose throws NullPointerException rather than LocException.
      switch (qid.getPurpose ())
        {
          case CREATE:
            // Opening a message in a template create queue edits the template itself, hence
            // SAVE_TEMPLATE instead of SUBMIT and SAVE_DRAFT.
            if (qid.getType () != QueueType.TEMPLATE)
              {
                uai.op_mode = OperationMode.CREATE;
                mal = Arrays.asList (new MessageAction [] { MsgPresAction.VALIDATE,
                                                            MsgPresAction.SUBMIT,
                                                            MsgPresAction.SAVE_DRAFT,
                                                            MsgPresAction.QUIT });
              }
            else
              {
                uai.op_mode = OperationMode.EDIT;
                mal = Arrays.asList (new MessageAction [] { MsgPresAction.VALIDATE,
                                                            MsgPresAction.SAVE_TEMPLATE,
                                                            MsgPresAction.QUIT });
              }
            break;
          case EDIT:
            uai.op_mode = OperationMode.EDIT;
            mal = Arrays.asList (new MessageAction [] { MsgPresAction.VALIDATE,
                                                        MsgPresAction.SUBMIT,
                                                        MsgPresAction.SAVE_DRAFT,
                                                        MsgPresAction.QUIT });
            break;
          case DISPLAY:
            uai.op_mode = OperationMode.DISPLAY;
            mal = Arrays.asList (new MessageAction [] { MsgPresAction.SUBMIT, MsgPresAction.QUIT });
            break;
          case AUTHORIZE:
          case DOUBLEAUTH:
            uai.op_mode = OperationMode.AUTHORIZE;
            // double authorization uses the same actions as authorization
            mal = Arrays.asList (new MessageAction [] { MsgPresAction.ACCEPT, MsgPresAction.REJECT, MsgPresAction.QUIT });
            break;
          case RETYPE:
            uai.op_mode = OperationMode.RETYPE;
            mal = Arrays.asList (new MessageAction [] { MsgPresAction.ACCEPT, MsgPresAction.REJECT, MsgPresAction.QUIT });
            break;
          case APPLICATION:
            uai.op_mode = OperationMode.DISPLAY;
            mal = Arrays.asList (new MessageAction [] { MsgPresAction.QUIT });
            break;
          default:
            throw invalidAction (act, qid);
        }
      // all actions initially have the quit-option to stop the operation
      uai.message_actions = mal;
    }

  protected static final void fillForChangeLAddr (final UAIImpl uai, final QAAction.ActionType act, final QueueID qid) throws LocException
    {
      List<MessageAction> mal = null;
      uai.op_mode = OperationMode.CHANGE_LADDR;
      switch (qid.getPurpose ())
        {
          case EDIT:
            // Only EDIT-purpose main or draft queues allow changing the local address. Everything
            // else leaves mal null and is rejected below.
            if (MerUtil.isMainOrDraft (qid))
              {
                mal = Arrays.asList (new MessageAction [] { MsgPresAction.CHANGE_LADDR, MsgPresAction.QUIT });
              }
            break;
          default:
            break;
        }
      if (mal == null)
          throw invalidAction (act, qid);
      // all actions initially have the quit-option to stop the operation
      uai.message_actions = mal;
    }

  protected static final void fillForCreate (final UAIImpl uai, final QAAction.ActionType act, final QueueID qid) throws LocException
    {
      /* New messages are only created in main and template queues
        with the create purpose. */
      if ( (qid.getPurpose () != QueuePurpose.CREATE)
           || ( (qid.getType () != QueueType.MAIN)
                && (qid.getType () != QueueType.TEMPLATE)
              )
         )
          throw invalidAction (act, qid);
      // CREATE and INSTANTIATE both end in CREATE mode, and only the queue type decides between
      // the submit and the template action sets.
      uai.op_mode = OperationMode.CREATE;
      List<MessageAction> mal = null;
      if (qid.getType () != QueueType.TEMPLATE)
        {
          mal = Arrays.asList (new MessageAction [] { MsgPresAction.VALIDATE,
                                                      MsgPresAction.SUBMIT,
                                                      MsgPresAction.SAVE_DRAFT,
                                                      MsgPresAction.QUIT });
        }
      else
        {
          mal = Arrays.asList (new MessageAction [] { MsgPresAction.VALIDATE,
                                                      MsgPresAction.SAVE_TEMPLATE,
                                                      MsgPresAction.QUIT });
        }
      // all actions initially have the quit-option to stop the operation
      uai.message_actions = mal;
    }

  /** Creates the Exception for invalid actions. */
  private final static LocException invalidAction (final QAAction.ActionType act, final QueueID qid)
    {
      // The exception is returned rather than thrown so callers write "throw invalidAction (...)",
      // which lets the compiler see that the branch ends. It is logged once here when created. The
      // arguments are the action name, or "null", and the queue's string ID.
      final LocException lrx = new LocException (MsgPresMessages.QA_INVALID_ACTION_FOR_QUEUE_2,
        new Object [] { String.valueOf (act), qid.toStringID () });
      LogUtil.log (LOGGER, CLS, "invalidAction", lrx);
      return (lrx);
    }

  private static final String CLS = QASupportedActions.class.getName ();
  private static final Logger LOGGER = Logger.getLogger (CLS);
}
