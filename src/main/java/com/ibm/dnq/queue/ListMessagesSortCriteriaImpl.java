/*
 * Immutable pairing of a sort criterion with an order. The constructor checks that both are
 * non-null. DEFAULT sorts by store time ascending and is one shared instance.
 */
package com.ibm.dnq.queue;

/**
 * Sort criteria for listing messages.
 */
public class ListMessagesSortCriteriaImpl
	implements ListMessagesSortCriteria
{

	protected final Criterion sortCriterion;
	protected final Order sortOrder;

  //===================================================================
  // ---- Sort criteria

	public static final ListMessagesSortCriteria DEFAULT =
    new ListMessagesSortCriteriaImpl(Criterion.STORE_TIME, Order.ASCENDING);
 
  //===================================================================
  // ---- Constructor

	public ListMessagesSortCriteriaImpl(Criterion crit, Order ordr)
	{
		// Rejecting null here lets callers of getCriterion and getOrder use the result without a
		// null check.
		if (crit == null)
			throw new NullPointerException("ListMessagesSortCriteria.Criterion");
		if (ordr == null)
			throw new NullPointerException("ListMessagesSortCriteria.Order");
		sortCriterion = crit;
		sortOrder = ordr;
	}

  //===================================================================
  // ---- Getters

  public final Criterion getCriterion() { return sortCriterion; }

  public final Order getOrder() { return sortOrder; }

  //===================================================================

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder(128);
    String cn = getClass().getName();
    cn = cn.substring(cn.lastIndexOf('.')+1);
		// For DEFAULT this yields "ListMessagesSortCriteriaImpl(STORE_TIME:ASCENDING)".
		sb.append(cn)
      .append('(').append(sortCriterion).append(':').append(sortOrder)
      .append(')');

    return sb.toString();
	}

}
