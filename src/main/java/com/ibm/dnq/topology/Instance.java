/*
 * Instance model that additionally exposes a display name string.
 */
package com.ibm.dnq.topology;

import com.ibm.dnp.util.model.InstanceMO;

public interface Instance extends InstanceMO {
	public String getDisplayName();
}
