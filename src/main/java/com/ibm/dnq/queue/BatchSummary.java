package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocMessageList;

/**
 * Statistics about the results of handling a batch of <samp>message</samp>.
 */
public interface BatchSummary
	extends LocMessageList
{

	/** @return number of messages successfully handled */
	public int getSuccessCount();

	/** @return number of unchecked messages that were skipped uneventfully */
	public int getSkippedCount();

	/** @return number of problem messages detected in batch */
	public int getProblemCount();

	/** @return number of inappropriate messages ignored uneventfully */
	public int getIgnoredCount();

}
