/*
 * Holds the page's selection state: the chosen queue, an org-unit display name, a template flag,
 * and the selected message domain, sender and definition set, along with the candidate lists and
 * the message-type catalog. Selections are serialized, but the lists, the activated sets and the
 * catalog are transient and come back null after deserialization, so they must be set again before
 * use. MCAction reads the queue, selected domain, selected local address and catalog from here
 * when building links. The static isXxx helpers return false for null state or arguments, so
 * callers can test selections without null checks.
 */
package com.ibm.dnq.web.quemsg;

import com.ibm.dni.msgstds.ibmapi.MessageDefSetSO;
import com.ibm.dni.msgstds.ibmapi.MessageDomainSO;
import com.ibm.dni.msgstds.ibmapi.MtcCatalog;
import com.ibm.dni.msgstds.ibmapi.MtcEntry;
import com.ibm.dnp.util.model.MessageDefSetMO;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.topology.LocalAddress;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Captures the current selection state of the page: the queue,
 * the message domain, the sender, the message definition set and
 * the message type catalog, together with the lists to choose from.
 */
public class MCState implements Serializable {
	public static final String LOOKUP_KEY = MCState.class.getName();


	protected QueueMO queue_mo;
	protected String ou_dispname;
	protected boolean have_template;
	/**
	 * Transient: null after deserialization until setMessageDomainList runs again.
	 */
	protected transient List<? extends MessageDomainSO> msgdomain_list;
	protected MessageDomainSO selected_msgdomain;
	protected transient List<? extends LocalAddress> laddr_list;
	protected LocalAddress selected_sender;
	protected transient List<? extends MessageDefSetSO> msgdefset_list;
	protected transient Collection<? extends MessageDefSetMO> activated_msgdefsets;
	protected MessageDefSetSO selected_msgdefset;
	protected transient MtcCatalog msg_type_catalog;


	// Accessors and query operations

	public final QueueMO getQueue() {
		return this.queue_mo;
	}
	public final void setQueue(QueueMO queue) {
		this.queue_mo = queue;
	}

	/**
	 * An explicit display name wins, then the queue's org-unit name; null when neither is set.
	 */
	public final String getOUDisplayName() {
		if (this.ou_dispname != null) {
			return this.ou_dispname;
		}
		else if (this.queue_mo != null) {
			return this.queue_mo.getOrgUnitID().getName();  // default
		}
		else {
			return null;
		}
	}
	public void setOUDisplayName(String oudn) {
		this.ou_dispname = oudn;
	}

	// static query operation
	public static final boolean isTemplateQueue(MCState mcs) {
		// False with no state or no queue; otherwise true only when the queue ID's type is
		// TEMPLATE.
		if (mcs == null || mcs.getQueue() == null) { return false; }
		else {
			return QueueType.TEMPLATE.equals(mcs.getQueue().getID().getType());
		}
	}

	public final boolean isHaveTemplate() {
		return this.have_template;
	}
	public final void setHaveTemplate(boolean flag) {
		this.have_template = flag;
	}

	public final List<? extends MessageDomainSO> getMessageDomainList() {
		return this.msgdomain_list;
	}
	public final void setMessageDomainList(List<? extends MessageDomainSO> mdl) {
		this.msgdomain_list = mdl;
	}

	public final MessageDomainSO getSelectedMessageDomain() {
		return this.selected_msgdomain;
	}
	public final void setSelectedMessageDomain(MessageDomainSO md) {
		this.selected_msgdomain = md;
	}

	// static query operation
	public static final boolean isSelectedMessageDomain(MCState mcs, MessageDomainMO md) {
		// Compares a model object against the selected SO through equalsMO.
		if (md == null || mcs == null || mcs.getSelectedMessageDomain() == null) { return false; }
		else {
			return md.equalsMO(mcs.getSelectedMessageDomain());
		}
	}

	public final List<? extends LocalAddress> getLocalAddressList() {
		return this.laddr_list;
	}
	public final void setLocalAddressList(List<? extends LocalAddress> lal) {
		this.laddr_list = lal;
	}

	public final LocalAddress getSelectedSender() {
		return this.selected_sender;
	}
	/**
	 * Same field as getSelectedSender; the two getters are interchangeable.
	 */
	public final LocalAddress getSelectedLocalAddress() {
		return this.selected_sender;
	}
	public final void setSelectedLocalAddress(LocalAddress la) {
		this.selected_sender = la;
	}

	// static query operation
	public static final boolean isSelectedSender(MCState mcs, LocalAddress la) {
		if (la == null || mcs == null || mcs.getSelectedSender() == null) { return false; }
		else {
			// Uses plain equals, unlike the domain and definition-set checks, which use equalsMO.
			return la.equals(mcs.getSelectedSender());
		}
	}

	public final List<? extends MessageDefSetSO> getMessageDefSetList() {
		return this.msgdefset_list;
	}
	public final Collection<? extends MessageDefSetMO> getActivatedMessageDefSets() {
		return this.activated_msgdefsets;
	}
	/**
	 * The list and the activated collection are always replaced together.
	 */
	public final void setMessageDefSetList(List<? extends MessageDefSetSO> dsl,
				Collection<? extends MessageDefSetMO> xas) {
		this.msgdefset_list = dsl;
		this.activated_msgdefsets = xas;
	}

	public final MessageDefSetSO getSelectedMessageDefSet() {
		return this.selected_msgdefset;
	}
	public final void setSelectedMessageDefSet(MessageDefSetSO ds) {
		this.selected_msgdefset = ds;
	}

	// static query operations
	public static final boolean isSelectedMessageDefSet(MCState mcs, MessageDefSetMO ds) {
		if (ds == null || mcs == null || mcs.getSelectedMessageDefSet() == null) { return false; }
		else {
			return ds.equalsMO(mcs.getSelectedMessageDefSet());
		}
	}
	public static final boolean isActivatedMessageDefSet(MCState mcs, MessageDefSetMO ds) {
		if (ds == null || mcs == null || mcs.getActivatedMessageDefSets() == null) { return false; }
		else {
			// Membership depends on how the collection's elements define equality.
			return mcs.getActivatedMessageDefSets().contains(ds);
		}
	}

	public final MtcCatalog getCatalog() {
		return this.msg_type_catalog;
	}
	public final void setCatalog(MtcCatalog catalog) {
		this.msg_type_catalog = catalog;
	}

	// static utility operation
	public static final String getTitle(MtcEntry entry, Locale loc) {
		// A null entry yields an empty title, and a null locale falls back to the JVM default
		// locale.
		if (entry == null) { return ""; }
		if (loc == null) { loc = Locale.getDefault(); }
		return entry.getTitle(loc);
	}
}
