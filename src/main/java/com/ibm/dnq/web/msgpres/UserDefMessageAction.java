package com.ibm.dnq.web.msgpres;

/**
 * A message action that supplies its own button label.
 */
public interface UserDefMessageAction extends MessageAction {

   public String getButtonLabel();
} // .public interface UserDefMessageAction extends MessageAction {
