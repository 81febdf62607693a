/*
 * Indexes a fixed list of queue definitions by organizational unit in two ways: as a list of
 * queues per unit and as a map from queue name to queue per unit. The constructor builds both
 * indexes from the same input list, and nothing changes them afterwards, so both agree on which
 * units exist. Callers ask for the set of units or for all queues of one unit. They can also ask
 * for one queue by unit and name, which either throws when the queue is absent or returns null.
 */
package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.util.DnqException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

final public class QueueTopo {
  private static final String CLS = QueueTopo.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  /**
   * Groups queues by their unit and keeps input order within each unit. Queues with the same name
   * stay as separate entries.
   */
  private static class OrgUnitQueuesMap {
    private Map<OrgUnitID, ArrayList<QueueMO>> queueMap = new HashMap<OrgUnitID, ArrayList<QueueMO>>();

    public OrgUnitQueuesMap(List<QueueMO> queues) {
      for (QueueMO queue : queues) {
        OrgUnitID ou = queue.getOrgUnitID();
        if (!queueMap.containsKey(ou)) {
          ArrayList<QueueMO> list = new ArrayList<QueueMO>();
          list.add(queue);
          queueMap.put(ou, list);
        } else {
          queueMap.get(ou).add(queue);
        }
      }
    }

    /**
     * An unknown unit and a unit with an empty list both give an immutable empty list. Otherwise
     * the caller gets a read-only view of the stored list, not a copy.
     */
    public List<QueueMO> getQueuesByOrgUnit(OrgUnitID ou) {
      List<QueueMO> queues = queueMap.get(ou);
      if (queues == null || queues.isEmpty()) {
        if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.logp(Level.FINE, CLS, "getQueuesByOrgUnit", "no queue list for OU '" + ou.getName() + "'");
        }
        return Collections.emptyList();
      }
      return Collections.unmodifiableList(queues);
    }

    /**
     * Returns the map's live key view, so removing a unit from this set also drops that unit's
     * queue list from the index.
     */
    public Set<OrgUnitID> getOrgUnits() {
      return queueMap.keySet();
    }
  }

  /**
   * Same grouping, but keyed by queue name inside each unit. If two queues in one unit share a
   * name, the later one in the input replaces the earlier one.
   */
  private static class OrgUnitNamedQueuesMap {
    private Map<OrgUnitID, HashMap<String, QueueMO>> queueMap = new HashMap<OrgUnitID, HashMap<String, QueueMO>>();

    public OrgUnitNamedQueuesMap(List<QueueMO> queues) {
      for (QueueMO queue : queues) {
        OrgUnitID ou = queue.getOrgUnitID();
        String name = queue.getID().getName();
        if (!queueMap.containsKey(ou)) {
          HashMap<String, QueueMO> map = new HashMap<String, QueueMO>();
          map.put(name, queue);
          queueMap.put(ou, map);
        } else {
          queueMap.get(ou).put(name, queue);
        }
      }
    }

    public final QueueMO getQueueByNameOrNot(OrgUnitID ou, String name) {
      QueueMO result = null;
      Map<String, QueueMO> map = queueMap.get(ou);
      if (map != null) {
        result = map.get(name);
      }
      return result;
    }

    /**
     * Turns the null result of the lenient lookup into a logged DnqException that names the
     * missing queue.
     */
    public final QueueMO getQueueByName(OrgUnitID ou, String name) throws LocException {
      QueueMO result = getQueueByNameOrNot(ou, name);
      if (result == null) {
        DnqException dx = new DnqException(QueueMessages.QUEUE_NOT_EXIST_1, new Object[] { name });
        LogUtil.log(LOGGER, CLS, "getQueueByName", dx);
        throw dx;
      }
      return result;
    }
  }

  private final OrgUnitQueuesMap orgUnitQueuesMap;
  private final OrgUnitNamedQueuesMap orgUnitNamedQueuesMap;

  protected QueueTopo(List<QueueMO> queues) {
    this.orgUnitQueuesMap = new OrgUnitQueuesMap(queues);
    this.orgUnitNamedQueuesMap = new OrgUnitNamedQueuesMap(queues);
  }

  public Set<OrgUnitID> getOrgUnits() {
    return orgUnitQueuesMap.getOrgUnits();
  }

  public List<QueueMO> getQueuesByOrgUnit(OrgUnitID ou) {
    return orgUnitQueuesMap.getQueuesByOrgUnit(ou);
  }

  public QueueMO getQueueByName(OrgUnitID ou, String name) throws LocException {
    return orgUnitNamedQueuesMap.getQueueByName(ou, name);
  }

  public QueueMO getQueueByNameOrNot(OrgUnitID ou, String name) {
    return orgUnitNamedQueuesMap.getQueueByNameOrNot(ou, name);
  }
}
