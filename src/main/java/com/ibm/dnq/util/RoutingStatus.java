/*
 * Three routing states, each keyed by a one-letter string; a static map built at class load looks
 * a state up by that letter through get(char).
 */
package com.ibm.dnq.util;

import java.util.HashMap;
import java.util.Map;

public enum RoutingStatus {

	NONE("A"),
	BUSINESS("B"),
	USER_ACTION("U");
	
	/**
	 * Aliases referring to the same three constants, so == holds between, e.g., ROUTING_NONE and
	 * NONE.
	 */
	public static final RoutingStatus ROUTING_NONE = NONE;
	
	public static final RoutingStatus ROUTING_BUSINESS = BUSINESS;
	
	public static final RoutingStatus ROUTING_USER_ACTION = USER_ACTION;
	
	private final String statusKey;
	
	// check that all enum values have a 'unique' char key!
	
	private static final Map<Character, RoutingStatus> char_to_rstype;
	static {
		// A duplicate first character throws IllegalStateException, which makes class
		// initialisation fail.
		Map<Character, RoutingStatus> c2rs = new HashMap<Character, RoutingStatus>();
		for (RoutingStatus qt : RoutingStatus.values()) {
			RoutingStatus old = c2rs.put(qt.getChar(), qt);
			if (old != null) throw new IllegalStateException("duplicate routing state char '"+qt.getChar()+"' for "+old+" and "+qt);
		}
		char_to_rstype = c2rs; // set result
	}
	
	
	private RoutingStatus(String key)
	{
		this.statusKey = key;
	}
	
	public final String getKey()
	{
		return statusKey;
	}
	
	public final char getChar()
	{
		// Only the first character counts, so each key must be non-empty.
		return statusKey.charAt(0);
	}
	
	public final char getRoutingStatusChar()
	{
		return getChar();
	}
	
	/**
	 * get by {@link #getChar()}. unknown chars return null.
	 */
	public static final RoutingStatus get(final char tc)
	{
		// Case-sensitive lookup: 'B' returns BUSINESS, while 'b' returns null.
		return char_to_rstype.get(Character.valueOf(tc));
	}

}
