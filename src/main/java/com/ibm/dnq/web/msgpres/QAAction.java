package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnq.util.MerUtil;
import com.ibm.dnq.web.mer.MsgListAction;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses the WebUI URI paths of Message Preparation actions into structured events.
 * An event contains the information which is necessary to execute the action,
 * e.g. an organizational unit ID, queue name and message number.
 *
 **/
public final class QAAction
{
  /** Only static methods. */
  private QAAction() {}

  /**
   * What type of action is intended?
   *
  **/
  public static enum ActionType
  {
    /** Views a particular message. */
    VIEW (MsgListAction.VIEW.getKey ()),
    /** Opens a particular message, including template instances. */
    OPEN (MsgListAction.OPEN.getKey ()),
    /** Changes the local address of an existing message. */
    CHANGE_LADDR (MsgListAction.CHANGE_LADDR.getKey ()),
    /** Creates a new message in the specified queue. */
    CREATE ("create"),
    /** For a template queue, this action opens the selected template for instantiation. */
    INSTANTIATE ("tmpl"),
    /** Selects the follow-up step for a message. */
    NEXT_STEP ("next"),
    /** Wraps another action path, see {@link QAAction#reconstructAction(String)}. */
    ACK_REPLACE ("ack");

    /** 1-1 mapping between enumeration values and path elements. */
    private static final Map<String, ActionType> pe_to_action;

    /**
     * Enum constructors may not read the class's non-constant static fields, so the map is filled
     * here, once all constants exist. A path element used twice would leave only the later
     * constant reachable, so every key must stay distinct, including the keys taken from
     * MsgListAction.
     */
    static
        {
          // weird way to setup because PE assignment from constructor would not be allowed
          final Map<String, ActionType> pe2a = new HashMap<String, ActionType>();
          for (ActionType at : ActionType.values ())
              pe2a.put (at.getPathElement (), at);
          // The wrapped map keeps the lookup table read-only after class initialization.
          pe_to_action = Collections.unmodifiableMap (pe2a);
        }

    /** The path element keys this enum value. */
    private final String path_element;

    /** Creates an enum value with a path element that is automatically included
      * in the value-to-key mapping. */
    private ActionType (final String pe)
        {
          this.path_element = pe;
        }

    /** Returns the keying path element. */
    public final String getPathElement ()
        {
          return this.path_element;
        }

    /** Looks up a value for the path element, or {@code null} if none exists. */
    public static final ActionType forPathElement (final String pe)
        {
          // A path element that is not in the table yields null, and parseAction treats that as an
          // unknown action.
          return pe_to_action.get (pe);
        }
  }

  /**
   * Certain actions provide branching follow-up possibilities.
   *
   **/
  public static enum NextStep
  {
    /** Selection of this step will continue with a formatted-style message
      * prepration interface. */
    EDIT_FORMATTED ("form"),
    /** This step will use an unformatted-style prep interface. */
    EDIT_UNFORMATTED ("flat"),
    /** Chosing this step causes the selection to be canceled. */
    QUIT ("quit");

    /** 1-1 mapping between enumeration values and path elements. */
    private static final Map<String, NextStep> pe_to_enum;

    /**
     * Same initialization pattern as ActionType. The keys "form", "flat" and "quit" must stay
     * distinct.
     */
    static
        {
          // weird way to setup because PE assignment from constructor would not be allowed
          final Map<String, NextStep> pe2en = new HashMap<String, NextStep>();
          for (NextStep ns : NextStep.values ())
              pe2en.put (ns.getPathElement (), ns);
          pe_to_enum = Collections.unmodifiableMap (pe2en);
        }

    /** The path element keys this enum value. */
    private final String path_element;

    /** Creates an enum value with a path element that is automatically included
      * in the value-to-key mapping. */
    private NextStep (final String pe)
        {
          this.path_element = pe;
        }

    /** Returns the keying path element. */
    public final String getPathElement ()
        {
          return this.path_element;
        }

    /** Looks up a value for the path element, or {@code null} if none exists. */
    public static final NextStep forPathElement (final String pe)
        {
          return pe_to_enum.get (pe);
        }
  }

  /**
   * Container for basic, presentation-independent action data.
   * Contains some information about every action type and more data for
   * some particular actions.
   *
  **/
  public static final class Event
  {
    /** Which action is intended now? */
    private final ActionType action_type;

    /** Which organizational unit is the user working in? Only relevant for certain types. */
    private final OrgUnitID orgunit_id;

    /** Which queue is concerned with the action? Only relevant for certain types. */
    private final QueueID queue_id;

    /** Which message numeral defines the target of the action? Only relevant for certain types. */
    private final MessageID msg_id;

    /** Which MD set of messages is relevant for the action? Only relevant for message creation. */
    private final MessageDefSetID msgdefset_id;

    /** The logical address of the sender. Only relevant for message creation. */
    private final String sender_key;

    /** Name for a particular variant of the message type. Only relevant for message creation. */
    private final String msgtype_variant;

    /**
     * What follow-up step is selected?
     * For example, when a template is selected for a new message,
     * it must be determined if a formatted screen or just a flat field list is desired.
     **/
    private final NextStep next_step;

    /** Creates an event for an action on a particular message. */
    protected Event (final ActionType at,
                     final OrgUnitID ouid,
                     final QueueID qid,
                     final MessageID msgid)
         {
          // Every final field must be assigned exactly once in each constructor, so fields this
          // kind of event does not use are set to null explicitly, and their getters then return
          // null.
          super ();
          this.action_type = at;
          this.orgunit_id = ouid;
          this.queue_id = qid;
          this.msg_id = msgid;
          this.msgdefset_id = null;
          this.sender_key = null;
          this.msgtype_variant = null;
          this.next_step = null;
        }

    /** Creates an event for creating a message based on an MD set. */
    protected Event (final ActionType at,
                     final OrgUnitID ouid,
                     final QueueID qid,
                     final MessageDefSetID rsid,
                     final String sender,
                     final String mtvar)
         {
          super ();
          this.action_type = at;
          this.orgunit_id = ouid;
          this.queue_id = qid;
          this.msgdefset_id = rsid;
          this.sender_key = sender;
          this.msgtype_variant = mtvar;
          this.msg_id = null;
          this.next_step = null;
        }

    /** Creates an event for selecting the follow-up step for a message. */
    protected Event (final ActionType at,
                     final MessageID msgid,
                     final NextStep next)
         {
          super ();
          this.action_type = at;
          this.msg_id = msgid;
          this.next_step = next;
          this.orgunit_id = null;
          this.queue_id = null;
          this.msgdefset_id = null;
          this.sender_key = null;
          this.msgtype_variant = null;
        }

    /** Creates a 'simple' action container which does not carry specific information. */
    protected Event (final ActionType at)
        {
          super ();
          this.action_type = at;
          this.orgunit_id = null;
          this.queue_id = null;
          this.msgdefset_id = null;
          this.sender_key = null;
          this.msgtype_variant = null;
          this.msg_id = null;
          this.next_step = null;
        }

    /** Returns which kind of action this is. */
    public final ActionType getType ()
        {
          return this.action_type;
        }

    /** Returns the organizational unit in which the action is performed. */
    public final OrgUnitID getOrgUnitID ()
        {
          return this.orgunit_id;
        }

    /** Which queue within the organizational unit is the queue acted on? */
    public final QueueID getQueueID ()
        {
          return this.queue_id;
        }

    /** What is the number of the message concerned with the action? Only some action types
      * require this parameter. */
    public final MessageID getMessageID ()
        {
          return this.msg_id;
        }

    /** From which message definition set is the message created? */
    public final MessageDefSetID getMsgDefSetID ()
        {
          return this.msgdefset_id;
        }

    /** What is the logical address of a new message that is created? */
    public final String getSenderKey ()
        {
          return this.sender_key;
        }

    /** What is the name of the variant of the message type? */
    public final String getMTVariant ()
        {
          return this.msgtype_variant;
        }

    /** What is the sub-step of the action to be initiated? */
    public final NextStep getNextStep ()
        {
          return this.next_step;
        }

    /** For easier debugging. */
    @Override
    public final String toString ()
        {
          // The capacity is only a sizing hint. Example output:
          // "QAAction.Event:CREATE/OU1:<queue>/SET1:SENDER:VAR".
          final StringBuilder sb = new StringBuilder (120);
          sb.append ("QAAction.Event:").append (this.action_type);
          // The queue is printed only together with an org unit. A queue ID without an org unit
          // does not appear.
          if (this.orgunit_id != null)
            {
              sb.append ('/').append (this.orgunit_id.getName ()).append (':');
              if (this.queue_id != null)
                {
                  sb.append (this.queue_id.toStringID ());
                }
            }
          if (this.msg_id != null)
            {
              sb.append ('/').append (this.msg_id.getNumeral());
            }
          // Both colons are written whenever a set is present, so a missing sender or variant
          // shows as an empty slot, as in "/SET1::VAR".
          if (this.msgdefset_id != null)
            {
              sb.append ('/').append (this.msgdefset_id.getName ()).append (':');
              if (this.sender_key != null)
                {
                  sb.append (this.sender_key);
                }
              sb.append (':');
              if (this.msgtype_variant != null)
                {
                  sb.append (this.msgtype_variant);
                }
            }
          if (this.next_step != null)
            {
              sb.append ('/').append (this.next_step);
            }
          return sb.toString ();
        }
  }

  /**
   * Converts an action path to a typed and structured event.
   *
   **/
  public static final QAAction.Event parseAction (final String path) throws RuntimeException
    {
      // Anything shorter than "/x" cannot name an action.
      if (path == null || path.length () < 2)
          return (null);

      // we have "/action[/...]"
      final String[] fields = path.substring (1).split ("/");
      // The first character is dropped unchecked and is assumed to be '/'. Because split drops
      // trailing empty strings, "//" yields no fields and "/view/i/OU1/Q1/" yields four fields
      // instead of five.
      if (fields.length < 1)
          return (null);

      final QAAction.ActionType at = QAAction.ActionType.forPathElement (fields[0]);
      if (at == null)
          return (null);

      QAAction.Event result = null;
      String msg, ou, que, ds, sk, mtv, next;
      long numeral;
      // Field counts must match exactly. A path with one field too many or too few yields null
      // rather than an exception.
      switch (at)
          {
            case OPEN:
            case VIEW:
            case CHANGE_LADDR:
            case INSTANTIATE:
              // five fields
              if (fields.length == 5)
                {
                  // fields[1] is skipped because it is a placeholder slot, which reconstructAction
                  // fills with "i". Example: "/view/i/OU1/Q1/42" gives org unit "OU1", queue "Q1"
                  // and message 42.
                  ou = fields[2];
                  que = fields[3];
                  msg = fields[4];

                  // A non-numeric or empty number throws NumberFormatException out of this method
                  // instead of returning null.
                  numeral = Long.parseLong (msg);
                  final OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID (ou);
                  final QueueID qid = ModelBuilder.SID.getQueueID (que);
                  final MessageID msgid = ModelBuilder.SID.getMessageID (numeral);
                  result = new QAAction.Event (at, ouid, qid, msgid);
                }
              break;
            case CREATE:
              // seven fields
              if (fields.length == 7)
                {
                  // "/create/i/OU1/Q1/SET1/SENDER/VAR" splits into seven fields, and fields[1] is
                  // ignored again. Sender and variant stay raw strings and are checked only by
                  // assertSanity.
                  ou = fields[2];
                  que = fields[3];
                  ds = fields[4];
                  sk = fields[5];
                  mtv = fields[6];

                  final OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID (ou);
                  final QueueID qid = ModelBuilder.SID.getQueueID (que);
                  final MessageDefSetID dsid = ModelBuilder.SID.getMessageDefSetID (ds);
                  result = new QAAction.Event (at, ouid, qid, dsid, sk, mtv);
                }
              break;
            case NEXT_STEP:
              // three fields only
              if (fields.length == 3)
                {
                  // Unlike the other actions, the message number directly follows the action here,
                  // with no placeholder slot, as in "/next/42/form".
                  msg = fields[1];
                  next = fields[2];
                  final NextStep ns;

                  numeral = Long.parseLong (msg);
                  final MessageID msgid = ModelBuilder.SID.getMessageID (numeral);
                  ns = NextStep.forPathElement (next);
                  // An unknown step name yields null even though the number parsed.
                  if (ns != null)
                    {
                      result = new QAAction.Event (at, msgid, ns);
                    }
                }
              break;
            case ACK_REPLACE:
              // at least one field after the action, the rest is ignored
              if (fields.length > 1)
                {
                  // An acknowledgement event carries only its type. The wrapped action is
                  // recovered from the same path with reconstructAction.
                  result = new QAAction.Event (at);
                }
              break;
            default:
              break;
          }
      // Every non-null result passes the identifier check, so a parsed event with an unacceptable
      // name throws instead of being returned.
      assertSanity (result);
      return (result);
    }

  /**
   * Assures that the request does not contain unacceptable identifiers.
   *
   **/
  public static final void assertSanity (final QAAction.Event ev) throws RuntimeException
    {
      // A null event means nothing was parsed, so it is passed through unchecked.
      if (ev == null)
          return;

      String name;

      if (ev.getOrgUnitID () != null)
        {
          name = ev.getOrgUnitID ().getName ();
          // Each identifier that is present must fully match MerUtil.SANITY_PATTERN. The first
          // mismatch throws with the offending value in the message, and absent fields are
          // skipped.
          if (! MerUtil.SANITY_PATTERN.matcher (name).matches ())
            {
              throw new RuntimeException ("OU: " + name);
            }
        }
      if (ev.getQueueID () != null)
        {
          name = ev.getQueueID ().getName ();
          if (! MerUtil.SANITY_PATTERN.matcher (name).matches ())
            {
              throw new RuntimeException ("Queue: " + name);
            }
        }
      // A message ID equal to the reserved MessageID.NEW_MESSAGE is rejected, so a parsed path
      // cannot name that ID.
      if (ev.getMessageID () != null && ((Object) MessageID.NEW_MESSAGE).equals (ev.getMessageID ()))
        {
          throw new RuntimeException ("MsgID: " + ev.getMessageID ().getNumeral ());
        }
      if (ev.getMsgDefSetID () != null)
        {
          name = ev.getMsgDefSetID ().getName ();
          if (! MerUtil.SANITY_PATTERN.matcher (name).matches ())
            {
              throw new RuntimeException ("DefSet: " + name);
            }
        }
      if (ev.getSenderKey () != null)
        {
          name = ev.getSenderKey ();
          if (! MerUtil.SANITY_PATTERN.matcher (name).matches ())
            {
              throw new RuntimeException ("LAddr: " + name);
            }
        }
      if (ev.getMTVariant () != null)
        {
          name = ev.getMTVariant ();
          if (! MerUtil.SANITY_PATTERN.matcher (name).matches ())
            {
              throw new RuntimeException ("MsgType: " + name);
            }
        }
    }

  /**
   * Reconstructs the action wrapped in an acknowledgement path:
   * "/ack/action/..." is turned into "/action/i/..." and parsed.
   * Returns {@code null} for any other path.
   *
   **/
  public static final QAAction.Event reconstructAction (final String path) throws RuntimeException
    {
      if (path == null || path.length () < 2)
          return (null);

      // we have "/action[/...]"
      final String[] fields = path.substring (1).split ("/");
      if (fields.length < 1)
          return (null);

      final QAAction.ActionType at = QAAction.ActionType.forPathElement (fields[0]);
      // Every other action, and an unknown one, yields null here, including a plain "/view/..."
      // path.
      if (at != QAAction.ActionType.ACK_REPLACE)
          // only acknowledgement paths wrap another action
          return (null);
      if (fields.length < 2)
          return (null);

      final StringBuilder sb = new StringBuilder (path.length ());
      // The placeholder slot that parseAction skips is restored. Example: "/ack/view/OU1/Q1/42"
      // becomes "/view/i/OU1/Q1/42".
      sb.append ("/").append (fields[1]).append ("/i");
      for (int i = 2; i < fields.length; i++)
          sb.append ("/").append (fields[i]);

      final String wrappath = sb.toString ();
      // The rebuilt path goes through the same parsing and sanity check, so "/ack/ack/x" yields an
      // ACK_REPLACE event again.
      return (QAAction.parseAction (wrappath));
    }
}
