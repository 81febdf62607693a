/*
 * Enumerates the queue types of the Entry Repair section and converts both header text and the
 * model's queue types into them, through two read-only maps built at class load.
 */
package com.ibm.dnq.comibmdniheader.dnqer;

import com.ibm.dnp.util.model.QueueType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of the values for the QueueType element of the Entry Repair header section.
 */
public enum ERQueueType
{
    MQ("MQ"), MAIN("MAIN"), DRAFT("DRAFT"), BACKOUT("BACKOUT"), REDIRECT("REDIRECT"), TEMPLATE("TEMPLATE"),
    ;
	static final String COPYRIGHT = "";
	
    private final String header_value;

    // A mapping between strings and corresponding enum objects.
    private static final Map<String, ERQueueType> value_to_const;
    static {
        // Each constant's header text equals its name, so "BACKOUT" maps to BACKOUT; matching is
        // case-sensitive.
        Map<String, ERQueueType> v2c = new HashMap<String, ERQueueType>();
        for(ERQueueType c : ERQueueType.values())
            v2c.put(c.getValue(), c);
        value_to_const = Collections.unmodifiableMap(v2c);
    }
    
    // A mapping between models's and header's queue types
    private static final Map<QueueType, ERQueueType> model_to_const;
    static {
        // Five model types map to the constant of the same name. MQ has no model counterpart, so
        // forQueueType never returns it.
        Map<QueueType, ERQueueType> m2c = new EnumMap<QueueType, ERQueueType>(QueueType.class);
        m2c.put(QueueType.MAIN, ERQueueType.MAIN);
        m2c.put(QueueType.DRAFT, ERQueueType.DRAFT);
        m2c.put(QueueType.BACKOUT, ERQueueType.BACKOUT);
        m2c.put(QueueType.REDIRECT, ERQueueType.REDIRECT);
        m2c.put(QueueType.TEMPLATE, ERQueueType.TEMPLATE);
        model_to_const = Collections.unmodifiableMap(m2c);
    }

    ERQueueType(String hv) { header_value = hv; }
	
    public final String getValue()
    {
        return header_value;
    }

    /**
     * Unknown text such as "main" returns null rather than throwing.
     */
    public static final ERQueueType forValue(String value)
    {
        return value_to_const.get(value);
    }
    
    /**
     * A model type missing from the map, or null, gives null, because an EnumMap lookup then finds
     * no entry.
     */
    public static final ERQueueType forQueueType(QueueType qt)
    {
        return model_to_const.get(qt);
    }
}
