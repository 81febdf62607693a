/*
 * Immutable value object for a custom button, serving both CustomButton and CustomMsgPresButton
 * through one set of getters. PropertiesTopoSvcImpl builds it from a three-part comma-separated
 * definition (label, action type, action name). It also passes a validation flag, found by
 * checking a properties string for "validate=true".
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnq.topology.CustomButton;
import com.ibm.dnq.topology.CustomMsgPresButton;

/**
 * Implementation of CustomButton or CustomMsgPresButton
 * for use by TopoSvcImpl.
 */
public class TopoButtonImpl
implements CustomButton, CustomMsgPresButton
{
	/* ----------  Fields  ---------- */

	/** */
	protected final String button_id;

	/** */
	protected final String button_label;

	/** */
	protected final String action_type;

	/** */
	protected final String action_name;

	/** */
	protected final boolean validation_required;

	/* ----------  Constructors  ---------- */

	/** */
	public TopoButtonImpl(String bid, String label, String atype, String aname, boolean valreq)
	{
		// Button ID, label and action name are required. Action type may be null, since
		// newCustomButton passes null when the middle definition field is empty.
		if (bid == null)
			throw new NullPointerException("Button ID");
		if (label == null)
			throw new NullPointerException("Button Label");
		if (aname == null)
			throw new NullPointerException("Action Name");
		button_id = bid;
		button_label = label;
		action_type = atype;
		action_name = aname;
		validation_required = valreq;
	}

	/* ----------  CustomButton  ---------- */

	/** */
	@Override
	public final String getButtonIdentifier() {
		return button_id;
	}

	/** */
	@Override
	public final String getButtonLabel() {
		return button_label;
	}

	/** */
	@Override
	public final String getActionType() {
		return action_type;
	}

	/** */
	@Override
	public final String getActionName() {
		return action_name;
	}

	/** */
	@Override
	public final boolean isValidationRequired() {
		return validation_required;
	}

	/* ----------  Other  ---------- */

	@Override
	public final String toString() {
		// Only ID, label and action name are printed. Two buttons that differ only in action type
		// or validation flag therefore print alike.
		StringBuilder sb = new StringBuilder(80);
		sb.append("TopoButtonImpl(").append(button_id).append(':')
								.append(button_label).append(':')
								.append(action_name).append(')');
		return sb.toString();
	}

}  // TopoButtonImpl
