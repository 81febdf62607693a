package com.ibm.dnq.security.impl.spi;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueMO;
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
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Filters queues by the OU given at construction. OU rights are always taken from that OU, never
 * from the queue being checked.
 */
public class QueueSFSPImpl extends SecFilterBaseImpl implements QueueSFSPI
{
  /**
   * Constant for the Copyright
   */
  public static final String COPYRIGHT = "";

  private static final String CLAZZ = QueueSFSPImpl.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLAZZ);
  
  private final OrgUnitMO ou;

  /**
   * Constructor    
   * @param ou
   */
  public QueueSFSPImpl(OrgUnitMO ou)
  {
    super();
    this.ou = ou;
  }

  /**
   * {@inheritDoc}
   */
  public void filterQueues(Collection<? extends QueueMO> queues, EnumSet<Action> actions)
    throws DnqSecurityException
  {
    final String METHOD = "filterQueues";
    
    LOGGER.entering(CLAZZ, METHOD, new Object[] {queues, actions});

    if (null == queues || null == actions) 
    {
      throw new NullPointerException();
    }

    // determine instances that shall be removed
    List<QueueMO> queuesToBeRemoved = new ArrayList<QueueMO>();
    // Each queue goes through isAllowed, so the any-of-the-actions rule is the same for filtering
    // and for direct calls.
    for (QueueMO queue : queues) 
    {
      if (!isAllowed(queue, actions))
      {
        queuesToBeRemoved.add(queue);
      }
    }
    LOGGER.logp(Level.FINER, CLAZZ, METHOD, "Queues to be removed [{0}]", queuesToBeRemoved);
    
    // remove inaccessible instances
    for (QueueMO queue : queuesToBeRemoved) 
    {
      queues.remove(queue);
    }
    LOGGER.logp(Level.FINE, CLAZZ, METHOD, "Accessible queues [{0}]", queues);

    LOGGER.exiting(CLAZZ, METHOD);
  }
  
  /**
   * Returns whether an exemplary {@link Queue} is accessible for a list of {@link Action}.
   * @param queue Queue that has to be checked. Never null.
   * @param actions Actions that have to be checked. Never null. 
   * @return <code>true</code> if the one of the given {@link Action}s is allowed 
   *         on the given {@link Queue}
   * @throws DnqSecurityException if the security check is not successful
   */
  public boolean isAllowed(QueueMO queue, EnumSet<Action> actions) throws DnqSecurityException
  {
    final String METHOD = "isAllowed";
    
    LOGGER.entering(CLAZZ, METHOD, new Object[] {queue, actions});

    if (null == queue || null == actions) 
    {
      throw new NullPointerException();
    }
    
    boolean isAllowed = false;
    Iterator<Action> iter = actions.iterator();
    // Stops at the first allowed action. An empty action set returns false.
    while (!isAllowed && iter.hasNext()) 
    {
      isAllowed = isAllowedActionForQueue(queue, iter.next());
    }
    
    LOGGER.exiting(CLAZZ, METHOD, isAllowed);
    
    return isAllowed;
  }
  
  /**
   * Get a MessageSecFilter for a queue in the OU of this object
   * @param queue The queue for which the MessageSecFilter is returned.
   * @return The filter that has message security filtering for a queue.  Never null. 
   * @throws LocException if the MessageSecurityFilters could not be retrieved.
   */
  public MessageSecFilter getMessageSecFilter(QueueMO queue) throws LocException
  {
    // Uses the given queue. The no-argument overload builds the filter for this object's OU
    // instead, and both use the inherited service context.
    return getFactory().getMessageSecFilter((com.ibm.dnq.security.SecurityServiceContext) service_context,queue);
  }


  /**
   * Get a MessageSecFilter for the OU in this object
   * @return The filter that has message security filtering for a queue.  Never null.  
   * @throws LocException if the MessageSecurityFilters could not be retrieved.
   */
  public MessageSecFilter getMessageSecFilter() throws LocException
  {
    return getFactory().getMessageSecFilter((SecurityServiceContext) service_context,ou);
    
  }
  

  /**
   * Returns whether an exemplary {@link Queue} is accessible for a {@link Action}.
   * @param queue Queue that has to be checked. Never null.
   * @param action Action that has to be checked. Never null. 
   * @return <code>true</code> if the given {@link Action} is allowed on the given {@link OrgUnit}
   * @throws DnqSecurityException if the security check is not successful
   */
  protected boolean isAllowedActionForQueue(QueueMO queue, Action action)
    throws DnqSecurityException 
  {
    final String METHOD = "isAllowedActionForQueue";
    
    LOGGER.entering(CLAZZ, METHOD, new Object[] {queue, action});

    boolean isAllowed = false; 

    // Both rights sets are loaded before the switch, even for actions that end up denied.
    EnumSet<OuRight> ouRightSet = getRightsForOu(ou);
    EnumSet<QueueRight> queueRightSet = getRightsForQueue(queue);
    
    switch (action) 
    {
      case VIEW:
        // determine if the OU- and queue-specific rights indicate that the user can view the queue
        if (ouRightSet.contains(OuRight.VIEWHISTORY)) 
        {
          // the user is not allowed to view the queue only if it has VIEWHISTORY permission only
          isAllowed = (ouRightSet.size() > 1);
        }
        else
        {
          isAllowed = !ouRightSet.isEmpty();
        }
        
        if (!isAllowed)
        {
          // if there are queue rights for the queue the user shall be allowed to VIEW the queue
          isAllowed = !queueRightSet.isEmpty();
        }
        break;

      // USE differs from VIEW only in the fallback for template queues. For example, a template
      // queue where the user has queue rights but no TEMPLATEADMIN and no usable OU rights passes
      // VIEW but fails USE.
      case USE:
        // determine if the OU- and queue-specific rights indicate that the user can view/use/edit 
        // the queue
        if (ouRightSet.contains(OuRight.VIEWHISTORY)) 
        {
          // the user is not allowed to view the queue only if it has VIEWHISTORY permission only
          isAllowed = (ouRightSet.size() > 1);
        }
        else
        {
          isAllowed = !ouRightSet.isEmpty();
        }
        
        if (!isAllowed)
        {
          // This branch runs only when the OU rights did not already grant access. Here the queue
          // type alone decides which queue rights suffice.
          if(QueueType.TEMPLATE.equals(queue.getID().getType()))
          {
            // in case of a template queue the user only needs the TEMPLATEADMIN right 
            // (or any OU-specific right) in order to be allowed to view the queue
            isAllowed = queueRightSet.contains(QueueRight.TEMPLATEADMIN);
          }
          else
          {
            // in case of a non-template queue the user needs queue-specific rights in order 
            // to be allowed to view the queue
            isAllowed = !queueRightSet.isEmpty();
          }
        }
        break;

      default:
        // unsupported actions
        isAllowed = false;
        break;
    }
        
    LOGGER.exiting(CLAZZ, METHOD, isAllowed);
    return isAllowed;
  }
}
