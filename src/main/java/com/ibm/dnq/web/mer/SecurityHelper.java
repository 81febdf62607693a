/*
 * Pairs an org unit with the caller's queue security filter after checking that the unit is
 * accessible for a requested action. QSF.get does the lookup and, when the unit is not found,
 * reports a bad-request status and message through the AjapiStatus instead of throwing.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.OrgUnitSecFilter;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.security.SecurityFactoryService;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.TopologyService;
import com.ibm.dnq.util.mear.AjapiStatus;

import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

// Helper class for Security objects
public final class SecurityHelper {
private static final String CLS = SecurityHelper.class.getName(); 
private static final Logger LOGGER = Logger.getLogger(CLS);

    /**
     * Immutable pair of the resolved org unit and the queue security filter built for it.
     */
    public static class QSF {
        public final OrgUnit orgUnit;
        public final QueueSecFilter secFilter;
        
        public QSF(OrgUnit ou, QueueSecFilter qsf) {
            orgUnit = ou;
            secFilter = qsf;
        }
        
        public static QSF get(AjapiStatus status, OrgUnitID ouid, Action act,
                SecurityFactoryService security, TopologyService topology)
        throws LocException 
        { final String MTH = "QSF.get"; 
        // get org unit 
          OrgUnitSecFilter ousf = security.getOrgUnitSecFilter(status.scc());
          // The lookup is filtered by the caller's org unit filter and restricted to the single
          // requested action, so null means the unit is unknown or not accessible for that action.
          OrgUnit ou = topology.getOrgUnit(ouid,ousf,EnumSet.of(act)); 
          if (ou==null) {
            // The failure is recorded in status as HTTP 400 plus a message; callers must treat a
            // null result as an already reported failure.
            status.fail(HttpServletResponse.SC_BAD_REQUEST); 
            LocMessage lm = new LocMessageImpl(MerWebMessages.ORG_UNIT_NOT_ACCESSIBLE_1,
                    new Object[] { ouid.getName() });
            // The message is formatted only when FINE logging is enabled.
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null)); 
            } 
            status.addMessage(lm);
            return null;    
        }
        // get queue security filter 
          QueueSecFilter qsf = security.getQueueSecFilter(status.scc(), ou);
          return new QSF(ou,qsf); 
        }
    }

}
