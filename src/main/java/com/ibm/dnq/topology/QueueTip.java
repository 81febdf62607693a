package com.ibm.dnq.topology;

import com.ibm.dnp.util.model.QueueMO;

/**
 * Marker for a queue in a specific organizational unit.
 */
public interface QueueTip extends QueueMO
{

}
