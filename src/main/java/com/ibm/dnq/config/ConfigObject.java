package com.ibm.dnq.config;

import java.util.Collections;
import java.util.Map;

/**
 * One configuration object: its organizational unit (OU), configuration type (CT), name (CO) and
 * its attributes.
 */
public class ConfigObject {

    private final String ou;
    private final String ct;
    private final String co;
    private final Map<String, String> attributes;

    public ConfigObject(String ou, String ct, String co, Map<String, String> attributes) {
        this.ou = ou;
        this.ct = ct;
        this.co = co;
        this.attributes = Collections.unmodifiableMap(attributes);
    }

    public String getOU() {
        return ou;
    }

    public String getCT() {
        return ct;
    }

    public String getCO() {
        return co;
    }

    /** The attribute names with their values (read-only). */
    public Map<String, String> getAttNamVals() {
        return attributes;
    }

    @Override
    public String toString() {
        return ou + ":" + ct + ":" + co + attributes;
    }
}
