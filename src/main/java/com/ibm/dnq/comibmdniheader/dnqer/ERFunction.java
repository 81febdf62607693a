/*
 * Enumerates the Entry Repair function values and converts header text and the model's queue
 * purposes into them. Each constant carries its header spelling, which differs from its name for
 * DOUBLE_AUTHORIZE ("DBLAUTHORIZE"). Two read-only maps built at class load back the two lookups.
 */
package com.ibm.dnq.comibmdniheader.dnqer;

import com.ibm.dnp.util.model.QueuePurpose;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public enum ERFunction
{
    CREATE("CREATE"), 
    EDIT("EDIT"), 
    AUTHORIZE("AUTHORIZE"), 
    DOUBLE_AUTHORIZE("DBLAUTHORIZE"), 
    RETYPE("RETYPE"), 
    DISPLAY("DISPLAY"), 
    LIST("LIST"), 
    INPUT("INPUT"), 
    OUTPUT("OUTPUT"),
    COPY("COPY"),
    DELETE("DELETE"),
    ADMIN("ADMIN");
    static final String COPYRIGHT = "";
	
    private final String header_value;

    // A mapping between strings and corresponding enum objects.
    private static final Map<String, ERFunction> value_to_const;
    static {
        // Keyed by header spelling, so the constant DOUBLE_AUTHORIZE is stored under
        // "DBLAUTHORIZE".
        Map<String, ERFunction> v2c = new HashMap<String, ERFunction>();
        for(ERFunction c : ERFunction.values())
            v2c.put(c.getValue(), c);
        value_to_const = Collections.unmodifiableMap(v2c);
    }
    
    // A mapping between models's and header's queue purposes
    private static final Map<QueuePurpose, ERFunction> model_to_const;
    static {
        // Seven purposes are mapped, with APPLICATION going to LIST. INPUT, OUTPUT, COPY, DELETE
        // and ADMIN have no purpose, so forQueuePurpose never returns them.
        Map<QueuePurpose, ERFunction> m2c = new EnumMap<QueuePurpose, ERFunction>(QueuePurpose.class);
        m2c.put(QueuePurpose.CREATE, ERFunction.CREATE);
        m2c.put(QueuePurpose.EDIT, ERFunction.EDIT);
        m2c.put(QueuePurpose.DISPLAY, ERFunction.DISPLAY);
        m2c.put(QueuePurpose.AUTHORIZE, ERFunction.AUTHORIZE);
        m2c.put(QueuePurpose.DOUBLEAUTH, ERFunction.DOUBLE_AUTHORIZE);
        m2c.put(QueuePurpose.RETYPE, ERFunction.RETYPE);
        m2c.put(QueuePurpose.APPLICATION, ERFunction.LIST);
        model_to_const = Collections.unmodifiableMap(m2c);
    }

    ERFunction(String hv) { header_value = hv; }
	
    public final String getValue()
    {
        return header_value;
    }

    /**
     * forValue("DBLAUTHORIZE") gives DOUBLE_AUTHORIZE, while forValue("DOUBLE_AUTHORIZE") gives
     * null because keys are header text.
     */
    public static final ERFunction forValue(String value)
    {
        return value_to_const.get(value);
    }
    
    /**
     * An unmapped or null purpose gives null, since an EnumMap lookup with such a key finds
     * nothing.
     */
    public static final ERFunction forQueuePurpose(QueuePurpose qp)
    {
        return model_to_const.get(qp);
    }
}
