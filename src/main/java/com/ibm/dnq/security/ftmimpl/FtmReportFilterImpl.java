/*
 * Removes in place, from the caller's list, each report of one organizational unit that the
 * current user may not see. It asks the security provider for the user's roles in that unit,
 * limited to MER_REPORT objects, and collects the names those keys grant. It then drops each
 * report of the unit whose CO is not among them. A provider failure is logged and rethrown, and
 * the list is left unchanged.
 */
package com.ibm.dnq.security.ftmimpl;

import com.ibm.dnp.jab.common.COKey;
import com.ibm.dnp.jab.common.COspec;
import com.ibm.dnp.jab.common.RoleDefIf;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.ReportPO;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.impl.SecurityMessages;
import com.ibm.dnq.security.spi.MWHReportSFSPI;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Filters reports: a report of the organizational unit stays when one of the user's roles names
 * it as a "MER_REPORT" object; reports of other units are left alone.
 */
public class FtmReportFilterImpl extends FtmSecFilterBase implements MWHReportSFSPI
{
    private static final String CLS = FtmReportFilterImpl.class.getName() ;
    private static final Logger LOGGER = Logger.getLogger( CLS) ;

    public void filterReports( List<ReportPO> reports, OrgUnitMO ou) throws DnqSecurityException {
        final String MTH = "filterReports" ;
        LOGGER.entering( CLS, MTH, new Object[] { reports, ou }) ;
        final String oun = ou.getID().getName() ;
        List<? extends RoleDefIf> roles ;
        try {
            roles = securityProvider.getSecurityRoles( oun, getUserIdentity().getNameForBroker(),
                    Collections.singletonList( new COspec( "MER_REPORT", "*"))) ;
        }
        catch( LocException e) {
            final DnqSecurityException ex = new DnqSecurityException( SecurityMessages.FAILED_TO_RETRIEVE_ACCESS_RIGHTS_INTERNAL_1, new Object[] { oun}, e) ;
            LogUtil.log( LOGGER, CLS, MTH, ex) ;
            throw ex ;
        }
        Set<String> granted = new HashSet<String>() ;
        for( RoleDefIf role : roles) {
            for( COKey key : role.getCOKeys()) {
                // Keys of any other type are skipped, even if a returned role carries them.
                if ( "MER_REPORT".equals( key.getType())) granted.add( key.getName()) ;
            }
        }
        // The list must allow removal through its iterator; a read-only list throws
        // UnsupportedOperationException at the first report to drop.
        for( Iterator<ReportPO> iter = reports.iterator() ; iter.hasNext() ; ) {
            ReportPO r = iter.next() ;
            // The unit name matches ignoring case, but the CO must match a granted name exactly.
            // For unit "BANK1", a report with OU "bank1" and an ungranted CO is removed. With no
            // granted names, every report of the unit goes.
            if ( oun.equalsIgnoreCase( r.getOU()) && ! granted.contains( r.getCO())) iter.remove() ;
        }
        LOGGER.exiting( CLS, MTH, reports) ;
    }
}
