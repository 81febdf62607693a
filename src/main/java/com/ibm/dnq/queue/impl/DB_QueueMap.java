package com.ibm.dnq.queue.impl;

import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.queue.DnqQueueNotExistException;
import com.ibm.dnq.queue.impl.QueueMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

final public class DB_QueueMap {


// LOGGER
// ------

    private final static Logger LOGGER = Logger.getLogger(DB_QueueMap.class.getName());


// FIELDS
// ------

	private final OrgUnitQueuesMap orgUnitQueuesMap;
	private final OrgUnitNamedQueuesMap orgUnitNamedQueuesMap;
	
// CONSTRUCTORS
// ------------

    /**
     * Creates the Queue Map from the given queue list
     * @param queues The queue list
     */
	protected DB_QueueMap(List<QueueMO> queues) {
		this.orgUnitQueuesMap = new OrgUnitQueuesMap(queues);
		this.orgUnitNamedQueuesMap = new OrgUnitNamedQueuesMap(queues);
	}


// PUBLIC METHODS
// --------------


    /**
     * Returns all queues associated to the given org unit
     * @param ou The organizational unit the queues belongs to.
     * @return A list of queues associated with the given org unit.
     */
	public List<QueueMO> getQueuesByOrgUnit(OrgUnitID ou) {
		return orgUnitQueuesMap.getQueuesByOrgUnit(ou);
	}

	
    /**
     * Return the queue corresponding to the given org unit and queue name.
     * @param ou The organizational unit the queue belongs to.
     * @param name The queue name to look for.
     * @return The queue associated with the org unit and that has the given name, <code>null</code> if not found in list.
     * @throws DnqQueueNotExistException 
     */		
	public QueueMO getQueuesByName(OrgUnitID ou, String name) throws DnqQueueNotExistException {
		return orgUnitNamedQueuesMap.getQueuesByName(ou, name);
	}
	
	
// PRIVATE CLASSES and STATIC METHODS
// ----------------------------------

	private static class OrgUnitQueuesMap {
		private Map<OrgUnitID, ArrayList<QueueMO>> queueMap = new HashMap<OrgUnitID, ArrayList<QueueMO>>();
		
		public OrgUnitQueuesMap(List<QueueMO> queues) {
			for (QueueMO queue : queues) {
				OrgUnitID ou = queue.getOrgUnitID();
				if (queueMap.containsKey(ou) == false) {
					ArrayList<QueueMO> list = new ArrayList<QueueMO>();
					list.add(queue);
					queueMap.put(ou, list);
				} else {
					queueMap.get(ou).add(queue);
				}
			}
		}

                /**
                * returns a unmodifiable list of queues
                */
                public List<QueueMO> getQueuesByOrgUnit(OrgUnitID ou) {
                        List<QueueMO> queues = (List<QueueMO>) queueMap.get(ou);
                       
                        // DB_QueueMap will return empty queue list for a given OU if queue list is empty
                        if (queues == null || queues.isEmpty()) {
                                LOGGER.warning("getQueuesByOrgUnit('" + ou.getName() + "'): returns empty queue list");
                                return new ArrayList<QueueMO>();
                        } 
                       
                      //prevent unintentional modifications
                        return Collections.unmodifiableList(queues);
                        
                }

	}
	
	private static class OrgUnitNamedQueuesMap {
		private Map<OrgUnitID, HashMap<String, QueueMO>> queueMap = new HashMap<OrgUnitID, HashMap<String, QueueMO>>();
		
		public OrgUnitNamedQueuesMap(List<QueueMO> queues) {
			for (QueueMO queue : queues) {
				OrgUnitID ou = queue.getOrgUnitID();
				String name = queue.getID().getName();
				
				if (queueMap.containsKey(ou) == false) {
					HashMap<String, QueueMO> map = new HashMap<String, QueueMO>();
					map.put(name, queue);
					queueMap.put(ou, map);
				} else {
					queueMap.get(ou).put(name, queue);
				}
			}
		}

		public QueueMO getQueuesByName(OrgUnitID ou, String name) throws DnqQueueNotExistException {
			Map<String, QueueMO> map = (Map<String, QueueMO>) queueMap.get(ou);
			
			if (map == null || map.isEmpty()) {
                LOGGER.severe("getQueuesByName('" + ou.getName() + "', '" + name + "'): returns null");
				throw (DnqQueueNotExistException) LogUtil.log(new DnqQueueNotExistException(QueueMessages.QUEUE_NOT_EXIST_1, new Object[] {QueueType.MAIN + "." + name}));
			} else {		
				return (QueueMO)map.get(name);
			}
		}

	}
	
}
