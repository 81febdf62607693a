package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.util.model.OrgUnitID;

/**
 * Recording is separate from notifying; org names who may be notified later.
 */
public interface EventRecorder {

	/**
	 * Record an event for possible later notification.
	 * 
	 * @param org the organisational unit to be notified
	 * @param msg the message to be associated with the event
	 */
	void recordEvent(OrgUnitID org, LocMessage msg);

}
