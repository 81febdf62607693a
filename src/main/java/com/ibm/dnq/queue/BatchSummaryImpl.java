/*
 * Holds four per-batch counters (success, skipped, problem, ignored) next to the message list
 * inherited from LocMessageListImpl. The counters are protected so subclasses such as
 * BatchTrackerImpl can raise them one message at a time, while the public constructor fixes all
 * four at once.
 */
package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocMessageListImpl;

/**
 * Statistics about the results of handling a batch of <samp>message</samp>.
 */
public class BatchSummaryImpl
	extends LocMessageListImpl
	implements BatchSummary
{

	protected int successCount;
	protected int skippedCount;
	protected int problemCount;
	protected int ignoredCount;

	//===================================================================
	// ---- Constructor

	protected BatchSummaryImpl() {}

	public BatchSummaryImpl(int ok, int skip, int fail, int ignored) {
		successCount = ok;
		skippedCount = skip;
		problemCount = fail;
		ignoredCount = ignored;
	}

	//===================================================================
	// ---- Getters

	public int getSuccessCount() { return successCount; }
	public int getSkippedCount() { return skippedCount; }
	public int getProblemCount() { return problemCount; }
	public int getIgnoredCount() { return ignoredCount; }

	//===================================================================

	@Override 
	public final String toString() {
        StringBuilder sb = new StringBuilder(150);
        String cn = this.getClass().getName();
        // Strips the package prefix from the runtime class, so a subclass prints its own simple
        // name rather than this one.
        cn = cn.substring(cn.lastIndexOf('.')+1);
        sb.append(cn)
          .append("(ok:").append(successCount);
        // Only nonzero counts after ok are printed; counts 5,0,2,0 give
        // "BatchSummaryImpl(ok:5,fail:2)".
        if (skippedCount > 0) sb.append(",skip:").append(skippedCount);
        if (problemCount > 0) sb.append(",fail:").append(problemCount);
        if (ignoredCount > 0) sb.append(",ignored:").append(ignoredCount);
        sb.append(')');
        // Because toString is final, subclasses add their own text after the closing parenthesis
        // by overriding this hook.
        toStringHook(sb);
        return sb.toString();
	}

	protected void toStringHook(StringBuilder sb) {}

}
