/*
 * Enumerates the result values of a header function and converts each constant to and from its
 * header spelling, such as FAILED and "Failed".
 */
package com.ibm.dnq.comibmdniheader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum HFunctionResult
{
    OK("Ok"), PARTIAL_OK("PartialOk"), FAILED("Failed"),
    ;
	static final String COPYRIGHT = "";
	
    private final String header_value;

    // A mapping between strings and corresponding enum objects.
    private static final Map<String, HFunctionResult> value_to_const;
    static {
        // Keys are the header strings, not the constant names, and the map is built once at class
        // load and then made read-only.
        Map<String, HFunctionResult> v2c = new HashMap<String, HFunctionResult>();
        for(HFunctionResult c : HFunctionResult.values())
            v2c.put(c.getValue(), c);
        value_to_const = Collections.unmodifiableMap(v2c);
    }

    HFunctionResult(String hv) { header_value = hv; }
	
    public final String getValue()
    {
        return header_value;
    }

    /**
     * Returns null for any text not spelled exactly as a header value, for example "Partialok" or
     * "PARTIAL_OK".
     */
    public static final HFunctionResult forValue(String value)
    {
        return value_to_const.get(value);
    }
}
