/*
 * An org unit model object with an optional display name, which falls back to the ID's name when
 * null and is appended in parentheses to the inherited string form.
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitModelObject;
import com.ibm.dnq.topology.OrgUnit;

public class TopoOrgUnitImpl extends OrgUnitModelObject implements OrgUnit {

   private final String display_name;

   public TopoOrgUnitImpl(OrgUnitID id, String dispname) {
      super(id);
      display_name = dispname;
   }

   @Override
   public final String getDisplayName() {
      return display_name != null ? display_name : getID().getName();
   }

   @Override
   protected void toString(StringBuilder sb) {
      if (display_name != null) {
         sb.append('(').append(display_name).append(')');
      }
   }
}
