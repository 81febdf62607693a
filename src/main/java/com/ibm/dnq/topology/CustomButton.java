/*
 * Read-only view of a custom button's identifier, label and action.
 */
package com.ibm.dnq.topology;

public interface CustomButton {
	public String getButtonIdentifier();
	public String getButtonLabel();
	public String getActionType();
	public String getActionName();
}
