/*
 * Writes the current action and the comment into the ER folder of a header document. Each setter
 * first finds the ER folder and removes the previous child of the same name. If finding or
 * removing throws a DOMException, it appends a fresh ER element under the parent DNQ folder. The
 * private toString overloads turn spec values into text, and a null result marks an absent value.
 * DomBuilder then appends the new child elements. Date values are written in UTC with millisecond
 * precision.
 */
package com.ibm.dnq.comibmdniheader.impl;

import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.dnqer.ERCurrentActionSpec;
import com.ibm.dnq.comibmdniheader.dnqer.ERFunction;
import com.ibm.dnq.comibmdniheader.dnqer.ERHeaderSetter;
import com.ibm.dnq.comibmdniheader.dnqer.ERQueueType;
import com.ibm.dnq.comibmdniheader.dnqer.ERUserAction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public class ERHeaderSetterImpl extends AbstractHeaderSetter implements ERHeaderSetter {
	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance is used only inside the
	 * synchronized block in toString(Date). "SSS" always writes three millisecond digits: 5 ms is
	 * written as "005" and 123 ms as "123".
	 */
	private static final SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	static {
		// UTC is fixed so that the same instant gives the same text on any host. For example, 1500
		// ms after the epoch is written as "1970-01-01T00:00:01.500".
		timeStampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * The setter edits the header's own document in place rather than a separate one.
	 */
	public ERHeaderSetterImpl(final ComIbmDniHeader header) {
		super(header.getDocument());
	}
	
	@Override
	public void setERCurrentAction(final ERCurrentActionSpec spec) throws DOMException {
		final String folder = "CurrentAction";
		Node er = null;
		
		// The catch covers both calls. A failure in getFolder or in removeChild leads to a new ER
		// element under HeaderSchema.ENV_DNI_DNQ.
		try {
			er = getFolder(HeaderSchema.ENV_DNI_DNQ_ER);
			removeChild(er, folder);
		} catch (DOMException e) {
			final Node dnq = getFolder(HeaderSchema.ENV_DNI_DNQ);
			er = dnq.appendChild(doc.createElement(HeaderSchema.ER.name())); 
		}
		
		final String userId = toString(spec.getUserID());
		final String component = toString(spec.getComponent());
		final String service = toString(spec.getService());
		final String timeStamp = toString(spec.getTimestamp());
		final String queueType = toString(spec.getQueueType());
		final String queueName = toString(spec.getQueueName());
		final String userAction = toString(spec.getUserAction());
		final String userActionInformation = toString(spec.getUserActionInformation());
		final String function = toString(spec.getFunction());
		final String printed = toString(spec.isPrinted());
		
		// A null standard action falls back to the free-form one. For example, if getUserAction()
		// is null and getUserDefinedAction() returns "Retry", then UserAction is written as
		// "Retry".
		final String _userAction = userAction == null ? toString(spec.getUserDefinedAction()) : userAction;
		
		// The call order fixes the order of children under CurrentAction. UserId, TimeStamp,
		// Component, Service and UserAction are marked mandatory. The others are passed their own
		// value to optional().
		new DomBuilder(doc, er)
			.element("CurrentAction").right() 
				.mandatory().element("UserId").text(userId) 
				.mandatory().element("TimeStamp").text(timeStamp) 
				.mandatory().element("Component").text(component)
				.mandatory().element("Service").text(service)
				.optional(queueType).element("QueueType").text(queueType)
				.optional(queueName).element("QueueName").text(queueName)
				.mandatory().element("UserAction").text(_userAction)
				.optional(userActionInformation).element("UserActionInformation").text(userActionInformation)
				.optional(printed).element("Printed").text(printed)
				.optional(function).element("Function").text(function);
	}

	@Override
	public void setComment(String comment) throws DOMException {
		final String folder = "Comment";
		Node er = null;
		
		try {
			er = getFolder(HeaderSchema.MQ_DNI_DNQ_ER);
			removeChild(er, folder);
		} catch (DOMException e) {
			final Node dnq = getFolder(HeaderSchema.MQ_DNI_DNQ);
			er = dnq.appendChild(doc.createElement(HeaderSchema.ER.name())); 
		}

		new DomBuilder(doc, er)
			.element("Comment").text(comment);
	}
	
	/**
	 * This identity overload lets the String getters go through the same toString call as the
	 * values that need converting.
	 */
	private String toString(final String value) {
		return value;
	}

	private String toString(final Date value) {
		if (value == null) {
			return null;
		}
		// The formatter is shared and static, so calls from several threads are serialised on it.
		synchronized (timeStampFormat) {
			return timeStampFormat.format(value);			
		}
	}

	private String toString(final ERFunction value) {
		return value!=null ? value.getValue() : null;
	}
	
	private String toString(final ERUserAction value) {
		return value!=null ? value.getValue() : null;
	}
	
	private String toString(final ERQueueType value) {
		return value!=null ? value.getValue() : null;
	}

	/**
	 * False becomes null rather than "False", so a false Printed flag passes null to optional().
	 */
	private String toString(final boolean value) {
		return value ? "True" : null;
	}
}
