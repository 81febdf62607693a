/*
 * Queue model extended with links to its org unit and instance, plus message-presentation
 * settings.
 */
package com.ibm.dnq.topology;

import com.ibm.dnp.util.model.QueueMO;

import java.util.List;

public interface Queue extends QueueMO {
	public OrgUnit getOrgUnitTO();
	public Instance getInstanceTO();
	public ViewConfig getUnformattedViewConfig();
	public List<String> getButtonIDsForMsgPres();
	public boolean isValidateRM();
}
