/*
 * Topology queue that adds a view configuration, an optional list of message-presentation button
 * IDs and a flag for RM validation, all fixed when it is built. The getters return these values as
 * stored. toString appends only the settings that differ from their defaults: a non-standard view,
 * a button list that is present, or the flag when it is set.
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueModelObject;
import com.ibm.dnq.topology.Instance;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.ViewConfig;

import java.util.Collections;
import java.util.List;

public class TopoQueueImpl extends QueueModelObject implements Queue
{
  private final ViewConfig       view_conf;
  private final List<String>     msgpres_buttons;
  private final boolean          validate_rm;
  
  public TopoQueueImpl(OrgUnit ou, QueueID id, ViewConfig vc, List<String> mpbl, boolean rm)
  {
    super(ou,id);
    
    // The view configuration is required, so a null one fails with NullPointerException right
    // after the superclass constructor has run.
    if (vc == null)
    {
      throw new NullPointerException("ViewConfig");
    }
    
    if (mpbl != null)
    {
      // The list is wrapped read-only so callers of getButtonIDsForMsgPres cannot change it, while
      // a null list is stored as null.
      mpbl = Collections.unmodifiableList(mpbl);
    }
    
    view_conf       = vc;
    msgpres_buttons = mpbl;
    validate_rm     = rm;
  }

  /*** Subclass methods & predecessor overrides *****************************/

  public final Instance getInstanceTO()
  {
    return (Instance)getInstanceMO();
  }

  public final OrgUnit getOrgUnitTO()
  {
    return (OrgUnit)getOrgUnitMO();
  }

  public final ViewConfig getUnformattedViewConfig()
  {
    return view_conf;
  }

  public final List<String> getButtonIDsForMsgPres()
  {
    return msgpres_buttons;
  }

  public final boolean isValidateRM()
  {
    return validate_rm;
  }
  
  protected void toString(StringBuilder sb)
  {
    if (view_conf != ViewConfig.STANDARD) { sb.append(":unformatted=").append(view_conf); }
    if (msgpres_buttons != null)          { sb.append(":mpbuttons=").append(msgpres_buttons); }
    if (validate_rm)                      { sb.append(":ValidateRM"); }
  }
}
