/*
 * Builds and parses the request paths of the queue list screen: selecting an org unit or queue,
 * refreshing, sorting the list, and applying a message list action to every message of a queue.
 * Link methods write the ActionType's path element, the literal INST, then the org unit name and,
 * where needed, the queue id, through the UrlGenerator. parseAction splits such a path and turns
 * it into an immutable Event holding ModelBuilder.SID IDs. QLState supplies the selected org unit
 * when a link is built from a queue family, and the static wrappers reject a null QLAction with a
 * named NullPointerException.
 */
package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.util.QueueFamilyInfo;
import com.ibm.dnq.util.web.UrlGenerator;
import com.ibm.dnq.web.mer.MsgListAction;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class QLAction
{
  /**
   * The codes form the first path segment and are mapped back by forPathElement; a repeated code
   * would overwrite the earlier constant in the lookup map, and an unknown code yields null.
   */
  public enum ActionType
  {
    SELECT_ORG_UNIT("o"), // change the selected OU
    SELECT_QUEUE("q"), // change the selected queue
    REFRESH_FOR_QUEUE("r"), // refresh for the selected queue
    REFRESH_QUEUE_LIST("rl"), // refresh the queue list of the OU
    SORT_QLIST_BY_NAME("bn"),
    SORT_QLIST_BY_COUNT("bc"),
    ACT_ON_ALL_SIMPLE("a"),
    ACT_ON_ALL_TARGET("at");

    private final String path_element;

    public final String getPathElement() { return path_element; }

    private static final Map<String,ActionType> pe_to_action;
    static
    {
      final Map<String,ActionType> pe2a = new HashMap<>();
      for (ActionType at: ActionType.values())
      {
        pe2a.put(at.getPathElement(),at);
      }
      pe_to_action = Collections.unmodifiableMap(pe2a);
    }

    private ActionType(final String pe) { path_element = pe; }

    public static final ActionType forPathElement(final String pe)
    {
      return (pe_to_action.get(pe));
    }
  }

  /**
   * Immutable parsed request; parseAction sets ml_action only for the two act-on-all types and
   * target_id only for ACT_ON_ALL_TARGET, leaving them null otherwise.
   */
  public static final class Event
  {
    private final ActionType action_type;
    private final OrgUnitID orgunit_id;
    private final QueueID queue_id;
    private final MsgListAction ml_action;
    private final QueueID target_id;

    protected Event(final ActionType at, final OrgUnitID ouid, final QueueID qid,
                    final MsgListAction mla, final QueueID tqid)
    {
      action_type = at;
      orgunit_id = ouid;
      queue_id = qid;
      ml_action = mla;
      target_id = tqid;
    }

    protected Event(final ActionType at, final OrgUnitID ouid, final QueueID qid)
    {
      this(at,ouid,qid,null,null);
    }

    public final ActionType getType() { return action_type; }
    public final OrgUnitID getOrgUnitID() { return orgunit_id; }
    public final QueueID getQueueID() { return queue_id; }
    public final MsgListAction getMsgListAction() { return ml_action; }
    public final QueueID getTargetQueueID() { return target_id; }

    /**
     * Each part appears only when non-null; for example a SELECT_ORG_UNIT event prints as the type
     * followed by /ou name.
     */
    @Override
    public final String toString()
    {
      final StringBuilder sb = new StringBuilder(120);
      sb.append("QLAction.Event:").append(action_type);
      if (orgunit_id != null) sb.append('/').append(orgunit_id.getName());
      if (queue_id != null) sb.append('/').append(queue_id.toStringID());
      if (ml_action != null) sb.append('/').append(ml_action);
      if (target_id != null) sb.append('/').append(target_id.toStringID());
      return sb.toString();
    }
  }

  private final QLState ql_state;
  private final UrlGenerator url_generator;

  public QLAction(final QLState qls, final UrlGenerator urlgen)
  {
    if (qls == null) throw new NullPointerException("QLState");
    if (urlgen == null) throw new NullPointerException("UrlGenerator");
    ql_state = qls;
    url_generator = urlgen;
  }

  /**
   * The org unit links share the three-segment layout built by getLinkQueueList; selecting,
   * refreshing and sorting differ only in the path element.
   */
  public static final String getLinkSelectOU(final QLAction qla, final OrgUnitMO ou)
  {
    if (qla == null) throw new NullPointerException("QLAction");
    return qla.getLinkQueueList(ActionType.SELECT_ORG_UNIT,ou);
  }

  /**
   * Writes q/INST/ou name/queue id, which parseAction reads back from fields[2] and fields[3].
   */
  public final String getLinkSelectQueue(final QueueMO que)
  {
    if (que == null) throw new NullPointerException("QueueMO");
    return url_generator.generateUrl(new String[]{ActionType.SELECT_QUEUE.getPathElement(),
                                     "INST", que.getOrgUnitID().getName(),
                                     que.getID().toStringID()});
  }

  public static final String getLinkSelectQueue(final QLAction qla, final QueueMO que)
  {
    if (qla == null) throw new NullPointerException("QLAction");
    return qla.getLinkSelectQueue(que);
  }

  /**
   * Resolves the queue of the given type within the family and builds its model object in the org
   * unit currently selected in ql_state, so an org unit must be selected before this link is
   * built.
   */
  public static final String getLinkSelectQueue(final QLAction qla, final QueueFamilyInfo qfi,
                                                final QueueType qt)
  {
    if (qla == null) throw new NullPointerException("QLAction");
    if (qfi == null) throw new NullPointerException("QueueFamilyInfo");
    if (qt == null) throw new NullPointerException("QueueType");

    final QueueID qid = qfi.getQueueID(qt);
    final QueueMO qmo = ModelBuilder.MO.getQueueMO(qla.ql_state.getSelectedOU(),qid);
    return qla.getLinkSelectQueue(qmo);
  }

  /**
   * Shared by the four org-unit actions; parseAction reads the org unit name back from fields[2]
   * and does not check the INST literal in fields[1].
   */
  private final String getLinkQueueList(final ActionType at, final OrgUnitMO ou)
  {
    if (at == null) throw new NullPointerException("ActionType");
    if (ou == null) throw new NullPointerException("OrgUnitMO");
    return url_generator.generateUrl(new String[]{at.getPathElement(), "INST", ou.getID().getName()});
  }

  public static final String getLinkRefreshQueueList(final QLAction qla, final OrgUnitMO ou)
  {
    if (qla == null) throw new NullPointerException("QLAction");
    return qla.getLinkQueueList(ActionType.REFRESH_QUEUE_LIST,ou);
  }

  public static final String getLinkSortByName(final QLAction qla, final OrgUnitMO ou)
  {
    if (qla == null) throw new NullPointerException("QLAction");
    return qla.getLinkQueueList(ActionType.SORT_QLIST_BY_NAME,ou);
  }

  public static final String getLinkSortByCount(final QLAction qla, final OrgUnitMO ou)
  {
    if (qla == null) throw new NullPointerException("QLAction");
    return qla.getLinkQueueList(ActionType.SORT_QLIST_BY_COUNT,ou);
  }

  public static final Event parseAction(final String path)
  {
    if ((path == null) || (path.length() < 2)) return null;

    // skip the leading separator, then split into path elements
    final String[] fields = path.substring(1).split("/");
    if (fields.length < 1) return null;

    final ActionType at = ActionType.forPathElement(fields[0]);
    if (at == null) return null;

    Event result = null;
    switch (at)
    {
      case SELECT_ORG_UNIT: // select OU
      case REFRESH_QUEUE_LIST: // refresh the queue list, same OU
      case SORT_QLIST_BY_NAME: // same OU, sort by name
      case SORT_QLIST_BY_COUNT: // same OU, sort by count
        // Lengths are checked here without logging, and extra segments are silently ignored; for
        // example "/o/INST/ou" splits into three fields, enough to read fields[2].
        if (fields.length > 2)
        {
          final OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(fields[2]);
          result = new Event(at,ouid,null);
        }
        break;
      case SELECT_QUEUE: // select queue
      case REFRESH_FOR_QUEUE: // selected queue id, again, for a refresh
        if (fields.length > 3)
        {
          final OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(fields[2]);
          final QueueID qid = ModelBuilder.SID.getQueueID(fields[3]);
          result = new Event(at,ouid,qid);
        }
        break;
      // The key in fields[4] is looked up in MsgListAction; an unknown key, or a routed action
      // that needs a target, leaves result null so the request is refused.
      case ACT_ON_ALL_SIMPLE: // no target queue selection
        if (fields.length > 4)
        {
          final OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(fields[2]);
          final QueueID qid = ModelBuilder.SID.getQueueID(fields[3]);
          final MsgListAction mla = MsgListAction.forKey(fields[4]);
          // isRouted is tested first, so getRoutingAction is called only for routed actions; an
          // unrouted action, or a routed one without a target, is accepted.
          if ((mla != null) && (!mla.isRouted() || !mla.getRoutingAction().isTargetted()))
          {
            result = new Event(at,ouid,qid,mla,null);
          }
        }
        break;
      case ACT_ON_ALL_TARGET: // with target queue selection
        // Needs six fields and accepts only routed actions whose routing is targeted; the target
        // queue id in fields[5] is resolved before the action check, even when the event is then
        // refused.
        if (fields.length > 5)
        {
          final OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(fields[2]);
          final QueueID qid = ModelBuilder.SID.getQueueID(fields[3]);
          final MsgListAction mla = MsgListAction.forKey(fields[4]);
          final QueueID tqid = ModelBuilder.SID.getQueueID(fields[5]);
          if ((mla != null) && mla.isRouted() && mla.getRoutingAction().isTargetted())
          {
            result = new Event(at,ouid,qid,mla,tqid);
          }
        }
        break;
    }
    return result;
  }
}
