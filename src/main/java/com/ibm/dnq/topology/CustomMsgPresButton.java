/*
 * Custom button variant that also reports whether validation is required.
 */
package com.ibm.dnq.topology;

public interface CustomMsgPresButton extends CustomButton{
	public boolean isValidationRequired();
}
