package com.ibm.dnq.queue;

import com.ibm.dnp.util.model.MessageMO;

/**
 * Statistics about the results of handling a batch of <samp>message</samp>.
 */
public interface BatchTracker
	extends BatchSummary
{

	//===================================================================
	// ---- per-message tracking

	/** track successful handling of message */
	void trackSuccess(MessageMO mmo);

	/** track skip of unchecked message */
	void trackSkipped(MessageMO mmo);

	/** track detection of problem message */
	void trackProblem(MessageMO mmo);

	//===================================================================
	// ---- aggregate tracking

	void setIgnoredCount(int ignored);

}
