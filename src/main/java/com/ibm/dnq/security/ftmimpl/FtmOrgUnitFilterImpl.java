/*
 * Filters organization units and checks actions on a unit, judging only by which actions are
 * requested. If VIEW or USE is among them, every unit is kept and isAllowed returns true; any
 * other request clears the collection in place or returns false. No party or queue rights are
 * read.
 */
package com.ibm.dnq.security.ftmimpl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.spi.OrgUnitSFSPI;

import java.util.Collection;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FtmOrgUnitFilterImpl extends FtmSecFilterBase
    implements OrgUnitSFSPI
{
    //------------------------------------------------------------
    // Constants and static resources.
    //------------------------------------------------------------
    private static final String CLS =
        FtmOrgUnitFilterImpl.class.getName();

    private static final Logger LOGGER =
        Logger.getLogger(CLS);

    //------------------------------------------------------------
    // Main methods.
    //------------------------------------------------------------
    @Override
    public void filterOrgUnits(
        Collection<? extends OrgUnitMO> ous, EnumSet<Action> actions)
    {
        final String METHOD = "filterOrgUnits";

        // The guard skips building the argument array when FINER logging is off.
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLS, METHOD, new Object[] {ous, actions});
        }

        if (ous == null) {
            throw new NullPointerException("Collection of OrgUnitMO");
        }

        if (actions == null) {
            throw new NullPointerException("EnumSet of security.Action");
        }

        // ------------------------------------------------------------
        // Nothing to do.
        // ------------------------------------------------------------
        if (ous.isEmpty()) {
            // An empty collection returns at once, without logging the exit.
            return;
        }

        // ------------------------------------------------------------
        // Determine what to show and how to filter it.
        // ------------------------------------------------------------
        if (!actions.contains(Action.VIEW) && !actions.contains(Action.USE)) {
            // Clearing changes the caller's collection, so that collection must support removal.
            ous.clear();
            LOGGER.exiting(CLS, METHOD, ous);
            return;
        }

        LOGGER.exiting(CLS, METHOD, ous);
    }

    /**
     * The unit is only checked for null and nothing else about it is read. The answer depends
     * solely on whether VIEW or USE is among the actions, so an empty set gives false and no call
     * here throws LocException.
     */
    public final boolean isAllowed(OrgUnitMO ou, EnumSet<Action> actions)
        throws LocException
    {
        final String METHOD = "isAllowed";

        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLS, METHOD, new Object[]{ou, actions});
        }

        if (ou == null)
            throw new NullPointerException("OrgUnitMO");

        if (actions == null)
            throw new NullPointerException("EnumSet of Action");

        final boolean result =
            actions.contains(Action.VIEW) || actions.contains(Action.USE);

        LOGGER.exiting(CLS, METHOD, result);

        return result;
    }
}
