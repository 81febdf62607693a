package com.ibm.dnq.security.impl.spi;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.MessageSecFilter;
import com.ibm.dnq.security.SecurityServiceContext;
import com.ibm.dnq.security.impl.OuRight;
import com.ibm.dnq.security.impl.QueueRight;
import com.ibm.dnq.security.impl.SecFilterBaseImpl;
import com.ibm.dnq.security.spi.QueueSFSPI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements the {@link com.ibm.dnq.security.spi.QueueSFSPI QueueSFSPI}
 * API for <em>QueueSFSP</em> which is a helper for various {@link com.ibm.dnq.security.spi.QueueSFSPI} operations.
 */
public class QueueSFSPImpl extends SecFilterBaseImpl implements QueueSFSPI {
    private static final String CLAZZ = QueueSFSPImpl.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLAZZ);

    private final OrgUnitMO ou;

    /**
     * Creates a queue filter for the given OU.
     *
     * @param ou The given OrgUnitMO instance.
     */
    public QueueSFSPImpl(final OrgUnitMO ou) {
        this.ou = ou;
    }//QueueSFSP()

    /*
     * @see com.ibm.dnq.security.spi.QueueSFSPI
     */
    public void filterQueues(final Collection<? extends QueueMO> queues, final EnumSet<Action> actions) throws DnqSecurityException {
        final String METHOD = "filterQueues";
        LOGGER.entering(CLAZZ, METHOD, new Object[]{queues, actions});

        queues.getClass();
        actions.getClass();

        final List<QueueMO> queuesToBeRemoved = new ArrayList<QueueMO>();

        //for each queue in our collection, check whether it is allowed. if not, add it to the removal list
        for (final QueueMO queue : queues) {
            if (!isAllowed(queue, actions)) {
                queuesToBeRemoved.add(queue);
            }
        }

        LOGGER.logp(Level.FINER, CLAZZ, METHOD, "Queues to be removed [{0}]", queuesToBeRemoved);

        //remove all of the queues that we decided we don't want
        for (final QueueMO queue : queuesToBeRemoved) {
            queues.remove(queue);
        }

        //log the queues that remain
        LOGGER.logp(Level.FINE, CLAZZ, METHOD, "Accessible queues [{0}]", queues);

        LOGGER.exiting(CLAZZ, METHOD);
    }//filterQueues()

    /*
     * @see com.ibm.dnq.security.spi.QueueSFSPI
     */
    public boolean isAllowed(final QueueMO queue, final EnumSet<Action> actions) throws DnqSecurityException {
        final String METHOD = "isAllowed";
        LOGGER.entering(CLAZZ, METHOD, new Object[]{queue, actions});

        if (queue == null)
            throw new NullPointerException("QueueMO");

        if (actions == null)
            throw new NullPointerException("EnumSet of security.Action");

        boolean isAllowed = false;
        final Iterator<Action> iter = actions.iterator();

        //we only need to prove that we hold one of the actions. stop as soon as we find true.
        while (!isAllowed && iter.hasNext()) {
            isAllowed = isAllowedActionForQueue(queue, iter.next());
        }

        LOGGER.exiting(CLAZZ, METHOD, isAllowed);
        return isAllowed;
    }//isAllowed()

    /*
     * @see com.ibm.dnq.security.spi.QueueSFSPI
     */
    public MessageSecFilter getMessageSecFilter(final QueueMO queue) throws LocException {
        return getFactory().getMessageSecFilter((SecurityServiceContext) service_context, queue);
    }//getMessageSecFilter()

    /*
     * @see com.ibm.dnq.security.spi.QueueSFSPI
     */
    public MessageSecFilter getMessageSecFilter() throws LocException {
        return getFactory().getMessageSecFilter((SecurityServiceContext) service_context, ou);
    }//getMessageSecFilter()

    /**
     * This method can be used to determine whether we have rights to perform the specified action on the
     * specified queue.
     *
     * @param queue  The specified queue.
     * @param action The specified action.
     * @return True if we are allowed to perform the specified action on the specified queue; false otherwise.
     * @throws DnqSecurityException If we fail
     */
    protected boolean isAllowedActionForQueue(final QueueMO queue, final Action action) throws DnqSecurityException {
        final String METHOD = "isAllowedActionForQueue";
        LOGGER.entering(CLAZZ, METHOD, new Object[]{queue, action});
        boolean isAllowed = false;

        final Set<OuRight> ouRightSet = getRightsForOu(ou);
        final Set<QueueRight> queueRightSet = getRightsForQueue(queue);

        switch (action) {
            case VIEW:
                //any OU right passes the test; viewhistory alone is not enough
                if (ouRightSet.contains(OuRight.VIEWHISTORY)) {
                    isAllowed = ouRightSet.size() > 1;
                } else {
                    isAllowed = !ouRightSet.isEmpty();
                }

                //if that didn't work, try the queue rights
                if (!isAllowed) {
                    //use rights permit us to view the queue
                    isAllowed = queueRightSet.contains(QueueRight.USE);
                }

                //if it still hasn't worked, try the template admin right, but only if we are looking at a
                //create queue that is not a draft queue
                if (!isAllowed)
                    isAllowed = queueRightSet.contains(QueueRight.TEMPLATEADMIN) && (queue.getID().getPurpose() == QueuePurpose.CREATE)
                            && (queue.getID().getType() != QueueType.DRAFT);
                break;
            case USE:
                //check the OU rights first; viewhistory alone is not enough
                if (ouRightSet.contains(OuRight.VIEWHISTORY)) {
                    isAllowed = ouRightSet.size() > 1;
                } else {
                    isAllowed = !ouRightSet.isEmpty();
                }

                //if there were no OU rights, check queue rights
                if (!isAllowed) {
                    if (QueueType.TEMPLATE.equals(queue.getID().getType())) {
                        //for template queues, only the template admin right counts
                        isAllowed = queueRightSet.contains(QueueRight.TEMPLATEADMIN);
                    } else {
                        //for all other queues, we care about use rights
                        isAllowed = queueRightSet.contains(QueueRight.USE);

                        //otherwise the template admin right is enough for a create queue that is not a draft queue
                        if (!isAllowed)
                            isAllowed = queueRightSet.contains(QueueRight.TEMPLATEADMIN) && (queue.getID().getPurpose() == QueuePurpose.CREATE)
                                    && (queue.getID().getType() != QueueType.DRAFT);
                    }//if/else
                }//if
                break;

            default:
                isAllowed = false;
            break;
        }//switch

        LOGGER.exiting(CLAZZ, METHOD, isAllowed);
        return isAllowed;
    }//isAllowedActionForQueue()
}
