package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.QueueID;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
* Utility Class that implements functional action information decoding with
* regards to the message presentation frontend of the QA backend.
*/
public final class QAAction
{
   /** Enumerates the valid actions to be performed. */
   public enum ActionType
   {
      /** View an existing message. */
      VIEW("view"),
      /** Open an existing Draft / Template. */
      OPEN("open"),
      /** Create a new message. */
      CREATE("create"),
      /** Instantiate an existing template. */
      INSTANTIATE("tmpl"),
      /** Trigger an action from the current (message) page. */
      TRIGGER("trigger"),
      /** Send the message to the parser for a parse attempt. */
      PARSABLE("parse");

      /**
       * Path elements must be unique: a duplicate would silently replace the earlier entry here.
       * The map is read-only after class initialisation.
       */
      private static final Map<String, ActionType> pe_to_action;
      static
      {
         Map<String, ActionType> pe2a;
         pe2a = new HashMap<String, ActionType>();
         for (ActionType at : ActionType.values())
            pe2a.put(at.getPathElement(), at);
         pe_to_action = Collections.unmodifiableMap(pe2a);
      }

      /** Store the path element (prefix) of the action in the URL. */
      private final String path_element;

      ActionType(final String pe )
      {
         this .path_element = pe;
      }

      public final String getPathElement()
      {
         return this .path_element;
      }

      public static final ActionType forPathElement(final String pe )
      {
         // Matching is case-sensitive. An unknown or null element gives null.
         return ActionType.pe_to_action.get(pe);
      }
   };

   /**
   * Provides structured information about a Message Presentation Event to be
   * processed. This includes what needs to be done and all the parameters that
   * define the operation. Using a generic object instead of directly processing
   * the URL into the runtime data helps to decouple the URL mapping from the
   * application flow.
   */
   public static final class Event
   {
      /** Store the ActionType of the action. */
      private final ActionType action_type;
      /** Store the instance ID of the Queue on which the action is performed. */
      private final InstanceID inst_id;
      /** Store the OrgUnit ID to which the action refers. */
      private final OrgUnitID orgunit_id;
      /** Store the QueueID of the Queue on which the action is performed. */
      private final QueueID queue_id;
      /** Store the ID of the message the action pertains to (may be null). */
      private final MessageID msg_id;
      /** Store the ID of the message type the action pertains to (may be null). */
      private final MessageDefSetID msgdefset_id;
      /** Store the sender of the message type the action pertains to (may be null). */
      private final String sender_key;
      /** Store the message class of the message type the action pertains to. */
      private final String msgtype_variant;
      /** Store the action to trigger (may be null). */
      private final QAMsgAction msg_action;
      /**
      * Store the user defined action to trigger (may be null). Set instead of
      * the {@link QAMsgAction message action} when the action key is not a
      * known message action.
      */
      private final String usrdef_action;
      /** The ID of the triggered action (present only for TRIGGER Events). */
      private final String trigger_id;

      /** Constructor for VIEW/OPEN/INSTANTIATE Event objects. */
      protected Event(final ActionType at, final InstanceID inst_id, final OrgUnitID orgunit_id,
                      final QueueID qid, final MessageID msgid)
      {
         /* Note that most of the arguments can be null at this point.
         * The Constructor does not need to validate, only assign them. */
         this .action_type = at;
         this .inst_id = inst_id;
         this .orgunit_id = orgunit_id;
         this .queue_id = qid;
         this .msg_id = msgid;
         this .msgdefset_id = null;
         this .sender_key = null;
         this .msgtype_variant = null;
         this .msg_action = null;
         this .usrdef_action = null;
         this .trigger_id = null;
      }

      /** Constructor for CREATE Events. */
      protected Event(final ActionType at, final InstanceID inst_id, final OrgUnitID orgunit_id,
                      final QueueID qid, final MessageDefSetID rsid, final String sender,
                      final String mtvar)
      {
         /* Note that most of the arguments can be null at this point.
         * The Constructor does not need to validate, only assign them. */
         this .action_type = at;
         this .inst_id = inst_id;
         this .orgunit_id = orgunit_id;
         this .queue_id = qid;
         this .msgdefset_id = rsid;
         this .sender_key = sender;
         this .msgtype_variant = mtvar;
         this .msg_id = null;
         this .msg_action = null;
         this .usrdef_action = null;
         this .trigger_id = null;
      }

      /**
      * Constructor for TRIGGER Events. Message actions and user defined
      * triggers are kept in different member variables: a known message
      * action resides in the QAMsgAction parameter, in which case the
      * user-defined action should be set to null.
      */
      protected Event(final ActionType at, final QAMsgAction msgact, final String actkey,
                      final String trigid)
      {
         /* Note that the message action can be null at this point.
         * The Constructor does not need to validate, only assign it. */
         this .action_type = at;
         this .msg_action = msgact;
         this .usrdef_action = actkey;
         this .inst_id = null;
         this .orgunit_id = null;
         this .queue_id = null;
         this .msg_id = null;
         this .msgdefset_id = null;
         this .sender_key = null;
         this .msgtype_variant = null;
         this .trigger_id = trigid;
      }

      /** Constructor for sessionless Events (parse test). */
      protected Event(final ActionType at)
      {
         this .action_type = at;
         this .inst_id = null;
         this .orgunit_id = null;
         this .queue_id = null;
         this .msg_id = null;
         this .msgdefset_id = null;
         this .sender_key = null;
         this .msgtype_variant = null;
         this .msg_action = null;
         this .usrdef_action = null;
         this .trigger_id = null;
      }

      public final ActionType getType()
      {
         return this .action_type;
      }

      public final InstanceID getInstanceID()
      {
         return this .inst_id;
      }

      public final OrgUnitID getOrgUnitID()
      {
         return this .orgunit_id;
      }

      public final QueueID getQueueID()
      {
         return this .queue_id;
      }

      public final MessageID getMessageID()
      {
         return this .msg_id;
      }

      public final MessageDefSetID getMsgDefSetID()
      {
         return this .msgdefset_id;
      }

      public final String getSenderKey()
      {
         return this .sender_key;
      }

      public final String getMTVariant()
      {
         return this .msgtype_variant;
      }

      /**
      * Returns the action to trigger. The value is meaningful only for Events of
      * type TRIGGER and may be null.
      */
      public final QAMsgAction getMsgAction()
      {
         return this .msg_action;
      }

      /**
      * Returns the user defined action to trigger. Meaningful only for TRIGGER
      * Events and may be null.
      */
      public final String getUsrDefAction()
      {
         return this .usrdef_action;
      }

      public final String getTriggerID()
      {
         return this .trigger_id;
      }

      @Override
      public final String toString()
      {
         final StringBuilder sb;
         // The capacity of 120 is only a sizing hint; longer output still works.
         sb = new StringBuilder(120);
         sb.append("QAAction.Event:").append(this .action_type);
         if (this .inst_id != null)
         {
            // The ':' separators are written even when the org unit or queue is null, so positions
            // stay fixed. For example, "QAAction.Event:VIEW/I1:OU:Q1/42" or
            // "QAAction.Event:VIEW/I1::/42".
            sb.append('/').append(this .inst_id.getName()).append(':');
            if (this .orgunit_id != null)
               sb.append(this .orgunit_id.getName());
            sb.append(':');
            if (this .queue_id != null)
               sb.append(this .queue_id.toStringID());
         }
         if (this .msg_id != null)
            sb.append('/').append(this .msg_id.getNumeral());
         if (this .msgdefset_id != null)
         {
            sb.append('/').append(this .msgdefset_id.getName()).append(':');
            if (this .sender_key != null)
               sb.append(this .sender_key);
            sb.append(':');
            if (this .msgtype_variant != null)
               sb.append(this .msgtype_variant);
         }
         if ((this .msg_action != null) || (this .usrdef_action != null))
         {
            sb.append('/');
            // A message action prints by its enum name (for example SUBMIT). A user-defined key is
            // prefixed with "UD:".
            if (this .msg_action != null)
               sb.append(this .msg_action);
            else
               sb.append("UD:").append(this .usrdef_action);
            sb.append(':');
            if (this .trigger_id != null)
               sb.append(this .trigger_id);
         }
         return sb.toString();
      }
   };

   /** Reference to the State Object. */
   private final QAState ql_state;

   public QAAction(final QAState qas)
   {
      // Rejects a null state with NullPointerException.
      qas.getClass();
      this .ql_state = qas;
   }

   /**
   * Parses the Path URL of a QM Message Presentation action request and
   * populates a new Event Object based on this info. The URL is
   * passed in the form <code>/action/more/info</code>. The parsing does not
   * handle the content other than by trying to convert to type-safe objects
   * as appropriate.
   * @param path The URL path of the action to parse.
   * @return The structured Event corresponding to the decoded URL path.
   * <code>null</code> is returned in the case of invalid input parameters.
   */
   public static final Event parseAction(final String path )
   {
      // At least two characters are needed: one leading character, which is dropped without
      // checking that it is '/', and at least one character of action name.
      if ((path == null) || (path.length() < 2))
         return null;
      final String[] fields;
      // split drops trailing empty segments but keeps inner ones. "/view/I1/OU/Q1/42/" gives
      // [view, I1, OU, Q1, 42], while "/view//OU" gives [view, "", OU].
      fields = path.substring(1).split("/");
      // A path made only of slashes, such as "//", leaves "/", which splits to an empty array.
      // That case is caught here.
      if (fields.length < 1)
         return null;
      final ActionType at;
      at = ActionType.forPathElement(fields[0]);
      if (at == null)
         return null;
      /* (sub)switch based on action to perform, checking the number */
      /* of fields expected. */
      Event result;
      result = null;
      switch (at)
      {
         case OPEN :
         case VIEW :
         case INSTANTIATE :
            // Needs at least five fields (action, instance, org unit, queue, message number).
            // Extra fields are ignored, and too few leave the result null.
            if (fields.length > 4)
            {
               final String inst, ou, que, msg;
               inst = fields[1];
               ou = fields[2];
               que = fields[3];
               msg = fields[4];
               final long numeral;
               // A non-numeric message number throws NumberFormatException out of parseAction
               // instead of giving null. "/view/I1/OU/Q1/42" gives numeral 42.
               numeral = Long.parseLong(msg);
               final InstanceID inid;
               final OrgUnitID ouid;
               final QueueID qid;
               final MessageID msgid;
               inid = ModelBuilder.SID.getInstanceID(inst);
               ouid = ModelBuilder.SID.getOrgUnitID(ou);
               qid = ModelBuilder.SID.getQueueID(que);
               msgid = ModelBuilder.SID.getMessageID(numeral);
               result = new Event(at, inid, ouid, qid, msgid);
            }
            break;
         case CREATE :
            // Needs at least seven fields: action, instance, org unit, queue, def set, sender and
            // variant.
            if (fields.length > 6)
            {
               final String inst, ou, que;
               final String ds, sk, mtv;
               inst = fields[1];
               ou = fields[2];
               que = fields[3];
               ds = fields[4];
               sk = fields[5];
               mtv = fields[6];
               final InstanceID inid;
               final OrgUnitID ouid;
               final QueueID qid;
               final MessageDefSetID dsid;
               inid = ModelBuilder.SID.getInstanceID(inst);
               ouid = ModelBuilder.SID.getOrgUnitID(ou);
               qid = ModelBuilder.SID.getQueueID(que);
               dsid = ModelBuilder.SID.getMessageDefSetID(ds);
               result = new Event(at, inid, ouid, qid, dsid, sk, mtv);
            }
            break;
         case TRIGGER :
            // Needs the action key and the trigger id. Any further fields are ignored.
            if (fields.length >= 3)
            {
               final String action, trigid;
               action = fields[1];
               trigid = fields[2];
               /* Create the event with a message action or a user defined */
               /* action depending on whether a valid message action can be */
               /* determined from the action key or not. */
               final QAMsgAction msgact;
               // A key that matches a QAMsgAction key always becomes that message action, so a
               // user-defined action can never use one of those keys.
               msgact = QAMsgAction.forKey(action);
               if (msgact != null)
               {
                  result = new Event(at, msgact, null, trigid);
               }
               /* Register the event as a user defined one. */
               else
               {
                  // Exactly one of msg_action and usrdef_action is non-null for TRIGGER events
                  // built by parseAction.
                  result = new Event(at, null, action, trigid);
               }
            }
            break;
         case PARSABLE :
            if (fields.length >= 1)
               result = new Event(at);
            break;
         default :
            break;
      }
      return result;
   }
}
