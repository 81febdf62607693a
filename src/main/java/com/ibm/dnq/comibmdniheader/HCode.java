/*
 * Enumerates header code values and converts them to and from their header text, such as OK to and
 * from "Ok".
 */
package com.ibm.dnq.comibmdniheader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of the header code values.
 */
public enum HCode
{
    OK("Ok"), PARTIAL_OK("PartialOk"), FAILED("Failed"),
    ;
	static final String COPYRIGHT = "";
	
    private final String header_value;

    // A mapping between strings and corresponding enum objects.
    private static final Map<String, HCode> value_to_const;
    static {
        // Filled once at class load, after every constant exists; wrapping it read-only lets all
        // lookups share it.
        Map<String, HCode> v2c = new HashMap<String, HCode>();
        for(HCode c : HCode.values())
            v2c.put(c.getValue(), c);
        value_to_const = Collections.unmodifiableMap(v2c);
    }

    HCode(String hv) { header_value = hv; }
	
    public final String getValue()
    {
        return header_value;
    }

    /**
     * Matching is exact and case-sensitive: "PartialOk" gives PARTIAL_OK, while "PARTIAL_OK" or
     * "ok" gives null instead of an exception.
     */
    public static final HCode forValue(String value)
    {
        return value_to_const.get(value);
    }
}
