package com.ibm.dnq.util;

/**
 * A reference to a field occurrence in a message: a base reference (the path, for example
 * "/Block4/F20") and the occurrence index of its last element. The index is written
 * "[nnnnn]" (five digits, so that references sort by occurrence), or "(n)" for a text line
 * ("/F70/#text(2)"). An index below 0 means none; "[]" reads as index 0.
 */
public class FieldRef
{
	private static final int INDEX_LENGTH = 5;

	private final String base;
	private final boolean round;
	private int index;

	/** A reference to <code>base</code> with the index <code>idx</code> (-1: none). */
	public FieldRef(String base, int idx)
	{
		this(base, idx, base.endsWith("#text"));
	}

	private FieldRef(String base, int idx, boolean round)
	{
		this.base = base;
		this.index = idx;
		this.round = round;
	}

	/** Reads a reference; a trailing "[n]", "[]" or "(n)" becomes its index. */
	public FieldRef(String ref)
	{
		char last = ref.isEmpty() ? ' ' : ref.charAt(ref.length() - 1);
		int open = (last == ']') ? ref.lastIndexOf('[') : (last == ')') ? ref.lastIndexOf('(') : -1;
		int idx = -1;
		if (open > ref.lastIndexOf('/')) {
			String num = ref.substring(open + 1, ref.length() - 1);
			try {
				idx = num.isEmpty() ? 0 : Integer.parseInt(num);
			} catch (NumberFormatException x) {
				open = -1;
			}
		} else {
			open = -1;
		}
		this.base = (open < 0) ? ref : ref.substring(0, open);
		this.index = (open < 0) ? -1 : idx;
		this.round = (last == ')' && open >= 0) || (open < 0 && base.endsWith("#text"));
	}

	/** The reference of a child: this reference, '/', then <code>relref</code>, with its index. */
	public FieldRef createChildRef(String relref, int idx)
	{
		String ref = getReference();
		return new FieldRef(relref.startsWith("/") ? ref + relref : ref + '/' + relref, idx);
	}

	public final String getBase()
	{
		return base;
	}

	public final int getIndex()
	{
		return index;
	}

	public final void setIndex(int idx)
	{
		index = idx;
	}

	/** The whole reference: base and index. */
	public final String getReference()
	{
		if (index < 0) return base;
		StringBuilder sb = new StringBuilder(base.length() + INDEX_LENGTH + 2).append(base);
		if (round) sb.append('(').append(index).append(')');
		else appendIndex(sb, index);
		return sb.toString();
	}

	public final int length()
	{
		return getReference().length();
	}

	/** Appends <code>idx</code> as "[nnnnn]" (zero-padded to five digits). */
	public static void appendIndex(StringBuilder sb, int idx)
	{
		String num = String.valueOf(idx);
		sb.append('[');
		for (int i = num.length(); i < INDEX_LENGTH; i++) sb.append('0');
		sb.append(num).append(']');
	}

	@Override
	public String toString()
	{
		return getReference();
	}
}
