/*
 * Topology org unit that adds an optional display name to the model object it extends.
 * getDisplayName falls back to the name of the ID when no display name was given, and toString
 * writes the name in parentheses only when one is set.
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitModelObject;
import com.ibm.dnq.topology.Instance;
import com.ibm.dnq.topology.OrgUnit;

public class TopoOrgUnitImpl extends OrgUnitModelObject implements OrgUnit
{
  private final String display_name;
  
  public TopoOrgUnitImpl(Instance inst, OrgUnitID id, String dispname)
  {
    super(inst, id);
    display_name = dispname;
  }
  
  public final String getDisplayName()
  {
    return (display_name != null)? display_name : getID().getName();
  }

  /*** Subclass methods & predecessor overrides *****************************/

  public final Instance getInstanceTO()
  {
    return (Instance)getInstanceMO();
  }

  protected void toString(StringBuilder sb)
  {
    if (display_name != null)
    {
      sb.append('(').append(display_name).append(')');
    }
  }
}
