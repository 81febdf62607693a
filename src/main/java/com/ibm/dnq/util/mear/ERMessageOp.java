package com.ibm.dnq.util.mear;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * EndpointReplicator target message operation.
 */
public enum ERMessageOp {
    /**
     * These keys are the accepted values of the ximop request parameter. They must stay unique,
     * because a duplicate would silently replace an earlier entry in the lookup map.
     */
    CREATE_MESSAGE("crmsg"),
    CREATE_DRAFT("crdrf"),
    CREATE_TEMPLATE("crtpl");
    
    /** Map of keys to operations */
    private static final Map<String, ERMessageOp> key_to_operation;

    /*
     * Fills the map of keys to operations.
     */
    static {
        // Built once, after all constants exist, and then wrapped as unmodifiable.
        Map<String, ERMessageOp> k2op = new HashMap<String, ERMessageOp>();
        for (ERMessageOp op : values()) {
            k2op.put(op.getKey(), op);
        }
        key_to_operation = Collections.unmodifiableMap(k2op);
    }
    
    /** The operation code */
    private final String operation_key;
    
    private ERMessageOp(String key) {
        this.operation_key = key;
    }
    
    /**
     * The key for the operation.
     */
    public final String getKey() {
        return operation_key;
    }
    
    /**
     * Maps the given key to the operation enum.
     *
     * @param key the operation key
     * @return Returns <code>null</code> if the operation cannot be resolved.
     */
    public static final ERMessageOp forKey(String key) {
        // Exact, case-sensitive match. A null or unknown key returns null.
        return key_to_operation.get(key);
    }
}
