package com.ibm.dnq.web.quemsg;

import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.RepInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Container for objects to display in JSP.
 * 
 */
public class RepState implements Serializable {
    
    /**
     * Copyright statement.
     */
    private static final String COPYRIGHT = "Licensed materials - Property of Northwind Systems, " + //$NON-NLS-1$
        "5655-FIN, 5724-D96, (C) Copyright Northwind Systems 2002, 2009   All Rights Reserved. " + //$NON-NLS-1$
        "US Government Users Restricted Rights - Use, duplication or disclosure " + //$NON-NLS-1$
        "restricted by GSA ADP Schedule Contract with Northwind Systems."; //$NON-NLS-1$
    
   /**
    * lookup-key for HttpSession
    */
    public static final String LOOKUP_KEY = RepState.class.getName();
    
    /** list of organizational units */
    private List<OrgUnit> ou_list;
    
    /** list of reports */
    private List<RepInfo> report_list;

    /** schema name; this indicates on which DB this EAR works */
    private String strSchema;

    /** report names */
    private List<RepInfo> reportNames;
    
    /** 
     * @return list of organizational units
     */
    public final List<OrgUnit> getOrgUnitList() {
        // The stored list itself is returned, not a copy, so changes by the caller alter the state
        // kept in the session.
        return ou_list;
    }
    
    /**
     * @param orgUnitList list of organizational units
     */
    public final void setOrgUnitList(final List<OrgUnit> orgUnitList) {
        // The list is kept by reference and may be null; the getter returns null until this is
        // called.
        this.ou_list = orgUnitList;
    }
    
    /**
     * @param _schema The strSchema to set.
     */
    public final void setSchema(final String _schema) {
        // May be null, for example when the schema lookup at servlet start failed.
        this.strSchema = _schema;
    }

    /**
     * @return Returns the strSchema.
     */
    public final String getSchema() {
        return this.strSchema;
    }

    /**
     * @param reports list of reports
     */
    public final void setReportList(final List<RepInfo> reports) {
        // The list is kept by reference, so sorting or clearing it later also changes this state.
        this.report_list = reports;
    }

    /**
     * @return list of reports
     */
    public final List<RepInfo> getReportList() {
        return this.report_list;
    }

}
