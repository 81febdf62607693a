package com.ibm.dnq.queue;

import java.math.BigDecimal;

/**
 * All of setNotSet(), setLowest(), and setHighest() may be used at once:
 * <p><ol>
 *
 * <li> filter criterion is set to notSet, thus neither lowest nor highest
 * need to be specified in this case, but they may be specified for usage in
 * different situations.
 *
 * <li> if <b>notSet</b> = true and amount = null, then match.
 *
 * <li> if <b>notSet</b> = true and amount != null, then match if <b>lowest</b>
 * = null or <b>lowest</b> &lt;= amount, and <b>highest</b> = null or
 * amount &lt;= <b>highest</b>
 *
 * <li> if <b>notSet</b> = false and amount = null, then no match.
 *
 * <li> if <b>notSet</b> = false and amount != null, then match if
 * <b>lowest</b> = null or <b>lowest</b> &lt;= amount, and <b>highest</b>
 * = null or amount &lt;= <b>highest</b>.
 *
 * </ol>
 *
 */
public interface AmountFilterCriterion {

	/** @return the smallest amount accepted */
	BigDecimal getLowest();

	/** @return the largest amount accepted */
	BigDecimal getHighest();

	/**
	 * True means a missing amount matches. A present amount is still judged against lowest and
	 * highest.
	 */
	boolean isNotSet();

	/**
	 * A null amount matches only when isNotSet() is true. Both bounds are inclusive, and a null
	 * bound leaves that side open.
	 */
	boolean isWithin(BigDecimal amount);

}
