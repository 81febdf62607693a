package com.ibm.dnq.queue;

import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnq.security.MessageSecFilter;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class QcListMessagesResultImpl implements QcListMessagesResult
{
	// fields ---------------------------------------------------------------

	protected List<? extends QcMsgListItem> resultList;

	protected Set<MessageMO> resultMOSet;

	protected MessageSecFilter.QueryType secQueryType;

	protected MessageSecFilter.UserRightsInfo secUserRights;


	// constructor ----------------------------------------------------------

	/** Constructor.
	 * @param  resultList
	 *         is the list of queue items contained in this result.
	 *         If it is {@code null} an empty list is created as result list,
	 *         overwriting the 2nd parameter in this case.
	 * @param  resultMOSet
	 *         is the set of message MOs of the items in the given result list.
	 */
	public QcListMessagesResultImpl
		(List<? extends QcMsgListItem> resultList,
		 Set<MessageMO>                resultMOSet)
	{
		// A null list also replaces the given set, even a non-null one, so list and set are both
		// empty and immutable. A non-null list keeps the given set as it is, null included.
		if (resultList == null) {
			resultList = Collections.emptyList();
			resultMOSet = Collections.emptySet();
		}

		// After this point resultList is never null, so size() and getList() cannot throw on a
		// missing list.
		this.resultList  = resultList;
		this.resultMOSet = resultMOSet;
	}

	/**
	 * Until this is called, getQueryType() and getUserRightsInfo() return null.
	 */
	public void setSecurityInfo
		(MessageSecFilter.QueryType          secQueryType,
		 MessageSecFilter.UserRightsInfo     secUserRights)
	{
		this.secQueryType  = secQueryType;
		this.secUserRights = secUserRights;
	}


	// implemented methods of QcListMessagesResult --------------------------

	@Override public final int size()
	{
		return resultList.size();
	}

	@Override public final List<? extends QcMsgListItem> getList()
	{
		return resultList;
	}

	@Override public final Set<MessageMO> getMessageMOs()
	{
		return resultMOSet;
	}

	@Override public final MessageSecFilter.QueryType getQueryType()
	{
		return secQueryType;
	}

	@Override public final MessageSecFilter.UserRightsInfo getUserRightsInfo()
	{
		return secUserRights;
	}

}
