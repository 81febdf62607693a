/*
 * Security filter contract that receives a report list and its parent org unit; failures raise
 * DnqSecurityException.
 */
package com.ibm.dnq.security;

import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.ReportPO;

import java.util.List;

public interface MWHReportSecFilter extends SecurityFilter {
	public void filterReports(List<ReportPO> reports, OrgUnitMO parent_orgunit) throws DnqSecurityException;
}
