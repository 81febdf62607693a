package com.ibm.dnq.security.impl.spi;

import com.ibm.dnp.util.model.InstanceMO;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.impl.OuRight;
import com.ibm.dnq.security.impl.SecFilterBaseImpl;
import com.ibm.dnq.security.spi.OrgUnitSFSPI;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements the {@link com.ibm.dnq.security.spi.OrgUnitSFSPI OrgUnitSFSPI}
 * API for <em>OrgUnitSFSP</em> which is a helper for various {@link com.ibm.dnq.security.spi.OrgUnitSFSPI} operations.
 */
public class OrgUnitSFSPImpl extends SecFilterBaseImpl implements OrgUnitSFSPI {

    private static final String CLAZZ = OrgUnitSFSPImpl.class.getName();

    private static final Logger LOGGER = Logger.getLogger(CLAZZ);

	/**
	 * @see com.ibm.dnq.security.spi.OrgUnitSFSPI#filterInstances(java.util.Collection, java.util.EnumSet)
	 */
	public void filterInstances(final Collection<? extends InstanceMO> instances, final EnumSet<Action> actions) {
		if (instances == null)
			throw new NullPointerException("Collection of InstanceMO");
		
		if (actions == null)
			throw new NullPointerException("EnumSet of security.Action");
		
		//stub: the instances are left unfiltered
	}//filterInstances()

	/**
	 * see com.ibm.dnq.security.spi.OrgUnitSFSPI#filterOrgUnits(java.util.Collection, java.util.EnumSet)
	 */
	public void filterOrgUnits(final Collection<? extends OrgUnitMO> ous, final EnumSet<Action> actions)
            throws DnqSecurityException {
        final String METHOD = "filterOrgUnits";

        if (LOGGER.isLoggable(Level.FINER))
            LOGGER.entering(CLAZZ, METHOD, new Object[]{ous, actions});

        if (ous == null)
            throw new NullPointerException("Collection of OrgUnitMO");

        if (actions == null)
            throw new NullPointerException("EnumSet of security.Action");

        //if the collection is empty, there is nothing to do and we can just return
        if (ous.isEmpty())
            return;

        //We need to check if are authorized to any of the requested operations. we must be able to at least view
        //an OU in order to do anything with it.
        if (!actions.contains(Action.VIEW) && !actions.contains(Action.USE)) {
            ous.clear();
            LOGGER.exiting(CLAZZ, METHOD, ous);
            return;
        }

        final Iterator<? extends OrgUnitMO> iter = ous.iterator();

        while (iter.hasNext()) {
            final OrgUnitMO oumo = iter.next();
            boolean keep = false;

            //we can check if we have OU right to view or use the OU and remove if we don't
            final Set<OuRight> ouRightSet = getRightsForOu(oumo);
            //We will need at least one right in most cases. However, if we have the viewhistory right, we will
            //need 2 rights total because viewhistory alone is not enough
            final int needed = ouRightSet.contains(OuRight.VIEWHISTORY) ? 2 : 1;

            //is the size large enough?
            keep = ouRightSet.size() >= needed; //there must be at least as many rights as we've decided we need

            if (!keep) {
                //before we toss it, let's make sure we don't have any rights to any Queues we care about
                final Map<?, ?> queueRightsMap = getQueueRightsMap(oumo);
                keep = !queueRightsMap.isEmpty(); //if there are any entries at all, we're interested
            }

            if (!keep) {
                iter.remove();

                if (LOGGER.isLoggable(Level.FINE))
                    LOGGER.exiting(CLAZZ, METHOD, "removed " + oumo);
            }
        }//while

		LOGGER.exiting(CLAZZ, METHOD, ous);
	}
}
