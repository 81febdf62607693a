/* Stand-in for the message-standards engine (not the product): a message definition set. */
package com.ibm.dni.msgstds;

public interface MessageDefinitionSet
{
  String getName();

  /** Whether the set defines messages of this type. */
  boolean isApplicableTo(String messageType);
}
