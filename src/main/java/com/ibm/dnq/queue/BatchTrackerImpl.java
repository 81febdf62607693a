package com.ibm.dnq.queue;

import com.ibm.dnp.util.model.MessageMO;

/**
 * Statistics about the results of handling a batch of <samp>message</samp>.
 */
public class BatchTrackerImpl
	extends BatchSummaryImpl
	implements BatchTracker
{

	//===================================================================
	// ---- per-message tracking

	/** track successful handling of message */
	public void trackSuccess(MessageMO mmo) {
		// None of the track methods look at the message; each call adds exactly one to its count.
		successCount += 1;
	}

	/** track skip of unchecked message */
	public void trackSkipped(MessageMO mmo) {
		skippedCount += 1;
	}

	/** track detection of problem message */
	public void trackProblem(MessageMO mmo) {
		problemCount += 1;
	}

	//===================================================================
	// ---- aggregate tracking

	public void setIgnoredCount(int ignored) {
		// This replaces the count rather than adding to it, unlike the per-message track methods.
		ignoredCount = ignored;
	}

}
