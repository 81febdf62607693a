/*
 * Filters organisational units in place, keeping only those the caller may view or use.
 * filterOrgUnits drops each unit whose own rights, from the inherited getRightsForOu, fall short
 * and whose queue rights map is also empty. isAllowed wraps one unit in a one-element list and
 * reports whether it survived that same filter.
 */
package com.ibm.dnq.security.impl.spi;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.impl.OuRight;
import com.ibm.dnq.security.impl.SecFilterBaseImpl;
import com.ibm.dnq.security.spi.OrgUnitSFSPI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OrgUnitSFSPImpl extends SecFilterBaseImpl implements OrgUnitSFSPI {
    private static final String CLAZZ = OrgUnitSFSPImpl.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLAZZ);


    public void filterOrgUnits(Collection<? extends OrgUnitMO> ous, EnumSet<Action> actions) throws LocException {
        final String METHOD = "filterOrgUnits";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLAZZ, METHOD, new Object[] { ous, actions });
        }

        if (ous == null) {
            throw new NullPointerException("Collection of OrgUnitMO");
        }
        if (actions == null) {
            throw new NullPointerException("EnumSet of security.Action");
        }

        if (ous.isEmpty()) {
            return;
        }

        // When neither VIEW nor USE is requested, no unit can qualify, so the whole collection is
        // emptied without looking up any rights.
        if (!actions.contains(Action.VIEW) && !actions.contains(Action.USE)) {
            ous.clear();
            LOGGER.exiting(CLAZZ, METHOD, ous);
            return;
        }

        Iterator<? extends OrgUnitMO> iter = ous.iterator();

        while (iter.hasNext()) {
            OrgUnitMO oumo = iter.next();
            boolean keep = false;

            Set<OuRight> ouRightSet = getRightsForOu(oumo);
            // A unit passes on its own rights only with at least one right besides VIEWHISTORY:
            // the set {VIEWHISTORY} has size 1 against needed 2 and fails, while {VIEWHISTORY, X}
            // has size 2 and passes.
            int needed = 1;
            if (ouRightSet.contains(OuRight.VIEWHISTORY)) {
                needed = 2; // VIEWHISTORY alone is not enough
            }
            keep = (ouRightSet.size() >= needed);

            if (!keep) {
                // Fall back to any rights on the queues
                Map<?, ?> queueRightsMap = getQueueRightsMap(oumo);
                keep = !queueRightsMap.isEmpty();
            }

            if (!keep) {
                // Removing through the iterator lets the collection shrink during the loop, so the
                // caller's collection must support removal.
                iter.remove();
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.exiting(CLAZZ, METHOD, "removed " + oumo);
                }
            }
        }

        LOGGER.exiting(CLAZZ, METHOD, ous);
    }


    public final boolean isAllowed(OrgUnitMO ou, EnumSet<Action> actions) throws LocException {
        if (ou == null) {
            throw new NullPointerException("OrgUnitMO");
        }
        if (actions == null) {
            throw new NullPointerException("EnumSet of Action");
        }

        Collection<OrgUnitMO> ous = new ArrayList<OrgUnitMO>(1);
        ous.add(ou);

        // Reusing the bulk filter keeps single-unit checks under identical rules; true means the
        // unit was not removed.
        filterOrgUnits(ous, actions);
        return (ous.size() > 0);
    }

}
