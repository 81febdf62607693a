/*
 * Declares an operation mode and two lists of message actions, one of them for browser printing.
 */
package com.ibm.dnq.web.msgpres;

import com.ibm.dnq.mpres.OperationMode;
import com.ibm.dnq.web.mer.MessageAction;

import java.util.List;

public interface UserActionInfo {
	public OperationMode getOpMode();
	public List<MessageAction> getMessageActions();
	public List<MessageAction> getBrowserPrintActions();
} // .public interface UserActionInfo {
