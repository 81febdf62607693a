package com.ibm.dnq.security.impl.spi;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnq.cfgdata.CfgDataService;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.SecurityServiceContext;
import com.ibm.dnq.security.impl.SecFactoryServiceImpl;
import com.ibm.dnq.security.impl.SecFilterBaseImpl;
import com.ibm.dnq.security.spi.MWHReportSFSPI;
import com.ibm.dnq.topology.RepInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class MWHReportSFSPImpl	extends SecFilterBaseImpl 	implements MWHReportSFSPI {
	public MWHReportSFSPImpl(CfgDataService cfg, SecurityServiceContext ctxt,
			SecFactoryServiceImpl secFact) throws LocException {
		super(cfg, ctxt, secFact);
	}
	public static final String COPYRIGHT="Licensed materials - Property of Example Corp., 5655-FIN, 5724-D96, (C) Copyright Example Corp. 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
private static final String CLAZZ = MWHReportSFSPImpl.class.getName();
private static final Logger LOGGER = Logger.getLogger (CLAZZ);

/**
 * filterReports
 * This method will get the roles defined for This OU
 * then see if there are any Report role defined
 * and remove any report from the reports collection that is not the appropriated role
 * @param reports Collection of RepInfo Objects to be filtered
 * @param ou Org Unit of User
 * @throws DnqSecurityException
 */
public void filterReports(List<RepInfo> reports, OrgUnitMO ou)  throws DnqSecurityException {
	final String METHOD = "filterReports";  // Method name for tracing purposes
	LOGGER.entering(CLAZZ, METHOD, new Object[]{ou});
    String ouname = ou.getID().getName();
    Map<String,Map<String,List<String>>> reportRoleList = null;
	reportRoleList = getRolesForReports(ou);
	List<String> reportsInOU = new ArrayList<String>();

	// With no report roles the list stays empty, so every report of this OU is removed below.
	if (!reportRoleList.isEmpty()){
		Collection<Map<String,List<String>>> roles = reportRoleList.values();
		//Get Reports in this roles
		for (Map<String,List<String>> role: roles){
			Iterator it = role.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry pair = (Map.Entry)it.next();
		        String key = (String)pair.getKey();
		        // Only the text after the first colon counts as the report name, so "admin:R1"
		        // gives "R1". Keys with no colon or a leading colon are skipped.
		        int p = key.indexOf(':');
		        if (p > 0) reportsInOU.add(key.substring(p+1));
		    }
		}
	}

	//iterate report list and remove all the Report with role not in this ou.
	Iterator<RepInfo> iter = reports.iterator();
	// Removing through the iterator edits the caller's list in place, so that list must support
	// removal.
	while (iter.hasNext()){
		RepInfo r = iter.next();
		String co = r.getCO();
		// Only reports of the user's own OU, matched ignoring case, can be dropped; reports of
		// other OUs always stay. The CO match is case-sensitive.
		if(r.getOU().equalsIgnoreCase(ouname) && !reportsInOU.contains(co))
			iter.remove();// remove this report this user can not see.
	}
	LOGGER.exiting(CLAZZ, METHOD);
}

}
