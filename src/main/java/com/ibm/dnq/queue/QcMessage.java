package com.ibm.dnq.queue;

import com.ibm.dnp.util.model.MessageMO;

/** Message on a backend queue (<i>QcQueue</i>).
 */
public interface QcMessage extends MessageMO, QcMessageLock
{
	// no additional methods
}
