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
 * An instance of MCState represents the state of a Message Center table.
 *
 * <p>
 * This class provides straight-forward getters and setters for the state,
 * together with some static helper methods that evaluate common conditions on
 * a (possibly <code>null</code>) state object.
 * </p>
 */
public class MCState implements Serializable {

	/**
	 * The key under which a state object is looked up.
	 */
	public final static String LOOKUP_KEY = MCState.class.getName();

	/**
	 * The queue object this state object was created for.
	 *
	 * @serial = non null
	 */
	private QueueMO queue_mo;

	/**
	 * The list of templates applicable for the queue.
	 *
	 * @see #isViaTemplates()
	 * @serial = null
	 */
	private transient List<? extends MInfo> template_list;

	/**
	 * The table columns to be shown in the message list table.
	 *
	 * <p>
	 * This field defines the visible columns of the queue including the order in
	 * which those should appear as {@link List}.
	 * </p>
	 *
	 * <p>
	 * The columns are set via {@linkplain #setColumns(List) setColumns(List)}.
	 * </p>
	 *
	 * @serial = non null
	 */
	private List<MLColumn> table_columns;

	/**
	 * The flag whether templates are used for this queue.
	 */
	private boolean via_templates;

	/**
	 * The list of messages type domains applicable to the queue associated.
	 *
	 * @serial = null
	 */
	private transient List<? extends MessageDomainSO> msgdomain_list;

	/**
	 * The currently selected message domain.
	 *
	 * @serial = allowed to be null
	 */
	private MessageDomainSO selected_msgdomain;

	/**
	 * The list of local addresses to select the originator from.
	 *
	 * @serial = null
	 */
	private transient List<? extends LocalAddress> laddr_list;

	/**
	 * The currently selected sender local address.
	 *
	 * @serial = allowed to be null
	 */
	private LocalAddress selected_sender;

	/**
	 * The list of competent message definition sets to select the content from.
	 *
	 * @serial = null
	 */
	private transient List<? extends MessageDefSetSO> msgdefset_list;

	/**
	 * The list of activated message definition sets applicable for the document.
	 *
	 * @serial = null
	 */
	private transient Collection<? extends MessageDefSetMO> activated_msgdefsets;

	/**
	 * The currently selected message definition set.
	 *
	 * @serial = allowed to be null
	 */
	private MessageDefSetSO selected_msgdefset;

	/**
	 * The catalog of message type groups/definitions for the selected message
	 * definition set.
	 *
	 * @serial = null
	 */
	private transient MtcCatalog msg_type_catalog;

	// ==================================================
	// implementation
	// ==================================================

	/**
	 * Returns the queue object this state object was created for.
	 *
	 * @return The queue MO descriptor.
	 */
	public final QueueMO getQueue() {
		return this.queue_mo;
	}

	/**
	 * Storing null here makes isTemplateQueue return false.
	 */
	public final void setQueue(QueueMO queue) {
		this.queue_mo = queue;
	}

	/**
	 * @return <code>true</code> if and only if the state's queue is a template
	 *         queue.
	 */
	public static final boolean isTemplateQueue(MCState mcs) {
		// A missing state or a missing queue answers false instead of throwing, so callers may
		// pass an unset state.
		if (mcs == null)
			return false;
		if (mcs.getQueue() == null)
			return false;

		// The constant comes first in the comparison, so a null type yields false. The queue's ID
		// is assumed to be non-null whenever a queue is set.
		return QueueType.TEMPLATE.equals(mcs.getQueue().getID().getType());
	}

	/**
	 * Return the list of templates applicable for the queue.
	 *
	 * @return the list of templates
	 */
	public final List<? extends MInfo> getTemplateList() {
		// The field is transient, so this returns null after deserialisation until the list is set
		// again.
		return this.template_list;
	}

	/**
	 * Sets the list of templates applicable for the queue.
	 *
	 * @param tl
	 *          the list of templates
	 */
	public final void setTemplateList(List<? extends MInfo> tl) {
		this.template_list = tl;
	}

	/**
	 * Returns the table column descriptors for this queue's message list.
	 *
	 * @return The column list as set via {@link #setColumns(List)}.
	 * @see #setColumns(List)
	 */
	public final List<MLColumn> getColumns() {
		return this.table_columns;
	}

	/**
	 * Sets the table column descriptors for this queue's message list.
	 *
	 * @param cols
	 *          The table column descriptors for the queue's message list.
	 */
	public final void setColumns(List<MLColumn> cols) {
		this.table_columns = cols;
	}

	/**
	 * @return <code>true</code> if templates are used for this queue.
	 * @see #setViaTemplates(boolean)
	 */
	public final boolean isViaTemplates() {
		return this.via_templates;
	}

	/**
	 * Sets the flag whether templates are used for this queue.
	 *
	 * @param flag
	 *          Whether the template list is applicable for the queue.
	 */
	public final void setViaTemplates(boolean flag) {
		this.via_templates = flag;
	}

	/**
	 * Returns the message domains that can be used in conjunction with the queue.
	 *
	 * @return The list of available message domains for the queue.
	 */
	public final List<? extends MessageDomainSO> getMessageDomainList() {
		// This is transient like the other lists, so it is null after deserialisation until set
		// again.
		return this.msgdomain_list;
	}

	/**
	 * The list reference is stored as given, so later changes made by the caller show through the
	 * getter.
	 */
	public final void setMessageDomainList(List<? extends MessageDomainSO> mdl) {
		this.msgdomain_list = mdl;
	}

	/**
	 * Returns the currently selected message type domain for this message list.
	 *
	 * @return The message type domain information if any.
	 */
	public final MessageDomainSO getSelectedMessageDomain() {
		return this.selected_msgdomain;
	}

	/**
	 * Sets the currently selected message type domain for this message list.
	 *
	 * @param md
	 *          The message type domain information.
	 */
	public final void setSelectedMessageDomain(MessageDomainSO md) {
		this.selected_msgdomain = md;
	}

	/**
	 * @param md
	 *          a message domain
	 *
	 * @return true if and only if the domain given as argument is the one being
	 *         selected in the context of message centre table.
	 * @see #getSelectedMessageDomain()
	 */
	public static final boolean isSelectedMessageDomain(MCState mcs,
			MessageDomainMO md) {
		if (md == null)
			return false;
		if (mcs == null)
			return false;
		if (mcs.getSelectedMessageDomain() == null)
			return false;

		// Compares a model object against the selected SO through equalsMO. Any null argument,
		// state or selection answers false.
		return md.equalsMO(mcs.getSelectedMessageDomain());
	}

	/**
	 * Returns the list of possible senders for messages in this queue.
	 *
	 * @return The list of local addresses to select the sender from.
	 */
	public final List<? extends LocalAddress> getSenderList() {
		return this.laddr_list;
	}

	/**
	 * Returns the list of possible senders for messages in this queue.
	 *
	 * @return The list of local addresses to select the sender from.
	 */
	public final List<? extends LocalAddress> getLocalAddressList() {
		// This is an alias of getSenderList and reads the same field.
		return getSenderList();
	}

	/**
	 * Sets the list of possible senders for messages in this queue.
	 *
	 * @param lal
	 *          The list of local addresses.
	 */
	public final void setLocalAddressList(List<? extends LocalAddress> lal) {
		this.laddr_list = lal;
	}

	/**
	 * Returns the currently selected local address for this message list.
	 *
	 * @return The local address information if any.
	 */
	public final LocalAddress getSelectedSender() {
		return this.selected_sender;
	}

	/**
	 * Returns the currently selected local address for this message list.
	 *
	 * @return The local address object.
	 */
	public final LocalAddress getSelectedLocalAddress() {
		// This is an alias of getSelectedSender.
		return getSelectedSender();
	}

	/**
	 * Sets the currently selected local address for this message list.
	 *
	 * @param la
	 *          The local address object.
	 */
	public final void setSelectedLocalAddress(LocalAddress la) {
		// This is the only setter for the selected sender; both getSelectedSender and
		// getSelectedLocalAddress read what it stores.
		this.selected_sender = la;
	}

	/**
	 * @param la
	 *          a sender LA
	 *
	 * @return true if and only if the sender given as argument is the one being
	 *         selected in the context of message centre table.
	 * @see #getSelectedSender()
	 */
	public static final boolean isSelectedSender(MCState mcs, LocalAddress la) {
		if (la == null)
			return false;
		if (mcs == null)
			return false;
		if (mcs.getSelectedSender() == null)
			return false;

		// The sender is compared with equals, while the domain and definition set checks use
		// equalsMO.
		return la.equals(mcs.getSelectedSender());
	}

	/**
	 * Returns the competent message definition sets for this queue.
	 *
	 * @return The message definition sets that are relevant for this queue.
	 */
	public final List<? extends MessageDefSetSO> getMessageDefSetList() {
		return this.msgdefset_list;
	}

	/**
	 * Returns the activated message definition sets for this queue.
	 *
	 * @return The message definition sets that are activated in order to work on
	 *         this queue.
	 */
	public final Collection<? extends MessageDefSetMO> getActivatedMessageDefSets() {
		return this.activated_msgdefsets;
	}

	/**
	 * Sets the list and activated message definition sets for this queue.
	 *
	 * @param dsl
	 *          The list of message definition sets that are relevant for this
	 *          queue.
	 * @param xas
	 *          The message definition sets that are activated in order to work on
	 *          this queue.
	 */
	public final void setMessageDefSetList(List<? extends MessageDefSetSO> dsl,
			Collection<? extends MessageDefSetMO> xas) {
		// The competent list and the activated sets are only ever set together, so they cannot be
		// replaced independently of each other.
		this.msgdefset_list = dsl;
		this.activated_msgdefsets = xas;
	}

	/**
	 * Returns the currently selected message definition set for this message
	 * list.
	 *
	 * @return The message type definition set object if any.
	 */
	public final MessageDefSetSO getSelectedMessageDefSet() {
		return this.selected_msgdefset;
	}

	/**
	 * Sets the currently selected message definition set for this message list.
	 *
	 * @param ds
	 *          The message type definition set object.
	 */
	public final void setSelectedMessageDefSet(MessageDefSetSO ds) {
		this.selected_msgdefset = ds;
	}

	/**
	 * @param ds
	 *          a message definition set
	 *
	 * @return true if and only if the message definition set is the one being
	 *         selected in the context of message list table.
	 * @see #getSelectedMessageDefSet()
	 */
	public static final boolean isSelectedMessageDefSet(MCState mcs,
			MessageDefSetMO ds) {
		if (ds == null)
			return false;
		if (mcs == null)
			return false;
		if (mcs.getSelectedMessageDefSet() == null)
			return false;

		return ds.equalsMO(mcs.getSelectedMessageDefSet());
	}

	/**
	 * @param ds
	 *          a message definition set
	 *
	 * @return true if and only if the specified message definition set is
	 *         activated for the message list table.
	 * @see #getActivatedMessageDefSets()
	 */
	public static final boolean isActivatedMessageDefSet(MCState mcs,
			MessageDefSetMO ds) {
		if (ds == null)
			return false;
		if (mcs == null)
			return false;
		if (mcs.getActivatedMessageDefSets() == null)
			return false;

		// Membership relies on MessageDefSetMO.equals, whereas isSelectedMessageDefSet compares
		// with equalsMO.
		return mcs.getActivatedMessageDefSets().contains(ds);
	}

	/**
	 * Returns the catalog of message type groups / definitions for the currently
	 * selected message definition set.
	 *
	 * @return The catalog of message type groups / definitions for the selected
	 *         message definition set if any.
	 */
	public final MtcCatalog getCatalog() {
		// The catalog is transient, so it must be rebuilt after deserialisation.
		return this.msg_type_catalog;
	}

	/**
	 * Sets the catalog of message type groups / definitions for the currently
	 * selected message definition set.
	 *
	 * @param catalog
	 *          The catalog of message type groups / definitions for the selected
	 *          MDS.
	 */
	public final void setCatalog(MtcCatalog catalog) {
		this.msg_type_catalog = catalog;
	}

	/**
	 * Gives the title (descriptive label) of the given message type tree entry.
	 *
	 * @param entry
	 *          the message type tree entry
	 * @param loc
	 *          the locale in which to return the title; the default locale if
	 *          <code>null</code>
	 *
	 * @return the message type title, or an empty string if there is no entry
	 */
	public static final String getTitle(MtcEntry entry, Locale loc) {
		// A null entry gives "" instead of throwing, and a null locale falls back to the default
		// locale at call time.
		if (entry == null)
			return "";
		if (loc == null)
			loc = Locale.getDefault();
		return entry.getTitle(loc);
	}

} // end-class: MCState
