/*
 * Turns a message-listing query result into a list of MInfo objects for a template. Unparsable
 * messages are skipped. Each entry carries the queue, message ID, domain, type and local address,
 * plus an MInfoAttribs that holds only the formatted ID, one reference and a backend description.
 */
package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnq.queue.QcListMessagesResult;
import com.ibm.dnq.queue.QcMsgListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * InfoHelper
 */
public final class InfoHelper {

	private InfoHelper() {} // prevent instantiation

	/**
	 * convert the query result to a list of message information for a template
	 */
	public static final List<MInfo> toTemplateList(final QcListMessagesResult mlresult) {
		// The capacity is the full result size, but skipped entries can leave the returned list
		// shorter than the result.
		List<MInfo> result = new ArrayList<MInfo>(mlresult.size());
		for (QcMsgListItem item : mlresult.getList()) {
			if (MessageTypeID.UNPARSABLE.equals(item.getMessageTypeID())) {
				continue;
			}
			// The reference comes from the first non-null part, checked in this order: DNIFIN
			// application reference, DNIFUNDS order reference, DNIENI case ID. If none is present
			// it stays null.
			String ref = null;
			if (item.getDNIFIN() != null) {
				ref = item.getDNIFIN().getApplicationReference();
			} else if (item.getDNIFUNDS() != null) {
				ref = item.getDNIFUNDS().getOrderReference();
			} else if (item.getDNIENI() != null) {
				ref = item.getDNIENI().getCaseID();
			}
			String descr = null;
			if (item.getBackend() != null) {
				descr = item.getBackend().getDescription();
			}
			// Numeral 42 becomes the formatted ID "42". Every other attribute except the reference
			// and description is null or false here.
			MInfoAttribs miat = new MInfoAttribs(String.valueOf(item.getMessageID().getNumeral()), null, null, null,
					null, null, ref, false, false, null, null, null, null, descr, null);
			MessageAddressID laid = null;
			if (item.getGeneral() != null) {
				laid = item.getGeneral().getLocalAddressID();
			}
			// When the item has no general part or no local address, an ID built by ModelBuilder
			// is used instead of null.
			if (laid == null) {
				laid = ModelBuilder.ID.getMessageAddressID("");
			}
			MInfo mi = new MInfo(item.getQueueMO(), item.getMessageID(),
					ModelBuilder.MO.getMessageDomainMO(item.getMessageDomainID()), item.getMessageTypeID(), laid, miat);
			result.add(mi);

		}
		return result;
	}

}
