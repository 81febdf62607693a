package com.ibm.dnq.web.quemsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The eligible columns for the message list table.
 *
 * <p>
 * This enum holds all columns available for the message list table and their
 * respective character IDs.
 * </p>
 */
public enum MLColumn {

	/**
	 * Support for multibox display for row selection.
	 */
	MULTI_SELECT('M'),

	/**
	 * Row-based user actions.
	 */
	ACTIONS('A'),

	/**
	 * The display area for the lock symbol or the link to switch the lock state.
	 */
	LOCK('L'),

	/**
	 * The message's id
	 */
	MESSAGE_ID('I'),

	/**
	 * The message's domain
	 */
	MESSAGE_DOMAIN('D'),

	/**
	 * The message's type
	 */
	MESSAGE_TYPE('T'),

	/**
	 * Input/output direction of the message
	 */
	DIRECTION('W'),
	/**
	 * The message's sender
	 */
	LOCAL_ADDRESS('S'),

	/** The message flexible reference */
	FLEXIBLE_REF('r'),

	/**
	 * The message's receiver
	 */
	REMOTE_ADDRESS('R'),

	/**
	 * The message's amount
	 */
	AMOUNT('a'),

	/**
	 * The message's value
	 */
	VALUE('v'),

	/**
	 * The message's currency
	 */
	CURRENCY('c'),

	/**
	 * The message's value date
	 */
	VALUE_DATE('d'),

	/**
	 * The message's Input Sequence Number (ISN)
	 */
	ISN('i'),

	/**
	 * The message's Output Sequence Number (OSN)
	 */
	OSN('o'),

	/**
	 * the message's session number
	 */
	SESSION('s'),

	/**
	 * The message's priority (if any)
	 */
	PRIORITY('p'),

	/**
	 * The message's units
	 */
	UNITS('u'),

	/**
	 * The message's security information (if any)
	 */
	SECURITY('y'),

	/**
	 * The message's order reference
	 */
	ORDER_REFERENCE('f'),

	/**
	 * The message's possible duplicates.
	 */
	POSSIBLE_DUPLICATE('b'),

	/**
	 * The message description (if any)
	 */
	DESCRIPTION('C'),

	/**
	 * The message's associated queue
	 */
	QUEUE('Q'),

	/**
	 * The message's associated queue name
	 */
	QUEUE_NAME('N'),

	/**
	 * The message's associated queue type
	 */
	QUEUE_TYPE('K'),

	/**
	 * The message's storage time
	 */
	STORE_TIME('t');

	/**
	 * The enum's character ID. These are single characters to simplify
	 * addressing the columns in URLs.
	 */
	private final char column_type_id;

	/**
	 * Reverses the lookup of the column types.
	 *
	 * @serial non-null, as constant
	 */
	private static final Map<Character, MLColumn> char_to_column;

	/**
	 * Initializes the lookup table for the columns from
	 * {@linkplain #getCharID column identification character} to columns.
	 */
	static {
		// creates a hash-lookup for the column types
		Map<Character, MLColumn> c2c = new HashMap<Character, MLColumn>();
		// The enum constants are already built when this block runs, so values() sees every
		// column.
		for (MLColumn col : MLColumn.values()) {
			MLColumn old = c2c.put(col.getCharID(), col);
			// Two constants sharing a character make class initialisation fail on first use of
			// MLColumn, rather than letting one column shadow another. IDs are case-sensitive, so
			// 'r' (FLEXIBLE_REF) and 'R' (REMOTE_ADDRESS) are distinct.
			if (old != null)
				throw new IllegalStateException("duplicate column ID '"
						+ col.getCharID() + "' for " + old + " and " + col);
		}
		char_to_column = c2c;
	} // end-static-initializer:

	MLColumn(char id) {
		this.column_type_id = id;
	} // end-constructor: MLColumn

	/**
	 * Retrieves the single-letter character that identifies this column.
	 *
	 * @return The required single-letter character.
	 * @see #get(char)
	 */
	public final char getCharID() {
		return column_type_id;
	} // end-method: getCharID

	//
	// CLASS-LEVEL:
	//

	/**
	 * Retrieves the column given a character ID.
	 *
	 * @param id
	 *          The ID of the required column.
	 * @return The required column descriptor, if available.
	 */
	public static final MLColumn get(char id) {
		// Returns null for a character that has no column.
		return char_to_column.get(id);
	} // end-method: get

	/**
	 * Converts a character sequence to a list of columns.
	 *
	 * @param ids
	 *          A string that contains the IDs of the columns as returned by
	 *          {@linkplain #getCharID}. Those letters must be adjacent to each
	 *          other.
	 * @return A list of columns in the order they are defined in the character
	 *         sequence. If a character in the provided sequence has no matching
	 *         column, no representation is created.
	 *
	 * @see #getCharID
	 */
	public static final List<MLColumn> getColumns(String ids) {
		// A null string is treated like an empty one and yields an empty, modifiable list.
		int len = (ids != null ? ids.length() : 0);
		// no explicit column setting is represented by an empty list
		List<MLColumn> result = new ArrayList<MLColumn>(len);
		for (int i = 0; i < len; i++) {
			// Unknown characters are dropped silently and duplicates are kept. For example "MAxI"
			// gives [MULTI_SELECT, ACTIONS, MESSAGE_ID], and "II" gives MESSAGE_ID twice.
			MLColumn col = MLColumn.get(ids.charAt(i));
			if (col != null)
				result.add(col);
		}

		return result;
	} // end-method: getColumns

} // end-enum: MLColumn
