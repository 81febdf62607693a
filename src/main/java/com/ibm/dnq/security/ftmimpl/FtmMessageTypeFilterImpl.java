/*
 * Filters a collection of message types in place by the requested actions. If the actions include
 * neither VIEW nor USE, the whole collection is cleared; otherwise it is left unchanged. The
 * address is only checked for null and takes no further part.
 */
package com.ibm.dnq.security.ftmimpl;

import com.ibm.dnp.util.model.MessageAddressMO;
import com.ibm.dnp.util.model.MessageTypeMO;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.spi.MessageTypeSFSPI;

import java.util.Collection;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FtmMessageTypeFilterImpl extends FtmSecFilterBase
    implements MessageTypeSFSPI
{
    //------------------------------------------------------------
    // Constants and static resources.
    //------------------------------------------------------------
    private static final String CLS =
        FtmMessageTypeFilterImpl.class.getName();

    private static final Logger LOGGER =
        Logger.getLogger(CLS);

    //------------------------------------------------------------
    // Main methods.
    //------------------------------------------------------------
    @Override
    public void filterMessageTypes(
        Collection<? extends MessageTypeMO> types,
        MessageAddressMO address,
        EnumSet<Action> actions)
    {
        final String MTH = "filterMessageTypes";

        LOGGER.entering(CLS, MTH, new Object[]{types, address, actions});

        if (types == null) {
            throw new NullPointerException("Collection of MessageTypeMO");
        }

        if (address == null) {
            throw new NullPointerException("MessageAddressMO");
        }

        if (actions == null) {
            throw new NullPointerException("EnumSet of security.Action");
        }

        // ------------------------------------------------------------
        // Nothing to do.
        // ------------------------------------------------------------
        if (types.isEmpty()) {
            // An empty collection returns without logging the exit, since there is nothing to
            // remove.
            return;
        }

        // ------------------------------------------------------------
        // Determine what to show and how to filter it.
        // ------------------------------------------------------------
        if (!actions.contains(Action.VIEW) && !actions.contains(Action.USE)) {
            // clear changes the caller's collection, and Collection.clear may throw
            // UnsupportedOperationException if that collection does not support removal.
            types.clear();
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.exiting(CLS, MTH, "no supported action, removed all types");
            return;
        }

        // Reaching this point means VIEW or USE was requested, so every type is kept.
        LOGGER.exiting(CLS, MTH, types);
    }
}
