package com.ibm.dnq.topology;

import com.ibm.dnp.util.model.OrgUnitMO;

/**
 * Extends OrgUnitMO with a display name and a link to its Instance.
 */
public interface OrgUnit extends OrgUnitMO {
	public String getDisplayName();
	public Instance getInstanceTO();
}
