package com.ibm.dnq.security.impl.spi;

import com.ibm.dnp.jab.common.COKey;
import com.ibm.dnp.jab.common.RoleDefIf;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.ReportPO;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.impl.SecFilterBaseImpl;
import com.ibm.dnq.security.spi.MWHReportSFSPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Default implementation of the report security filter SPI.
 *
*/
public class MWHReportSFSPImpl extends SecFilterBaseImpl implements MWHReportSFSPI {
    private static final String CLAZZ = MWHReportSFSPImpl.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLAZZ);
 
    /**
     * Identify Report managed Objects which are accessible 
     * based on the current subject and the given OU.
     */
    public void filterReports(List<ReportPO> reports, OrgUnitMO ou) throws DnqSecurityException {
        final String METHOD = "filterReports";
        LOGGER.entering(CLAZZ, METHOD, new Object[] { ou });
        // A null ou fails here with a NullPointerException before any role lookup.
        final String ouname = ou.getID().getName();
        List<? extends RoleDefIf> reportRoleList =  null;
        reportRoleList = getRolesForReports(ou);
          //step 1. get Reports in that OU
        final List<String> reportsInOU = new ArrayList<String> ();
        // Collects the CO names granted by every report role of this OU. Duplicates across roles
        // do no harm, because the list is only used with contains().
        if (!reportRoleList.isEmpty()) {
          for (RoleDefIf role : reportRoleList) {
            Set<COKey> cokeys = role.getCOKeys();  // get all the COKey for that OU
            Iterator<COKey> keysIter = cokeys.iterator();
            while (keysIter.hasNext()) {
              COKey cokey = keysIter.next();
              reportsInOU.add(cokey.getName());
            }
          }
        }
       //step 2. Go through reports list and only remove reports which are in the OU 
        final Iterator<ReportPO> iter = reports.iterator();
        while (iter.hasNext()) {
            final ReportPO r = iter.next();
            String co = r.getCO() ;
            // Reports of other OUs are never removed. The OU match ignores case, but the CO match
            // below is exact and case-sensitive.
            if (r.getOU().equalsIgnoreCase(ouname)) {
               // ensure its not in one the report's list
               if (!reportsInOU.contains(co)) iter.remove();
            }
        }
        LOGGER.exiting(CLAZZ, METHOD);
    }
       
}
