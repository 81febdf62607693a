package com.ibm.dnq.security;

import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnq.topology.RepInfo;

import java.util.List;

/**
 * This is the representation of a security filter for all the reports
 * and elements contained in a given org unit and its subtree.
 *
 **/
public interface MWHReportSecFilter extends SecurityFilter {

    public final static String COPYRIGHT = "Licensed materials - Property of IBM, 5655-FIN, 5724-D96, (C) Copyright IBM Corp. 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Remove MonitoredWorkHealth reports in the given pList if they do
     * not pass all security checks. The given OrgUnitMO is used as the
     * org unit qualification.
     *
     * @param aPList the reports to consider for filtering
     * @param ou the org unit qualification of the reports to consider for filtering
     * @exception DnqSecurityException
     *     occurs if internal error happens - problem to get user object,..
     **/
    public void filterReports(
            List<RepInfo> aPList,
            OrgUnitMO ou
        )
            throws DnqSecurityException;

} // Interface MWHReportSecFilter
