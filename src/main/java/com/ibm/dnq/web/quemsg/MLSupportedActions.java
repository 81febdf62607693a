package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.nlsutil.LocRuntimeException;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueType;

import java.io.Serializable;
import java.util.EnumSet;

/**
 * Supported actions for the queue based on the queue type and purpose.
 */
public final class
MLSupportedActions
  {

    // types and constants
    // --------------------------------------------------------------------------

    private static final EnumSet<MAction> DEFAULT_ACTIONS;
    private static final EnumSet<MAction> BATCH_ACTIONS;

    static
     {
      EnumSet<MAction> defaults = EnumSet.noneOf(MAction.class);
      defaults.add(MAction.VIEW);
      defaults.add(MAction.DELETE);
      defaults.add(MAction.UNLOCK);
      DEFAULT_ACTIONS = defaults;

      // Batch actions are every action except VIEW and OPEN.
      EnumSet<MAction> batch = EnumSet.allOf(MAction.class);
      batch.remove(MAction.VIEW);
      batch.remove(MAction.OPEN); // not allowed in the batch mode
      BATCH_ACTIONS = batch;
     }

    /** Message, batch and button actions supported for a queue. */
    public static final class
    MessageActionInfo
    implements Serializable
     {
      private EnumSet<MAction> message_actions;
      private EnumSet<MAction> batch_actions;
      private EnumSet<MLButton>  button_actions;

      private MessageActionInfo()
       { super(); }

      public final EnumSet<MAction> getMessageActions()
       { return this.message_actions; }

      public final EnumSet<MAction> getBatchActions()
       { return this.batch_actions; }

      public final EnumSet<MLButton> getButtonActions()
       { return this.button_actions; }

     }

    private
    MLSupportedActions()
    {
      super();
    }

    /**
     * Determines the supported actions for the queue with the given ID.
     */
    public static MessageActionInfo determineMActionInfo( QueueID qid )
     throws LocRuntimeException
     {
      // Fails fast with an NPE on a null ID.
      qid.getClass(); // NPE
      // Copied so the shared DEFAULT_ACTIONS set is never changed. Every queue starts with VIEW,
      // DELETE and UNLOCK.
      EnumSet<MAction> msgActions = EnumSet.copyOf(DEFAULT_ACTIONS);
      EnumSet<MLButton> buttons = EnumSet.noneOf(MLButton.class);

      // queue type drives logic
      switch ( qid.getType() )
       {

        // Queue types without a case keep only the defaults and get no buttons.
        case MAIN:
          msgActions.add(MAction.OPEN);
          msgActions.add(MAction.COPY);
          msgActions.add(MAction.REDIRECT);
          break;

        case BACKOUT:
          msgActions.add(MAction.RETRY_ROUTING);
          break;

        case REDIRECT:
          msgActions.add(MAction.MOVE);
          msgActions.add(MAction.COPY);
          msgActions.add(MAction.UNDO_REDIRECT);
          break;

        case DRAFT:
          msgActions.add(MAction.OPEN);
          break;

        case TEMPLATE:
          msgActions.add(MAction.OPEN);
          // template specific buttons
          buttons.add(MLButton.CREATE_TEMPLATE);
          break;

       } // switch type

      // adjust the actions according to the queue purpose
      switch ( qid.getPurpose() )
       {
        // Runs after the type switch, so it removes the OPEN added there. For example, a TEMPLATE
        // queue with APPLICATION purpose ends with VIEW, DELETE, UNLOCK and the CREATE_TEMPLATE button.
        case APPLICATION:
          // opening is not supported for these purposes
          msgActions.remove(MAction.OPEN);
          break;

        case CREATE:
          if ( qid.getType()==QueueType.MAIN || qid.getType()==QueueType.DRAFT )
           buttons.add(MLButton.CREATE_MESSAGE);
          break;

        case EDIT:
          if ( QueueType.DRAFT.equals(qid.getType()) )
           {
            msgActions.add(MAction.COPY);
            msgActions.add(MAction.REDIRECT);
           }
          break;
       }

      // create new structure
      MessageActionInfo result = new MessageActionInfo();
      // The copy must be taken before retainAll, which changes msgActions in place. For a MAIN
      // queue, the message actions are VIEW, DELETE, UNLOCK, OPEN, COPY and REDIRECT, and the
      // batch actions are DELETE, UNLOCK, COPY and REDIRECT.
      result.message_actions = EnumSet.copyOf(msgActions);
      // retain batch-capable actions only
      msgActions.retainAll(BATCH_ACTIONS);
      result.batch_actions = msgActions;
      result.button_actions = buttons;
      return(result);
     } // determineMActionInfo

  } // class
