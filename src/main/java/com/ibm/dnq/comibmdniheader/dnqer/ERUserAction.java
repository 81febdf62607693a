/*
 * Enumerates the values of the UserAction element of a current action. It converts each constant
 * to and from its header text, which may differ from the name, as CHANGE_LADDR does.
 */
package com.ibm.dnq.comibmdniheader.dnqer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of the values of "UserAction" header element, part of the current action definition.
 */
public enum ERUserAction
{
    SUBMIT("SUBMIT"), 
    ACCEPT("ACCEPT"), 
    REJECT("REJECT"), 
    SAVE("SAVE"), 
    MOVE("MOVE"), 
    COPY("COPY"), 
    DELETE("DELETE"), 
    RETRY_ROUTING("RETRYROUTING"), 
    REDIRECT("REDIRECT"), 
    UNDO_REDIRECT("UNDOREDIRECT"),
    CHANGE_LADDR("CHANGELOCALADDR"),
    ;
	static final String COPYRIGHT = "";
	
    private final String header_value;

    // A mapping between strings and corresponding enum objects.
    private static final Map<String, ERUserAction> value_to_const;
    static {
        // Keyed by header text, built once at class load and then wrapped read-only.
        Map<String, ERUserAction> v2c = new HashMap<String, ERUserAction>();
        for(ERUserAction c : ERUserAction.values())
            v2c.put(c.getValue(), c);
        value_to_const = Collections.unmodifiableMap(v2c);
    }

    ERUserAction(String hv) { header_value = hv; }
	
    public final String getValue()
    {
        return header_value;
    }

    /**
     * forValue("CHANGELOCALADDR") gives CHANGE_LADDR and forValue("RETRYROUTING") gives
     * RETRY_ROUTING; constant names or any unknown text give null.
     */
    public static final ERUserAction forValue(String value)
    {
        return value_to_const.get(value);
    }
}
