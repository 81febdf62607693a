/*
 * Enumerates network types and converts between each constant and its header text, which drops the
 * underscores of the constant name.
 */
package com.ibm.dnq.comibmdniheader.dnqer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of the network types.
 */
public enum ERNetworkType
{
    SWIFT_NET_FIN("SWIFTNETFIN"), FMT_FIN("FMTFIN"), SWIFT_NET_INTERACT("SWIFTNETINTERACT"),
    ;
	static final String COPYRIGHT = "";
	
    private final String header_value;

    // A mapping between strings and corresponding enum objects.
    private static final Map<String, ERNetworkType> value_to_const;
    static {
        // Filled once at class load from every constant's header value, then made read-only for
        // shared lookups.
        Map<String, ERNetworkType> v2c = new HashMap<String, ERNetworkType>();
        for(ERNetworkType c : ERNetworkType.values())
            v2c.put(c.getValue(), c);
        value_to_const = Collections.unmodifiableMap(v2c);
    }

    ERNetworkType(String hv) { header_value = hv; }
	
    public final String getValue()
    {
        return header_value;
    }

    /**
     * forValue("FMTFIN") gives FMT_FIN; "FMT_FIN" or lowercase text gives null, because only exact
     * header spellings are keys.
     */
    public static final ERNetworkType forValue(String value)
    {
        return value_to_const.get(value);
    }
}
