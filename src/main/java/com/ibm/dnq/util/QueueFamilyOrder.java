/*
 * Lists four sort orders for QueueFamilyInfo objects, each bound to a Comparator instance returned
 * by getComparator(). The descending-name and ascending-count comparators subclass their
 * counterparts and negate the result. That negation also flips the base classes' choice of putting
 * nulls last, and it flips the count order's name tie-break.
 */
package com.ibm.dnq.util;

import java.util.Comparator;

/**
 * The QueueFamilyOrder has two modes of 'ordering options':
 * <ul>
 * <li>ordering based on display name
 * <li>ordering based on message count
 * </ul>
 * 
 *
 */
public enum QueueFamilyOrder
{
	/**
	 * Each constant builds its comparator once, when the enum is initialised, and all callers
	 * share that instance.
	 */
	BY_NAME_ASC(new ByNameAsc())
	,BY_NAME_DESC(new ByNameDesc())
	,BY_COUNT_DESC(new ByCountDesc())
	,BY_COUNT_ASC(new ByCountAsc());
	
	private final Comparator<QueueFamilyInfo<?>> comparator;
	
	QueueFamilyOrder(final Comparator<QueueFamilyInfo<?>> comp) 
	{
		this.comparator = comp;
	}
	
	public Comparator<QueueFamilyInfo<?>> getComparator()
	{
		return comparator;
	}
	
	
	public static class ByNameAsc implements Comparator<QueueFamilyInfo<?>>
	{
		public int compare(final QueueFamilyInfo<?> qfi1, final QueueFamilyInfo<?> qfi2)
		{
			if (qfi1 == qfi2)  return 0;
			// Nulls sort after non-null entries here; through the negation in ByNameDesc they sort
			// first.
			if (qfi1 == null)  return 1;
			if (qfi2 == null)  return -1;
			
			return qfi1.getDisplayName().compareTo(qfi2.getDisplayName());
		}
	}
	
	public static class ByNameDesc extends ByNameAsc
	{
		@Override
		public int compare(final QueueFamilyInfo<?> qfi1, final QueueFamilyInfo<?> qfi2)
		{
			return -super.compare(qfi1, qfi2);
		}
	}
	
	public static class ByCountDesc implements Comparator<QueueFamilyInfo<?>>
	{
		public int compare(final QueueFamilyInfo<?> qfi1, final QueueFamilyInfo<?> qfi2)
		{
			if (qfi1 == qfi2)  return 0;
			if (qfi1 == null)  return 1;
			if (qfi2 == null)  return -1;
			
			// Negated difference puts larger counts first, e.g. counts 5 and 3 give -(5-3) = -2,
			// so the family with 5 comes first.
			int diff = -(qfi1.getMessageCount() - qfi2.getMessageCount());
			if (diff == 0)
			{
				// Equal counts fall back to ascending display-name order.
				diff = qfi1.getDisplayName().compareTo(qfi2.getDisplayName());
			}
			
			return diff;
		}
	}
	
	public static class ByCountAsc extends ByCountDesc
	{
		@Override
		public int compare(final QueueFamilyInfo<?> qfi1, final QueueFamilyInfo<?> qfi2)
		{
			// Negating the whole result also reverses the tie-break, so equal counts end up in
			// descending name order.
			return -super.compare(qfi1, qfi2);
		}
	}

}
