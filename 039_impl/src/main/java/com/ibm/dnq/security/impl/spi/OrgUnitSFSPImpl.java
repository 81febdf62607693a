package com.ibm.dnq.security.impl.spi;

import com.ibm.dnp.util.model.InstanceMO;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.impl.OuRight;
import com.ibm.dnq.security.impl.SecFilterBaseImpl;
import com.ibm.dnq.security.spi.OrgUnitSFSPI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The implementation of the SecurityFilter interface for an OrgUnit
 * 
 */
public class OrgUnitSFSPImpl extends SecFilterBaseImpl implements OrgUnitSFSPI
{
  /**
   * Constant for the Copyright
   */
  public static final String COPYRIGHT = "";

  private static final String CLAZZ = OrgUnitSFSPImpl.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLAZZ);
  
  /**
   * Constructor    
   */
  public OrgUnitSFSPImpl()
  {
    super();
  }

  /**
   * {@inheritDoc}
   */
  public void filterInstances(Collection<? extends InstanceMO> instances, EnumSet<Action> actions)
    throws DnqSecurityException
  {
    final String METHOD = "filterInstances";
    
    LOGGER.entering(CLAZZ, METHOD, new Object[] {instances, actions});

    if (null == instances || null == actions) 
    {
      throw new NullPointerException();
    }

    // log filtered instances after processing
    LOGGER.logp(Level.FINE, CLAZZ, METHOD, "Filtered instances [{0}]", instances);
    
    LOGGER.exiting(CLAZZ, METHOD);
  }

  /**
   * {@inheritDoc}
   */
  public void filterOrgUnits(Collection<? extends OrgUnitMO> ous, EnumSet<Action> actions) 
      throws DnqSecurityException
  {
    final String METHOD = "filterOrgUnits";
    
    LOGGER.entering(CLAZZ, METHOD, new Object[] {ous, actions});

    if (null == ous || null == actions) 
    {
      throw new NullPointerException();
    }

    // determine instances that shall be removed
    List<OrgUnitMO> ousToBeRemoved = new ArrayList<OrgUnitMO>();
    // An OU is kept if any one of the actions is allowed. An empty action set removes every OU.
    for (OrgUnitMO ou : ous) 
    {
      boolean isAllowed = false;
      Iterator<Action> iter = actions.iterator();
      while (!isAllowed && iter.hasNext()) 
      {
        isAllowed = isAllowedActionForOrgUnit(ou, iter.next());
      }
      if (!isAllowed) 
      {
        ousToBeRemoved.add(ou);
      }
    }
    LOGGER.logp(Level.FINER, CLAZZ, METHOD, "OUs to be removed [{0}]", ousToBeRemoved);
    
    // remove inaccessible instances
    for (OrgUnitMO ou : ousToBeRemoved) 
    {
      ous.remove(ou);
    }
    LOGGER.logp(Level.FINE, CLAZZ, METHOD, "Filtered OUs [{0}]", ous);

    LOGGER.exiting(CLAZZ, METHOD);
  }

  /**
   * Returns whether an exemplary {@link OrgUnit} is accessible for a {@link Action}.
   * @param ou OU that has to be checked. Never null.
   * @param action Action that has to be checked. Never null. 
   * @return <code>true</code> if the given {@link Action} is allowed on the given {@link OrgUnit}
   * @throws DnqSecurityException if the security check is not successful
   */
  protected boolean isAllowedActionForOrgUnit(OrgUnitMO ou, Action action)
    throws DnqSecurityException 
  {
    final String METHOD = "isAllowedActionForOrgUnit";
    
    LOGGER.entering(CLAZZ, METHOD, new Object[] {ou, action});

    boolean isAllowed = false; 

    // Both lookups run before the switch, so they happen even for actions that are then denied.
    EnumSet<OuRight> ouRightSet = getRightsForOu(ou);
    List<?> queuesRoleList = getRolesForQueueRights(ou);
    
    // VIEW and USE apply the same rule here. OU rights count unless VIEWHISTORY is the only one,
    // and otherwise any queue role in the OU grants access.
    switch (action) 
    {
      case VIEW:
        // determine if the OU-specific rights indicate that the user can view the OU
        if (ouRightSet.contains(OuRight.VIEWHISTORY)) 
        {
          // the user is not allowed to view the OU only if it has VIEWHISTORY permission only
          isAllowed = (ouRightSet.size() > 1);
        }
        else
        {
          isAllowed = !ouRightSet.isEmpty();
        }
        
        if (!isAllowed)
        {
          // if there are queue rights of the OU the user shall be allowed to VIEW the OU
          isAllowed = !queuesRoleList.isEmpty();
        }
        break;

      case USE:
        // determine if the OU-specific rights indicate that the user can view or perform 
        // OU-specific actions like e.g. dashboard refresh
        if (ouRightSet.contains(OuRight.VIEWHISTORY)) 
        {
          // the user is not allowed to view the OU only if it has VIEWHISTORY permission only
          isAllowed = (ouRightSet.size() > 1);
        }
        else
        {
          isAllowed = !ouRightSet.isEmpty();
        }
        
        if (!isAllowed)
        {
          // if there are queue rights of the OU the user shall be allowed to USE the OU
          isAllowed = !queuesRoleList.isEmpty();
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
