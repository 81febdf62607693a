/*
 * Holds a business group identifier, rejecting null or any value of 51 or more characters.
 */
package com.ibm.dnq.sdf;

public class BusinessGroupID {
    private String id;
    
    public BusinessGroupID(final String id) {
        if (id == null || id.length() >= 51) {
            throw new IllegalArgumentException();
        }
        
        this.id = id;
    }
    
    public String getId() {
        return id;
    }
}
