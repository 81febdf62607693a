/* Stand-in for the MQ classes for Java (com.ibm.mq.constants.MQConstants): constants and their names. */
package com.ibm.mq.constants;

import java.lang.reflect.Field;

public interface MQConstants extends CMQC {
    /** Name of the constant with this value whose name matches the pattern, or null. */
    static String lookup(int value, String pattern) {
        for (Field f : CMQC.class.getFields()) {
            try {
                if (f.getName().matches(pattern) && f.getType() == int.class && f.getInt(null) == value) {
                    return f.getName();
                }
            } catch (IllegalAccessException e) {
                // public constants only
            }
        }
        return null;
    }
}
