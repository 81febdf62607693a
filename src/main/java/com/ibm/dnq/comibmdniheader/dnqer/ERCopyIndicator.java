/*
 * Enumerates the values of the CopyIndicator header element and converts between each constant and
 * its header text, which here equals the constant name.
 */
package com.ibm.dnq.comibmdniheader.dnqer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of the values of "CopyIndicator" header element.
 */
public enum ERCopyIndicator
{
    ORIGINAL("ORIGINAL"), COPY("COPY"),
    ;
	static final String COPYRIGHT = "";
	
    private final String header_value;

    // A mapping between strings and corresponding enum objects.
    private static final Map<String, ERCopyIndicator> value_to_const;
    static {
        // Built once when the class loads and then wrapped read-only, so concurrent lookups see
        // the same complete map.
        Map<String, ERCopyIndicator> v2c = new HashMap<String, ERCopyIndicator>();
        for(ERCopyIndicator c : ERCopyIndicator.values())
            v2c.put(c.getValue(), c);
        value_to_const = Collections.unmodifiableMap(v2c);
    }

    ERCopyIndicator(String hv) { header_value = hv; }
	
    public final String getValue()
    {
        return header_value;
    }

    /**
     * forValue("COPY") gives COPY, but "Copy" or any unknown text gives null rather than an
     * exception.
     */
    public static final ERCopyIndicator forValue(String value)
    {
        return value_to_const.get(value);
    }
}
