package com.ibm.dnq.queue;

import java.util.Date;

/**
 * All of setNotSet(), setStart(), and setEnd() may be used at once:
 * <p><ol>
 *
 * <li> filter criterion is set to notSet, thus neither start nor end
 * need to be specified in this case, but they may be specified for usage in
 * different situations.
 *
 * <li> if <b>notSet</b> = true and dt = null, then match.
 * 
 * <li> if <b>notSet</b> = true and dt != null, then match if <b>start</b>
 * = null or <b>start</b> &lt;= dt, and <b>end</b> = null or
 * dt &lt;= <b>end</b> 
 * 
 * <li> if <b>notSet</b> = false and dt = null, then no match.
 * 
 * <li> if <b>notSet</b> = false and dt != null, then match if
 * <b>start</b> = null or <b>start</b> &lt;= dt, and <b>end</b> = null or
 * dt &lt;= <b>end</b>.
 * 
 * </ol>
 * 
 */
public interface DateTimeFilterCriterion {

	/** @return the earliest time accepted */
	Date getStart();

	/** @return the latest time accepted */
	Date getEnd();

	/**
	 * True means a null time matches. A present time is still judged against start and end.
	 */
	boolean isNotSet();

	/**
	 * Both ends are inclusive and a null end is open. A null dt matches only when isNotSet() is
	 * true.
	 */
	boolean isWithin(Date dt);

}
