package com.ibm.dnq.topology;

import com.ibm.dnp.util.model.OrgUnitMO;

/**
 * Extends OrgUnitMO with a display name.
 */
public interface OrgUnit extends OrgUnitMO {
	public String getDisplayName();
}
