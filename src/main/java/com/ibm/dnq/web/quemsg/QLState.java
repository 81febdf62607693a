/*
 * Holds the state of a queue list view: the org units, the selected org unit and queue, the queue
 * family list with its count and timestamp, the allowed list actions, and one filter pattern per
 * org unit. The static helpers accept a null state and then return false or an empty string
 * instead of throwing. setQueueFamilyList replaces list, count and timestamp together and drops
 * the cached Date, so getQLTimestampDate rebuilds it from the new timestamp.
 */
package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.util.QueueFamilyInfo;
import com.ibm.dnq.util.QueueFamilyOrder;
import com.ibm.dnq.web.mer.MsgListAction;

import java.io.Serializable;
import java.util.Date;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.List;

public class QLState implements Serializable {
	public static final String LOOKUP_KEY = QLState.class.getName();

	private List<OrgUnit>						ou_list;
	private	OrgUnitMO					selected_ou;
	
	private QueueFamilyOrder					queue_order;
	private List<QueueFamilyInfo<QueueActionInfo>>	queue_family_list;
	private int									queue_count;
	private long								quelist_timestamp;
	private EnumSet<MsgListAction>				amiq_actions;
	/**
	 * Not serialized, so it is null after deserialization and is rebuilt lazily from
	 * quelist_timestamp.
	 */
	private transient Date						quelist_tsdate;
	
	private	QueueMO								selected_queue;
	
	/**
	 * Keyed by org unit so each one keeps its own filter text.
	 */
	private Hashtable<OrgUnitMO, String>		filterPatterns;

	public QLState() {
		filterPatterns = new Hashtable<OrgUnitMO, String>();
	}

	public final List<OrgUnit>	getOrgUnitList() { return ou_list; }
	public final void setOrgUnitList(List<OrgUnit> oul) { ou_list = oul; }

	public final OrgUnitMO	getSelectedOU() { return selected_ou; }
	public final void	setSelectedOU(OrgUnitMO oumo) { selected_ou = oumo; }
	
	public static final boolean isSelectedOU(QLState qls, OrgUnitMO ou) {
		// A null state, null org unit or no selection gives false; otherwise equals decides.
		return ou != null && qls != null && qls.getSelectedOU() != null ? ou.equals(qls.getSelectedOU()) : false;
	}

	public final QueueFamilyOrder	getOrder() { return queue_order; }
	public final void			setOrder(QueueFamilyOrder order) { queue_order = order; }

	public static final String getDisplayName(final QueueFamilyInfo<?> qfi) { return qfi != null ? qfi.getDisplayName() : ""; }
	public static final String getPurposeString(final QueueFamilyInfo<?> qfi) { return qfi != null ? qfi.getQueueID().getPurpose().toString() : ""; }

	public final List<QueueFamilyInfo<QueueActionInfo>>	getQueueFamilyList() { return queue_family_list; }
	public final long getQLTimestamp() { return quelist_timestamp; }
	/**
	 * A timestamp of 0 means no list time is known, so the result stays null and nothing is
	 * cached.
	 */
	public final Date getQLTimestampDate() {
		Date	result = quelist_tsdate;
		if (result == null && quelist_timestamp != 0) {
			result = new Date(quelist_timestamp);
			quelist_tsdate = result;
		}
		return result;
	}
	public final int getQueueCount() { return queue_count; }
	public final void setQueueFamilyList(List<QueueFamilyInfo<QueueActionInfo>> qfil, int qc, long timestamp) {
										queue_family_list = qfil;
										queue_count = qc;
										quelist_timestamp = timestamp;
										// Clearing the cache keeps the next getQLTimestampDate
										// from returning the old list's time.
										quelist_tsdate = null;
								 	}

	public final QueueMO	getSelectedQueue() { return selected_queue; }
	public final void	setSelectedQueue(QueueMO qmo) { selected_queue = qmo; }
	
	public static final boolean isSelectedQueue(QLState qls, QueueMO que) {
		return que != null && qls != null && qls.getSelectedQueue() != null ? que.equals(qls.getSelectedQueue()) : false;
	}

	public static final boolean isSelectedQFM(QLState qls, QueueFamilyInfo qfi, QueueType qt) {
		if (qfi != null && qt != null && qls != null && qls.getSelectedQueue() != null) {
			QueueID qid = qfi.getQueueID(qt);
			return qid.equals(qls.getSelectedQueue().getID());
		}
		return false;
	}

	public static final boolean isMainQT(final QueueType qt) { return QueueType.MAIN == qt; }

	public static final boolean isMainQueue(QueueMO que) { return (que != null && que.getID().getType() == QueueType.MAIN); }

	public final EnumSet<MsgListAction>	getAvailableAmiqActions() { return amiq_actions; }
	public final void setAvailableAmiqActions(EnumSet<MsgListAction> actions) { amiq_actions = actions; }

	public final boolean	getShowActionsColumn() { return amiq_actions != null; }
	
	/**
	 * 0 means the actions column is hidden; a set that is present spans at least one column, e.g.
	 * an empty set gives 1 and three actions give 3.
	 */
	public final int	getActionsColumnSpan() {
		int span = 0;
		if (amiq_actions != null) {
			span = amiq_actions.size();
			if (span < 1)
				span = 1;
		}
		return span;
	}
	
	public final Hashtable<OrgUnitMO, String> getFilterPatterns() { return filterPatterns; }

	public static final String getFilterPattern(final QLState qlstate) {
		// A null state yields an empty string, but a state with no selected org unit, or an org
		// unit with no stored pattern, yields null.
		if (qlstate != null)
			return qlstate.getSelectedOU() != null ? qlstate.getFilterPatterns().get(qlstate.getSelectedOU()) : null;
		else
			return "";
	}

	/**
	 * Replaces any earlier pattern for that org unit; Hashtable throws NullPointerException if
	 * either argument is null.
	 */
	public final void setFilterPattern(String filterPattern, OrgUnitMO ou) {
		filterPatterns.put(ou, filterPattern);
	}
}
