/*
 * Builds request paths for the message catalogue screens and turns such paths back into immutable
 * Event objects. Each link method starts with an ActionType's short path element, then the literal
 * INST, the org unit name and the queue id. It then adds values taken from its argument or from
 * the shared MCState, such as the selected domain, sender address or def set, and hands the
 * segments to the UrlGenerator. parseAction reverses this: it maps the first segment back to an
 * ActionType, checks the segment count and converts the positional strings into model IDs through
 * ModelBuilder.SID. The instance link methods that read MCState need the selections matching the
 * link being built to be present already.
 */
package com.ibm.dnq.web.quemsg;

import com.ibm.dni.msgstds.ibmapi.MessageDefSetSO;
import com.ibm.dni.msgstds.ibmapi.MessageDomainSO;
import com.ibm.dni.msgstds.ibmapi.MtcMessageType;
import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.util.web.UrlGenerator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides methods to generate URLs for the Message Catalogue actions
 * that are based on possibly selected Message Domain, Sender, MessageDefSet,
 * MessageType and Template; and a method to parse Message Defs. Catalogue
 * actions.
 */
public final class MCAction
{
  /**
   * Class name and logger used by checkArguments to record malformed paths at FINE level.
   */
  private static final String CLS = MCAction.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  public static final String PARAM_MSG_DOMAIN = "msgdom";
  public static final String PARAM_SENDER = "sender";
  public static final String PARAM_MSG_DEF_SET = "msgdefset";
  public static final String PARAM_MESSAGE_TYPE = "msgtype";
  public static final String PARAM_TEMPLATE = "template";

  /**
   * These instance getters return the same constants as the static fields, so code holding only an
   * MCAction instance can read the request parameter names.
   */
  public final String getParamMessageDomain() { return PARAM_MSG_DOMAIN; }
  public final String getParamSender() { return PARAM_SENDER; }
  public final String getParamMessageDefSet() { return PARAM_MSG_DEF_SET; }
  public final String getParamMsgType() { return PARAM_MESSAGE_TYPE; }
  public final String getParamTemplate() { return PARAM_TEMPLATE; }

  /**
   * Each constant carries the short segment that starts a catalogue path; the link methods write
   * these codes and parseAction reads them back, so changing a code breaks links already handed
   * out.
   */
  public enum ActionType
  {
    ACCESS_QUEUE("q"),
    CHANGE_QUEUE("cq"),
    VIA_TEMPLATES("vt"),
    VIA_MSGTYPES("vm"),
    SELECT_MSG_DOMAIN("d"),
    SELECT_SENDER("s"),
    SELECT_MSG_DEF_SET("r"),
    SELECT_MESSAGE_TYPE("m"),
    SELECT_TEMPLATE("t"),
    RETURN_TO_TEMPLATES("bt"),
    RETURN_TO_MSGTYPES("bm");

    private final String path_element;

    public final String getPathElement() { return path_element; }

    /**
     * Reverse lookup from path element to constant, built once when the enum initializes; codes
     * must stay unique, since a repeated code would overwrite the earlier constant in the map.
     */
    private static final Map<String,ActionType> pe_to_action;
    static
    {
      Map<String,ActionType> pe2a = new HashMap<>();
      for (ActionType at: ActionType.values())
      {
        pe2a.put(at.getPathElement(),at);
      }
      pe_to_action = Collections.unmodifiableMap(pe2a);
    }

    private ActionType(final String pe) { path_element = pe; }

    /**
     * Returns null for an unknown code, which parseAction treats as a path that is not a catalogue
     * action.
     */
    public static final ActionType forPathElement(final String pe)
    {
      return pe_to_action.get(pe);
    }
  }

  /**
   * Immutable record of one parsed request: the action type plus whichever IDs that action's path
   * carries, with every other field left null. The four constructors match the path shapes: type
   * only, queue, queue with domain/sender/def set/variant, and queue with template.
   */
  public static final class Event
  {
    private final ActionType action_type;

    private final OrgUnitID ou_id;
    private final QueueID queue_id;
    private final MessageDomainID msgdom_id;
    private final String sender_key;
    private final MessageDefSetID defset_id;
    private final String mt_variant;

    private final MessageID template_id;

    protected Event(final ActionType at)
    {
      action_type = at;
      ou_id = null;
      queue_id = null;
      msgdom_id = null;
      sender_key = null;
      defset_id = null;
      mt_variant = null;
      template_id = null;
    }

    protected Event(final ActionType at, final OrgUnitID ou, final QueueID queue)
    {
      action_type = at;
      ou_id = ou;
      queue_id = queue;
      msgdom_id = null;
      sender_key = null;
      defset_id = null;
      mt_variant = null;
      template_id = null;
    }

    protected Event(final ActionType at, final OrgUnitID ou, final QueueID queue,
                    final MessageDomainID mdid, final String sdrkey, final MessageDefSetID dsid,
                    final String mtvar)
    {
      action_type = at;
      ou_id = ou;
      queue_id = queue;
      msgdom_id = mdid;
      sender_key = sdrkey;
      defset_id = dsid;
      mt_variant = mtvar;
      template_id = null;
    }

    protected Event(final ActionType at, final OrgUnitID ou, final QueueID queue, final MessageID tid)
    {
      action_type = at;
      ou_id = ou;
      queue_id = queue;
      msgdom_id = null;
      sender_key = null;
      defset_id = null;
      mt_variant = null;
      template_id = tid;
    }

    public final ActionType getType() { return action_type; }
    public final OrgUnitID getOrgUnitID() { return ou_id; }
    public final QueueID getQueueID() { return queue_id; }
    public final MessageDomainID getMsgDomainID() { return msgdom_id; }
    public final String getSenderKey() { return sender_key; }
    public final MessageDefSetID getMsgDefSetID() { return defset_id; }
    public final String getMTVariant() { return mt_variant; }
    public final MessageID getTemplateID() { return template_id; }

    /**
     * Appends only the parts that are present, so a queue event prints as type/ou name/queue id;
     * the sender group (sender/def set/variant) is printed only when sender_key is set, so a
     * domain-only selection shows just the domain after the queue.
     */
    @Override
    public final String toString()
    {
      final StringBuilder sb = new StringBuilder(120);
      sb.append("MCAction.Event:").append(action_type);
      if (queue_id != null)
      {
        sb.append('/');
        if (ou_id != null) sb.append(ou_id.getName());
        sb.append('/');
        if (queue_id != null) sb.append(queue_id.toStringID());
      }
      if (template_id != null)
      {
        sb.append('/').append(template_id.getNumeral());
      }
      if (msgdom_id != null)
      {
        sb.append('/').append(msgdom_id.getName());
      }
      if (sender_key != null)
      {
        sb.append('/');
        if (sender_key != null) sb.append(sender_key);
        sb.append('/');
        if (defset_id != null) sb.append(defset_id.getName());
        sb.append('/');
        if (mt_variant != null) sb.append(mt_variant);
      }
      return sb.toString();
    }
  }


  /**
   * Shared catalogue state read by the select links to fill in the current queue, domain, sender
   * address and def set; nothing here modifies it.
   */
  private final MCState mc_state;

  private final UrlGenerator url_generator;

  /**
   * Rejects null collaborators at construction, because every instance link method dereferences
   * url_generator and most also dereference mc_state.
   */
  public MCAction(final MCState mcs, final UrlGenerator urlgen)
  {
    if (mcs == null) throw new NullPointerException();
    if (urlgen == null) throw new NullPointerException();
    mc_state = mcs;
    url_generator = urlgen;
  }

  /**
   * Static form that takes the instance as an argument; a null mca throws NullPointerException on
   * the delegating call, as with the other static wrappers in this class.
   */
  public static final String getLinkAccessQueue(final MCAction mca, final QueueMO que)
  { return mca.getLinkAccessQueue(que); }

  /**
   * Takes the org unit and queue from the queue argument rather than from mc_state, so this link
   * does not depend on a selected queue; parseAction reads it back as a four-field ACCESS_QUEUE
   * event.
   */
  public final String getLinkAccessQueue(final QueueMO que)
  {
    if (que == null) throw new NullPointerException();
    return url_generator.generateUrl(new String[]{ActionType.ACCESS_QUEUE.getPathElement(),
                                     "INST", que.getOrgUnitID().getName(),
                                     que.getID().toStringID()});
  }

  public static final String getLinkChangeQueue(final MCAction mca)
  { return mca.getLinkChangeQueue(); }

  /**
   * Single-segment link; parseAction accepts it with no further arguments, as it does the two via
   * links below.
   */
  public final String getLinkChangeQueue()
  {
    return url_generator.generateUrl(new String[]{ActionType.CHANGE_QUEUE.getPathElement()});
  }

  public static final String getLinkViaTemplates(final MCAction mca)
  { return mca.getLinkViaTemplates(); }

  public final String getLinkViaTemplates()
  {
    return url_generator.generateUrl(new String[]{ActionType.VIA_TEMPLATES.getPathElement()});
  }

  public static final String getLinkViaMessageTypes(final MCAction mca)
  { return mca.getLinkViaMessageTypes(); }

  public final String getLinkViaMessageTypes()
  {
    return url_generator.generateUrl(new String[]{ActionType.VIA_MSGTYPES.getPathElement()});
  }

  public static final String getLinkSelectMsgDomain(final MCAction mca, final MessageDomainSO mdso)
  {
    return mca.getLinkSelectMsgDomain(mdso);
  }

  /**
   * The queue comes from mc_state, so a queue must already be selected; the domain name becomes
   * the fifth segment, read back as fields[4].
   */
  public final String getLinkSelectMsgDomain(final MessageDomainSO mdso)
  {
    return url_generator.generateUrl(new String[]{ActionType.SELECT_MSG_DOMAIN.getPathElement(),
                                     "INST", mc_state.getQueue().getOrgUnitID().getName(),
                                     mc_state.getQueue().getID().toStringID(),
                                     mdso.getID().getName()});
  }

  public static final String getLinkSelectSender(final MCAction mca, final String sk)
  {
    return mca.getLinkSelectSender(sk);
  }

  /**
   * Needs both a selected queue and a selected message domain in mc_state; sk is written unchanged
   * as the sixth segment and becomes the event's sender key.
   */
  public final String getLinkSelectSender(final String sk)
  {
    return url_generator.generateUrl(new String[]{ActionType.SELECT_SENDER.getPathElement(),
                                     "INST", mc_state.getQueue().getOrgUnitID().getName(),
                                     mc_state.getQueue().getID().toStringID(),
                                     mc_state.getSelectedMessageDomain().getID().getName(),
                                     sk});
  }

  public static final String getLinkSelectMsgDefSet(final MCAction mca, final MessageDefSetSO dsso)
  {
    return mca.getLinkSelectMsgDefSet(dsso);
  }

  /**
   * The sender segment here is the key of the selected local address rather than an argument, and
   * the def set is identified by dsso's name; parseAction reads them back from fields[4] and
   * fields[5].
   */
  public final String getLinkSelectMsgDefSet(final MessageDefSetSO dsso)
  {
    return url_generator.generateUrl(new String[]{ActionType.SELECT_MSG_DEF_SET.getPathElement(),
                                     "INST", mc_state.getQueue().getOrgUnitID().getName(),
                                     mc_state.getQueue().getID().toStringID(),
                                     mc_state.getSelectedLocalAddress().getKey(),
                                     dsso.getName()});
  }

  public static final String getLinkSelectMessageType(final MCAction mca, final MtcMessageType mt)
  {
    return mca.getLinkSelectMessageType(mt);
  }

  /**
   * Builds the seven-segment path m/INST/ou/queue/sender/def set/variant; the def set comes from
   * the catalog held in mc_state, so the catalog must be loaded for the current selection.
   */
  public final String getLinkSelectMessageType(final MtcMessageType mt)
  {
    return url_generator.generateUrl(new String[]{ActionType.SELECT_MESSAGE_TYPE.getPathElement(),
                                     "INST", mc_state.getQueue().getOrgUnitID().getName(),
                                     mc_state.getQueue().getID().toStringID(),
                                     mc_state.getSelectedLocalAddress().getKey(),
                                     mc_state.getCatalog().getMessageDefSetSO().getID().getName(),
                                     mt.getVariant()});
  }

  public static final String getLinkSelectTemplate(final MCAction mca, final MInfo minf)
  {
    return mca.getLinkSelectTemplate(minf);
  }

  /**
   * The template numeral is written in decimal so parseAction can restore it with Long.parseLong;
   * for example numeral 42 becomes the segment "42".
   */
  public final String getLinkSelectTemplate(final MInfo minf)
  {
    return url_generator.generateUrl(new String[]{ActionType.SELECT_TEMPLATE.getPathElement(),
                                     "INST", mc_state.getQueue().getOrgUnitID().getName(),
                                     mc_state.getQueue().getID().toStringID(),
                                     String.valueOf(minf.getID().getNumeral())});
  }

  /**
   * Parses the URI path portion of an incoming request, and, if it is a valid action
   * of the Message Catalogue part, returns an Event.
   * NOTE: the returned event may not survive a "State" change, such as a change of
   * selected queue!
   */
  public static final Event parseAction(final String path)
  {
    // A path shorter than two characters cannot hold a separator plus an action code, so it is
    // rejected before splitting.
    if ((path == null) || (path.length() < 2)) return null;

    // skip the leading separator, then split into path elements
    final String[] fields = path.substring(1).split("/");
    // split drops trailing empty strings, so a path such as "//" yields an empty array; this guard
    // keeps fields[0] from throwing.
    if (fields.length < 1) return null;

    // An unknown action code ends parsing with null.
    final ActionType at = ActionType.forPathElement(fields[0]);
    if (at == null) return null;

    Event result = null;
    switch (at)
    {
      case ACCESS_QUEUE: // Input: q INST OU uid
        // fields[1] holds the INST literal written by the link methods and is not checked; for
        // example "/q/INST/ou/17" splits into four fields, which satisfies an expected count of 3.
        if (checkArguments(at,3,fields,path))
        {
          final String ou = fields[2];
          final String que = fields[3];
          final OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(ou);
          final QueueID qid = ModelBuilder.SID.getQueueID(que);
          result = new Event(at,ouid,qid);
        }
        break;
      case CHANGE_QUEUE: // Input: cq
      case VIA_TEMPLATES: // Input: vt
      case VIA_MSGTYPES: // Input: vm
      // default shares this branch, so any action without its own case is parsed as a bare type
      // with no IDs.
      default:
        if (checkArguments(at,0,fields,path))
        {
          result = new Event(at);
        }
        break;
      case SELECT_MSG_DOMAIN: // Input: d INST OU uid MD
        if (checkArguments(at,4,fields,path))
        {
          final String ou = fields[2];
          final String que = fields[3];
          final String md = fields[4];
          final OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(ou);
          final QueueID qid = ModelBuilder.SID.getQueueID(que);
          final MessageDomainID mdid = ModelBuilder.SID.getMessageDomainID(md);
          // A domain selection fills only the domain among the catalogue fields; sender, def set
          // and variant stay null.
          result = new Event(at,ouid,qid,mdid,null,null,null);
        }
        break;
      case SELECT_SENDER: // Input: s INST OU uid MD SDR
        if (checkArguments(at,5,fields,path))
        {
          final String ou = fields[2];
          final String que = fields[3];
          final String md = fields[4];
          final String snd = fields[5];
          final OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(ou);
          final QueueID qid = ModelBuilder.SID.getQueueID(que);
          final MessageDomainID mdid = ModelBuilder.SID.getMessageDomainID(md);
          result = new Event(at,ouid,qid,mdid,snd,null,null);
        }
        break;
      // This path carries the sender key but no domain, so msgdom_id is null in the resulting
      // event.
      case SELECT_MSG_DEF_SET: // Input: r INST OU uid SDR MDS
        if (checkArguments(at,5,fields,path))
        {
          final String ou = fields[2];
          final String que = fields[3];
          final String snd = fields[4];
          final String ds = fields[5];
          final OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(ou);
          final QueueID qid = ModelBuilder.SID.getQueueID(que);
          final MessageDefSetID dsid = ModelBuilder.SID.getMessageDefSetID(ds);
          result = new Event(at,ouid,qid,null,snd,dsid,null);
        }
        break;
      case SELECT_MESSAGE_TYPE: // Input: m INST OU uid SDR MDS MT
      // Returning to the message types uses the same seven-segment layout as selecting a type, so
      // one branch serves both and only the event type differs.
      case RETURN_TO_MSGTYPES: // Input: bm INST OU uid SDR MDS MT
        if (checkArguments(at,6,fields,path))
        {
          final String ou = fields[2];
          final String que = fields[3];
          final String snd = fields[4];
          final String ds = fields[5];
          final String mtv = fields[6];
          final OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(ou);
          final QueueID qid = ModelBuilder.SID.getQueueID(que);
          final MessageDefSetID dsid = ModelBuilder.SID.getMessageDefSetID(ds);
          result = new Event(at,ouid,qid,null,snd,dsid,mtv);
        }
        break;
      case SELECT_TEMPLATE: // Input: t INST OU uid TMPL
      case RETURN_TO_TEMPLATES: // Input: bt INST OU uid TMPL
        if (checkArguments(at,4,fields,path))
        {
          final String ou = fields[2];
          final String que = fields[3];
          final String tmpl = fields[4];
          // A non-numeric template segment makes Long.parseLong throw NumberFormatException, which
          // propagates out of parseAction instead of producing null.
          final long numeral = Long.parseLong(tmpl);
          final OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(ou);
          final QueueID qid = ModelBuilder.SID.getQueueID(que);
          final MessageID tid = ModelBuilder.SID.getMessageID(numeral);
          result = new Event(at,ouid,qid,tid);
        }
        break;
    }

    return result;
  }

  /**
   * Returns false only when fields has no more entries than expected, meaning fewer arguments than
   * the action needs after its code. Extra segments are logged but still accepted, and the caller
   * reads only the first ones. Example: with expected 4, a length of 4 fails, 5 passes, and 7
   * passes with a log entry.
   */
  private static boolean checkArguments(final ActionType at, final int expected, final String[] fields, final String path)
  {
    boolean ok = true;
    if (fields.length <= expected)
    {
      ok = false;
      // The isLoggable check avoids building the message string when FINE logging is off.
      if (LOGGER.isLoggable(Level.FINE))
      {
        LOGGER.logp(Level.FINE,CLS,"checkArguments",at.name() + ": missing arguments, expected " + expected + " but received " + path);
      }
    }
    else if (fields.length > expected + 1)
    {
      if (LOGGER.isLoggable(Level.FINE))
      {
        LOGGER.logp(Level.FINE,CLS,"checkArguments",at.name() + ": excess arguments, expected " + expected + " but received " + path);
      }
    }
    return ok;
  }
}
