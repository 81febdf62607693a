/*
 * Holds one expansion record: an ID fixed when the object is built, plus a parameter name, area
 * ID, type code and data that callers set and read through final accessors.
 */
package com.ibm.dnq.mpres.mugen;

public class ExpansionInfo {
    private static final String COPYRIGHT =
        "Licensed materials - Property of Acme Systems, 5655-FIN, 5724-D96, " +
        "(C) Copyright Acme Systems 2002, 2009   All Rights Reserved. " +
        "US Government Users Restricted Rights - Use, duplication or " +
        "disclosure restricted by GSA ADP Schedule Contract with " +
        "Acme Systems.";
    /**
     * Expansion ID
     */
    protected final String exp_id;
    /**
     * Until its setter runs, each of these fields keeps the Java default (null for the strings, 0
     * for the type), and the setters accept any value, null included.
     */
    protected String param_name;
    protected String exparea_id; // Expansion area ID
    protected int exp_type; // expansion type
    protected String exp_data; // Expansion data
    public ExpansionInfo(String expid) {
        // Rejecting null here keeps exp_id non-null for the object's life, so getID never returns
        // null.
        if (expid == null) {
            throw new NullPointerException();
        }
        exp_id = expid;
    }

    public final String getID() {
        return exp_id;
    }

    public final String getParamName() {
        return param_name;
    }

    public final String getAreaID() {
        return exparea_id;
    }

    public final int getType() {
        return exp_type;
    }

    public final String getData() {
        return exp_data;
    }

    public final void setParamName(String paramName) {
        param_name = paramName;
    }

    public final void setAreaID(String areaId) {
        exparea_id = areaId;
    }

    public final void setType(int type) {
        exp_type = type;
    }

    public final void setData(String data) {
        exp_data = data;
    }
}
