/*
 * Immutable request for one page of a message scan: a size, a scan direction, an optional boundary
 * and an inclusive flag, all fixed at construction. The two-argument constructor delegates to the
 * four-argument one with no boundary and inclusive false.
 */
package com.ibm.dnq.queue;

/**
 * Specifies a page of messages to search for.
 */
public class ListMessagesPageSpecImpl
	implements ListMessagesPageSpec
{
 
	protected final Direction pageDirection;
	protected final int pageSize;
	protected final String pageBoundary;
	protected final boolean boundaryInclusive;

  //===================================================================

	public ListMessagesPageSpecImpl(int size, Direction forward) {
		this(size, forward, null, false);
	}

  //===================================================================
  // ---- Constructor

	public ListMessagesPageSpecImpl(int size, Direction dir, String boundary,
	                            boolean inclusive)
	{
		// Zero is refused because it would ask for no messages; a negative size means all
		// messages.
		if (size == 0)
		  throw new IllegalArgumentException("size=0");
    // Direction must be given, whereas the boundary may be null.
    if (dir == null)
      throw new NullPointerException("ListMessagesPageSpec.Direction");
		pageSize = size;
		pageDirection = dir;
		pageBoundary = boundary;
		boundaryInclusive = inclusive;
	}
 
  //===================================================================
  // ---- Getters

  public final int getPageSize() { return pageSize; }

  public final Direction getDirection() { return pageDirection; }

  public String getBoundarySpec() { return pageBoundary; }

  public boolean isInclusive() { return boundaryInclusive; }

  //===================================================================

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder(100);
    String cn = getClass().getName();
    cn = cn.substring(cn.lastIndexOf('.')+1);
		// A negative size prints as "-"; size -1 backward gives
		// "ListMessagesPageSpecImpl(-,BACKWARD)".
		sb.append(cn)
      .append('(').append(pageSize < 0 ? "-" : String.valueOf(pageSize))
      .append(',').append(pageDirection);

    // The incl/excl flag is printed only when a boundary exists.
    if (pageBoundary != null) {
      sb.append(',')
      .append(boundaryInclusive? "incl" : "excl")
      .append(',').append(pageBoundary);
    }

    sb.append(')');
    
		return sb.toString();
	}

}
