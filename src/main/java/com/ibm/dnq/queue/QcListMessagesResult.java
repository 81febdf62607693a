/*
 * Result of listing messages: the items, their MessageMO set, and security query details.
 */
package com.ibm.dnq.queue;

import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnq.security.MessageSecFilter;

import java.util.List;
import java.util.Set;

public interface QcListMessagesResult
{
	 int size();

	 List<? extends QcMsgListItem> getList();

	 Set<MessageMO> getMessageMOs();

	 MessageSecFilter.QueryType getQueryType();

	 MessageSecFilter.UserRightsInfo getUserRightsInfo();

}
